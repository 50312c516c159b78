/*
 * Uploads the trip being built as a started service. onCreate takes a partial wake lock and posts
 * an ongoing notification that opens the upload-status screen. onStart launches a worker thread
 * that prepares the zip, uploads it, parses the reply and records progress and errors in the
 * shared c_Opcje.wycieczkiOpcje fields. onDestroy clears the notification, releases the wake lock
 * and broadcasts the outcome, which it reads back from those shared fields and
 * adresWyslanejWycieczki.
 */
package dalvenor.kamap.wycieczki.wysli_odbierz;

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

public class c_wycieczki_wyslij_serwis extends Service {

	
	private String TAG = "ooo";
	/**
	 * Lets only the first onStart of this instance start the worker thread; onDestroy resets it.
	 */
	private boolean isSetUp;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Static, so other classes can see it; it is set at the end of onCreate and cleared in
	 * onDestroy.
	 */
	public static  boolean isRunning = false;
	/**
	 * The same id posts the notification in onCreate and cancels it in onDestroy.
	 */
	private static final int NTF_ID = 764874;
	private NotificationManager mNotificationManager;
	
	
	c_wycieczki_Httpwyslij wycieczki_Httpwyslij;
	/**
	 * Error text set by analizujWyniki and copied into opis_bledow_pobierania when the reply is
	 * rejected; for a status other than 200 or 500 and above it is left unchanged, so the reported
	 * text can be empty.
	 */
	String bladAnalizy="";
	String adresWyslanejWycieczki="";
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if(!isSetUp){
			pobierzTread.start();
			isSetUp=true;
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "onCreate()");
		// The c_Opcje instance is created before its static fields are read here, in the worker
		// and in onDestroy.
		new c_Opcje(getApplicationContext());
		if(c_Opcje.odtwarzanie_odtwarzaj){
			stopSelf();
		}
		
		
		wycieczki_Httpwyslij =new c_wycieczki_Httpwyslij();
		
		PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off while the upload runs;
		// onDestroy releases it after the broadcast.
		this.mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		this.mWakeLock.acquire();
		this.mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ikona_download, "Wysy\u0142am wycieczk\u0119", System.currentTimeMillis());
		// These flags keep the notification from being swiped away while the upload is in
		// progress.
		notification.flags = Notification.FLAG_ONGOING_EVENT|Notification.FLAG_NO_CLEAR;

		Intent notification_intent= new Intent(this, c_act_wycieczki_stan_wysylania.class);
		// NEW_TASK is required to start an activity from a service context; SINGLE_TOP reuses the
		// status screen if it is already on top.
		notification_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		PendingIntent pendingIntent =PendingIntent.getActivity(this, 0,notification_intent,PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, "Kamap", "Wysy\u0142am wycieczk\u0119", pendingIntent);
		mNotificationManager.notify(NTF_ID, notification);
		isRunning=true;
	}
	
	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy()");
		czysc();
		c_Opcje.pobierz_Opcje.serwis_dziala=false;
		this.czysc();
		
		
		isSetUp=false;
		isRunning=false;
		mNotificationManager.cancel(NTF_ID);
		
		Intent intent =new Intent();
		// Receivers pick up the result by this action string and read the extras wynik_wysylania,
		// blad and url.
		intent.setAction("com.toxy.SEND_END");
		// The result comes from the shared wycieczkiOpcje flags. An abort or any error count above
		// zero sends "blad" with opis_bledow_pobierania and an empty url. Otherwise it sends "wyslane" with
		// the address parsed from the reply.
		if(c_Opcje.wycieczkiOpcje.przerwij_pobieranie==true||c_Opcje.wycieczkiOpcje.liczba_bledow_pobierania>0){
			intent.putExtra("wynik_wysylania", "blad");
			intent.putExtra("blad", c_Opcje.wycieczkiOpcje.opis_bledow_pobierania);
			intent.putExtra("url", "");
		}else{
			intent.putExtra("url", adresWyslanejWycieczki);
			intent.putExtra("wynik_wysylania", "wyslane");
			intent.putExtra("blad", "");
		}
		c_Opcje.context.sendBroadcast(intent);
		
		this.mWakeLock.release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	private void czysc(){
		
	}
	
	public static final String ACTION_NEW_DATA = "org.me.mapa.action_new_data";
	
	public static final String KEY_STRING_DESCRIPTION = "org.me.mapa.string_desc";
	public static final String KEY_BYTE_ARRAY_DATA = "org.me.mapa.key_marshalled_data";
	
	/**
	 * Throwables are swallowed here so that a failure outside pobieraj_pliki's own handler cannot
	 * kill the process.
	 */
	Thread pobierzTread=new Thread() {
		@Override
		public void run() {
			try {
				pobieraj_pliki();
			} catch (Throwable t) {}
		}
	};

	
	/**
	 * Resets the shared progress fields, then runs two stages: preparation and upload. Any failing
	 * stage sets przerwij_pobieranie, clears pobieranie_trwa, writes a message and sets
	 * liczba_bledow_pobierania to 1. Cleanup and wylacz_wysylanie run on every path, including the
	 * catch.
	 */
	void pobieraj_pliki(){
		 
		
		try{
			// Clears the flags left by an earlier run, so a previous abort or error count does not
			// fail this one.
			c_Opcje.wycieczkiOpcje.przerwij_pobieranie=false;
			c_Opcje.wycieczkiOpcje.pobieranie_zakonczone=false;
			c_Opcje.wycieczkiOpcje.pobieranie_trwa=true;
			c_Opcje.wycieczkiOpcje.wielkosc_pobrana=0;
			c_Opcje.wycieczkiOpcje.start_czasu_pobierania=System.currentTimeMillis();
			c_Opcje.wycieczkiOpcje.wielkosc_do_pobrania=1;
			c_Opcje.wycieczkiOpcje.opis_bledow_pobierania="";
			c_Opcje.wycieczkiOpcje.liczba_bledow_pobierania=0;
		
			if(c_Opcje.wycieczkiOpcje.przerwij_pobieranie==false){
				if(c_Opcje.wycieczkiOpcje.wycieczkaTworzona.przygotujDoWyslania()){
					
					c_Opcje.wycieczkiOpcje.wielkosc_pobrana=0;
				
				}else{
					c_Opcje.wycieczkiOpcje.przerwij_pobieranie=true;
					c_Opcje.wycieczkiOpcje.pobieranie_trwa=false;
					c_Opcje.wycieczkiOpcje.opis_bledow_pobierania="Wysy\u0142anie danych przerwane. B\u0142\u0105d przygotowania danych do wys\u0142ania.";
					c_Opcje.wycieczkiOpcje.liczba_bledow_pobierania=1;
				}
			}else{
				c_Opcje.wycieczkiOpcje.pobieranie_trwa=false;
				c_Opcje.wycieczkiOpcje.liczba_bledow_pobierania=1;
			}
			
			if(c_Opcje.wycieczkiOpcje.przerwij_pobieranie==false){
					
				// uploadFile sends the prepared zip to the address from the string resource. wynik
				// reports whether the transfer itself worked, and the reply text in wynik_pobrania
				// is checked separately.
				wycieczki_Httpwyslij.uploadFile(c_Opcje.wycieczkiOpcje.wycieczkaTworzona.plikZip, getString(R.string.kamap_wycieczki_wyslij_wycieczke));
				if(wycieczki_Httpwyslij.wynik==true){
					if(analizujWyniki(wycieczki_Httpwyslij.wynik_pobrania)==false){
						c_Opcje.wycieczkiOpcje.przerwij_pobieranie=true;
						c_Opcje.wycieczkiOpcje.pobieranie_trwa=false;
						c_Opcje.wycieczkiOpcje.opis_bledow_pobierania=bladAnalizy;
						c_Opcje.wycieczkiOpcje.liczba_bledow_pobierania=1;
					}
				}else{
					c_Opcje.wycieczkiOpcje.przerwij_pobieranie=true;
					c_Opcje.wycieczkiOpcje.pobieranie_trwa=false;
					c_Opcje.wycieczkiOpcje.opis_bledow_pobierania="Wysy\u0142anie danych przerwane. Wyst\u0105pi\u0142 b\u0142\u0105d po\u0142\u0105czenia z serwerem. Spr\u00f3buj ponownie.";
					c_Opcje.wycieczkiOpcje.liczba_bledow_pobierania=1;
				}
			}else{
				c_Opcje.wycieczkiOpcje.pobieranie_trwa=false;
				c_Opcje.wycieczkiOpcje.liczba_bledow_pobierania=1;
			}
			
			c_Opcje.wycieczkiOpcje.wycieczkaTworzona.czyscPoWyslaniu();
			c_Opcje.wycieczkiOpcje.pobieranie_zakonczone=true;
			
			c_Opcje.wycieczkiOpcje.wylacz_wysylanie();
		}catch(Throwable t){
			c_Opcje.wycieczkiOpcje.przerwij_pobieranie=true;
			c_Opcje.wycieczkiOpcje.pobieranie_trwa=false;
			c_Opcje.wycieczkiOpcje.opis_bledow_pobierania="Wysy\u0142anie danych przerwane. Wyst\u0105pi\u0142 b\u0142\u0105d po\u0142\u0105czenia z serwerem. Spr\u00f3buj ponownie.";
			c_Opcje.wycieczkiOpcje.liczba_bledow_pobierania=1;
			c_Opcje.wycieczkiOpcje.wycieczkaTworzona.czyscPoWyslaniu();
			c_Opcje.wycieczkiOpcje.wylacz_wysylanie();
		}
		// Clearing the abort flag here does not hide a failure: every failure path also sets
		// liczba_bledow_pobierania to 1, and onDestroy checks that count as well.
		c_Opcje.wycieczkiOpcje.przerwij_pobieranie=false;
	}
	
	/**
	 * Expects a reply of exactly two parts, "code;address". For example, "200;abc" stores "abc"
	 * and returns true; "200;ab" stores "ab" but returns false because it is shorter than 3
	 * characters. "503;x" sets the connection error text. A non-numeric code or a null reply
	 * throws inside the try, so the error text is set and false is returned.
	 */
	boolean analizujWyniki(String wyniki){
		boolean zwroc=false;
		try{
			String sterowanie[]=wyniki.split(";");
			if(sterowanie.length > 0){
				if(sterowanie.length == 2){
					int isterowanie = Integer.parseInt(sterowanie[0]);
					
					
					if(isterowanie == 200){
						adresWyslanejWycieczki = sterowanie[1];
						c_Opcje.wycieczkiOpcje.adresWyslanejWycieczki=adresWyslanejWycieczki; 
						if(adresWyslanejWycieczki.length()>=3){
							zwroc = true;
						}
					}else if(isterowanie >= 500)
						bladAnalizy="Wysy\u0142anie danych przerwane. Wyst\u0105pi\u0142 b\u0142\u0105d po\u0142\u0105czenia z serwerem. Spr\u00f3buj ponownie.";
				}
			}
		}catch(Throwable t){
			bladAnalizy="Wysy\u0142anie danych przerwane. Wyst\u0105pi\u0142 b\u0142\u0105d po\u0142\u0105czenia z serwerem. Spr\u00f3buj ponownie.";
		}
		return zwroc;
	}
	
}
