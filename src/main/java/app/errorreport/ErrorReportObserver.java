package app.errorreport;

import android.view.View;

import androidx.lifecycle.Observer;

import app.model.ExerciseDetail;
import app.net.model.ErrorReportDetailResult;

import com.lorvera.sharpmony.R;
import com.lorvera.sharpmony.ui.errorreport.ErrorReportFragment;

/**
 * Observer para la información de un error report
 */
public class ErrorReportObserver implements Observer {

    public final ErrorReportFragment fragment;

    public ErrorReportObserver(ErrorReportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {

        ExerciseDetail report;
        ErrorReportDetailResult result = (ErrorReportDetailResult) o;

        // Only state 2 is treated as an error. Any non-null result with another state is treated
        // as a response, and its data is used.
        if (result != null && result.state == 2) {
            //error en get
            switch (result.code) {
                case 2: //token nulo
                    ErrorReportFragment.showToast(fragment, fragment.getString(R.string.err_token_null));
                    break;
                case 5: //sin internet
                    ErrorReportFragment.showToast(fragment, fragment.getString(R.string.err_no_internet));
                    break;
                case 3: //error obteniendo datos
                    ErrorReportFragment.showToast(fragment, fragment.getString(R.string.err_get_errorreport));
                    break;
                // Code 7 shows the same message as code 3. Codes not listed show no message but
                // still reach the popBackStack() call below.
                case 7:
                    ErrorReportFragment.showToast(fragment, fragment.getString(R.string.err_get_errorreport));
                    break;
                case 1: //fallo de autorización
                    ErrorReportFragment.showToast(fragment, fragment.getString(R.string.err_authorization));
                    break;
                case 6:
                    ErrorReportFragment.showToast(fragment, fragment.getString(R.string.err_maintenance_mode));
                    break;
            }
            // After every error, popBackStack() is called whenever navController is set.
            if (fragment.navController != null) {
                fragment.navController.popBackStack();
            }

        } else {
            //respuesta satisfactoria
            report = result != null ? result.data : null;

            //verificamos los datos obtenidos
            if (report != null) {
                //seteamos el report
                fragment.report = report;
                // The report is assigned to the adapter before notifyDataSetChanged() is called, because the
                // adapter's row count and bindings read this field.
                fragment.adapter.report = report;
                fragment.adapter.notifyDataSetChanged();
                fragment.recyclerView.setVisibility(View.VISIBLE);

                //hide progress bar
                fragment.progressBar.setVisibility(View.GONE);

            } else {
                //error obteniendo report
                ErrorReportFragment.showToast(fragment, fragment.getString(R.string.err_get_errorreport));
                // A response without data is handled like an error: a message is shown, then popBackStack()
                // is called when navController is set.
                if (fragment.navController != null) {
                    fragment.navController.popBackStack();
                }
            }

        }

    }
}
