/*
 * Click handler that moves the fragment's NavController from the nav_new destination to the list
 * screen along action_new_to_list_fragment, with no arguments.
 */
package app.errorreport;

import android.view.View;

import com.lorvera.sharpmony.R;
import com.lorvera.sharpmony.ui.errorreport.ErrorReportNewFragment;

public final class ReportListClickListener implements View.OnClickListener {
    /**
     * Its navController is read twice per click, once for the null check and once for the id.
     */
    public final ErrorReportNewFragment fragment;

    public ReportListClickListener(ErrorReportNewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The action is taken only when getCurrentDestination() is non-null and its id equals R.id.nav_new. Any other
        // click is ignored.
        if (fragment.navController.getCurrentDestination() != null
                && fragment.navController.getCurrentDestination().getId() == R.id.nav_new){
            fragment.navController.navigate(R.id.action_new_to_list_fragment, null);
        }
    }
}
