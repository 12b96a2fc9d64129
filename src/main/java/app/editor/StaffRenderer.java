/*
 * Draws the staff background for both staves: the five lines of each, bar lines, the two clefs,
 * the key signature accidentals and the time signature. Each method takes an x scroll position and
 * adds originX (plus keySignatureWidth for the time signature). Drawing is skipped or clamped
 * against maxX. Vertical positions come from upperStaffY and lowerStaffY, indexed by staff step,
 * with the lines at odd indices 7 to 15, so vertical bar lines run from upperStaffY[7] to
 * lowerStaffY[15] and join the two staves. The constructor stores only the context, so the caller
 * must set the geometry fields and paints before drawing.
 */
package app.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.model.ScoreConfig;

import com.lorvera.sharpmony.R;

public class StaffRenderer {
    /**
     * Staff index for each sharp in turn on the upper staff; the lower table holds the same
     * pattern shifted down by 2 steps.
     */
    public static final int[] sharpOrderUpper = new int[]{7, 10, 6, 9, 12, 8, 11};
    public static final int[] sharpOrderLower = new int[]{9, 12, 8, 11, 14, 10, 13};
    /**
     * Staff index for each flat in turn; here too the lower-staff entries are the upper ones plus
     * 2.
     */
    public static final int[] flatOrderUpper = new int[]{11, 8, 12, 9, 13, 10, 14};
    public static final int[] flatOrderLower = new int[]{13, 10, 14, 11, 15, 12, 16};
    public Context context;

    public ScoreConfig config;
    public int staffStep;
    public int[] upperStaffY;
    public int[] lowerStaffY;
    public int symbolHeight;
    public int symbolWidth;
    public int symbolYOffset;
    /**
     * Each key signature symbol advances x by twice this value.
     */
    public int accidentalAdvance;
    public int originX;
    public int braceWidth;
    public int keySignatureWidth;
    /**
     * X positions of the bar lines relative to the scroll position. The last entry ends the staff
     * and gets the double end bar, and index 0 never gets a bar line.
     */
    public  int [] barPositions;
    public int maxX;
    public Paint staffPaint;

    public Paint barPaint;

    public Paint endBarPaint;


    public StaffRenderer(Context context) {
        this.context = context;
    }

    /**
     * A key from 1 to 7 draws that many sharps and -1 to -7 that many flats; 0 or any other value
     * draws nothing. For example, key -2 draws flats at upper index 11 and lower 13, then
     * 2*accidentalAdvance further right at upper 8 and lower 10. One drawable is reused for both
     * staves, and no maxX check applies.
     */
    public final void drawAccidentals(Canvas canvas, int x, int key) {
        int symbolIndex = 0;
        if (key != 0) {
            x += originX;
            if (key > 0 && key <= 7) {
                Drawable symbol = VectorDrawableCompat.create(context.getResources(), R.drawable.acc_sharp, null);
                while (symbolIndex < Math.abs(key)) {
                    int lineIndex = sharpOrderUpper[symbolIndex];
                    // Each symbol is placed half a staffStep right of the running x.
                    int dX = staffStep / 2 + x;
                    // The symbol's top is set symbolYOffset above the y of its staff position, so
                    // the symbol is centred on that line or space.
                    symbol.setBounds(dX, upperStaffY[lineIndex] - symbolYOffset, dX + symbolWidth, upperStaffY[lineIndex] - symbolYOffset + symbolHeight);
                    symbol.draw(canvas);
                    lineIndex = sharpOrderLower[symbolIndex];
                    symbol.setBounds(dX, lowerStaffY[lineIndex] - symbolYOffset, dX + symbolWidth, lowerStaffY[lineIndex] - symbolYOffset + symbolHeight);
                    symbol.draw(canvas);
                    x += (accidentalAdvance * 2);
                    symbolIndex++;
                }

            } else if (key < 0 && key >= -7) {
                Drawable symbol = VectorDrawableCompat.create(context.getResources(), R.drawable.acc_flat, null);
                while (symbolIndex < Math.abs(key)) {
                    int lineIndex = flatOrderUpper[symbolIndex];
                    int dX = staffStep / 2 + x;
                    symbol.setBounds(dX, upperStaffY[lineIndex] - symbolYOffset, dX + symbolWidth, upperStaffY[lineIndex] - symbolYOffset + symbolHeight);
                    symbol.draw(canvas);
                    lineIndex = flatOrderLower[symbolIndex];
                    symbol.setBounds(dX, lowerStaffY[lineIndex] - symbolYOffset, dX + symbolWidth, lowerStaffY[lineIndex] - symbolYOffset + symbolHeight);
                    symbol.draw(canvas);
                    x += (accidentalAdvance * 2);
                    symbolIndex++;
                }
            }
        }
    }


