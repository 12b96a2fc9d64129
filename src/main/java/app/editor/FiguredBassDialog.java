/*
 * Dialog for choosing a figured bass for the selected note. It has a chord-type spinner, an
 * inversion spinner and three rows, each with a prefix spinner, a number field and a suffix
 * spinner. Chord types come from the palette LiveData, observed for one delivery. Picking a type
 * lets FiguredBassItemListener fill the inversion spinner, and picking an inversion loads that
 * entry's figures into the rows through applyFiguredBassAt. Static fields carry the state between
 * the dialog and its listeners. Add builds a FiguredBass from the rows and either sends it to the
 * score view or, if another palette entry has the same figures, asks first whether to use that
 * entry.
 */
package app.editor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.model.FiguredBass;
import app.model.Figure;
import app.model.FiguredBassPair;
import app.model.PaletteFigure;
import app.model.PaletteFiguredBass;
import app.util.AppUtils;
import app.viewmodel.PaletteViewModel;

import com.lorvera.sharpmony.EditorActivity;
import com.lorvera.sharpmony.R;

import java.util.ArrayList;
import java.util.List;

public class FiguredBassDialog extends DialogFragment {
    public static final String TAG = FiguredBassDialog.class.getSimpleName();
    /**
     * These statics are shared by every instance and outlive the dialog. Each pending value
     * restores an earlier choice once and is set back to null when applied.
     */
    public static FiguredBass pendingFiguredBass;
    public static String pendingChordType;
    public static String pendingInversion;
    /**
     * Holds the current "chord-inversion" string, or "sincifrado" for no figured bass.
     * buildFiguredBass reads it, returns null for "sincifrado", and needs it to be non-null.
     */
    public static String selectedMode;
    /**
     * These are parallel arrays of three, indexed by figure row.
     */
    public Spinner prefixSpinners[];
    public Spinner suffixSpinners[];
    public EditText figureEditors[];
    public Spinner chordTypeSpinner;
    public Spinner inversionSpinner;
    /**
     * Holds the palette entries from the last delivery, in repository order. The chord-type list
     * collapses only adjacent entries, so the entries of one chord must be next to each other.
     */
    public List<FiguredBassPair> figuredBasses;
    /** The palette being observed, so the observer can leave the same LiveData once served. */
    public LiveData<List<FiguredBassPair>> palettes;
    public PaletteViewModel viewModel;
    public ChordTypeSpinnerAdapter chordTypeAdapter;
    public InversionSpinnerAdapter inversionAdapter;
    public Context context;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog restored from saved state is dismissed at once. It still builds its views
        // below, because onCreateDialog must return a Dialog.
        if (savedInstanceState != null) {
            dismiss();
        }

        context = requireContext();

        // Restore a previously chosen figured bass and split its mode into chord type and inversion
        Bundle args = getArguments();
        // Example: a mode "A-B" gives chord type A and inversion B. Extra hyphen parts are
        // ignored. A mode with no hyphen leaves both pending values as they were.
        if (args != null) {
            pendingFiguredBass = args.getParcelable("figuredbass");
            if (pendingFiguredBass != null) {
                if (pendingFiguredBass.mode != null) {
                    String mode = pendingFiguredBass.mode;
                    String modeSplit[] = mode.split("-");
                    if (modeSplit.length >= 2) {
                        pendingChordType = modeSplit[0];
                        pendingInversion = modeSplit[1];
                    }
                }
            }
        }

        // The ViewModel is scoped to this fragment.
        viewModel = new ViewModelProvider(this).get(PaletteViewModel.class);

