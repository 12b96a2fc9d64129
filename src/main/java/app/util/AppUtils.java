/*
 * Collects unrelated static helpers used across the app, none of which keep state between calls.
 * Most of them serve the score editor: NoteValue lookups for subdivision, ticks, drawables and
 * dotted or rest forms, plus conversion between the four-row note grid and a flat array, sized
 * from ScoreConfig through scaleByBeatUnit. Other groups read user settings from the default
 * SharedPreferences and format figured-bass text with private-use glyphs. The rest decode UTF-8,
 * print protobuf-lite messages by reflection, and support Reactive Streams request counting and
 * gRPC service-config parsing.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.music.notation.NoteValue;
import app.exercise.AcceptLanguageInterceptor;
import app.exercise.ExerciseApi;
import app.model.FiguredBass;
import app.model.Figure;
import app.model.NoteProperties;
import app.model.ScoreConfig;

import com.google.common.base.Preconditions;
import com.google.common.base.Verify;
import com.google.common.base.VerifyException;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.GeneratedMessageLite;

import com.lorvera.sharpmony.R;

import io.grpc.InternalServiceProviders;
import io.grpc.Status;
import io.grpc.internal.JsonUtil;
import io.grpc.internal.ServiceConfigUtil.LbConfig;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.subscriptions.EmptySubscription;
import io.reactivex.internal.subscriptions.ScalarSubscription;
import io.reactivex.plugins.RxJavaPlugins;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

public final class AppUtils {

    /**
     * Locates the title view by its text: each direct child that is a TextView is compared with
     * getTitle(). When no child matches, nothing changes. An exception thrown during the scan is
     * caught here, while font-loading failures are already caught inside applyPacificoFont.
     */
    public static void applyToolbarFont(Toolbar toolbar, Activity context) {
        try {
            for (int i = 0; i < toolbar.getChildCount(); ++i) {
                View view = toolbar.getChildAt(i);
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    // Only the first child whose text equals the title is changed.
                    if (textView.getText().equals(toolbar.getTitle())) {
                        applyPacificoFont(textView, context);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // An exception without a message is dropped without logging.
            if (e.getMessage() != null) {
                Log.e("FontUtils", e.getMessage());
            }
        }
    }

    /**
     * Loads the typeface from the app's assets on every call, so each call does its own asset
     * read. A missing asset throws inside the try, is only logged, and leaves the old typeface in
     * place.
     */
    public static void applyPacificoFont(TextView tv, Activity context) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/pacifico.ttf");
            tv.setTypeface(typeface);
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("FontUtils", e.getMessage());
            }
        }
    }

    /**
     * Logs an event on FIAM.Display with level INFO.
     *
     * @param message the message to be logged.
     */
    public static void logInfoDisplay(String message) {
        // By default Android treats INFO and above as loggable, so these lines show unless the
        // tag's level has been raised.
        if (Log.isLoggable("FIAM.Display", Log.INFO)) {
            Log.i("FIAM.Display", message);
        }
    }

    /**
     * Logs an event on FIAM.Headless with level INFO.
     *
     * @param message the message to be logged.
     */
    public static void logInfoHeadless(String message) {
        if (Log.isLoggable("FIAM.Headless", Log.INFO)) {
            Log.i("FIAM.Headless", message);
        }
    }

    /**
     * Logs an event on FIAM.Display with level DEBUG.
     *
     * @param message the message to be logged.
     */
    public static void logDisplay(String message) {
        // DEBUG is below the default loggable level, so these lines appear only after the tag's
        // level is lowered, for example through a log.tag system property.
        if (Log.isLoggable("FIAM.Display", Log.DEBUG)) {
            Log.d("FIAM.Display", message);
        }
    }

    /**
     * Logs a separator bar on FIAM.Display with level DEBUG for identifying sections easier.
     *
     * @param message the message in the center of the separator bar.
     */
    public static void logBanner(String message) {
        // Goes through logDisplay, so the banner is subject to the same DEBUG check.
        logDisplay("============ " + message + " ============");
    }

    /**
     * Logs a float on FIAM.Display with level DEBUG.
     *
     * @param desc  the description of the value logged.
     * @param point the value logged.
     */
    public static void logFloat(String desc, float point) {
        logDisplay(desc + ": " + point);
    }

    /**
     * Logs a point on FIAM.Display with level DEBUG.
     *
     * @param desc the description of the point logged.
     * @param x    the x coordinate of the point.
     * @param y    the y coordinate of the point.
     */
    public static void logPoint(String desc, float x, float y) {
        // The floats use Java's default string form, for example "(1.5, 2.0)".
        logDisplay(desc + ": (" + x + ", " + y + ")");
    }

    /**
     * Logs an event on FIAM.Headless with level DEBUG.
     *
     * @param message the message to be logged.
     */
    public static void logHeadless(String message) {
        if (Log.isLoggable("FIAM.Headless", Log.DEBUG)) {
            Log.d("FIAM.Headless", message);
        }
    }

    /**
     * Throws with no message, so the stack trace is the only clue to which check failed.
     */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * The type argument only names the class in the message; it has no effect on the check.
     */
    public static <T> void checkSet(T value, Class<T> type){
        if (value == null) {
            // For example a String type gives "java.lang.String must be set".
            throw new IllegalStateException(type.getCanonicalName() + " must be set");
        }
    }

    /**
     * The width is an upper bound and the height exact; measureHeightAtMost swaps the two modes.
     */
    public static void measureWidthAtMost(View view, int width, int height) {
        measureView(view, width, height, View.MeasureSpec.AT_MOST, View.MeasureSpec.EXACTLY);
    }

    public static void measureHeightAtMost(View view, int width, int height) {
        measureView(view, width, height, View.MeasureSpec.EXACTLY, View.MeasureSpec.AT_MOST);
    }

    /**
     * Applies the desired measure specs to this view and then logs the actual measured size.
     *
     * @param view       the view to be measured.
     * @param width      the desired view width.
     * @param height     the desired view height.
     * @param widthMode  the measure mode to apply for the width.
     * @param heightMode the measure mode to apply for the height.
     */
    public static void measureView(View view, int width, int height, int widthMode, int heightMode) {
        // Logs the size from the previous measure pass, before remeasuring.
        logPoint("\tdesired (w,h)", view.getMeasuredWidth(), view.getMeasuredHeight());
        // A GONE view is measured as 0 by 0 using the requested modes.
        if (view.getVisibility() == View.GONE) {
            width = 0;
            height = 0;
        }
        // makeMeasureSpec packs size and mode into one int. The view's own onMeasure then settles
        // the final size, which the second log line shows.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, widthMode),
                View.MeasureSpec.makeMeasureSpec(height, heightMode));
        logPoint("\tactual (w,h)", view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Reads from the default SharedPreferences under the key named by the pref_access_token
     * resource. Null means no token is stored, which is also what clearLoginPreferences writes.
     */
    public static String getAccessToken(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(context.getString(R.string.pref_access_token), null);
    }

    /**
     * 0 stands for no user id, the value clearLoginPreferences writes back.
     */
    public static int getUserId(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(context.getString(R.string.pref_userid), 0);
    }

    public static String getUserName(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(context.getString(R.string.pref_username), null);
    }

    /**
     * getRoleLabel and the role checks below all read this, and they treat null as no stored role.
     */
    public static String getUserRole(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(context.getString(R.string.pref_userrole), null);
    }
    public static String getUserProfile(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(context.getString(R.string.pref_userprofile), null);
    }

    public static String getRoleLabel(Context context) {
        String role = getUserRole(context);
        int labelId = R.string.txt_role_other;

        // A null or unrecognised role falls back to txt_role_other.
        if(role != null) {
            switch (role) {
                case "user":
                    labelId = R.string.txt_role_user;
                    break;
                case "admin":
                    labelId = R.string.txt_role_admin;
                    break;
                case "teacher":
                    labelId = R.string.txt_role_teacher;
                    break;
                case "student":
                    labelId = R.string.txt_role_student;
                    break;
                default:
                    break;
            }
        }

        // getString resolves the label in the context's current configuration, so a context
        // returned by applyLocale gives the chosen language.
        return context.getString(labelId);
    }

    public static boolean isTeacher(Context context) {
        String role = getUserRole(context);
        // A stored role always wins. The profile text is compared only when no role is stored, and
        // the match is exact and case-sensitive.
        if(role != null) {
            return role.equals("teacher");
        } else {
            String profile = getUserProfile(context);
            if(profile != null) {
                return profile.equals("Profesor de Conservatorio");
            }
            return false;
        }
    }

    /**
     * Uses the same precedence as isTeacher. A stored role decides alone, and the profile text is
     * matched exactly only when the role is null.
     */
    public static boolean isStudent(Context context) {
        String role = getUserRole(context);
        if(role != null) {
            return role.equals("student");
        } else {
            String profile = getUserProfile(context);
            if(profile != null) {
                return profile.equals("Estudiante de Conservatorio");
            }
            return false;
        }
    }

    /**
     * True for teacher or student under the same rules, so the result equals isTeacher(context) ||
     * isStudent(context).
     */
    public static boolean hasMusicRole(Context context) {
        String role = getUserRole(context);
        if(role != null) {
            return role.equals("teacher") || role.equals("student");
        } else {
            String profile = getUserProfile(context);
            if(profile != null) {
                return profile.equals("Profesor de Conservatorio") || profile.equals("Estudiante de Conservatorio");
            }
            return false;
        }
    }

    public static void clearLoginPreferences(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        // Null strings and zero ints match the defaults the getters return, so a cleared login
        // reads as no user.
        editor.putString(context.getString(R.string.pref_access_token), null);
        editor.putInt(context.getString(R.string.pref_userid), 0);
        editor.putString(context.getString(R.string.pref_username), null);
        editor.putString(context.getString(R.string.pref_userprofile), null);
        editor.putString(context.getString(R.string.pref_userrole), null);
        // The count under pref_count_pexercises is reset too, so it does not carry over to the
        // next login.
        editor.putInt(context.getString(R.string.pref_count_pexercises), 0);

        // apply() updates the in-memory values at once and writes them to disk asynchronously.
        editor.apply();
    }

    /**
     * Builds the figure text in up to three parts: the accidental, the number glyphs and a suffix
     * glyph. Accidental "sharp" with number 6 and no suffix gives the sharp glyph followed by the
     * glyph for 6, with no padding. Accidental null with number null gives four spaces, two for
     * the missing number and two from getAccidentalSymbol.
     */
    public static String formatFigure(Figure figure) {

        String accidental = figure.accidental;
        Integer number = figure.number;
        String modifier = figure.figureSuffix;

        StringBuilder accidentalText = new StringBuilder();
        // Without a number the accidental gets a two-space prefix. With one, the accidental is
        // followed by the number glyphs instead.
        accidentalText.append(number != null ? "" : "  ").append(getAccidentalSymbol(accidental));
        String text = accidentalText.toString();
        StringBuilder modifierText = new StringBuilder();

        if (modifier != null) {
            // Only "cross" adds a suffix; a null or any other figureSuffix adds nothing.
            switch (modifier) {
                case "cross":
                    modifierText.append("\uea6c");
                    break;
                default:
                    break;
            }
        }

        StringBuilder numberText = new StringBuilder();

        if(number != null) {
            numberText.append(text);
            // The digits are mapped one at a time, so 65 becomes the glyph for 6 followed by the
            // glyph for 5.
            String digits = String.valueOf(number);
            // Every replacement glyph lies outside the ASCII digits, so later passes never remap
            // earlier output. A minus sign in a negative number is kept as is.
            digits = digits.replaceAll("0", "\uea50");
            digits = digits.replaceAll("1", "\uea51");
            digits = digits.replaceAll("2", "\uea52");
            digits = digits.replaceAll("3", "\uea54");
            digits = digits.replaceAll("4", "\uea55");
            digits = digits.replaceAll("5", "\uea57");
            digits = digits.replaceAll("6", "\uea5b");
            digits = digits.replaceAll("7", "\uea5d");
            digits = digits.replaceAll("8", "\uea60");
            digits = digits.replaceAll("9", "\uea61");
            numberText.append(digits);
            text = numberText.toString();
        }

        // The "cross" notation glyph always comes last, after the accidental and the number.
        return text.concat(modifierText.toString());
    }

    /**
     * Maps accidental names to single private-use glyphs. The doubled flat is spelled "flat-flat"
     * here while the doubled sharp is "double-sharp", and callers must pass exactly these strings.
     */
    public static String getAccidentalSymbol(String accidental) {
        if (accidental != null) {
            switch (accidental) {
                case "sharp":
                    return "\uea66";
                case "double-sharp":
                    return "\uea67";
                case "flat":
                    return "\uea64";
                case "flat-flat":
                    return "\uea63";
                case "natural":
                    return "\uea65";
                case "cross":
                    return "\uea6c";
                default:
                    break;
            }
        }
        // Null or unknown names give two spaces, so the output keeps its width.
        return "  ";
    }

    /**
     * Digits and other non-letters pass through unchanged. Consecutive capitals each get an
     * underscore, so "URL" becomes "_u_r_l". printMessageFields uses this for field names.
     */
    public static String toSnakeCase(String camel){

        StringBuilder result = new StringBuilder();
        for(int i = 0; i < camel.length(); i++) {

            char currentChar = camel.charAt(i);

            // Each uppercase letter starts a new "_" segment, so "fooBar" becomes "foo_bar" and
            // "FooBar" becomes "_foo_bar".
            if(Character.isUpperCase(currentChar)) {
                result.append('_');
            }
            result.append(Character.toLowerCase(currentChar));
        }

        return result.toString();
    }

    /**
     * Reads the "from" extra. A null bundle throws, and a missing key or any sender not under
     * "/topics/" gives null.
     */
    public static String  getTopicFromBundle(Bundle data) {

        String from = data.getString("from");
        // The value is returned whole, "/topics/" prefix included.
        if (from != null && from.startsWith("/topics/")) {
            return from;
        }
        return null;
    }

    /**
     * Falls back to the string resource pref_voice_mode_btas, so a device with nothing stored
     * reads that mode.
     */
    public static String getVoiceModePreference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getString(context.getString(R.string.pref_voice_mode),
                context.getString(R.string.pref_voice_mode_btas));
    }

    /**
     * Converts to units where an eighth note is 1, as in getNoteSubdivision. For example value 3
     * with beat unit 4 gives 6. Beat units other than 1, 2, 4 and 8 give -1.
     */
    public static int scaleByBeatUnit(int value, int beatUnit) {
        // beatUnit is the note value of one count. With beat unit 8 the value is already in
        // eighths and comes back unchanged; with 2, each count is four eighths.
        switch (beatUnit) {
            case 1:
                return value * 8;
            case 2:
                return value * 4;
            case 4:
                return value * 2;
            case 8:
                return value;
            default:
                return -1;
        }
    }

    /**
     * Gives the length in eighth notes. A note and its rest share a length, and a dot adds half:
     * quarter 2, dotted quarter 3. A null noteType throws from the switch.
     */
    public static int getNoteSubdivision(NoteValue noteType) {

        int subdivision;

        switch (noteType) {
            case WHOLE:
            case REST_WHOLE:
                subdivision = 8;
                break;
            case WHOLE_DOT:
            case REST_WHOLE_DOT:
                subdivision = 12;
                break;
            case HALF_DOT:
            case REST_HALF_DOT:
                subdivision = 6;
                break;
            case QUARTER:
            case REST_QUARTER:
                subdivision = 2;
                break;
            case QUARTER_DOT:
            case REST_QUARTER_DOT:
                subdivision = 3;
                break;
            case EIGHTH:
            case REST_EIGHTH:
                subdivision = 1;
                break;
            default:
                // HALF and REST_HALF fall here and count as 4 eighths.
                subdivision = 4;
                break;
        }

        return subdivision;
    }

    /**
     * noteRow and noteCol must lie inside the grid, as no bounds check is made. For a row holding
     * [A, rest, rest], a start at column 2 skips the two rests and returns {noteRow, 0}.
     */
    public static int[] findNonRestPosition(NoteProperties[][] noteGrid,
                                            int noteRow, int noteCol) {
        int foundRow = -1;
        int foundCol = -1;

        NoteProperties note = noteGrid[noteRow][noteCol];

        if (note != null) {
            // Scans left through the same row, stops at the first empty cell and returns the
            // nearest non-rest. The result is {-1, -1} when the start is empty or only rests are
            // found.
            for (int col = noteCol; col >= 0; --col) {
                note = noteGrid[noteRow][col];
                if (note == null) {
                    break;
                } else {
                    if (!note.rest) {
                        foundRow = noteRow;
                        foundCol = col;
                        break;
                    }
                }
            }
        }
        return new int[]{foundRow, foundCol};
    }

    /**
     * Returns the nearest non-rest note at or to the left of col in the same row, including the
     * cell itself when it holds a note, and stops at an empty cell. Returns null when
     * findNonRestPosition finds nothing.
     */
    public static NoteProperties findPreviousNote(NoteProperties[][] grid,
                                                  int row, int col) {
        int indexes[] = findNonRestPosition(grid, row, col);
        // Both indices are set together, so either one being -1 means nothing was found.
        if(indexes[0] != -1 &&  indexes[1] != -1) {
            return grid[indexes[0]][indexes[1]];
        } else {
            return null;
        }
    }

    /**
     * Whether the note in this cell and the note in the paired row share the cell: both are notes,
     * one of them is a (dotted) whole note and their pitches are at most one step apart.
     */
    public static boolean isMergeableCell(NoteProperties[][] noteGrid, int row, int col) {

        // Rows pair 0 with 1 and 2 with 3. Row 1 maps back to 0 through the default branch.
        int rowToMerge = getPairedRowIndex(row);
        NoteProperties noteProp = noteGrid[row][col];

        // Both cells must hold pitched values: the rest flag and the note type are each checked,
        // on both sides.
        if(noteProp != null && !noteProp.rest && isNoteType(noteProp.noteType)) {

            NoteProperties noteToMerge = noteGrid[rowToMerge][col];
            if (noteToMerge != null && !noteToMerge.rest && isNoteType(noteToMerge.noteType)) {
                 // Two notes of which neither is a whole or a dotted whole never merge, whatever
                 // their pitches. A whole at pitch 5 with a quarter at pitch 6 merges, while two
                 // half notes at the same pitch do not.
                 if(noteProp.noteType != NoteValue.WHOLE && noteProp.noteType != NoteValue.WHOLE_DOT
                    && noteToMerge.noteType != NoteValue.WHOLE &&
                            noteToMerge.noteType != NoteValue.WHOLE_DOT) {
                    return false;
                }
                // Pitches may differ by at most one step in either direction.
                return noteProp.pitch == noteToMerge.pitch ||
                        noteProp.pitch == noteToMerge.pitch - 1 ||
                        noteProp.pitch == noteToMerge.pitch + 1;
            }
        }
        return false;
    }

    /**
     * Out-of-range rows such as 4 or -1 also land on 0, so the result is always a valid index into
     * a four-row grid.
     */
    public static int getPairedRowIndex(int row) {
        switch (row) {
            case 0:
                return 1;
            case 2:
                return 3;
            case 3:
                return 2;
            default:
                return 0; // default behaviour
        }
    }

    /**
     * Eighths have no dotted form here. EIGHTH and REST_EIGHTH, like types that are already
     * dotted, come back unchanged, so applying this twice gives the same result as applying it
     * once.
     */
    public static NoteValue getDottedNoteType(NoteValue noteType) {

        NoteValue dottedType;

        switch (noteType) {
            case WHOLE:
                dottedType = NoteValue.WHOLE_DOT;
                break;
            case REST_WHOLE:
                dottedType = NoteValue.REST_WHOLE_DOT;
                break;
            case REST_HALF:
                dottedType = NoteValue.REST_HALF_DOT;
                break;
            case REST_QUARTER:
                dottedType = NoteValue.REST_QUARTER_DOT;
                break;
            case HALF:
                dottedType = NoteValue.HALF_DOT;
                break;
            case QUARTER:
                dottedType = NoteValue.QUARTER_DOT;
                break;
            default:
                dottedType = noteType;
        }

        return dottedType;
    }

    /**
     * One slot per eighth-note unit across the whole score. Divisions 3, beat unit 4 and 4
     * measures give 6 * 4 = 24 cells, all null at first.
     */
    public static FiguredBass[] createFiguredBassCells(ScoreConfig config) {
        int divisions = scaleByBeatUnit(config.divisions, config.beatUnit);

        // A -1 from an unsupported beat unit yields null instead of an array.
        if(divisions == -1) {
            return null;
        }

        return new FiguredBass[divisions * config.measures];
    }

    /**
     * Uses the same sizing as createFiguredBassCells, so column i of the grid lines up with
     * figured-bass cell i.
     */
    public static NoteProperties[][] createNoteGrid(ScoreConfig config) {
        int divisions = scaleByBeatUnit(config.divisions, config.beatUnit);

        if(divisions == -1) {
            return null;
        }

        // Four rows, one column per unit across all measures. For example divisions 4, beat unit 4
        // and 2 measures give 8 * 2 = 16 columns.
        return new NoteProperties[4][divisions * config.measures];
    }

    /**
     * Convert int to byte array of given length
     */
    public static byte [] intToBytes(int n, int byteSize) {
        // A byteSize of 0 returns an empty array. Bytes that do not fit are dropped, so 0x12345
        // with size 2 gives {0x23, 0x45}.
        byte buf[] = new byte[byteSize];
        for (int i=0; i<byteSize; ++i) {
            // Big-endian: the lowest byte goes last. 0x1234 with size 4 gives {0, 0, 0x12, 0x34},
            // and with size 1 gives {0x34}.
            buf[byteSize-i-1] = (byte)(n & 0x000000ff);
            n = n >> 8;
            // Stopping early leaves the remaining leading bytes at zero. A negative n keeps its
            // sign through the shift and fills with 0xFF.
            if (n == 0) break;
        }
        return buf;
    }

    public static NoteProperties[][] toNoteGrid(NoteProperties[] notes) {
        if(notes == null) {
            return null;
        }

        // The column count is the array length divided by 4. Any remainder is dropped, so a length
        // of 10 fills a 4 x 2 grid from the first 8 entries.
        int columns = notes.length / 4;
        NoteProperties[][] grid = new NoteProperties[4][columns];
        int idx = 0;
        for(int i = 0; i < grid.length; i++) {
            for(int j = 0; j < grid[0].length; j++) {
                // Fills the grid row by row: entry k goes to row k / columns and column k %
                // columns. An array shorter than 4 gives four empty rows.
                grid[i][j] = notes[idx];
                ++idx;
            }
        }
        return grid;
    }

    /**
     * A null grid, or one with fewer than four rows, throws. Rows longer than row 0 are cut to its
     * width.
     */
    public static NoteProperties[] flattenNoteGrid (NoteProperties[][] noteGrid) {

        // Reads rows 0 to 3 in row-major order using row 0's width, which makes this the inverse
        // of toNoteGrid.
        NoteProperties[] flattenGrid = new NoteProperties[noteGrid[0].length * 4];
        int idx = 0;
        for(int i = 0; i < 4; i++) {
            for(int j = 0; j < noteGrid[0].length; j++) {
                flattenGrid[idx] = noteGrid[i][j];
                ++idx;
            }
        }
        return flattenGrid;
    }

    public static int getNoteDrawableId(NoteValue noteType, int row) {

        // Rows 0 and 2 use the up drawables and every other row uses the down ones. Unmatched
        // types return -1.
        boolean drawUp = row == 0 || row == 2;
        // -1 is not a valid resource id, so callers must check for it before loading a drawable.
        // Dotted types share the drawable of their plain type.
        int iconId = -1;

        switch (noteType) {
            case WHOLE:
            case WHOLE_DOT:
                iconId = drawUp ? R.drawable.note_whole_up: R.drawable.note_whole_down;
                break;
            case HALF:
            case HALF_DOT:
                iconId = drawUp ? R.drawable.note_half_up : R.drawable.note_half_down;
                break;
            case QUARTER_DOT:
            case QUARTER:
                iconId = drawUp ? R.drawable.note_quarter_up : R.drawable.note_quarter_down;
                break;
            case EIGHTH:
                iconId = drawUp ? R.drawable.note_eighth_up : R.drawable.note_eighth_down;
                break;
            case REST_WHOLE:
            case REST_WHOLE_DOT:
                iconId = drawUp ? R.drawable.rest_whole_up: R.drawable.rest_whole_down;
                break;
            case REST_HALF:
            case REST_HALF_DOT:
                iconId = drawUp ? R.drawable.rest_half_up : R.drawable.rest_half_down;
                break;
            case REST_QUARTER:
            case REST_QUARTER_DOT:
                iconId = drawUp ? R.drawable.rest_quarter_up : R.drawable.rest_quarter_down;
                break;
            case REST_EIGHTH:
                iconId = drawUp ? R.drawable.rest_eighth_up : R.drawable.rest_eighth_down;
            default:
                break;
        }

        return iconId;
    }

    public static int getNoteDurationTicks(NoteValue noteType) {
        int noteTicks;

        switch (noteType) {
            case WHOLE:
            case REST_WHOLE:
                // Each value is one less than a multiple of 240: eighth 239, quarter 479, half
                // 959, whole 1919. Dotted values are 1.5 times the plain value plus one, less one;
                // for example (479 + 1) * 1.5 - 1 = 719.
                noteTicks = 1919;
                break;
            case WHOLE_DOT:
            case REST_WHOLE_DOT:
                noteTicks = 2879;
                break;
            case HALF_DOT:
            case REST_HALF_DOT:
                noteTicks = 1439;
                break;
            case QUARTER:
            case REST_QUARTER:
                noteTicks = 479;
                break;
            case QUARTER_DOT:
            case REST_QUARTER_DOT:
                noteTicks = 719;
                break;
            case EIGHTH:
            case REST_EIGHTH:
                noteTicks = 239;
                break;
            default:
                // HALF and REST_HALF take this branch, giving 959.
                noteTicks = 959;
                break;
        }
        return noteTicks;
    }

    /**
     * Lists exactly the seven pitched values. isRestType lists the seven rests, and the two sets
     * share no value.
     */
    public static boolean isNoteType(NoteValue noteType) {
        switch (noteType) {
            case WHOLE:
            case HALF_DOT:
            case HALF:
            case WHOLE_DOT:
            case QUARTER:
            case EIGHTH:
            case QUARTER_DOT:
                return true;
            default:
                return false;
        }
    }

    public static boolean isRestType(NoteValue noteType) {
        switch (noteType) {
            case REST_WHOLE:
            case REST_HALF:
            case REST_HALF_DOT:
            case REST_QUARTER:
            case REST_QUARTER_DOT:
            case REST_EIGHTH:
            case REST_WHOLE_DOT:
                return true;
            default:
                return false;
        }
    }

    public static NoteValue toRestNoteType(NoteValue noteType) {

        NoteValue restType;

        // Rests come back unchanged, so converting twice equals converting once. Each pitched
        // value maps to the rest of the same length and dot.
        if(isRestType(noteType)) {
            restType = noteType;
        } else {
            switch (noteType) {
                case WHOLE:
                    restType = NoteValue.REST_WHOLE;
                    break;
                case HALF_DOT:
                    restType = NoteValue.REST_HALF_DOT;
                    break;
                case HALF:
                    restType = NoteValue.REST_HALF;
                    break;
                case QUARTER:
                    restType = NoteValue.REST_QUARTER;
                    break;
                case QUARTER_DOT:
                    restType = NoteValue.REST_QUARTER_DOT;
                    break;
                case EIGHTH:
                    restType = NoteValue.REST_EIGHTH;
                    break;
                case WHOLE_DOT:
                    restType = NoteValue.REST_WHOLE_DOT;
                    break;
                default:
                    // Types that are neither notes nor listed rests become a whole rest.
                    restType = NoteValue.REST_WHOLE;
                    break;
            }
        }

        return restType;
    }

    /**
     * Builds a US-English pattern from two DateFormat styles. A MEDIUM date with a SHORT time
     * gives "MMM d, yyyy h:mm a". FULL and LONG times both add the zone, and each call returns a
     * fresh formatter.
     */
    public static DateFormat createDateTimeFormat(int dateStyle, int timeStyle) {

        String skeleton;
        // Styles 0 to 3 follow DateFormat.FULL, LONG, MEDIUM and SHORT. Any other value throws.
        switch (dateStyle){
            case DateFormat.FULL:
                skeleton = "EEEE, MMMM d, yyyy";
                break;
            case DateFormat.LONG:
                skeleton = "MMMM d, yyyy";
                break;
            case DateFormat.MEDIUM:
                skeleton = "MMM d, yyyy";
                break;
            case DateFormat.SHORT:
                skeleton = "M/d/yy";
                break;
            default:
                throw new IllegalArgumentException("Unknown DateFormat style: " + dateStyle);
        }
        skeleton += " ";
        switch (timeStyle) {
            case DateFormat.FULL:
            case DateFormat.LONG:
                skeleton += "h:mm:ss a z";
                break;
            case DateFormat.MEDIUM:
                skeleton += "h:mm:ss a";
                break;
            case DateFormat.SHORT:
                skeleton += "h:mm a";
                break;
            default:
                throw new IllegalArgumentException("Unknown DateFormat style: " + timeStyle);
        }
        // The pattern is fixed to Locale.US whatever the device locale.
        return new SimpleDateFormat(skeleton, Locale.US);
    }

    public static Status statusFromCancellation(io.grpc.Context context) {
        // checkNotNull throws a NullPointerException carrying this message when context is null.
        Preconditions.checkNotNull(context, "context must not be null");
        // Returns null unless context.isCancelled() is true.
        if (!context.isCancelled()) {
            return null;
        }
        Throwable cause = context.cancellationCause();
        if (cause == null) {
            return Status.CANCELLED.withDescription("io.grpc.Context was cancelled without error");
        } else if (cause instanceof TimeoutException) {
            return Status.DEADLINE_EXCEEDED.withDescription(cause.getMessage()).withCause(cause);
        }

        // Status.fromThrowable walks the cause chain for a StatusException or
        // StatusRuntimeException and uses the status it carries. When none is found it returns
        // UNKNOWN with this throwable as the cause, which is the case tested next.
        Status status = Status.fromThrowable(cause);
        // Only an UNKNOWN status whose cause is this same throwable is replaced.
        if (Status.Code.UNKNOWN.equals(status.getCode()) && status.getCause() == cause) {
            // An unknown status that only wraps this cause is reported as cancelled.
            return Status.CANCELLED.withDescription("Context cancelled").withCause(cause);
        }
        return status.withCause(cause);
    }

    /**
     * getInt throws ClassCastException if a value of another type was stored under this key.
     */
    public static int getPlayerSpeed(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int speed = prefs.getInt(context.getString(R.string.pref_editor_player_speed), 120);

        // Clamped to the range 20 to 300, with 120 when unset. A stored 500 reads back as 300.
        if (speed < 20) {
            return 20;
        } else if (speed > 300) {
            return 300;
        } else {
            return speed;
        }
    }

    /**
     * Covers the six dotted values. There is no dotted eighth, in line with getDottedNoteType.
     */
    public static boolean isDottedNote(NoteValue noteType) {
        switch (noteType) {
            case WHOLE_DOT:
            case HALF_DOT:
            case QUARTER_DOT:
            case REST_WHOLE_DOT:
            case REST_HALF_DOT:
            case REST_QUARTER_DOT:
                return true;
            default:
                return false;
        }
    }

    /**
     * Bytes are signed, so the continuation range 0x80–0xBF is -128..-65 and anything greater,
     * ASCII included, counts here. For example 0x80 gives false, 0xC0 gives true and 0x41 gives
     * true.
     */
    public static boolean isNotContinuationByte(byte b) {
        return b > (byte) 0xBF;
    }

    public static boolean isNetworkAvailable(final Context context) {
        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the presence of an active network is tested.
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * The caller must leave room at both resultPos and resultPos + 1, because this code point is
     * always written as two chars.
     */
    public static void decodeFourByteUtf8(byte byte1, byte byte2, byte byte3, byte byte4, char[] resultArr, int resultPos) throws InvalidProtocolBufferException {
        // Rejects invalid trailing bytes, overlong encodings and code points above U+10FFFF.
        if (isNotContinuationByte(byte2)
                || (((byte1 << 28) + (byte2 + 0x70)) >> 30) != 0
                || isNotContinuationByte(byte3)
                || isNotContinuationByte(byte4)) {
            // The middle test puts byte1's low four bits at the top of the int and byte2 + 0x70
            // below them. Only lead and second bytes from F0 90 to F4 8F leave the top two bits
            // clear. F0 9F gives 0 + 15 and passes. F0 80 gives -16, an overlong form. F4 90 gives
            // 0x40000000, which is above U+10FFFF.
            throw new InvalidProtocolBufferException("Protocol message had invalid UTF-8.");
        }

        // Unpack
        //  "(11110www 10xxxxxx 10yyyyyy 10zzzzzz)"
        // ...which becomes:
        //           "wwwxxxxxxyyyyyyzzzzzz"
        //           ...where all of wxyz form the codepoint.
        int codePoint =
                ((byte1 & 0x07) << 18)
                        | ((byte2 & 0x3F) << 12)
                        | ((byte3 & 0x3F) << 6)
                        | (byte4 & 0x3F);

        // Encodes the code point as a high and a low surrogate.
        resultArr[resultPos] =
                (char) ((codePoint >>> 10) + 0xD7C0);
        // Combined with the high half above, U+1F600 becomes 0xD83D (0x7D + 0xD7C0, where 0xD7C0
        // is 0xD800 minus 0x10000 >>> 10) and then 0xDE00 (0x200 + 0xDC00).
        resultArr[resultPos + 1] =
                (char) ((codePoint & 0x3FF) + 0xDC00);
    }

    /**
     * Decodes a 2-byte UTF-8 sequence into a single Unicode code point.
     */
    public static void decodeTwoByteUtf8(byte byte1, byte byte2, char[] resultArr, int resultPos) throws InvalidProtocolBufferException {
        // Simultaneously checks for illegal trailing-byte in leading position
        // and overlong 2-byte form.
        if (byte1 < (byte) 0xC2 || isNotContinuationByte(byte2)) {
            // The comparison is signed. It rejects 0x80–0xC1, which covers stray trailers and the
            // overlong leads 0xC0 and 0xC1. Non-negative bytes pass, so the caller must already
            // have picked the two-byte form from the lead byte.
            throw new InvalidProtocolBufferException("Protocol message had invalid UTF-8.");
        }
        // Five payload bits come from the lead and six from the trailer. For example 0xC3 0xA9
        // gives (0x03 << 6) | 0x29 = 0xE9.
        resultArr[resultPos] = (char) (((byte1 & 0x1F) << 6) | (byte2 & 0x3F));
    }
    /**
     * Decodes a 3-byte UTF-8 sequence into a single Unicode code point.
     */
    public static void decodeThreeByteUtf8(byte byte1, byte byte2, byte byte3, char[] resultArr, int resultPos) throws InvalidProtocolBufferException {
        // Simultaneously checks for illegal trailing-byte in leading position,
        // overlong 3-byte form, and illegal surrogates.
        if (isNotContinuationByte(byte2)
                || (byte1 == (byte) 0xE0 && byte2 < (byte) 0xA0)
                || (byte1 == (byte) 0xED && byte2 >= (byte) 0xA0)
                || isNotContinuationByte(byte3)) {
            // Signed comparisons still order correctly because every trailer is negative:
            // 0x80–0x9F (-128..-97) sorts below (byte) 0xA0 (-96). After 0xE0 those trailers would
            // encode below U+0800. After 0xED, trailers from 0xA0 up would land in U+D800–U+DFFF.
            throw new InvalidProtocolBufferException("Protocol message had invalid UTF-8.");
        }
        // For example 0xE2 0x82 0xAC gives (2 << 12) | (2 << 6) | 0x2C = 0x20AC. Three-byte
        // results never exceed 0xFFFF, so one char is enough.
        resultArr[resultPos] = (char) (((byte1 & 0x0F) << 12) | ((byte2 & 0x3F) << 6) | (byte3 & 0x3F));
    }

    /**
     * Writes one field in protobuf text-format style on a new line indented by indent spaces.
     * Scalars appear as "name: value", strings and bytes are quoted and escaped, and messages and
     * map entries become "name {" blocks. Lists and maps are unrolled into repeated fields. For
     * example indent 2, name "id" and value 5 append a newline followed by "  id: 5".
     */
    public static final void appendTextField(final StringBuilder buffer, final int indent,
                                             final String name, final Object value) throws ReflectiveOperationException {
        // A list prints each element under the repeated name, and an empty list prints nothing.
        if (value instanceof List) {
            for (final Object object : (List<Object>) value) {
                appendTextField(buffer, indent, name, object);
            }
            return;
        }
        // A map {"a": 1} under the name "labels" at indent 0 is written as four lines: "labels {",
        // "  key: \"a\"", "  value: 1" and "}".
        if (value instanceof Map) {
            for (final Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
                // Each map entry becomes its own block with nested "key" and "value" fields.
                appendTextField(buffer, indent, name, entry);
            }
            return;
        }

        buffer.append('\n');

        for (int i = 0; i < indent; i++) {
            buffer.append(' ');
        }
        buffer.append(name);

        // For "é", the UTF-8 bytes C3 A9 print as \303\251.
        if (value instanceof String) {
            final String stringValue = (String) value;
            buffer.append(": \"");
            // Strings are encoded as UTF-8 and then escaped byte by byte, so non-ASCII text shows
            // as octal escapes.
            buffer.append(escapeBytes(ByteString.copyFromUtf8(stringValue)));
            buffer.append('"');
        } else if (value instanceof ByteString) {
            buffer.append(": \"");
            buffer.append(escapeBytes((ByteString) value));
            buffer.append('"');
        } else if (value instanceof GeneratedMessageLite) {
            buffer.append(" {");
            // Nested messages are indented two more spaces, and the closing brace aligns with the
            // field name.
            printMessageFields((GeneratedMessageLite) value, buffer, indent + 2);
            buffer.append("\n");
            for (int i = 0; i < indent; i++) {
                buffer.append(' ');
            }
            buffer.append("}");
        } else if (value instanceof Map.Entry) {
            buffer.append(" {");
            final Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) value;
            appendTextField(buffer, indent + 2, "key", entry.getKey());
            appendTextField(buffer, indent + 2, "value", entry.getValue());
            buffer.append("\n");
            for (int i = 0; i < indent; i++) {
                buffer.append(' ');
            }
            buffer.append("}");
        } else {
            buffer.append(": ");
            // Any other value falls back to toString(), and a null value fails here.
            buffer.append(value.toString());
        }
    }

    /**
     * Finds fields through reflection on the message's declared methods rather than a descriptor.
     * Every no-argument getter is a candidate. Repeated and map fields are recognised by their
     * List or Map suffix and return type. Other fields are printed only when a matching set method
     * exists and the value is present or non-default. getDeclaredMethods includes non-public
     * methods, so the setters and hassers found here may be private.
     */
    public static void printMessageFields(MessageLite generatedMessage, StringBuilder buffer, int indent) throws ReflectiveOperationException {

        HashMap<String, Method> noArgMethods = new HashMap<>();
        HashMap<String, Method> methods = new HashMap<>();
        // A TreeSet so fields are printed in alphabetical order of their getter names, giving the
        // same output for the same message.
        TreeSet<String> getters = new TreeSet<>();

        // getDeclaredMethods leaves out inherited methods, so only getters declared on the
        // message's own class are considered.
        for(Method method : generatedMessage.getClass().getDeclaredMethods()) {
            // Every declared method is kept here whatever its arity, while noArgMethods holds only the
            // no-argument ones. The two maps are used separately for setter and getter lookups.
            methods.put(method.getName(), method);
            if(method.getParameterTypes().length == 0) {
                noArgMethods.put(method.getName(), method);
                if(method.getName().startsWith("get")) {
                    getters.add(method.getName());
                }
            }
        }

        for(String getterName : getters) {
            String name = getterName;
            final boolean startsWithGet = name.startsWith("get");
            if(startsWithGet) {
                name = name.substring(3);
            }

            // Whether the message is a repeated field
            final boolean isRepeated = name.endsWith("List")
                    && !name.endsWith("OrBuilderList") && !name.equals("List");
            if(isRepeated) {
                // Drops the "List" suffix and lowercases the first letter, so "TagsList" becomes
                // "tags".
                String objectName = name.substring(0, 1).toLowerCase() + name.substring(1, name.length() - 4);
                // A List return type is required. A getFooList whose return type is something else
                // falls through to the map and single-field checks below.
                Method notIndexedGetter = noArgMethods.get(getterName);
                if(null != notIndexedGetter) {
                    Class classType = notIndexedGetter.getReturnType();
                    if (classType.equals(List.class)) {
                        // The whole list is passed on, and appendTextField writes one line per
                        // element under the same name.
                        Object value = notIndexedGetter.invoke(generatedMessage);
                        appendTextField(buffer, indent, toSnakeCase(objectName), value);
                        continue;
                    }
                }
            }

            // Whether the message is a map field
            final boolean isMap = name.endsWith("Map") && !name.equals("Map");
            if (isMap) {
                // Drops the "Map" suffix, so "LabelsMap" becomes "labels". Deprecated or
                // non-public map getters fall through to the single-field handling.
                String entryName = name.substring(0, 1).toLowerCase() + name.substring(1, name.length() - 3);
                final Method getter = noArgMethods.get(getterName);
                if (null != getter) {
                    final Class type = getter.getReturnType();
                    if (type.equals(Map.class) && !getter.isAnnotationPresent(Deprecated.class)
                            && Modifier.isPublic(getter.getModifiers())) {
                        appendTextField(buffer, indent, toSnakeCase(entryName), getter.invoke(generatedMessage));
                        continue;
                    }
                }
            }

            // Skips fields without a setter and the setFooBytes() twins of string fields.
            final Method set = methods.get("set" + name);
            if (null == set || (name.endsWith("Bytes")
                    && noArgMethods.containsKey("get" + name.substring(0, name.length() - 5)))) {
                continue;
            }

            // For getUserId, name is "UserId", and toSnakeCase later turns "userId" into
            // "user_id".
            String objectName = name.substring(0, 1).toLowerCase() + name.substring(1);

            // Single fields
            final Method getter = noArgMethods.get("get" + name);
            // Looked up with the same suffix, for example hasUserId for getUserId.
            final Method has = noArgMethods.get("has" + name);
            if (null != getter) {
                final Object value = getter.invoke(generatedMessage);
                boolean shown = true;
                if (has == null) {
                    // Fields without a hasser are hidden when they hold their default value
                    if(value instanceof Boolean) {
                        shown = (Boolean) value;
                    } else if (value instanceof Integer) {
                        shown = (Integer) value != 0;
                    } else if (value instanceof Float) {
                        shown = (Float) value != 0.0F;
                    } else if (value instanceof Double) {
                        shown = (Double) value != 0.0;
                    } else if (value instanceof String) {
                        shown = !value.equals("");
                    } else if (value instanceof ByteString) {
                        shown = !value.equals(ByteString.EMPTY);
                    } else if (value instanceof MessageLite) {
                        // A message-typed value is hidden when it is the very instance returned by
                        // its own getDefaultInstanceForType().
                        shown = value != ((MessageLite) value).getDefaultInstanceForType();
                    } else if (value instanceof Enum) {
                        // An enum is hidden when it is the constant with ordinal 0.
                        shown = ((Enum<?>) value).ordinal() != 0;
                    }
                } else {
                    // When a "has" method exists its answer alone decides, even for a value equal
                    // to the default.
                    shown = (Boolean) has.invoke(generatedMessage);
                }

                if (shown) {
                    appendTextField(buffer, indent, toSnakeCase(objectName), value);
                }
            }
        }
    }

    /**
     * Escapes bytes in the format used in protocol buffer text format, which is the same as the
     * format used for C string literals. All bytes that are not printable 7-bit ASCII characters are
     * escaped, as well as backslash, single-quote, and double-quote characters. Characters for which
     * no defined short-hand escape sequence is defined will be escaped using 3-digit octal sequences.
     */
    public static String escapeBytes(ByteString input) {
        StringBuilder builder = new StringBuilder(input.size());
        for (int i = 0; i < input.size(); ++i) {
            // byteAt returns a signed byte widened to int, so bytes 0x80 to 0xFF arrive as -128 to
            // -1 and always reach the octal branch.
            int b = input.byteAt(i);
            switch (b) {
                // Java does not recognize \a or \v, apparently.
                case 0x07:
                    builder.append("\\a");
                    break;
                case '\b':
                    builder.append("\\b");
                    break;
                case '\f':
                    builder.append("\\f");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case '\t':
                    builder.append("\\t");
                    break;
                case 0x0b:
                    builder.append("\\v");
                    break;
                case '\\':
                    builder.append("\\\\");
                    break;
                case '\'':
                    builder.append("\\\'");
                    break;
                case '"':
                    builder.append("\\\"");
                    break;
                default:
                    // Only printable 7-bit ASCII is copied as is. The quote and backslash
                    // characters in that range are caught by the cases above.
                    if (b >= 0x20 && b <= 0x7e) {
                        builder.append((char) b);
                    } else {
                        builder.append('\\');
                        // Three octal digits are taken from the low eight bits, so 0x80 becomes
                        // \200 and 0x01 becomes \001. The & 3 keeps the first digit in range even
                        // if b arrives sign-extended.
                        builder.append((char) ('0' + ((b >>> 6) & 3)));
                        builder.append((char) ('0' + ((b >>> 3) & 7)));
                        builder.append((char) ('0' + (b & 7)));
                    }
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Bytes 0x00–0x7F are exactly the non-negative signed values.
     */
    public static boolean isAsciiByte(byte b) {
        return b >= 0;
    }

    /**
     * Builds a new formatter on each call, so concurrent calls share no formatter.
     */
    public static String formatTimestamp(long time) {
        // The input is in seconds, and the output uses the device locale and time zone.
        Date date = new Date(time * 1000);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        return format.format(date);
    }

    /**
     * Each call returns a new Disposable wrapping a no-op Runnable. isDisposed() starts false and
     * turns true after dispose().
     */
    public static Disposable createEmptyDisposable() {
        return Disposables.fromRunnable(Functions.EMPTY_RUNNABLE);
    }

    /**
     * Shortcut for flat-mapping a source that can hand over its single value synchronously. The
     * value is taken with call() and mapped, and then the inner publisher is either subscribed to
     * or its value emitted directly. When this returns false the caller must subscribe in the
     * ordinary way.
     */
    public static <T, R> boolean tryScalarFlatMap(Publisher<T> source, Subscriber<? super R> subscriber,
                                                  Function<? super T, ? extends Publisher<? extends R>> mapper) {
        EmptySubscription emptySubscription = EmptySubscription.INSTANCE;
        // Returns false only here. Every later path has already delivered a terminal call to the
        // subscriber and returns true.
        if (!(source instanceof Callable)) {
            return false;
        }
        Object value;
        try {
            // call() runs on the caller's thread, before any signal reaches the subscriber.
            value = ((Callable) source).call();
        } catch (Throwable th) {
            // Fatal errors escape before the subscriber is touched. Any other failure is handed to
            // subscriber.onError after subscriber.onSubscribe.
            rethrowIfFatal(th);
            // onSubscribe is sent before onError because Reactive Streams requires onSubscribe to
            // be the first signal a subscriber receives.
            subscriber.onSubscribe(emptySubscription);
            subscriber.onError(th);
            return true;
        }
        // A null from call() ends the subscriber through onComplete(), after onSubscribe(), without calling the
        // mapper.
        if (value == null) {
            subscriber.onSubscribe(emptySubscription);
            subscriber.onComplete();
            return true;
        }
        Publisher mapped;
        try {
            Object publisher = mapper.apply((T) value);
            // A null Publisher becomes a NullPointerException, which is delivered through onError
            // like any other mapper failure.
            Objects.requireNonNull(publisher, "The mapper returned a null Publisher");
            mapped = (Publisher) publisher;
        } catch (Throwable th) {
            rethrowIfFatal(th);
            subscriber.onSubscribe(emptySubscription);
            subscriber.onError(th);
            return true;
        }
        // A Callable result is read here so it can be emitted through ScalarSubscription. Any other
        // publisher is subscribed to directly.
        if (mapped instanceof Callable) {
            Object mappedValue;
            try {
                mappedValue = ((Callable) mapped).call();
            } catch (Throwable th) {
                rethrowIfFatal(th);
                subscriber.onSubscribe(emptySubscription);
                subscriber.onError(th);
                return true;
            }
            if (mappedValue == null) {
                subscriber.onSubscribe(emptySubscription);
                subscriber.onComplete();
                return true;
            }
            // ScalarSubscription emits mappedValue and completes once the subscriber requests at
            // least one item.
            subscriber.onSubscribe(new ScalarSubscription(subscriber, mappedValue));
        } else {
            // The subscriber is handed straight to the inner publisher, which then sends
            // onSubscribe itself.
            mapped.subscribe(subscriber);
        }
        return true;
    }

    public static void rethrowIfFatal(Throwable t) {
        // Only these three error kinds are rethrown; everything else returns normally for the
        // caller to handle.
        if (t instanceof VirtualMachineError) {
            throw ((VirtualMachineError) t);
        } else if (t instanceof ThreadDeath) {
            throw ((ThreadDeath) t);
        } else if (t instanceof LinkageError) {
            throw ((LinkageError) t);
        }
    }

    /**
     * Adds to the requested amount, capped at Long.MAX_VALUE, and returns the previous amount.
     */
    public static long addRequested(AtomicLong requested, long amount) {
        // With requested 5 and amount 3, the counter becomes 8 and 5 is returned. compareAndSet
        // fails if another thread changed the value after get(), and the loop then retries with
        // the fresh value.
        long current;
        do {
            current = requested.get();
            // Long.MAX_VALUE is sticky. Once reached it is never added to or reduced, and callers
            // get it back unchanged.
            if (current == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
        } while (!requested.compareAndSet(current, addCapped(current, amount)));
        return current;
    }

    /**
     * Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE, which the check below sees as negative.
     */
    public static long addCapped(long first, long second) {
        long sum = first + second;
        // Both inputs are expected to be non-negative, so a negative sum can only mean overflow.
        // It saturates at Long.MAX_VALUE.
        return sum < 0L ? Long.MAX_VALUE : sum;
    }

    /**
     * Subtracts the produced amount from the requested amount and returns what is left.
     */
    public static long produceRequested(AtomicLong requested, long produced) {
        // With requested 10, producing 4 leaves 6. Producing 12 reports an excess of -2 and leaves
        // 0.
        long current;
        long remaining;
        do {
            current = requested.get();
            if (current == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            // Producing more than was requested is passed to RxJavaPlugins.onError and clamped to 0, so the
            // counter never goes negative.
            remaining = current - produced;
            if (remaining < 0L) {
                RxJavaPlugins.onError(new IllegalStateException("More produced than requested: " + remaining));
                remaining = 0L;
            }
        } while (!requested.compareAndSet(current, remaining));
        return remaining;
    }

    public static boolean isAnalyticsMessage(Intent intent) {
        Bundle data;
        // True only when a non-null intent with extras carries "google.c.a.e" equal to "1" and its
        // action is not the direct-boot receive action.
        return !(intent == null || "com.google.firebase.messaging.RECEIVE_DIRECT_BOOT".equals(intent.getAction()) || (data = intent.getExtras()) == null || !"1".equals(data.getString("google.c.a.e")));
    }

    public static int nextPowerOfTwo(int size) {
        // Rounds up to a power of two. 5 gives 8, 8 stays 8, and 1 gives 1 << 0 = 1. 0 also gives
        // 1, because the shift count 32 wraps to 0. Anything above 2^30 gives 1 << 31, which is
        // negative.
        return 1 << (32 - Integer.numberOfLeadingZeros(size - 1));
    }

    /**
     * Collects the available providers of a service and returns them sorted by priority. On
     * Android the listed classes are constructed directly through their public no-argument
     * constructors; elsewhere ServiceLoader is used. Providers that the selector reports as
     * unavailable are dropped.
     */
    public static <T> List<T> loadServices(Class<T> type, Iterable<Class<?>> availableServices, ClassLoader classLoader, InternalServiceProviders.PriorityAccessor<T> selector) {
        Iterable<T> candidates;
        boolean isAndroid;
        try {
            // Passing false loads the class without initializing it. Its presence alone decides
            // the Android path.
            Class.forName("android.app.Application", false, classLoader);
            isAndroid = true;
        } catch (Exception e) {
            // Catching Exception covers ClassNotFoundException, while an Error such as
            // LinkageError still propagates.
            isAndroid = false;
        }
        if (isAndroid) {
            List<T> list = new ArrayList<>();
            for (Class<?> klass : availableServices) {
                try {
                    // asSubclass checks the class against type before construction, so a listed
                    // class of the wrong type fails here with ClassCastException and ends up in
                    // the error.
                    list.add(klass.asSubclass(type).getConstructor(new Class[0]).newInstance(new Object[0]));
                } catch (Throwable t) {
                    // Any constructor or cast failure aborts the whole load instead of skipping
                    // that provider.
                    throw new ServiceConfigurationError(String.format("Provider %s could not be instantiated %s", klass.getName(), t), t);
                }
            }
            candidates = list;
        } else {
            // Creating the loader finds nothing yet; hasNext() triggers the first lookup. The same
            // loader is kept, so the providers it has already found are reused when it is iterated
            // below.
            ServiceLoader<T> serviceLoader = ServiceLoader.load(type, classLoader);
            Iterator<T> iterator = serviceLoader.iterator();
            if (iterator.hasNext()) {
                candidates = serviceLoader;
            } else {
                // An empty result from the given loader is retried with the default ServiceLoader
                // lookup.
                candidates = ServiceLoader.load(type);
            }
        }
        List<T> providers = new ArrayList<>();
        for (T current : candidates) {
            // isAvailable is asked of instances after construction, so unavailable providers are
            // still instantiated.
            if (selector.isAvailable(current)) {
                providers.add(current);
            }
        }
        // Sorted highest selector.getPriority first. Ties are broken by class name, also in descending
        // order, so the order is deterministic.
        Collections.sort(providers, Collections.reverseOrder(new Comparator<T>() {
            @Override
            public int compare(T first, T second) {
                // Priorities 5 and 3 give 2, and the reversed order then puts the priority-5
                // provider first.
                int priorityDiff = selector.getPriority(first) - selector.getPriority(second);
                if (priorityDiff != 0) {
                    return priorityDiff;
                }
                return first.getClass().getName().compareTo(second.getClass().getName());
            }
        }));
        // Callers receive a list they cannot modify.
        return Collections.unmodifiableList(providers);
    }

    /**
     * Reads the load-balancing choices from a parsed gRPC service config map. Explicit
     * loadBalancingConfig entries win. Otherwise the loadBalancingPolicy name becomes a single
     * entry with an empty body, and with neither key the result is empty.
     */
    public static List<Map<String, ?>> parseLoadBalancingConfig(Map<String, ?> serviceConfig) {
        List<Map<String, ?>> lbConfigs = new ArrayList<>();
        if (serviceConfig.containsKey("loadBalancingConfig")) {
            List list = JsonUtil.getList(serviceConfig, "loadBalancingConfig");
            if (list != null) {
                // checkObjectList casts each element to a map, so an entry that is not a JSON
                // object throws.
                JsonUtil.checkObjectList(list);
            }
            lbConfigs.addAll(list);
        }
        // The loadBalancingPolicy string is consulted only when no loadBalancingConfig entries
        // were found.
        if (lbConfigs.isEmpty()) {
            // getString returns null when the key is absent, and the list then stays empty.
            String lbPolicy = JsonUtil.getString(serviceConfig, "loadBalancingPolicy");
            if (lbPolicy != null) {
                // The name is lowercased with Locale.ROOT so the result does not depend on the
                // device locale; for example "ROUND_ROBIN" becomes {"round_robin": {}}.
                Map<String, Object> fakeConfig = Collections.singletonMap(lbPolicy.toLowerCase(Locale.ROOT), Collections.emptyMap());
                lbConfigs.add(fakeConfig);
            }
        }
        return Collections.unmodifiableList(lbConfigs);
    }

    /**
     * Turns each single-key map into an LbConfig named by that key, with the key's value as its
     * config object. {"round_robin": {}} gives an LbConfig named round_robin with an empty map. A
     * null list gives null, so callers must tell null apart from empty.
     */
    public static List<LbConfig> parseLoadBalancingPolicies(List<Map<String, ?>> list) {
        if (list == null) {
            return null;
        }
        List<LbConfig> policyConfigs = new ArrayList<>();
        for (Map<String, ?> configMap : list) {
            // Each entry must hold exactly one key, which becomes the policy name.
            if (configMap.size() != 1) {
                // For example {"a": {}, "b": {}} has two keys and throws.
                throw new RuntimeException(new StringBuilder("There are ").append(configMap.size()).append(" fields in a LoadBalancingConfig object. Exactly one is expected. Config=").append(configMap).toString());
            }
            // With exactly one entry, the first key from the iterator is the only key, so map
            // ordering does not matter.
            String policyName = configMap.entrySet().iterator().next().getKey();
            policyConfigs.add(new LbConfig(policyName, JsonUtil.getObject(configMap, policyName)));
        }
        return Collections.unmodifiableList(policyConfigs);
    }

    /**
     * arrayName picks which list in rpcConfig is read, and each element becomes a Status.Code.
     * ["UNAVAILABLE", 4.0] gives {DEADLINE_EXCEEDED, UNAVAILABLE}.
     */
    public static Set<Status.Code> parseStatusCodes(Map<String, ?> rpcConfig, String arrayName) {
        List retriableStatusCodesRaw = JsonUtil.getList(rpcConfig, arrayName);
        if (retriableStatusCodesRaw == null) {
            return null;
        }
        EnumSet<Status.Code> codes = EnumSet.noneOf(Status.Code.class);
        for (Object rawCode : retriableStatusCodesRaw) {
            Status.Code code;
            // Numeric codes arrive as Double and must be integral. 14.0 is accepted and 14.5 is
            // rejected via Verify.verify.
            if (rawCode instanceof Double) {
                Double doubleCode = (Double) rawCode;
                Verify.verify(doubleCode.intValue() == doubleCode.doubleValue(), "Status code %s is not integral", rawCode);
                code = Status.fromCodeValue(doubleCode.intValue()).getCode();
                // fromCodeValue maps an unknown number to UNKNOWN, whose value differs, so 99.0
                // fails this second check.
                Verify.verify(code.value() == doubleCode.intValue(), "Status code %s is not valid", rawCode);
            } else if (rawCode instanceof String) {
                try {
                    // String codes must match an enum constant name exactly, including case.
                    code = Status.Code.valueOf((String) rawCode);
                } catch (IllegalArgumentException e) {
                    // Wrapping the failure means every bad entry is reported as a VerifyException,
                    // the same type the numeric checks throw.
                    throw new VerifyException("Status code " + rawCode + " is not valid", e);
                }
            } else {
                throw new VerifyException("Can not convert status code " + rawCode + " to Status.Code, because its type is " + rawCode.getClass());
            }
            // An EnumSet collapses duplicate codes, and a missing array yields null rather than an
            // empty set.
            codes.add(code);
        }
        return Collections.unmodifiableSet(codes);
    }

    /**
     * Returns a context that uses the locale chosen in the preferences.
     */
    public static Context applyLocale(Context context) {
        String localeCode = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_locale),
                        context.getString(R.string.pref_locale_default));
        Locale locale;
        // A stored value equal to pref_locale_default means the device locale is used.
        if (!localeCode.equals(context.getString(R.string.pref_locale_default))) {
            // new Locale(code) takes the whole stored string as the language, so a value like "es"
            // works but a region form such as "es-ES" is not split.
            locale = new Locale(localeCode);
        } else {
            locale = Locale.getDefault();
        }
        // On these versions a new context carrying the locale is returned. Callers must use the
        // returned context rather than the one they passed in.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            // Android N itself (API 24) takes the in-place branch below, because the test is
            // strictly greater.
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(locale);
            // The new context has its own Resources; the configuration of the context passed in is
            // left as it was.
            return context.createConfigurationContext(configuration);
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // On older versions the shared Resources configuration is changed in place and the same
        // context is returned.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * Builds the API client: an HTTP client with logging and the context's interceptor, a snake_case
     * JSON converter and a proxy for the API interface.
     */
    public static ExerciseApi createApiService(Gson gson, Context context) {
        // At BODY level the full request and response bodies and headers of every call made
        // through this client are logged.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        AcceptLanguageInterceptor headerInterceptor = new AcceptLanguageInterceptor(context);
        // Interceptors run in the order added, so the logger sees each request before
        // headerInterceptor can change it.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(headerInterceptor)
                .build();
        // Maps camelCase field names to snake_case JSON keys, for example userId to user_id.
        Gson apiGson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        // The server's address is a setting whose default is the app's own server.
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_api_url), "https://api-server.example/api/v1/");
        // Retrofit requires the base URL to end in a slash; a stored value without one makes
        // baseUrl throw IllegalArgumentException.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(apiGson))
                .build()
                .create(ExerciseApi.class);
    }
}
