/*
 * Runs as a started Android service that downloads every file of the package held in
 * c_Opcje.pobierz_Opcje_wysokosci into a per-package folder under Kamap/download, then moves those
 * files into Kamap/maps. onCreate takes a partial wake lock and posts an ongoing notification, and
 * the first onStart launches a worker thread that calls pobieraj_pliki. pobieraj_pliki fetches
 * each file through pobierz_plik, checks the sizes and calls przesun_katalog. Progress and abort
 * state live in static fields of pobierz_Opcje_wysokosci that other code shares: each chunk adds
 * to wielkosc_pobrana and broadcasts ACTION_NEW_DATA, and setting przerwij_pobieranie stops the
 * loop. onDestroy deletes what is left in the download folder, then drops the notification and the
 * lock.
 */
package dalvenor.kamap.d3.pobierz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import dalvenor.kamap_pro.c_Opcje;

public class c_pobierz_serwis extends Service{
	 public final static String KEY_BYTE_ARRAY_DATA = "org.me.mapa.key_marshalled_data";
	    public final static String KEY_STRING_DESCRIPTION = "org.me.mapa.string_desc";
	    /**
	     * Action of the broadcast sent after every chunk written, so listeners can refresh
	     * progress from wielkosc_pobrana.
	     */
	    public final static String ACTION_NEW_DATA = "org.me.mapa.action_new_data";
	private NotificationManager mNotificationManager;
	/**
	 * The same id posts the notification in onCreate and cancels it in onDestroy.
	 */
	private static final int NTF_ID=764874;
	private String TAG="ooo";
	private PowerManager.WakeLock mWakeLock; 
	/**
	 * Public and static so other code can tell whether an instance exists; it is true from
	 * onCreate until onDestroy.
	 */
	public static boolean isRunning;
	/**
	 * Guards pobierzTread.start(). onStart runs on every startService call, and a Thread object
	 * can be started only once, so a second start would throw IllegalThreadStateException.
	 */
	private boolean isSetUp;
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (!isSetUp) {
			pobierzTread.start();
			isSetUp=true;	
		}
	}
	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "onCreate()");
		c_Opcje O=new c_Opcje(getApplicationContext());
		// stopSelf only asks the system to destroy the service. The setup below still runs, so
		// onDestroy later finds a held wake lock and a posted notification to release.
		if (c_Opcje.odtwarzanie_odtwarzaj) {
			stopSelf();
		}
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);  
		// A partial lock keeps the CPU running with the screen off, so the worker thread keeps
		// downloading.
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);  
		mWakeLock.acquire();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
		Notification ntf = new Notification(dalvenor.kamap_pro.R.drawable.ikona_download, "Pobieram trasę.",System.currentTimeMillis()); 
		// Ongoing and no-clear, so the user cannot dismiss it while the service lives.
		ntf.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

		Intent intent = new Intent(this, c_act_pobierz_stan_pobierania.class); 
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
		    Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Tapping the notification opens the download status activity; FLAG_UPDATE_CURRENT reuses
		// any earlier pending intent for request code 0.
		ntf.setLatestEventInfo(this, "KaMap", "Pobieram dane wysokości", PendingIntent.getActivity(this, 0, intent,   PendingIntent.FLAG_UPDATE_CURRENT));
		mNotificationManager.notify(NTF_ID, ntf); 
		isRunning=true;
	
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so it returns null for every bind request.
		return null;
	}
	@Override
	public void onDestroy () {
		Log.v(TAG, "onDestroy()");
		// Removes the package's download folder. After a successful move przesun_katalog has
		// already deleted it; otherwise any partial files are dropped here.
		czysc();
		c_Opcje.pobierz_Opcje_wysokosci.serwis_dziala=false;
		czysc();
		isSetUp=false;
		isRunning=false;
		mNotificationManager.cancel(NTF_ID);
		mWakeLock.release();  						   
		super.onDestroy();
	}
	/**
	 * Deletes Kamap/download plus the current PackagePath only when the resolved folder stays
	 * inside Kamap/download. Any error is swallowed, because this runs during teardown.
	 */
	private void czysc(){
		try {
			String katalog;
			katalog = Environment.getExternalStorageDirectory()+"/Kamap/download" + c_Opcje.pobierz_Opcje_wysokosci.pakiet_do_pobrania.PackagePath;
			if (w_katalogu(new File(Environment.getExternalStorageDirectory()+"/Kamap/download"), new File(katalog)))
				DeleteRecursive(new File(katalog));
		} catch (Throwable e) {
		}
	}
	/**
	 * Compares canonical paths, so ".." and symlinks are resolved first; a path equal to the base
	 * also passes. Example: /sdcard/Kamap/download/../maps resolves to /sdcard/Kamap/maps, which
	 * lacks the base-plus-separator prefix, so the result is false. The separator also stops a
	 * sibling such as downloadX from matching.
	 */
	private static boolean w_katalogu(File baza, File plik) throws IOException {
		String b = baza.getCanonicalPath();
		String p = plik.getCanonicalPath();
		return p.equals(b) || p.startsWith(b + File.separator);
	}
	/**
	 * Works depth-first, deleting children before their directory because File.delete fails on a
	 * non-empty directory; delete results are not checked.
	 */
	void DeleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            DeleteRecursive(child);

	    fileOrDirectory.delete();
	}
	/**
	 * The single worker thread started from onStart; any throwable escaping the download is
	 * dropped here.
	 */
	Thread pobierzTread = new Thread() {
		 public void run() {
			 try{
			 pobieraj_pliki();
			}catch(Throwable ex){
				
			}
			 }
		}; 
	/**
	 * Every exit ends in wylacz_pobieranie: either after the inner try, or from the outer catch.
	 * The outer catch also handles the invalid-path IOException thrown before the inner try.
	 */
	void pobieraj_pliki() {
		try{
	c_Opcje.pobierz_Opcje_wysokosci.przerwij_pobieranie=false;
	c_Opcje.pobierz_Opcje_wysokosci.pobieranie_zakonczone=false;
	c_Opcje.pobierz_Opcje_wysokosci.pobieranie_trwa=true;
	c_pobierz_Opcje.c_pakiet pakiet=c_Opcje.pobierz_Opcje_wysokosci.pakiet_do_pobrania;
	
	File plik_katalog_mapy;
	File plik_katalog_mapy_docelowy;
	String katalog_karty=Environment.getExternalStorageDirectory()+"/Kamap/download";
	
	
	String katalog_mapy=katalog_karty+pakiet.PackagePath;
	
	plik_katalog_mapy=new File(katalog_mapy);
	// A PackagePath whose ".." escapes Kamap/download aborts the run before any folder is created.
	if (!w_katalogu(new File(katalog_karty), plik_katalog_mapy)) {
		throw new IOException("Invalid package path");
	}
	
		if (!plik_katalog_mapy.isDirectory()){
			// mkdir creates only the last level, so Kamap/download must already exist; otherwise
			// the later file writes fail.
			plik_katalog_mapy.mkdir();
		}
	
	try {
		
		
		// Counters restart for each package; wielkosc_pobrana is the byte total across all of its
		// files.
		c_Opcje.pobierz_Opcje_wysokosci.wielkosc_pobrana=0;
		c_Opcje.pobierz_Opcje_wysokosci.start_czasu_pobierania=System.currentTimeMillis();
		int liczba_plikow=pakiet.pliki.size();
		int skopiowanych=0;
		if (!c_Opcje.pobierz_Opcje_wysokosci.przerwij_pobieranie)
		for (c_pobierz_Opcje.c_file plik : pakiet.pliki) {
			// Each file name gets the same containment check, so a name that climbs out of the
			// package folder aborts the whole package.
			if (!w_katalogu(plik_katalog_mapy, new File(katalog_mapy+plik.FileName))) {
				c_Opcje.pobierz_Opcje_wysokosci.przerwij_pobieranie=true;
				break;
			}
			// The remote URL is the service address plus PackagePath plus FileName, mirroring the
			// local path; the first failed file ends the loop.
			if (!pobierz_plik(c_Opcje.pobierz_Opcje_wysokosci.adres_serwisu_z_mapami+pakiet.PackagePath+plik.FileName, katalog_mapy+plik.FileName,plik.Size)){
				c_Opcje.pobierz_Opcje_wysokosci.przerwij_pobieranie=true;
				break;
			}else skopiowanych++;
		}
		
		// every file on disk must have the size announced by the package
		if (!c_Opcje.pobierz_Opcje_wysokosci.przerwij_pobieranie)
		for (c_pobierz_Opcje.c_file plik : pakiet.pliki) {
			File f=new File(katalog_mapy+plik.FileName);

			// Example: a 1000-byte file announced as 1024 sets the abort flag, so nothing is
			// moved.
			if (f.length()!=plik.Size) {
				c_Opcje.pobierz_Opcje_wysokosci.przerwij_pobieranie=true;
				break;
			}
		}
		// skopiowanych reaches the file count only when every pobierz_plik call returned true.
		if (!c_Opcje.pobierz_Opcje_wysokosci.przerwij_pobieranie && skopiowanych==liczba_plikow){
				Log.d("Pobieranie", "Wszedlem w kopiowanie!!!!");
				plik_katalog_mapy_docelowy=new File(Environment.getExternalStorageDirectory()+"/Kamap/maps");
				if ((!plik_katalog_mapy_docelowy.isDirectory())||(!plik_katalog_mapy_docelowy.exists())||(!plik_katalog_mapy_docelowy.canWrite()))
				{
					plik_katalog_mapy_docelowy.mkdir();
				}
				// Both branches call przesun_katalog with the same arguments.
				if (c_Opcje.pobierz_Opcje_wysokosci.pobieraj_trasa){
					if (!przesun_katalog(Environment.getExternalStorageDirectory()+"/Kamap/download", pakiet.PackagePath,Environment.getExternalStorageDirectory()+"/Kamap/maps"))
					{
						c_Opcje.pobierz_Opcje_wysokosci.przerwij_pobieranie=true;
					};	
				}
				
				else{
					if (!przesun_katalog(Environment.getExternalStorageDirectory()+"/Kamap/download", pakiet.PackagePath,Environment.getExternalStorageDirectory()+"/Kamap/maps"))
					{
						c_Opcje.pobierz_Opcje_wysokosci.przerwij_pobieranie=true;
					};	
				}
				
			
		}else c_Opcje.pobierz_Opcje_wysokosci.pobieranie_trwa=false;	
		// Set whether the package succeeded or aborted. pobieranie_trwa was cleared above only
		// when the move step was not reached, so a failed move leaves it true.
		c_Opcje.pobierz_Opcje_wysokosci.pobieranie_zakonczone=true;
		c_Opcje O=new c_Opcje();
		O.ReadMaps();
		
					 
	} catch (Throwable e) {
		// Any throwable during download or move marks the package aborted and no longer running.
		c_Opcje.pobierz_Opcje_wysokosci.przerwij_pobieranie=true;
		c_Opcje.pobierz_Opcje_wysokosci.pobieranie_trwa=false;

	}
	c_Opcje.pobierz_Opcje_wysokosci.wylacz_pobieranie();
	}catch(Throwable ex){
		c_Opcje.pobierz_Opcje_wysokosci.przerwij_pobieranie=true;
		c_Opcje.pobierz_Opcje_wysokosci.pobieranie_trwa=false;
		c_Opcje.pobierz_Opcje_wysokosci.wylacz_pobieranie();
	}
	
	 
}

 /**
  * Streams one URL to adres_docelowy over HttpURLConnection with 20-second connect and read
  * timeouts, checking the abort flag after each 1024-byte chunk. It returns false on abort, on a
  * size mismatch or on any error.
  */
 boolean pobierz_plik_old(String adres_zrodlowy,String adres_docelowy,Long wielkosc) {
	
	boolean wynik=true; 
	try {
	String path=adres_zrodlowy;	
	int suma_len=0;
	c_Opcje.pobierz_Opcje_wysokosci.katalog_pobieranie = Environment.getExternalStorageDirectory()+"/Kamap/download" + c_Opcje.pobierz_Opcje_wysokosci.pakiet_do_pobrania.PackagePath;
	File plik = new File(c_Opcje.pobierz_Opcje_wysokosci.katalog_pobieranie + "/");
	if (!plik.isDirectory() || !plik.exists() || !plik.canWrite()) {
		plik.mkdir();
	}

  URL u = new URL(path);
  HttpURLConnection c = (HttpURLConnection) u.openConnection();
  c.setRequestMethod("GET");
  c.setDoOutput(true);
  c.setConnectTimeout(20000);
  c.setReadTimeout(20000);
  c.connect();
 
  FileOutputStream f = new FileOutputStream(new File(adres_docelowy));
  InputStream in = c.getInputStream();
 
  byte[] buffer = new byte[1024];
  int len1 = 0;
  if (!c_Opcje.pobierz_Opcje_wysokosci.przerwij_pobieranie) {
	  while ((len1 = in.read(buffer)) > 0) {
		  f.write(buffer, 0, len1);
		  suma_len = suma_len + len1;
		  c_Opcje.pobierz_Opcje_wysokosci.wielkosc_pobrana = c_Opcje.pobierz_Opcje_wysokosci.wielkosc_pobrana + len1;

		  Intent intent = new Intent(ACTION_NEW_DATA);
		  this.sendBroadcast(intent);
		  
		  if (c_Opcje.pobierz_Opcje_wysokosci.przerwij_pobieranie){
			  f.close();
			  return false;
		  }
			  
		  
	  }

	  f.close();
	  // Example: an announced size of 4096 with 4000 bytes received sets the abort flag and
	  // returns false.
	  if (suma_len!=(long)wielkosc) {
		  c_Opcje.pobierz_Opcje_wysokosci.przerwij_pobieranie=true;
		  return false;
	  }
  }else {
	  f.close();
	  return false;
  }
  }catch(Throwable ex){
	  c_Opcje.pobierz_Opcje_wysokosci.przerwij_pobieranie=true;
	  wynik=false;
  }
  return wynik;
}
 /**
  * Makes up to five GET attempts with Apache HttpClient until one answers 200, then streams the
  * body in 1024-byte chunks. The wynik set true by that answer is the final result, so only a
  * completed stream with a matching size returns true.
  */
 boolean pobierz_plik(String adres_zrodlowy,String adres_docelowy,Long wielkosc) {
		
		boolean wynik=false; 
		HttpClient client = null;
		InputStream in = null;
		FileOutputStream f = null;
		try {
		String path=adres_zrodlowy;	
		int suma_len=0;
		// Recomputes the shared katalog_pobieranie from the current package on each call, and
		// creates that folder if needed.
		c_Opcje.pobierz_Opcje_wysokosci.katalog_pobieranie = Environment.getExternalStorageDirectory()+"/Kamap/download" + c_Opcje.pobierz_Opcje_wysokosci.pakiet_do_pobrania.PackagePath;
		File plik = new File(c_Opcje.pobierz_Opcje_wysokosci.katalog_pobieranie + "/");
		if (!plik.isDirectory() || !plik.exists() || !plik.canWrite()) {
			plik.mkdir();
		}

		// 5000 ms bounds both the connect and each socket read wait.
		int timeout=5000;

		HttpParams httpParams = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);

		client = new DefaultHttpClient(httpParams);

		HttpGet httpget = new HttpGet(path);
		HttpResponse response;
      in = null;
     // up to five attempts until the server answers with 200
     for (int i=0;i<5;i++){
         try {
             response = client.execute(httpget);
             in = response.getEntity().getContent();
             int sc=response.getStatusLine().getStatusCode();
             // On a non-200 answer the stream is closed and the request repeated; exceptions in an
             // attempt are ignored, so five failures leave wynik false.
             if (sc==200){
                 wynik=true;
                 break;
             }
             in.close();
         } catch (Throwable ex) {
         }
     }
  // Five failed attempts return false without setting przerwij_pobieranie; the caller sets it.
  if (!wynik) return false;




	  // The target is opened and truncated only after a 200 answer, so a failed request creates no
	  // file.
	  f = new FileOutputStream(new File(adres_docelowy));
	  
	 
	  byte[] buffer = new byte[1024];
	  int len1 = 0;
	  // If another thread already set the abort flag, the file is left empty and false is
	  // returned.
	  if (!c_Opcje.pobierz_Opcje_wysokosci.przerwij_pobieranie) {
		  while ((len1 = in.read(buffer)) > 0) {
		
		  
			  
		  f.write(buffer, 0, len1);
		  suma_len = suma_len + len1;
		  c_Opcje.pobierz_Opcje_wysokosci.wielkosc_pobrana = c_Opcje.pobierz_Opcje_wysokosci.wielkosc_pobrana + len1;

		  Intent intent = new Intent(ACTION_NEW_DATA);
		  this.sendBroadcast(intent);
		  
		  // Checked after each chunk, so an abort takes effect within one read; the partial file
		  // stays for czysc to delete.
		  if (c_Opcje.pobierz_Opcje_wysokosci.przerwij_pobieranie){
			  f.close();
			  return false;
		  }
			  
		  
	  }

	  f.close();
	  // Example: an announced Size of 3000 with the stream ending after 2048 bytes sets the abort
	  // flag and returns false.
	  if (suma_len!=wielkosc) {
		  c_Opcje.pobierz_Opcje_wysokosci.przerwij_pobieranie=true;
		  return false;
	  }
  }else {
	  f.close();
	  return false;
  }
  }catch(Throwable ex){
	  c_Opcje.pobierz_Opcje_wysokosci.przerwij_pobieranie=true;
	  wynik=false;
  } finally {
	  // The finally block runs on every return, including early ones: it shuts down the connection
	  // manager and closes both streams, and closing f again after f.close() has no further
	  // effect.
	  if (client != null) client.getConnectionManager().shutdown();
	  try { if (f != null) f.close(); } catch (IOException e) {}
	  try { if (in != null) in.close(); } catch (IOException e) {}
  }
  return wynik;
}

 /**
  * Moves each direct child of zrodlo+katalog into cel by rename, keeping its name, then deletes
  * the emptied source. The first failed rename returns false, leaving already moved files in cel
  * and the rest in the source.
  */
 boolean przesun_katalog(String zrodlo,String katalog,String cel) {
	 
	 File plik_katalog_mapy_docelowy=new File(cel);
	 // Creates cel when it is not a writable directory; mkdir does not create missing parents.
	 if ((!plik_katalog_mapy_docelowy.isDirectory())||(!plik_katalog_mapy_docelowy.exists())||(!plik_katalog_mapy_docelowy.canWrite()))
	{
		 plik_katalog_mapy_docelowy.mkdir();
	}
	 
	 File katalog_zrodlowy=new File(zrodlo+katalog);
	 for (File file : katalog_zrodlowy.listFiles()) {
	        String nazwa=file.getName();
	        if (!file.renameTo(new File(plik_katalog_mapy_docelowy+"/"+nazwa))) return false;
				}
	 DeleteRecursive(katalog_zrodlowy);
		return true;
	 
	 
};
}
