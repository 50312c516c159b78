/*
 * Uploads a batch of files to a REST endpoint on the IntentService worker thread, one after
 * another, while showing a foreground notification and an UploadResultActivity for the batch. Each
 * file is posted up to ten times until one attempt throws nothing; after each file its number and
 * outcome are written into both the activity intent and a "Progress" broadcast. A local "Stop"
 * broadcast sets a flag that the loop checks before each file, and onDestroy shows a toast
 * summarising successes out of the total.
 */
package dalvenor.kamap.spolecznosciowe;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dalvenor.kamap.spolecznosciowe.rest.ConnectionParameters;
import dalvenor.kamap.spolecznosciowe.rest.RequestParameter;
import dalvenor.kamap.spolecznosciowe.rest.RestClient;
import dalvenor.kamap.spolecznosciowe.rest.StringRequestParameter;
import dalvenor.kamap_pro.R;

public class PhotoUploadService extends IntentService {

    private ServiceParameters serviceParameters;
    private StopReceiver stopReceiver;
    /**
     * Written by StopReceiver and read by the upload loop before each file.
     */
    private boolean stop = false;
    private int photosLength;
    private int successfulUploads;
    private Handler handler;
    private Intent activityIntent;
    private Intent broadcastIntent;

    public PhotoUploadService() {
        super("PhotoUploadService");
        // The service constructor runs on the main thread, so this Handler lets toasts posted from
        // the worker thread be shown there.
        handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The receiver is registered only once per service instance even if several intents are
        // queued; onDestroy unregisters it.
        if (stopReceiver == null) {
            registerStopReceiver();
        }
        serviceParameters = intent.getParcelableExtra("ServiceParams");
        ConnectionParameters connectionParameters = intent.getParcelableExtra("ConnectionParams");
        Parcelable[] fileParametersParcelableArray = intent.getParcelableArrayExtra("FileParams");
        // Converts the Parcelable[] extra into a FileParameters[]; an element of another type
        // would make the copy throw.
        FileParameters[] fileParameters = Arrays.copyOf(fileParametersParcelableArray, fileParametersParcelableArray.length, FileParameters[].class);
        photosLength = fileParameters.length;
        successfulUploads = 0;
        RestClient restClient = new RestClient(connectionParameters.getHost());
        activityIntent = new Intent(getApplicationContext(), UploadResultActivity.class);
        broadcastIntent = new Intent("Progress");
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.putExtra("PortalName", serviceParameters.getPortalName());
        activityIntent.putExtra("PhotosLength", photosLength);
        // The activity is started once, before any upload, with the portal name and the total
        // count.
        startActivity(activityIntent);
        for (int i = 0; i < photosLength; i++) {
            boolean success = false;
            int currentPhotoNum = i + 1;
            // Stopping takes effect only between files; a file already being posted when Stop
            // arrives finishes first.
            if (stop) {
                stopSelf();
                break;
            }
            // Calling startForeground again with the same id updates the notification, e.g. with 3
            // and 5 for the third of five files.
            startForeground(serviceParameters.getNotificationId(), buildPhotoUploadNotification(i + 1, photosLength));
            FileParameters fileParameter = fileParameters[i];
            // The file part goes first, followed by the string fields of the same FileParameters.
            List<RequestParameter> requestParameters = new ArrayList<>();
            requestParameters.add(fileParameter.getFileParameter());
            StringRequestParameter[] stringParameters = fileParameter.getStringParameters();
            requestParameters.addAll(Arrays.asList(stringParameters));
            boolean wyn = false;
            // Retries immediately, up to ten attempts; any Throwable counts as a failed attempt,
            // and the first attempt that returns normally ends the loop.
            for (int ii = 0; ii < 10; ii++) {
                try {
                    restClient.postForm(connectionParameters.getPath(), connectionParameters.getOAuthToken(), requestParameters);
                    wyn = true;
                } catch (Throwable tt) {
                    tt.printStackTrace();
                }
                if (wyn) break;
            }
            if (wyn) {
                success = true;
                successfulUploads++;
            } else {
                // The toast names the one-based file number, e.g. 3 when the third file failed all
                // ten attempts.
                String text = getString(R.string.photo_upload_error, currentPhotoNum);
                showToast(text);
            }
            // Progress is recorded for failures too, so every file's outcome is reported.
            updateProgress(currentPhotoNum, success);
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        }
    }

    @Override
    public void onDestroy() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Reports successes against the total, e.g. 4 and 5 when one of five files failed every
        // attempt.
        String text = getString(R.string.photo_upload_success, successfulUploads, photosLength, serviceParameters.getPortalName());
        showToast(text);
        super.onDestroy();
    }

    private void registerStopReceiver() {
        stopReceiver = new StopReceiver();
        IntentFilter filter = new IntentFilter(StopReceiver.ACTION_STOP);
        LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, filter);
    }

    public class DisplayToast implements Runnable{

        String text;

        public DisplayToast(String text) {
            this.text = text;
        }

        @Override
        public void run(){
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
        }
    }

    public class StopReceiver extends BroadcastReceiver{

        public static final String ACTION_STOP = "Stop";

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ACTION_STOP)){
                stop = true;
                // Removes the foreground notification at once, while the loop ends only at its
                // next check.
                stopForeground(true);
            }
        }
    }

    private void updateProgress(int successfulPhotoNumber, boolean successfulPhotoUpload) {
        Bundle bundle = new Bundle();
        bundle.putInt("SuccessfulPhotoNumber", successfulPhotoNumber);
        bundle.putBoolean("SuccessfulPhotoUpload", successfulPhotoUpload);
        // Both intents carry the latest number and outcome; because the notification's
        // PendingIntent is built from activityIntent with FLAG_UPDATE_CURRENT, the next
        // notification opens the activity with these extras.
        activityIntent.putExtras(bundle);
        broadcastIntent.putExtras(bundle);
    }

    private void showToast(String text){
        DisplayToast toast = new DisplayToast(text);
        handler.post(toast);
    }

    private Notification buildPhotoUploadNotification(int currentPhoto, int totalPhotos){
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(UploadResultActivity.class);
        stackBuilder.addNextIntent(activityIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ikona_download)
                .setContentTitle(getString(R.string.uploading_photos))
                .setContentText(String.format(getString(R.string.uploading_photos_message),currentPhoto, totalPhotos, serviceParameters.getPortalName()))
                .setOngoing(true)
                .setContentIntent(resultPendingIntent)
                .build();
    }
}
