/*
 * On "no" in the replace prompt, reloads the selected inversion's figures into the rows, using its
 * id as the 1-based palette index. The figured bass dialog stays open.
 */
package app.editor;

import android.content.DialogInterface;

import app.model.PaletteFiguredBass;

public class ReplaceDeclineListener implements DialogInterface.OnClickListener {
    public final FiguredBassDialog dialog;

    public ReplaceDeclineListener(FiguredBassDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (dialogInterface != null) {
            PaletteFiguredBass fb
                    = (PaletteFiguredBass) dialog.inversionSpinner.getSelectedItem();
            FiguredBassDialog.applyFiguredBassAt(dialog, fb.id);
        }
    }
}
