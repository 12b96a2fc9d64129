/*
 * A selectable option that Gson fills from JSON and that Android can pass between components as a
 * Parcelable. The Parcel constructor reads fields in the same order writeToParcel writes them: id,
 * description, checked, then availableByPlan, with each Boolean sent as an int of 1 or 0.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

public class ChoiceItem implements Parcelable {
    @SerializedName("id")
    private Integer id;
    @SerializedName("description")
    private String description;
    @SerializedName("availablebyplan")
    private Boolean availableByPlan;
    @SerializedName("checked")
    private Boolean checked;

    public static final Creator<ChoiceItem> CREATOR = new Creator<ChoiceItem>() {
        @Override
        public ChoiceItem createFromParcel(Parcel in) {
            return new ChoiceItem(in);
        }

        @Override
        public ChoiceItem[] newArray(int size) {
            return new ChoiceItem[size];
        }
    };

    public ChoiceItem(Parcel in) {
        this.id = in.readInt();
        this.description = in.readString();
        // Any int other than 1 reads back as false, so a written 1 or 0 round-trips exactly.
        this.checked = in.readInt() == 1;
        this.availableByPlan = in.readInt() == 1;
    }

    public String getDescription() {
        return description;
    }

    public Integer getId() { return id; }

    public Boolean getAvailableByPlan() { return availableByPlan; }

    public Boolean getChecked() { return checked; }

    public void setChecked(Boolean checked) { this.checked = checked; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id, checked and availableByPlan must be non-null here, because writeInt and the
        // ternaries unbox them, and unboxing a null throws NullPointerException.
        dest.writeInt(id);
        dest.writeString(description);
        dest.writeInt(checked ? 1 : 0);
        dest.writeInt(availableByPlan ? 1 : 0);
    }
}
