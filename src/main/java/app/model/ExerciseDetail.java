/*
 * Gson target for one exercise record, with its name, description, creation time and a nested list
 * of Author records under the annotations key.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ExerciseDetail {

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
    /**
     * Gson builds each element as an Author; the list stays null when the annotations key is
     * absent from the JSON.
     */
    @SerializedName("annotations")
    private List<Author> annotations;

    public List<Author> getAnnotations() {
        return annotations;
    }

    public Integer getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public String getExerciseName() {
        return exerciseName;
    }
}
