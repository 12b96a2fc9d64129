/*
 * Mutable exercise record with all fields public. The constructor sets every field except id,
 * which stays null until a caller assigns it.
 */
package app.model;

public class ExerciseDraft {

    public Integer id;
    public Integer userId;
    public String name;
    public String fileName;
    public Integer remoteId;
    public String statement;
    public Integer fbEditable;
    public Integer blockedVoice;
    public Integer proposedId;


    /**
     * proposedId is the seventh parameter and remoteId the last, which differs from the order of
     * the fields.
     */
    public ExerciseDraft(Integer userId, String name, String fileName, String statement, Integer fbEditable, Integer blockedVoice, Integer proposedId, Integer remoteId) {
        this.userId = userId;
        this.name = name;
        this.fileName = fileName;
        this.remoteId = remoteId;
        this.statement = statement;
        this.fbEditable = fbEditable;
        this.blockedVoice = blockedVoice;
        this.proposedId = proposedId;
    }

}
