/*
 * Stand-in for the cast service (no served play-services-cast has these members): a service that
 * logs the messages it is given and holds the remote display it is handed.
 */
package com.google.android.gms.cast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;

public class CastRemoteDisplayLocalService extends Service {
    static final String TAG = "CastRemoteDisplayLocalService";
    Display remoteDisplay;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    final void zzdn(String message) {
        Log.d(TAG, message);
    }

    static void access$3000(CastRemoteDisplayLocalService service, Display display) {
        service.remoteDisplay = display;
    }
}
