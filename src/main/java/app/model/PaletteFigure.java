/*
 * Figure entry that Gson reads from the number, figure, prefix and suffix keys, or that the
 * constructor builds with a group id. id and groupId have no SerializedName, so Gson matches them
 * by their field names when the JSON contains them.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class PaletteFigure{

    @SerializedName("number")
    private Integer number;
    @SerializedName("figure")
    private Integer figure;
    @SerializedName("prefix")
    private String prefix;
    @SerializedName("suffix")
    private String suffix;

    public Integer id;
    public Integer groupId;

    /**
     * id is not set here and stays null.
     */
    public PaletteFigure(Integer groupId, Integer figure, String prefix, Integer number, String suffix) {
        this.groupId = groupId;
        this.figure = figure;
        this.prefix = prefix;
        this.number = number;
        this.suffix = suffix;
    }

    public Integer getFigure() {
        return figure;
    }

    public Integer getNumber() {
        return number;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    @Override
    public String toString() {
        return "PaletteFigure{" +
                "prefix='" + prefix + '\'' +
                ", number=" + number +
                ", suffix='" + suffix + '\'' +
                '}';
    }
}
