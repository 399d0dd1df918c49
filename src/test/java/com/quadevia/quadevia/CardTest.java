/*
 * Drives the card screens against the local web service started by AppTest. It opens ActivityUser,
 * ActivityElevator, ActivityCompany, ActivityAgendaList and ActivityFavUser with built intents and
 * clicks their buttons. It then checks the shown text, the screens started, the local DBAgenda
 * rows, the AddFav preference and the replies of getAgenda.php. Results that come from background
 * work are polled with await, and two tests swap in a paused AsyncTask executor to control when
 * that work runs.
 */
package com.quadevia.quadevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A person's card, the elevator pitch, the company, favourites and their cards. */
public class CardTest extends AppTest {

    /**
     * Builds the extras of a card of user id as seen by user 1. latw and lngw give the work point,
     * empty for none; facebook, twitter and web are empty and only linkedin is set, which the link
     * checks rely on.
     */
    static Intent cardOf(String id, String name, String company, String latw, String lngw, String picture) {
        return intent("iduser", "1", "iduserview", id, "name", name, "lastname", "X", "email", "",
                "picture", picture, "company", company, "category", "", "position", "Engineer", "phone", "600222333",
                "facebook", "", "linkedin", "https://www.linkedin.com/in/bruno", "twitter", "", "web", "",
                "elevator", "Robots for small farms.", "logo", "", "address", "Gran Vía 10", "latw", latw, "lngw", lngw);
    }

