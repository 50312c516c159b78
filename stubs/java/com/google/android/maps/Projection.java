// Stand-in for Google Maps Android API v1 (com.google.android.maps.Projection), which no registry
// serves. Spherical Mercator with 256-pixel tiles: the world is 256 * 2^zoom pixels wide, and the
// MapView's centre lies in the middle of the view.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final double worldSize, centreX, centreY;
	private final int halfWidth, halfHeight;

	Projection(MapView mapView) {
		worldSize = 256.0 * Math.pow(2, mapView.zoom);
		centreX = worldX(mapView.centre.getLongitudeE6());
		centreY = worldY(mapView.centre.getLatitudeE6());
		halfWidth = mapView.getWidth() / 2;
		halfHeight = mapView.getHeight() / 2;
	}

	private double worldX(int lonE6) {
		return (lonE6 / 1E6 + 180.0) / 360.0 * worldSize;
	}

	private double worldY(int latE6) {
		double sin = Math.sin(Math.toRadians(latE6 / 1E6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) out = new Point();
		out.x = (int) Math.round(worldX(in.getLongitudeE6()) - centreX + halfWidth);
		out.y = (int) Math.round(worldY(in.getLatitudeE6()) - centreY + halfHeight);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double wx = x - halfWidth + centreX, wy = y - halfHeight + centreY;
		double lon = wx / worldSize * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize))));
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}
}
