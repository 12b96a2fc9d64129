package app.editor;

import android.content.Context;
import android.graphics.Paint;

/**
 * Holds sizes, paint and column positions for drawing figures; every field except context starts unset.
 */
public class FigureStyle {
    public int spacing;
    public int padding;
    public int bottomMargin;
    public int height;
    public Paint paint;
    public int columnXs[];
    public Context context;

    public FigureStyle(Context context) {
        this.context = context;
    }
}
