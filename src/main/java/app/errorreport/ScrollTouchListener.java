/*
 * Lets a scroll view scroll inside a scrolling parent by asking its ancestors not to intercept the
 * touch. It returns false, so the view still handles the event.
 */
package app.errorreport;

import android.view.MotionEvent;
import android.view.View;

public class ScrollTouchListener implements View.OnTouchListener {
    public ScrollTouchListener(ErrorReportDetailsAdapter.DetailsHolder detailsHolder, ErrorReportDetailsAdapter adapter) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        view.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
