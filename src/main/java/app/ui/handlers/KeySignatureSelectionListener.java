package app.ui.handlers;

import android.view.View;
import android.widget.AdapterView;

import com.lorvera.sharpmony.NewexerciseActivity;

/**
 * Shows the title and subtitle for the selected item. Both arrays must have at least as many
 * entries as the adapter, or indexing throws.
 */
public class KeySignatureSelectionListener implements AdapterView.OnItemSelectedListener {
    public final NewexerciseActivity activity;
    public final String[] titles;
    public final String[] subtitles;

    public KeySignatureSelectionListener(NewexerciseActivity activity, String[] titles, String[] subtitles) {
        this.activity = activity;
        this.titles = titles;
        this.subtitles = subtitles;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.majorRadio.setText(titles[position]);
        activity.minorRadio.setText(subtitles[position]);
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
