/*
 * Data holder for a figured bass that can be passed in a Bundle or Intent as a Parcelable. The
 * no-argument constructor gives an empty figure list, zero duration and mode "sincifrado", while
 * the other keeps the caller's values. writeToParcel and the private parcel constructor have to
 * handle figures, duration, voice and mode in the same order. The figures go through as a typed
 * list and are rebuilt with Figure.CREATOR.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable figured bass: a list of figures with duration, voice and mode.
 */
public class FiguredBass implements Parcelable {
    
    public ArrayList<Figure> figures;
    
    public int duration;
    
    /**
     * Both constructors leave voice at 3. Only the parcel constructor sets it.
     */
    public int voice = 3;
    
    public String mode;
    
    public FiguredBass() {
        this.figures = new ArrayList<>();
        this.duration = 0;
        this.mode = "sincifrado";
    }
    
    public FiguredBass(ArrayList<Figure> figures,
                    int duration,
                    String mode) {
        // The caller's list is kept as given, so later changes to it show here.
        this.figures = figures;
        this.duration = duration;
        this.mode = mode;
    }
    
    private FiguredBass(Parcel in) {
        // readTypedList fills an existing list, so an empty one is created first. The order
        // matches writeToParcel.
        this.figures = new ArrayList<>();
        in.readTypedList(this.figures, Figure.CREATOR);
        this.duration = in.readInt();
        this.voice = in.readInt();
        this.mode = in.readString();
    }
    
    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.figures);
        dest.writeInt(this.duration);
        dest.writeInt(this.voice);
        dest.writeString(this.mode);
    }
    
    /**
     * The Parcelable mechanism looks this field up by name, so it has to stay public, static,
     * final and named CREATOR.
     */
    public static final Creator<FiguredBass> CREATOR = new Creator<FiguredBass>() {
        @Override
        public FiguredBass createFromParcel(Parcel source) {
            return new FiguredBass(source);
        }
        
        @Override
        public FiguredBass[] newArray(int size) {
            return new FiguredBass[size];
        }
    };
}
