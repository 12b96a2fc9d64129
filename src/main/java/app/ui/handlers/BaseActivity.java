/*
 * Base for the app's activities: it applies the app locale and sets the window title from the
 * label declared for the activity. The locale is applied on exactly one of two paths depending on
 * the API level: on Android N (API 24) and below it is applied to the activity in onCreate, and
 * above N it is applied by wrapping the base context in attachBaseContext.
 */
package app.ui.handlers;

import app.util.AppUtils;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Super class for the activities of this project.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            AppUtils.applyLocale(this);
        }

        // set the title from the label declared for this activity
        try {
            int labelRes = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA).labelRes;
            // labelRes is 0 when the activity declares no label of its own; then setTitle is
            // skipped and the existing title is kept, as it also is when the component is not
            // found.
            if (labelRes != 0) setTitle(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {

        // Above N the context returned by applyLocale replaces newBase, so resources resolved
        // later use the app locale.
        super.attachBaseContext(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.N ?
                AppUtils.applyLocale(newBase) : newBase);
    }
}
