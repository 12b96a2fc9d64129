/*
 * Dexter listener that an activity registers when it asks for the permissions needed to pick an
 * image. On a full grant it opens a system chooser for any image type under request code 200. On a
 * permanent denial it shows a dialog that routes its positive button through OpenSettingsListener
 * and its negative button through DismissListener. When Dexter asks for a rationale, it just
 * continues the request.
 */
package app.permission;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.lorvera.sharpmony.R;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

/**
 * Dexter callback. It opens an image picker when every requested permission is granted, or offers
 * the app settings when one is permanently denied.
 */
public class ImagePickerPermissionListener implements MultiplePermissionsListener {
    
    /**
     * Set once in the constructor; it starts the chooser, supplies the chooser title and is the
     * dialog's context.
     */
    public final Activity activity;
    
    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        // Checked first, so a report with some grants and one permanent denial falls to the dialog
        // branch instead.
        if (report.areAllPermissionsGranted()) {
            
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // The picker result reaches the activity's onActivityResult with request code 200,
            // which must match there.
            activity.startActivityForResult(
                    Intent.createChooser(
                            intent,
                            activity.getString(R.string.txt_select_image)
                    ),
                    200
            );
        } else if (report.isAnyPermissionPermanentlyDenied()) {
            // Reached only on a permanent denial. A plain denial falls through with no dialog, so
            // the request can simply be made again.
    
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.dialog_app_permissions_title)
                   .setMessage(R.string.dialog_app_permissions)
                   .setPositiveButton(R.string.action_open_settins, new OpenSettingsListener(activity))
                   .setNegativeButton(R.string.action_cancel, new DismissListener()).show();
        }
    }
    
    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                   PermissionToken token) {
    
        // Continues without showing any rationale, so the system permission prompt appears again.
        token.continuePermissionRequest();
    }
    
    public ImagePickerPermissionListener(Activity activity) {
        this.activity = activity;
    }
}
