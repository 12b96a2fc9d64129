/*
 * Pairs an exercise id with its description text, either built by the constructor or filled by
 * Gson from the exercise_id and description keys.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class ExerciseDescription {
    @SerializedName("exercise_id")
    private Integer exerciseId;
    @SerializedName("description")
    private String description;

    public ExerciseDescription(Integer exerciseId, String description) {
        this.exerciseId = exerciseId;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public Integer getExerciseId() {
        return exerciseId;
    }
}
