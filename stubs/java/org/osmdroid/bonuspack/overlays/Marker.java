// Stand-in for osmbonuspack (org.osmdroid.bonuspack.overlays.Marker), which no registry serves: an
// osmdroid 4.3 overlay that keeps its position and texts and draws its icon there, the anchor
// (fractions of the icon's width and height) on the point.
package org.osmdroid.bonuspack.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class Marker extends Overlay {
	private GeoPoint position;
	private Drawable icon, image;
	private String snippet, subDescription;
	private float anchorU = 0.5f, anchorV = 1.0f;

	public Marker(MapView mapView) {
		super(mapView.getContext());
	}

	public void setPosition(GeoPoint position) { this.position = position; }

	public void setSnippet(String snippet) { this.snippet = snippet; }

	public void setSubDescription(String subDescription) { this.subDescription = subDescription; }

	public void setImage(Drawable image) { this.image = image; }

	public void setIcon(Drawable icon) { this.icon = icon; }

	public void setAnchor(float anchorU, float anchorV) {
		this.anchorU = anchorU;
		this.anchorV = anchorV;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || icon == null || position == null) return;
		Point p = mapView.getProjection().toPixels(position, null);
		int w = Math.max(icon.getIntrinsicWidth(), 0), h = Math.max(icon.getIntrinsicHeight(), 0);
		int left = p.x - (int) (w * anchorU), top = p.y - (int) (h * anchorV);
		icon.setBounds(left, top, left + w, top + h);
		icon.draw(canvas);
	}
}
