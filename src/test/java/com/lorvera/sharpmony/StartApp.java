/*
 * Serves as a command-line launch: main runs this class through JUnit, and its single test starts
 * the replacement server and points the app's API preference at it. The test then resolves the
 * launcher activity from the manifest and opens it. It prints every visible text or hint in the
 * view tree and draws the decor view into a PNG. The server is stopped in a finally block, so it
 * is shut down even if the test fails.
 */
package com.lorvera.sharpmony;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ReplacementServer;

/**
 * The start command (README): starts the replacement server, then does the host's part: it
 * starts the app's launcher activity from the manifest in Robolectric, prints the texts on the
 * screen and writes a screenshot to target/start-screen.png. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * System properties are set before JUnitCore builds the Robolectric runner, so the runner sees
     * them from the start. Failure traces are printed, and the exit code is 0 only if the run
     * succeeded.
     */
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("java.vm.name", "Dalvik");
        System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
                "org.apache.harmony.xml.parsers.DocumentBuilderFactoryImpl");
        Result result = new JUnitCore().run(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The server must be running before the preference is written and the activity is opened,
        // because the launcher screen may send requests as soon as it is set up.
        ReplacementServer server = ReplacementServer.start(0, null);
        try {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(RuntimeEnvironment.getApplication().getString(R.string.pref_api_url),
                            server.baseUrl()).commit();
            // The launcher is found through the MAIN/LAUNCHER query limited to this package, and
            // the first match is taken. The class is then loaded by name.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launch, 0).get(0);
            Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, launch).setup().get();
            // Pending main-thread work runs before the screen is read, so texts posted during
            // setup are included.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen: " + type.getSimpleName() + " \"" + activity.getTitle() + "\"");
            printTexts(root);
            // The bitmap takes the decor view's laid-out size. The NATIVE graphics mode on the
            // class makes Robolectric draw real pixels into it.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // The path is relative to the working directory, and the target folder must already
            // exist for the file to be created.
            try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start-screen.png");
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // An invisible view is skipped along with all its children, so texts inside hidden layouts
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, so empty input fields still show what they ask
            // for. Views with neither are not printed.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        // The walk goes depth-first through every child in order, so texts print in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
