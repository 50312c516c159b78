// Stand-in for osmbonuspack (org.osmdroid.bonuspack.mapsforge.GenericMapView), which no registry
// serves: a FrameLayout that holds a real osmdroid 4.3 MapView, built anew on the tile provider
// it is given.
package org.osmdroid.bonuspack.mapsforge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.MapView;

public class GenericMapView extends FrameLayout {
	private MapView mapView;

	public GenericMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTileProvider(MapTileProviderBase provider) {
		if (mapView != null) {
			mapView.onDetach();
			removeView(mapView);
		}
		mapView = new MapView(getContext(), 256, new DefaultResourceProxyImpl(getContext()), provider);
		addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public MapView getMapView() {
		return mapView;
	}
}
