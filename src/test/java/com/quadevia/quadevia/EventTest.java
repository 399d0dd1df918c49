/*
 * Tests for the event menu and the screens it opens: the information board, questions, speaker
 * boxes with star votes, the programme, and the simple picture and web pages. Screens are started
 * with intents whose extras the tests build by hand or take from intents the menu started, so an
 * extra named in one screen must match what the next screen reads. Lists fill in asynchronously,
 * so each test waits on the adapter's row count before it reads or taps rows. Gallery stands in as
 * a content provider so that the board's picture post can resolve a content URI to a real file.
 */
package com.quadevia.quadevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The event menu and its screens, the large picture and the web page. */
public class EventTest extends AppTest {

    /** The gallery: any picked image is the file named in path. */
    public static class Gallery extends ContentProvider {
        /**
         * Shared by every query, so it must be set before the provider is queried.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * The single row has one value, so the caller must ask for exactly one column or
         * MatrixCursor rejects the row. Every URI returns the same path.
         */
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(new Object[]{path});
            return c;
        }
        /**
         * Every URI reports a PNG type, whatever the file is.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The row view is built with getView and passed in, so the item click listener receives a real
     * view, as it would from the screen.
     */
    private static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /**
     * Returns -1 while no adapter is set, so a wait for a count, including 0, cannot pass before
     * the list has loaded.
     */
    private static int rows(AdapterView<?> list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void menuOpensEachItemWithTheBackItNeeds() throws Exception {
        // BackPoint stores the current back: id 1, its title and owner 1. The menu reads its title
        // from here, and its items pass these values on as extras.
        app().getSharedPreferences("BackPoint", Context.MODE_PRIVATE).edit().putInt("BackID", 1)
                .putString("BackTitle", "Tech Meetup").putInt("BackOwner", 1).commit();
        // The signed-in user is 2, not the owner 1.
        app().getSharedPreferences("iduser", Context.MODE_PRIVATE).edit().putString("iduser", "2").commit();
        ActivityMenu menu = start(ActivityMenu.class, intent("logo", base + "pics/back.png"));
        assertEquals("Tech Meetup", ((TextView) menu.findViewById(R.id.titlemenu)).getText().toString());
        final AdapterView<?> grid = menu.findViewById(R.id.gridViewCustom);
        // All eight menu items must be present before any is tapped.
        await(() -> rows(grid) == 8);
        // Items 2 to 5 all open ActivityMenuBox and differ only in their extras, such as vote.
        String[] screens = {"ActivityInfoEvent", "ActivityMenuAsk", "ActivityMenuBox", "ActivityMenuBox",
                "ActivityMenuBox", "ActivityMenuBox", "ActivityMenuProg", "ActivityInfoPerso"};
        Intent[] started = new Intent[8];
        for (int k = 0; k < 8; k++) {
            tap(grid, k);
            // Each intent is taken right after its tap, so index k of started matches item k.
            started[k] = nextStarted();
            assertEquals("com.quadevia.quadevia." + screens[k], started[k].getAction());
        }
        assertEquals("1", started[0].getStringExtra("backid"));
        assertEquals("1", started[0].getStringExtra("backowner"));
        // The box at item 2 allows votes (vote 1), and the box at item 3 does not (vote 0).
        assertEquals("1", started[2].getStringExtra("vote"));
        assertEquals("0", started[3].getStringExtra("vote"));
        assertEquals("1", started[6].getStringExtra("idback"));
        assertEquals(base + "venue.html", started[7].getStringExtra("url"));

        // The board and the programme read the back they are handed.
        final ListView board = start(ActivityInfoEvent.class, started[0]).findViewById(R.id.listViewInfo);
        await(() -> rows(board) == 2);
        final ListView prog = start(ActivityMenuProg.class, started[6]).findViewById(R.id.listViewInfo);
        await(() -> rows(prog) == 3);
        // Row 1 of the programme holds the second entry.
        assertEquals("Keynote: Open data", ((TextView) prog.getAdapter().getView(1, null, prog)
                .findViewById(R.id.eventdata)).getText().toString());
    }

    @Test
    public void ownerWritesPostsPicturesAndDeletesOnTheBoard() throws Exception {
        app().getSharedPreferences("iduser", Context.MODE_PRIVATE).edit().putString("iduser", "1").commit();
        // backowner 1 is the same as the signed-in user 1, which makes the owner bar visible.
        ActivityInfoEvent board = start(ActivityInfoEvent.class, intent("backid", "1", "backtitle", "Tech Meetup", "backowner", "1"));
        final ListView list = board.findViewById(R.id.listViewInfo);
        await(() -> rows(list) == 2);
        assertEquals(View.VISIBLE, board.findViewById(R.id.ownerbar).getVisibility());
        assertEquals("Welcome to the meetup!", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.infotext)).getText().toString());

        EditText field = board.findViewById(R.id.infotxtfield);
        // The double quotes check that the text reaches the server unchanged.
        field.setText("Coffee at 10 \"sharp\"");
        // The send action on the keyboard posts the text, with no button needed.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        await(() -> rows(list) == 3);
        // The new post gets id 3, after the two fixture posts.
        assertEquals("Coffee at 10 \"sharp\"", serverValue("SELECT info FROM info WHERE idinfo = 3"));

