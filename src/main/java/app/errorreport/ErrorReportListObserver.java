package app.errorreport;

import android.view.View;

import androidx.lifecycle.Observer;

import app.model.ExerciseSummary;
import app.net.model.ErrorReportsResult;

import com.lorvera.sharpmony.R;
import com.lorvera.sharpmony.ui.errorreport.ErrorReportListFragment;

import java.util.List;

/**
 * Observer para la lista de error reports
 */
public class ErrorReportListObserver implements Observer {

    public final ErrorReportListFragment fragment;

    public ErrorReportListObserver(
            ErrorReportListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {

        List<ExerciseSummary> reports;
        ErrorReportsResult result = (ErrorReportsResult) o;

        // On error, the list and progress bar are hidden and the empty view is shown before any
        // message, so the screen never stays on the progress bar.
        if (result != null && result.state == 2) {
            //error en get

            //hide recycler
            fragment.recyclerView.setVisibility(View.GONE);
            fragment.emptyView.setVisibility(View.VISIBLE);

            //hide progress bar
            fragment.progressBar.setVisibility(View.GONE);

            switch (result.code) {
                case 2: //token nulo
                    ErrorReportListFragment.showToast(fragment, fragment.getString(R.string.err_token_null));
                    break;
                case 5: //sin internet
                    ErrorReportListFragment.showToast(fragment, fragment.getString(R.string.err_no_internet));
                    break;
                case 3: //error obteniendo datos
                    ErrorReportListFragment.showToast(fragment, fragment.getString(R.string.err_get_errorreports));
                    break;
                // Code 7 reuses the code 3 message. Codes not listed show no message but still
                // reach popBackStack() below.
                case 7:
                    ErrorReportListFragment.showToast(fragment, fragment.getString(R.string.err_get_errorreports));
                    break;
                case 1: //fallo de autorización
                    ErrorReportListFragment.showToast(fragment, fragment.getString(R.string.err_authorization));
                    break;
                case 6:
                    ErrorReportListFragment.showToast(fragment, fragment.getString(R.string.err_maintenance_mode));
                    break;
            }
            // popBackStack() runs after every error whenever navController is set. The success and empty-list
            // paths never call it.
            if (fragment.navController != null) {
                fragment.navController.popBackStack();
            }


        } else {
            //respuesta satisfactoria
            reports = result != null ? result.reports : null;

            //verificamos la cantidad de datos obtenidos
            if (reports != null && reports.size() != 0) {
                //seteamos la lista
                fragment.reports = result.reports;
                // The adapter receives the same list instance the fragment holds, not a copy.
                fragment.adapter.reports = fragment.reports;
                fragment.adapter.notifyDataSetChanged();
                fragment.recyclerView.setVisibility(View.VISIBLE);
                fragment.emptyView.setVisibility(View.GONE);

                //hide progress bar
                fragment.progressBar.setVisibility(View.GONE);
            } else {
                //lista vacía
                fragment.recyclerView.setVisibility(View.GONE);
                // An empty list is not an error. The empty view is shown, with no message and no
                // navController call.
                fragment.emptyView.setVisibility(View.VISIBLE);

                //hide progress bar
                fragment.progressBar.setVisibility(View.GONE);
            }

        }

    }
}
