/*
 * Retrofit callback for the name check that comes before uploading a local Solution from
 * LocalExercisesFragment. A 404 means the name is free. The callback then builds the group-choice
 * dialog, attaches GroupDialogShowListener and fetches the student groups, passing the spinner and
 * dialog to GroupsResultHandler. Every other outcome ends the flow with a toast, and a 401 also
 * posts ExerciseSyncFailedEvent on the default EventBus. onResponse and onFailure both start by
 * dismissing the progress dialog while the fragment is added.
 */
package app.exercise.remote;

import app.util.AppUtils;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import app.exercise.StudentGroupsCallback;
import app.exercise.StudentGroupsContext;
import app.event.ExerciseSyncFailedEvent;
import app.model.ProposedExercise;
import app.model.Solution;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorvera.sharpmony.R;

import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An instance of a callback that is called after checking whether an exercise
 * with the same name exists in the network.
 */
public class UploadNameCheckCallback implements Callback<ProposedExercise> {

    /**
     * Supplies the toasts, the context, and the view and activity that the group dialog is built
     * on.
     */
    public final LocalExercisesFragment fragment;
    /**
     * Closed by whichever of onResponse or onFailure runs.
     */
    public final ProgressDialog progressDialog;
    /**
     * The exercise being uploaded; it is passed on to GroupDialogShowListener.
     */
    public final Solution exercise;

    public UploadNameCheckCallback(LocalExercisesFragment fragment, ProgressDialog progressDialog,
                          Solution exercise) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
        this.exercise = exercise;
    }

    /**
     * The response answers the name check. A body means the name is already taken, 404 means it is
     * free and the upload continues by asking for a student group, and 401 means sign-in is
     * required.
     */
    @Override
    public void onResponse(Call<ProposedExercise> call, Response<ProposedExercise> response) {
        // The progress dialog is dismissed only while attached, but every branch below except
        // the group prompt still reports its outcome.
        if (fragment.isAdded()) {
            progressDialog.dismiss();
        }

        // Retrofit treats any 2xx code as successful, so only non-2xx codes reach the switch.
        if (response.isSuccessful()) {
            if (response.body() != null) {
                // Response is ok and there is an exercise with the same name
                fragment.showShortToast(
                        fragment.context.getString(R.string.msg_pexercise_upload_same_name));
            } else {
                // Response is ok but has no body
                fragment.showShortToast(
                        fragment.context.getString(R.string.err_upload_pexercise));
            }
        } else {
            // Examples: 404 leads to the group prompt, 401 to the sign-in toast and event, and 500
            // to the generic upload error.
            switch (response.code()) {
                case HttpURLConnection.HTTP_NOT_FOUND: {
                    // Nobody is left to ask once the screen is gone.
                    if (!fragment.isAdded()) break;
                    // Ask for the student group to upload the exercise to
                    View view = LayoutInflater.from(fragment.getContext())
                            .inflate(R.layout.dialog_groups_pexercise, (ViewGroup) fragment.getView(), false);
                    // The selected group is read from this spinner, which
                    // GroupsResultHandler fills with the loaded groups.
                    Spinner spinner = view.findViewById(R.id.spn_groups);
                    // getActivity and getView are only usable while the fragment is attached,
                    // which the check above ensures.
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                    builder.setTitle(R.string.dialog_upload_pexercise_teacher_title);
                    builder.setView(view);
                    // The send button is given no listener here, so its handling depends entirely
                    // on the show listener.
                    builder.setPositiveButton(R.string.action_send, null);
                    builder.setNegativeButton(R.string.action_cancel, null);
                    // Created but not shown in this method.
                    AlertDialog dialog = builder.create();
                    // The positive button has no listener of its own;
                    // GroupDialogShowListener gets the dialog, exercise and spinner once it
                    // is shown.
                    dialog.setOnShowListener(new GroupDialogShowListener(fragment, dialog, exercise, spinner));

                    // Load the student groups from the network
                    Context context = fragment.context;
                    // Supplies the context for the token lookup and the API service below.
                    StudentGroupsContext groupsContext = new StudentGroupsContext(context);
                    // Receives the groups, or null, and has the spinner and dialog to update.
                    GroupsResultHandler groupsCallback =
                            new GroupsResultHandler(fragment, spinner, dialog);
                    try {
                        // When offline, report no groups right away instead of making the request.
                        if (!AppUtils.isNetworkAvailable(context)) {
                            groupsCallback.onGroupsLoaded(null);
                            Log.i(StudentGroupsContext.TAG, "Offline, exiting...");
                            // This return leaves onResponse entirely and skips the break; nothing
                            // follows the switch, so the effect is the same.
                            return;
                        }
                        String token = AppUtils.getAccessToken(groupsContext.context);
                        // Without a stored token the request cannot be authorized, so it also
                        // reports no groups.
                        if (token == null) {
                            groupsCallback.onGroupsLoaded(null);
                            return;
                        }
                        // The call is enqueued, so the groups arrive later through
                        // StudentGroupsCallback on its callback.
                        AppUtils.createApiService(null, groupsContext.context).getGroups("Bearer " + token)
                                .enqueue(new StudentGroupsCallback(groupsContext, groupsCallback));
                    } catch (Exception e) {
                        // Crashlytics gets only a fixed text; the exception message goes to Logcat
                        // when it is present.
                        FirebaseCrashlytics.getInstance().log("E/" + StudentGroupsContext.TAG
                                + ": Error when getting student groups from the network");
                        if (e.getMessage() != null) {
                            Log.e(StudentGroupsContext.TAG, e.getMessage());
                        }
                        // Any failure while building or enqueuing still calls
                        // onGroupsLoaded(null). Every path therefore ends either in the enqueued
                        // call or in that null result.
                        groupsCallback.onGroupsLoaded(null);
                    }
                    break;
                }
                // After the toast, ExerciseSyncFailedEvent tells subscribers that authorization
                // failed.
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    // Show a toast sign-in is required
                    fragment.showLongToast(
                            fragment.context.getString(R.string.err_authorization));
                    // Notify that the authorization failed
                    EventBus.getDefault().post(new ExerciseSyncFailedEvent());
                    break;
                // Any other non-2xx code, 500 for example, gets the generic upload error.
                default:
                    // Error when checking the name and uploading the exercise
                    fragment.showShortToast(
                            fragment.context.getString(R.string.err_upload_pexercise));
                    break;
            }
        }
    }

    /**
     * Network or conversion failure of the name check; handled like any other upload error.
     */
    @Override
    public void onFailure(Call<ProposedExercise> call, Throwable t) {
        // Same attachment check as in onResponse.
        if (fragment.isAdded()) {
            progressDialog.dismiss();
        }
        // Logged under LocalExercisesFragment.TAG, not the StudentGroupsContext tag used for the
        // group fetch.
        FirebaseCrashlytics.getInstance().log("E/" + LocalExercisesFragment.TAG
                + ": Error when uploading the proposed exercise (Search for matching file name)");
        if (t.getMessage() != null) {
            Log.e(LocalExercisesFragment.TAG, t.getMessage());
        }
        // No sync-failed event is posted here, although onResponse posts one for 401.
        fragment.showShortToast(
                fragment.context.getString(R.string.err_upload_pexercise));
    }
}
