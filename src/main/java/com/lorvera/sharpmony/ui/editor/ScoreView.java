/*
 * Draws a four-voice score through a ScoreEditor and turns touches into edits of the notes grid,
 * indexed as notes[voice][column], and of the per-column figured basses. In NORMAL mode horizontal
 * drags scroll by changing shiftX. In INSERT mode drags move guide lines, and lifting the finger
 * inserts the chosen value at the touched line and column if the measure has room, then recenters
 * on the next rest. In EDIT mode a lift either moves the selected note to a new pitch or selects
 * the note under the finger. selectedPosition, {row, column} with -1 for none, is shared by touch
 * handling and the public setters, and results leave through EditorListener.
 */
package com.lorvera.sharpmony.ui.editor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.ui.handlers.EditorNoteSelectionListener;
import app.editor.EditMode;
import app.editor.FigureException;
import app.editor.ScoreEditor;
import app.model.FiguredBass;
import app.model.NoteProperties;
import app.model.ScoreConfig;
import app.music.notation.NoteValue;
import app.exercise.media.NoteChecker;
import app.util.AppUtils;

import com.lorvera.sharpmony.R;

public class ScoreView extends View {
   private static final String LOG_TAG = ScoreView.class.getSimpleName();

   /**
    * Does the layout lookups (columns, measures, lines, x positions) and the drawing for this
    * view. It also performs the edit operations on the notes grid.
    */
   public ScoreEditor scoreLayout;
   public EditMode mode = EditMode.NORMAL;
   /**
    * Passed to the ScoreEditor constructor while still false. In insert and value changes it
    * enables ties only together with autoTie outside rest mode, and a repitched note's locked flag
    * is set to it.
    */
   public boolean inputActive = false;
   public boolean autoTie;
   /**
    * -1 means no drag is in progress. In NORMAL mode it is the reference x for scrolling; in the
    * other modes lastX and lastY hold the last move position used for guides and insertion.
    */
   public float lastX = -1;
   public float lastY = -1;
   /**
    * Row and column of the selected note, with {-1, -1} meaning nothing is selected. The view
    * replaces this array rather than writing into it.
    */
   public int[] selectedPosition;
   /**
    * Horizontal scroll offset applied when drawing. Touch x values are turned into score x by
    * subtracting it.
    */
   public float shiftX = 0;
   /**
    * Rows are the four voices, columns are time slots, and a null cell is empty. Must be assigned
    * before touches or drawing reach it.
    */
   public NoteProperties[][] notes;
   public FiguredBass[] figuredBasses;
   /**
    * -1 until assigned. Used to clamp scrolling and to center the next rest after an insert.
    */
   public int viewWidth = -1;
   public ScoreConfig scoreConfig;
   /**
    * "btas" makes the post-insert voice search run from voice 3 down to 0. Any other value runs it
    * from 0 up to 3.
    */
   public String voiceMode;
   public EditorListener editorListener;

   /**
    * Value to insert. While it is null, a tap in INSERT mode inserts nothing.
    */
   public NoteValue noteType;
   /**
    * -3 is the value the code also stores in a note's alter when the note has no explicit
    * accidental.
    */
   public int accidentalSelected = -3;
   public boolean dotted;
   /**
    * Voice, 0 to 3, that receives inserted notes and whose line grid is used for pitch lookup.
    */
   public int voice = 0;

   public boolean shadedNotes;

   public boolean restMode;

   public boolean colorVoices;

   /**
    * Enable flags for the four voices. They are given to the ScoreEditor, whose voiceEnabled is
    * what the touch code reads.
    */
   public boolean[] voiceEnabled;

