/*
 * Gson-bound holder for a response's JSON "status" string.
 */
package app.net.model;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {
    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