        // The gallery answers the pick with a picture.
        File picture = new File(dir, "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        board.findViewById(R.id.infocamera).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(app()).getNextStartedActivity().getAction());
        // The board's result handler gets request code 200 with the gallery URI as its data.
        board.onActivityResult(200, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        await(() -> rows(list) == 4);
        // The picture post is stored with type 2 on the server.
        assertEquals("2", serverValue("SELECT type FROM info WHERE idinfo = 4"));

        // A picture row opens large; a long press deletes.
        View pictureRow = list.getAdapter().getView(0, null, list);
        list.performItemClick(pictureRow, 0, 0);
        Intent large = nextStarted();
        assertEquals("com.quadevia.quadevia.ActivityLargePicture", large.getAction());
        assertTrue(large.getStringExtra("picture").startsWith(base + "pic.php?f="));
        // The long press opens a confirm dialog, and the delete happens only once its positive
        // button is pressed.
        list.getOnItemLongClickListener().onItemLongClick(list, pictureRow, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button click before the wait starts.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> rows(list) == 3);
        // The deleted post no longer exists on the server.
        assertEquals(null, serverValue("SELECT idinfo FROM info WHERE idinfo = 4"));
    }

    @Test
    public void visitorsReadTheNearestBoardWithoutTheOwnerBar() throws Exception {
        app().getSharedPreferences("iduser", Context.MODE_PRIVATE).edit().putString("iduser", "2").commit();
        // With no extras, the board picks the back by itself and fills in the title once that load
        // returns, which is why the title is awaited.
        final ActivityInfoEvent board = start(ActivityInfoEvent.class, new Intent());
        await(() -> "Tech Meetup".equals(((TextView) board.findViewById(R.id.backtitle)).getText().toString()));
        // User 2 does not own that back, so the owner bar is GONE.
        assertEquals(View.GONE, board.findViewById(R.id.ownerbar).getVisibility());
    }

    @Test
    public void questionsAreSentUnlessEmpty() {
        ActivityMenuAsk ask = start(ActivityMenuAsk.class, intent("iduser", "2", "title", "Ask", "idbox", "2", "elem", "ask"));
        // Sending an empty question must store nothing at all.
        ask.findViewById(R.id.sendask).performClick();
        assertEquals(null, serverValue("SELECT ask FROM question"));
        ((EditText) ask.findViewById(R.id.ask)).setText("Slides online?");
        ask.findViewById(R.id.sendask).performClick();
        // The stored question keeps the sender from the iduser extra and the item from idbox.
        assertEquals("Slides online?", serverValue("SELECT ask FROM question WHERE iduser = 2 AND item = 2"));
        assertEquals(app().getString(R.string.sendquestionok), ShadowToast.getTextOfLatestToast());
        // The field is cleared after a successful send.
        assertEquals("", ((EditText) ask.findViewById(R.id.ask)).getText().toString());
    }

    @Test
    public void speakersListOpensDetailsWhereStarsVote() throws Exception {
        app().getSharedPreferences("iduser", Context.MODE_PRIVATE).edit().putString("iduser", "2").commit();
        // Stores an earlier vote of 2 by user 2 for speaker 1 before the box opens. postData takes
        // its parameters as name and value pairs.
        new Theme().postData("addVote.php", "2", "funcion", "1", "speaker", "1", "vote", "2", "", "");
        ActivityMenuBox box = start(ActivityMenuBox.class, intent("title", "Speakers", "idbox", "3", "vote", "1", "elem", "speaker"));
        final ListView list = box.findViewById(R.id.listView);
        // The speaker box lists 2 entries.
        await(() -> rows(list) == 2);
        tap(list, 0);
        Intent details = nextStarted();
        assertEquals("com.quadevia.quadevia.ActivityMenuBoxDetails", details.getAction());
        // The details intent carries the user's earlier vote, which is 2.
        assertEquals("2", details.getStringExtra("vote"));

        ActivityMenuBoxDetails speaker = start(ActivityMenuBoxDetails.class, details);
        assertEquals(View.VISIBLE, speaker.findViewById(R.id.votezone).getVisibility());
        assertEquals("Marta", ((TextView) speaker.findViewById(R.id.description)).getText().toString().substring(0, 5));
        // A vote of 2 lights stars 1 and 2 and leaves star 3 off.
        int[] on = {R.drawable.staron, R.drawable.staron, R.drawable.staroff};
        int[] stars = {R.id.star1, R.id.star2, R.id.star3};
        for (int k = 0; k < 3; k++) {
            assertEquals(on[k], shadowOf(speaker.findViewById(stars[k]).getBackground()).getCreatedFromResId());
        }
        ((ImageButton) speaker.findViewById(R.id.star3)).performClick();
        assertEquals(R.drawable.staron, shadowOf(speaker.findViewById(R.id.star3).getBackground()).getCreatedFromResId());
        assertEquals("3", serverValue("SELECT vote FROM vote WHERE iduser = 2 AND speaker = 1"));

        // The same intent with elem set to stand opens details with no voting zone.
        details.putExtra("elem", "stand");
        assertEquals(View.GONE, start(ActivityMenuBoxDetails.class, details).findViewById(R.id.votezone).getVisibility());
    }

    @Test
    public void morePageLargePictureAndWebPageShowWhatTheyAreHanded() throws Exception {
        ActivityInfoPerso more = start(ActivityInfoPerso.class, intent("iduser", "1", "title", "Venue", "url", base + "venue.html"));
        // The title extra is shown as-is, and the url extra is loaded into the page's WebView.
        assertEquals("Venue", ((TextView) more.findViewById(R.id.title)).getText().toString());
        assertEquals(base + "venue.html", shadowOf((WebView) more.findViewById(R.id.webView)).getLastLoadedUrl());

        // The provider extra holds a full URL here, and the web screen loads it unchanged.
        ActivityWeb web = start(ActivityWeb.class, intent("provider", "https://www.linkedin.com/in/bruno"));
        assertEquals("https://www.linkedin.com/in/bruno", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        ActivityLargePicture large = start(ActivityLargePicture.class, intent("picture", base + "pics/info1.png"));
        // The large picture view is shown for the picture URL it is handed.
        assertTrue(large.findViewById(R.id.user_picture).isShown());
    }
}
