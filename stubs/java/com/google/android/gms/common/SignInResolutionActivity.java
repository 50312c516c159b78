// Stand-in for the Google Play services sign-in / consent screen that a ConnectionResult's
// resolution opens (not a class of the real library; Play services are not served). One button:
// pressing it grants the sign-in and returns RESULT_OK; Back returns RESULT_CANCELED.
// Needs a manifest entry.
package com.google.android.gms.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.common.api.GoogleApiClient;

public class SignInResolutionActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoogleApiClient.signInGranted = true;
				setResult(RESULT_OK);
				finish();
			}
		});
		setContentView(ok);
	}
}
