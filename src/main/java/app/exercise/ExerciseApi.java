package app.exercise;

import g.e0;
import g.l0;
import g.n0;

import java.util.ArrayList;
import java.util.List;

import app.model.ChoiceItem;
import app.model.Category;
import app.model.ExerciseDescription;
import app.model.ExerciseDetail;
import app.model.ExerciseProposal;
import app.model.ExerciseSummary;
import app.model.FiguredBassList;
import app.model.ProposedExercise;
import app.net.model.CountResponse;
import app.net.model.InvitationQuota;
import app.net.model.StatusResponse;
import app.net.model.UserSession;
import j.d_2;
import j.c0.a_2;
import j.c0.b_2;
import j.c0.c_2;
import j.c0.e_2;
import j.c0.f_2;
import j.c0.i_2;
import j.c0.l;
import j.c0.o;
import j.c0.q;
import j.c0.s;
import j.c0.t;
import j.c0.w;

/**
 * Every method except login and getCurrentVersion takes an "authorization" value. The one caller
 * shown passes "Bearer " followed by the access token, not the bare token. login sends its
 * password argument under the key "passwordhash".
 */
public interface ExerciseApi {

    // Endpoints Exercise

    @l
    @o("exercises")
    d_2<StatusResponse> createExercise(@q e0.c_2 image,
                                     @q("name") l0 name,
                                     @q("proposed_id") l0 proposedId,
                                     @i_2("authorization") String token);

    /**
     * The value sent under "name" is the exercise id, as the parameter name says, so callers put
     * the id there.
     */
    @l
    @o("exercises/image")
    d_2<StatusResponse> uploadExerciseImage(@q e0.c_2 image,
                                          @q("name") l0 exerciseId,
                                          @i_2("authorization") String token);

    /**
     * The id goes under "id" beside the file, while deleteExercise takes it inside the path.
     */
    @l
    @o("exercises/updatefile")
    d_2<StatusResponse> updateExerciseFile(@t("id") Integer exerciseId,
                                         @q e0.c_2 file,
                                         @q("proposed_id") l0 proposedId,
                                         @i_2("authorization") String token);

    @b_2("exercises/{exerciseId}")
    d_2<StatusResponse> deleteExercise(@s("exerciseId") Integer exerciseId,
                                     @i_2("authorization") String token);

    /**
     * The new name is a plain String under "newname", unlike the l0 values the file endpoints
     * take.
     */
    @o("exercises/rename")
    d_2<StatusResponse> renameExercise(@t("id") Integer exerciseId,
                                     @t("newname") String newName,
                                     @i_2("authorization") String token);

    @f_2("exercises")
    d_2<List<ExerciseProposal>> getExercises(@i_2("authorization") String token);

    @f_2("exercises/{exerciseId}")
    @w
    d_2<n0> getExercise(@s("exerciseId") Integer id,
                                    @i_2("authorization") String token);

    @f_2("exercises/find")
    d_2<ExerciseProposal> findExercise(@t("name") String name,
                                       @i_2("authorization") String token);

    @f_2("exercises/downloadpdf")
    @w
    d_2<n0> downloadPdf(@t("id") Integer pexerciseId,
                                        @i_2("authorization") String token);

    // Endpoints Proposed Exercises

    @o("proposed-exercises/student")
    d_2<List<ProposedExercise>> getStudentProposedExercises(@a_2 List<Integer> ids,
                                                          @i_2("authorization") String token);

    @f_2("proposed-exercises")
    d_2<List<ProposedExercise>> getProposedExercises(@i_2("authorization") String token);

    /**
     * Called from refreshPendingCount with the ids LoadTask yields. Its count may be null, and the
     * caller then skips storing it.
     */
    @o("proposed-exercises/count")
    d_2<CountResponse> getProposedExerciseCount(@a_2 List<Integer> ids,
                                              @i_2("authorization") String token);

    // Streamed file download
    @f_2("proposed-exercises/{exerciseId}")
    @w
    d_2<n0> getProposedExercise(@s("exerciseId") Integer exerciseId,
                                                @i_2("authorization") String token);

    @f_2("proposed-exercises/find")
    d_2<ProposedExercise> findProposedExercise(@t("name") String name,
                                               @i_2("authorization") String token);

    @f_2("proposed-exercises/checkexists")
    d_2<StatusResponse> checkProposedExerciseExists(@t("id") Integer id,
                                                  @i_2("authorization") String token);

    @b_2("proposed-exercises/{exerciseId}")
    d_2<StatusResponse> deleteProposedExercise(@s("exerciseId") Integer exerciseId,
                                             @i_2("authorization") String token);

    /**
     * Every value besides the file is an l0, including group id and the two flags, so numbers and
     * booleans must be converted before the call.
     */
    @l
    @o("proposed-exercises")
    d_2<StatusResponse> createProposedExercise(@q e0.c_2 file,
                                             @q("name") l0 name,
                                             @q("statement") l0 statement,
                                             @q("group_id") l0 groupId,
                                             @q("blocked_voice") l0 blockedVoice,
                                             @q("fb_editable") l0 bassEditable,
                                             @i_2("authorization") String token);

    // Endpoints Error Control

    @f_2("velralia")
    d_2<ArrayList<ChoiceItem>> getErrorControl(@i_2("authorization") String token);

    @o("velralia/save")
    d_2<StatusResponse> saveErrorControl(@a_2 List<Integer> ids,
                                       @i_2("authorization") String token);

    // Endpoints Error Report

    @f_2("error-report")
    d_2<List<ExerciseSummary>> getErrorReports(@i_2("authorization") String token);

    @f_2("error-report/{errorReportId}")
    d_2<ExerciseDetail> getErrorReport(@s("errorReportId") Integer errorReportId,
                                     @i_2("authorization") String token);

    @o("error-report")
    d_2<StatusResponse> reportError(@a_2 ExerciseDescription exercise,
                                  @i_2("authorization") String token);

    // Endpoints Figured Bass

    @f_2("figured-bass/palette")
    d_2<FiguredBassList> getFiguredBassPalette(@i_2("authorization") String token);

    // Endpoints Users

    @e_2
    @o("users/login")
    d_2<UserSession> login(@c_2("username") String username,
                         @c_2("passwordhash") String password);

    // Endpoints App

    @f_2("groups")
    d_2<List<Category>> getGroups(@i_2("authorization") String token);

    /**
     * The result type is a wildcard, so callers get no typed body. Like login, it takes no
     * authorization value.
     */
    @f_2("app/currentversion")
    d_2<?> getCurrentVersion();

    /**
     * Email and message are both l0 values and must be wrapped before the call.
     */
    @l
    @o("invitation/send")
    d_2<StatusResponse> sendInvitation(@q("email") l0 email,
                                     @q("message") l0 message,
                                     @i_2("authorization") String token);

    @f_2("invitation/status")
    d_2<InvitationQuota> getInvitationStatus(@i_2("authorization") String token);
}
