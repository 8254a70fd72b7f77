// Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms.maps): what MapView.getMapAsync
// hands the stand-in GoogleMap to.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