   /**
     * Constructor
     * @param context Android context
     */
   public ScoreView(Context context, AttributeSet attrs) {
      super(context, attrs);
      // The shaded-notes preference is read once here, with a default of true. Later preference
      // changes are not picked up by an existing view.
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
      shadedNotes = sharedPref.getBoolean(context.getString(R.string.pref_editor_shaded_notes), true);
      this.voiceEnabled = new boolean[] {true, true, true, true};
      this.scoreLayout = new ScoreEditor(context, voiceEnabled, inputActive);
      this.dotted = false;
      this.restMode = false;
      this.colorVoices = false;
      // Starts with no selection so hasSelection is false until a note is picked.
      this.selectedPosition = new int[] { -1, -1};
      this.voiceMode = AppUtils.getVoiceModePreference(context);
   }
   public void setEditorListener(EditorListener editorListener) {
      this.editorListener = editorListener;
   }

   @Override
   public void onDraw(Canvas canvas) {
      try {
         // The score is drawn first so the guides appear on top of it. A FigureException from any
         // of these calls finishes the hosting Activity, which assumes the context is an Activity.
         scoreLayout.draw(canvas, notes, figuredBasses, shiftX, colorVoices, shadedNotes);
         if (mode == EditMode.INSERT) {
            Log.i(LOG_TAG, "lastX: " + lastX);
            scoreLayout.drawGuides(canvas, lastX, shiftX, lastY, true);
         }
         if (hasSelection()) {
            scoreLayout.drawGuides(canvas, lastX, shiftX, lastY, false);
         }
      } catch (FigureException exception) {
         ((Activity) getContext()).finish();
      }
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      boolean needsRedrawing = false;
      final float x, y;
      // NORMAL mode only scrolls. The first move of a gesture only records its x, so the distance
      // from the previous gesture is not applied as a jump.
      if (this.mode == EditMode.NORMAL) {
         switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
               x = event.getX();
               if (this.lastX == -1) {
                  this.lastX = x;
                  return true;
               }
               // Moves of 1 pixel or less are ignored without updating lastX, so slow drags still
               // add up. For example, with lastX 100, x 101 is skipped and x 102 then shifts by 2.
               if (Math.abs(x - this.lastX) > 1) {
                  this.shiftX += x - this.lastX;
                  // Only an upper bound is applied, which stops the score's start from moving past
                  // the middle of the view.
                  if (shiftX > viewWidth / 2f) {
                     shiftX = viewWidth / 2f;
                  }
                  Log.i(LOG_TAG, "Last: ");
                  Log.i(LOG_TAG, "shiftX: " + shiftX);
                  this.lastX = x;
                  needsRedrawing = true;
               }
               break;
            case MotionEvent.ACTION_UP:
               this.lastX = -1;
               break;

         }
      } else {
         // In INSERT and EDIT modes a move only records the position and redraws so the guides
         // follow the finger.
         switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
               this.lastX = event.getX();
               this.lastY = event.getY();
               needsRedrawing = true;
               break;
            case MotionEvent.ACTION_UP:
               if (mode == EditMode.INSERT) {
                  // Insertion uses the position of the last move, not the coordinates of the up
                  // event.
                  int touchX = (int) lastX;
                  int touchY = (int) lastY;
                  boolean tie = inputActive && autoTie && !restMode;
                  Integer[] insertPosition;
                  if (this.noteType != null) {
                     int pitch;
                     // In rest mode the vertical position is ignored and the pitch stays -1.
                     if (!restMode) {
                        pitch = scoreLayout.findLineIndex(touchY, this.voice);
                     } else {
                        pitch = -1;
                     }
                     // Without a valid line outside rest mode, findLineIndex gives -1 and nothing
                     // is inserted.
                     if (pitch > -1 || restMode) {
                        NoteValue insertType = dotted ? AppUtils.getDottedNoteType(this.noteType) : this.noteType;
                        // findColumnAt works in score coordinates, so shiftX is removed first. It
                        // returns -1 when the touch is off any column.
                        int column = scoreLayout.findColumnAt((int) (touchX - shiftX));
                        int startColumn;
                        if (column != -1) {
                           // measureIndexAt is 1-based, and this is the first column after the touched
                           // measure. For example, with 8 columns per measure, column 10 is in
                           // measure 2, giving (2-1)*8+8 = 16.
                           int measureEnd = (scoreLayout.measureIndexAt(column) - 1) * scoreLayout.slotsPerMeasure + scoreLayout.slotsPerMeasure;
                           // Both duration and the free count are measured in columns. Rests count
                           // as free, so a note may replace them. The count stops at the first
                           // real note: for example, a duration of 4 at column 10, with column 13
                           // holding a note and a measure end of 16, gives 3 free columns, and the
                           // insert is refused.
                           int duration = AppUtils.getNoteSubdivision(insertType);
                           int freeColumns = 0;
                           boolean occupied = false;
                           startColumn = column;
                           // Count the free places (empty or rests) up to the end of the measure
                           for (; column < measureEnd && !occupied; column++) {
                              NoteProperties cell = notes[this.voice][column];
                              if (cell != null && !AppUtils.isRestType(cell.noteType)) {
                                 occupied = true;
                              } else {
                                 freeColumns++;
                              }
                           }
                           if (duration > freeColumns) {
                              startColumn = -1;
                           }
                        } else {
                           startColumn = -1;
                        }
                        if (startColumn != -1) {
                           int measureStart = (scoreLayout.measureIndexAt(startColumn) - 1) * scoreLayout.slotsPerMeasure;
                           // Voices 0 and 1 share one staff and voices 2 and 3 the other.
                           // Accidentals are looked up across both voices of the inserting voice's
                           // staff.
                           int[] staffVoices = this.voice != 0 && this.voice != 1 ? new int[] {2, 3} : new int[] {0, 1};
                           boolean found = false;
                           int alter = -3;
                           // Reuse the accidental of a previous note with the same pitch in this measure and staff
                           for (int col = startColumn; col >= measureStart && !found; col--) {
                              for (int staffVoice : staffVoices) {
                                 NoteProperties cell = notes[staffVoice][col];
                                 if (cell != null && !cell.rest && cell.pitch == pitch && cell.alter != -3) {
                                    alter = cell.alter;
                                    found = true;
                                 }
                              }
                           }
                           if (!found) {
                              // With no earlier accidental on this pitch in the measure, the
                              // alteration comes from the key signature.
                              alter = NoteChecker.checkThreshold(pitch, this.voice, scoreLayout.score.keySignature);
                           }
                           Log.i(ScoreEditor.TAG, "Add Note Voice=" + (this.voice + 1) + " | Pitch=" + pitch + " | Alter=" + alter + " | Type=" + insertType);
                           // insertNote returns the {row, column} where the note landed, or null.
                           // Rests are then regrouped in that measure.
                           insertPosition = scoreLayout.insertNote(notes, insertType, startColumn, pitch, this.voice, alter, accidentalSelected, restMode, tie, true);
                           // Rest mode passes the insert column to groupRests; otherwise -1
                           // is passed.
                           scoreLayout.groupRests(notes, scoreLayout.measureIndexAt(startColumn), this.voice, !restMode ? -1 : startColumn);
                        } else {
                           Log.i(ScoreEditor.TAG, "Add Note: there's no room for the note.");
                           insertPosition = null;
                        }
                     } else {
                        insertPosition = null;
                     }
                  } else {
                     insertPosition = null;
                  }
                  // When a new note is inserted, shiftX moves so that the next place to fill is at the center
                  if (insertPosition != null && notes[insertPosition[0]][insertPosition[1]] != null) {
                     // Staff rows reported to the listener are 1-based, so voice 0 becomes 1.
                     int staffLine = insertPosition[0] + 1;
                     int pitch = notes[insertPosition[0]][insertPosition[1]].pitch;
                     int alter = notes[insertPosition[0]][insertPosition[1]].soundingAlter;
                     NoteValue noteType = notes[insertPosition[0]][insertPosition[1]].noteType;
                     int row = insertPosition[0];
                     int col = insertPosition[1];
                     int measureEnd = (scoreLayout.measureIndexAt(col) - 1) * scoreLayout.slotsPerMeasure + scoreLayout.slotsPerMeasure;
                     int position;
                     // Voice of the next rest in the measure, searched in the order of the voice mode
                     findVoice:
                     {
                        // Looks for the first later placeholder, a cell whose value is a rest type
                        // but whose rest flag is false. The search runs from the inserted column
                        // to the measure end. In the inserted column itself, only voices after the
                        // inserted row in search order count. When the last column is reached at
                        // the final voice of the order, the search wraps to the first voice. If
                        // nothing matches, position ends as -1 and voice 0 is selected.
                        if (voiceMode != null && voiceMode.equals("btas")) {
                           for (int column = col; column < measureEnd; column++) {
                              for (position = 3; position >= 0; position--) {
                                 if (scoreLayout.voiceEnabled[position]) {
                                    if ((column != col || row > position) && notes[position][column] != null
                                          && !notes[position][column].rest && AppUtils.isRestType(notes[position][column].noteType)) {
                                       break findVoice;
                                    }
                                    if (column + 1 == measureEnd && position == 0) {
                                       position = 3;
                                       break findVoice;
                                    }
                                 }
                              }
                           }
                        } else {
                           for (int column = col; column < measureEnd; column++) {
                              for (position = 0; position < 4; position++) {
                                 if (scoreLayout.voiceEnabled[position]) {
                                    if ((column != col || row < position) && notes[position][column] != null
                                          && !notes[position][column].rest && AppUtils.isRestType(notes[position][column].noteType)) {
                                       break findVoice;
                                    }
                                    if (column + 1 == measureEnd && position == 3) {
                                       position = 0;
                                       break findVoice;
                                    }
                                 }
                              }
                           }
                        }
                        position = -1;
                     }
                     // The listener must be an EditorNoteSelectionListener here, since it is cast
                     // to reach the activity.
                     editorListener.onNotePlayed(noteType, staffLine, pitch, alter);
                     ((EditorNoteSelectionListener) editorListener).activity.selectVoice(position != -1 ? position : 0);
                     // X position of the next rest after the inserted note
                     int column = col;
                     search:
                     while (true) {
                        notFound:
                        {
                           if (column < notes[row].length) {
                              for (int i = 0; i < 4; i++) {
                                 if (scoreLayout.voiceEnabled[i]) {
                                    if (column == col) {
                                       if (notes[i][column] != null && !AppUtils.isNoteType(notes[i][column].noteType)) {
                                          break notFound;
                                       }
                                    } else if (notes[i][column] != null && !notes[i][column].rest
                                          && AppUtils.isRestType(notes[i][column].noteType)) {
                                       int[] positions = scoreLayout.noteXs;
                                       if (column < positions.length) {
                                          position = positions[column];
                                          break search;
                                       }
                                    }
                                 }
                              }
                              column++;
                              continue;
                           }
                        }
                        position = -1;
                        break;
                     }
                     if (position > -1) {
                        // Puts that x at the view's middle using integer division. For example,
                        // width 1080 and x 700 give 540 - 700 = -160, so the slot is drawn at 540.
                        this.shiftX = viewWidth/2 - position;
                        Log.i(LOG_TAG, "shiftX new: " + this.shiftX);
                     }
                  }
               }
               // Checked separately from the INSERT branch. With a selection the lift first tries
               // a repitch; if that does not happen, it becomes a new hit test.
               if (this.mode == EditMode.EDIT) {
                  boolean moved = false;
                  if (hasSelection()) {
                     // Change the pitch of the selected note under the touch
                     if (notes != null) {
                        int column = scoreLayout.findColumnAt(event.getX() - this.shiftX);
                        if (column != -1) {
                           // Only the first selected note-type cell in the touched column,
                           // scanning rows from 0, is moved.
                           for (int row = 0; row < notes.length; row++) {
                              NoteProperties note = notes[row][column];
                              if (note != null && AppUtils.isNoteType(note.noteType) && note.selected) {
                                 int pitch = scoreLayout.findLineIndex((int) event.getY(), row);
                                 // The pitch changes only when the touch is on a line, the line
                                 // differs from the current pitch, and that pitch can be placed on
                                 // the note's staff.
                                 if (pitch != -1 && pitch != note.pitch && scoreLayout.getNoteY(pitch, row) != -1) {
                                    note.pitch = pitch;
                                    // Any explicit accidental is dropped and the sounding
                                    // alteration is taken from the key. After that, positions,
                                    // accidentals and tie slots are refreshed in that order.
                                    note.alter = -3;
                                    note.locked = inputActive;
                                    note.soundingAlter = NoteChecker.checkThreshold(pitch, row, scoreLayout.score.keySignature);
                                    scoreLayout.computeNotePositions(notes, -1, column);
                                    scoreLayout.updateAccidentals(notes, row, column);
                                    NoteValue type = note.noteType;
                                    scoreLayout.fillTieSlots(notes, type, row, column, note.pitch, note.soundingAlter, AppUtils.getNoteSubdivision(type));
                                    Log.i(ScoreEditor.TAG, "Pitch: " + pitch + " | Alter: " + note.soundingAlter);
                                    notes[row][column] = note;
                                    moved = true;
                                    break;
                                 }
                              }
                           }
                        }
                     }
                     if (moved) {
                        // The listener is told about the cell in selectedPosition, which stays
                        // selected after the move.
                        if (notes[selectedPosition[0]][selectedPosition[1]] != null) {
                           int staffLine = selectedPosition[0] + 1;
                           int pitch = notes[selectedPosition[0]][selectedPosition[1]].pitch;
                           int alter = notes[selectedPosition[0]][selectedPosition[1]].soundingAlter;
                           NoteValue noteType = notes[selectedPosition[0]][selectedPosition[1]].noteType;
                           editorListener.onNotePlayed(noteType, staffLine, pitch, alter);
                        }
                     }
                  }
                  if (!moved) {
                     Log.i(ScoreEditor.TAG, "Select Note");
                     scoreLayout.clearMarks(notes);
                     // For voice 1 or 3 the odd voice of each staff is tried before the even one,
                     // so overlapping heads resolve toward the current voice's side.
                     int[] voiceOrder = this.voice != 0 && this.voice != 2 ? new int[] {1, 0, 3, 2} : new int[] {0, 1, 2, 3};
                     int touchX = (int) (event.getX() - this.shiftX);
                     int index = 0;
                     int measure;
                     // Find the measure under the touch; 0 when outside
                     while (true) {
                        int[] measureBounds = scoreLayout.measureXs;
                        if (index >= measureBounds.length - 1) {
                           measure = 0;
                           break;
                        }
                        if (touchX >= measureBounds[index]) {
                           measure = index + 1;
                           if (touchX < measureBounds[measure]) {
                              break;
                           }
                        }
                        index++;
                     }
                     int[] newPosition;
                     search:
                     {
                        if (measure > 0) {
                           int columnsPerMeasure = scoreLayout.slotsPerMeasure;
                           measure--;
                           int column = measure * columnsPerMeasure;
                           int end = columnsPerMeasure + column;
                           Log.i(ScoreEditor.TAG, "Position Selected: x=" + touchX + " y=" + event.getY());
                           for (; column < end; column++) {
                              for (int i = 0; i < 4; i++) {
                                 int row = voiceOrder[i];
                                 // Cells flagged rest are never hit, so rests cannot be selected
                                 // by touch.
                                 if (notes[row][column] != null && !notes[row][column].rest) {
                                    Rect bounds = notes[row][column].bounds;
                                    // Bounds are compared in score coordinates because touchX
                                    // already has shiftX removed.
                                    if (bounds.contains(touchX, (int) event.getY())) {
                                       Log.i(ScoreEditor.TAG, "Position Selected Bounds left=" + bounds.left + " top=" + bounds.top
                                             + " right=" + bounds.right + " bottom" + bounds.bottom);
                                       newPosition = new int[] {row, column};
                                       break search;
                                    }
                                 }
                              }
                           }
                        }
                        newPosition = new int[] {-1, -1};
                     }
                     if (newPosition[0] != -1 && newPosition[1] != -1) {
                        NoteProperties note = notes[newPosition[0]][newPosition[1]];
                        if (note != null) {
                           // A note is selectable if its voice is enabled and it is not tied;
                           // interactive allows any note. && binds tighter than ||.
                           if (scoreLayout.voiceEnabled[newPosition[0]] && !note.locked || scoreLayout.interactive) {
                              note.selected = true;
                           } else {
                              newPosition = new int[] {-1, -1};
                           }
                        }
                     }
                     // A miss, or a note that cannot be selected, stores {-1, -1}, which clears
                     // any previous selection.
                     selectedPosition = newPosition;
                  }
                  if (this.editorListener != null) {
                     // The listener hears the outcome of both the repitch path and the selection
                     // path, including {-1, -1}.
                     editorListener.onNoteSelected(selectedPosition[0], selectedPosition[1]);
                  }
               }
               // Both coordinates go back to -1 after every lift in these modes, so the next
               // gesture starts fresh.
               this.lastX = -1;
               this.lastY = -1;
               needsRedrawing = true;
               break;

            case MotionEvent.ACTION_DOWN:
               y = event.getY();
               // The exit check only runs in EDIT mode when nothing is selected.
               if (mode == EditMode.EDIT && !hasSelection()) {
                  // Leave the edit mode when touching outside the staves
                  int touchY = (int) y;
                  int[] upperLines = scoreLayout.upperLineBounds;
                  boolean exit;
                  // The staves count as everything from the upper staff's top line to its bottom
                  // line, and from the lower staff's top line to its bottom line. Any other touch,
                  // including one in the gap between the staves, leaves edit mode. For example,
                  // with the upper staff at 100-180 and the lower at 300-380, y 150 stays, while y
                  // 250 and y 400 exit.
                  if (touchY >= upperLines[0] && (touchY <= upperLines[upperLines.length - 1] || touchY >= scoreLayout.lowerLineBounds[0])) {
                     int[] lowerLines = scoreLayout.lowerLineBounds;
                     exit = touchY > lowerLines[lowerLines.length - 1];
                  } else {
                     exit = true;
                  }
                  if (exit) {
                     this.resetEditing();
                     ((EditorNoteSelectionListener) editorListener).activity.setEditMode(EditMode.NORMAL);
                  }
               }
            break;
         }
      }
      if (needsRedrawing) {
         this.invalidate();
      }
      // Always consumes the event so the view keeps receiving the rest of the gesture.
      return true;
    }

   public void setNoteTypeSelected(NoteValue noteType) {
      this.noteType = noteType;
   }

   public void setAccidentalSelected(int accidental) {
      this.accidentalSelected = accidental;
   }

   /**
    * Acts as a toggle: choosing the accidental the note already has stores -3 and removes it. When
    * setNoteAlter reports a change, the note is reported, and then the selection is cleared and
    * announced as {-1, -1}.
    */
   public void setAccidentalSelectedNote(int accidental) {
      if (hasSelection()) {
         int newAlter = notes[selectedPosition[0]][selectedPosition[1]].alter == accidental ? -3 : accidental;
         boolean changed = scoreLayout.setNoteAlter(notes, newAlter, selectedPosition[0], selectedPosition[1]);
         if (changed && this.editorListener != null) {
            int staffLine = selectedPosition[0] + 1;
            int pitch = notes[selectedPosition[0]][selectedPosition[1]].pitch;
            int alter = notes[selectedPosition[0]][selectedPosition[1]].soundingAlter;
            NoteValue noteType = notes[selectedPosition[0]][selectedPosition[1]].noteType;
            editorListener.onNotePlayed(noteType, staffLine, pitch, alter);
            clearSelection();
            editorListener.onNoteSelected(-1, -1);
         }
         this.invalidate();
      }
   }

   /**
    * Changes the value of the selected note. A null type with addDot set switches to the
    * dotted value of the current type.
    */
   public void applyNoteType(NoteValue editorNoteType, boolean addDot) {
      if (hasSelection()) {
         int row = selectedPosition[0];
         int col = selectedPosition[1];
         boolean tie = inputActive && autoTie && !restMode;
         boolean drawingIsNeeded = false;
         NoteProperties note = notes[row][col];
         if (note != null) {
            // A change is allowed when the voice is enabled, in interactive mode, or in rest mode.
            if (scoreLayout.interactive || scoreLayout.voiceEnabled[row] || restMode) {
               NoteValue newType;
               // A null type without addDot leaves newType null.
               if (editorNoteType == null && addDot) {
                  newType = AppUtils.getDottedNoteType(note.noteType);
               } else {
                  newType = editorNoteType;
               }
               int oldDuration = AppUtils.getNoteSubdivision(note.noteType);
               int newDuration = AppUtils.getNoteSubdivision(newType);
               int measureEnd = (scoreLayout.measureIndexAt(col) - 1) * scoreLayout.slotsPerMeasure + scoreLayout.slotsPerMeasure;
               // end is exclusive. For example, with 8 columns per measure, col 20 is in measure
               // 3, so measureEnd is 24; a duration of 4 fits because end is 24, and a duration of
               // 6 does not because end is 26.
               int end = newDuration + col;
               // The new value has to fit in the measure without overlapping tied notes
               boolean fits = end <= measureEnd;
               // Tied cells block the change only when interactive is off. The check includes the
               // selected column itself.
               if (fits && !scoreLayout.interactive) {
                  for (int column = col; column < end; column++) {
                     if (notes[row][column] != null && notes[row][column].locked) {
                        fits = false;
                        break;
                     }
                  }
               }
               if (fits) {
                  if (newDuration > oldDuration) {
                     // Clears over the longer of the old and new durations, so no cell of either
                     // value is left behind.
                     scoreLayout.clearNotes(notes, row, col, newDuration, false);
                  } else {
                     scoreLayout.clearNotes(notes, row, col, oldDuration, false);
                  }
                  // A rest carries no pitch of its own: pitch -1, voice 0 and alter -3.
                  if (restMode) {
                     newType = AppUtils.toRestNoteType(newType);
                     note.alter = -3;
                     note.soundingAlter = 0;
                     note.pitch = -1;
                  } else if (AppUtils.isRestType(note.noteType)) {
                     int pitch;
                     if (row != 0 && row != 2) {
                        pitch = 13;
                     } else {
                        pitch = 9;
                     }
                     note.headY = scoreLayout.getNoteY(pitch, row);
                     note.pitch = pitch;
                     note.soundingAlter = NoteChecker.checkThreshold(pitch, row, scoreLayout.score.keySignature);
                  } else {
                     scoreLayout.updateAccidentals(notes, row, col);
                  }
                  // The new value is stored before accidentals, positions and tie slots are
                  // recomputed, because those steps read it.
                  note.noteType = newType;
                  scoreLayout.updateAccidentals(notes, row, col);
                  note.selected = false;
                  // The edited cell is tied only under the same conditions as an insert.
                  note.locked = tie;
                  note.drawableId = AppUtils.getNoteDrawableId(newType, row);
                  scoreLayout.computeNotePositions(notes, -1, col);
                  scoreLayout.fillTieSlots(notes, newType, row, col, note.pitch, note.soundingAlter, newDuration);
                  // The measure is only rearranged when the duration changes. Rest mode keeps the
                  // edited column.
                  if (newDuration != oldDuration) {
                     int measure = scoreLayout.measureIndexAt(col);
                     if (!restMode) {
                        scoreLayout.groupRests(notes, measure, row, -1);
                     } else {
                        scoreLayout.groupRests(notes, measure, row, col);
                     }
                  }
                  if (scoreLayout.interactive && !scoreLayout.voiceEnabled[row]) {
                     // In interactive mode, edits to a disabled voice are also written to the
                     // staves through copyNotesToStaves.
                     scoreLayout.copyNotesToStaves(notes, col, row);
                  }
                  scoreLayout.clearEmptyTexts(notes, figuredBasses, col);
                  drawingIsNeeded = true;
               }
            }
         }
         // The selection is dropped only after a change was made. The view still redraws either
         // way.
         if (drawingIsNeeded && this.editorListener != null) {
            this.clearSelection();
            editorListener.onNoteSelected(-1, -1);
         }
         this.invalidate();
      }
   }

   public void setVoice(int voice) {
      // Moves the selection to the same column in the new voice. If that cell is a rest,
      // findNonRestPosition picks the cell instead. If the cell is empty, or no such position is
      // found, the old selection stays. The current voice is updated in every case.
      if (hasSelection() && this.voice != voice) {
         int col = selectedPosition[1];
         int[] newSelectedPosition = {-1, -1};
         if (notes[voice][col] != null) {
            if (!notes[voice][col].rest) {
               scoreLayout.clearMarks(notes);
               notes[voice][col].selected = true;
               newSelectedPosition = new int[] {voice, col};
            } else {
               newSelectedPosition = AppUtils.findNonRestPosition(notes, voice, col);
               if (newSelectedPosition[0] != -1 && newSelectedPosition[1] != -1) {
                  scoreLayout.clearMarks(notes);
                  notes[newSelectedPosition[0]][newSelectedPosition[1]].selected = true;
               }
            }
         }
         if (newSelectedPosition[0] != -1 && newSelectedPosition[1] != -1) {
            selectedPosition = newSelectedPosition;
            this.invalidate();
         }
      }
      this.voice = voice;
   }

   public boolean hasSelection() {
      return selectedPosition[0] != -1 && selectedPosition[1] != -1;
   }

   public void resetEditing() {
      // Clears the selection before setMode, which also clears the marks when leaving EDIT, and
      // then tells the listener there is none.
      clearSelection();
      setMode(EditMode.NORMAL);
      if (this.editorListener != null) {
         editorListener.onNoteSelected(-1, -1);
      }
   }

   public void clearSelection() {
      selectedPosition = new int[] { -1, -1};
   }

   public FiguredBass getFiguredBassSelectedNote() {
      if (hasSelection()) {
         // Figured basses are indexed by column only, so every voice in a column shares one
         // figure.
         return figuredBasses[selectedPosition[1]];
      }
      return null;
   }

   public NoteProperties getNoteSelected() {
      if (hasSelection()) {
         return notes[selectedPosition[0]][selectedPosition[1]];
      }
      return null;
   }

   public int[] getNoteSelectedPosition() {
      // Returns the array the view currently holds. Later selection changes replace it instead of
      // updating this one.
      return selectedPosition;
   }

   public NoteProperties[][] getNotes() {
      return notes;
   }

   public FiguredBass[] getScoreFiguredBasses() {
      return figuredBasses;
   }

   public void setFiguredBassSelectedNote(FiguredBass figuredBass) {
      if (hasSelection()) {
         figuredBasses[selectedPosition[1]] = figuredBass;
         this.invalidate();
      }
   }

   @Override
   public void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
   }

   public void setMode(EditMode mode) {
      // Leaving EDIT clears the note marks and redraws, but keeps selectedPosition. resetEditing
      // also clears it.
      if (this.mode == EditMode.EDIT && mode != EditMode.EDIT) {
         this.scoreLayout.clearMarks(notes);
         this.invalidate();
      }
      this.mode = mode;
   }

   /**
    * Receives the view's results. onTouchEvent additionally casts it to
    * EditorNoteSelectionListener to change the activity's voice and mode.
    */
   public interface EditorListener {
      /** A cell was selected, or {-1, -1} for none. */
      void onNoteSelected(int row, int column);

      /** A note was entered or changed: its value, staff row (1-4), pitch index and alteration. */
      void onNotePlayed(NoteValue noteType, int staffLine, int pitch, int alter);
   }
}
