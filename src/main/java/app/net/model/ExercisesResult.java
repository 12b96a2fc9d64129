/*
 * Holds one exercise-list fetch outcome as a state number, a list of ExerciseProposal items and a
 * code; ofCode fixes the state at 2 with a null list.
 */
package app.net.model;

import app.model.ExerciseProposal;

import java.util.List;

public class ExercisesResult {
    public final int state;
    public List<ExerciseProposal> exercises;
    public final Integer code;

    public static ExercisesResult ofCode(Integer code) {
        return new ExercisesResult(2, null, code);
    }

    public ExercisesResult(int state, List exerciseList, Integer code) {
        this.state = state;
        exercises = exerciseList;
        this.code = code;
    }
}
