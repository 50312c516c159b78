/*
 * Receives in-process updates from the "gps" location provider and forwards each fix to the shared
 * c_Opcje.gpsOpcje. startGPS obtains the LocationManager and registers a new MyLocationListener,
 * using the interval and distance held in c_Opcje.gpsOpcje. stopGPS unregisters that listener, so
 * it needs an earlier startGPS because both locationManager and myll are set only there. On each
 * location the inner listener records the time, snapshots the satellites, marshals them with
 * SnrFrame and hands the list and the location to c_Opcje.gpsOpcje. The outer class and the
 * listener share mLastLocation.
 */
package dalvenor.kamap.gps;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Button;

import java.util.ArrayList;

import dalvenor.kamap_pro.c_Opcje;

public class GpsOnline {

	protected LocationManager locationManager;
	protected MyLocationListener myll;
	protected Button retrieveLocationButton;
	private Location mLastLocation;
	public static final String ACTION_NEW_DATA = "org.me.mapa.action_new_data";
	public static final String KEY_BYTE_ARRAY_DATA = "org.me.mapa.key_marshalled_data";

	private OnStatusChangedListener statusChangedListener = null;

	String gpsURL = "";
	public Context ctx;

	public GpsOnline(Context ct){
		this.ctx = ct;
	}
	
	public interface OnStatusChangedListener{
		public void onStatusChanged(byte[] data);
	}

	public void setOnStatusChangedListener(OnStatusChangedListener l){
		this.statusChangedListener = l;
	}

	/**
	 * Returns 1 only when registration succeeded and the GPS provider is enabled. It returns 0
	 * otherwise, including when any Exception is thrown, such as a SecurityException without
	 * location permission.
	 */
	public int startGPS(){
				int ret = 0;
		
				try {
					locationManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE); 
					myll = new MyLocationListener();
					locationManager.requestLocationUpdates("gps",c_Opcje.gpsOpcje.czasOdczytuGPS, c_Opcje.gpsOpcje.odlegloscGPS, myll);
					
					
					if (this.isWorking()!=0){ ret = 1; }
					
				} catch (Exception e) {  }
		
			return ret;	
	}
	
	public void stopGPS(){
		this.locationManager.removeUpdates(myll);			
	}
	
	/**
	 * Reports whether GPS is enabled in system settings, as 1 or 0, not whether a fix exists.
	 */
	public int isWorking(){
		boolean enabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		 return (!enabled) ? 0 : 1;
	}
	  
	/**
	 * Returns the provider's cached fix, or null when there is none or the call throws.
	 */
	protected Location getCurrentLocation(){
		Location location = null;
		try {
			location = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (Throwable e) {
		}
		return location;
	}
	
    private class MyLocationListener implements LocationListener { 
        /**
         * This list is reused on every callback and is the same instance that is stored in
         * c_Opcje.gpsOpcje.list, so its contents change there on each new fix.
         */
        private final ArrayList<GpsSatellite> list = new ArrayList<GpsSatellite>();
        long mLastLocationMillis = 0;		
        public boolean isGPSFix=false;

        public void onLocationChanged(Location location) { 
    		gpsStatusTool(location); 
        }
        
        public void gpsStatusTool(Location location) {
        	if (location != null) {
        		try{
        			// elapsedRealtime is monotonic, so the fix age computed in onStatusChanged is
        			// not affected when the wall clock is changed.
        			mLastLocationMillis = SystemClock.elapsedRealtime();
        			mLastLocation = location;
     				long now = System.currentTimeMillis();
     				GpsStatus status = locationManager.getGpsStatus(null);
     				list.clear();
     				Iterable<GpsSatellite> satellites = status.getSatellites();
     				// The satellite snapshot is taken at the moment of the fix, so it matches the
     				// location that is marshalled with it.
     				for (GpsSatellite sat : satellites) {
     					list.add(sat);
     				}
     				SnrFrame.marshalSnrChangeFrame(list, mLastLocation, now);

     				c_Opcje.gpsOpcje.list = list;
     				c_Opcje.gpsOpcje.pobierzLokalizacje(mLastLocation);
        		} catch (Throwable e) {
     			}
                }
    	}

        public void onProviderDisabled(String provider) {               
        }

        public void onProviderEnabled(String provider) {               
        } 

        public void onStatusChanged(String provider, int status, Bundle extras) {              
        	switch (status) {
            	case LocationProvider.OUT_OF_SERVICE:
            	case LocationProvider.TEMPORARILY_UNAVAILABLE:
            		isGPSFix = false;
            	break;
            	case LocationProvider.AVAILABLE:
                	if (mLastLocation != null) {
                		// A fix counts as held while the last location is under 3000 ms old.
                		// Example: with the last fix at 10000 ms, a status at 12500 gives 2500, so
                		// true; a status at 13500 gives false. With no location yet, isGPSFix
                		// keeps its previous value.
                		isGPSFix = (SystemClock.elapsedRealtime() - mLastLocationMillis) >= 3000 ? false : true;
                	}
                	if (isGPSFix) { // A fix has been acquired.
                	} else { // The fix has been lost.
                	}
            	break;
        	}
        }
    }
}
