package app.exercise.media;

import android.content.Context;
import android.util.Log;

import app.model.ScoreConfig;
import app.model.ScoreData;
import app.model.FiguredBass;
import app.model.Figure;
import app.model.NoteProperties;
import app.music.notation.NoteValue;
import app.music.notation.PitchNames;
import app.util.AppUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a four-voice score on two staves as a single-part MusicXML partwise file. The first bar
 * declares two divisions per quarter, so each grid cell and each duration unit written here is one
 * eighth.
 */
public class MusicXmlBuilder {

  public final MusicXmlSymbols symbols = new MusicXmlSymbols();

  /**
   * Generates the .musicxml file from the score data
   *
   * @param saveMode - Grouping option: 1 writes only the file, 2 writes only a ".bak" copy,
   *                   any other value writes the file and backs it up
   * @return <pre>int</pre> 0 on success, -1 on error
   */
  public final int exportScore(ScoreData score,String exerciseName,String outputFileName,int saveMode,Context context){

    // Returns -1 without touching any file when notes, exercises, config or the output name is
    // null. The exercises array is changed in place: missing entries are created and levels are
    // reassigned before any XML is built.
    if (score.notes != null && score.figuredBasses != null && score.config != null && outputFileName != null) {

      // Score config
      ScoreConfig config = score.config;
      NoteProperties[][] notes = score.notes;
      FiguredBass[] exercises = score.figuredBasses;

      // Grouping options
      boolean backupMode, fileMode;
      switch (saveMode) {
        case 1: { // File mode
          backupMode = false;
          fileMode = true;
          break;
        }
        case 2: { // Backup mode
          backupMode = true;
          fileMode = false;
          break;
        }
        default: // backupMode=true :: fileMode=true
          backupMode = true;
          fileMode = true;
          break;
      }

      // Automatic level assignation on exercise
      if (notes[0].length == exercises.length) {
        // Runs only when there is exactly one exercise per grid column, since exercises[i] is read
        // for every column. Each exercise gets the index (0–3) of the highest voice that sounds in
        // that column. notes must have at least four rows.
        for (int i = 0; i < notes[0].length; i++) { // Calls each beat of exercise
          // Creating exercise object for each beat if it does not exists
          if (exercises[i] == null) {
            exercises[i] = new FiguredBass();
          }
          int level = -1;
          // Later voices overwrite earlier ones, so if voices 0 and 2 both sound, the level
          // becomes 2.
          for (int j = 0; j < 4; j++) { // Calls each voice
            if (notes[j][i] != null && !notes[j][i].rest) {
              level = j;
            }
          }
          // No assign a level if there are no notes
          if (level != -1) {
            exercises[i].voice = level;
          }
        }
      }

      // Control variables
      Element barline; // Bar content
      // Both values come from the same call, so the backup length always equals the bar length.
      int backup_duration = AppUtils.scaleByBeatUnit(config.divisions, config.beatUnit);
      // Subdivisions for a bar of the current time signature.
      int bar_subdivisions = AppUtils.scaleByBeatUnit(config.divisions, config.beatUnit);
      // Number of bars based on the number of subdivisions of the current time signature.
      int num_bars = -1;
      if (bar_subdivisions != -1) {
        // Integer division drops a trailing partial bar: 26 columns at 8 per bar give 3 bars, and
        // columns 24–25 are not written. When the call returns -1, no measure is built.
        num_bars = notes[0].length / bar_subdivisions; // Number of bars in the score
      }

      // building XML doc
      Document doc;
      Element rootElement, part, measure;
      try {

        // Building score content
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        rootElement = doc.createElement("score-partwise");
        doc.appendChild(rootElement); // root
        // Written as an XML comment so the value travels with the file without affecting MusicXML
        // readers. The SHCIFRADO and SHLOCKED markers work the same way.
        rootElement.appendChild(doc.createComment("SHTIPOEJERCICIO-" + score.config.exerciseType));
        rootElement.appendChild(buildIdentification(doc)); // identification
        rootElement.appendChild(buildDefaults(doc)); // defaults
        rootElement.appendChild(buildCredit(doc, exerciseName)); // credits
        rootElement.appendChild(buildPartList(doc)); // part list
        // Part
        part = doc.createElement("part");
        // Must match the score-part id in buildPartList.
        part.setAttribute("id", "P1"); // one part

        // Building bars
        for (int bar_index = 0; bar_index < num_bars; bar_index++) {
          // Will create a new measure.
          measure = doc.createElement("measure");
          measure.setAttribute("number", String.valueOf(bar_index + 1));

          // Attributes in the first measure stay in force for all later measures.
          if (bar_index == 0) { // Adds the attributes information the first measure
            measure.appendChild(buildAttributes(doc, config));
          }

          int bar_start = bar_index * bar_subdivisions; // The number of the current note.
          int bar_end = bar_start + bar_subdivisions; // Number of subdivisions
          int rests_counter; // Number of consecutively detected rests.

          // Building voices
          for (int voice = 0; voice < 4; voice++) {
            // For each voice
            int current_voice = voice + 1;
            // A null cell is silence and is only counted here. The counted rests are written when
            // the next non-null cell arrives or when the bar ends.
            rests_counter = 0; // Counts consecutively detected rests.
            // Adding notes on each beat of the measure
            for (int j = bar_start; j < bar_end; j++) {
              NoteProperties currentCell = notes[voice][j]; // Grid with all possible rests and notes

              if (currentCell != null) // If the grid is not null
              {
                while (rests_counter > 0) { // Added previous rests
                  NoteValue rest_type;
                  // Counts are in eighths. Only these lengths map to one rest value. Any other
                  // count (5, 7, 9–11) is split, the largest fitting rest first, until it is used up.
                  switch (rests_counter) {
                    case 1: {
                      rest_type = NoteValue.REST_EIGHTH;
                      break;
                    }
                    case 2: {
                      rest_type = NoteValue.REST_QUARTER;
                      break;
                    }
                    case 3: {
                      rest_type = NoteValue.REST_QUARTER_DOT;
                      break;
                    }
                    case 4: {
                      rest_type = NoteValue.REST_HALF;
                      break;
                    }
                    case 6: {
                      rest_type = NoteValue.REST_HALF_DOT;
                      break;
                    }
                    case 8: {
                      rest_type = NoteValue.REST_WHOLE;
                      break;
                    }
                    case 12: {
                      rest_type = NoteValue.REST_WHOLE_DOT;
                      break;
                    }
                    default:
                      rest_type = rests_counter > 8 ? NoteValue.REST_WHOLE : rests_counter > 6 ? NoteValue.REST_HALF_DOT : NoteValue.REST_HALF;
                      break;
                  }
                  if (rest_type != null) { // Creates a proper note rest input
                    measure.appendChild(buildNote(doc,new NoteProperties(
                        rest_type, -1, 0, -3, 0, 0, 0, false),current_voice));
                  }
                  rests_counter -= AppUtils.getNoteSubdivision(rest_type); // Rests left.
                }

                FiguredBass currentExercise = exercises[j]; // Grid with selected notes
                // Include the exercise object if exists
                if (currentExercise != null) {
                  // The figured bass is attached only to the voice chosen as the column's level.
                  // It comes before that voice's note, which it applies to. An exercise with no
                  // items leaves a marker comment instead.
                  if (!currentCell.rest && currentExercise.voice == voice) {
                    if (currentExercise.figures.size() > 0) {
                      // Adding exercise contents
                      measure.appendChild(buildFiguredBass(doc, currentExercise));
                    } else {
                      measure.appendChild(doc.createComment("SHCIFRADO-sincifrado"));
                    }
                  }
                }

                // A non-null cell flagged as rest writes nothing itself and adds nothing to the
                // counter, but it still flushes pending rests.
                if (!currentCell.rest) {
                  measure.appendChild(buildNote(doc,currentCell,current_voice));
                }
              } else { rests_counter++; }
            }

            // Appending missing rests at the end
            while (rests_counter > 0) {
              // Splits trailing silence greedily into the largest fitting rests: 11 eighths become
              // a whole, a quarter and an eighth rest (8 + 2 + 1).
              if (rests_counter >= 8) { // <-- Whole note rest
                measure.appendChild(buildNote(doc,new NoteProperties(NoteValue.REST_WHOLE, -1, 0, -3, 0, 0, 0, false),
                                current_voice));
                rests_counter = rests_counter - 8; // Rests left.
              } else if (rests_counter >= 6) { // <-- Half dotted rest
                measure.appendChild(buildNote(doc,new NoteProperties(NoteValue.REST_HALF_DOT, -1, 0, -3, 0, 0, 0, false),
                                current_voice));
                rests_counter = rests_counter - 6; // Left on counter
              } else if (rests_counter >= 4) { // <-- Half rest
                measure.appendChild(buildNote(doc,new NoteProperties(NoteValue.REST_HALF, -1, 0, -3, 0, 0, 0, false),
                                current_voice));
                rests_counter = rests_counter - 4;
              } else if (rests_counter >= 2) { // <-- Quarter rest
                measure.appendChild(buildNote(doc,new NoteProperties(NoteValue.REST_QUARTER, -1, 0, -3, 0, 0, 0, false),
                                current_voice));
                rests_counter = rests_counter - 2;
              } else { // Eighth rest
                measure.appendChild(
                        buildNote(doc,new NoteProperties(NoteValue.REST_EIGHTH, -1, 0, -3, 0, 0, 0, false),current_voice));
                rests_counter--;
              }
            }

            // Adding backup tag if necessary
            if (voice < 3) {
              Element backup = doc.createElement("backup"); // Backup tag.
              Element duration = doc.createElement("duration"); // Child of backup tag.
              duration.setTextContent(String.valueOf(backup_duration));
              backup.appendChild(duration);
              measure.appendChild(backup);
            }
          }

          // The bar is filled, add barline
          if (bar_index == config.measures - 1){
            // config.measures, not num_bars, picks the bar that gets the closing light-heavy
            // barline. If it is larger than num_bars, no barline is written.
            barline = doc.createElement("barline");
            barline.setAttribute("location","right");
            Element barstyle = doc.createElement("bar-style");
            barstyle.setTextContent("light-heavy");
            barline.appendChild(barstyle);
            measure.appendChild(barline);
          }

          part.appendChild(measure); // end of current bar.
        }

        rootElement.appendChild(part); // Appending to the root of the document.

        // A false result aborts the export with -1 before anything is written. The plain output
        // name is passed even in mode 2, where the document goes to the ".bak" name.
        if(!ExportFiles.deleteFile(outputFileName,context)) {
          throw new Exception("Error Deleting XML File "+outputFileName);
        }

        // Writing the file XML Doc
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // Together with the system identifier, this declares the MusicXML 2.0 partwise DTD in the
        // written DOCTYPE.
        transformer.setOutputProperty("doctype-public","-//Recordare//DTD MusicXML 2.0 Partwise//EN");
        transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "http://www.musicxml.org/dtds/partwise.dtd");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // This key is an Apache transformer extension. Transformers that do not recognise a
        // namespaced property ignore it.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount","2");
        DOMSource source = new DOMSource(doc);
        File file;
        // Mode 1 and the default write the plain name; mode 2 writes only the ".bak" copy.
        if(fileMode){
          file = new File(context.getFilesDir(),outputFileName);
        } else {
          file = new File(context.getFilesDir(),outputFileName+".bak");
        }
        StreamResult result = new StreamResult(file);
        transformer.transform(source,result);

        // Verifying the creation of the file
        if(!file.exists()){
          throw new Exception("File created not found "+outputFileName);
        }

        // Only the default mode also calls backupFile after the plain file is written.
        if(backupMode && fileMode){
          ExportFiles.backupFile(outputFileName,context);
        }

        return 0; // All done.

      } catch (Exception e) {

        FirebaseCrashlytics.getInstance().log("E/MusicXMLBuilder: Error while building the MusicXML file");
        FirebaseCrashlytics.getInstance().recordException(e);
        // Android's Log rejects a null message, so only a non-null one is logged. Crashlytics
        // still receives the exception.
        if(e.getMessage() != null) { Log.e("MusicXMLBuilder", e.getMessage()); }
        return -1; // There was an error.

      }

    } else {
      return -1; // Missing score data or output file name.
    }
  }

  /**
   * Creates a figure bass part
   *
   * @return <pre>Element</pre>
   */
  public final Element buildFiguredBass(Document d, FiguredBass exercise){
    // Tags
    Element figured_bass = d.createElement("figured-bass"); // <notes> content.
    // Children follow MusicXML order: prefix, figure-number, suffix. The prefix text comes from
    // item.accidental and the suffix text from item.figureSuffix. A figure with all three null is still
    // written as an empty figure element. The mode comment is written only for a non-empty mode.
    Element figure, prefix, fnumber, suffix;
    // This comment stores the mode data
    if (exercise.mode != null) {
      if (exercise.mode.length() > 0) {
        figured_bass.appendChild(d.createComment("SHCIFRADO-"+exercise.mode)); // Mode comment
      }
    }
    // Adds a <figure> for every item of the exercise.
    for (Figure item:exercise.figures) {
      // Figure tag (parent)
      figure = d.createElement("figure"); // <figure> tag.
      // Adding content to the figure
      if (item.accidental!=null) { // Adding prefix item if exists
        prefix = d.createElement("prefix"); // <prefix> tag.
        prefix.setTextContent(item.accidental);
        figure.appendChild(prefix);
      }
      if (item.number!=null) { // Adding figure number item if exists
        fnumber = d.createElement("figure-number"); // <figure-number> tag.
        fnumber.setTextContent(String.valueOf(item.number));
        figure.appendChild(fnumber);
      }
      if (item.figureSuffix!=null) { // Adding figureSuffix item if exists
        suffix = d.createElement("suffix"); // <suffix> tag.
        suffix.setTextContent(item.figureSuffix);
        figure.appendChild(suffix);
      }
      // Adding figure to the figured bass
      figured_bass.appendChild(figure);
    }
    return figured_bass;
  }

  /**
   * Builds the <note> element of a grid note.
   *
   * @param note An object with all the note information we're going to use.
   * @param voice The voice number (1 to 4).
   * @return <pre>Element</pre>
   */
  public final Element buildNote(Document d,NoteProperties note, int voice){
    // Base tags
    Element note_el = d.createElement("note"); // <note> tag
    // Children are appended in the order the MusicXML schema requires: pitch or rest, duration,
    // voice, type, dot, accidental, stem, staff. Reordering them yields a file that fails DTD
    // validation.
    Element grid_el; // <pitch> or rest tag
    Element duration = d.createElement("duration"); // <duration> tag content
    Element type = d.createElement("type"); // <type> tag content
    Element dot, stem, staff;

    if(note.locked){
      note_el.appendChild(d.createComment("SHLOCKED"));
    }

    // Rest or pitch is decided by the note value, not by the rest flag.
    if(AppUtils.isRestType(note.noteType)){ // Building rest note
      grid_el = d.createElement("rest");
    } else {
      Element step_el, octave_el;
      grid_el = d.createElement("pitch");
      step_el = d.createElement("step"); // Not used if it is a rest.
      octave_el = d.createElement("octave"); // Not used if it is a rest.

      // Outside 0–19, the step and octave elements are still written, with no text.
      if(note.pitch >= 0 && note.pitch < 20) { // It is not a rest.
        // Pitch.
        String[] pitch_labels;
        String step, octave;
        if(note.pitch >= 0 && note.pitch < PitchNames.UPPER_STEPS.length) {
          // The same pitch index names a different step and octave per clef. Voices 1–2 read the
          // treble tables; voices 3–4 read the alternate tables.
          if(voice == 1 || voice == 2) { // Treble clef
            step = PitchNames.UPPER_STEPS[note.pitch];
            octave = PitchNames.UPPER_OCTAVES[note.pitch];
          } else { // Bass clef
            step = PitchNames.LOWER_STEPS[note.pitch];
            octave = PitchNames.LOWER_OCTAVES[note.pitch];
          }
          pitch_labels = new String[]{step, octave};
        } else { pitch_labels = null; }
        step_el.setTextContent(pitch_labels[0]);
        octave_el.setTextContent(pitch_labels[1]);
      }
      // Step, alter, octave is the order required inside pitch.
      grid_el.appendChild(step_el);
      // An alter element is written only when note.soundingAlter is ±1 or ±2. Any other value, including
      // 0, writes none.
      if(note.soundingAlter==2 || note.soundingAlter==1 || note.soundingAlter==-1 || note.soundingAlter==-2) {
        Element alter = d.createElement("alter");
        alter.setTextContent(String.valueOf(note.soundingAlter));
        grid_el.appendChild(alter);
      }
      grid_el.appendChild(octave_el); // Not used if it is a rest.
    }

    note_el.appendChild(grid_el);
    // Duration.
    duration.setTextContent(String.valueOf(AppUtils.getNoteSubdivision(note.noteType)));
    note_el.appendChild(duration);

    /*
    * Note settings.
    * */
    // Voice.
    Element voice_el = d.createElement("voice");
    voice_el.setTextContent(String.valueOf(voice));
    note_el.appendChild(voice_el);
    // Type.
    String typeText;
    switch (note.noteType) {
      case WHOLE:
      case WHOLE_DOT:
      case REST_WHOLE:
      case REST_WHOLE_DOT: {
        typeText = "whole";
        break;
      }
      case HALF: case HALF_DOT:
      case REST_HALF: case REST_HALF_DOT: {
        typeText = "half";
        break;
      }
      case QUARTER: case QUARTER_DOT:
      case REST_QUARTER: case REST_QUARTER_DOT: {
        typeText = "quarter";
        break;
      }
      case EIGHTH: case REST_EIGHTH: {
        typeText = "eighth";
        break;
      }
      // Any other note value writes an empty type element.
      default: typeText = "";
    }
    type.setTextContent(typeText);
    note_el.appendChild(type);
    // Dot note.
    if(AppUtils.isDottedNote(note.noteType)) {
      dot = d.createElement("dot"); // Parameterless.
      note_el.appendChild(dot);
    }
    // Accidental.
    String accidental;
    // 0 writes an explicit natural sign. Values outside -2..+2 write no accidental element.
    switch (note.alter) {
      case -1: {
        accidental = "flat";
        break;
      }
      case 0: {
        accidental = "natural";
        break;
      }
      case +1: {
        accidental = "sharp";
        break;
      }
      case +2: {
        accidental = "double-sharp";
        break;
      }
      case -2: {
        accidental = "flat-flat";
        break;
      }
      default: accidental = null;
    }
    if (accidental != null) {
      Element accidental_el = d.createElement("accidental");
      accidental_el.setTextContent(accidental);
      note_el.appendChild(accidental_el);
    }
    // Note stem direction (odd voices up, even voices down).
    stem = d.createElement("stem");
    String direction = "down";
    if((voice%2)==1) {
      direction = "up";
    }
    stem.setTextContent(direction);
    note_el.appendChild(stem);
    // Staff (treble clef = 1 // bass clef = 2)
    staff = d.createElement("staff");
    String clef = "2";
    if (voice==1 || voice==2) {
      clef = "1";
    } // Voices 1 and 2 belong to the treble clef.
    staff.setTextContent(clef);
    note_el.appendChild(staff);

    return note_el;
  }

  /**
   * Building score credit
   *
   * @param value exercise name
   * @return <pre>Element</pre>
   */
  public final Element buildCredit(Document d,String value){
    Element credit_el = d.createElement("credit");
    credit_el.setAttribute("page","1");
    Element credit_value = d.createElement("credit-words");
    credit_value.setAttribute("default-x","595.275");
    credit_value.setAttribute("default-y","1627.09");
    credit_value.setAttribute("font-size","24");
    credit_value.setAttribute("justify","center");
    credit_value.setAttribute("valign","top");
    credit_value.setTextContent(value);
    credit_el.appendChild(credit_value);
    return credit_el;
  }

  /**
   * Building score defaults
   *
   * @return <pre>Element</pre>
   */
  public final Element buildDefaults(Document d){
    Element defaults = d.createElement("defaults");
    Element scaling = d.createElement("scaling");
    Element millimeters = d.createElement("millimeters");
    millimeters.setTextContent("7.05556");
    Element tenths = d.createElement("tenths");
    tenths.setTextContent("40");
    scaling.appendChild(millimeters);
    scaling.appendChild(tenths);
    defaults.appendChild(scaling);
    Element pagelayout = d.createElement("page-layout");
    Element pageHeight = d.createElement("page-height");
    pageHeight.setTextContent("1683.78");
    pagelayout.appendChild(pageHeight);
    Element pageWidth = d.createElement("page-width");
    pageWidth.setTextContent("1190.55");
    pagelayout.appendChild(pageWidth);
    Element pageMarginEven = d.createElement("page-margins");
    pageMarginEven.setAttribute("type","even");
    Element leftMarginEven = d.createElement("left-margin");
    leftMarginEven.setTextContent("56.6929");
    pageMarginEven.appendChild(leftMarginEven);
    Element rightMarginEven = d.createElement("right-margin");
    rightMarginEven.setTextContent("56.6929");
    pageMarginEven.appendChild(rightMarginEven);
    Element topMarginEven = d.createElement("top-margin");
    topMarginEven.setTextContent("56.6929");
    pageMarginEven.appendChild(topMarginEven);
    Element bottomMarginEven = d.createElement("bottom-margin");
    bottomMarginEven.setTextContent("113.386");
    pageMarginEven.appendChild(bottomMarginEven);
    pagelayout.appendChild(pageMarginEven);
    Element pageMarginOdd = d.createElement("page-margins");
    pageMarginOdd.setAttribute("type","odd");
    Element leftMarginOdd = d.createElement("left-margin");
    leftMarginOdd.setTextContent("56.6929");
    pageMarginOdd.appendChild(leftMarginOdd);
    Element rightMarginOdd = d.createElement("right-margin");
    rightMarginOdd.setTextContent("56.6929");
    pageMarginOdd.appendChild(rightMarginOdd);
    Element topMarginOdd = d.createElement("top-margin");
    topMarginOdd.setTextContent("56.6929");
    pageMarginOdd.appendChild(topMarginOdd);
    Element bottomMarginOdd = d.createElement("bottom-margin");
    bottomMarginOdd.setTextContent("113.386");
    pageMarginOdd.appendChild(bottomMarginOdd);
    pagelayout.appendChild(pageMarginOdd);

    defaults.appendChild(pagelayout);

    return defaults;
  }

  /**
   * Building score identification
   *
   * @return <pre>Element</pre>
   */
  public final Element buildIdentification(Document d){
    // Date
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    // Locale.US keeps the date digits ASCII under any device locale. The date uses the device's
    // default time zone.
    Date date = Calendar.getInstance().getTime();
    // Initializing tags
    Element identification = d.createElement("identification"); // identification
    Element encoding = d.createElement("encoding"); // encoding
    Element encodingSoftware = d.createElement("software"); // software
    encodingSoftware.setTextContent("Sharpmony");
    Element encodingDate = d.createElement("encoding-date");
    encodingDate.setTextContent(dateFormat.format(date));
    encoding.appendChild(encodingSoftware);
    encoding.appendChild(encodingDate);
    identification.appendChild(encoding);
    return identification;
  }

  /**
   * Building score initial config
   *
   * @return <pre>Element</pre>
   */
  public final Element buildAttributes(Document d,ScoreConfig config){
    // Main container
    Element attributes = d.createElement("attributes");
    // Value assignment (divisions,key,beats,beat-type)
    Element divisions = d.createElement("divisions");
    // The musicxml divisions value is always 2 because of the 8th notes.
    divisions.setTextContent("2");
    // With divisions = 2, a duration of 1 is an eighth, 2 is a quarter and 3 is a dotted quarter,
    // matching the grid steps counted in exportScore.
    attributes.appendChild(divisions);
    // Key signature
    Element key = d.createElement("key");
    Element fifths = d.createElement("fifths"); // Key name.
    int signature = config.keySignature; // Key signature value pointer
    // MusicXML fifths range from -7 to +7. Out-of-range values are clamped, so 9 is written as 7.
    if(signature < -7) { signature = -7; }
    if(signature > +7) { signature = +7; }
    fifths.setTextContent(String.valueOf(signature));
    key.appendChild(fifths);
    Element mode = d.createElement("mode"); // Mode.
    String modeV = "minor";
    if(config.majorMode){ modeV = "major"; }
    mode.setTextContent(modeV);
    key.appendChild(mode);
    attributes.appendChild(key);
    // Time signature
    Element time = d.createElement("time");
    Element beats = d.createElement("beats"); // Subdivisions in a bar.
    // The time signature is config.divisions over config.beatUnit; for example, 3 and 4 write 3/4.
    beats.setTextContent(String.valueOf(config.divisions));
    time.appendChild(beats);
    Element beat_type = d.createElement("beat-type"); // Number value to divide the whole note.
    beat_type.setTextContent(String.valueOf(config.beatUnit));
    time.appendChild(beat_type);
    attributes.appendChild(time);
    // Staves
    // The score will have 2 staves, representing the treble and the bass clef.
    Element staves = d.createElement("staves"); // Number of staves.
    staves.setTextContent("2");
    attributes.appendChild(staves);
    // Clef
    Element clef = d.createElement("clef"); // The clef type. Set to the treble clef.
    // Clef numbers match the staff values set in buildNote: voices 1–2 sit on staff 1 with the G
    // clef, and voices 3–4 on staff 2 with the F clef.
    clef.setAttribute("number","1");
    Element sign = d.createElement("sign"); // The sign is to differentiate the different types.
    sign.setTextContent("G");
    clef.appendChild(sign);
    Element line = d.createElement("line"); // Line where the sign is.
    line.setTextContent("2");
    clef.appendChild(line);
    attributes.appendChild(clef);
    Element bassClef = d.createElement("clef");
    bassClef.setAttribute("number","2");
    Element bassSign = d.createElement("sign");
    bassSign.setTextContent("F");
    bassClef.appendChild(bassSign);
    Element bassLine = d.createElement("line");
    bassLine.setTextContent("4");
    bassClef.appendChild(bassLine);
    attributes.appendChild(bassClef);
    return attributes;
  }

  /**
   * Building score part list
   *
   * @return <pre>Element</pre>
   */
  public final Element buildPartList(Document d){
    Element partlist = d.createElement("part-list"); // part-list
    Element scorePart = d.createElement("score-part"); // score-part
    scorePart.setAttribute("id","P1");
    Element partName = d.createElement("part-name"); // part-name
    partName.setTextContent("piano");
    scorePart.appendChild(partName);
    Element partABV = d.createElement("part-abbreviation"); // part-abbreviation
    partABV.setTextContent("Pno.");
    scorePart.appendChild(partABV);
    Element scoreInstrument = d.createElement("score-instrument"); // score-instrument
    // The midi-instrument id must equal this score-instrument id for MusicXML to link the two.
    scoreInstrument.setAttribute("id","P1-I3");
    Element instName = d.createElement("instrument-name"); // instrument-name
    instName.setTextContent("Piano");
    scoreInstrument.appendChild(instName);
    scorePart.appendChild(scoreInstrument);
    Element midiInstrument = d.createElement("midi-instrument"); // midi-instrument
    midiInstrument.setAttribute("id","P1-I3");
    Element channel = d.createElement("midi-channel"); // midi-channel
    channel.setTextContent("1");
    midiInstrument.appendChild(channel);
    Element midiProgram = d.createElement("midi-program"); // midi-program
    midiProgram.setTextContent("1");
    midiInstrument.appendChild(midiProgram);
    Element volume = d.createElement("volume"); // volume
    volume.setTextContent("78.7402");
    midiInstrument.appendChild(volume);
    Element pan = d.createElement("pan");
    pan.setTextContent("0"); // pan
    midiInstrument.appendChild(pan);
    scorePart.appendChild(midiInstrument);
    partlist.appendChild(scorePart);
    return partlist;
  }

}
