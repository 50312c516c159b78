// Stand-in for osmbonuspack (org.osmdroid.bonuspack.overlays.Polyline), which no registry serves:
// an osmdroid 4.3 overlay that keeps its points and draws them as one stroked line.
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class Polyline extends Overlay {
	private final List<GeoPoint> points = new ArrayList<GeoPoint>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Polyline(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFF000000);
		paint.setStrokeWidth(10.0f);
	}

	public void setPoints(List<GeoPoint> points) {
		this.points.clear();
		this.points.addAll(points);
	}

	public void setColor(int color) { paint.setColor(color); }

	public void setWidth(float width) { paint.setStrokeWidth(width); }

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || points.size() < 2) return;
		canvas.drawPath(Polygon.path(points, mapView), paint);
	}
}
