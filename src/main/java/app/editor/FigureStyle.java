package app.editor;

import android.content.Context;
import android.graphics.Paint;

/**
 * Holds sizes, paint and colors for drawing figures; every field except context starts unset.
 */
public class FigureStyle {
    public int spacing;
    public int padding;
    public int width;
    public int height;
    public Paint paint;
    public int colors[];
    public Context context;

    public FigureStyle(Context context) {
        this.context = context;
    }
}
