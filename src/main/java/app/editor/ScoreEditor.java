package app.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.model.FiguredBass;
import app.model.Figure;
import app.model.NoteProperties;
import app.model.ScoreConfig;
import app.exercise.media.NoteChecker;
import app.exercise.media.NoteBounds;
import app.music.notation.NoteValue;
import app.util.AppUtils;

import com.lorvera.sharpmony.R;

import java.util.ArrayList;

/**
 * Gestiona las posiciones de las notas
 * y su dibujo en añadidura al que genera {@link StaffRenderer}
 */
public class ScoreEditor {

    public static final String TAG = ScoreEditor.class.getSimpleName();

    public Context context;
    public NoteRenderer noteDrawer;
    public StaffRenderer staffDrawer;
    public FigureStyle figureStyle;
    public Paint cursorPaint;
    public Paint selectionPaint;
    public int width;
    public int height;
    public int[] upperLineYs;
    public int[] upperLineBounds;
    public int[] lowerLineYs;
    public int[] lowerLineBounds;
    public int lineSpacing;
    public int leftMargin;
    public int keySignatureWidth;
    public int staffSpan;
    public int noteOffsetUp;
    public int noteOffsetDown;
    public int[] measureXs;
    public int[] noteXs;
    public ScoreConfig score;
    /**
     * -1 until init sets it.
     */
    public int slotsPerMeasure = -1;
    public boolean[] voiceEnabled;
    public boolean interactive;


    public ScoreEditor(Context c, boolean[] voicesEnabled, boolean interact) {
        context = c;
        voiceEnabled = voicesEnabled;
        interactive = interact;
        staffDrawer = new StaffRenderer(context);
        // The same voicesEnabled array is stored here and handed to NoteRenderer.
        noteDrawer = new NoteRenderer(context, voicesEnabled, interact);
        figureStyle = new FigureStyle(context);
    }

