package com.lorvera.sharpmony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.model.ChoiceItem;
import app.velralia.VelraliaAdapter;

/** Leaving the error controls: when the screen saves and when it just closes. */
@RunWith(RobolectricTestRunner.class)
public class ErrcontrolsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void noToken() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
    }

    /** Opens the screen as restored after rotation, so the list comes from the Bundle, not the network. */
    private ErrcontrolsActivity open(String role, String json) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_userrole), role).commit();
        ArrayList<ChoiceItem> items = new Gson().fromJson(json, new TypeToken<ArrayList<ChoiceItem>>() {}.getType());
        Bundle saved = new Bundle();
        saved.putParcelableArrayList("errcontrols", items);
        ErrcontrolsActivity activity = Robolectric.buildActivity(ErrcontrolsActivity.class).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private VelraliaAdapter.ControlHolder row(ErrcontrolsActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerview_errcontrols);
        return (VelraliaAdapter.ControlHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static final String TWO = "[{\"id\":1,\"description\":\"Parallel fifths\",\"availablebyplan\":true,\"checked\":false},"
            + "{\"id\":2,\"description\":\"Hidden octaves\",\"availablebyplan\":false,\"checked\":true}]";

    @Test
    public void toggledControlIsSavedOnLeaving() {
        ErrcontrolsActivity activity = open("teacher", TWO);
        row(activity, 0).checkBox.performClick();
        assertTrue(activity.errControls.get(0).getChecked());
        assertTrue(activity.changesMade);
        // the save starts; with no token it stops at the token check and says so
        activity.onBackPressed();
        assertEquals(context.getString(R.string.err_token_null), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertFalse(ErrcontrolsActivity.saving.get());
    }

    @Test
    public void leavingClosesWithoutSavingWhenUnchangedEmptyOrStudent() {
        String oneChecked = "[{\"id\":3,\"description\":\"Voice crossing\",\"availablebyplan\":true,\"checked\":true}]";
        // a student: the boxes are locked and a row tap explains why
        ErrcontrolsActivity student = open("student", TWO);
        VelraliaAdapter.ControlHolder first = row(student, 0);
        assertFalse(first.checkBox.isClickable());
        first.checkBox.performClick();
        assertFalse(student.errControls.get(0).getChecked());
        assertFalse(student.changesMade);
        first.itemView.performClick();
        assertEquals(context.getString(R.string.msg_velralia_student), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        student.onBackPressed();
        assertTrue(student.isFinishing());
        // nothing changed
        ErrcontrolsActivity unchanged = open("teacher", oneChecked);
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());
        // nothing selected: the only control unchecked
        ErrcontrolsActivity empty = open("teacher", oneChecked);
        row(empty, 0).checkBox.performClick();
        assertTrue(empty.changesMade);
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
        // none of them asked for a token, so none tried to save
        assertNull(ShadowToast.getLatestToast());
    }
}
