/*
 * Draws one cell of the score onto a canvas in a fixed order: ledger lines, the note drawable, an
 * optional dot, then an optional accidental. The note, dot and accidental are tinted from the same
 * state (tied start, highlight or selection, disabled, voice colour). Voices 0 and 1 use the upper
 * staff's y table and voices 2 and 3 the lower one. The constructor sets only context, voice flags
 * and read-only mode, so the caller must assign the public layout fields (sizes, y tables,
 * offsets, paint) before calling drawNote.
 */
package app.editor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.lorvera.sharpmony.R;

import app.model.NoteProperties;
import app.util.AppUtils;

public class NoteRenderer {

    public static final String TAG = "o";

    public static final int[] voiceOrder = {1, 0, 3, 2};

    public Context context;
    /**
     * Side length of the square note bounds, and the height of the dot and accidental bounds.
     */
    public int noteHeight;
    /**
     * Pixel y per pitch step for the upper staff (voices 0 and 1); drawNote reads indices 1, 3, 5,
     * 17 and 19 for ledger lines.
     */
    public int[] upperLineY;
    /**
     * Same layout as upperLineY, but for the lower staff (voices 2 and 3).
     */
    public int[] lowerLineY;
    public int[] columnXs;
    public Paint linePaint;
    /**
     * Base x gap from noteX to the accidental, and also the unit for the extra shifts used with
     * chords and overlaps.
     */
    public int accidentalSpacing;
    /**
     * Indexed by voice 0 to 3; a false entry greys out that voice in edit mode and, when
     * highlighting, removes its voice colour.
     */
    public boolean[] voiceEnabled;
    /**
     * Length of a ledger line; also the width of the dot and accidental bounds and the dot's x gap
     * from noteX.
     */
    public int lineLength;
    public int maxX;
    /**
     * Added to noteX to get where each ledger line starts.
     */
    public int columnOffset;
    /**
     * Added to headY for the accidental in voices 1 and 3, and for the dot on non-rest notes in
     * those voices.
     */
    public int offsetUpper;
    /**
     * Added to headY for the accidental in voices 0 and 2, and for the dot on non-rest notes in
     * those voices.
     */
    public int offsetLower;
    /**
     * Added to headY only for the dot of a rest in voice 0 or 2; rests in voices 1 and 3 keep
     * headY.
     */
    public int offsetDot;
    /**
     * Read only in read-only mode, where it gives every voice its colour whatever voiceEnabled
     * says.
     */
    public boolean showAll;
    /**
     * In read-only mode nothing is greyed out, since disabled stays false.
     */
    public boolean readOnly;

    /**
     * Noteheight, y tables, linePaint and the offsets stay at null or zero until the caller sets
     * them; drawNote needs them all.
     */
    public NoteRenderer(Context context, boolean[] voiceEnabled, boolean readOnly) {
        this.context = context;
        this.voiceEnabled = voiceEnabled;
        this.readOnly = readOnly;
    }

