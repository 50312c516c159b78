// Stand-in for Google Play services (com.google.android.gms.common.api.Api), which no registry
// serves: only a token for GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api<O> {
	public Api() {
	}
}
