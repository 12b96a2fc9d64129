package app.model;

public class Solution {
    public Integer id;
    public Integer exerciseId;
    public String description;
    public String statement;
    public String name;
    public Integer createdAt;
    public Integer status;
    public Integer reviewed;
    public Integer authorId;

    /**
     * id is not set by this constructor and stays null.
     */
    public Solution(Integer exerciseId, String description, String statement, String name,
                    Integer createdAt, Integer status, Integer reviewed, Integer authorId) {
        this.exerciseId = exerciseId;
        this.description = description;
        this.statement = statement;
        this.name = name;
        this.createdAt = createdAt;
        this.status = status;
        this.reviewed = reviewed;
        this.authorId = authorId;
    }
}
