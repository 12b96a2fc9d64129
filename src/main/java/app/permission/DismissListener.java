/*
 * Dialog button listener whose click handler does nothing.
 */
package app.permission;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
