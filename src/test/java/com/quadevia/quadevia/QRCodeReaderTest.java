/*
 * Tests the card scanner by calling onQRCodeRead directly, as the camera would. The scanned text
 * is read as <id>_<rest> after "?", and the result depends on the id. A local favourite opens
 * ActivityFavUser, and other ids open ActivityUser. That card's company button depends on the
 * company's stored coordinates. Invalid texts raise a toast only when the text differs from the
 * last one.
 */
package com.quadevia.quadevia;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Scanning a card; the test plays the camera. */
public class QRCodeReaderTest extends AppTest {

    @Test
    public void scannedPersonOpensACardThatReachesTheCompany() throws Exception {
        QRCodeReader reader = start(QRCodeReader.class, intent("iduser", "1"));
        // "3_abc" after "?" gives iduserview "3"; user 3's company has no latitude, so latw is
        // empty.
        reader.onQRCodeRead("https://share.example/card?3_abc", null);
        Intent card = nextStarted();
        assertEquals("com.quadevia.quadevia.ActivityUser", card.getAction());
        assertEquals("3", card.getStringExtra("iduserview"));
        assertEquals("", card.getStringExtra("latw"));

        ActivityUser carla = start(ActivityUser.class, card);
        // With an empty latw the company button is disabled.
        assertEquals(false, carla.findViewById(R.id.ico_bt_company).isEnabled());

        // The part before "?" is ignored: "x?2_abc" opens user 2, whose company has coordinates.
        start(QRCodeReader.class, intent("iduser", "1")).onQRCodeRead("x?2_abc", null);
        ActivityUser bruno = start(ActivityUser.class, nextStarted());
        bruno.findViewById(R.id.ico_bt_company).performClick();
        Intent company = nextStarted();
        assertEquals("-3.7045", company.getStringExtra("lngw"));
        ActivityCompany screen = start(ActivityCompany.class, company);
        // The map block shows when the company intent carries coordinates, as user 2's does (lngw
        // "-3.7045").
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.yesmapwp).getVisibility());
    }

    @Test
    public void scannedFavouriteOpensItsFavouriteCard() throws Exception {
        // Making user 2 a local favourite routes the same scan to ActivityFavUser, with the row's
        // last column ("100") passed as date.
        new AgendaSQLiteHelper(app(), "DBAgenda", null, 1).getWritableDatabase()
                .execSQL("INSERT INTO Agenda VALUES ('2', '1.0', '2.0', '100')");
        QRCodeReader reader = start(QRCodeReader.class, intent("iduser", "1"));
        reader.onQRCodeRead("x?2_zz", null);
        Intent fav = nextStarted();
        assertEquals("com.quadevia.quadevia.ActivityFavUser", fav.getAction());
        assertEquals("100", fav.getStringExtra("date"));
    }

    @Test
    public void otherTextsToastOncePerText() {
        QRCodeReader reader = start(QRCodeReader.class, intent("iduser", "1"));
        reader.onQRCodeRead("hello", null);
        reader.onQRCodeRead("hello", null);
        reader.onQRCodeRead("x?nounderscore", null);
        // "hello" twice toasts once, and "x?nounderscore" (no underscore after "?") toasts again,
        // so there are two toasts, the last being qr_invalid.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app().getString(R.string.qr_invalid), ShadowToast.getTextOfLatestToast());
    }
}
