/*
 * Stand-in for Google Maps (com.google.android.gms.maps), whose renderer needs Google Play
 * services: a plain map that draws nothing and keeps the camera position it is given.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
