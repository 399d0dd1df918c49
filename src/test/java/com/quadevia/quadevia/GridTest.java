/*
 * Tests for the nearby-people grid, the grid of co-workers near the work point, their cell
 * adapters and strict mode. The grids load asynchronously, so tests wait on the adapter's row
 * count before they read cells through getView or tap them. Favourites travel in two directions:
 * the Agenda table decides which card opens, and the AddFav preference, read on resume, updates
 * the star. The adapters are also fed hand-built rows to check blank data and the distance format,
 * and both grid activities are checked to tighten strict mode.
 */
package com.quadevia.quadevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** People nearby, co-workers near the work point, strict mode. */
public class GridTest extends AppTest {

    /**
     * Builds the cell with no recycled view, so it reflects the adapter's current data and not
     * what is laid out.
     */
    private static String cellName(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.findViewById(R.id.textGridName)).getText().toString();
    }

    @Test
    public void rowsWithNoIdOrAnUnknownTypeShowBlank() {
        // The screen is used only as a Context for building the adapters.
        Activity_licencia screen = start(Activity_licencia.class, new Intent());
        GridView grid = new GridView(screen);
        // A 22-column row of empty strings, so the adapters reach every column and find no id.
        String[][] noId = new String[1][22];
        java.util.Arrays.fill(noId[0], "");
        // Each adapter must still return a view for a row with no id.
        assertNotNull(new GridViewCustomAdapter(screen, noId).getView(0, null, grid));
        assertNotNull(new GridViewWPCustomAdapter(screen, noId).getView(0, null, grid));
        // This 7-column info row has an id but an unexpected type in its last column.
        assertNotNull(new InfoListCustomAdapter(screen, new String[][]{{"7", "", "Ana", "García", "", "", "3"}})
                .getView(0, null, grid));
        // An empty id read from data, not the literal "".
        assertNotNull(new InfoImgListCustomAdapter(screen, new String[][]{{new String(""), "", "Ana", "García", "", ""}})
                .getView(0, null, grid));
    }

    @Test
    public void nearbyPeopleSearchAndTapOpenTheCard() throws Exception {
        final ActivityGrid screen = start(ActivityGrid.class, intent("iduser", "1"));
        final GridView grid = screen.findViewById(R.id.gridViewCustom);
        // Two nearby users are expected for user 1.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals("Bruno Díaz", cellName(grid, 0));
        assertEquals("Carla Ruiz", cellName(grid, 1));
        // The first cell shows its distance in metres with an m suffix.
        assertEquals("130m", ((TextView) grid.getAdapter().getView(0, null, grid)
                .findViewById(R.id.textGridDistance)).getText().toString());
        await(() -> screen.findViewById(R.id.workpointview).getVisibility() == View.VISIBLE);

        EditText search = screen.findViewById(R.id.editSearch);
        // The search field is given focus before the editor action, as a user's typing would do.
        org.robolectric.Shadows.shadowOf(screen).setCurrentFocus(search);
        search.setText("carla");
        // The lowercase query still finds the matching name, so the search ignores case.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> grid.getAdapter().getCount() == 1);
        assertEquals("Carla Ruiz", cellName(grid, 0));

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent card = nextStarted();
        assertEquals("com.quadevia.quadevia.ActivityUser", card.getAction());
        // The card gets the viewed user as iduserview, the signed-in user as iduser, and an empty
        // latw in this grid.
        assertEquals("3", card.getStringExtra("iduserview"));
        assertEquals("1", card.getStringExtra("iduser"));
        assertEquals("", card.getStringExtra("latw"));

        // The work point button opens the work point grid.
        screen.findViewById(R.id.btnshowwp).performClick();
        Intent wp = nextStarted();
        assertEquals("com.quadevia.quadevia.ActivityGridWP", wp.getAction());
    }

    @Test
    public void aTapWhileASearchRunsOpensTheCellShown() throws Exception {
        // AsyncTask work now runs only when runAll is called, so the test decides when each
        // background answer arrives.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        final ActivityGrid screen = start(ActivityGrid.class, intent("iduser", "1"));
        final GridView grid = screen.findViewById(R.id.gridViewCustom);
        // Pending tasks are run on each poll until the first load has filled the grid.
        await(() -> {
            background.runAll();
            return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
        });
        EditText search = screen.findViewById(R.id.editSearch);
        org.robolectric.Shadows.shadowOf(screen).setCurrentFocus(search);
        search.setText("bruno");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        background.runAll(); // the search has its answer; the grid still shows both
        // Position 1 is tapped with a null view while the grid still lists two users, and the card
        // must be that of the user shown there.
        grid.performItemClick(null, 1, 1);
        assertEquals("3", nextStarted().getStringExtra("iduserview"));
    }

    @Test
    public void starFollowsTheFavouriteChangedOnTheCard() throws Exception {
        // A controller is kept so that the activity can later be paused and resumed.
        ActivityController<ActivityGrid> controller =
                Robolectric.buildActivity(ActivityGrid.class, intent("iduser", "1")).setup();
        final GridView grid = controller.get().findViewById(R.id.gridViewCustom);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Measuring and laying out at 800 by 1600 makes the grid create real child views, so the
        // star of cell 0 can be read and watched.
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 800, 1600);
        View star = grid.getChildAt(0).findViewById(R.id.imageGridFav);
        assertEquals(View.INVISIBLE, star.getVisibility());

        // Not a favourite: the full card opens, and a favourite added there lights the star.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("com.quadevia.quadevia.ActivityUser", nextStarted().getAction());
        // AddFav add set to 2 is read on resume: the star of user 2 lights up and the value is
        // reset to -1.
        app().getSharedPreferences("AddFav", Context.MODE_PRIVATE).edit().putString("add", "2").commit();
        controller.pause().resume();
        assertEquals(View.VISIBLE, star.getVisibility());
        assertEquals("-1", app().getSharedPreferences("AddFav", Context.MODE_PRIVATE).getString("add", ""));

        // A favourite: its card opens, and removing it there puts the star out.
        new AgendaSQLiteHelper(app(), "DBAgenda", null, 1).getWritableDatabase()
                .execSQL("INSERT INTO Agenda VALUES ('2', '1.0', '2.0', '100')");
        // With a favourite, the tap opens ActivityFavUser with the stored latitude instead of the
        // full card.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent fav = nextStarted();
        assertEquals("com.quadevia.quadevia.ActivityFavUser", fav.getAction());
        assertEquals("1.0", fav.getStringExtra("lat"));
        app().getSharedPreferences("AddFav", Context.MODE_PRIVATE).edit().putString("add", "2").commit();
        // The same AddFav value on resume now turns the star off, so it toggles the favourite
        // state.
        controller.pause().resume();
        assertEquals(View.INVISIBLE, star.getVisibility());
    }

    @Test
    public void workPointGridUsesTheCityRadiusAndTheSavedOne() throws Exception {
        final ActivityGridWP screen = start(ActivityGridWP.class, intent("iduser", "1"));
        final GridView grid = screen.findViewById(R.id.gridViewWP);
        // In city mode one co-worker falls within range.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertEquals("Bruno Díaz", cellName(grid, 0));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent card = nextStarted();
        assertEquals("com.quadevia.quadevia.ActivityUser", card.getAction());
        // The card gets the co-worker's work point latitude as latw.
        assertEquals("40.4175", card.getStringExtra("latw"));

        // Out of city mode the saved radius counts: Bruno's work point lies 60 m from Ana.
        app().getSharedPreferences("citymode", Context.MODE_PRIVATE).edit().putInt("citymode", 0).commit();
        // The metter radius is stored as text, and 20 is below Bruno's distance.
        app().getSharedPreferences("Preferencias", Context.MODE_PRIVATE).edit().putString("metter", "20").commit();
        final ActivityGridWP narrow = start(ActivityGridWP.class, intent("iduser", "1"));
        // With no one in range the grid is hidden instead of shown empty.
        await(() -> narrow.findViewById(R.id.gridViewWP).getVisibility() == View.GONE);
    }

    @Test
    public void workPointDistanceShowsWholeKilometresFromOneThousandMetres() {
        // get without setup creates the activity with no lifecycle, just enough for a Context.
        ActivityGridWP screen = Robolectric.buildActivity(ActivityGridWP.class, intent("iduser", "1")).get();
        // Column 14 holds the distance in metres, and id 9 is set so the row counts as a real
        // user.
        String[][] rows = new String[2][22];
        for (String[] row : rows) {
            java.util.Arrays.fill(row, "");
            row[0] = "9";
        }
        rows[0][14] = "1999.9";
        rows[1][14] = "999.9";
        GridViewWPCustomAdapter adapter = new GridViewWPCustomAdapter(screen, rows);
        FrameLayout parent = new FrameLayout(screen);
        // 1999.9 metres shows as 1km, because the value is cut to whole kilometres rather than
        // rounded.
        assertEquals("1km", ((TextView) adapter.getView(0, null, parent).findViewById(R.id.textGridDistance)).getText());
        // 999.9 metres stays below 1000 and is cut to 999m.
        assertEquals("999m", ((TextView) adapter.getView(1, null, parent).findViewById(R.id.textGridDistance)).getText());
    }

    @Test
    public void strictModeDetectsOnBothGrids() {
        // The thread policy starts from LAX so that any change enableStrictMode makes can be seen.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        ActivityGrid.enableStrictMode(app());
        assertNotEquals(StrictMode.ThreadPolicy.LAX.toString(), StrictMode.getThreadPolicy().toString());
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        ActivityGridWP.enableStrictMode(app());
        assertNotEquals(StrictMode.ThreadPolicy.LAX.toString(), StrictMode.getThreadPolicy().toString());
        // The work point grid also sets a VM policy, which is checked against LAX here.
        assertNotEquals(StrictMode.VmPolicy.LAX.toString(), StrictMode.getVmPolicy().toString());
        // Both policies are reset to LAX so later tests do not run under strict mode.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
    }
}
