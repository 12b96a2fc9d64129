/*
 * Chord-type spinner listener for FiguredBassDialog. A negative item id means no figured bass: it
 * sets selectedMode to "sincifrado" and empties and disables the inversion spinner and the figure
 * rows. Any other id is taken as a chord id, and the inversion spinner is filled with every
 * palette entry of that chord, in palette order. A pending inversion is then reselected by name.
 */
package app.editor;

import android.view.View;
import android.widget.AdapterView;

import app.model.FiguredBassPair;
import app.model.PaletteFiguredBass;

import java.util.ArrayList;

public class FiguredBassItemListener implements AdapterView.OnItemSelectedListener {
    public final FiguredBassDialog dialog;

    public FiguredBassItemListener(FiguredBassDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view,
                               int position, long id) {
        // The no-figured-bass entry must report a negative id to reach this branch.
        if (id < 0)
            FiguredBassDialog.selectedMode = "sincifrado";
        int chordId = (int) id;
        if (chordId < 0) {
            // No figured bass: disable and clear everything
            dialog.inversionSpinner.setEnabled(false);
            dialog.inversionSpinner.setAdapter(null);
            // Dropping the pending figures stops a restored figured bass from reappearing when a
            // chord type is chosen later.
            FiguredBassDialog.pendingFiguredBass = null;
            dialog.clearFigures();
            dialog.setFiguresEnabled(false);
        } else {
            dialog.setFiguresEnabled(true);
            dialog.inversionSpinner.setEnabled(true);
            // Offer the inversions of the selected chord type
            ArrayList<PaletteFiguredBass> inversions = new ArrayList<>();
            for (FiguredBassPair pair : dialog.figuredBasses) {
                if (pair.bass.getChordId() == chordId) {
                    inversions.add(pair.bass);
                }
            }
            // A new adapter replaces the old one, so the inversion selection starts over. Its
            // selection callback then loads the selected entry's figures.
            dialog.inversionAdapter = new InversionSpinnerAdapter(dialog.context, inversions);
            dialog.inversionSpinner.setAdapter(dialog.inversionAdapter);
            try {
                String pending = FiguredBassDialog.pendingInversion;
                if (pending != null) {
                    int index = -1;
                    if (dialog.inversionAdapter.items != null) {
                        for (int i = 0; i < dialog.inversionAdapter.items.size(); i++) {
                            if (dialog.inversionAdapter.items.get(i).getInversionName().equals(pending)) {
                                index = i;
                                break;
                            }
                        }
                    }
                    // pendingInversion is cleared only when the name is found. An exception in the
                    // search is ignored and leaves the default selection.
                    if (index > -1) {
                        FiguredBassDialog.pendingInversion = null;
                        dialog.inversionSpinner.setSelection(index);
                    }
                }
            } catch (Exception ignored) {}
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
