/*
 * Gson-bound holder for a JSON "count" value, null when the key is absent.
 */
package app.net.model;

import com.google.gson.annotations.SerializedName;

public class CountResponse {
    @SerializedName("count")
    private Integer count;

    public Integer getCount() {
        return count;
    }
}
