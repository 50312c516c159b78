// Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient), which no
// registry serves. It never signs anyone in by itself: connect() reports a ConnectionResult that
// needs a resolution (SignInResolutionActivity) until that screen has granted the sign-in; after
// that connect() connects. Callbacks are called at once, on the caller's thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInResolutionActivity;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	/** Set by SignInResolutionActivity, cleared by Plus.AccountApi.clearDefaultAccount. */
	public static boolean signInGranted = false;

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private boolean connected;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		callbacks = builder.callbacks;
		failedListeners = builder.failedListeners;
	}

	public void connect() {
		if (connected) return;
		if (signInGranted) {
			connected = true;
			for (ConnectionCallbacks c : callbacks) c.onConnected(null);
		} else {
			ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
					new Intent(context, SignInResolutionActivity.class));
			for (OnConnectionFailedListener l : failedListeners) l.onConnectionFailed(result);
		}
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return false;
	}

	public static final class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public Builder addApi(Api<?> api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