    /**
     * Draws the ledger lines, the note, its dot and its accidental for one cell of the score.
     */
    public void drawNote(Canvas canvas, NoteProperties[][] score, int voice, int column, int noteX, boolean highlightNotes, boolean tiedStart) {

        // The score is indexed [voice row][column]; voice is expected to be 0 to 3, the only rows
        // that get a voice colour.
        NoteProperties note = score[voice][column];

        // ausgegraut, wenn
        boolean disabled = false;
        // Only edit mode can disable a note: either its voice is switched off or the note itself
        // is locked.
        if (!readOnly && (!voiceEnabled[voice] || note.locked)) {
            disabled = true;
        }
        // ausgewählte Stimme
        boolean voiceSelected = false;

        // Voice colour applies only while highlightNotes is set. In read-only mode showAll overrides the
        // voice flag; in edit mode a locked note never gets it.
        if (highlightNotes) {
            if (readOnly) {
                voiceSelected = showAll || voiceEnabled[voice];
            } else if (!note.locked) {
                voiceSelected = voiceEnabled[voice];
            }

        }

        // Hilfslinien
        if (!tiedStart) {
            // Pitches 6 to 16 fall inside the staff and get no lines, and negative pitches get
            // none either; pitches above 19 reach the default case, which also draws nothing.
            if (note.pitch > -1 && (note.pitch < 6 || note.pitch > 16)) {
                int staffKey;
                // Voices 0 and 1 take their ledger lines from upperLineY, voices 2 and 3 from
                // lowerLineY.
                if (voice == 0 || voice == 1) {
                    staffKey = 1;
                } else {
                    staffKey = 2;
                }
                int x = noteX;
                int y;
                // Lower pitches need more lines, and each pair of pitches shares a set. For
                // example, pitch 2 in voice 3 draws lowerLineY[3] and lowerLineY[5], and pitch 0
                // draws indices 1, 3 and 5.
                switch (note.pitch) {
                    case 0:
                    case 1:
                        // draw line
                        y = (staffKey == 1) ? upperLineY[1] : lowerLineY[1];
                        canvas.drawLine(x + columnOffset, y, x + columnOffset + lineLength, y, linePaint);

                        y = (staffKey == 1) ? upperLineY[3] : lowerLineY[3];
                        canvas.drawLine(x + columnOffset, y, x + columnOffset + lineLength, y, linePaint);

                        y = (staffKey == 1) ? upperLineY[5] : lowerLineY[5];
                        canvas.drawLine(x + columnOffset, y, x + columnOffset + lineLength, y, linePaint);

                        break;
                    case 2:
                    case 3:
                        // draw line
                        y = (staffKey == 1) ? upperLineY[3] : lowerLineY[3];
                        canvas.drawLine(x + columnOffset, y, x + columnOffset + lineLength, y, linePaint);

                        y = (staffKey == 1) ? upperLineY[5] : lowerLineY[5];
                        canvas.drawLine(x + columnOffset, y, x + columnOffset + lineLength, y, linePaint);
                        break;

                    case 4:
                    case 5:
                        // draw line
                        y = (staffKey == 1) ? upperLineY[5] : lowerLineY[5];
                        canvas.drawLine(x + columnOffset, y, x + columnOffset + lineLength, y, linePaint);
                        break;

                    // At the top, pitches 17 and 18 draw the line at index 17, and pitch 19 draws
                    // lines at both 19 and 17.
                    case 17:
                    case 18:
                        // draw line
                        y = (staffKey == 1) ? upperLineY[17] : lowerLineY[17];
                        canvas.drawLine(x + columnOffset, y, x + columnOffset + lineLength, y, linePaint);
                        break;

                    case 19:
                        // draw line
                        y = (staffKey == 1) ? upperLineY[19] : lowerLineY[19];
                        canvas.drawLine(x + columnOffset, y, x + columnOffset + lineLength, y, linePaint);

                        y = (staffKey == 1) ? upperLineY[17] : lowerLineY[17];
                        canvas.drawLine(x + columnOffset, y, x + columnOffset + lineLength, y, linePaint);
                        break;

                    default:
                        break;
                }

            }
        }
        //--------------------------------------
        // zeichne Note
        Drawable noteImage = VectorDrawableCompat.create(context.getResources(), note.drawableId, null);
        // Tint priority: tiedStart shades everything, then highlighted or selected, then disabled, then
        // voice colour; otherwise the drawable stays untinted. mutate() comes before setTint so
        // the tint does not carry over to other drawables made from the same resource.
        if (!tiedStart) {
            if (note.highlighted || note.selected) {
                noteImage.mutate();
                noteImage.setTint(context.getResources().getColor(R.color.selected_note));
            } else if (disabled) {
                noteImage.mutate();
                noteImage.setTint(context.getResources().getColor(R.color.blocked_note));
            } else if (voiceSelected) {
                noteImage.mutate();
                // Voices 0 to 3 map to the colours voice_1 to voice_4; any other voice is mutated
                // but left untinted.
                switch (voice) {
                    case 0:
                        noteImage.setTint(context.getResources().getColor(R.color.voice_1));
                        break;
                    case 1:
                        noteImage.setTint(context.getResources().getColor(R.color.voice_2));
                        break;
                    case 2:
                        noteImage.setTint(context.getResources().getColor(R.color.voice_3));
                        break;
                    case 3:
                        noteImage.setTint(context.getResources().getColor(R.color.voice_4));
                        break;
                    default:
                        break;
                }
            }
        } else {
            noteImage.mutate();
            noteImage.setTint(context.getResources().getColor(R.color.shaded_note));
        }

        //---------------------------------------
        final boolean isChord = AppUtils.isMergeableCell(score, voice, column) && (voice == 1 || voice == 3);
        // The headY field is used directly as the top pixel y of the note.
        int y = note.headY;
        // The note is drawn as a noteHeight by noteHeight square whose top-left corner is at
        // (noteX, headY).
        noteImage.setBounds(noteX, y, noteX + noteHeight, y + noteHeight);
        noteImage.draw(canvas);
        //---------------------------------------
        // zeichne Notenpunkt
        if (AppUtils.isDottedNote(note.noteType)) {

            // A new dot drawable is built on every call, so its tint does not carry over to other
            // dots.
            Drawable dot = VectorDrawableCompat.create(context.getResources(), R.drawable.note_dot, null);
            y = note.headY;
            // The dot sits lineLength to the right of noteX.
            int x = noteX + lineLength;
            // Example: a non-rest note in voice 0 with headY 200 and offsetLower 12 puts the dot
            // at y 212; the same note in voice 1 would use offsetUpper instead.
            if (AppUtils.isRestType(note.noteType)) {
                if (voice == 0 || voice == 2) {
                    y += offsetDot;
                }
            } else {
                y += (voice == 0 || voice == 2) ? offsetLower : offsetUpper;
            }

            // Same tint priority as the note, with tiedStart checked first.
            if (tiedStart) {
                dot.mutate();
                dot.setTint(context.getResources().getColor(R.color.shaded_note));
            } else if (note.highlighted || note.selected) {
                dot.mutate();
                dot.setTint(context.getResources().getColor(R.color.selected_note));
            } else if (disabled) {
                dot.mutate();
                dot.setTint(context.getResources().getColor(R.color.blocked_note));
            } else if (voiceSelected) {
                dot.mutate();
                switch (voice) {
                    case 0:
                        dot.setTint(context.getResources().getColor(R.color.voice_1));
                        break;
                    case 1:
                        dot.setTint(context.getResources().getColor(R.color.voice_2));
                        break;
                    case 2:
                        dot.setTint(context.getResources().getColor(R.color.voice_3));
                        break;
                    case 3:
                        dot.setTint(context.getResources().getColor(R.color.voice_4));
                        break;
                    default:
                        break;
                }
            }

            // The dot bounds are lineLength wide and noteHeight tall, starting at (x, y).
            dot.setBounds(x, y, x + lineLength, y + noteHeight);
            dot.draw(canvas);
        }

        //-----------------------------------------------------
        // zeichne Vorzeichen
        if (note.alter != -3) {
            // An alter of -3 means no accidental. Values -2 to 2 choose double flat, flat,
            // natural, sharp or double sharp.
            Resources res = context.getResources();
            int drawableId;
            switch (note.alter) {
                case -2:
                    drawableId = R.drawable.acc_doubleflat;
                    break;
                case -1:
                    drawableId = R.drawable.acc_flat;
                    break;
                case 0:
                    drawableId = R.drawable.acc_natural;
                    break;
                case 1:
                    drawableId = R.drawable.acc_sharp;
                    break;
                case 2:
                    drawableId = R.drawable.acc_doublesharp;
                    break;
                default:
                    drawableId = -1;
                    break;
            }
            Drawable image = VectorDrawableCompat.create(res, drawableId, null);
            // shift the accidental when the paired voice sits on the same or an adjacent pitch
            boolean invertAccidental = false;
            NoteProperties pairedNote = null;
            // The paired row comes from getPairedRowIndex.
            if (note != null && !note.rest && AppUtils.isNoteType(note.noteType)) {
                // Only when this cell holds a real note is the note in the paired row of the same
                // column looked up.
                pairedNote = score[AppUtils.getPairedRowIndex(voice)][column];
                if (pairedNote != null && !pairedNote.rest && AppUtils.isNoteType(pairedNote.noteType)) {
                    if (note.alter != -3 && pairedNote.alter != -3) {
                        // The accidentals count as overlapping when the two pitches are equal or
                        // one step apart; for example, pitch 8 against a paired 9 sets
                        // invertAccidental.
                        invertAccidental = note.pitch == pairedNote.pitch || note.pitch == (pairedNote.pitch - 1) || note.pitch == (pairedNote.pitch + 1);
                    }
                }
            }
            int x = noteX + accidentalSpacing;
            // A chord only when the cell is mergeable and voice is 1 or 3. Example with noteX 100 and
            // spacing 10: chord, no overlap, voice 1 gives 160; overlap in voice 0 or 2 gives 150;
            // overlap in voice 1 gives (int)(10 * 5.2 + 110) = 162. Without a chord only an overlap
            // in voice 0 or 2 moves, to 150; otherwise x stays 110.
            if (isChord) {
                if (!invertAccidental) {
                    if (voice == 1 || voice == 3) {
                        x += 5 * accidentalSpacing;
                    }
                } else {
                    if (voice == 0 || voice == 2) {
                        x += 4 * accidentalSpacing;
                    } else {
                        x = (int) (accidentalSpacing * 5.2 + x);
                    }
                }
            } else {
                if (invertAccidental) {
                    if (voice == 0 || voice == 2) {
                        x += 4 * accidentalSpacing;
                    }
                }

            }

            // Unlike the dot, the accidental's y ignores rests and always adds offsetLower for
            // voices 0 and 2 or offsetUpper for voices 1 and 3.
            y = note.headY + ((voice == 0 || voice == 2) ? offsetLower : offsetUpper);
            // The tint order matches the dot's: tied start, then highlighted or selected, then
            // disabled, then voice colour.
            if (tiedStart) {
                image.mutate();
                image.setTint(context.getResources().getColor(R.color.shaded_note));
            } else if (note.highlighted || note.selected) {
                image.mutate();
                image.setTint(context.getResources().getColor(R.color.selected_note));
            } else if (disabled) {
                image.mutate();
                image.setTint(context.getResources().getColor(R.color.blocked_note));
            } else if (voiceSelected) {
                image.mutate();
                switch (voice) {
                    case 0:
                        image.setTint(context.getResources().getColor(R.color.voice_1));
                        break;
                    case 1:
                        image.setTint(context.getResources().getColor(R.color.voice_2));
                        break;
                    case 2:
                        image.setTint(context.getResources().getColor(R.color.voice_3));
                        break;
                    case 3:
                        image.setTint(context.getResources().getColor(R.color.voice_4));
                        break;
                    default:
                        break;
                }
            }
            // The accidental is drawn in a box lineLength wide and noteHeight tall at the shifted
            // x.
            image.setBounds(x, y, x + lineLength, y + noteHeight);
            image.draw(canvas);
        }

    }

}
