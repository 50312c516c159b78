/*
 * Downloads a trip file in the background and reports progress only through shared fields in
 * c_Opcje.wycieczkiOpcje plus an ACTION_NEW_DATA broadcast per chunk. onCreate initialises
 * c_Opcje, acquires a partial wake lock and posts an ongoing notification. onStart then starts the
 * worker thread once, and onDestroy releases both. The worker resets the shared counters and
 * flags, fetches the file with pobierz_plik and passes it to wypakujKopiuj. It calls czyscPobraniu
 * and marks the download finished, recording any failure as an error count and message for a
 * screen polling those fields.
 */
package dalvenor.kamap.wycieczki.wysli_odbierz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_wycieczki_pobierz_serwis extends Service
{
	/**
	 * Used both as the log tag and as the wake lock tag.
	 */
	private String TAG = "ooo";
	private boolean isSetUp = false;
	public static final String ACTION_NEW_DATA = "org.me.mapa.action_new_data";
	public static final String KEY_BYTE_ARRAY_DATA = "org.me.mapa.key_marshalled_data";
	public static final String KEY_STRING_DESCRIPTION = "org.me.mapa.string_desc";
	/**
	 * True from the end of onCreate until onDestroy; it is static, so other code can check for a
	 * running instance without binding.
	 */
	public static boolean isRunning = false;
	/**
	 * Same id for notify and cancel, so onDestroy removes exactly the notification posted in
	 * onCreate.
	 */
	private static final int NTF_ID = 764874;
	c_wycieczki_Httpwyslij wycieczki_Httpwyslij;
	/**
	 * One Thread object per service instance, and a Thread can only be started once; isSetUp keeps
	 * repeated onStart calls from starting it again. Any throwable escaping the download is
	 * swallowed here.
	 */
	Thread pobierzTread=new Thread()
	{
		@Override
		public void run() 
		{
	        try {
				pobieraj_pliki();
			} 
		catch (Throwable e) {
						}
		}
	};
	       @Override
	public void onStart(Intent intent, int startId) {

	super.onStart(intent, startId);

	if (!isSetUp) 
	{
	pobierzTread.start();
	isSetUp = true;
	}
	}
 
	/**
	* @see android.app.Service#onCreate()
	*/
	@Override
	public void onCreate() {
	super.onCreate();
	Log.v(TAG, "onCreate()");
	   	new c_Opcje(this.getApplicationContext());
	    if(c_Opcje.odtwarzanie_odtwarzaj)
	    {
	    	// stopSelf only requests the stop, and the setup below still runs, so onDestroy finds
	    	// the wake lock and notification it releases.
	    	this.stopSelf();
	    }
	wycieczki_Httpwyslij=new c_wycieczki_Httpwyslij();
        	PowerManager pm = (PowerManager)this.getSystemService(android.content.Context.POWER_SERVICE);
		// The partial wake lock keeps the CPU running while the screen is off, and it is held from
		// here until onDestroy.
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		mWakeLock.acquire();
		
		
		
		mNotificationManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        Notification ntf = new Notification(R.drawable.ikona_download, "Pobieram wycieczkę", System.currentTimeMillis());
        // Ongoing with no-clear, so the user cannot swipe the notification away while the service
        // lives.
        ntf.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

        Intent intent = new Intent(this, c_act_wycieczki_stan_pobierania.class);
        // NEW_TASK is needed when starting an activity from a service context; SINGLE_TOP reuses
        // the progress screen if it is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        ntf.setLatestEventInfo(this, "Kamap", "Pobieram wycieczkę", PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        mNotificationManager.notify(NTF_ID, ntf);
		isRunning = true;

		}

	/**
	* @see android.app.Service#onDestroy()
	*/
	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy()");
		czysc(); 
		// Clears the flag in pobierz_Opcje so other code sees that the service has ended.
		c_Opcje.pobierz_Opcje.serwis_dziala=false;

		
		czysc();
		isSetUp = false;
		isRunning = false;
 
		mNotificationManager.cancel(NTF_ID);
		// Releases the lock acquired once in onCreate; the acquire and release counts must match.
		mWakeLock.release();

		super.onDestroy();
	}
	private NotificationManager mNotificationManager;
	private PowerManager.WakeLock mWakeLock;
	/**
	    * @see android.app.Service#onBind(Intent)
	    */
	   @Override
	   public IBinder onBind(Intent intent) 
	   {
	      // Returning null makes the service start-only, so clients cannot bind to it.
	      return null;
	    }
	   private void czysc()
	   {
		   
	    
	   }

	   void pobieraj_pliki()
	   {
		   try{
			   // Resets every shared progress field before the transfer, so a poller does not see
			   // the counters or errors of an earlier run.
			   c_Opcje.wycieczkiOpcje.przerwij_pobieranie=false;
			   c_Opcje.wycieczkiOpcje.pobieranie_zakonczone=false;
	   		   c_Opcje.wycieczkiOpcje.pobieranie_trwa=true;
	   		   
	   		   c_Opcje.wycieczkiOpcje.wielkosc_pobrana=0;
				   c_Opcje.wycieczkiOpcje.start_czasu_pobierania=System.currentTimeMillis();
	   		   
				   c_Opcje.wycieczkiOpcje.opis_bledow_pobierania="";
				   c_Opcje.wycieczkiOpcje.liczba_bledow_pobierania=0;
				   
	   		   // Each step runs only while the abort flag is clear; a failed step sets it, so
	   		   // later steps are skipped but the failure message is kept.
	   		   if(!c_Opcje.wycieczkiOpcje.przerwij_pobieranie)
	   		   {
				// adres_zrodlowy adres_docelowy wielkosc
	   			   if(! pobierz_plik(c_Opcje.wycieczkiOpcje.adres_pobieranej_wycieczki,c_Opcje.wycieczkiOpcje.miejsce_zapisu_wycieczki,c_Opcje.wycieczkiOpcje.wielkosc_do_pobrania ))
					{
						c_Opcje.wycieczkiOpcje.przerwij_pobieranie=true;
						c_Opcje.wycieczkiOpcje.pobieranie_trwa=false;
					   	c_Opcje.wycieczkiOpcje.opis_bledow_pobierania="Pobieranie danych przerwane. Wystąpił błąd połączenia z serwerem. Spróbuj ponownie.";
					   	c_Opcje.wycieczkiOpcje.liczba_bledow_pobierania=1;
					}
	   		   }
	   		   else
	   		   {
	   			   c_Opcje.wycieczkiOpcje.pobieranie_trwa=false;
				   c_Opcje.wycieczkiOpcje.liczba_bledow_pobierania=1;
	   		   }
	
	   		   if(!c_Opcje.wycieczkiOpcje.przerwij_pobieranie)
	   		   {
	   		   if(!c_Opcje.wycieczkiOpcje.wypakujKopiuj(c_Opcje.wycieczkiOpcje.miejsce_zapisu_wycieczki))
					{
						c_Opcje.wycieczkiOpcje.przerwij_pobieranie=true;
						c_Opcje.wycieczkiOpcje.pobieranie_trwa=false;
					   c_Opcje.wycieczkiOpcje.opis_bledow_pobierania="Błąd przygotowania danych na urządzeniu.";
					   c_Opcje.wycieczkiOpcje.liczba_bledow_pobierania=1;
					}
	   		   }
	   		   else
	   		   {
	   			   // Reached when the download already failed: this keeps the error count at 1 and
	   			   // leaves the earlier message unchanged.
	   			   c_Opcje.wycieczkiOpcje.pobieranie_trwa=false;
				   c_Opcje.wycieczkiOpcje.liczba_bledow_pobierania=1;
	   		   }
 
	   		   
			   c_Opcje.wycieczkiOpcje.czyscPobraniu();
			   
			   
			   // Set only after the error fields are filled, so a reader waiting for this flag
			   // sees the final error count and message.
			   c_Opcje.wycieczkiOpcje.pobieranie_zakonczone=true;
	   		   c_Opcje.wycieczkiOpcje.pobieranie_trwa=false;
			   c_Opcje.wycieczkiOpcje.wylacz_pobieranie_wycieczki();
		   }
		   catch(Throwable e)
	   		{

			   c_Opcje.wycieczkiOpcje.przerwij_pobieranie=true;
			   c_Opcje.wycieczkiOpcje.pobieranie_trwa=false;
			   c_Opcje.wycieczkiOpcje.opis_bledow_pobierania="Błąd przygotowania danych na urządzeniu.";
			   c_Opcje.wycieczkiOpcje.liczba_bledow_pobierania=1;
			   c_Opcje.wycieczkiOpcje.pobieranie_zakonczone=true;
			   c_Opcje.wycieczkiOpcje.czyscPobraniu();
			   c_Opcje.wycieczkiOpcje.wylacz_pobieranie_wycieczki();
			   
	   		};	
			   // Runs after success and after failure alike, so once the run ends, failure is
			   // reported only through liczba_bledow_pobierania and opis_bledow_pobierania.
			   c_Opcje.wycieczkiOpcje.przerwij_pobieranie=false;

	   };	

		/**
		 * Closes quietly and accepts null, so cleanup in finally can neither throw nor hide the
		 * method's own result.
		 */
		private void zamknij(Closeable c)
		{
			if (c == null) return;
			try { c.close(); } catch (Throwable e) { }
		}

		/**
		 * Returns true only when the server answered 200 and the bytes written equal wielkosc
		 * exactly. Every other outcome returns false, and a mismatch or exception also sets the
		 * abort flag.
		 */
		boolean pobierz_plik(String adres_zrodlowy, String adres_docelowy, Long wielkosc)
		{
			String path;
			InputStream in=null;
			FileOutputStream f=null;

			  try {
				  
				  path = adres_zrodlowy;
				  String katalog_pobieranie=Environment.getExternalStorageDirectory()+"/Kamap/download/trips/";
				  
					
					File plik=new File(katalog_pobieranie);
					if(!plik.isDirectory()  || !plik.exists() || !plik.canWrite())
					{
						// mkdir creates only the last directory level, so the parent path must
						// already exist.
						plik.mkdir();
					}
					int timeout = 5000;
					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
					HttpConnectionParams.setSoTimeout(httpParams, timeout);
					HttpClient client = new DefaultHttpClient(httpParams);
					

					HttpGet httpget = new HttpGet(path);
		            boolean wyn = false;
		            // Up to five attempts. A non-200 answer closes its stream and tries again, and
		            // an exception simply moves on, e.g. two failures followed by a 200 stop the
		            // loop on the third pass.
		            for(int i =0; i<5;i++)
		            {
		          try{
		                    HttpResponse response = client.execute(httpget);
		                    in = response.getEntity().getContent();

		                    int sc = response.getStatusLine().getStatusCode();
		                    if (sc == 200)
		                    {
		                              wyn = true;
		                              break;
		                    }
		                    zamknij(in);
		                    in = null;
		          }catch (Throwable e) {
		        	 
		          }
		    }
		    if (!wyn) return false;

				// FileOutputStream creates or truncates the target before the abort check below,
				// so an abort at this point leaves an empty file.
				f = new FileOutputStream(new File(adres_docelowy));
		      
		        byte[] buffer = new byte[1024];
		        int len1 = 0;
		        int suma_len = 0;
		        if(c_Opcje.wycieczkiOpcje.przerwij_pobieranie)
		        {
		        	f.close();
		        	return false;
		        }
		        do  
		          {
		        	len1 = in.read(buffer);
		            // read returns -1 at end of stream. With expected 2048 bytes, receiving 2000
		            // gives a mismatch and returns false. wielkosc is unboxed here, so a null size
		            // throws and ends in the catch.
		            if (len1 <= 0)
		            {
		            	f.close();
		  			if(suma_len != wielkosc)
		                {
							c_Opcje.wycieczkiOpcje.przerwij_pobieranie=true;
		  					return false;
		                }
		                else
		                {
		                      return true;
		                }
		            }
		            f.write(buffer, 0, len1);
		            suma_len = suma_len + len1;

		            // The shared counter is advanced by every 1 KB chunk, and each chunk sends one
		            // broadcast.
		            c_Opcje.wycieczkiOpcje.wielkosc_pobrana=c_Opcje.wycieczkiOpcje.wielkosc_pobrana+len1;
		            Intent intent = new Intent(ACTION_NEW_DATA);
		            sendBroadcast(intent);
		            
		            
		        } while(!c_Opcje.wycieczkiOpcje.przerwij_pobieranie);
		        f.close();
		        return false;
		  }catch(Throwable e)
		  {
		   c_Opcje.wycieczkiOpcje.przerwij_pobieranie=true;
		  }
		  finally
		  {
			  zamknij(in);
			  zamknij(f);
		  }
		  return false;
		}	         

	

	   
	   
	
	}
