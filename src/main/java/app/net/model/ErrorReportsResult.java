package app.net.model;

import app.model.ExerciseSummary;

import java.util.List;

public class ErrorReportsResult {
    public final int state;
    public List<ExerciseSummary> reports;
    public final Integer code;

    public static ErrorReportsResult ofCode(Integer cd) {
        return new ErrorReportsResult(2, null, cd);
    }

    /**
     * Success uses state 1 with a null code. ofCode gives state 2 with null reports, so check
     * state before reading the list.
     */
    public ErrorReportsResult(int st, List reportList, Integer cd) {
        state = st;
        reports = reportList;
        code = cd;
    }
}
