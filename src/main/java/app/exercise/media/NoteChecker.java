package app.exercise.media;

public class NoteChecker {

  /**
   * The four tables must keep the same length, since every index is checked only against
   * trebleFlats.
   */
  public static final int trebleSharps[] = {1, 6, 4, 2, 7, 5, 3, 1, 6, 4, 2, 7, 5, 3, 1, 6, 4, 2, 7, 5};
  public static final int bassSharps[] = {5, 3, 1, 6, 4, 2, 7, 5, 3, 1, 6, 4, 2, 7, 5, 3, 1, 6, 4, 2};
  public static final int trebleFlats[] = {-7, -2, -4, -6, -1, -3, -5, -7, -2, -4, -6, -1, -3, -5, -7, -2, -4, -6, -1, -3};
  public static final int bassFlats[] = {-3, -5, -7, -2, -4, -6, -1, -3, -5, -7, -2, -4, -6, -1, -3, -5, -7, -2, -4, -6};

  /**
   * Voices 0 and 1 use the treble tables and all other voices use the bass ones. A zero key, or a
   * pitch outside 0..19, yields 0.
   */
  public static int checkThreshold(int pitch, int voice, int keySignature) {
    if (pitch < 0 || pitch >= trebleFlats.length) {
      return 0;
    }
    if (keySignature > 0) {
      if (voice == 0 || voice == 1) {
        if (keySignature >= trebleSharps[pitch]) {
          return 1;
        }
      } else {
        if (keySignature >= bassSharps[pitch]) {   // All other voices
          return 1;
        }
      }
    } else if (keySignature < 0) {
      if (voice == 0 || voice == 1) {
        if (keySignature <= trebleFlats[pitch]) {
          return -1;
        }
      } else {
        if (keySignature <= bassFlats[pitch]) {   // All other voices
          return -1;
        }
      }
    }
    return 0;
  }

  public static int[] markThresholds(int[] thresholds, int keySignature) {
    // The result always has 20 slots: more than 20 thresholds throws, and fewer thresholds leave the
    // remaining slots at 0.
    int[] alters = new int[trebleFlats.length];
    for (int i = 0; i < thresholds.length; i++) {
      if (keySignature > 0 && keySignature >= thresholds[i]) {
        alters[i] = 1;
      } else if (keySignature < 0 && keySignature <= thresholds[i]) {
        alters[i] = -1;
      } else {
        alters[i] = 0;
      }
    }
    return alters;
  }

}