        // Inflate the view
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.dialog_figuredbass, null, false);

        // Configure chordType spinner
        chordTypeSpinner = layout.findViewById(R.id.spn_tipo_acorde);
        inversionSpinner = layout.findViewById(R.id.spn_tipo_inversion);

        // Configure figure spinners
        figureEditors = new EditText[3];
        // The length of figureEditors sets the row count used by every loop over the rows.
        prefixSpinners = new Spinner[figureEditors.length];
        suffixSpinners = new Spinner[figureEditors.length];
        figureEditors[0] = layout.findViewById(R.id.edt_figure1);
        figureEditors[1] = layout.findViewById(R.id.edt_figure2);
        figureEditors[2] = layout.findViewById(R.id.edt_figure3);
        prefixSpinners[0] = layout.findViewById(R.id.spn_prefix_figure1);
        prefixSpinners[1] = layout.findViewById(R.id.spn_prefix_figure2);
        prefixSpinners[2] = layout.findViewById(R.id.spn_prefix_figure3);
        suffixSpinners[0] = layout.findViewById(R.id.spn_suffix_figure1);
        suffixSpinners[1] = layout.findViewById(R.id.spn_suffix_figure2);
        suffixSpinners[2] = layout.findViewById(R.id.spn_suffix_figure3);

        // Configure ImageSpinnerAdapters for figures
        ImageSpinnerAdapter prefixSpinnerAdapter = new ImageSpinnerAdapter(
                context,
                getResources().getStringArray(R.array.arr_fb_prefix_values),
                getResources().obtainTypedArray(R.array.arr_fb_prefix_drawable));

        ImageSpinnerAdapter suffixSpinnerAdapter = new ImageSpinnerAdapter(
                context,
                getResources().getStringArray(R.array.arr_fb_suffix_values),
                getResources().obtainTypedArray(R.array.arr_fb_suffix_drawable));

        // The same two adapters serve all three rows. Each spinner's item is the string from the
        // values array, which buildFiguredBass reads back, and the drawables only draw it. The
        // fixed positions in setFigureRow depend on the order of these arrays.
        for (int i = 0; i < prefixSpinners.length; i++) {
            prefixSpinners[i].setAdapter(prefixSpinnerAdapter);
            suffixSpinners[i].setAdapter(suffixSpinnerAdapter);
        }

        // Runs on the first palette delivery and then removes itself. Later database changes
        // therefore do not rebuild the spinners or reset the selection.
        Observer<List<FiguredBassPair>> observer =
                new Observer<List<FiguredBassPair>>() {
            @Override
            public void onChanged(List<FiguredBassPair> figuredBasses) {
                FiguredBassDialog.this.figuredBasses = figuredBasses;
                // Example: chord ids 1, 1, 2, 2, 1 give entries 1, 2, 1, because only runs of
                // equal ids collapse to their first entry.
                int lastChordId = -1;
                PaletteFiguredBass fb;
                ArrayList<PaletteFiguredBass> items = new ArrayList<>();
                // Position 0 is always the no-figured-bass choice, whose chord name is
                // "sincifrado".
                fb = new PaletteFiguredBass(-1, "sincifrado", getString(R.string.txt_no_figuredbass), "", "");
                items.add(0, fb);
                // One entry per chord type
                for (FiguredBassPair pair : FiguredBassDialog.this.figuredBasses) {
                    if (pair.bass.getChordId() == lastChordId)
                        continue;
                    items.add(pair.bass);
                    lastChordId = pair.bass.getChordId();
                }

                FiguredBassDialog.this.chordTypeAdapter = new ChordTypeSpinnerAdapter(context, items);
                FiguredBassDialog.this.chordTypeSpinner.setAdapter(FiguredBassDialog.this.chordTypeAdapter);

                try {
                    // Reselects the chord type restored from the arguments, matched by chord name.
                    // pendingChordType is cleared only when the name is found, so an unknown name
                    // stays pending for later dialogs. Any exception in the search leaves the
                    // default selection.
                    if (null != pendingChordType) {
                        int index = -1;
                        if (chordTypeAdapter.items != null) {
                            for (int i = 0; i < chordTypeAdapter.items.size(); i++) {
                                if (chordTypeAdapter.items.get(i).getChordName().equals(pendingChordType)) {
                                    index = i;
                                    break;
                                }
                            }
                        }
                        if (index > -1) {
                            pendingChordType = null;
                            // The selection is made before the item listener is attached just
                            // below.
                            chordTypeSpinner.setSelection(index);
                        }
                    }
                } catch (Exception ignored) {}
                // Configure listener for chord type selection
                FiguredBassDialog.this.chordTypeSpinner.setOnItemSelectedListener(
                        new FiguredBassItemListener(FiguredBassDialog.this));
                // Refers to the palettes field because it is the same LiveData being observed. The
                // field is assigned inside the observe call below, before any delivery can happen.
                palettes.removeObserver(this);
            }
        };
        (palettes = viewModel.repository.dao.getPalettes()).observe(this, observer);

        // Configure listener for inversion type selection
        inversionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The inversion spinner holds PaletteFiguredBass entries. selectedMode becomes
                // "A-B" for chord name A and inversion name B.
                PaletteFiguredBass fb = (PaletteFiguredBass) inversionSpinner.getSelectedItem();
                selectedMode = fb.getChordName() + "-" + fb.getInversionName();
                // The item id is passed on as a position. applyFiguredBassAt reads index pos - 1,
                // so item ids must be 1-based positions in figuredBasses.
                applyFiguredBassAt(FiguredBassDialog.this, (int) id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        builder.setTitle(R.string.dialog_figured_bass_title);
        // A null listener still closes the dialog on cancel.
        builder.setNegativeButton(R.string.action_cancel, null);
        // The empty listener only makes the builder add the button. onStart replaces its click
        // handler so the dialog can stay open while a replacement is confirmed.
        builder.setPositiveButton(R.string.action_add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getButton returns the buttons only after the dialog is shown, which super.onStart does.
        AlertDialog dialog = (AlertDialog) getDialog();
        if(dialog != null) {
            Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int sameFigures = 0;
                    FiguredBassPair match = null;
                    // fb is null when "sincifrado" is selected. The search is then skipped and
                    // null is passed to the score view.
                    FiguredBass fb = buildFiguredBass(FiguredBassDialog.this);

                    // Look for another chord and inversion that already has the same figures
                    if (fb != null && figuredBasses != null) {
                        for (FiguredBassPair pair : figuredBasses) {
                            String mode = pair.bass.getChordName() + "-" + pair.bass.getInversionName();

                            // The entry for the currently chosen mode is never counted as a match
                            // with itself.
                            if (fb.mode.equals(mode))
                                continue;

                            ArrayList<Figure> items = fb.figures;
                            List<PaletteFigure> source = pair.figures;

                            // A match needs the same number of rows and, row by row, an equal
                            // prefix, number and suffix; null matches only null. Figure.accidental
                            // holds the prefix accidental and figureSuffix holds the suffix.
                            try {
                                // Example: rows (P, 6, none) and (none, 4, none) match an entry
                                // with the same two rows in the same order. A third row or a
                                // swapped order does not match.
                                if (items.size() == source.size()) {
                                    sameFigures = 1;
                                    for (int i = 0; i < items.size(); i++) {
                                        Figure figure = items.get(i);
                                        PaletteFigure paletteFigure = source.get(i);
                                        Log.i(TAG, "Figure1: " + figure.toString());
                                        Log.i(TAG, "Figure2: " + paletteFigure.toString());
                                        if (!(figure.accidental != null
                                                ? figure.accidental.equals(paletteFigure.getPrefix())
                                                : paletteFigure.getPrefix() == null)) {
                                            Log.i(TAG, "Prefix: " + "False");
                                            sameFigures = 0;
                                            break;
                                        }

                                        if (!(figure.number != null
                                                ? figure.number.equals(paletteFigure.getNumber())
                                                : paletteFigure.getNumber() == null)) {
                                            Log.i(TAG, "Number: " + "False");
                                            sameFigures = 0;
                                            break;
                                        }

                                        if (!(figure.figureSuffix != null
                                                ? figure.figureSuffix.equals(paletteFigure.getSuffix())
                                                : paletteFigure.getSuffix() == null)) {
                                            Log.i(TAG, "Suffix: " + "False");
                                            sameFigures = 0;
                                            break;
                                        }

                                    }
                                }
                            } catch (Exception e) {
                                // Any exception while comparing counts as no match for this entry,
                                // and the search moves on to the next one.
                                e.printStackTrace();
                                sameFigures = 0;
                            }

                            // The first matching entry wins. sameFigures stays 1 only if every row
                            // compared equal.
                            if (sameFigures == 1) {
                                match = pair;
                                break;
                            }
                        }
                    }

                    // A match keeps this dialog open and asks whether to use the existing entry's
                    // figures instead. Yes goes to ReplaceConfirmListener, and no reloads the
                    // selected inversion's figures through ReplaceDeclineListener.
                    if (match != null) {
                        AlertDialog shown = (AlertDialog) getDialog();
                        if (shown != null && shown.isShowing()) {
                            AlertDialog.Builder confirmReplace
                                    = new AlertDialog.Builder(getActivity());
                            confirmReplace.setTitle(R.string.dialog_remplace_figured_bass_title);
                            confirmReplace.setMessage(getString(
                                    R.string.dialog_remplace_figured_bass,
                                    match.bass.getChordDescription(),
                                    match.bass.getInversionDescription()));
                            confirmReplace.setNegativeButton(
                                    R.string.txt_no,
                                    new ReplaceDeclineListener(FiguredBassDialog.this));
                            confirmReplace.setPositiveButton(
                                    R.string.txt_yes,
                                    new ReplaceConfirmListener(FiguredBassDialog.this, match));

                            confirmReplace.show();
                        }
                    } else {
                        // With no match, the figured bass is built again from the same rows and
                        // set on the selected note.
                        if (getActivity() instanceof EditorActivity) {
                            EditorActivity activity = (EditorActivity) getActivity();
                            activity.scoreView.setFiguredBassSelectedNote(buildFiguredBass(
                                    FiguredBassDialog.this));
                        }

                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * Reads the three rows into Figure objects under selectedMode, or returns null for
     * "sincifrado". A non-numeric number counts as empty, a suffix is kept only beside a number,
     * and a row left with nothing is dropped. Example: rows ("6", no prefix, no suffix) and ("",
     * prefix P, suffix S) give two figures: 6, and P alone without S. If every row is empty, the
     * list holds one blank Figure.
     */
    public static FiguredBass buildFiguredBass(FiguredBassDialog target) {
        if (!selectedMode.equals("sincifrado")) {
            ArrayList<Figure> items = new ArrayList<>();
            for (int i = 0; i < target.figureEditors.length; ++i) {
                Figure item = new Figure();
                if (target.figureEditors[i].getText().toString().length() > 0) {
                    try {
                        item.number = Integer.parseInt(
                                target.figureEditors[i].getText().toString());
                    } catch (NumberFormatException nfex) {
                        item.number = null;
                    }
                }
                // The spinner item is the label string from the values array. An empty string
                // means no accidental.
                String prefix = (String) target.prefixSpinners[i].getSelectedItem();
                if (prefix != null && prefix.length() > 0)
                    item.accidental = prefix;

                String suffix = (String) target.suffixSpinners[i].getSelectedItem();
                if (suffix != null && suffix.length() > 0)
                    if (item.number != null)
                        item.figureSuffix = suffix;

                // An empty row becomes null and is skipped. Otherwise Figure.text gets the value
                // of AppUtils.formatFigure, while the accidental stays in Figure.accidental.
                if (item.accidental == null && item.number == null && item.figureSuffix == null)
                    item = null;
                else
                    item.text = AppUtils.formatFigure(item);

                if (item != null)
                    items.add(item);
            }

            // An all-empty set still yields one blank Figure, so a non-null result never has an
            // empty list.
            if (items.size() == 0)
                items.add(new Figure());

            return new FiguredBass(items, 0, selectedMode);
        }

        return null;
    }

    /**
     * pos is 1-based and must be at least 1, because the guard checks only the upper end.
     */
    public static void applyFiguredBassAt(FiguredBassDialog target, int pos) {
        if(target.figuredBasses == null || pos > target.figuredBasses.size())
            return;

        // figures is fetched even on the pending path below, so pos must be valid there too.
        List<PaletteFigure> figures = target.figuredBasses.get(pos - 1).figures;
        // Pending figures from the arguments win once, on the first call, and set selectedMode to
        // their mode. Later calls load the palette figures of the entry at pos.
        if(pendingFiguredBass == null)  {
            // Rows are cleared first so a shorter entry leaves no figures from the previous one.
            // At most three palette figures are loaded.
            target.clearFigures();
            for(int i = 0; i < figures.size() && i < target.figureEditors.length; ++i) {
                PaletteFigure fig = figures.get(i);
                target.setFigureRow(fig.getPrefix(), fig.getNumber(), fig.getSuffix(), i);
            }
        } else {
            // This path does not clear the rows first. It writes only the rows that the pending
            // figures cover.
            selectedMode = pendingFiguredBass.mode;
            ArrayList<Figure> items = pendingFiguredBass.figures;
            for(int i = 0; i < items.size() && i < target.figureEditors.length; ++i) {
                Figure fig = items.get(i);
                target.setFigureRow(fig.accidental, fig.number, fig.figureSuffix, i);
            }
            // Clearing it makes the next inversion change load palette figures.
            pendingFiguredBass = null;
        }
    }

    /**
     * Position 0 of both spinners is the choice that setFigureRow uses for unknown names.
     */
    public final void clearFigures() {
        for (int i = 0; i < figureEditors.length; ++i) {
            figureEditors[i].setText("");
            suffixSpinners[i].setSelection(0);
            prefixSpinners[i].setSelection(0);
        }
    }

    /**
     * Disabling leaves the row contents as they are; the chord-type listener clears them
     * separately.
     */
    public final void setFiguresEnabled(boolean isEnabled) {
        for (int i = 0; i < figureEditors.length; ++i) {
            figureEditors[i].setEnabled(isEnabled);
            suffixSpinners[i].setEnabled(isEnabled);
            prefixSpinners[i].setEnabled(isEnabled);
        }
    }

    /**
     * A null argument leaves its control untouched rather than clearing it, so callers clear first
     * when needed. Rows outside 0..2 are ignored.
     */
    public final void setFigureRow(String prefix, Integer number, String suffix, int row) {
        if (row < 0 || row >= figureEditors.length)
            return;

        if (number != null)
            figureEditors[row].setText(String.valueOf(number));

        // Map the accidental names onto their positions in the spinners
        if (prefix != null) {
            // These positions must follow the order of arr_fb_prefix_values, and unknown names
            // select 0. Example: "flat" selects 3.
            switch (prefix) {
                case "sharp":
                    prefixSpinners[row].setSelection(5);
                    break;
                case "natural":
                    prefixSpinners[row].setSelection(4);
                    break;
                case "flat":
                    prefixSpinners[row].setSelection(3);
                    break;
                case "double-sharp":
                    prefixSpinners[row].setSelection(6);
                    break;
                case "flat-flat":
                    prefixSpinners[row].setSelection(2);
                    break;
                case "cross":
                    prefixSpinners[row].setSelection(1);
                    break;
                default:
                    prefixSpinners[row].setSelection(0);
                    break;
            }
        }

        if (suffix != null) {
            // These positions must likewise follow arr_fb_suffix_values: "cross" is 1 here, unlike
            // its prefix position, "backslash" is 2 and anything else is 0.
            switch (suffix) {
                case "backslash":
                    suffixSpinners[row].setSelection(2);
                    break;
                case "cross":
                    suffixSpinners[row].setSelection(1);
                    break;
                default:
                    suffixSpinners[row].setSelection(0);
                    break;
            }
        }
    }
}
