/*
 * Mutable value with text, accidental, number and suffix fields that Android can pass as a
 * Parcelable. The Parcel constructor reads the fields in the order writeToParcel writes them:
 * text, accidental, number, figureSuffix.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Figure implements Parcelable{

    public String text;
    public String accidental;
    public Integer number;
    public String figureSuffix;

    /**
     * text starts as an empty string, while the other fields start as null.
     */
    public Figure() {
        this.text = "";
        this.accidental = null;
        this.number = null;
        this.figureSuffix = null;
    }

    public static final Creator<Figure> CREATOR = new Creator<Figure>() {
        @Override
        public Figure createFromParcel(Parcel in) {
            return new Figure(in);
        }

        @Override
        public Figure[] newArray(int size) {
            return new Figure[size];
        }
    };

    public Figure(Parcel in) {
        this.text = in.readString();
        this.accidental = in.readString();
        int value = in.readInt();
        // A null number is written as -1, so any negative value read back becomes null. For
        // example, 6 stays 6 and -1 becomes null, so number must be 0 or greater to round-trip
        // unchanged.
        this.number = value > -1 ? value : null;
        this.figureSuffix = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(text);
        dest.writeString(accidental);
        dest.writeInt(number != null ? number : -1);
        dest.writeString(figureSuffix);
    }

    @Override
    public String toString() {
        // text is left out of this string, and accidental appears under the label prefix.
        return "Figure{" +
                "prefix='" + accidental + '\'' +
                ", number=" + number +
                ", suffix='" + figureSuffix + '\'' +
                '}';
    }
}
