/*
 * Dialog button listener whose click does nothing, so a click just closes the dialog.
 */
package app.ui.handlers;

/**
 * Dialog listener that does nothing.
 */
public final class NoOpDialogListener
        implements android.content.DialogInterface.OnClickListener {

    /**
     * The listener has no state, so one shared instance serves every dialog.
     */
    public static final NoOpDialogListener INSTANCE = new NoOpDialogListener();

    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        // intentionally empty
    }
}
