/*
 * Declares the Retrofit HTTP interface the app uses to reach its server for exercises, proposed
 * exercises, error control, error reports, the figured bass palette, login, groups, the app
 * version and invitations. Each method returns an unstarted Call, which the caller runs with
 * execute or enqueue, as refreshPendingCount does with getProposedExerciseCount. Every method
 * except login and getCurrentVersion takes the whole authorization header value as a String;
 * refreshPendingCount builds it as "Bearer " plus the access token. Multipart methods expect each
 * text value already wrapped as a RequestBody and the file as a MultipartBody.Part.
 */
package app.exercise;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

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
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * Retrofit builds the implementation from these annotations at runtime. The paths are relative, so
 * they resolve against the base URL the service was created with.
 */
public interface ExerciseApi {

    // Endpoints Exercise

    @Multipart
    @POST("exercises")
    Call<StatusResponse> createExercise(@Part MultipartBody.Part file,
                                     @Part("name") RequestBody name,
                                     @Part("proposed_id") RequestBody proposedId,
                                     @Header("authorization") String token);

    /**
     * The value sent under "name" is the photo's title, which the server stores as the exercise's
     * name.
     */
    @Multipart
    @POST("exercises/image")
    Call<StatusResponse> uploadExerciseImage(@Part MultipartBody.Part image,
                                          @Part("name") RequestBody name,
                                          @Header("authorization") String token);

    /**
     * The exercise id travels in the URL as a query parameter, while the replacement file and
     * proposed_id go in the multipart body; unlike createExercise, no name part is sent.
     */
    @Multipart
    @POST("exercises/updatefile")
    Call<StatusResponse> updateExerciseFile(@Query("id") Integer exerciseId,
                                         @Part MultipartBody.Part file,
                                         @Part("proposed_id") RequestBody proposedId,
                                         @Header("authorization") String token);

    /**
     * The id is placed into the path, and Retrofit refuses to build the request when a path value
     * is null.
     */
    @DELETE("exercises/{exerciseId}")
    Call<StatusResponse> deleteExercise(@Path("exerciseId") Integer exerciseId,
                                     @Header("authorization") String token);

    /**
     * The new name is a plain String under "newname", unlike the RequestBody values the file endpoints
     * take.
     */
    @POST("exercises/rename")
    Call<StatusResponse> renameExercise(@Query("id") Integer exerciseId,
                                     @Query("newname") String newName,
                                     @Header("authorization") String token);

    /**
     * The list is deserialized into ExerciseProposal items, the same type findExercise returns for
     * a single name.
     */
    @GET("exercises")
    Call<List<ExerciseProposal>> getExercises(@Header("authorization") String token);

    @GET("exercises/{exerciseId}")
    @Streaming
    Call<ResponseBody> getExercise(@Path("exerciseId") Integer id,
                                    @Header("authorization") String token);

    /**
     * The name goes in the query string, which Retrofit URL-encodes, and a single ExerciseProposal
     * comes back rather than a list.
     */
    @GET("exercises/find")
    Call<ExerciseProposal> findExercise(@Query("name") String name,
                                       @Header("authorization") String token);

    /**
     * The id is a query parameter here, unlike getExercise, which puts it in the path; the body is
     * streamed the same way.
     */
    @GET("exercises/downloadpdf")
    @Streaming
    Call<ResponseBody> downloadPdf(@Query("id") Integer exerciseId,
                                        @Header("authorization") String token);

    // Endpoints Proposed Exercises

    @POST("proposed-exercises/student")
    Call<List<ProposedExercise>> getStudentProposedExercises(@Body List<Integer> ids,
                                                          @Header("authorization") String token);

    /**
     * Takes no ids, unlike getStudentProposedExercises and getProposedExerciseCount, which both
     * POST a list of integer ids as the request body.
     */
    @GET("proposed-exercises")
    Call<List<ProposedExercise>> getProposedExercises(@Header("authorization") String token);

    /**
     * Called from refreshPendingCount with the ids ProposedIdsTask yields. Its count may be null, and the
     * caller then skips storing it.
     */
    @POST("proposed-exercises/count")
    Call<CountResponse> getProposedExerciseCount(@Body List<Integer> ids,
                                              @Header("authorization") String token);

