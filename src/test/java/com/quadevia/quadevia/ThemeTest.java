/*
 * Tests Theme's network helpers against the test server and then with the server gone. Posts and
 * gotolog write favourites that serverValue reads back. getnews reports ERROR for a bad login, and
 * InternetConnection checks the host. With the server destroyed, each helper returns its fallback.
 */
package com.quadevia.quadevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The posts and checks that Theme gives every screen. */
public class ThemeTest extends AppTest {

    @Test
    public void postsReachTheServiceAndPingChecksItsHost() throws Exception {
        Theme theme = new Theme();
        // A script name, an empty second argument, then name/value pairs; topic addfavourite with
        // user 3 adds fav 3 for iduser 1.
        theme.postData("log.php", "", "iduser", "1", "user", "3", "topic", "addfavourite", "lang", "en");
        assertEquals("3", serverValue("SELECT fav FROM agenda WHERE iduser = 1 AND fav = 3"));
        // gotolog takes topic, iduser and user, and answers "<topic> OK" on success.
        assertEquals("addfavourite OK", theme.new gotolog().execute("addfavourite", "2", "3").get());
        assertEquals("3", serverValue("SELECT fav FROM agenda WHERE iduser = 2"));
        assertEquals("ERROR", theme.new getnews().execute("login.php", "a", "b").get());
        assertTrue(theme.InternetConnection());
    }

    @Test
    public void failedRequestsAnswerTheirFallbacks() throws Exception {
        server.destroy();
        server.waitFor();
        Theme theme = new Theme();
        // With no server, gotolog answers "card R", getnews answers an empty string, and
        // makeServiceCall returns null.
        assertEquals("card R", theme.new gotolog().execute("card", "1", "2").get());
        assertEquals("", theme.new getnews().execute("login.php", "a", "b").get());
        assertEquals(null, new JSONParser().makeServiceCall(base + "getUsers.php", 1));
    }
}
