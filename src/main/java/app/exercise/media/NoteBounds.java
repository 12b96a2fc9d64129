/*
 * Constant rectangles on a unit box, one for each note or rest shape and for each up or down
 * variant. Each array is read by index: left x and top y first, then right x and bottom y. Every
 * array is public and mutable, so a write changes the value for all readers.
 */
package app.exercise.media;

/**
 * Each array holds two x,y pairs in 0..1: top-left, then bottom-right.
 */
public class NoteBounds {

    /**
     * The whole unit box.
     */
    public static final float[] FULL = {
            0.000f, 0.000f, 		 					// top left
            1.000f, 1.000f, 		 					// bottom right
    };

    /**
     * The middle half of the width and the top quarter of the height.
     */
    public static final float[] WHOLE_DOWN = {
            0.250f, 0.00f, 		 					// top left
            0.750f, 0.25f, 		 					// bottom right
    };

    /**
     * Mirror of WHOLE_DOWN: the same width, but the bottom quarter of the height, with y running
     * from 0.75 to 1.0.
     */
    public static final float[] WHOLE_UP = {
            0.250f, 0.75f,
            0.750f, 1.00f,
    };

    /**
     * Middle half of the width at full height; for example, a box 40 wide maps to x 10 to 30.
     */
    public static final float[] HALF = {
            0.250f, 0.00f,
            0.750f, 1.00f,
    };
    /**
     * These have the same values as HALF but are separate arrays, so editing one leaves the
     * others unchanged.
     */
    public static final float[] QUARTER = {
            0.250f, 0.00f,
            0.750f, 1.00f,
    };
    public static final float[] EIGHTH = {
            0.250f, 0.00f,
            0.750f, 1.00f,
    };


    /**
     * The rest regions overlap: REST_HALF_UP spans 0.1-0.5, REST_HALF_DOWN 0.5-0.9 and
     * REST_WHOLE_UP 0.6-1.0.
     */
    public static final float[] REST_WHOLE_UP = {
            0.300f, 0.600f,
            0.700f, 1.000f
    };
    public static final float[] REST_HALF_UP = {
            0.300f, 0.1f,
            0.700f, 0.5f
    };
    public static final float[] REST_HALF_DOWN = {
            0.300f, 0.5f,
            0.700f, 0.9f
    };
    /**
     * Mirror of REST_WHOLE_UP about the middle: 0.6 to 1.0 becomes 0.0 to 0.4.
     */
    public static final float[] REST_WHOLE_DOWN = {
            0.300f, 0.0f,
            0.700f, 0.4f
    };

    /**
     * Middle half of the width, bottom half of the height.
     */
    public static final float[] REST_QUARTER_DOWN = {
            0.250f, 0.5f,
            0.750f, 1.00f,
    };
    /**
     * Mirror of REST_QUARTER_DOWN: top half instead of bottom half.
     */
    public static final float[] REST_QUARTER_UP = {
            0.250f, 0.00f,
            0.750f, 0.5f,
    };
    /**
     * Same values as REST_QUARTER_DOWN, kept as its own array.
     */
    public static final float[] REST_EIGHTH_DOWN = {
            0.250f, 0.5f,
            0.750f, 1f,
    };
	/**
	 * Same values as REST_QUARTER_UP, but a separate array.
	 */
	public static final float[] REST_EIGHTH_UP = {
			0.250f, 0.00f,
			0.750f, 0.5f,
	};
}
