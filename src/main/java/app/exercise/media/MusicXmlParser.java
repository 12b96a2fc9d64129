/*
 * Reads a partwise MusicXML stream with a pull parser and builds a Composition from each part: a
 * list of NoteXml notes, a list of Phrase figured-bass entries, and a ScoreConfig. parseScore
 * walks the document once and descends by hand into part, measure, attributes, note and
 * figured-bass elements. Each level uses readText to read leaf text and skipElement to step over
 * elements it does not handle. The time signature, key, mode and exercise name live in instance
 * fields because they are read early (in measure 1 or from a top-level comment) but only used when
 * a part ends. As a result, one instance carries that state from part to part and from one
 * parseScore call to the next.
 */
package app.exercise.media;

import android.util.Log;
import android.util.Xml;

import app.model.Composition;
import app.model.Figure;
import app.model.NoteXml;
import app.model.Phrase;
import app.model.ScoreConfig;
import app.music.notation.NoteValue;
import app.music.notation.PitchNames;
import app.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Esta clase se encarga de analizar el contenido de un archivo XML de una composición musical y
 * utilizar los datos contenidos en el archivo para construir un objeto Composition.
 */
public class MusicXmlParser {

    public ScoreRenamer renamer = new ScoreRenamer();

    // Datos de la partitura que se leen durante el análisis y se reinician al terminar cada parte
    public int divisions = -1;
    /**
     * Together with divisions above, which receives the time signature's beats (numerator), this
     * holds its beat-type (denominator). Both stay -1 until a time element in measure 1 is read,
     * and -1 makes the meter lookup at the end of the part fail.
     */
    public int beatUnit = -1;
    /**
     * Number of fifths read from the key element, negative for flats and positive for sharps as
     * MusicXML encodes it; it stays 0 when no key element is read.
     */
    public int keySignature = 0;
    /**
     * Set from comments directly under score-partwise. Each later such comment overwrites it, and
     * a comment without the prefix sets it back to coral.
     */
    public String exerciseName = "coral";
    /**
     * Only the exact text major keeps this true. For example, minor, Major or an empty mode
     * element all set it to false.
     */
    public boolean major = true;
    /**
     * When true, every parsed note is given a locked flag of false, whatever its comments say. The
     * constructor always overwrites this default.
     */
    public boolean hideLockedNotes = true;


    public MusicXmlParser(boolean hideLockedNotes) {
        this.hideLockedNotes= hideLockedNotes;
    }

