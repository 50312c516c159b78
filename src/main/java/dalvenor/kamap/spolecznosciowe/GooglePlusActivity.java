/*
 * Signs the user in to Google+ through a GoogleApiClient, shows the signed-in profile, and lets
 * the user pick photos from the gallery and share them in one Google+ post. Control moves through
 * activity results. Request 20 returns the chosen photos, which are turned into a share intent
 * sent with request 40, and its result is shown as a success or error dialog. Request 30 returns
 * from a sign-in resolution. The flags shouldResolve and isResolving tie onConnectionFailed to the
 * sign-in button, so a resolution screen opens only after the user asked to sign in, and only one
 * at a time.
 */
package dalvenor.kamap.spolecznosciowe;

import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;

import java.io.File;
import java.util.ArrayList;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap.spolecznosciowe.gallery.GalleryActivity;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class GooglePlusActivity extends AppCompatActivity
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		View.OnClickListener, SocialMenuAdapter.OnItemClickListener {

	private ImageView profileImage;
	private TextView profileName;
	private SignInButton signInButton;
	private Button signOutButton;
	private GoogleApiClient googleApiClient;
	/**
	 * True while a resolution screen started by onConnectionFailed is open, so further failures do
	 * not launch another one.
	 */
	private boolean isResolving = false;
	/**
	 * Set only when the user taps sign in. Failures from the automatic connect in onStart then
	 * show the signed-out UI instead of opening an account screen.
	 */
	private boolean shouldResolve = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.google_plus_activity);

		// nowa instancja opcji
		new c_Opcje(this.getApplicationContext());

		// jestli wysÅ‚ano info o odtwarzaniu start
		if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac())
			startActivity(new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class));

		// ustaw pasek
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		// pobierz elementy
		signInButton = (SignInButton) findViewById(R.id.signInButton);
		signOutButton = (Button) findViewById(R.id.signOutButton);
		profileImage = (ImageView) findViewById(R.id.profileImage);
		profileName = (TextView) findViewById(R.id.profileName);

		// ustaw nasÅ‚uchiwacze zdarzeÅ„
		signInButton.setOnClickListener(this);
		signOutButton.setOnClickListener(this);

		// Requests the Plus API with login and profile scopes; connecting is left to onStart and
		// the sign-in button.
		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.addScope(Plus.SCOPE_PLUS_PROFILE)
				.build();

		// pobierz elementy
		Button button_publikuj_zdjecia = (Button) findViewById(R.id.button_publikuj_zdjecia);

		// ustaw nasÅ‚uchiwacze zdarzeÅ„
		button_publikuj_zdjecia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				publikuj_zdjecie();

			}

		});

	}

	@Override
	protected void onStart() {

		super.onStart();

		// When offline the client is not connected here; a later start or the sign-in button can
		// still connect it.
		if (InternetUtils.isOnline(this) == false) {

			InternetUtils.showConnectHint(this);
			return;

		}

		googleApiClient.connect();

	}

	@Override
	protected void onStop() {

		super.onStop();

		if (InternetUtils.isOnline(this) == false) {

			InternetUtils.showConnectHint(this);
			googleApiClient.disconnect();
			return;

		}

		// jestli poÅ‚Ä…czono, rozÅ‚Ä…cz
		if (googleApiClient.isConnected()) {

			googleApiClient.disconnect();
			return;

		}

	}

	/**
	 * Offline shows the hint. With no connection the user is asked to log in, and while connecting
	 * asked to wait. Only a live connection opens the photo picker.
	 */
	public void publikuj_zdjecie() {

		if (InternetUtils.isOnline(this) == false) {

		      InternetUtils.showConnectHint(this);
		      return;

	    }

		if (!googleApiClient.isConnected() && !googleApiClient.isConnecting()) {

			Toast.makeText(this, R.string.please_log_in, Toast.LENGTH_LONG).show();

		} else if (googleApiClient.isConnecting()) {

			Toast.makeText(this, R.string.please_wait, Toast.LENGTH_LONG).show();

		} else {

			onSelectPhotosClicked();

		}

	}

	/**
	 * Applies the same connection checks as publikuj_zdjecie; only position 0 does anything, and
	 * it opens the photo picker.
	 */
	@Override
	public void onItemClick(View view, int position) {

		if (InternetUtils.isOnline(this) == false) {

		      InternetUtils.showConnectHint(this);
		      return;

	    }

		if (!googleApiClient.isConnected() && !googleApiClient.isConnecting()) {

			Toast.makeText(this, R.string.please_log_in, Toast.LENGTH_LONG).show();

		} else if (googleApiClient.isConnecting()) {

			Toast.makeText(this, R.string.please_wait, Toast.LENGTH_LONG).show();

		} else {

			switch (position) {

				case 0 :

					onSelectPhotosClicked();
					break;

				default :
					break;

			}

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.signInButton :

				onSignInClicked();
				break;

			case R.id.signOutButton :

				onSignOutClicked();
				break;

			default :

				break;

		}

	}

	private void onSignInClicked() {

		if (InternetUtils.isOnline(this) == false) {

		      InternetUtils.showConnectHint(this);
		      return;

	    }

		// Marks this connect as user-initiated, so onConnectionFailed may start a resolution.
		shouldResolve = true;

		if (InternetUtils.isOnline(this) == false) {

	      InternetUtils.showConnectHint(this);
	      return;

	    }

		googleApiClient.connect();
		Toast.makeText(this, R.string.signing_in, Toast.LENGTH_LONG).show();

	}

	private void onSignOutClicked() {

		// The account is cleared and the client disconnected only while connected; the UI switches
		// to signed-out either way.
		if (googleApiClient.isConnected()) {

			Plus.AccountApi.clearDefaultAccount(googleApiClient);
			googleApiClient.disconnect();

		}

		showSignedOutUI();
		Toast.makeText(this, R.string.signing_out, Toast.LENGTH_LONG).show();



	}

	private void onSelectPhotosClicked() {

		Intent intent = new Intent(this, GalleryActivity.class);
		// Request code 20 routes the picker's result to afterSelectPhotosReturn.
		startActivityForResult(intent, 20);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Dispatches on the request codes this class uses: 20 photo picker, 30 sign-in resolution,
		// 40 share screen; other codes are ignored.
		switch (requestCode) {

			case 20 :

				afterSelectPhotosReturn(resultCode, data);
				break;

			case 30 :

				afterGooglePlusReturn(resultCode);
				break;

			case 40 :

				afterSharePhotosReturn(resultCode);
				break;

			default :
				break;

	    }

	}

	/**
	 * A cancelled or failed resolution clears shouldResolve, so if the reconnect below fails it
	 * shows the signed-out UI instead of opening the resolution screen again.
	 */
	private void afterGooglePlusReturn(int resultCode) {

		if (resultCode != RESULT_OK) {

			shouldResolve = false;

		}

		isResolving = false;
		googleApiClient.connect();

	}

	/**
	 * Expects the picker to return its choice under the SelectedPhotos extra. Each photo becomes a
	 * file Uri added as a stream, so one post carries all of them, with the type fixed to JPEG and
	 * a fixed caption. A cancelled pick does nothing.
	 */
	private void afterSelectPhotosReturn(int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {

			ArrayList<Photo> selectedPhotos = data.getParcelableArrayListExtra("SelectedPhotos");

			PlusShare.Builder shareBuilder = new PlusShare.Builder(this);
			for (Photo selectedPhoto : selectedPhotos) {

				Uri selectedUri = Uri.fromFile(new File(selectedPhoto.getAbsolutePath()));
				shareBuilder.addStream(selectedUri);

			}
			shareBuilder.setType("image/jpeg");
			shareBuilder.setText(getString(R.string.google_plus_photo_description));
			startActivityForResult(shareBuilder.getIntent(), 40);

		}

	}

	/**
	 * RESULT_OK from the share screen shows the success dialog; any other result code, a cancel
	 * included, shows the error dialog.
	 */
	public void afterSharePhotosReturn(int resultCode) {

		if (resultCode == RESULT_OK) {

			new AlertDialog.Builder(this)
					.setTitle(R.string.success)
					.setMessage(R.string.upload_success)
					.setPositiveButton(R.string.ok, null)
					.show();

		} else {

			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.error))
					.setMessage(R.string.upload_error)
					.setPositiveButton(R.string.ok, null)
					.show();
		}

	}

	/**
	 * GPS runs only while this screen is in the foreground: it is started here and stopped in
	 * onPause.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		// uruchom
		c_Opcje.gpsOpcje.startGPSTymczasowo();

	}

	@Override
	protected void onPause() {

		super.onPause();

		// zatrzymaj GPS
		c_Opcje.gpsOpcje.stopGPSTymczasowo();

	}

	@Override
	public void onConnected(Bundle bundle) {

		// A successful connection ends the sign-in request, so a later failure will not start a
		// resolution without another tap.
		shouldResolve = false;
		showSignedInUI();

	}

	@Override
	public void onConnectionSuspended(int i) {

		// Reconnects right away whenever the connection is suspended.
		googleApiClient.connect();

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

		// A resolution starts only when the user asked to sign in and none is already open;
		// otherwise the failure just shows the signed-out UI.
		if (!isResolving && shouldResolve) {

			if (result.hasResolution()) {

				try {

					result.startResolutionForResult(this, 30);
					// Set only after the call succeeds. If starting the resolution throws, the
					// flag stays false and the client tries to connect again while online.
					isResolving = true;

				} catch (IntentSender.SendIntentException e) {

					isResolving = false;

					if (InternetUtils.isOnline(this) == false) {

				      InternetUtils.showConnectHint(this);
				      return;

				    }

					googleApiClient.connect();

				}

			} else {

				// No resolution is available, so the ConnectionResult text is shown and
				// shouldResolve stays set.
				Toast.makeText(this, result.toString(), Toast.LENGTH_LONG).show();

			}

		} else {

			showSignedOutUI();

		}

	}

	private void showSignedInUI() {

		Person currentPerson = Plus.PeopleApi.getCurrentPerson(googleApiClient);
		String personName = currentPerson.getDisplayName();
		String personPhotoUrl = currentPerson.getImage().getUrl();
		// Replaces the last two characters of the photo URL with 200; for example "abc50" becomes
		// "abc200". The URL needs at least two characters, or substring throws.
		personPhotoUrl = personPhotoUrl.substring(0, personPhotoUrl.length() - 2) + "200";

		signInButton.setVisibility(View.GONE);
		signOutButton.setVisibility(View.VISIBLE);

		profileName.setText(personName);
		profileName.setVisibility(View.VISIBLE);
		// The profile image is fetched by a background task given the adjusted URL.
		new LoadProfileImageAsyncTask(profileImage).execute(personPhotoUrl);
		profileImage.setVisibility(View.VISIBLE);

	}

	/**
	 * Hides the profile details and clears their text and image, so a later sign-in starts from
	 * empty views.
	 */
	private void showSignedOutUI() {

		signInButton.setVisibility(View.VISIBLE);
		signOutButton.setVisibility(View.GONE);

		profileName.setVisibility(View.GONE);
		profileName.setText(null);
		profileImage.setImageDrawable(null);
		profileImage.setVisibility(View.GONE);

	}

}
