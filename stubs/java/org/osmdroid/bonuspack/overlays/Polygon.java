// Stand-in for osmbonuspack (org.osmdroid.bonuspack.overlays.Polygon), which no registry serves:
// an osmdroid 4.3 overlay that keeps its points and draws them as a closed, filled and stroked
// shape.
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class Polygon extends Overlay {
	private final List<GeoPoint> points = new ArrayList<GeoPoint>();
	private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG), stroke = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Polygon(Context context) {
		super(context);
		fill.setStyle(Paint.Style.FILL);
		fill.setColor(0x00000000);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setColor(0xFF000000);
		stroke.setStrokeWidth(10.0f);
	}

	public void setPoints(List<GeoPoint> points) {
		this.points.clear();
		this.points.addAll(points);
	}

	public void setFillColor(int color) { fill.setColor(color); }

	public void setStrokeColor(int color) { stroke.setColor(color); }

	public void setStrokeWidth(float width) { stroke.setStrokeWidth(width); }

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || points.size() < 2) return;
		Path path = path(points, mapView);
		path.close();
		canvas.drawPath(path, fill);
		canvas.drawPath(path, stroke);
	}

	/** The points projected to screen pixels, joined in order. */
	static Path path(List<GeoPoint> points, MapView mapView) {
		Path path = new Path();
		Point p = new Point();
		for (int i = 0; i < points.size(); i++) {
			mapView.getProjection().toPixels(points.get(i), p);
			if (i == 0) path.moveTo(p.x, p.y);
			else path.lineTo(p.x, p.y);
		}
		return path;
	}
}
