/*
 * Holds a proposed exercise, either as Gson reads it or as the constructor builds it, including
 * its review status and editing flags stored as JSON integers. The two is-methods turn those
 * integers into booleans, treating only 1 as true, and each handles null differently.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class ExerciseProposal {

    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;
    @SerializedName("status")
    private Integer status;
    @SerializedName("review_viewed")
    private Integer reviewViewed;
    /**
     * The JSON key and the field name differ. Gson maps by the key, so renaming the field keeps
     * parsing intact, but changing the key breaks it.
     */
    @SerializedName("sharpmony_editor")
    private Integer builtInEditor;
    @SerializedName("statement")
    private String statement;
    @SerializedName("fb_editable")
    private Integer fbEditable;
    @SerializedName("blocked_voice")
    private Integer blockedVoice;
    @SerializedName("proposed_id")
    private Integer proposedId;

    /**
     * reviewViewed is stored as given; isReviewViewed reads a missing value as viewed.
     */
    public ExerciseProposal(Integer id, String name, Integer status, Integer reviewViewed, Integer builtInEditor, Integer fbEditable, String statement, Integer blockedVoice, Integer proposedId) {
        this.id = id;
        this.name = name;
        this.status = status;
        this.reviewViewed = reviewViewed;
        this.builtInEditor = builtInEditor;
        this.statement = statement;
        this.fbEditable = fbEditable;
        this.blockedVoice = blockedVoice;
        this.proposedId = proposedId;
    }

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

    public Integer getProposedId() {
        return proposedId;
    }

    public String getStatement() {
        return statement;
    }

    public Integer getStatus() {
        return status;
    }

    public Boolean isReviewViewed() {
        // Any stored value other than 1, such as 0 or 2, gives false, and the result is a boxed
        // Boolean.
        return reviewViewed != null ? reviewViewed == 1 : true;
    }

    public boolean isSharpmonyEditor() {
        // A null here gives false, the reverse of how isReviewViewed treats null.
        return (builtInEditor != null && builtInEditor == 1);
    }
}
