/*
 * Gson-mapped id and name pair, read-only after deserialization because it has only getters.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class Category {

    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
