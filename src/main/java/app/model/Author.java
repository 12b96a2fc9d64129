/*
 * Holds one annotation record that Gson reads from JSON using each field's SerializedName key.
 * Only the annotation text, creation time and username have getters.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class Author {

    @SerializedName("id")
    private Integer id;
    @SerializedName("username")
    private String username;
    @SerializedName("annotation")
    private String annotation;
    @SerializedName("created_at")
    private Integer createdAt;

    public String getAnnotation() {
        return annotation;
    }

    public Integer getCreatedAt() {
        return createdAt;
    }

    public String getUsername() {
        return username;
    }

}
