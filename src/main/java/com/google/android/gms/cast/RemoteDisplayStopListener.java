/*
 * Completion callback for a task with no result: it passes one of two fixed messages to the
 * service's zzdn, chosen by task.isSuccessful(), then calls access$3000 with the service and null.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class RemoteDisplayStopListener implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService service;

    RemoteDisplayStopListener(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    public final void onComplete(@NonNull Task<Void> task) {
        if (!task.isSuccessful()) {
            this.service.zzdn("Unable to stop the remote display, result unsuccessful");
        } else {
            this.service.zzdn("remote display stopped");
        }
        // This runs after either branch, so success and failure end the same way.
        CastRemoteDisplayLocalService.access$3000(this.service, null);
    }
}
