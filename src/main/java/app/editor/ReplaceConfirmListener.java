package app.editor;

import android.content.DialogInterface;

import app.model.FiguredBass;
import app.model.Figure;
import app.model.FiguredBassPair;
import app.model.PaletteFigure;
import app.util.AppUtils;

import com.lorvera.sharpmony.EditorActivity;

import java.util.ArrayList;

/**
 * Applies the figures of the matching existing chord and inversion instead of the ones typed.
 */
public class ReplaceConfirmListener implements DialogInterface.OnClickListener {
    public final FiguredBassPair figuredBass;
    public final FiguredBassDialog dialog;

    public ReplaceConfirmListener(FiguredBassDialog dialog, FiguredBassPair figuredBass) {
        this.dialog = dialog;
        this.figuredBass = figuredBass;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (dialogInterface != null) {
            if (this.dialog.getActivity() instanceof EditorActivity) {
                EditorActivity activity = (EditorActivity) dialog.getActivity();
                // Use the figures of the existing chord and inversion
                ArrayList<Figure> items = new ArrayList<>();
                // This uses the same field mapping as buildFiguredBass: the palette prefix goes
                // into Figure.accidental and the suffix into figureSuffix.
                for (PaletteFigure figure : figuredBass.figures) {
                    Figure item = new Figure();
                    item.accidental = figure.getPrefix();
                    item.number = figure.getNumber();
                    item.figureSuffix = figure.getSuffix();
                    item.text = AppUtils.formatFigure(item);
                    items.add(item);
                }
                // An entry without figures still yields one blank Figure, as in buildFiguredBass.
                if (items.size() == 0)
                    items.add(new Figure());
                // The mode uses the same "chord-inversion" form as selectedMode.
                String mode = figuredBass.bass.getChordName() + "-" + figuredBass.bass.getInversionName();
                activity.scoreView.setFiguredBassSelectedNote(new FiguredBass(items, 0, mode));
            }
            this.dialog.dismiss();
        }
    }
}
