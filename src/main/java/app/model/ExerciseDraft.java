package app.model;

public class ExerciseDraft {

    public Integer id;
    public Integer name;
    public String statement;
    public String reviewed;
    public Integer status;
    public String proposedId;
    public Integer fbEditable;
    public Integer blockedVoice;
    public Integer sharpmonyEditor;


    /**
     * id is not set by this constructor and stays null. Note that name is an Integer, not text.
     */
    public ExerciseDraft(Integer name, String statement, String reviewed, String proposedId, Integer fbEditable, Integer blockedVoice, Integer builtInEditor, Integer status) {
        this.name = name;
        this.statement = statement;
        this.reviewed = reviewed;
        this.status = status;
        this.proposedId = proposedId;
        this.fbEditable = fbEditable;
        this.blockedVoice = blockedVoice;
        this.sharpmonyEditor = builtInEditor;
    }

}
