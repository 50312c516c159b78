/*
 * Lets a signed-in Facebook user publish either selected photos or a route or waypoint file. Login
 * and share results come back through the SDK's CallbackManager, which onActivityResult feeds
 * alongside the two picker results (request 20 for photos from GalleryActivity, 50 for routes from
 * RouteActivity). Photos go through PhotoShareDialogFragment, whose share click builds per-photo
 * upload parameters and hands them to PhotoUploadService. Routes are loaded, thinned to roughly
 * 200 points and posted as an Open Graph fitness.walk action through ShareDialog or ShareApi. Each
 * publish entry point checks connectivity, login, the publish_actions permission and token expiry
 * in that order, and updateUI keeps the profile header in step with the current token and profile.
 */
package dalvenor.kamap.spolecznosciowe;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.ProfilePictureView;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap.sciezka.c_punkty;
import dalvenor.kamap.sciezka.c_sciezka;
import dalvenor.kamap.spolecznosciowe.gallery.GalleryActivity;
import dalvenor.kamap.spolecznosciowe.rest.ConnectionParameters;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class FacebookActivity extends AppCompatActivity
		implements SocialMenuAdapter.OnItemClickListener, PhotoShareDialogFragment.OnSharePhotoClickListener {

    /**
     * Created in onCreate and shared by LoginManager and ShareDialog; onActivityResult has to
     * forward every result to it or neither callback runs.
     */
    private CallbackManager callbackManager;
    // authentication callback
	private FacebookCallback<LoginResult> loginCallback;
	// share route callback
	private FacebookCallback<Sharer.Result> shareRouteCallback;
	// UI elements
	private TextView profileName;
	private ProfilePictureView profilePicture;
	private ProfileTracker profileTracker;
	private ShareDialog shareDialog;
	/**
	 * Kept so the fragment found again by PHOTO_SHARE_KEY after recreation can be wired back to
	 * this activity.
	 */
	private PhotoShareDialogFragment photoShareDialog;

    // whether the share dialog can present Open Graph content
    private boolean canPresentShareDialog;

	// share photos - related
	public static final String PHOTO_SHARE_KEY = "dalvenor.kamap.spolecznosciowe:PhotoShare";
	/**
	 * Passed to PhotoUploadService inside ServiceParameters together with the service name.
	 */
	public final int PHOTO_UPLOAD_ID = 459238;

	// FACEBOOK PERMISSIONS
	// publish permissions
	public static final String PUBLISH_ACTIONS = "publish_actions";
	// photo privacy options
	public static enum Privacy{PUBLIC,FRIENDS,ONLY_ME};

	// konstruktor obiektu
	public FacebookActivity() {

		// Every login outcome refreshes the header; cancel and error also show the
		// permission_not_granted toast.
		loginCallback = new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				updateUI();
			}

			@Override
			public void onCancel() {
                showAlert();
                updateUI();
			}

			@Override
			public void onError(FacebookException exception) {
                showAlert();
				updateUI();
			}

			private void showAlert() {
				Toast.makeText(FacebookActivity.this,R.string.permission_not_granted,Toast.LENGTH_LONG).show();
            }
        };

        // Result of a route share: cancel is silent, an error shows upload_error, and success
        // shows upload_success only when the SDK reports a post id.
        shareRouteCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                showResult(getString(R.string.upload_error));
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                if (result.getPostId() != null) {
                    String id = result.getPostId();
                    showResult(getString(R.string.upload_success));
                }
            }

            private void showResult(String message) {
                Toast.makeText(FacebookActivity.this, message, Toast.LENGTH_LONG).show();
            }
        };
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // inicjalizacja sdk
        FacebookSdk.sdkInitialize(getApplicationContext());

        // create callback manager
        callbackManager = CallbackManager.Factory.create();
        // The login callback is registered on the same manager that onActivityResult feeds;
        // sdkInitialize above runs first so the SDK is set up before these objects are created.
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);

        // ustaw layout activity
        setContentView(R.layout.facebook_activity);

        // Created ahead of the static c_Opcje calls below and the GPS calls in onResume and
        // onPause.
        new c_Opcje(getApplicationContext());

        // sprawdz czy odtwarzac
        if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) {
            // tak, uruchom odtwarzanie
            Intent i = new Intent(this.getApplicationContext(), c_act_odtwarzanie_widok.class);
            startActivity(i);
        }

        ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		ab.setDisplayShowHomeEnabled(false);

        final SocialMenuItem[] menuItems = {
				new SocialMenuItem(getString(R.string.select_photos_menu), getString(R.string.select_photos_hint)),
				new SocialMenuItem(getString(R.string.select_route_menu), getString(R.string.select_route_hint))
		};
		SocialMenuAdapter adapter = new SocialMenuAdapter(menuItems);
		adapter.setOnItemClickListener(this);

		// get access to UI elements
		profilePicture = (ProfilePictureView)findViewById(R.id.profileImage);
		profileName = (TextView)findViewById(R.id.profileName);

		// Share results go to the same callbackManager, so the dialog's outcome also arrives
		// through onActivityResult.
		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager, shareRouteCallback);

        // After recreation the fragment manager brings the dialog fragment back itself, but its
        // share listener is set again here so onSharePhotoClicked reaches this new instance.
        if(savedInstanceState != null) {
            photoShareDialog = (PhotoShareDialogFragment) getSupportFragmentManager().findFragmentByTag(
                PHOTO_SHARE_KEY
            );
            if (photoShareDialog != null) {
                photoShareDialog.setOnShareClickListener(this);
            }
        }

        // Refreshes the header whenever the SDK's current profile changes, for example right after
        // a login completes; stopped in onDestroy.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                updateUI();
            }
        };

        // check whether the share dialog can present Open Graph content
        canPresentShareDialog = ShareDialog.canShow(ShareOpenGraphContent.class);

        // The two buttons run the same gated flows as the menu items at positions 0 and 1.
        Button button_publikuj_zdjecia = (Button)this.findViewById(R.id.button_publikuj_zdjecia);
        button_publikuj_zdjecia.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View view) {
                publikuj_zdjecie();
            }
        });

        Button button_publikuj_slady = (Button)this.findViewById(R.id.button_publikuj_slady);
        button_publikuj_slady.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View view) {
                publikuj_slady_trasy_punkty();

            }
        });

    }

	@Override
	protected void onResume() {
		super.onResume();
		// Each call here has its counterpart in onPause, so app events and the temporary GPS run
		// only while the activity is in the foreground.
		AppEventsLogger.activateApp(this);
		// Opcje gps
		c_Opcje.gpsOpcje.startGPSTymczasowo();
        // Refreshes the header in case the login state changed while the activity was in the
        // background.
        updateUI();
    }

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
		// Opcje gps
		c_Opcje.gpsOpcje.stopGPSTymczasowo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the tracker set up in onCreate so it no longer calls updateUI on a destroyed
		// activity.
		profileTracker.stopTracking();
	}

	/**
	 * Gate order matters: isTokenExpired dereferences the token, so it runs only after
	 * hasAccessToken has passed. When publish permission is missing it only starts the login and
	 * returns; the login callback just refreshes the UI, so the user has to press the button
	 * again.
	 */
	public void publikuj_zdjecie() {
		if (!InternetUtils.isOnline(this)) {
			InternetUtils.showConnectHint(this);
			return;
		}

		if (!hasAccessToken()) {
            Toast toast = Toast.makeText(this, R.string.please_log_in, Toast.LENGTH_LONG);
            toast.show();
			return;
		}

		if (!hasPublishPermission()) {
			// publish permission are insufficient
			// log in with required permissions
			logInWithPublishPermissions();
			return;
		}
		if (isTokenExpired()){
			// access token expired
			// exit
            Toast toast = Toast.makeText(this, R.string.expired_token, Toast.LENGTH_LONG);
            toast.show();
			return;
		}

		onSelectPhotosClicked();
	}

	/**
	 * Same gates as publikuj_zdjecie, ending at the route picker instead of the photo picker.
	 */
	public void publikuj_slady_trasy_punkty() {

		if (!InternetUtils.isOnline(this)) {
			InternetUtils.showConnectHint(this);
			return;
		}

		if (!hasAccessToken()) {

            Toast toast = Toast.makeText(this, R.string.please_log_in, Toast.LENGTH_LONG);
            toast.show();
			return;
		}

		if (!hasPublishPermission()) {
			// publish permission are insufficient
			// log in with required permissions
			logInWithPublishPermissions();
			return;
		}
		if (isTokenExpired()){
			// access token expired
			// exit
            Toast toast = Toast.makeText(this, R.string.expired_token, Toast.LENGTH_LONG);
            toast.show();
			return;
		}

		onSelectRouteClicked();
	}

	/**
	 * Menu version of the same gates; position 0 opens the photo picker, 1 the route picker, and
	 * any other position does nothing.
	 */
	@Override
	public void onItemClick(View view, int position) {
		if (!InternetUtils.isOnline(this)) {
			InternetUtils.showConnectHint(this);
			return;
		}

		if (!hasAccessToken()) {
            Toast toast = Toast.makeText(this, R.string.please_log_in, Toast.LENGTH_LONG);
            toast.show();
			return;
		}

		if (!hasPublishPermission()) {
			// publish permission are insufficient
			// log in with required permissions
			logInWithPublishPermissions();
			return;
		}
		if (isTokenExpired()){
			// access token expired
			// exit
            Toast toast = Toast.makeText(this, R.string.expired_token, Toast.LENGTH_LONG);
            toast.show();
			return;
		}

		switch (position) {
			case 0:onSelectPhotosClicked();break;
			case 1:onSelectRouteClicked();break;
		}
	}

	private void onSelectPhotosClicked() {
		// launch select photos activity
		Intent selectPhotosIntent = new Intent(this, GalleryActivity.class);
		// Request code 20 is matched in onActivityResult, which passes the returned photos to
		// afterSelectPhotosReturn.
		startActivityForResult(selectPhotosIntent, 20);
	}

	/**
	 * Called by PhotoShareDialogFragment; it reads the current access token without a null check,
	 * relying on the gates passed before the picker opened.
	 */
	@Override
	public void onSharePhotoClicked(List<Photo> selectedPhotos, Privacy selectedPrivacy) {
		int photos_count = selectedPhotos.size();

		// build connection parameters
		ConnectionParameters connectionParams =
				new ConnectionParameters("https://graph.facebook.com","/v2.4/me/photos",AccessToken.getCurrentAccessToken().getToken());

		// build service parameters
		ServiceParameters serviceParams =
				new ServiceParameters(PHOTO_UPLOAD_ID, getString(R.string.facebook));

		// read file request parameter
		FileParameters[] fileParams = new FileParameters[photos_count];

		// privacy value sent with each photo
		String socialReadPermission = null;
		// Maps the dialog's choice to the Graph privacy value, for example FRIENDS becomes
		// ALL_FRIENDS.
		switch (selectedPrivacy){
			case PUBLIC:socialReadPermission = "EVERYONE";break;
			case FRIENDS:socialReadPermission = "ALL_FRIENDS";break;
			case ONLY_ME:socialReadPermission = "SELF";break;
		}
		// for each photo build request parameters
		for (int i=0; i < photos_count; i++) {
			List<Pair<String,String>> params = new ArrayList<Pair<String, String>>();
			Photo photo = selectedPhotos.get(i);
			params.add(new Pair<String, String>("caption", photo.getDescription()));
			// Each photo gets its description as caption and a JSON privacy object such as
			// {"value": "SELF"}, and the photo itself is sent as the file field named source.
			params.add(new Pair<String, String>("privacy", "{\"value\": \"" + socialReadPermission + "\"}"));
			fileParams[i] = new FileParameters(photo, "source", params);
		}

		// prepare request parameters
		Intent requestIntent = new Intent(this, PhotoUploadService.class)
				.putExtra("ConnectionParams", connectionParams)
				.putExtra("ServiceParams", serviceParams)
				.putExtra("FileParams", fileParams);
		// The upload runs in PhotoUploadService, so this method returns at once and shows no
		// result itself.
		startService(requestIntent);
	}

	private void onSelectRouteClicked() {
		// launche select route activity
		Intent selectPhotosIntent = new Intent(this, RouteActivity.class);
		// Request code 50 sends the picker result to afterSelectRouteReturn.
		startActivityForResult(selectPhotosIntent, 50);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every result because the SDK's login and share dialogs report back through
		// here; the switch below only handles the two picker codes.
		callbackManager.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 20:
				afterSelectPhotosReturn(resultCode, data);
				break;
			case 50:
				afterSelectRouteReturn(resultCode, data);
				break;
		}
	}

	private void afterSelectPhotosReturn(int resultCode, Intent data) {
		// i have selected photos for upload

		// show facebook photo share dialog

		if (resultCode == RESULT_OK) {
			// Data is read only on RESULT_OK; a cancelled pick opens no dialog.
			ArrayList<Photo> photos = data.getParcelableArrayListExtra("SelectedPhotos");
			photoShareDialog = PhotoShareDialogFragment.newInstance(photos);
			photoShareDialog.setOnShareClickListener(this);
			// Shown under PHOTO_SHARE_KEY so onCreate can find it again after recreation.
			photoShareDialog.show(getSupportFragmentManager(), FacebookActivity.PHOTO_SHARE_KEY);
		}

	}

	/**
	 * SelectedType defaults to 0 when absent, which onShareRouteClicked reads as a track without
	 * stats. Sharing goes ahead with publish permission or when the share dialog can show Open
	 * Graph content; otherwise it requests publish permission and the user has to pick the route
	 * again.
	 */
	public void afterSelectRouteReturn(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String routePath = data.getStringExtra("SelectedRoute");
			int routeTrasaTyp = data.getIntExtra("SelectedType",0);
			if (hasPublishPermission())
			    onShareRouteClicked(routePath,routeTrasaTyp);
			else
			if (canPresentShareDialog)
			    onShareRouteClicked(routePath,routeTrasaTyp);
			else
			    logInWithPublishPermissions();
		}
	}

	// step for thinning long point lists (about 200 samples or more)
	private int countIncrementStep(int count) {
		// Requires count > 0, which both callers check first. Up to 200 points the step is 1;
		// above that it is count/200 rounded down, e.g. 1000 points give step 5 and keep 200, 450
		// give step 2 and keep 225.
		int bottomLimit = Math.min(count, 200);
		return (count / bottomLimit);
	}

	/**
	 * Loads the chosen file as a track or a waypoint set, adds its points and optional stats to a
	 * fitness.course object and publishes it as a fitness.walk action.
	 */
	private void onShareRouteClicked(String routePath, int routeType) {
		ExtendedFile file = new ExtendedFile(routePath);

		// The extension picks the parser, compared case-insensitively; anything other than kml or
		// gpx loads nothing and is stopped by the empty check.
		String rozszerzenie = file.getExtension();

		// share route
		ShareOpenGraphObject.Builder courseBuilder = new ShareOpenGraphObject.Builder()
			.putString("og:url", "http://www.route-app.example")
			.putString("og:site_name", "KaMap")
			.putString("og:type", "fitness.course")
			.putString("og:title", getString(R.string.kamap_route));

		// routeType 2 is a waypoint file; every other value, including the default 0, is read as a
		// track, and only 1 adds time, distance and speed.
		switch (routeType) {
			default:
				// trasa
				c_sciezka sc = new c_sciezka(file.getParent(),file.getName(),this);
				// A parse failure only shows a toast; execution continues and the size check below
				// stops on an empty result.
				try {
				    // sciezka bez polaczen miedzy nimi
				    if (rozszerzenie.equalsIgnoreCase("kml")) sc.OtworzPlikKMLNiezaleznie(routePath);  else
				                    if (rozszerzenie.equalsIgnoreCase("gpx")) sc.OtworzPlikGPXNiezaleznie(routePath);
                }
				catch (Throwable throwable) {
				    Toast toast = Toast.makeText(this, R.string.wrong_file_extension, Toast.LENGTH_LONG);
				    toast.show();
                }
				int sc_size = sc.sciezka.size();
				if (sc_size <= 0) {
				    Toast toast = Toast.makeText(FacebookActivity.this, R.string.empty_file, Toast.LENGTH_LONG);
                    toast.show();
					return;
				}
				sc.odwroc_sciezke();
				// oblicz czasowe i odleglosciowe parametry trasy
				PathStats sciezkaStats = null;

				if (routeType == 1) {
				    sciezkaStats = new PathStats(this, sc);
				    double distance = sciezkaStats.getDistance("km");
				    double duration = sciezkaStats.getDuration("s");
				    double avgSpeed = sciezkaStats.getAverageSpeed("m", "s");
				    // tworzenie komunikatu
				    int hours =  sciezkaStats.getDurationHoursPart();
				    int minutes = sciezkaStats.getDurationMinutesPart();
				    int seconds = sciezkaStats.getDurationSecondsPart();
				    // Hours are left out when zero, so 0 h 12 min 5 s reads as 12 min 5 s.
				    String s_hours = (hours <= 0) ? "" : hours + " h ";
				    String s_minutes = minutes + " min ";
				    String s_seconds = seconds + " s";
				    // The title replaces the generic one set above; with a dot-decimal locale
				    // 12.345 km becomes Trasa 12.35 km, since String.format uses the device
				    // locale.
				    String distanceText = String.format("Trasa %.2f %s", distance, "km");
				    String distanceString = String.format("%.2f", distance);
				    // add more properties to object (distance, duration, avgSpeed)
				    courseBuilder.putDouble("fitness:distance:value", distance)
				        .putString("fitness:distance:units", "km");
				    courseBuilder.putDouble("fitness:duration:value", duration)
				        .putString("fitness:duration:units", "s");
				    courseBuilder.putDouble("fitness:speed:value", avgSpeed)
				        .putString("fitness:speed:units", "m/s");
				    // opis trasy
				    courseBuilder.putString("og:title", distanceText);
				    // The resource string is filled in order with the first name (empty without a
				    // profile), distance, unit, and the hour, minute and second parts.
				    String description_with_formats = getString(R.string.route_extended_description);
				    Profile currentProfile = Profile.getCurrentProfile();
				    String firstName = (currentProfile != null) ? currentProfile.getFirstName() : "";
				    String description = String.format(
                        description_with_formats,
                        firstName,
                        distanceString,
                        "km",
                        s_hours,
                        s_minutes,
                        s_seconds
				    );
				    courseBuilder.putString("og:description", description);
				}

				int sc_step = countIncrementStep(sc_size);
				// Keys use the original point index, so with step 5 they are metrics[0],
				// metrics[5], metrics[10] and so on.
				for(int index=0; index < sc_size; index += sc_step){
				    c_sciezka.punkt_sciezki p = sc.sciezka.get(index);
				    courseBuilder.putDouble("fitness:metrics["+index+"]:location:latitude",p.szerokosc);
				    courseBuilder.putDouble("fitness:metrics["+index+"]:location:longitude",p.dlugosc);
				}
				break;
			case 2:
			    // punkty
			    c_punkty points = new c_punkty(file.getParent(),file.getName(),this);
				try {
					// sciezka bez polaczen miedzy nimi
					if (rozszerzenie.equalsIgnoreCase("kml")) points.OtworzIstniejacyPlikKML_tymczasowo(routePath);  else
						if (rozszerzenie.equalsIgnoreCase("gpx")) points.OtworzIstniejacyPlikGPX_tymczasowo(routePath);
				}
				catch (Throwable throwable) {
					Toast toast = Toast.makeText(this, R.string.wrong_file_extension, Toast.LENGTH_LONG);
					toast.show();
				}
				// get list of points
				int c_punkty_size = points.punkty.size();
				// Waypoints are thinned the same way; an empty set returns before anything is
				// shared.
				if (c_punkty_size> 0) {
				    int c_punkty_step = countIncrementStep(c_punkty_size);
				    for(int index=0; index < c_punkty_size; index +=c_punkty_step){
				        c_punkty.waypoint p = points.punkty.get(index);
				        courseBuilder.putDouble("fitness:metrics["+index+"]:location:latitude",p.szerokosc);
				        courseBuilder.putDouble("fitness:metrics["+index+"]:location:longitude",p.dlugosc);
				    }
				}
				else {
                    Toast toast = Toast.makeText(FacebookActivity.this, R.string.empty_file, Toast.LENGTH_LONG);
                    toast.show();
					return;
				}
				break;
		}



		// build action
		ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
			.setActionType("fitness.walk")
			.putObject("fitness:course", courseBuilder.build())
			.build();

		// build content
		ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
			.setPreviewPropertyName("fitness:course")
			.setAction(action)
			.build();

		// publish content
		if (canPresentShareDialog)
		    shareDialog.show(content);
		else
		if ((Profile.getCurrentProfile() != null) && (hasPublishPermission()))
		    ShareApi.share(content, shareRouteCallback);
		else {
            // Reached only when the share dialog cannot show Open Graph content and a direct
            // ShareApi post lacks a profile or publish permission; the dialog is tried first, and
            // both paths report through shareRouteCallback.
            Toast toast = Toast.makeText(this, R.string.cannot_continue, Toast.LENGTH_LONG);
            toast.show();
        }
	}

	private boolean hasAccessToken(){
		return AccessToken.getCurrentAccessToken() != null;
	}

	/**
	 * Callers check hasAccessToken first, since the current token is dereferenced here.
	 */
	private boolean isTokenExpired(){
		return AccessToken.getCurrentAccessToken().isExpired();
	}

	private boolean hasPublishPermission() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// Also false when nobody is logged in, because the null token is checked before its
		// permissions.
		return accessToken != null && accessToken.getPermissions().contains(PUBLISH_ACTIONS);
	}

	private void logInWithPublishPermissions() {
		// The result reaches loginCallback through callbackManager, which only refreshes the UI;
		// the pending action is not resumed.
		LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(PUBLISH_ACTIONS));
	}

	private void updateUI() {
		Profile profile = Profile.getCurrentProfile();
		// sprawdzenie czy tokeb jest waznr
		if (hasAccessToken() && profile != null) {
			// get name string
			String personName = profile.getName();
			profileName.setText(personName);
			profileName.setVisibility(View.VISIBLE);
			profilePicture.setProfileId(profile.getId());
			profilePicture.setVisibility(View.VISIBLE);
		}
		else
		{
			profileName.setVisibility(View.GONE);
			profileName.setText(null);
			profilePicture.setVisibility(View.GONE);
			profilePicture.setProfileId(null);
		}
	}

    private void testShareLinkContent() {
		Uri uri = Uri.parse("http://demo.example/demo-1/");
		ShareLinkContent content = new ShareLinkContent.Builder()
			.setContentUrl(uri)
			.build();
    }

}
