/*
 * Mutable record of a solution with all fields public, holding ids, name, statement, file name and
 * two integer flags. The constructor sets every field except id, which stays null until a caller
 * assigns it.
 */
package app.model;

public class Solution {
    public Integer id;
    public Integer userId;
    public String name;
    public String statement;
    public String fileName;
    public Integer fbEditable;
    public Integer blockedVoice;
    public Integer remoteId;
    public Integer groupId;

    public Solution(Integer userId, String name, String statement, String fileName,
                    Integer fbEditable, Integer blockedVoice, Integer remoteId, Integer groupId) {
        this.userId = userId;
        this.name = name;
        this.statement = statement;
        this.fileName = fileName;
        this.fbEditable = fbEditable;
        this.blockedVoice = blockedVoice;
        this.remoteId = remoteId;
        this.groupId = groupId;
    }
}
