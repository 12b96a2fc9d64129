/*
 * Checks three AppUtils rules under Robolectric. The first is how roles are read from default
 * preferences, where a stored role overrides the stored profile text. The second is that every
 * dotted value lasts one and a half times its plain value. The third is that the API service built
 * from the stored URL sends a form login and reads the token from the reply.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lorvera.sharpmony.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.music.notation.NoteValue;
import app.net.model.UserSession;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * commit() writes synchronously, so the next AppUtils call already sees the value.
     */
    private void store(int key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(key), value).commit();
    }

    @Test
    public void roleRulesPreferStoredRoleThenProfile() {
        // With only a profile stored, its text makes the user a teacher with a music role.
        store(R.string.pref_userprofile, "Profesor de Conservatorio");
        assertTrue(AppUtils.isTeacher(context));
        assertTrue(AppUtils.hasMusicRole(context));
        // A stored role overrides the profile: user is neither teacher nor music role, and its
        // label is User.
        store(R.string.pref_userrole, "user");
        assertFalse(AppUtils.isTeacher(context));
        assertFalse(AppUtils.hasMusicRole(context));
        assertEquals("User", AppUtils.getRoleLabel(context));
        store(R.string.pref_userrole, "student");
        assertTrue(AppUtils.isStudent(context));
        assertTrue(AppUtils.hasMusicRole(context));
    }

    @Test
    public void theDottedFormOfEachValueLastsHalfAsLongAgain() {
        for (NoteValue value : new NoteValue[]{
                NoteValue.WHOLE, NoteValue.REST_WHOLE,
                NoteValue.HALF, NoteValue.REST_HALF,
                NoteValue.QUARTER, NoteValue.REST_QUARTER}) {
            // Integer arithmetic in columns: a half of 4 gives a dotted value of 6, and a whole of
            // 8 gives 12. Rests must follow the same rule as notes.
            assertEquals(value.toString(), AppUtils.getNoteSubdivision(value) * 3 / 2,
                    AppUtils.getNoteSubdivision(AppUtils.getDottedNoteType(value)));
        }
    }

    @Test
    public void apiServiceTalksSnakeCaseToTheConfiguredServer() throws Exception {
        AtomicReference<String> seen = new AtomicReference<>();
        // Port 0 lets the system choose a free port, which is read back below to build the API
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/users/login", exchange -> {
            // Records the Accept-Language header and the raw request body as one string.
            seen.set(exchange.getRequestHeaders().getFirst("Accept-Language") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The reply uses hyphenated keys, so t1 reaching getAccessToken shows the client maps
            // those names onto the session fields.
            byte[] body = "{\"access-token\":\"t1\",\"user-id\":7,\"status\":10}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            store(R.string.pref_api_url, "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/");
            Response<UserSession> response = AppUtils.createApiService(null, context)
                    .login("ana", "secret1").execute();
            assertEquals("t1", response.body().getAccessToken());
            // The password travels unchanged in the passwordhash field of the form body, with
            // Accept-Language set to en.
            assertEquals("en username=ana&passwordhash=secret1", seen.get());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop(0);
        }
    }
}