    /**
     * Inicia el editor de la partitura y calcula las posiciones de líneas, compases y notas
     *
     * @param scoreH Altura de pantalla en edición
     * @param scoreW Anchura de pantalla en edición
     * @param config Configuración de la partitura:
     *               <div>Compases totales {@link ScoreConfig#measures}</div>
     *               <div>Tipo de compás {@link ScoreConfig#meterType}</div>
     *               <div>Divisiones {@link ScoreConfig#divisions}</div>
     *               <div>Unidad de tiempo {@link ScoreConfig#beatUnit}</div>
     *               <div>Alteración {@link ScoreConfig#keySignature}</div>
     */
    public void init(int scoreH, int scoreW, ScoreConfig config) {
        Log.i(TAG, "Init ScoreEditor");
        height = scoreH;
        width = scoreW;
        score = config;
        slotsPerMeasure = AppUtils.scaleByBeatUnit(score.divisions, score.beatUnit);

        Log.i(TAG, "Iniciado calculo posiciones Eje Y de los pentagramas");
        final int lineCount = 20;
        upperLineYs = new int[lineCount];
        lowerLineYs = new int[lineCount];
        // Bounds arrays hold one more entry than lines: bound i lies half a spacing above line i,
        // so bounds i and i + 1 enclose the touch band centred on line i.
        upperLineBounds = new int[lineCount + 1];
        lowerLineBounds = new int[lineCount + 1];

        // Example at height 1000: spacing 20, upper lines from 100 to 480 with bounds 90 to 490,
        // lower lines from 540 to 920.
        lineSpacing = (int) (height * .02f);
        int lineY = (int) (height * .1f);
        int bound = lineY - lineSpacing / 2;
        for (int i = 0; i < lineCount; i++) {
            upperLineYs[i] = lineY;
            upperLineBounds[i] = bound;
            lineY += lineSpacing;
            bound += lineSpacing;
        }
        upperLineBounds[upperLineBounds.length - 1] = bound;
        lineY = (int) (height * .54f);
        bound = lineY - lineSpacing / 2;
        for (int i = 0; i < lineCount; i++) {
            lowerLineYs[i] = lineY;
            lowerLineBounds[i] = bound;
            lineY += lineSpacing;
            bound += lineSpacing;
        }
        lowerLineBounds[lowerLineBounds.length - 1] = bound;
        // Indices 15 and 7 of a 20-line array, so staffSpan is always 8 line spacings, 160 at
        // height 1000.
        staffSpan = upperLineYs[upperLineYs.length - 5] - upperLineYs[upperLineYs.length - 13];
        leftMargin = (int) (staffSpan * 1.8f);
        if (score.keySignature == 0) {
            keySignatureWidth = 0;
        } else {
            // Only the size of keySignature counts: 2 in either sign at staffSpan 160 gives 100 +
            // 2 * 40 = 180.
            keySignatureWidth = 100 + Math.abs(score.keySignature) * (staffSpan / 4);
        }
        // One eighth and seven eighths of staffSpan, 20 and 140 at 160; getNoteY subtracts
        // them from a line y.
        noteOffsetUp = staffSpan / 8;
        noteOffsetDown = noteOffsetUp * 7;

        Log.i(TAG, "Iniciado calculo posiciones Eje X de los compases");
        int barStep = (int) (staffSpan / 1.3);
        // The 50 matches staffDrawer.originX; bar lines start after it, the left margin and the key
        // signature.
        int x = 50 + keySignatureWidth + leftMargin;
        int defaultNoteWidth = barStep * 2;
        // Posiciones de los compases
        measureXs = new int[score.measures + 1];
        for (int i = 0; i < measureXs.length; i++) {
            measureXs[i] = x;
            x += (slotsPerMeasure + 1) * defaultNoteWidth / 2;
        }

        // Posiciones de lugar de las notas
        noteXs = new int[score.measures * slotsPerMeasure];
        int noteX = 50 + keySignatureWidth + leftMargin;
        noteX += (int) (staffSpan / 1.3);
        for (int i = 0; i < noteXs.length; i++) {
            noteXs[i] = noteX;
            // Inside a measure columns advance half a note width, and after a measure's last
            // column a full width, so each measure spans (slots + 1) half widths, matching the
            // measureXs step. Example: 8 slots and width 246 give seven steps of 123 plus one of
            // 246, 1107 in all, equal to 9 * 246 / 2. The first step is always half a width.
            if (i == 0 || (i + 1) % slotsPerMeasure != 0) {
                noteX += defaultNoteWidth / 2;
            } else {
                noteX += defaultNoteWidth;
            }
        }

        // Dibujo de notas
        Log.i(NoteRenderer.TAG, "Init NoteDrawer");
        noteDrawer.maxX = width;
        noteDrawer.columnXs = noteXs;
        noteDrawer.upperLineY = upperLineYs;
        noteDrawer.lowerLineY = lowerLineYs;
        int noteSpan = upperLineYs[15] - upperLineYs[7];
        noteDrawer.noteHeight = noteSpan;
        noteDrawer.lineLength = noteSpan / 2;
        noteDrawer.columnOffset = noteSpan / 4;
        noteDrawer.accidentalSpacing = -(noteSpan / 12);
        noteDrawer.offsetLower = noteDrawer.columnOffset;
        noteDrawer.offsetUpper = -noteDrawer.lineLength;
        noteDrawer.offsetDot = noteDrawer.offsetUpper;
        noteDrawer.linePaint = new Paint();
        noteDrawer.linePaint.setColor(Color.BLACK);
        noteDrawer.linePaint.setStrokeWidth(3);
        noteDrawer.linePaint.setStyle(Paint.Style.STROKE);

        // Dibujo de pentagramas
        Log.i("StaffDrawer", "Init StaffDrawer");
        staffDrawer.maxX = width;
        staffDrawer.barPositions = measureXs;
        staffDrawer.upperStaffY = upperLineYs;
        staffDrawer.lowerStaffY = lowerLineYs;
        staffDrawer.config = config;
        staffDrawer.originX = 50;
        int staffDrawerSpan = upperLineYs[15] - upperLineYs[7];
        staffDrawer.staffStep = staffDrawerSpan;
        staffDrawer.braceWidth = (lowerLineYs[15] - upperLineYs[7]) / 8;
        staffDrawer.symbolHeight = leftMargin;
        staffDrawer.keySignatureWidth = keySignatureWidth;
        staffDrawer.symbolWidth = staffDrawerSpan / 2;
        staffDrawer.accidentalAdvance = staffDrawerSpan / 8;
        staffDrawer.symbolYOffset = staffDrawer.accidentalAdvance * 5;
        staffDrawer.staffPaint = new Paint();
        staffDrawer.staffPaint.setColor(Color.BLACK);
        staffDrawer.staffPaint.setStrokeWidth(3);
        staffDrawer.staffPaint.setStyle(Paint.Style.STROKE);
        staffDrawer.barPaint = new Paint();
        staffDrawer.barPaint.setColor(Color.BLACK);
        staffDrawer.barPaint.setStrokeWidth(4);
        staffDrawer.barPaint.setStyle(Paint.Style.STROKE);
        staffDrawer.endBarPaint = new Paint();
        staffDrawer.endBarPaint.setColor(Color.BLACK);
        staffDrawer.endBarPaint.setStrokeWidth(20);
        staffDrawer.endBarPaint.setStyle(Paint.Style.STROKE);

        // Dibujo de textos
        figureStyle.height = height;
        figureStyle.columnXs = noteXs;
        // At staffSpan 160 the line height is 32, text size 96, offset 8 and bottom margin 64.
        figureStyle.spacing = staffSpan / 5;
        figureStyle.padding = figureStyle.spacing / 4;
        figureStyle.bottomMargin = figureStyle.spacing * 2;
        Typeface typeface = Typeface.createFromAsset(figureStyle.context.getAssets(), "fonts/bravura.ttf");
        figureStyle.paint = new Paint();
        figureStyle.paint.setTextAlign(Paint.Align.LEFT);
        figureStyle.paint.setTextSize(figureStyle.spacing * 3);
        figureStyle.paint.setColor(figureStyle.context.getResources().getColor(R.color.grey700));
        figureStyle.paint.setTypeface(typeface);

        selectionPaint = new Paint();
        selectionPaint.setColor(context.getResources().getColor(R.color.selector));
        // Twice the line spacing wide, 40 at height 1000.
        selectionPaint.setStrokeWidth(lineSpacing * 2);
        selectionPaint.setStyle(Paint.Style.STROKE);
        cursorPaint = new Paint();
        cursorPaint.setColor(Color.RED);
        cursorPaint.setStrokeWidth(4);
        cursorPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Dibuja la partitura.
     * Dibuja todas las notas de {@code notes}.
     * Dibuja los acordes de cifrado en {@code text}
     *
     * @param canvas         sobre el que dibujar
     * @param notes          cuadricula de notas y silencios
     * @param text           textos anotados sobre la partitura
     * @param scrollX        posición en píxeles inicial del dibujado
     * @param highlightNotes opción de resaltado que se pasa al dibujo de cada nota
     * @param drawTiedStarts si es verdadero se dibujan al inicio de la vista las notas que empiezan antes de ella
     * @throws FigureException error al dibujar llave, pentagramas, claves o compás
     */
    public void draw(Canvas canvas, NoteProperties[][] notes, FiguredBass[] text, float scrollX, boolean highlightNotes, boolean drawTiedStarts) throws FigureException {
        int scroll = (int) scrollX;
        // Pentagrama, claves y tipo de compás
        try {
            // The brace sits just left of originX, braceWidth wide, and scrolls with the score.
            int braceX = staffDrawer.originX - staffDrawer.braceWidth + scroll;
            VectorDrawableCompat brace = VectorDrawableCompat.create(staffDrawer.context.getResources(), R.drawable.staff_brace, null);
            brace.setBounds(braceX, staffDrawer.upperStaffY[7], staffDrawer.originX + scroll, staffDrawer.lowerStaffY[15]);
            brace.draw(canvas);
            staffDrawer.drawBars(canvas, scroll);
            staffDrawer.drawClefs(canvas, scroll);
            staffDrawer.drawAccidentals(canvas, scroll, staffDrawer.config.keySignature);
            staffDrawer.drawTimeSignature(canvas, scroll, staffDrawer.config.meterType);
        } catch (Exception e) {
            throw new FigureException(1);
        }

        if (notes != null) {
            // Dibujar todas las notas de las 4 voces
            int[] firstTiedX = {-1, -1, -1, -1};
            for (int x = 0; x < notes[0].length; x++) {
                int noteX = noteDrawer.columnXs[x] + scroll;
                for (int voice : NoteRenderer.voiceOrder) {
                    NoteProperties note = notes[voice][x];
                    if (note != null) {
                        // headX holds the x stored by computeNotePositions and overrides the
                        // grid column x.
                        if (note.headX > 0) {
                            noteX = note.headX + scroll;
                        }
                        // A figure stays drawn until its left edge is a full staffSpan past the
                        // left side.
                        if (noteX >= -noteDrawer.noteHeight && noteX <= noteDrawer.maxX) {
                            if (!note.rest) {
                                noteDrawer.drawNote(canvas, notes, voice, x, noteX, highlightNotes, false);
                                if (firstTiedX[voice] == -1) {
                                    firstTiedX[voice] = 0;
                                }
                            } else if (x > 0 && firstTiedX[voice] == -1 && noteX >= 0) {
                                firstTiedX[voice] = x;
                            }
                        }
                    }
                }
            }
            if (drawTiedStarts) {
                // Dibujar al inicio de la vista las notas que empiezan antes de ella
                for (int voice : NoteRenderer.voiceOrder) {
                    // findNonRestPosition gives the voice and column the continuation belongs to; that
                    // figure is redrawn at x 0 with the last flag set.
                    if (firstTiedX[voice] > 0 && notes[voice][firstTiedX[voice]] != null) {
                        int[] start = AppUtils.findNonRestPosition(notes, voice, firstTiedX[voice]);
                        noteDrawer.drawNote(canvas, notes, start[0], start[1], 0, false, true);
                    }
                }
            }
        }

        if (text != null) {
            // Dibujar los acordes de cifrado
            for (int x = 0; x < text.length; x++) {
                FiguredBass column = text[x];
                if (column != null) {
                    ArrayList<Figure> figures = column.figures;
                    int textX = figureStyle.columnXs[x] + figureStyle.padding + scroll;
                    // At height 1000 the first figure sits at 926 and each next one 32 lower.
                    int textY = figureStyle.height - figureStyle.bottomMargin - 10;
                    for (Figure figure : figures) {
                        String figureText = figure.text;
                        if (figureText != null) {
                            canvas.drawText(figureText, textX, textY, figureStyle.paint);
                            String modifier = figure.figureSuffix;
                            // The second draw overlays the figure glyph plus one more glyph only
                            // for the backslash modifier; otherwise it draws an empty string.
                            canvas.drawText(modifier != null && modifier.equals("backslash")
                                            ? figureGlyph(figure.number) + "\ue57a" : "",
                                    textX, textY, figureStyle.paint);
                        }
                        // Advanced even when text is null, so each figure keeps its own row.
                        textY += figureStyle.spacing;
                    }
                }
            }
        }
    }

    /**
     * The figure's number in Bravura's figured-bass digits, the same glyphs AppUtils.formatFigure
     * uses; empty for no number.
     */
    public static String figureGlyph(Integer number) {
        if (number == null) {
            return "";
        }
        final String digits = "\uea50\uea51\uea52\uea54\uea55\uea57\uea5b\uea5d\uea60\uea61";
        StringBuilder glyphs = new StringBuilder();
        for (char c : String.valueOf(number).toCharArray()) {
            glyphs.append(c >= '0' && c <= '9' ? digits.charAt(c - '0') : c);
        }
        return glyphs.toString();
    }

    /**
     * Dibuja las guías de selección sobre la partitura
     */
    public void drawGuides(Canvas canvas, float editorX, float scrollX, float y, boolean showNav) {
        int centerX = (int) -scrollX;
        // localizar el compás en el centro de la vista
        int centerMeasure = -1;
        // Negated scrollX plus half the width is the content x under the view's centre.
        centerX += width / 2;
        for (int i = 0; i < measureXs.length - 1; i++) {
            if (centerX >= measureXs[i] && centerX < measureXs[i + 1]) {
                // centerMeasure becomes the 1-based measure number; it stays -1 when the centre lies
                // outside all bar lines.
                centerMeasure = ++i;
                break;
            }
        }
        if (centerMeasure > 0 && editorX > 0) {
            // Resaltar la línea del pentagrama en la posición pulsada
            boolean drawn = false;
            // y is compared with the vertical bands; the loop stops after the first index where
            // either staff matched, so both staves can be highlighted at that index.
            for (int i = 0; i < upperLineBounds.length - 1 && !drawn; i++) {
                if (y >= upperLineBounds[i] && y < upperLineBounds[i + 1]) {
                    canvas.drawLine(0, upperLineYs[i], width, upperLineYs[i], selectionPaint);
                    drawn = true;
                }
                if (y >= lowerLineBounds[i] && y < lowerLineBounds[i + 1]) {
                    canvas.drawLine(0, lowerLineYs[i], width, lowerLineYs[i], selectionPaint);
                    drawn = true;
                }
            }
            // Dibujar línea vertical de cursor
            if (showNav) {
                canvas.drawLine(editorX, 0, editorX, height, cursorPaint);
            }
        }
    }

    /**
     * Limpia columnas de texto vacías.
     *
     * @param notes  notas de edición
     * @param text   texto de edición
     * @param staffX columna del compás a revisar
     */
    public final void clearEmptyTexts(NoteProperties[][] notes, FiguredBass[] text, int staffX) {
        // The 0-based measure index times the slots gives the measure's first column.
        int staffIndex = measureIndexAt(staffX) - 1;
        int staffStartX = staffIndex * slotsPerMeasure;
        for (int x = staffStartX; x < staffStartX + slotsPerMeasure; x++) {
            boolean empty = true;
            // A column counts as empty only when every voice is null or a rest; its text is then
            // dropped.
            for (int voice = 0; voice < 4 && empty; voice++) {
                if (notes[voice][x] != null && !notes[voice][x].rest) {
                    empty = false;
                }
            }
            if (empty) {
                text[x] = null;
            }
        }
    }

    /**
     * Calcula la posición y los límites de dibujo de las notas.
     * Con una voz o columna fuera de rango se recorren todas las voces o columnas.
     *
     * @param notes      notas
     * @param startVoice voz a calcular
     * @param startX     columna a calcular
     * @see #insertNote(NoteProperties[][], NoteValue, int, int, int, int, int, boolean, boolean, boolean)
     */
    public void computeNotePositions(NoteProperties[][] notes, int startVoice, int startX) {
        // A start voice or column out of range widens the scan to all voices or all columns.
        int scanEndX = notes[0].length, scanEndVoice = 4;
        int scanStartX = 0, scanStartVoice = 0;
        if (startX >= 0 && startX < scanEndX) {
            scanStartX = startX;
            scanEndX = startX + 1;
        }
        if (startVoice >= 0 && startVoice < 4) {
            scanStartVoice = startVoice;
            scanEndVoice = startVoice + 1;
        }
        Log.i(TAG, "Calculando posiciones notas");
        for (int y = scanStartVoice; y < scanEndVoice; y++) {
            for (int x = scanStartX; x < scanEndX; x++) {
                if (notes[y][x] != null && !notes[y][x].rest) {
                    // Heads are placed half a staffSpan left of the column x.
                    int noteX = noteXs[x] - staffSpan / 2;
                    // Posición de la figura musical
                    if (AppUtils.isMergeableCell(notes, y, x)) {
                        // In mergeable cells voices 1 and 3 move right by staffSpan / 2.3, about
                        // 69 at staffSpan 160, truncated by the compound assignment.
                        if (y == 1 || y == 3) {
                            noteX += staffSpan / 2.3;
                        }
                    }
                    // headX and headY hold the head's x and y; cells of neither
                    // note nor rest type keep their previous y.
                    notes[y][x].headX = noteX; // guardar pos x inicial de la nota
                    notes[y][x].selected = false;
                    if (AppUtils.isNoteType(notes[y][x].noteType)) {
                        // Posición vertical de la nota
                        notes[y][x].headY = getNoteY(notes[y][x].pitch, y);
                    }
                    if (AppUtils.isRestType(notes[y][x].noteType)) {
                        notes[y][x].headY = y == 0 || y == 1 ? upperLineYs[7] : lowerLineYs[7];
                    }
                    int noteLeft = notes[y][x].headX;
                    // drawableId holds the drawable id, which selects the texture fractions below.
                    int drawableId = notes[y][x].drawableId;
                    int noteTop = notes[y][x].headY;
                    float[] uv;
                    switch (drawableId) {
                        case R.drawable.note_whole_up:
                            uv = NoteBounds.WHOLE_UP;
                            break;
                        case R.drawable.note_whole_down:
                            uv = NoteBounds.WHOLE_DOWN;
                            break;
                        case R.drawable.rest_whole_up:
                            uv = NoteBounds.REST_WHOLE_UP;
                            break;
                        case R.drawable.rest_whole_down:
                            uv = NoteBounds.REST_WHOLE_DOWN;
                            break;
                        case R.drawable.rest_half_up:
                            uv = NoteBounds.REST_HALF_UP;
                            break;
                        case R.drawable.rest_half_down:
                            uv = NoteBounds.REST_HALF_DOWN;
                            break;
                        case R.drawable.note_half_up:
                        case R.drawable.note_half_down:
                            uv = NoteBounds.HALF;
                            break;
                        case R.drawable.note_quarter_up:
                        case R.drawable.note_quarter_down:
                            uv = NoteBounds.QUARTER;
                            break;
                        case R.drawable.rest_quarter_up:
                            uv = NoteBounds.REST_QUARTER_UP;
                            break;
                        case R.drawable.rest_quarter_down:
                            uv = NoteBounds.REST_QUARTER_DOWN;
                            break;
                        case R.drawable.note_eighth_up:
                        case R.drawable.note_eighth_down:
                            uv = NoteBounds.EIGHTH;
                            break;
                        case R.drawable.rest_eighth_down:
                            uv = NoteBounds.REST_EIGHTH_DOWN;
                            break;
                        case R.drawable.rest_eighth_up:
                            uv = NoteBounds.REST_EIGHTH_UP;
                            break;
                        default:
                            uv = NoteBounds.FULL;
                    }
                    // uv holds left, top, right and bottom as fractions of staffSpan from the
                    // head's x and y; 0.25 at staffSpan 160 is 40 pixels.
                    float scale = staffSpan;
                    int boundLeft = (int) (uv[0] * scale) + noteLeft;
                    int boundTop = (int) (uv[1] * scale) + noteTop;
                    int boundRight = noteLeft + (int) (uv[2] * scale);
                    int boundBottom = noteTop + (int) (scale * uv[3]);
                    notes[y][x].bounds = new Rect(boundLeft, boundTop, boundRight, boundBottom);
                }
            }
        }
    }

    /**
     * Returns the band index holding y on the voice's staff, 0 and 1 upper, 2 and 3 lower; -1
     * outside every band or for any other voice.
     */
    public final int findLineIndex(int y, int voice) {
        int index = -1;
        for (int i = 0; i < upperLineBounds.length - 1 && index == -1; i++) {
            if ((voice == 0 || voice == 1) && y >= upperLineBounds[i] && y < upperLineBounds[i + 1]) {
                index = i;
            }
            if ((voice == 2 || voice == 3) && y >= lowerLineBounds[i] && y < lowerLineBounds[i + 1]) {
                index = i;
            }
        }
        return index;
    }

    public final int measureIndexAt(int x) {
        // Maps a column to a 1-based measure number. With 4 measures of 8 slots (32 columns),
        // column 7 gives 8 * 4 / 32 = 1 and column 8 gives ceil(9 * 4 / 32) = 2. Callers subtract
        // 1 for a 0-based index.
        double measuresAtCol = (double) ((x + 1) * score.measures) / noteXs.length;
        return (int) Math.ceil(measuresAtCol);
    }

    /**
     * Returns the first column whose x lies within a quarter staffSpan either way, right edge
     * excluded, or -1.
     */
    public final int findColumnAt(float x) {
        int left, right;
        for (int i = 0; i < noteXs.length; i++) {
            left = noteXs[i] - staffSpan / 4;
            right = noteXs[i] + staffSpan / 4;
            if (x >= left && x < right) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fills slots - 1 columns after fillStartX with continuation cells; slots of 1 or less fills
     * nothing.
     */
    public final void fillTieSlots(NoteProperties[][] notes, NoteValue noteType, int startY, int fillStartX, int staffLine, int soundingAlter, int slots) {
        for (int x = fillStartX + 1; x < fillStartX + (slots); x++) {
            notes[startY][x] = new NoteProperties(noteType, staffLine, soundingAlter, true);
        }
    }

    /**
     * Clears slotCount cells from fillStartX, counting the start even when includeStart is false
     * and it is kept, then keeps clearing empty or rest cells until the next note head or the end
     * of the measure.
     */
    public final void clearNotes(NoteProperties[][] notes, int y, int fillStartX, int slotCount, boolean includeStart) {
        int measure = measureIndexAt(fillStartX) - 1;
        int endX = (measure * slotsPerMeasure) + slotsPerMeasure;
        int cleared;
        int x = fillStartX;
        if (!includeStart) {
            cleared = 1;
            x++;
        } else {
            cleared = 0;
        }
        for (; x < endX; x++) {
            if (cleared < slotCount) {
                notes[y][x] = null;
                cleared++;
            } else {
                // detenerse en la siguiente nota
                if (notes[y][x] == null || notes[y][x].rest) {
                    notes[y][x] = null;
                } else {
                    return;
                }
            }
        }
    }

    public final void fillRests(NoteProperties[][] notes, int voice, int startX, int endX) {
        int remaining = endX - startX;
        if (remaining > 0) {
            // Rests are placed greedily by columns. An odd start first takes a one-column eighth
            // so later rests start on even columns, then whole = 8, dotted half = 6, half = 4,
            // quarter = 2. Example: startX 3, endX 16 gives an eighth at 3, a whole at 4 and a
            // half at 12.
            if (startX % 2 == 1) {
                // impar
                insertNote(notes, NoteValue.EIGHTH, startX, -1, voice, 0, -3, true, false, false);
                startX++;
            } else if (remaining >= 8) {
                insertNote(notes, NoteValue.WHOLE, startX, -1, voice, 0, -3, true, false, false);
                startX += 8;
            } else if ((remaining >= 6) && (score.meterType == 1 || score.meterType == 3)) {
                // blanca con puntillo
                insertNote(notes, NoteValue.HALF_DOT, startX, -1, voice, 0, -3, true, false, false);
                startX += 6;
            } else if (remaining >= 4) {
                // half notes
                insertNote(notes, NoteValue.HALF, startX, -1, voice, 0, -3, true, false, false);
                startX += 4;
            } else if (remaining >= 2) {
                // quarter notes
                insertNote(notes, NoteValue.QUARTER, startX, -1, voice, 0, -3, true, false, false);
                startX += 2;
            } else {
                // eighth notes
                insertNote(notes, NoteValue.EIGHTH, startX, -1, voice, 0, -3, true, false, false);
                startX++;
            }
            // Each call consumes at least one column, so recursion depth is at most endX - startX;
            // an empty or negative range does nothing.
            fillRests(notes, voice, startX, endX);
        }
    }

    /**
     * Limpia todas las notas resaltadas de {@code notes}
     *
     * @param notes partitura
     */
    public void clearHighlights(NoteProperties[][] notes) {
        for (int y = 0; y < notes.length; y++) {
            for (int x = 0; x < notes[0].length; x++) {
                if (notes[y][x] != null) {
                    notes[y][x].highlighted = false;
                }
            }
        }
    }

    /**
     * Desmarca todas las notas
     *
     * @param notes partitura
     */
    public void clearMarks(NoteProperties[][] notes) {
        for (int y = 0; y < notes.length; y++) {
            for (int x = 0; x < notes[0].length; x++) {
                if (notes[y][x] != null) {
                    notes[y][x].selected = false;
                }
            }
        }
    }

    /**
     * Cambia la alteración de la nota.
     * Con {@code -3} la alteración se calcula a partir de la armadura.
     *
     * @param alter alteración de la nota
     * @param voice posición y del pentagrama en {@code notes}
     * @param x     posición x del pentagrama en {@code notes}
     * @return {@code true} si se ha cambiado la nota
     */
    public boolean setNoteAlter(NoteProperties[][] notes, int alter, int voice, int x) {
        if (notes[voice][x] != null && !notes[voice][x].rest) {
            if (AppUtils.isNoteType(notes[voice][x].noteType)) {
                // -3 means derive from the key signature; asking for it again when already set
                // changes nothing and returns false.
                if (alter == -3 && notes[voice][x].alter == -3) {
                    return false;
                }
                notes[voice][x].alter = alter;
                notes[voice][x].selected = false;
                // alter keeps what was asked; soundingAlter is the resolved value, computed from
                // pitch, voice and key when -3.
                notes[voice][x].soundingAlter =
                        alter == -3 ?
                                NoteChecker.checkThreshold(notes[voice][x].pitch, voice, score.keySignature) : alter;
                // One change can alter how later notes of the same measure and staff show their
                // alterations.
                updateAccidentals(notes, voice, x);
                return true;
            }
        }
        return false;
    }

    public final void updateAccidentals(NoteProperties[][] notes, int voice, int column) {
        int staffIndex = measureIndexAt(column) - 1;
        int staffStartX = staffIndex * slotsPerMeasure;
        int endX = staffStartX + slotsPerMeasure;
        int[] altersInForce;
        // altersInForce starts as the alteration in force per pitch index for the key signature; with no
        // key every entry is 0.
        if (score.keySignature > 0) {
            if (voice == 0 || voice == 1) {
                altersInForce = NoteChecker.markThresholds(NoteChecker.trebleSharps, score.keySignature);
            } else {
                altersInForce = NoteChecker.markThresholds(NoteChecker.bassSharps, score.keySignature);
            }
        } else if (score.keySignature < 0) {
            if (voice == 0 || voice == 1) {
                altersInForce = NoteChecker.markThresholds(NoteChecker.trebleFlats, score.keySignature);
            } else {
                altersInForce = NoteChecker.markThresholds(NoteChecker.bassFlats, score.keySignature);
            }
        } else {
            altersInForce = new int[NoteChecker.trebleFlats.length];
        }
        int[] staffVoices;
        // Voices 0 and 1 share the upper staff and 2 and 3 the lower, so both voices of the staff
        // are walked together.
        if (voice != 0 && voice != 1) {
            staffVoices = new int[]{2, 3};
        } else {
            staffVoices = new int[]{0, 1};
        }
        for (int x = staffStartX; x < endX; x++) {
            for (int y : staffVoices) {
                if (notes[y][x] != null &&
                        !notes[y][x].rest &&
                        AppUtils.isNoteType(notes[y][x].noteType)) {
                    int alter = notes[y][x].soundingAlter;
                    int pitch = notes[y][x].pitch;
                    // A note shows its alteration only when it differs from the one in force;
                    // matching notes keep their previous alter.
                    if (alter != altersInForce[pitch]) {
                        // alteración distinta de la vigente en el compás
                        notes[y][x].alter = alter;
                    }
                    // This alteration stays in force for later columns of the measure on this
                    // staff.
                    altersInForce[pitch] = alter;
                }
            }
        }

    }

    /**
     * Reagrupa los silencios de un compás de {@code notes} rellenando los huecos
     *
     * @param notes   partitura a procesar
     * @param measure número de compás, empezando en 1
     * @param voice   posición vertical del pentagrama desde arriba
     * @param except  columna que no inicia agrupación
     */
    public final void groupRests(NoteProperties[][] notes, int measure, int voice, int except) {
        // measure is 1-based, so measure 1 starts at column 0.
        int staffStartX = (measure - 1) * slotsPerMeasure;
        int endX = staffStartX + slotsPerMeasure;
        boolean composite = true;
        int start = -1;
        int compositeWith = 1;
        int count = 0;
        for (int x = staffStartX; x < endX; x++) {
            NoteProperties note = notes[voice][x];
            // A cell joins the current run of free slots when it is null or a rest cell flagged as
            // rest; any other cell is a figure head that starts or ends a run.
            if (note != null
                    && (!AppUtils.isRestType(note.noteType) || !note.rest)) {
                // A rest head starts a new run, unless it sits at the except column, which is then
                // handled like a note head and skipped over.
                if (AppUtils.isRestType(note.noteType) && !note.rest && x != except) {
                    // empezar composición
                    if (count > 0 && composite) {
                        fillRests(notes, voice, start, x);
                    }
                    compositeWith = AppUtils.getNoteSubdivision(note.noteType);
                    start = x;
                    count = 1;
                    composite = false;
                } else {
                    // terminar composición
                    if (count > 0 && (composite || compositeWith != count)) {
                        fillRests(notes, voice, start, x);
                    }
                    // Jumps over the figure's continuation cells; the loop increment supplies the
                    // last step.
                    x += AppUtils.getNoteSubdivision(note.noteType) - 1;
                    start = -1;
                    count = 0;
                    compositeWith = 1;
                    composite = true;
                }
            } else {
                if (start == -1) {
                    start = x;
                }
                if (note == null) {
                    composite = true;
                }
                count++;
            }
            // A run still open at the measure's last column is filled up to the bar line.
            if (x >= endX - 1 && count > 0 && composite) {
                fillRests(notes, voice, start, endX);
            }
        }
    }

    /**
     * Inserta una nota o silencio en una partitura
     *
     * @param notes      partitura
     * @param noteType   tipo de figura
     * @param startX     columna de la figura
     * @param line       línea del pentagrama de la figura
     * @param startVoice pos y pentagrama de la figura
     * @param soundingAlter    alteración con que suena la nota
     * @param alter      alteración de la nota
     * @param rest       marca la figura como silencio
     * @param locked     valor que se guarda en la figura
     * @param applyAlter     aplica la alteración {@code alter} a la nota
     * @return la posición de la figura en la partitura, o null si no se ha insertado la nota
     */
    public Integer[] insertNote(NoteProperties[][] notes, NoteValue noteType, int startX, int line, int startVoice, int soundingAlter, int alter, boolean rest, boolean locked, boolean applyAlter) {
        // Añadir la nota solo y sola a partitura matriz 2D notes
        if (!rest) {
            // Notes need a line with a valid offset; rests skip the check.
            int offsetY = getNoteY(line, startVoice);
            if (offsetY == -1) {
                return null;
            }
        }
        // obtener tipo de nota musical silencio
        if (rest) {
            noteType = AppUtils.toRestNoteType(noteType);
            // Rests never carry a sounding alteration.
            soundingAlter = 0;
        }
        int drawableId = AppUtils.getNoteDrawableId(noteType, startVoice);
        notes[startVoice][startX] = new NoteProperties(noteType, line, soundingAlter, alter, 0, 0, drawableId, locked);
        // Positions are computed before setNoteAlter, which then updates alterations across the
        // measure.
        computeNotePositions(notes, startVoice, startX);
        if (applyAlter && !rest) {
            setNoteAlter(notes, alter, startVoice, startX);
        }
        // marcar la ligadura de prolongación
        fillTieSlots(notes, noteType, startVoice, startX, line, soundingAlter, AppUtils.getNoteSubdivision(noteType));
        return new Integer[]{
                startVoice, startX
        };

    }

    public int getNoteY(int lineIndex, int voice) {
        if (lineIndex < 0 || lineIndex >= upperLineBounds.length) {
            return -1;
        }
        int offsetY;
        switch (voice) {
            case 0:
                offsetY = upperLineYs[lineIndex] - noteOffsetDown;
                break;
            case 1:
                offsetY = upperLineYs[lineIndex] - noteOffsetUp;
                break;
            case 2:
                offsetY = lowerLineYs[lineIndex] - noteOffsetDown;
                break;
            case 3:
                offsetY = lowerLineYs[lineIndex] - noteOffsetUp;
                break;
            default:
                offsetY = -1;
        }
        return offsetY;
    }

    /**
     * Copia las notas de un compás de una voz a las demás voces no silenciadas
     */
    public final void copyNotesToStaves(NoteProperties[][] notes, int startX, int sourceVoice) {
        int measureNumber = measureIndexAt(startX) - 1;
        int staffStartX = measureNumber * slotsPerMeasure;
        int endX = staffStartX + slotsPerMeasure;
        for (int x = staffStartX; x < endX; x++) {
            NoteProperties note = notes[sourceVoice][x];
            for (int y = 0; y < 4; y++) {
                // Enabled voices and the source are left untouched; an empty source cell empties the
                // target.
                if (sourceVoice != y && !voiceEnabled[y]) {
                    if (note != null) {
                        notes[y][x] = new NoteProperties(note);
                        if (!note.rest) {
                            // Copies get the drawable for their own voice.
                            notes[y][x].drawableId = AppUtils.getNoteDrawableId(note.noteType, y);
                        }
                    } else {
                        notes[y][x] = null;
                    }
                }
            }
            if (note != null && !note.rest) {
                // Recomputes every voice in this column once a non-rest head is copied.
                computeNotePositions(notes, -1, x);
            }
        }
    }
}
