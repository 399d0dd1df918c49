/*
 * Robolectric tests for the login screen, the social sign-in web screen and the licence screen.
 * Each case types credentials, clicks, or plays a WebView callback. It then checks the next
 * started intent, the latest toast or dialog, and the local DBUsuarios table through local(). The
 * failure cases redirect the service address with a system property or stop the test server.
 */
package com.quadevia.quadevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Logging in, the forgotten password, social sign-in and the licence terms. */
public class LoginTest extends AppTest {

    /**
     * Starts a fresh login screen, fills both fields and clicks login; callers read the outcome
     * from intents, toasts or the database.
     */
    private ActivityLogin typeAndLogin(String email, String pass) {
        ActivityLogin login = start(ActivityLogin.class, new Intent());
        ((EditText) login.findViewById(R.id.txtemail)).setText(email);
        ((EditText) login.findViewById(R.id.txtpass)).setText(pass);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void loginStoresTheUserAndOpensHome() throws Exception {
        typeAndLogin("ana@example.com", "ana123");
        // A correct login starts home with the stored user's fields and writes the user into the
        // local Usuario table.
        Intent home = nextStarted();
        assertEquals("com.quadevia.quadevia.ActivityHome", home.getAction());
        assertEquals("1", home.getStringExtra("iduser"));
        assertEquals("García", home.getStringExtra("lastname"));
        assertEquals("Acme", local("DBUsuarios", "SELECT company FROM Usuario WHERE iduser = '1'"));
    }

    @Test
    public void wrongPasswordToastsAndStoresNothing() throws Exception {
        // The server rejects the pair, so a toast shows the loginincorrect text, no screen starts
        // and no user row is written.
        typeAndLogin("ana@example.com", "nope");
        assertEquals(app().getString(R.string.loginincorrect), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
        assertEquals(null, local("DBUsuarios", "SELECT iduser FROM Usuario"));
    }

    @Test
    public void aLoginWithNoUserInTheAnswerSaysSoAndClosesTheDialog() throws Exception {
        // An answer that is neither ERROR nor OK:::id, here the 404 page of a wrong address.
        System.setProperty("quadevia.urlbase", base + "missing/");
        typeAndLogin("ana@example.com", "ana123");
        assertEquals(app().getString(R.string.connectionerror), ShadowToast.getTextOfLatestToast());
        // The failure path must dismiss the progress dialog as well as showing connectionerror.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No server at all.
        stopServer();
        // Waiting for the server process to end means the next login finds nothing listening,
        // rather than racing a server that is still shutting down.
        server.waitFor();
        typeAndLogin("ana@example.com", "ana123");
        // Two toasts in total: one for the bad answer above and one for the refused connection.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void forgotPasswordOpensTheWebPage() throws Exception {
        ActivityLogin login = start(ActivityLogin.class, new Intent());
        login.findViewById(R.id.forgot).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The recovery page is WebUrlBase() followed by "lostpass", opened in a browser through
        // ACTION_VIEW.
        assertEquals(new Theme().WebUrlBase() + "lostpass", browser.getDataString());
    }

    @Test
    public void socialButtonsOpenTheSignInPageOfTheirNetwork() throws Exception {
        ActivityLogin login = start(ActivityLogin.class, new Intent());
        // buttons and providers are parallel arrays; each click starts ActivityLoginWeb with the
        // matching provider name.
        int[] buttons = {R.id.ico_in, R.id.ico_fb, R.id.ico_tw};
        String[] providers = {"LinkedIn", "Facebook", "Twitter"};
        for (int k = 0; k < 3; k++) {
            login.findViewById(buttons[k]).performClick();
            Intent web = nextStarted();
            assertEquals("com.quadevia.quadevia.ActivityLoginWeb", web.getAction());
            assertEquals(providers[k], web.getStringExtra("provider"));
        }
    }

    @Test
    public void socialSignInAfterAcceptingTheTermsStoresTheUserAndOpensHome() throws Exception {
        ActivityLoginWeb screen = start(ActivityLoginWeb.class, intent("provider", "Facebook"));
        View terms = screen.findViewById(R.id.bloqueaccept);
        // On the first run the terms block shows and the page is not loaded until the switch is
        // checked.
        assertEquals(View.VISIBLE, terms.getVisibility());
        screen.findViewById(R.id.iaccept).performClick();
        assertEquals("com.quadevia.quadevia.Activity_licencia", nextStarted().getAction());

        ((Switch) screen.findViewById(R.id.switch1)).setChecked(true);
        // Idling the main looper for a second lets the work queued by the switch run, which hides
        // the terms and loads the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, terms.getVisibility());
        WebView web = screen.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page is login.php on the base address, with so=Android and the provider from the
        // intent.
        assertEquals(base + "login/login.php?so=Android&provider=Facebook", url);

        // A title with an empty id part opens nothing; one that names the user signs in.
        ReflectionHelpers.setField(shadowOf(web), "originalUrl", "Android::");
        // The client reads a value of the form Android::<id>, planted here in the shadow's
        // originalUrl; "Android::" has no id, so nothing starts.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
        ReflectionHelpers.setField(shadowOf(web), "originalUrl", "Android::2");
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // Id 2 is fetched and stored: home gets user 2's name and the Usuario table now holds only
        // "2".
        Intent home = nextStarted();
        assertEquals("com.quadevia.quadevia.ActivityHome", home.getAction());
        assertEquals("Bruno", home.getStringExtra("name"));
        assertEquals("2", local("DBUsuarios", "SELECT iduser FROM Usuario"));

        // Later runs skip the terms and load the page at once.
        ActivityLoginWeb again = start(ActivityLoginWeb.class, intent("provider", "LinkedIn"));
        // A plain idle with no delay is enough here, showing that after acceptance the terms stay
        // hidden from the start.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, again.findViewById(R.id.bloqueaccept).getVisibility());
        awaitCookieThreadsEnd();
    }

    @Test
    public void licenceScreenShowsTheTerms() {
        Activity_licencia licence = start(Activity_licencia.class, new Intent());
        // The licence screen shows the licence string resource unchanged.
        assertEquals(app().getString(R.string.licence),
                ((TextView) licence.findViewById(R.id.txtlicence)).getText().toString());
    }
}
