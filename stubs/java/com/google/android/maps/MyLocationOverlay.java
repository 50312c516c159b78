// Stand-in for Google Maps Android API v1 (com.google.android.maps.MyLocationOverlay), which no
// registry serves. The code only declares a field of this type.
package com.google.android.maps;

public class MyLocationOverlay extends Overlay {
}
