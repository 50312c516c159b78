/*
 * Runs the cache download as an Android service: onCreate takes a partial wake lock and posts an
 * ongoing notification that opens the download status screen, onStart launches the worker thread
 * once, and the thread's pobieraj_pliki downloads each selected cache through
 * c_skrzynka_zawartosc. Progress, errors and stop requests pass through fields of
 * c_Opcje.geocachingOpcje, not through binding, so onBind returns null. When the loop ends or
 * throws, it calls wylacz_pobieranie, which stops this service, and onDestroy then removes the
 * notification and releases the wake lock.
 */
package dalvenor.kamap_pro.geocaching;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_geocaching_pobierz_serwis  extends Service
{
	  public static final String ACTION_NEW_DATA = "org.me.mapa.action_new_data";
	    public static final String KEY_STRING_DESCRIPTION = "org.me.mapa.string_desc";
	    public static final String KEY_BYTE_ARRAY_DATA = "org.me.mapa.key_marshalled_data";

	    private static final int NTF_ID = 764874;
	    /**
	     * Static, so other code can check whether the service exists; set at the end of onCreate
	     * and cleared in onDestroy.
	     */
	    public static boolean isRunning = false;
	    
	    private boolean isSetUp;
	    private NotificationManager mNotificationManager;
	    private PowerManager.WakeLock mWakeLock;
	    private String TAG = "ooo";

	    /**
	     * Any error escaping pobieraj_pliki is swallowed here, so the thread just ends.
	     */
	    Thread pobierzTread = new Thread() 
	    {
	        @Override
	        public void run() 
	        {
	            try 
	            {              
	            	pobieraj_pliki();
	            } 
	            catch (Throwable th)
	            {}
	        }
	    };
	    
	    @Override
	    public void onStart(Intent intent, int startid) 
	    {
	        super.onStart(intent, startid);

	        // A Thread can be started only once, so without this flag a second start command would
	        // throw IllegalThreadStateException.
	        if (!isSetUp)
	        {
	        	pobierzTread.start();
	            isSetUp = true;
	        }
	    }
	  
	    @Override
	    public void onCreate() 
	    {
	        super.onCreate();
	       
	        Log.v(TAG, "onCreate()");
	        
	        // Creates c_Opcje with the application context, since the service can be created
	        // without the activity that normally does this.
	        new c_Opcje(this.getApplicationContext());
	        
            // stopSelf does not return early, so setup continues below and onDestroy runs
            // afterwards.
            if ( c_Opcje.odtwarzanie_odtwarzaj ) 
            	this.stopSelf();
	        
	        PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
	        // A partial wake lock keeps the CPU running while the screen is off; it stays held
	        // until onDestroy.
	        mWakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
	        mWakeLock.acquire();

	        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
	        
	        Notification ntf = new Notification(R.drawable.ikona_download, "Pobieram skrzynki", 
	        	        System.currentTimeMillis());
	        	// The notification cannot be swiped away and is shown as ongoing for as long as
	        	// the download runs.
	        	ntf.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
	        	Intent intent = new Intent(this, c_act_geocache_stan_pobierania.class);
	        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
	        	                     Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        	ntf.setLatestEventInfo(this, "Kamap", "Pobieram skrzynki", 
	        	        PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	        	mNotificationManager.notify(NTF_ID, ntf);
	        	
	        isRunning = true;
	    }

	    @Override
	    public void onDestroy() 
	    {
	        Log.v(TAG, "onDestroy()");
	        czysc();
	        // Tells the options object that the service is gone, so a later start request is not
	        // blocked.
	        c_Opcje.pobierz_Opcje.serwis_dziala = false;
	        czysc();
	        isSetUp = false;
	        isRunning = false;

	        mNotificationManager.cancel(NTF_ID);
	        
	        mWakeLock.release();
	       
	        super.onDestroy();
	    }

	    private void czysc() {}

	    @Override
	    public IBinder onBind(Intent arg0) 
	    {
	        return null;
	    }
	    
	    void pobieraj_pliki()
	    {
	    	try
	    	{
	    		// Resets the shared state before the loop so that values left by a previous run do
	    		// not show up as progress of this one.
	    		c_Opcje.geocachingOpcje.przerwij_pobieranie = false;
	    		c_Opcje.geocachingOpcje.pobieranie_zakonczone = false;
	    		c_Opcje.geocachingOpcje.pobieranie_trwa = true;
	    		c_Opcje.geocachingOpcje.wielkosc_pobrana = 0;
	    		c_Opcje.geocachingOpcje.start_czasu_pobierania = System.currentTimeMillis();
	    		int liczba_skrzynek = c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.size();
	    		// The total is counted in caches, not bytes; for example, 5 selected caches give a
	    		// total of 5.
	    		c_Opcje.geocachingOpcje.wielkosc_do_pobrania = liczba_skrzynek;
	    		c_Opcje.geocachingOpcje.opis_bledow_pobierania = "";
	    		c_Opcje.geocachingOpcje.liczba_bledow_pobierania = 0;
	    		
	    		for ( int i = 0 ; i < liczba_skrzynek; i++ )
	    		{
	    			c_skrzynka_zawartosc zawartosc = new c_skrzynka_zawartosc(c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.get(i), false);
	    			// Checked for each cache, so a stop request takes effect at the next cache;
	    			// the remaining iterations still build content objects but download nothing.
	    			if (! c_Opcje.geocachingOpcje.przerwij_pobieranie )
	    			{
	    				// Downloads and saves one cache; on failure its code is appended to the
	    				// error text.
	    				if ( zawartosc.pobierz_zapisz_kesz() == false)
	    				{
	    					c_Opcje.geocachingOpcje.opis_bledow_pobierania += zawartosc.skrzynka.kod + " ";
	    					c_Opcje.geocachingOpcje.liczba_bledow_pobierania++;		
	    				}
	    				// Counts failed caches as well, so that after an uninterrupted run
	    				// wielkosc_pobrana equals wielkosc_do_pobrania.
	    				c_Opcje.geocachingOpcje.wielkosc_pobrana++;
	    			}
	    			else
	    			{
	    				c_Opcje.geocachingOpcje.pobieranie_trwa = false;
	    			}
	    		}
	    		
	        	c_Opcje.geocachingOpcje.pobieranie_zakonczone = true; 
	        	// Stops this service, which triggers onDestroy.
	        	c_Opcje.geocachingOpcje.wylacz_pobieranie();
	        }
	    	catch (Throwable e) 
            {
		    	// On an exception the run is marked as stopped, not finished, so
		    	// pobieranie_zakonczone stays false.
		    	c_Opcje.geocachingOpcje.przerwij_pobieranie = true;
		    	c_Opcje.geocachingOpcje.pobieranie_trwa = false; 
		    	c_Opcje.geocachingOpcje.wylacz_pobieranie();
            }
	    	// Clears the stop request so that the next download is not cancelled at its first
	    	// cache.
	    	c_Opcje.geocachingOpcje.przerwij_pobieranie = false;
	    }	    
}
