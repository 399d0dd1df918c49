/*
 * Stand-in for Google Maps (com.google.android.gms.maps), whose renderer needs Google Play
 * services: a plain map that draws nothing and keeps the camera position it is given.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