    /**
     * The view must exist and be a TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void addingAFavouriteStoresItHereAndOnTheServer() throws Exception {
        // Bruno has a work point and a picture but no web or Facebook link.
        ActivityUser card = start(ActivityUser.class, cardOf("2", "Bruno", "Beta Labs", "40.4175", "-3.7045", base + "pics/u2.png"));
        assertEquals("Bruno X", text(card, R.id.user_name));
        // With web and facebook empty in the extras, the web row is expected gone and the Facebook
        // icon disabled.
        assertEquals(View.GONE, card.findViewById(R.id.viewWeb).getVisibility());
        assertFalse(card.findViewById(R.id.ico_fb).isEnabled());
        card.findViewById(R.id.btn_newfav).performClick();
        // The card closes at once on adding, before the server has been updated, so the server
        // check at the end has to wait.
        assertTrue(card.isFinishing());
        // local opens DBAgenda through AgendaSQLiteHelper, creating the table if needed, and
        // returns the first column of the first row.
        assertEquals("2", local("DBAgenda", "SELECT iduser FROM Agenda"));
        // The add key holds the id of the last changed favourite; the removal test checks the same
        // key.
        assertEquals("2", app().getSharedPreferences("AddFav", Context.MODE_PRIVATE).getString("add", ""));
        // Polls getAgenda.php until the reply holds the pair for id 2; await fails after 15
        // seconds.
        await(() -> get("getAgenda.php?lus=1").contains("\"iduser\":\"2\""));
    }

    @Test
    public void cardButtonsOpenPitchCompanyAndLinks() throws Exception {
        ActivityUser card = start(ActivityUser.class, cardOf("2", "Bruno", "Beta Labs", "40.4175", "-3.7045", ""));
        card.findViewById(R.id.ico_bt_elevator).performClick();
        // nextStarted takes the started intents in order, so each click is checked before the next
        // one.
        Intent pitch = nextStarted();
        assertEquals("com.quadevia.quadevia.ActivityElevator", pitch.getAction());
        assertEquals("Robots for small farms.", pitch.getStringExtra("elevator"));
        card.findViewById(R.id.ico_bt_company).performClick();
        Intent company = nextStarted();
        assertEquals("com.quadevia.quadevia.ActivityCompany", company.getAction());
        assertEquals("40.4175", company.getStringExtra("latw"));
        // The LinkedIn icon opens ActivityWeb with the profile URL as its provider extra, which
        // ActivityWeb loads.
        card.findViewById(R.id.ico_in).performClick();
        Intent web = nextStarted();
        assertEquals("com.quadevia.quadevia.ActivityWeb", web.getAction());
        assertEquals("https://www.linkedin.com/in/bruno", web.getStringExtra("provider"));
        card.findViewById(R.id.seelargepicture).performClick();
        assertEquals("com.quadevia.quadevia.ActivityLargePicture", nextStarted().getAction());
    }

    @Test
    public void cardWithoutPictureOrCompanyStillOpens() throws Exception {
        // Carla has no company, work point or picture.
        final ActivityUser card = start(ActivityUser.class, cardOf("3", "Carla", "", "", "", ""));
        assertEquals(View.GONE, card.findViewById(R.id.user_company).getVisibility());
        assertFalse(card.findViewById(R.id.ico_bt_company).isEnabled());
        // Even without a picture URL the view should end up holding a RoundImage; await polls
        // because the drawable can be set after start returns.
        await(() -> ((ImageView) card.findViewById(R.id.user_picture)).getDrawable() instanceof RoundImage);
    }

    @Test
    public void ownCardComesFromTheServerWithoutTheFavouriteButton() throws Exception {
        // Here iduser and getuser are both 1, so the card is the viewer's own and its data comes
        // from the server.
        final ActivityUser card = start(ActivityUser.class, intent("getfromserver", "1", "iduser", "1", "getuser", "1"));
        // The favourite box is hidden but keeps its space: INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.relfavbox).getVisibility());
        // The name arrives from the server, so it is awaited; company and phone are asserted right
        // after, without a wait.
        await(() -> text(card, R.id.user_name).equals("Ana García"));
        assertEquals("Acme", text(card, R.id.user_company));
        assertEquals("0034600111222", text(card, R.id.box_phone));
    }

    @Test
    public void elevatorScreenShowsThePitch() {
        // An empty company is expected to remove the company line entirely.
        ActivityElevator pitch = start(ActivityElevator.class, intent("iduser", "1", "iduserview", "2", "name", "Bruno Díaz",
                "company", "", "position", "Engineer", "picture", "", "elevator", "Robots for small farms."));
        assertEquals("Robots for small farms.", text(pitch, R.id.txtelevator));
        assertEquals(View.GONE, pitch.findViewById(R.id.user_company).getVisibility());
    }

    @Test
    public void companyScreenCentresItsMapOnTheWorkPointOrShowsNoMap() {
        // The coordinates come as strings, and the map camera must be centred on them once parsed.
        ActivityCompany company = start(ActivityCompany.class, intent("logo", "", "address", "Gran Vía 10",
                "company", "Beta Labs", "category", "Research", "latw", "40.4175", "lngw", "-3.7045"));
        assertEquals("Beta Labs", text(company, R.id.user_company));
        // A one-element array lets the lambda pass the camera target out; the asserts below rely
        // on getMapAsync calling back before it returns.
        final LatLng[] target = new LatLng[1];
        ((SupportMapFragment) company.getSupportFragmentManager().findFragmentById(R.id.mapwp))
                .getMapAsync(map -> target[0] = map.getCameraPosition().target);
        assertEquals(40.4175, target[0].latitude, 1e-9);
        assertEquals(-3.7045, target[0].longitude, 1e-9);

        // With empty latw and lngw the no-map panel shows and the map panel stays invisible; the
        // empty category hides its line.
        ActivityCompany none = start(ActivityCompany.class, intent("logo", "", "address", "",
                "company", "Acme", "category", "", "latw", "", "lngw", ""));
        assertEquals(View.VISIBLE, none.findViewById(R.id.nomapwp).getVisibility());
        assertEquals(View.INVISIBLE, none.findViewById(R.id.yesmapwp).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.user_category).getVisibility());
        none.findViewById(R.id.moreinfowp).performClick();
        // The more-info button starts an intent whose data is Theme's web base plus WorkPoint;
        // AppTest sets that base through the quadevia.weburlbase property.
        assertEquals(new Theme().WebUrlBase() + "WorkPoint", org.robolectric.Shadows.shadowOf(app())
                .getNextStartedActivity().getDataString());
    }

    @Test
    public void favouritesListShowsEachFavouriteAndOpensItsCard() throws Exception {
        // Adds user 2 to user 1's favourites on the server before the list opens; the list is then
        // expected to reach two rows.
        new Theme().postData("log.php", "", "iduser", "1", "user", "2", "topic", "addfavourite", "lang", "en");
        final ActivityAgendaList list = start(ActivityAgendaList.class, intent("iduser", "1"));
        final android.widget.ListView rows = list.findViewById(R.id.listView);
        // Both the adapter and its count are polled, since the adapter appears only after the
        // background load.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // getView(0) builds the row for Bruno, whose shown name is name and lastname joined by a
        // space.
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("Bruno Díaz", ((TextView) first.findViewById(R.id.textGridName)).getText().toString());
        // Clicking position 0 should open ActivityFavUser with that row's iduser as iduserview.
        rows.performItemClick(first, 0, 0);
        Intent fav = nextStarted();
        assertEquals("com.quadevia.quadevia.ActivityFavUser", fav.getAction());
        assertEquals("2", fav.getStringExtra("iduserview"));
    }

    @Test
    public void twoCardsOpenedTogetherEachShowTheirOwnPerson() throws Exception {
        final PausedExecutorService background = new PausedExecutorService();
        // From here on, background AsyncTask work waits in this executor until runAll, so both
        // cards have started before either gets its data.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Both cards share viewer 1 but show different people; if one card's result reached the
        // other, a name check below would fail.
        final ActivityFavUser diego = start(ActivityFavUser.class, intent("iduser", "1", "iduserview", "4"));
        final ActivityFavUser bruno = start(ActivityFavUser.class, intent("iduser", "1", "iduserview", "2"));
        await(() -> {
            // Each poll first idles the main looper and then runs the queued background work;
            // results posted back are handled on the next poll.
            background.runAll();
            return text(diego, R.id.user_name).equals("Diego Lejos") && text(bruno, R.id.user_name).equals("Bruno Díaz");
        });
    }

    @Test
    public void leavingACardBeforeItsPersonArrivesIsNoCrash() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The card is destroyed while its load is still queued, so the result arrives for a
        // finished activity.
        org.robolectric.Robolectric.buildActivity(ActivityFavUser.class, intent("iduser", "1", "iduserview", "4"))
                .setup().pause().stop().destroy();
        background.runAll();
        // Running the queued work and then the main looper delivers that late result; the test
        // passes if neither step throws.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void favouriteCardShowsThePersonAndRemovesTheFavourite() throws Exception {
        // Seeds one local favourite, id 4, with coordinates and date as text to match the all-TEXT
        // Agenda table.
        new AgendaSQLiteHelper(app(), "DBAgenda", null, 1).getWritableDatabase()
                .execSQL("INSERT INTO Agenda VALUES ('4', '1.0', '2.0', '100')");
        final ActivityFavUser fav = start(ActivityFavUser.class, intent("iduser", "1", "iduserview", "4"));
        await(() -> ((TextView) fav.findViewById(R.id.user_name)).getText().toString().equals("Diego Lejos"));
        assertEquals("Faraway", text(fav, R.id.user_company));
        // Removing is expected to close the card, delete the local row, set AddFav to 4 and empty
        // the server list.
        fav.findViewById(R.id.btn_delfav).performClick();
        assertTrue(fav.isFinishing());
        assertEquals(null, local("DBAgenda", "SELECT iduser FROM Agenda"));
        assertEquals("4", app().getSharedPreferences("AddFav", Context.MODE_PRIVATE).getString("add", ""));
        // An empty JSON array means the server holds no favourites for user 1; unlike the add
        // test, no wait comes before this check.
        assertEquals("[]", get("getAgenda.php?lus=1"));
    }
}
