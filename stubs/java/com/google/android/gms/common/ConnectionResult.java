// Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult), which no
// registry serves. The only failure it reports is "sign-in required"; its resolution starts
// SignInResolutionActivity for a result.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SIGN_IN_REQUIRED = 4;
	private final int statusCode;
	private final Intent resolution;

	public ConnectionResult(int statusCode, Intent resolution) {
		this.statusCode = statusCode;
		this.resolution = resolution;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (resolution == null) throw new IntentSender.SendIntentException("no resolution");
		activity.startActivityForResult(resolution, requestCode);
	}

	@Override
	public String toString() {
		return "ConnectionResult{statusCode=" + (statusCode == SIGN_IN_REQUIRED ? "SIGN_IN_REQUIRED" : statusCode) + "}";
	}
}
