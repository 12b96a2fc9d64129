/*
 * Gson-filled summary of one exercise entry. id, description and creation time have getters, while
 * exerciseId and exerciseName are parsed but have no getter.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class ExerciseSummary {

    @SerializedName("id")
    private Integer id;
    @SerializedName("exercise_id")
    private Integer exerciseId;
    @SerializedName("exercise_name")
    private String exerciseName;
    @SerializedName("description")
    private String description;
    @SerializedName("created_at")
    private Integer createdAt;

    public Integer getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public Integer getId() {
        return id;
    }
}
