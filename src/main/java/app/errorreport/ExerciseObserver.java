package app.errorreport;

import androidx.lifecycle.Observer;

import app.model.ExerciseProposal;
import app.net.model.ExercisesResult;

import com.lorvera.sharpmony.R;
import com.lorvera.sharpmony.ui.errorreport.ErrorReportNewFragment;

import java.util.List;

/**
 * Observer para la lista de ejercicios
 */
public class ExerciseObserver implements Observer {

    public final ErrorReportNewFragment fragment;

    public ExerciseObserver(ErrorReportNewFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Every outcome ends in showForm. On errors or missing data, the spinner holds only the "none"
     * entry.
     */
    @Override
    public void onChanged(Object o) {

        List<ExerciseProposal> proposals;
        ExercisesResult result = (ExercisesResult) o;

        // Most error codes show a message and call finishActivity. Codes not listed show nothing
        // and leave the fragment open.
        if (result != null && result.state == 2) {
            //error en get
            switch (result.code) {
                case 2: //token nulo
                    fragment.showToast(fragment.getString(R.string.err_token_null));
                    ErrorReportNewFragment.finishActivity(fragment);
                    break;
                // No internet shows only the message and does not finish, so the form stays usable
                // with the "none" entry alone.
                case 5: //sin internet
                    fragment.showToast(fragment.getString(R.string.err_no_internet));
                    break;
                case 3: //error obteniendo datos del servicio remoto
                    fragment.showToast(fragment.getString(R.string.err_get_exercises_remote));
                    ErrorReportNewFragment.finishActivity(fragment);
                    break;
                // Code 7 behaves exactly like code 3.
                case 7:
                    fragment.showToast(fragment.getString(R.string.err_get_exercises_remote));
                    ErrorReportNewFragment.finishActivity(fragment);
                    break;
                case 1: //fallo de autorización
                    fragment.showToast(fragment.getString(R.string.err_authorization));
                    ErrorReportNewFragment.finishActivity(fragment);
                    break;
                case 6:
                    fragment.showToast(fragment.getString(R.string.err_maintenance_mode));
                    ErrorReportNewFragment.finishActivity(fragment);
                    break;
            }

            //seteamos el spinner de ejercicios sin opciones
            fragment.exerciseSpinner.setAdapter(
                    new ExerciseSpinnerAdapter(fragment.context, null));

        } else {
            //respuesta satisfactoria
            proposals = result != null ? result.exercises : null;

            //verificamos los datos obtenidos
            if (proposals != null) {

                //seteamos la lista
                fragment.exercises = proposals;

                //seteamos el adapter en el spinner
                fragment.exerciseSpinner.setAdapter(
                        new ExerciseSpinnerAdapter(fragment.context, fragment.exercises));

            } else {
                //error obteniendo datos para spinner

                fragment.showToast(fragment.getString(R.string.err_get_exercises_remote));

                //seteamos el spinner de ejercicios sin opciones
                fragment.exerciseSpinner.setAdapter(
                        new ExerciseSpinnerAdapter(fragment.context, null));
            }

        }

        //mostramos el formulario de reporte
        ErrorReportNewFragment.showForm(fragment);

    }
}
