/*
 * Carries the outcome of fetching error reports as a state number, the report list and an optional
 * code; ofCode builds the no-list variant with state 2.
 */
package app.net.model;

import app.model.ExerciseSummary;

import java.util.List;

public class ErrorReportsResult {
    public final int state;
    public List<ExerciseSummary> reports;
    public final Integer code;

    public static ErrorReportsResult ofCode(Integer code) {
        return new ErrorReportsResult(2, null, code);
    }

    public ErrorReportsResult(int state, List reportList, Integer code) {
        this.state = state;
        reports = reportList;
        this.code = code;
    }
}
