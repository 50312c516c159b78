/*
 * Keeps a started service alive until it is told to stop, and publishes its state through
 * c_Opcje.trwa_odtwarzanie, which c_act_facebook_ser_wid polls. onCreate sets the value to 2,
 * takes a partial wake lock and posts an ongoing notification that opens c_act_facebook_ser_wid.
 * onStart runs a worker thread that checks the stop flag every 100 ms. When the loop ends, the
 * thread sets the value to 3 and stops the service; onDestroy sets the flag, releases the lock and
 * removes the notification.
 */
package dalvenor.kamap.spolecznosciowe;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_facebook_ser extends Service 
{

	
	private PowerManager.WakeLock mWakeLock;
	// lock i pozostale	
	private NotificationManager mNotificationManager; 
	
	/**
	 * Written by onDestroy on the main thread and read by the worker loop.
	 */
	private boolean stop = false;
	private String TAG="ooo";
	/**
	 * The same id is used to notify and to cancel, so onDestroy removes exactly this notification.
	 */
	private static final int NTF_ID=764874;
	
	
	 /**
	  * Any Throwable from odtwarzaj is swallowed and the thread just ends.
	  */
	 Thread odtworzTread = new Thread()
	    {
	      public void run()
	      {
	        try
	        { 
	        	odtwarzaj();
	        } catch (Throwable e)
	        {		
	        }	
	      }
	    };
	
	
	
	
	
	@Override
	public IBinder onBind(Intent intent) {
		// No binding; the service is only started.
		return null;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
        
		// While the value is 2, c_act_facebook_ser_wid keeps animating its bar.
		c_Opcje.trwa_odtwarzanie = 2;
		
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// A partial lock keeps the CPU running with the screen off until onDestroy releases it.
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		mWakeLock.acquire();
		
		// powiadomienie uruchomione
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(R.drawable.ikona_download, "Wysy?am facebook",System.currentTimeMillis());
		// Keep the notification ongoing and not clearable
		notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
		Intent notificationIntent = new Intent(this, c_act_facebook_ser_wid.class);
	  // NEW_TASK lets the notification launch the activity from outside a task; SINGLE_TOP reuses
	  // it if it is already on top.
	  notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_SINGLE_TOP);
	  PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
	  notification.setLatestEventInfo(this, "Kamap", "Wysy?am facebook", intent);
	  mNotificationManager.notify(NTF_ID, notification);
		
	}

	 @Override
	    public void onStart(Intent intent, int startId) 
	    {
	        super.onStart(intent, startId); 
	        try
		    {
	        	// A second start request calls start() on the same Thread object, which throws
	        	// IllegalThreadStateException; the catch leaves the existing loop running.
	        	odtworzTread.start();
		    }
		    catch (Throwable e)
		    {
		    }	
	    }
	
	 private void odtwarzaj() 
	 {

		Log.d("c_Opcje", "odtwarzanie servis start");
		stop=false;
       
		 while(true)
	    {
	    	try
	    	{
	    		// Stop is noticed up to 100 ms after the flag is set.
	    		Thread.sleep(100);
	    		if(stop)
	    		{
	    			break;
	    		}

	    	}
	    	catch(Throwable e)
	    	{
	    		// An interrupt or any other error also ends the loop, with the same exit steps as
	    		// a stop.
	    		break;
	    	}
	    }
		
        // odtwarzanie ended
        
        c_Opcje.trwa_odtwarzanie =3;
        // A value of 3 makes the widget's runnable call wyjdz. stopService leads to onDestroy.
        c_Opcje.context.stopService(new Intent(c_Opcje.context,c_act_facebook_ser.class));	
		
	}



	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		stop=true;
		// The isHeld check skips release when the lock is not held, since releasing an unheld lock
		// throws.
		if (mWakeLock != null && mWakeLock.isHeld())
		{
			mWakeLock.release();
		}
		if (mNotificationManager != null)
		{
			mNotificationManager.cancel(NTF_ID);
		}
		Log.d("c_Opcje", "odtwarzanie servis destroy");
	}

	
}
