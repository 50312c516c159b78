// Stand-in for Google Maps Android API v1 (com.google.android.maps.MapActivity), which no registry
// serves: a plain Activity.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
