/*
 * Calls RemoteDisplayStopListener's completion callback twice on one service, once with a
 * succeeded task and once with a failed one. After each call it checks that remoteDisplay is null
 * and that the last line logged under the service's tag is the expected message.
 */
package com.google.android.gms.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.hardware.display.DisplayManager;

import com.google.android.gms.tasks.Tasks;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Stopping the remote display logs the outcome and clears the display either way. */
@RunWith(RobolectricTestRunner.class)
public class RemoteDisplayStopListenerTest {

    @Test
    public void stopLogsTheOutcomeAndClearsTheDisplay() {
        CastRemoteDisplayLocalService service = new CastRemoteDisplayLocalService();
        DisplayManager displays = (DisplayManager) RuntimeEnvironment.getApplication().getSystemService(Context.DISPLAY_SERVICE);
        String[] expected = {"remote display stopped", "Unable to stop the remote display, result unsuccessful"};
        // k 0 is the success case and k 1 the failure; expected[k] is the message for that case.
        for (int k = 0; k < 2; k++) {
            // A display is set before each run, so the null check proves that this run cleared it.
            service.remoteDisplay = displays.getDisplays()[0];
            new RemoteDisplayStopListener(service).onComplete(k == 0
                    ? Tasks.<Void>forResult(null) : Tasks.<Void>forException(new Exception("stop failed")));
            assertNull(service.remoteDisplay);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(CastRemoteDisplayLocalService.TAG);
            assertEquals(expected[k], logs.get(logs.size() - 1).msg);
        }
    }
}
