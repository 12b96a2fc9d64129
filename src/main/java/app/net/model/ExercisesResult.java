package app.net.model;

import app.model.ExerciseProposal;

import java.util.List;

public class ExercisesResult {
    public final int state;
    public List<ExerciseProposal> exercises;
    public final Integer code;

    /**
     * This is the error form: state 2 with null exercises and only the code set. Check state
     * before using the list.
     */
    public static ExercisesResult ofCode(Integer cd) {
        return new ExercisesResult(2, null, cd);
    }

    public ExercisesResult(int st, List exerciseList, Integer cd) {
        state = st;
        exercises = exerciseList;
        code = cd;
    }
}
