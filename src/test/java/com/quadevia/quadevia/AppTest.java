package com.quadevia.quadevia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in web service on a free port of 127.0.0.1 with a fresh database for each
 * test, points Theme at it, and gives the tests their waits and look-ups.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Process server;
    File dir;
    String base;

    @Before
    public void startServer() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        dir = Files.createTempDirectory("quadevia").toFile();
        ProcessBuilder pb = new ProcessBuilder("php", "-S", "127.0.0.1:" + port, "-t", "stubs/server");
        pb.environment().put("QUADEVIA_DB", new File(dir, "db.sqlite").getPath());
        pb.redirectErrorStream(true).redirectOutput(new File(dir, "server.log"));
        server = pb.start();
        base = "http://127.0.0.1:" + port + "/394/";
        System.setProperty("quadevia.urlbase", base);
        System.setProperty("quadevia.weburlbase", "http://127.0.0.1:" + port + "/");
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                assertTrue("server did not start", System.currentTimeMillis() < end);
                Thread.sleep(50);
            }
        }
        get("getBack.php?lus=0&mt=0"); // creates and seeds the database
    }

    @After
    public void stopServer() {
        server.destroy();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while AsyncTasks work in the background. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits until no cookie-clearing thread of a sign-in screen is left running. */
    static void awaitCookieThreadsEnd() throws Exception {
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().endsWith("$RemoveCookiesThread")));
    }

    /** The next screen started, waiting for it. */
    static Intent nextStarted() throws Exception {
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return started[0];
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent intent(String... extras) {
        Intent i = new Intent();
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return i;
    }

    /** The web service's reply, through the app's own fetch. */
    String get(String endpoint) {
        return new JSONParser().makeServiceCall(base + endpoint, 1);
    }

    /** One value from the stand-in service's database. */
    String serverValue(String sql, String... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dir, "db.sqlite").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /** User id as the web service's getUser.php answers it. */
    JSONObject user(String id) throws Exception {
        return new org.json.JSONArray(get("getUser.php?mus=login&lus=" + id)).getJSONObject(0);
    }

    /** Stores user id in Usuario as a login does. */
    void signIn(String id) throws Exception {
        JSONObject u = user(id);
        ContentValues v = new ContentValues();
        v.put("iduser", id);
        for (String key : new String[]{"name", "lastname", "email", "picture", "company", "category", "position",
                "phone", "web", "elevator", "logo", "address"}) {
            v.put(key, u.getString(key));
        }
        v.put("facebook", u.getString("Facebook"));
        v.put("twitter", u.getString("Twitter"));
        v.put("linkedin", u.getString("LinkedIn"));
        SQLiteDatabase db = new UsuarioSQLiteHelper(app(), "DBUsuarios", null, 1).getWritableDatabase();
        db.insert("Usuario", null, v);
        db.close();
    }

    /** One value from the app's DBUsuarios or DBAgenda. */
    static String local(String db, String sql, String... args) {
        SQLiteDatabase d = (db.equals("DBAgenda") ? new AgendaSQLiteHelper(app(), db, null, 1)
                : new UsuarioSQLiteHelper(app(), db, null, 1)).getWritableDatabase();
        try (Cursor c = d.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            d.close();
        }
    }
}
