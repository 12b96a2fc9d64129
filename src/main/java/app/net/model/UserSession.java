/*
 * Session data deserialized by Gson from a JSON object with hyphenated keys such as access-token
 * and user-id, which the SerializedName annotations map onto camel-case fields.
 */
package app.net.model;

import com.google.gson.annotations.SerializedName;

public class UserSession {

    @SerializedName("access-token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    @SerializedName("user-id")
    private Integer userId;

    public Integer getUserId() {
        return userId;
    }

    /**
     * A numeric status, unlike the string in StatusResponse; it stays null if the key is missing.
     */
    @SerializedName("status")
    private Integer status;

    public Integer getStatus() {
        return status;
    }

    @SerializedName("role")
    private String role;

    public String getRole() {
        return role;
    }

    @SerializedName("profile")
    private String profile;

    public String getProfile() {
        return profile;
    }

    @SerializedName("username")
    private String username;
}
