/*
 * Robolectric tests for the home screen, each started from a user intent built by home(). The
 * first test waits for the nearest back point to load in the background. It then checks the stored
 * user, the BackPoint preferences and the shared point, and that every button starts its screen
 * with the user id. The second test narrows the radius preference so that no back is found, and
 * checks that the event button stays disabled.
 */
package com.quadevia.quadevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;

/** The hub after login. */
public class HomeTest extends AppTest {

    /**
     * Only the user id changes between tests; the other fields are fixed, and the display name
     * "Ana García" comes from name plus lastname.
     */
    private ActivityHome home(String id) {
        return start(ActivityHome.class, intent("iduser", id, "name", "Ana", "lastname", "García",
                "picture", "", "company", "Acme", "position", "CTO"));
    }

    @Test
    public void homeSavesTheUserLoadsTheNearestBackAndOpensEveryScreen() throws Exception {
        final ActivityHome home = home("1");
        assertEquals("Ana García", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        assertEquals("1", app().getSharedPreferences("iduser", Context.MODE_PRIVATE).getString("iduser", ""));
        // The event button enables only after the background lookup of the nearest back ends, so
        // the BackPoint asserts below must wait for it.
        await(() -> home.findViewById(R.id.btn_event).isEnabled());
        SharedPreferences back = app().getSharedPreferences("BackPoint", Context.MODE_PRIVATE);
        assertEquals(1, back.getInt("BackID", 0));
        assertEquals("Tech Meetup", back.getString("BackTitle", ""));
        assertEquals(1, back.getInt("BackOwner", 0));
        assertEquals(1, ActivityHome.Globals.getInstance().getPoint());

        int[] buttons = {R.id.btn_grid, R.id.btn_agenda, R.id.btn_qr, R.id.btn_settings, R.id.btn_mydata};
        String[] screens = {"ActivityGrid", "ActivityAgendaList", "QRCodeReader", "ActivitySettings", "ActivityDatos"};
        // buttons and screens are parallel arrays: the k-th click must start the k-th action and
        // pass on iduser "1".
        for (int k = 0; k < buttons.length; k++) {
            home.findViewById(buttons[k]).performClick();
            Intent i = nextStarted();
            assertEquals("com.quadevia.quadevia." + screens[k], i.getAction());
            assertEquals("1", i.getStringExtra("iduser"));
        }
        // My card is opened by flags rather than by a viewed id: both getfromserver and getuser
        // are "1".
        home.findViewById(R.id.btn_mycard).performClick();
        Intent card = nextStarted();
        assertEquals("com.quadevia.quadevia.ActivityUser", card.getAction());
        assertEquals("1", card.getStringExtra("getfromserver"));
        assertEquals("1", card.getStringExtra("getuser"));
        home.findViewById(R.id.btn_event).performClick();
        Intent menu = nextStarted();
        assertEquals("com.quadevia.quadevia.ActivityMenu", menu.getAction());
        assertEquals(base + "pics/back.png", menu.getStringExtra("logo"));
    }

    @Test
    public void eventStaysClosedWithNoBackWithinTheRadius() throws Exception {
        // The radius is stored as the string "100" in metres (SettingsTest shows "100 m" saving
        // the same key), and user 3 has no back that close.
        app().getSharedPreferences("Preferencias", Context.MODE_PRIVATE).edit().putString("metter", "100").commit();
        ActivityHome home = home("3");
        // Twenty rounds of await plus 25 ms give the background lookup about half a second to
        // finish; asserting at once would pass even if it enabled the button later.
        for (int k = 0; k < 20; k++) {
            await(() -> true);
            Thread.sleep(25);
        }
        assertFalse(home.findViewById(R.id.btn_event).isEnabled());
    }
}
