package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable exercise: a list of figures with difficulty, level and mode.
 */
public class Exercise implements Parcelable {
    
    public ArrayList<Figure> items;
    
    public int difficulty;
    
    /**
     * Both constructors leave level at 3. Only the parcel constructor sets it.
     */
    public int level = 3;
    
    public String mode;
    
    public Exercise() {
        this.items = new ArrayList<>();
        this.difficulty = 0;
        this.mode = "sincifrado";
    }
    
    public Exercise(ArrayList<Figure> notes,
                    int difficulty,
                    String mode) {
        // The caller's list is kept as given, so later changes to it show here.
        this.items = notes;
        this.difficulty = difficulty;
        this.mode = mode;
    }
    
    private Exercise(Parcel in) {
        // readTypedList fills an existing list, so an empty one is created first. The order
        // matches writeToParcel.
        this.items = new ArrayList<>();
        in.readTypedList(this.items, Figure.CREATOR);
        this.difficulty = in.readInt();
        this.level = in.readInt();
        this.mode = in.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.items);
        dest.writeInt(this.difficulty);
        dest.writeInt(this.level);
        dest.writeString(this.mode);
    }
    
    public static final Creator<Exercise> CREATOR = new Creator<Exercise>() {
        @Override
        public Exercise createFromParcel(Parcel source) {
            return new Exercise(source);
        }
        
        @Override
        public Exercise[] newArray(int size) {
            return new Exercise[size];
        }
    };
}
