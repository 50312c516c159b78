/*
 * Runs GPS tracking as an Android Service so that fixes keep arriving independently of any
 * activity. onCreate stores the LocationManager in a static field, acquires a partial wake lock
 * and posts an ongoing notification that opens c_act_kamap. onStart, guarded by isSetUp,
 * initialises c_Opcje, marks GPS as on, may trigger playback, and registers mLocationListener.
 * Each fix is stored, paired with a satellite snapshot, marshalled and handed to c_Opcje.gpsOpcje.
 * onDestroy removes the registration, the notification and the wake lock, and clears isRunning and
 * isSetUp.
 */
package dalvenor.kamap.gps;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.util.ArrayList;

import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;
import dalvenor.kamap_pro.c_act_kamap;

public class GpsTrackerService extends Service {
    public static final String ACTION_NEW_DATA = "org.me.mapa.action_new_data";
    public static final String KEY_BYTE_ARRAY_DATA = "org.me.mapa.key_marshalled_data";
    public static final String KEY_STRING_DESCRIPTION = "org.me.mapa.string_desc";

    /**
     * Static, so other code can test whether the service is alive without binding. It is true from
     * onCreate until onDestroy.
     */
    public static boolean isRunning;
    private static final String TAG = GpsTrackerService.class.getSimpleName();
    /**
     * A fixed id lets onDestroy cancel exactly the notification posted in onCreate.
     */
    private static final int NTF_ID = 764874;
    private final IBinder mBinder = new LocalBinder();
    /**
     * Assigned in onCreate, which Android runs before the first onStart, so onStart and the
     * listener can rely on it.
     */
    public static LocationManager mLocationManager;

    private PowerManager.WakeLock mWakeLock;
    private Location mLastLocation;
    
    private NotificationManager mNotificationManager;

    
    @Override
    public void onStart(Intent intent, int startId) {
    	super.onStart(intent, startId);
   		// onStart runs on every startService call. This guard keeps the listener from being
   		// registered twice.
   		if (!this.isSetUp ){
    		try {
   				Log.d("c_Opcje","GPS_service_start!!!!!"); 
  	 			new c_Opcje(this.getApplicationContext());
   				c_Opcje.gpsOpcje.gpsWlacz = true;
   				
   				if (c_Opcje.odtwarzanie_odtwarzaj) {
   					// Playback starts only when it is requested and at least one path, route or
   					// point count is positive. The flag is cleared first, so a repeated start does
   					// not replay.
   					if ((c_Opcje.odtwarzanie_liczba_sciezki > 0) || (c_Opcje.odtwarzanie_liczba_trasy > 0) || (c_Opcje.odtwarzanie_liczba_punktow > 0)) {  
   						c_Opcje.odtwarzanie_odtwarzaj = false ;
   						c_Opcje.wykonaj_odtwazanie();
   					}
   				}
   				
   	            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
   	                    c_Opcje.gpsOpcje.czasOdczytuGPS, c_Opcje.gpsOpcje.odlegloscGPS, mLocationListener);
   				// Set only after registration returns, so a failed attempt is retried on the next
   				// start.
   				this.isSetUp = true;

   			} catch (Throwable e) {
   			}
    	}
    }
    
    private boolean isSetUp;
    

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "onCreate()");

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off. It is held from here
        // until onDestroy releases it.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        mWakeLock.acquire();

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification ntf = new Notification(R.drawable.icon_36, "Śledzenie sygnału GPS jest aktywne", System.currentTimeMillis());
        // Ongoing together with no-clear keeps the notification from being swiped away while
        // tracking runs.
        ntf.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

        Intent intent = new Intent(this, c_act_kamap.class);
        // NEW_TASK is required to start an activity from a non-activity context, and SINGLE_TOP
        // reuses an instance already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
		ntf.setLatestEventInfo(this, "KaMap", "Śledzenie sygnału GPS jest aktywne", PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		
		
        mNotificationManager.notify(NTF_ID, ntf);

        isRunning = true;	    

    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");
        isSetUp = false;
        // This uses the same listener object that onStart registered, so the updates stop.
        mLocationManager.removeUpdates(mLocationListener);
        
        isRunning = false;	    
        mNotificationManager.cancel(NTF_ID);
        mWakeLock.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) { return mBinder; }

    public class LocalBinder extends Binder {

    	/**
    	 * Package-private, so only classes in this package can reach the service instance through
    	 * the binder returned by onBind.
    	 */
    	GpsTrackerService getService() {
            return GpsTrackerService.this;
        }
    }
	
    private final  LocationListener mLocationListener = new LocationListener() {
        private final ArrayList<GpsSatellite> list = new ArrayList<GpsSatellite>();

        public void onStatusChanged(String provider, int status, Bundle extras) {              
        	switch (status) {
            case LocationProvider.AVAILABLE:
                    break;
            case LocationProvider.OUT_OF_SERVICE:
                    // Losing the provider drops the stored fix; the AVAILABLE case leaves it
                    // unchanged.
                    mLastLocation = null;
                    break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
            		 mLastLocation = null;;
                    break;
         }
    	}

        public void onProviderEnabled(String provider) {               
        } 

        public void onProviderDisabled(String provider) {               
        }

        public void onLocationChanged(Location location) { 
        		mLastLocation = location;
				long now = System.currentTimeMillis();

				// The satellite status is read at the moment of the fix, so the marshalled frame
				// pairs this location with its satellites.
				GpsStatus status = mLocationManager.getGpsStatus(null);
				list.clear();
				Iterable<GpsSatellite> satellites = status.getSatellites();
				for (GpsSatellite sat : satellites) {
					list.add(sat);
				}

				// The frame carries the satellites, the location and the wall-clock time of
				// receipt.
				byte[] data = SnrFrame.marshalSnrChangeFrame(list, mLastLocation, now);
	    		Intent intent = new Intent(ACTION_NEW_DATA);
	    		intent.putExtra(KEY_BYTE_ARRAY_DATA, data); 
 				// The same list instance is shared with c_Opcje.gpsOpcje and is refilled on the
 				// next fix.
 				c_Opcje.gpsOpcje.list = list;
 				c_Opcje.gpsOpcje.pobierzLokalizacje(mLastLocation);
        }    
    };

}
