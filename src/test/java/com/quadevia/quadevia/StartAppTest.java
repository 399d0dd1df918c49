/*
 * Runs the launcher twice. On a fresh install it opens login and finishes itself. After
 * signIn("2") it opens home with user 2's stored name and company. It also prints the login
 * screen's field hints and button labels to standard output.
 */
package com.quadevia.quadevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher, as the README's start command runs it. */
public class StartAppTest extends AppTest {

    @Test
    public void launcherOpensLoginOnAFreshInstallAndHomeOnceSignedIn() throws Exception {
        // With no stored user, the launcher starts ActivityLogin and finishes, so Back does not
        // return to it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent login = nextStarted();
        assertEquals("com.quadevia.quadevia.ActivityLogin", login.getAction());
        assertTrue(main.isFinishing());

        ActivityLogin screen = start(ActivityLogin.class, login);
        System.out.println("First screen: " + screen.getClass().getSimpleName() + " with fields \""
                + ((EditText) screen.findViewById(R.id.txtemail)).getHint() + "\", \""
                + ((EditText) screen.findViewById(R.id.txtpass)).getHint() + "\" and buttons \""
                + ((Button) screen.findViewById(R.id.login)).getText() + "\", \""
                + ((Button) screen.findViewById(R.id.forgot)).getText() + "\"");

        // Once user 2 is signed in, a new launcher goes straight to home, filling the extras from
        // the stored record ("Bruno", "Beta Labs").
        signIn("2");
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent home = nextStarted();
        assertEquals("com.quadevia.quadevia.ActivityHome", home.getAction());
        assertEquals("2", home.getStringExtra("iduser"));
        assertEquals("Bruno", home.getStringExtra("name"));
        assertEquals("Beta Labs", home.getStringExtra("company"));
    }
}
