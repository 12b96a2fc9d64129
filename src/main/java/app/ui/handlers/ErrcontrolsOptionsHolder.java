package app.ui.handlers;

import app.velralia.VelraliaAdapter;

import com.lorvera.sharpmony.ErrcontrolsActivity;

/* Error control list callback bound to an activity and a flag */
public class ErrcontrolsOptionsHolder implements VelraliaAdapter.VelraliaCallback {
    public final ErrcontrolsActivity activity;
    public final boolean isStudent;

    /**
     * Both values are fixed at construction and held for the holder's lifetime.
     */
    public ErrcontrolsOptionsHolder(ErrcontrolsActivity activity, boolean isStudent) {
        this.activity = activity;
        this.isStudent = isStudent;
    }
}