    public final void drawClefs(Canvas canvas, int x) {
        x += originX;

        // The clefs are drawn only when their x lies between -staffStep and maxX.
        if (x >= -staffStep && x <= maxX) {
            Drawable trebleClef = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_gclef, null);
            int dY = (int) (upperStaffY[7] - staffStep * 0.18f); // hardcoded
            trebleClef.setBounds(x, dY, x + staffStep / 2, dY + staffStep);
            trebleClef.draw(canvas);
            Drawable bassClef = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_fclef, null);
            // The bass clef uses its own fraction of staffStep (0.26, against 0.18 for treble);
            // both clefs are staffStep/2 wide and staffStep tall.
            dY = (int) (lowerStaffY[7] - staffStep * 0.26f);
            bassClef.setBounds(x, dY, x + staffStep / 2, dY + staffStep);
            bassClef.draw(canvas);
        }
    }

    /**
     * meterType 0 to 3 selects 2/4, 3/4, 4/4 or 6/8; other values draw nothing. The image spans
     * staff indices 7 to 15 on each staff.
     */
    public final void drawTimeSignature(Canvas canvas, int x, int meterType) {
        int dX = 0;
        int resourceId = -1;
        // The time signature starts after the key signature, that is, keySignatureWidth right of
        // originX.
        x += (originX + keySignatureWidth);
        if (x >= -staffStep && x <= maxX) {
            // Values outside 0 to 3 leave resourceId at -1, so nothing is drawn.
            switch (meterType) {
                case 0:
                    resourceId = R.drawable.mts_2_4;
                    break;
                case 1:
                    resourceId = R.drawable.mts_3_4;
                    break;
                case 2:
                    resourceId = R.drawable.mts_4_4;
                    break;
                case 3:
                    resourceId = R.drawable.mts_6_8;
                    break;
            }
            if (resourceId != -1) {
                dX = staffStep / 2;
                Drawable image = VectorDrawableCompat.create(context.getResources(), resourceId, null);
                image.setBounds(x + dX, upperStaffY[7], x + dX + symbolWidth, upperStaffY[15]);
                image.draw(canvas);
                image.setBounds(x + dX, lowerStaffY[7], x + dX + symbolWidth, lowerStaffY[15]);
                image.draw(canvas);
            }
        }
    }

    public final void drawBars(Canvas canvas, int x) {
        // staff lines
        int startX = x + originX;
        // The staff lines run from originX to the last bar position, both shifted by x and then
        // clamped to the range 0 to maxX.
        int stopX = x + barPositions[barPositions.length - 1];

        if (startX < 0) {
            startX = 0;
        }
        if (stopX > maxX) {
            stopX = maxX;
        }
        // Indices 7, 9, 11, 13 and 15 give the five lines of each staff.
        for (int index = 7; index <= 15; index += 2) {
            canvas.drawLine(startX, upperStaffY[index], stopX, upperStaffY[index], staffPaint);
            canvas.drawLine(startX, lowerStaffY[index], stopX, lowerStaffY[index], staffPaint);
        }
        // for bars

        if (startX > 0) {
            canvas.drawLine(startX, upperStaffY[7], startX, lowerStaffY[15], barPaint);
        }
        for (int index = 1; index < barPositions.length; index++) {

            int barLineX = barPositions[index] + x;
            if (barLineX >= 0 && barLineX <= maxX) {
                // Example: with a last position of 900 and x -100, the thick end line goes at 800
                // and a thin line with barPaint at 770. Only the outer line's position is checked
                // against the range 0 to maxX.
                if (index == barPositions.length - 1) {

                    canvas.drawLine(barLineX - 30, upperStaffY[7], barLineX - 30, lowerStaffY[15], barPaint);
                    canvas.drawLine(barLineX, upperStaffY[7], barLineX, lowerStaffY[15], endBarPaint);
                } else {
                    canvas.drawLine(barLineX, upperStaffY[7], barLineX, lowerStaffY[15], barPaint);
                }
            }

        }
    }
}
