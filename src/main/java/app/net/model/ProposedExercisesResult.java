/*
 * Wraps a proposed-exercise fetch outcome: the callbacks build state 1 with a ProposedExercise
 * list on success, or state 2 with a null list and an outcome code through ofCode.
 */
package app.net.model;

import app.model.ProposedExercise;

import java.util.List;

public class ProposedExercisesResult {
    public final int state;
    public List<ProposedExercise> proposals;
    public final Integer code;

    public static ProposedExercisesResult ofCode(Integer code) {
        return new ProposedExercisesResult(2, null, code);
    }

    public ProposedExercisesResult(int state, List proposalList, Integer code) {
        this.state = state;
        proposals = proposalList;
        this.code = code;
    }
}
