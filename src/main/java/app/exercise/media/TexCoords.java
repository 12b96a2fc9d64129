package app.exercise.media;

/**
 * Each array holds two u,v pairs in 0..1: top-left, then bottom-right.
 */
public class TexCoords {

    public static final float[] UV_FULL = {
            0.000f, 0.000f, 		 					// top left
            1.000f, 1.000f, 		 					// bottom right
    };

    /**
     * The middle half of the width and the top quarter of the height.
     */
    public static final float[] UV_TOP = {
            0.250f, 0.00f, 		 					// top left
            0.750f, 0.25f, 		 					// bottom right
    };

    public static final float[] UV_BOTTOM = {
            0.250f, 0.75f,
            0.750f, 1.00f,
    };

    public static final float[] UV_BODY = {
            0.250f, 0.00f,
            0.750f, 1.00f,
    };
    /**
     * These have the same values as UV_BODY but are separate arrays, so editing one leaves the
     * others unchanged.
     */
    public static final float[] UV_BODY_ALT = {
            0.250f, 0.00f,
            0.750f, 1.00f,
    };
    public static final float[] UV_BODY_WIDE = {
            0.250f, 0.00f,
            0.750f, 1.00f,
    };


    /**
     * The head regions overlap: LOW spans 0.1-0.5, MID 0.5-0.9 and TOP 0.6-1.0.
     */
    public static final float[] UV_HEAD_TOP = {
            0.300f, 0.600f,
            0.700f, 1.000f
    };
    public static final float[] UV_HEAD_LOW = {
            0.300f, 0.1f,
            0.700f, 0.5f
    };
    public static final float[] UV_HEAD_MID = {
            0.300f, 0.5f,
            0.700f, 0.9f
    };
    public static final float[] UV_STEM_LOW = {
            0.300f, 0.0f,
            0.700f, 0.4f
    };

    public static final float[] UV_STEM_MID = {
            0.250f, 0.5f,
            0.750f, 1.00f,
    };
    public static final float[] UV_STEM_HALF = {
            0.250f, 0.00f,
            0.750f, 0.5f,
    };
    public static final float[] UV_STEM_UPPER = {
            0.250f, 0.5f,
            0.750f, 1f,
    };
	/**
	 * Same values as UV_STEM_HALF, but a separate array.
	 */
	public static final float[] UV_STEM_SHORT = {
			0.250f, 0.00f,
			0.750f, 0.5f,
	};
}
