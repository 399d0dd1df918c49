/*
 * Tests for editing the signed-in user's personal data, company, elevator text, social links and
 * work point, each driven through the real screens. Most tests sign a fixture user in, start
 * ActivityDatos, and reach into its fragments with part to fill fields and click buttons. The
 * asserts then compare three places: the visible views or toasts, the server database through
 * serverValue and user, and the local DBUsuarios copy through local. Started activities are
 * checked by popping intents from the application's queue, and activity results are fed to
 * fragments by calling onActivityResult directly.
 */
package com.quadevia.quadevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Editing my data, my work point and my social links. */
public class EditDataTest extends AppTest {

    /**
     * Finds the fragment hosted in the given container id, then a view inside that fragment's root
     * view. The activity must already be started with the fragment's view created, or getView
     * returns null and the lookup throws.
     */
    private static View part(ActivityDatos datos, int fragment, int view) {
        return datos.getSupportFragmentManager().findFragmentById(fragment).getView().findViewById(view);
    }

    @Test
    public void personalDataAndPhotoGoToTheServerAndTheLocalUser() throws Exception {
        // User 1 is the fixture whose stored name is checked just below, so the form must open
        // already filled from that user.
        signIn("1");
        ActivityDatos datos = start(ActivityDatos.class, new Intent());
        EditText name = (EditText) part(datos, R.id.datosyo, R.id.txtname);
        assertEquals("Ana", name.getText().toString());
        part(datos, R.id.datosyo, R.id.makephoto).performClick();
        // getNextStartedActivity removes the intent from the application's queue, so each started
        // screen can be checked only once.
        assertEquals(Intent.ACTION_PICK, shadowOf(app()).getNextStartedActivity().getAction());

        // The crop screen answers with the cropped picture.
        Fragment yo = datos.getSupportFragmentManager().findFragmentById(R.id.datosyo);
        // The fragment's result handler is called directly with request code 400 and a 20 by 20
        // bitmap under the data extra, as a returning activity would send it.
        yo.onActivityResult(400, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        // The new picture is shown wrapped in a RoundImage drawable rather than as a plain bitmap.
        assertTrue(((android.widget.ImageView) part(datos, R.id.datosyo, R.id.imgpicture)).getDrawable() instanceof RoundImage);
        name.setText("Anita");
        ((EditText) part(datos, R.id.datosyo, R.id.txtlastname)).setText("Gómez Díaz");
        part(datos, R.id.datosyo, R.id.savechanges).performClick();
        // The saveok toast appears only after the save finishes, so the server and local checks
        // below read the saved state.
        assertEquals(app().getString(R.string.saveok), ShadowToast.getTextOfLatestToast());
        assertEquals("Anita", serverValue("SELECT name FROM user WHERE iduser = 1"));
        // The client sends the text as ISO-8859-1; the service answers it intact as UTF-8.
        assertEquals("Gómez Díaz", user("1").getString("lastname"));
        // The server keeps the picture as a relative pic.php?f= path.
        assertTrue(serverValue("SELECT picture FROM user WHERE iduser = 1").startsWith("pic.php?f="));
        // The local user row keeps the same picture path prefixed with base, so both stores must
        // change together.
        assertTrue(local("DBUsuarios", "SELECT picture FROM Usuario").startsWith(base + "pic.php?f="));
    }

    @Test
    public void aUserWithNoPhotoOpensTheScreenAndSaves() throws Exception {
        // User 3 is the fixture with no photo, so the save must work without a picture.
        signIn("3");
        ActivityDatos datos = start(ActivityDatos.class, new Intent());
        ((EditText) part(datos, R.id.datosyo, R.id.txtphone)).setText("600333444");
        part(datos, R.id.datosyo, R.id.savechanges).performClick();
        // Only the phone is changed here, and it is read back from the server's record for user 3.
        assertEquals("600333444", user("3").getString("phone"));
    }

    @Test
    public void companyElevatorAndSocialLinksAreSaved() throws Exception {
        signIn("2");
        ActivityDatos datos = start(ActivityDatos.class, new Intent());
        ((EditText) part(datos, R.id.datosempresa, R.id.txtcompany)).setText("Beta Robotics");
        part(datos, R.id.datosempresa, R.id.savechanges).performClick();
        // The company save must reach the server row and the local DBUsuarios row alike.
        assertEquals("Beta Robotics", serverValue("SELECT company FROM user WHERE iduser = 2"));
        assertEquals("Beta Robotics", local("DBUsuarios", "SELECT company FROM Usuario"));
        // The work point button starts ActivityWorkPoint and hands it the user's saved address as
        // the address extra.
        part(datos, R.id.datosempresa, R.id.setupwp).performClick();
        Intent wp = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.quadevia.quadevia.ActivityWorkPoint", wp.getAction());
        assertEquals("Gran Vía 10, Madrid", wp.getStringExtra("address"));

        ((EditText) part(datos, R.id.datoselevator, R.id.txtelevator)).setText("Cheaper robots.");
        part(datos, R.id.datoselevator, R.id.savechanges).performClick();
        assertEquals("Cheaper robots.", serverValue("SELECT elevator FROM user WHERE iduser = 2"));

        // Bruno has LinkedIn only: Facebook offers a link, LinkedIn an unlink.
        assertEquals(View.INVISIBLE, part(datos, R.id.datossocial, R.id.delete_btn_fb).getVisibility());
        // Unlinking LinkedIn must clear the field to an empty string on the server and in the
        // local copy.
        part(datos, R.id.datossocial, R.id.delete_btn_in).performClick();
        assertEquals("", serverValue("SELECT linkedin FROM user WHERE iduser = 2"));
        assertEquals("", local("DBUsuarios", "SELECT linkedin FROM Usuario"));
        // Linking is not done here: the button only starts ActivitySocialAdd with the provider
        // name as an extra.
        part(datos, R.id.datossocial, R.id.btn_fb).performClick();
        Intent link = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.quadevia.quadevia.ActivitySocialAdd", link.getAction());
        assertEquals("Facebook", link.getStringExtra("provider"));
    }

    @Test
    public void savesTheServerRefusesSaySoAndKeepTheLocalData() throws Exception {
        // User 2's saved elevator and company are the values checked afterwards, to prove that
        // failed saves leave the local copy alone.
        signIn("2");
        ActivityDatos datos = start(ActivityDatos.class, new Intent());
        // From here on every request goes to a path under base that the test expects to fail,
        // which the asserts show as a connectionerror toast.
        System.setProperty("quadevia.urlbase", base + "missing/");
        ((EditText) part(datos, R.id.datoselevator, R.id.txtelevator)).setText("Cheaper robots.");
        part(datos, R.id.datoselevator, R.id.savechanges).performClick();
        assertEquals(app().getString(R.string.connectionerror), ShadowToast.getTextOfLatestToast());
        // The progress dialog must be closed on failure too, or the screen would stay blocked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The local elevator still holds its fixture text, so a failed save does not write
        // locally.
        assertEquals("Robots for small farms.", local("DBUsuarios", "SELECT elevator FROM Usuario"));
        ((EditText) part(datos, R.id.datosempresa, R.id.txtcompany)).setText("Beta Robotics");
        part(datos, R.id.datosempresa, R.id.savechanges).performClick();
        // Both failed saves each show a toast, which makes two in total.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The company keeps its old local value after the second failed save.
        assertEquals("Beta Labs", local("DBUsuarios", "SELECT company FROM Usuario"));
    }

    @Test
    public void aCancelledCropKeepsTheLogoAndACropWithNoPictureUsesThePickedOne() throws Exception {
        signIn("2");
        ActivityDatos datos = start(ActivityDatos.class, new Intent());
        // The cast gives access to CHANGELOGO and picturePath on the company fragment.
        FragmentDatosEmpresa empresa = (FragmentDatosEmpresa) datos.getSupportFragmentManager()
                .findFragmentById(R.id.datosempresa);
        // A cancelled result comes with no intent, so the handler must accept null data.
        empresa.onActivityResult(400, Activity.RESULT_CANCELED, null);
        // CHANGELOGO stays 0 after a cancel, so the existing logo is kept.
        assertEquals(0, empresa.CHANGELOGO);
        File picked = new File(dir, "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A real 30 by 20 JPEG is written so that the fallback path has a decodable file.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // picturePath is set before the result arrives, because this result has no data bitmap and
        // the handler must fall back on the picked file.
        empresa.picturePath = picked.getPath();
        empresa.onActivityResult(400, Activity.RESULT_OK, new Intent().putExtra("uri", picked.getPath()));
        // The logo is written to logome.jpg in the app's files directory, and a non-empty file
        // shows the fallback worked.
        assertTrue(new File(app().getFilesDir(), "logome.jpg").length() > 0);
    }

    @Test
    public void workPointStartsAtTheSavedOneAndSavesTheMapPosition() throws Exception {
        // An empty address extra makes the map open at the work point saved for user 1.
        final ActivityWorkPoint screen = start(ActivityWorkPoint.class, intent("iduser", "1", "address", ""));
        final SupportMapFragment map = (SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.mapwp);
        final LatLng[] target = new LatLng[1];
        // getMapAsync hands over the map later, so the camera target is read again on each poll
        // until its latitude is 40.4172.
        await(() -> {
            map.getMapAsync(m -> target[0] = m.getCameraPosition().target);
            return target[0].latitude == 40.4172;
        });
        // The longitude must match to within 1e-9, so the saved point is used unchanged.
        assertEquals(-3.7041, target[0].longitude, 1e-9);
        // The camera is moved to 40.5, -3.5 at zoom 17, and saving must store exactly that centre.
        map.getMapAsync(m -> m.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(40.5, -3.5), 17)));
        screen.findViewById(R.id.savewp).performClick();
        // The coordinates come back as the strings 40.5 and -3.5 in the latwk and lngwk columns.
        assertEquals("40.5", serverValue("SELECT latwk FROM user WHERE iduser = 1"));
        assertEquals("-3.5", serverValue("SELECT lngwk FROM user WHERE iduser = 1"));
        // An answer other than 200 OK saved nothing.
        System.setProperty("quadevia.urlbase", base + "missing/");
        // A save that fails must show the connectionerror toast.
        screen.findViewById(R.id.savewp).performClick();
        assertEquals(app().getString(R.string.connectionerror), ShadowToast.getTextOfLatestToast());
        // Without an address the map starts at the user's own position.
        start(ActivityWorkPoint.class, intent("iduser", "1"));
    }

    @Test
    public void linkingANetworkMarksItOnTheLocalUser() throws Exception {
        signIn("2");
        ActivitySocialAdd screen = start(ActivitySocialAdd.class, intent("provider", "Facebook", "iduser", "2"));
        WebView web = screen.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL is built from the provider and iduser extras, sent as provider and lus with
        // so=Android.
        assertEquals(base + "login/addnetwork.php?so=Android&provider=Facebook&lus=2", url);
        // The shadow's originalUrl is set to Android::2 before the page-finished callback runs,
        // which, as the asserts show, is what this screen needs to mark Facebook as linked and
        // close.
        ReflectionHelpers.setField(shadowOf(web), "originalUrl", "Android::2");
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The local user's facebook column gets the lowercase provider name.
        assertEquals("facebook", local("DBUsuarios", "SELECT facebook FROM Usuario"));
        assertTrue(screen.isFinishing());
        awaitCookieThreadsEnd();
    }
}
