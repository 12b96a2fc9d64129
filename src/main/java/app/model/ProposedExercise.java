/*
 * Read-only Gson view of a proposed exercise. id, name, statement and two integer flags have
 * getters, and toString shows id, name and statement.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class ProposedExercise {

    @SerializedName("id")
    private Integer id;
    /**
     * Gson fills groupId only from the exact key groud_id, and the field has no getter.
     */
    @SerializedName("groud_id")
    private Integer groupId;
    @SerializedName("name")
    private String name;
    @SerializedName("statement")
    private String statement;
    @SerializedName("fb_editable")
    private Integer fbEditable;
    @SerializedName("blocked_voice")
    private Integer blockedVoice;

    public Integer getBlockedVoice() {
        return blockedVoice;
    }

    public Integer getFbEditable() {
        return fbEditable;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatement() {
        return statement;
    }

    @Override
    public String toString() {
        return "ProposedExercise{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", statement='" + statement + '\'' +
                '}';
    }
}
