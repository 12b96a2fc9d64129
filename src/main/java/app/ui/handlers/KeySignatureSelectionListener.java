/*
 * Keeps the major and minor radio labels in step with the key spinner. Each selection indexes both
 * name arrays at the chosen position and writes the results into the activity's majorRadio and
 * minorRadio. The constructor stores the arrays as given, without copying them.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.AdapterView;

import com.lorvera.sharpmony.NewexerciseActivity;

/**
 * Shows the major and minor name of the selected key. Both arrays must have at least as many
 * entries as the adapter, or indexing throws.
 */
public class KeySignatureSelectionListener implements AdapterView.OnItemSelectedListener {
    public final NewexerciseActivity activity;
    public final String[] majorNames;
    public final String[] minorNames;

    public KeySignatureSelectionListener(NewexerciseActivity activity, String[] majorNames, String[] minorNames) {
        this.activity = activity;
        this.majorNames = majorNames;
        this.minorNames = minorNames;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.majorRadio.setText(majorNames[position]);
        activity.minorRadio.setText(minorNames[position]);
    }
    /**
     * Clearing the selection leaves the last labels in place.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
