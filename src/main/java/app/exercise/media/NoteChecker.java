package app.exercise.media;

public class NoteChecker {

  /**
   * The four tables must keep the same length, since every index is checked only against
   * majorLower.
   */
  public static final int majorUpper[] = {1, 6, 4, 2, 7, 5, 3, 1, 6, 4, 2, 7, 5, 3, 1, 6, 4, 2, 7, 5};
  public static final int minorUpper[] = {5, 3, 1, 6, 4, 2, 7, 5, 3, 1, 6, 4, 2, 7, 5, 3, 1, 6, 4, 2};
  public static final int majorLower[] = {-7, -2, -4, -6, -1, -3, -5, -7, -2, -4, -6, -1, -3, -5, -7, -2, -4, -6, -1, -3};
  public static final int minorLower[] = {-3, -5, -7, -2, -4, -6, -1, -3, -5, -7, -2, -4, -6, -1, -3, -5, -7, -2, -4, -6};

  /**
   * Modes 0 and 1 use the major tables and all other modes use the minor ones. A zero note, or an
   * index outside 0..19, yields 0.
   */
  public static int checkThreshold(int signatureIndex, int mode, int note) {
    if (signatureIndex < 0 || signatureIndex >= majorLower.length) {
      return 0;
    }
    if (note > 0) {
      if (mode == 0 || mode == 1) {
        if (note >= majorUpper[signatureIndex]) {
          return 1;
        }
      } else {
        if (note >= minorUpper[signatureIndex]) {   // All other modes
          return 1;
        }
      }
    } else if (note < 0) {
      if (mode == 0 || mode == 1) {
        if (note <= majorLower[signatureIndex]) {
          return -1;
        }
      } else {
        if (note <= minorLower[signatureIndex]) {   // All other modes
          return -1;
        }
      }
    }
    return 0;
  }

  public static int[] markThresholds(int[] notes, int thresholdIndex) {
    // The result always has 20 slots: more than 20 notes throws, and fewer notes leave the
    // remaining slots at 0.
    int[] above = new int[majorLower.length];
    for (int i = 0; i < notes.length; i++) {
      if (thresholdIndex > 0 && thresholdIndex >= notes[i]) {
        above[i] = 1;
      } else if (thresholdIndex < 0 && thresholdIndex <= notes[i]) {
        above[i] = -1;
      } else {
        above[i] = 0;
      }
    }
    return above;
  }

}
