// Stand-in for Google Maps Android API v1 (com.google.android.maps.Overlay), which no registry
// serves. Draws nothing and handles no tap by itself.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public Overlay() {
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
