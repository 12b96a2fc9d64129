/*
 * Exports a stored score: exportFile copies it from the files directory into the cache under a
 * name made from the title, then starts a chooser wrapping an ACTION_SEND intent whose stream is a
 * content Uri served by a FileProvider.
 */
package app.exercise.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExportFilesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void exportCopiesToTheCacheAndOpensTheShareChooser() throws Exception {
        byte[] score = "<score-partwise/>".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(app.getFilesDir(), "abc.xml").toPath(), score);

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The title shows how the file name is derived: "My Song #2?" turns into "My-Song-2.xml",
        // with the space turned into a hyphen, # and ? removed and .xml added.
        ExportFiles.exportFile("My Song #2?", "abc.xml", screen);

        File copy = new File(app.getCacheDir(), "My-Song-2.xml");
        assertArrayEquals(score, Files.readAllBytes(copy.toPath()));
        // Robolectric records started activities instead of launching them, so the chooser intent
        // can be inspected here.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/xml", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("com.lorvera.sharpmony", shared.getAuthority());
        // The receiving app finds the copy through the FileProvider.
        try (Cursor found = app.getContentResolver().query(shared, null, null, null, null)) {
            found.moveToFirst();
            assertEquals("My-Song-2.xml", found.getString(found.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(score.length, found.getLong(found.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