    // Streamed file download
    @GET("proposed-exercises/{exerciseId}")
    @Streaming
    Call<ResponseBody> getProposedExercise(@Path("exerciseId") Integer exerciseId,
                                                @Header("authorization") String token);

    /**
     * Works like findExercise: the name is sent as a query parameter and a single ProposedExercise
     * is returned.
     */
    @GET("proposed-exercises/find")
    Call<ProposedExercise> findProposedExercise(@Query("name") String name,
                                               @Header("authorization") String token);

    /**
     * The answer comes back as a StatusResponse rather than a plain boolean, so the caller must
     * read the result from that object.
     */
    @GET("proposed-exercises/checkexists")
    Call<StatusResponse> checkProposedExerciseExists(@Query("id") Integer id,
                                                  @Header("authorization") String token);

    /**
     * Uses the same path-id pattern as deleteExercise, so a null id fails the same way.
     */
    @DELETE("proposed-exercises/{exerciseId}")
    Call<StatusResponse> deleteProposedExercise(@Path("exerciseId") Integer exerciseId,
                                             @Header("authorization") String token);

    /**
     * Every value besides the file is a RequestBody, including group id and the two flags, so numbers and
     * booleans must be converted before the call.
     */
    @Multipart
    @POST("proposed-exercises")
    Call<StatusResponse> createProposedExercise(@Part MultipartBody.Part file,
                                             @Part("name") RequestBody name,
                                             @Part("statement") RequestBody statement,
                                             @Part("group_id") RequestBody groupId,
                                             @Part("blocked_voice") RequestBody blockedVoice,
                                             @Part("fb_editable") RequestBody bassEditable,
                                             @Header("authorization") String token);

    // Endpoints Error Control

    @GET("velralia")
    Call<ArrayList<ChoiceItem>> getErrorControl(@Header("authorization") String token);

    /**
     * Posts the chosen ids back as the body. getErrorControl above returns its ChoiceItem list as
     * an ArrayList, not a List.
     */
    @POST("velralia/save")
    Call<StatusResponse> saveErrorControl(@Body List<Integer> ids,
                                       @Header("authorization") String token);

    // Endpoints Error Report

    @GET("error-report")
    Call<List<ExerciseSummary>> getErrorReports(@Header("authorization") String token);

    /**
     * Fetches one report by its path id as an ExerciseDetail, while the list call above returns
     * ExerciseSummary items.
     */
    @GET("error-report/{errorReportId}")
    Call<ExerciseDetail> getErrorReport(@Path("errorReportId") Integer errorReportId,
                                     @Header("authorization") String token);

    /**
     * The ExerciseDescription is serialized as the request body by the converter the service was
     * built with.
     */
    @POST("error-report")
    Call<StatusResponse> reportError(@Body ExerciseDescription exercise,
                                  @Header("authorization") String token);

    // Endpoints Figured Bass

    @GET("figured-bass/palette")
    Call<FiguredBassList> getFiguredBassPalette(@Header("authorization") String token);

    // Endpoints Users

    @FormUrlEncoded
    @POST("users/login")
    Call<UserSession> login(@Field("username") String username,
                         @Field("passwordhash") String password);

    // Endpoints App

    @GET("groups")
    Call<List<Category>> getGroups(@Header("authorization") String token);

    /**
     * The body is read raw, as it comes. Like login, it takes no authorization value.
     */
    @GET("app/currentversion")
    Call<ResponseBody> getCurrentVersion();

    /**
     * Email and message are both RequestBody values and must be wrapped before the call.
     */
    @Multipart
    @POST("invitation/send")
    Call<StatusResponse> sendInvitation(@Part("email") RequestBody email,
                                     @Part("message") RequestBody message,
                                     @Header("authorization") String token);

    /**
     * Returns an InvitationQuota and, together with sendInvitation above, makes up the invitation
     * endpoints.
     */
    @GET("invitation/status")
    Call<InvitationQuota> getInvitationStatus(@Header("authorization") String token);
}
