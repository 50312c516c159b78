/*
 * Shows progress while a batch of photos uploads and closes once the batch is done. Photo count,
 * portal name and starting completed count come from the launching intent, or from saved state
 * after recreation. Local "Progress" broadcasts update the completed count, and updateUI then
 * refreshes the text or finishes. A self-reposting runnable sweeps the bar across the current
 * photo's slice every 700 ms. The receiver is registered in onResume and removed in onPause, as is
 * the runnable, so updates arrive only while the screen is in front; Cancel sends a local "Stop"
 * broadcast and closes.
 */
package dalvenor.kamap.spolecznosciowe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import android.widget.TextView;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class UploadResultActivity extends AppCompatActivity implements View.OnClickListener {
	
	/**
	 * Sets the bar's progress linearly between two values as the animation clock runs, e.g. from
	 * 200 to 300 at interpolatedTime 0.5 gives progress 250.
	 */
	public class ProgressBarAnimation extends Animation {

		private ProgressBar progressBar;
		private int from;
		private int to;
		
		public ProgressBarAnimation(ProgressBar progressBar, int from, int to) {
			super();
			this.progressBar = progressBar;
			this.from = from;
			this.to = to;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			float value = from + (to - from) * interpolatedTime;
			progressBar.setProgress((int) value);

		}

	}

	/**
	 * Bundle key that carries completedUploads across recreation.
	 */
	public static final String COMPLETED_UPLOADS = "COMPLETED_UPLOADS";
	
	public class UploadProgressReceiver extends BroadcastReceiver	{
		
		public static final String ACTION_PROGRESS = "Progress";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_PROGRESS)) {
				// A broadcast without the extra resets the count to 0.
				completedUploads = intent.getIntExtra("SuccessfulPhotoNumber", 0);
				updateUI();			
			}
		}
		
	}

	private TextView uploadText;
	private ProgressBar progressBar;
	private String portalName;
	private int totalPhotos;
	/**
	 * Each photo gets 100 units of the bar, so 3 photos give a maximum of 300 and each photo's
	 * slice has 100 steps.
	 */
	private final int progressBarMultiplier = 100;
	private int completedUploads = 0;
	private UploadProgressReceiver progressReceiver;
	private Handler handler = new Handler();
	private final Runnable progressBarRunnable = new Runnable() {

		private final int progressBarSpeed = 700;
		int from, to;
		private ProgressBarAnimation animation;
		
		@Override
		public void run() {
            // Example: after 2 completed uploads the bar animates 200 to 300 over 700 ms and then
            // reposts itself, so it keeps sweeping the slice of the photo in progress and moves
            // forward only when completedUploads changes.
            from = completedUploads * progressBarMultiplier;
            to = from + progressBarMultiplier;
			animation = new ProgressBarAnimation(progressBar, from, to);
			animation.setDuration(progressBarSpeed);
			progressBar.startAnimation(animation);
			// restart progressbar runnable
			handler.postDelayed(progressBarRunnable, progressBarSpeed);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.social_upload);
		
		// opcje
		new c_Opcje(getApplicationContext());

		if(c_Opcje.odtwazanie_sprawdz_czy_odtwarzac())
		{
			startActivity(new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class));
		}
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBarUpload);
		uploadText = (TextView) findViewById(R.id.uploadText);
		findViewById(R.id.cancelButton).setOnClickListener(this);
		
		Intent inputIntent = getIntent();
		portalName = inputIntent.getStringExtra("PortalName");
		// Defaults to 1 photo when the extra is missing.
		totalPhotos = inputIntent.getIntExtra("PhotosLength", 1);
		
		// Saved state wins over the intent so that recreation keeps the count reached so far
		// instead of the count at launch.
		if(savedInstanceState != null) {
			completedUploads = savedInstanceState.getInt(COMPLETED_UPLOADS);
		} 
		else {
			completedUploads = inputIntent.getIntExtra("SuccessfulPhotoNumber", 0);
		}

		// May finish at once if the count already equals the total.
		updateUI();
		progressBar.setMax(totalPhotos * progressBarMultiplier);
		handler.post(progressBarRunnable);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored before calling super so the value is in the bundle the framework saves.
		outState.putInt(COMPLETED_UPLOADS, completedUploads);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		
		registerProgressReceiver();
		handler.post(progressBarRunnable);
		c_Opcje.gpsOpcje.startGPSTymczasowo();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		try {
			// Any failure here is printed and ignored so the pause still removes the runnable and
			// stops the temporary GPS.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
		} 
		catch (Throwable t) {
			t.printStackTrace();
		}
		
		handler.removeCallbacks(progressBarRunnable);
		c_Opcje.gpsOpcje.stopGPSTymczasowo();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.cancelButton:
				onCancelClicked();
			default:
				break;
		}
	}

	private void onCancelClicked() {
		sendStopBroadcast();
		finish();
	}

	private void updateUI() {
		// An exact match with totalPhotos ends the screen. Otherwise the message gets the 1-based
		// number of the photo in progress, e.g. 1 completed of 3 passes 2, 3 and the portal name.
		if(completedUploads == totalPhotos) {
			finish();
		} 
		else {
			uploadText.setText(getString(R.string.uploading_photos_message, completedUploads+1, totalPhotos, portalName));
		}
	}	

	private void sendStopBroadcast() {
		// Local broadcast with action "Stop"; whatever performs the upload has to listen for it.
		Intent intent = new Intent("Stop");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}	

	private void registerProgressReceiver() {
		// A new receiver each resume, kept in the field so onPause unregisters the same instance.
		progressReceiver = new UploadProgressReceiver();
		IntentFilter filter = new IntentFilter(UploadProgressReceiver.ACTION_PROGRESS);
		LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, filter);
	}

}
