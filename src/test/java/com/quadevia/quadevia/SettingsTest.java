/*
 * Runs the settings screen for a signed-in user and covers three actions. Moving the radius bar
 * updates the label and the stored "metter" value. The city switch stores its state. Confirming
 * log out clears the local user and returns to MainActivity.
 */
package com.quadevia.quadevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Radius, city mode and log out. */
public class SettingsTest extends AppTest {

    @Test
    public void radiusCityModeAndLogOut() throws Exception {
        signIn("1");
        ActivitySettings settings = start(ActivitySettings.class, new Intent());
        TextView text = settings.findViewById(R.id.progressText);
        // With no radius stored, the bar sits at 100 and the label reads "250m" (no space, unlike
        // the label written after a change).
        assertEquals("250m", text.getText().toString());
        SeekBar bar = settings.findViewById(R.id.seekBar);
        assertEquals(100, bar.getProgress());
        // The listener is driven by hand, as a drag would: a change to 40, then the end of
        // tracking, after which the label reads "100 m" and "100" is stored.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 40, true);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("100 m", text.getText().toString());
        assertEquals("100", app().getSharedPreferences("Preferencias", Context.MODE_PRIVATE).getString("metter", ""));

        Switch city = settings.findViewById(R.id.citimode);
        assertEquals(true, city.isChecked());
        city.setChecked(false);
        // City mode starts on; unchecking stores 0, and reading with a default of 1 shows that a
        // value was actually written.
        assertEquals(0, app().getSharedPreferences("citymode", Context.MODE_PRIVATE).getInt("citymode", 1));

        settings.findViewById(R.id.btn_closession).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button confirms; the idle runs the queued work that deletes the user and
        // starts MainActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, local("DBUsuarios", "SELECT iduser FROM Usuario"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
