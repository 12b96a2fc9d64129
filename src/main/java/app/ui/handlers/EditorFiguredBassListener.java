/*
 * Opens the figured-bass dialog for the figure of the note currently selected in the score view.
 * The figure is passed in the dialog's argument bundle and the dialog is shown through the
 * activity's support FragmentManager.
 */
package app.ui.handlers;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.model.FiguredBass;
import app.editor.FiguredBassDialog;

import com.lorvera.sharpmony.EditorActivity;

/**
 * Listener: "Figured Bass" button. Opens the figured-bass dialog with the
 * selected note's figure passed as argument.
 */
public final class EditorFiguredBassListener implements View.OnClickListener {

    public final EditorActivity activity;

    public EditorFiguredBassListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FiguredBass note = activity.scoreView.getFiguredBassSelectedNote();
        FiguredBassDialog newFragment = new FiguredBassDialog();
        Bundle data = new Bundle();
        // The dialog gets the figure under the key "figuredbass", exactly as
        // getFiguredBassSelectedNote returned it.
        data.putParcelable("figuredbass", note);
        newFragment.setArguments(data);
        newFragment.show(fm, "fragment_figured_bass");
    }
}