    /**
     * Returns the Composition of the last part element in the stream. It returns null if there is
     * no part, or if the last part has no measures or an unsupported time signature. Structural
     * surprises surface as XmlPullParserException from the require checks, and non-numeric text in
     * numeric elements as NumberFormatException. The stream is not closed here.
     */
    public final Composition parseScore(InputStream in) throws IOException, XmlPullParserException {

        Composition composition = null;
        // A fresh parser is made per call, so the only state kept between calls is held in the
        // fields.
        XmlPullParser parser = Xml.newPullParser();
        // With namespace processing off, getName returns element names exactly as written, which
        // lets every require call pass null as the namespace.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser take the encoding from the XML declaration or detect it
        // from the stream.
        parser.setInput(in, null);
        // This moves off START_DOCUMENT. The require below throws unless the first reported event
        // is the score-partwise start tag, so any other root is rejected before anything is read.
        parser.next();
        parser.require(XmlPullParser.START_TAG, null, "score-partwise");

        // nextToken is used instead of next so that comments directly under the root are reported.
        // The loop stops at the first END_TAG at this level, which is the root's closing tag,
        // because each child element is consumed through its own end tag below.
        while (parser.nextToken() != XmlPullParser.END_TAG) {

            // Text, whitespace and other token kinds match neither case and are ignored.
            switch (parser.getEventType()) {
                case XmlPullParser.COMMENT:

                    String text = parser.getText();
                    // Analizador: El nombre de la partitura se encuentra en el comentario
                    // si este contiene el prefijo "SHTIPOEJERCICIO-"
                    if (text.startsWith("SHTIPOEJERCICIO-") && text.length() > 16) {
                        // The prefix is 16 characters long, so substring(16) keeps only what
                        // follows it. The length check needs at least one character of name after
                        // it; a bare prefix falls to coral.
                        exerciseName = text.substring(16);
                    } else {
                        exerciseName = "coral";
                    }

                    break;
                case XmlPullParser.START_TAG :

                    String name = parser.getName();
                    switch (name) {

                        //Conocer partes:
                        // Cada parte genera una composición; se devuelve la de la última parte
                        case "part" :

                            // These accumulate per part. notes and phrases become the
                            // Composition's lists, figures is recreated for every figured-bass
                            // element, and measures counts closing measure tags.
                            ArrayList<NoteXml> notes = new ArrayList<>();
                            ArrayList<Figure> figures;
                            ArrayList<Phrase> phrases = new ArrayList<>();
                            int measures = 0;

                            parser.require(XmlPullParser.START_TAG, null, "part");
                            // next skips comments, so only element events matter here. The loop
                            // ends at the part's closing tag as long as each child is read or
                            // skipped through its own end tag.
                            while (parser.next() != XmlPullParser.END_TAG) {
                                // Si no es del tipo elemento, ignorarlo
                                if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                                name = parser.getName();

                                //Conocer compases:
                                if (name.equals("measure")){

                                    // beat and backup restart with every measure. beat adds up the
                                    // subdivisions of the notes kept since the last backup and
                                    // gives each figured-bass phrase its position; backup counts
                                    // the backup elements seen so far in this measure.
                                    int beat = 0;
                                    int backup = 0;

                                    parser.require(XmlPullParser.START_TAG, null, "measure");
                                    // The number attribute must be an integer: a missing or
                                    // non-numeric value throws NumberFormatException and ends the
                                    // whole parse. Measure 1 is recognised by this value, not by
                                    // its position in the part.
                                    int measureNumber = Integer.parseInt(parser.getAttributeValue(null,"number"));
                                    Log.i("MusicXMLParser","Compas: "+measureNumber);
                                    // This loop stops at the measure's closing tag only if every
                                    // case below leaves the parser on its child's end tag. A case
                                    // that stopped partway through a child would end the measure
                                    // early.
                                    while (parser.next() != XmlPullParser.END_TAG) {

                                        // Si no es del tipo elemento, ignorarlo
                                        if (parser.getEventType() != XmlPullParser.START_TAG) continue;

                                        //Analizar compás
                                        switch (parser.getName()) {


                                            //Elementos Attributes: armadura y compás.
                                            // Solo se leen en el primer compás
                                            case "attributes":
                                                if (measureNumber == 1) {
                                                    parser.require(XmlPullParser.START_TAG, null, "attributes");
                                                    // Only time and key are read. The loop stops at the
                                                    // closing attributes tag because every child is
                                                    // finished or skipped before the next step.
                                                    while (parser.next() != XmlPullParser.END_TAG) {
                                                        if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                                                        switch (parser.getName()) {
                                                            case "time":
                                                                // Index 0 gets beats and index 1 gets beat-type. A
                                                                // missing child leaves 0 there, which later gives
                                                                // meterType -1.
                                                                int[] timeSignature = new int[2];
                                                                parser.require(XmlPullParser.START_TAG, null,
                                                                        "time");
                                                                while (parser.next() != XmlPullParser.END_TAG) {
                                                                    if (parser.getEventType() != XmlPullParser.START_TAG)
                                                                        continue;
                                                                    switch (parser.getName()) {
                                                                        case "beats":
                                                                            parser.require(XmlPullParser.START_TAG, null,
                                                                                    "beats");
                                                                            timeSignature[0] =
                                                                                    Integer.parseInt(readText(parser));
                                                                            // readText leaves the parser on the element's end
                                                                            // tag, and this require confirms it before the loop
                                                                            // advances.
                                                                            parser.require(XmlPullParser.END_TAG, null,
                                                                                    "beats");
                                                                            break;
                                                                        case "beat-type":
                                                                            parser.require(XmlPullParser.START_TAG, null,
                                                                                    "beat-type");
                                                                            timeSignature[1] =
                                                                                    Integer.parseInt(readText(parser));
                                                                            parser.require(XmlPullParser.END_TAG, null,
                                                                                    "beat-type");
                                                                            break;
                                                                        default:
                                                                            skipElement(parser);
                                                                            break;
                                                                    }
                                                                }
                                                                parser.require(XmlPullParser.END_TAG, null,
                                                                        "time");
                                                                // Only the last time element in measure 1 counts.
                                                                // For example, for 3/4 divisions becomes 3 and
                                                                // beatUnit becomes 4.
                                                                divisions = timeSignature[0];
                                                                beatUnit = timeSignature[1];
                                                                Log.i("MusicXMLParser","Divisiones Compas: "+timeSignature[0]);
                                                                Log.i("MusicXMLParser","Unidad Compas: "+timeSignature[1]);
                                                                break;
                                                            case "key":
                                                                parser.require(XmlPullParser.START_TAG, null,
                                                                        "key");
                                                                while (parser.next() != XmlPullParser.END_TAG) {
                                                                    if (parser.getEventType() != XmlPullParser.START_TAG)
                                                                        continue;
                                                                    switch (parser.getName()) {
                                                                        case "fifths":
                                                                            parser.require(XmlPullParser.START_TAG, null,
                                                                                    "fifths");
                                                                            // The fifths text must parse as an integer, for
                                                                            // example -2 for a key with two flats.
                                                                            keySignature=
                                                                                    Integer.parseInt(readText(parser));
                                                                            parser.require(XmlPullParser.END_TAG, null,
                                                                                    "fifths");
                                                                            break;
                                                                        case "mode":
                                                                            parser.require(XmlPullParser.START_TAG, null,
                                                                                    "mode");
                                                                            major =
                                                                                    readText(parser).equals("major");
                                                                            parser.require(XmlPullParser.END_TAG, null,
                                                                                    "mode");
                                                                            break;
                                                                        default:
                                                                            skipElement(parser);
                                                                            break;
                                                                    }
                                                                }
                                                                parser.require(XmlPullParser.END_TAG, null,
                                                                        "key");
                                                                Log.i("MusicXMLParser","Armadura: "+keySignature);
                                                                break;
                                                            default:
                                                                // Clef, MusicXML's own divisions element and every
                                                                // other attributes child are skipped whole.
                                                                skipElement(parser);
                                                                break;
                                                        }
                                                    }
                                                    parser.require(XmlPullParser.END_TAG, null, "attributes");
                                                } else {
                                                    // In later measures the whole attributes element is
                                                    // skipped, so time or key changes after measure 1
                                                    // have no effect on the result.
                                                    skipElement(parser);
                                                }
                                                break;

                                            case "backup":
                                                // Cada backup reinicia el contador de tiempo del compás
                                                backup += 1;
                                                // skipElement consumes the backup's children. Its
                                                // duration is never read; beat simply returns to 0.
                                                skipElement(parser);
                                                beat = 0;
                                                break;

                                            case "note":

                                                // Defaults for one note. If there is neither a type
                                                // nor a duration that the table below knows, the
                                                // note value is null and the note is dropped. Voice
                                                // 0 selects the lower pitch tables.
                                                int duration = 0;
                                                boolean dotted = false;
                                                String noteType = null;
                                                int voice = 0;

                                                // Texto de step, octave y alter
                                                String[] pitchParts = new String[3];

                                                // -3 stays unless an accidental element names one of
                                                // the five spellings handled below.
                                                int accidental = -3;
                                                boolean rest = false;
                                                boolean locked = false;

                                                parser.require(XmlPullParser.START_TAG, null, "note");
                                                // Unlike the measure loop, this uses nextToken so
                                                // that comments inside the note are reported. A
                                                // comment equal to SHLOCKED marks the note as
                                                // locked.
                                                while (parser.nextToken() != XmlPullParser.END_TAG) {
                                                    // Only comments and start tags matter here; text and
                                                    // whitespace between children are ignored.
                                                    switch (parser.getEventType()) {

                                                        case XmlPullParser.COMMENT :
                                                            String comment = parser.getText();
                                                            if (comment.equals("SHLOCKED")) locked = true;
                                                            break;
                                                        case XmlPullParser.START_TAG :
                                                            switch (parser.getName()) {
                                                                case "duration":
                                                                    parser.require(XmlPullParser.START_TAG, null,
                                                                            "duration");
                                                                    // Duration is only used below when the note has no
                                                                    // type element.
                                                                    duration = Integer.parseInt(readText(parser));
                                                                    parser.require(XmlPullParser.END_TAG, null,
                                                                            "duration");
                                                                    break;
                                                                case "dot":
                                                                    parser.require(XmlPullParser.START_TAG, null,
                                                                            "dot");
                                                                    // dot must be empty: next has to land on its end
                                                                    // tag, or the require throws.
                                                                    parser.next();
                                                                    parser.require(XmlPullParser.END_TAG, null,
                                                                            "dot");
                                                                    dotted = true;
                                                                    break;
                                                                case "pitch":
                                                                    // pitchParts is recreated for each pitch element, so
                                                                    // a value from an earlier pitch in the same note
                                                                    // cannot carry over; a pitch without alter leaves
                                                                    // index 2 null.
                                                                    pitchParts = new String[3];
                                                                    parser.require(XmlPullParser.START_TAG, null,
                                                                            "pitch");
                                                                    while (parser.next() != XmlPullParser.END_TAG) {
                                                                        if (parser.getEventType() != XmlPullParser.START_TAG)
                                                                            continue;
                                                                        switch (parser.getName()) {
                                                                            case "step":
                                                                                parser.require(XmlPullParser.START_TAG, null,
                                                                                        "step");
                                                                                pitchParts[0] = readText(parser);
                                                                                parser.require(XmlPullParser.END_TAG, null,
                                                                                        "step");
                                                                                break;
                                                                            case "octave":
                                                                                parser.require(XmlPullParser.START_TAG, null,
                                                                                        "octave");
                                                                                pitchParts[1] = readText(parser);
                                                                                parser.require(XmlPullParser.END_TAG, null,
                                                                                        "octave");
                                                                                break;
                                                                            case "alter":
                                                                                parser.require(XmlPullParser.START_TAG, null,
                                                                                        "alter");
                                                                                // alter is kept as text here and parsed only after
                                                                                // the step and octave are found in the tables.
                                                                                pitchParts[2] = readText(parser);
                                                                                parser.require(XmlPullParser.END_TAG, null,
                                                                                        "alter");
                                                                                break;
                                                                            default:
                                                                                skipElement(parser);
                                                                                break;
                                                                        }
                                                                    }
                                                                    parser.require(XmlPullParser.END_TAG, null, "pitch");
                                                                    break;
                                                                case "rest":
                                                                    parser.require(XmlPullParser.START_TAG, null,
                                                                            "rest");
                                                                    // Like dot, rest must be an empty element, or the
                                                                    // require throws.
                                                                    parser.next();
                                                                    parser.require(XmlPullParser.END_TAG, null,
                                                                            "rest");
                                                                    rest = true;
                                                                    break;
                                                                case "type":
                                                                    parser.require(XmlPullParser.START_TAG, null,
                                                                            "type");
                                                                    noteType = readText(parser);
                                                                    parser.require(XmlPullParser.END_TAG, null,
                                                                            "type");
                                                                    break;
                                                                case "voice":
                                                                    parser.require(XmlPullParser.START_TAG, null,
                                                                            "voice");
                                                                    // The voice decides which PitchNames tables are
                                                                    // searched below; only voices 1 and 2 read the upper
                                                                    // tables.
                                                                    voice = Integer.parseInt(readText(parser));
                                                                    parser.require(XmlPullParser.END_TAG, null,
                                                                            "voice");
                                                                    break;
                                                                case "accidental":
                                                                    parser.require(XmlPullParser.START_TAG, null,
                                                                            "accidental");
                                                                    // accidental is read with readText so the parser
                                                                    // ends on its end tag. When a note has several
                                                                    // accidental elements, the last one wins.
                                                                    String accidentalText = readText(parser);
                                                                    switch (accidentalText) {
                                                                        case "flat-flat":
                                                                            accidental = -2;
                                                                            break;
                                                                        case "double-sharp":
                                                                            accidental = 2;
                                                                            break;
                                                                        case "flat":
                                                                            accidental = -1;
                                                                            break;
                                                                        case "sharp":
                                                                            accidental = 1;
                                                                            break;
                                                                        case "natural":
                                                                            accidental = 0;
                                                                            break;
                                                                        default:
                                                                            // Any other accidental text, such as natural-sharp,
                                                                            // sets the value back to -3.
                                                                            accidental = -3;
                                                                            break;
                                                                    }
                                                                    parser.require(XmlPullParser.END_TAG, null,
                                                                            "accidental");
                                                                    break;
                                                                default:
                                                                    skipElement(parser);
                                                                    break;
                                                            }
                                                    }
                                                }
                                                parser.require(XmlPullParser.END_TAG, null, "note");

                                                //Si la nota no se encuentra en las tablas de la voz, el programa la sustituye por un silencio
                                                int pitch;
                                                int alter;
                                                // A pitched note is matched to the first index where
                                                // both its step and its octave equal the entries in
                                                // the voice's tables, and that index is what NoteXml
                                                // stores as pitch.
                                                if (!rest) {
                                                    String step = pitchParts[0];
                                                    String octave = pitchParts[1];
                                                    // -1 stays when step or octave is missing, or when
                                                    // the pair does not appear at any index of the
                                                    // chosen tables.
                                                    pitch = -1;
                                                    if (step != null && octave != null) {
                                                        // Las voces 1 y 2 usan tablas distintas al resto
                                                        String[] steps = voice == 1 || voice == 2 ?
                                                                PitchNames.UPPER_STEPS : PitchNames.LOWER_STEPS;
                                                        String[] octaves = voice == 1 || voice == 2 ?
                                                                PitchNames.UPPER_OCTAVES : PitchNames.LOWER_OCTAVES;
                                                        for (int index = 0; index < steps.length; index++) {
                                                            if (step.equals(steps[index]) && octave.equals(octaves[index])) {
                                                                pitch = index;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    if (pitch < 0) {
                                                        rest = true;
                                                        alter = 0;
                                                    } else if (pitchParts[2] != null) {
                                                        // The alter text must be an integer string.
                                                        // Out-of-range values are clamped: 3 becomes 2 and
                                                        // -3 becomes -2.
                                                        alter = Integer.parseInt(pitchParts[2]);
                                                        // Modificar rango de alteración si es necesario.
                                                        if (alter < -2) alter = -2;
                                                        if (alter > 2) alter = 2;
                                                    } else {
                                                        alter = 0;
                                                    }
                                                } else {
                                                    // Explicit rests get pitch -1, the same value an
                                                    // unmatched note keeps when it is turned into a
                                                    // rest.
                                                    pitch = -1;
                                                    alter = 0;
                                                }


                                                //Obtener tipo de nota
                                                NoteValue noteValue;
                                                // When both are present, type takes precedence over
                                                // duration.
                                                if (noteType != null) {
                                                    switch (noteType) {
                                                        // eighth ignores the dot flag, so a dotted eighth
                                                        // becomes a plain EIGHTH.
                                                        case "eighth":
                                                            noteValue = NoteValue.EIGHTH;
                                                            break;
                                                        case "half":
                                                            noteValue = dotted ? NoteValue.HALF_DOT : NoteValue.HALF;
                                                            break;
                                                        case "whole":
                                                            noteValue = dotted ? NoteValue.WHOLE_DOT : NoteValue.WHOLE;
                                                            break;
                                                        case "quarter":
                                                            noteValue = dotted ? NoteValue.QUARTER_DOT : NoteValue.QUARTER;
                                                            break;
                                                        default:
                                                            // Any other type, such as 16th, gives null and the
                                                            // note is dropped.
                                                            noteValue = null;
                                                            break;
                                                    }
                                                } else {
                                                    // Sin tipo, se deduce de la duración
                                                    switch (duration) {
                                                        // This table treats a duration of 2 as a quarter: 1
                                                        // is an eighth, 3 a dotted quarter and 12 a dotted
                                                        // whole. Any other value, including the default 0,
                                                        // gives null.
                                                        case 1:
                                                            noteValue = NoteValue.EIGHTH;
                                                            break;
                                                        case 2:
                                                            noteValue = NoteValue.QUARTER;
                                                            break;
                                                        case 3:
                                                            noteValue = NoteValue.QUARTER_DOT;
                                                            break;
                                                        case 4:
                                                            noteValue = NoteValue.HALF;
                                                            break;
                                                        case 6:
                                                            noteValue = NoteValue.HALF_DOT;
                                                            break;
                                                        case 8:
                                                            noteValue = NoteValue.WHOLE;
                                                            break;
                                                        case 12:
                                                            noteValue = NoteValue.WHOLE_DOT;
                                                            break;
                                                        default:
                                                            noteValue = null;
                                                            break;
                                                    }
                                                }
                                                // The locked flag is stored only when locked notes
                                                // are shown. With hideLockedNotes true every note
                                                // gets false; with it false, a note carrying the
                                                // SHLOCKED comment gets true.
                                                NoteXml newNote = noteValue!=null ?
                                                        new NoteXml(noteValue, pitch,
                                                                voice, alter, accidental, rest, measureNumber,
                                                                !hideLockedNotes && locked) :
                                                        null;

                                                if (newNote!=null) {
                                                    Log.i("MusicXMLParser",newNote.toString());
                                                    // beat advances only for notes that are kept, so a
                                                    // dropped note does not shift the position of later
                                                    // figured-bass phrases.
                                                    beat += AppUtils.getNoteSubdivision(newNote.noteType);
                                                    notes.add(newNote);
                                                } else {
                                                    //Si por cualquier circunstancia, el valor de nota es null,
                                                    //lo ignoramos y seguimos analizando.
                                                    Log.i("MusicXMLParser","NoteXML: null");
                                                }

                                                break;
                                            case "figured-bass":
                                                //Analizar bajo cifrado
                                                // Solo mientras haya habido menos de 4 backups en el compás
                                                if (backup<4) {
                                                    // A new list is made for each figured-bass element,
                                                    // so each Phrase receives its own figures.
                                                    figures = new ArrayList<>();
                                                    String writtenFigure = null;
                                                    // -1 stays when the figured-bass element has no
                                                    // duration child; otherwise the value is passed to
                                                    // Phrase unchanged.
                                                    int figuredBassDuration = -1;
                                                    parser.require(XmlPullParser.START_TAG, null,
                                                            "figured-bass");
                                                    // nextToken is used so that the comment carrying the
                                                    // written figure is seen.
                                                    while (parser.nextToken() != XmlPullParser.END_TAG) {

                                                        switch (parser.getEventType()) {
                                                            case XmlPullParser.COMMENT:
                                                                String comment = parser.getText();
                                                                // SHCIFRADO- is 10 characters long. A comment with
                                                                // the prefix and more text keeps only the text after
                                                                // it; any other comment is used whole. If there are
                                                                // several comments the last one wins, and with none
                                                                // writtenFigure stays null.
                                                                if (comment.startsWith("SHCIFRADO-") && comment.length()>10)
                                                                    comment = comment.substring(10);
                                                                writtenFigure = comment;
                                                                break;
                                                            case XmlPullParser.START_TAG:
                                                                switch (parser.getName()) {
                                                                    case "duration":
                                                                        parser.require(XmlPullParser.START_TAG, null,
                                                                                "duration");
                                                                        figuredBassDuration = Integer.parseInt(readText(parser));
                                                                        parser.require(XmlPullParser.END_TAG, null,
                                                                                "duration");
                                                                        break;
                                                                    case "figure":
                                                                        // Each figure child builds one Figure; children
                                                                        // other than prefix, figure-number and suffix are
                                                                        // skipped.
                                                                        Figure figure = new Figure();
                                                                        parser.require(XmlPullParser.START_TAG, null,
                                                                                "figure");
                                                                        while (parser.next() != XmlPullParser.END_TAG) {
                                                                            if (parser.getEventType() != XmlPullParser.START_TAG)
                                                                                continue;
                                                                            switch (parser.getName()) {
                                                                                case "prefix":
                                                                                    parser.require(XmlPullParser.START_TAG, null,
                                                                                            "prefix");
                                                                                    // The prefix text, such as sharp or flat, is stored
                                                                                    // exactly as written.
                                                                                    figure.accidental = readText(parser);
                                                                                    parser.require(XmlPullParser.END_TAG, null,
                                                                                            "prefix");
                                                                                    break;
                                                                                case "figure-number":
                                                                                    parser.require(XmlPullParser.START_TAG, null,
                                                                                            "figure-number");
                                                                                    // figure-number must parse as an integer, for
                                                                                    // example 6; an empty element throws
                                                                                    // NumberFormatException.
                                                                                    figure.number = Integer.parseInt(
                                                                                            readText(parser));
                                                                                    parser.require(XmlPullParser.END_TAG, null,
                                                                                            "figure-number");
                                                                                    break;
                                                                                case "suffix":
                                                                                    parser.require(XmlPullParser.START_TAG, null,
                                                                                            "suffix");
                                                                                    figure.figureSuffix = readText(parser);
                                                                                    parser.require(XmlPullParser.END_TAG, null,
                                                                                            "suffix");
                                                                                    break;
                                                                                default:
                                                                                    skipElement(parser);
                                                                                    break;
                                                                            }
                                                                        }
                                                                        parser.require(XmlPullParser.END_TAG, null, "figure");
                                                                        // The text is formatted only after the closing
                                                                        // figure tag, when the prefix, number and suffix
                                                                        // have all been read.
                                                                        figure.text = AppUtils.formatFigure(figure);
                                                                        figures.add(figure);
                                                                        break;
                                                                    default:
                                                                        skipElement(parser);
                                                                        break;
                                                                }
                                                        }
                                                    }

                                                    parser.require(XmlPullParser.END_TAG, null, "figured-bass");
                                                    // The phrase's position is the beat total at this
                                                    // point in the measure, that is, the summed
                                                    // subdivisions of the notes kept since the last
                                                    // backup. For example, two quarter notes before it
                                                    // give twice the quarter's subdivision.
                                                    phrases.add(new Phrase(figures, measureNumber,beat,figuredBassDuration,writtenFigure));
                                                }

                                                break;
                                            default:
                                                // Directions, barlines and every other measure child
                                                // are skipped whole.
                                                skipElement(parser);
                                                break;
                                        }

                                    }
                                    parser.require(XmlPullParser.END_TAG, null, "measure");

                                    // This counts measure elements, not distinct numbers, so a
                                    // repeated measure number is counted twice.
                                    measures++;
                                }
                                else {
                                    // Children of part other than measure are skipped.
                                    skipElement(parser);
                                }
                            }
                            Log.i("MusicXMLParser",
                                    "Compases: " + measures);

                            // Tipo de compás: 0 = 2/4, 1 = 3/4, 2 = 4/4, 3 = 6/8
                            int meterType = -1;
                            // Here divisions holds the time signature's beats. For example, 4/4
                            // gives beatUnit 4, divisions 4 and meterType 2, while 3/8 or 12/8
                            // gives -1.
                            if (beatUnit==4) {
                                meterType = divisions==2?0:
                                            divisions==3?1:
                                            divisions==4?2:-1;
                            }
                            else if (beatUnit==8){
                                meterType = divisions==6?3:-1;
                            }
                            if (meterType!=-1 && measures>0) {
                                // The ScoreConfig takes the values read in measure 1 before they
                                // are reset below. Only this path resets them, so after a part
                                // that yields null they carry into the next part or the next
                                // parseScore call.
                                composition = new Composition(
                                        new ScoreConfig(measures,meterType,
                                                        keySignature,exerciseName,major),
                                                        notes,phrases);
                                //Reset values
                                beatUnit = -1;
                                divisions = -1;
                                keySignature = 0;
                                exerciseName = "coral";
                                major = true;

                            } else {
                                // A failing last part discards any composition built from an
                                // earlier part.
                                composition = null;
                            }
                            parser.require(XmlPullParser.END_TAG, null, "part");
                            break;
                        default:
                            // part-list, work, credit (including the credit-words text that
                            // ScoreRenamer edits) and every other top-level element are skipped.
                            skipElement(parser);
                            break;

                }
            }
        }

        // Null when the stream contains no part element.
        return composition;
    }

    //Lee el texto del elemento, o devuelve una cadena vacía si no lo tiene.
    public final String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Returns the text of a leaf element and leaves the parser on its end tag, which the
        // callers' require(END_TAG) checks rely on. For an empty element, next lands directly on
        // the end tag, so parsing the returned value with Integer.parseInt throws
        // NumberFormatException.
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // nextTag moves past the text to the end tag, and throws if anything other than
            // whitespace, such as a child element, lies in between.
            parser.nextTag();
        }
        return result;
    }

    /**
     * Consumes the current element and all of its descendants, leaving the parser on the matching
     * end tag so that the caller's next() continues with the following sibling. It must be called
     * on a START_TAG; otherwise it throws IllegalStateException. depth starts at 1 for the current
     * tag: for <a><b/></a> it goes 1, 2, 1, 0 and stops on </a>.
     */
    public final void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {

        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }

        int depth = 1;
        while (depth != 0) {
            // Text and other events leave depth unchanged; only start and end tags move it.
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

}
