package app.errorreport;

import android.app.ProgressDialog;

import app.net.model.ApiCallback;

import com.lorvera.sharpmony.R;
import com.lorvera.sharpmony.ui.errorreport.ErrorReportNewFragment;

/**
 * Callback para las llamadas a "Send Report"
 */
public class ReportSendCallback implements ApiCallback{

    public final ErrorReportNewFragment fragment;
    public final ProgressDialog dialog;

    public ReportSendCallback(ErrorReportNewFragment fragment, ProgressDialog dialog){
        this.fragment = fragment;
        this.dialog = dialog;
    }

    /**
     * isSending is reset on both success and error. If any path left it set, it would stay true
     * after the call ends.
     */
    @Override
    public void onSuccess(Object data) {
        //safe dismissal
        if (fragment.isVisible()){
            // The dialog is dismissed only when fragment.isVisible() is true.
            dialog.dismiss();
        }
        ErrorReportNewFragment.isSending = false;

        //indicador de éxito
        fragment.showToast(fragment.context.getString(R.string.msg_errorreport_send_ok));

        //cerramos actividad
        ErrorReportNewFragment.finishActivity(fragment);
    }

    /**
     * Errors show the msg passed in and keep the form open. Success, by contrast, finishes the
     * activity.
     */
    @Override
    public void onError(int errorCode, String msg) {
        //safe dismissal
        if (fragment.isVisible()){
            dialog.dismiss();
        }
        ErrorReportNewFragment.isSending = false;

        //indicador de error
        fragment.showToast(msg);
    }

}
