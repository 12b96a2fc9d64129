/*
 * Holds a score's settings (measure count, meter, key signature, exercise type and major or minor
 * mode) and carries them between components as a Parcelable. The five-argument constructor derives
 * divisions and beat unit from the meter type. The parcel constructor and writeToParcel must keep
 * the same field order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ScoreConfig implements Parcelable {
    
    //Numero de compases de la partitura
    public int measures;
    
    //Duracion compas
    public int divisions;
    
    //Division compas
    public int beatUnit;
    
    //Tipo de compas
    public int meterType;
    
    //Tipo de armadura
    public int keySignature;
    
    //Tipo ed ejercicio
    public String exerciseType;
    
    //Mayor o menor
    public boolean majorMode;
    
    /**
     * Defaults to 10 measures with divisions 4 and beat unit 4, key signature 0, a "coral"
     * exercise and major mode; meterType is not assigned and stays 0.
     */
    public ScoreConfig(){
        this.measures = 10;
        this.divisions = 4;
        this.beatUnit = 4;
        this.keySignature = 0;
        this.exerciseType = "coral";
        this.majorMode = true;
    }
    
    public ScoreConfig(int measures,
                       int meterType,
                       int keySignature,
                       String exerciseType,
                       boolean majorMode) {
        
        this.measures = measures;
        this.meterType = meterType;
        this.keySignature = keySignature;
        // Meter type 0 gives 2 divisions, 1 gives 3 and 3 gives 6; any other value, for example 2,
        // gives 4.
        switch (this.meterType){
            case 0:
                this.divisions = 2;
                break;
            case 1:
                this.divisions = 3;
                break;
            case 3:
                this.divisions = 6;
                break;
            default:
                this.divisions = 4;
                break;
        }
        // Only meter type 3 uses an eighth-note beat unit, so meter type 3 yields divisions 6 with
        // beat unit 8, while every other type uses beat unit 4.
        this.beatUnit = this.meterType == 3 ?
                8 :
                4;
        this.exerciseType = exerciseType;
        this.majorMode = majorMode;
    }
    
    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * alone shifts every later value.
     */
    public ScoreConfig(Parcel in) {
        this.measures = in.readInt();
        this.divisions = in.readInt();
        this.beatUnit = in.readInt();
        this.meterType = in.readInt();
        this.keySignature = in.readInt();
        this.exerciseType = in.readString();
        // The boolean travels as an int, and only the value 1 reads back as true.
        this.majorMode = in.readInt() == 1;
    }
    
    @Override
    public int describeContents() {
        // No special contents such as file descriptors are flagged.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.measures);
        dest.writeInt(this.divisions);
        dest.writeInt(this.beatUnit);
        dest.writeInt(this.meterType);
        dest.writeInt(this.keySignature);
        dest.writeString(this.exerciseType);
        dest.writeInt(this.majorMode ? 1 : 0);
    }
    
    @Override
    public String toString() {
        
        StringBuilder builder = new StringBuilder();
        builder.append("ScoreConfig{")
                .append("nCompases=")
                .append(this.measures)
                .append(", tipoCompas=")
                .append(this.meterType)
                .append(", divisionesCompas=")
                .append(this.divisions)
                .append(", unidadCompas=")
                .append(this.beatUnit)
                .append(", armadura=")
                .append(this.keySignature)
                .append(", exerciseType='")
                .append(this.exerciseType)
                .append('\'')
                .append(", majorMode=")
                .append(this.majorMode)
                .append('}');
        
        return builder.toString();
    }
    
    /**
     * Parcelable needs this static CREATOR to rebuild instances; newArray returns an array whose
     * slots are all null.
     */
    public static final Creator<ScoreConfig> CREATOR = new Creator<ScoreConfig>() {
        @Override
        public ScoreConfig createFromParcel(Parcel in) {
            return new ScoreConfig(in);
        }
        
        @Override
        public ScoreConfig[] newArray(int size) {
            return new ScoreConfig[size];
        }
    };
}
