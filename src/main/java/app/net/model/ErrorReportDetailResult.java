/*
 * Outcome holder for an exercise-detail request: callers check state, then read data or code
 * according to it.
 */
package app.net.model;

import app.model.ExerciseDetail;

/**
 * State 1 carries data with a null code, while ofCode gives state 2 with null data and only a
 * code.
 */
public class ErrorReportDetailResult {
    public final int state;
    /**
     * The only field that is not final, so data can be replaced after the result is built.
     */
    public ExerciseDetail data;
    public final Integer code;

    public static ErrorReportDetailResult ofCode(Integer code) {
        return new ErrorReportDetailResult(2, null, code);
    }

    public ErrorReportDetailResult(int state, ExerciseDetail data, Integer code) {
        this.state = state;
        this.data = data;
        this.code = code;
    }
}
