/*
 * Runs the map screen, keeping the point at the screen centre in relative units: x is a fraction
 * of the map image width and y grows upward in the same unit. It converts that point to and from
 * degrees through c_Opcje.dane_kalibracji. WidokMapa fills a square off-screen bitmap with tiles
 * around that point, paints tracks and markers onto it and copies it to the screen, rotated by the
 * heading. Sterowanie overlays the scale, crosshair and recording dot and forwards touches.
 * Handler loops poll GPS every 2 s, smooth the compass and animate moves, while most settings and
 * data sit in static c_Opcje fields.
 */
package dalvenor.kamap_pro;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import dalvenor.kamap.c_act_legenda;
import dalvenor.kamap.c_act_www;
import dalvenor.kamap.c_mapa_data;
import dalvenor.kamap.d3.c_wysokosci_przygotuj;
import dalvenor.kamap.d3.rotationvectorcompass.MagAccelListener;
import dalvenor.kamap.d3.rotationvectorcompass.Matrix4;
import dalvenor.kamap.d3.rotationvectorcompass.OrientationCalculator;
import dalvenor.kamap.d3.rotationvectorcompass.OrientationCalculatorImpl;
import dalvenor.kamap.d3.rotationvectorcompass.RotationUpdateDelegate;
import dalvenor.kamap.d3.rotationvectorcompass.RotationVectorListener;
import dalvenor.kamap.dialog.c_dialog;
import dalvenor.kamap.gps.GpsOnline;
import dalvenor.kamap.gps.c_gpsOpcje;
import dalvenor.kamap.miejsca.c_act_miesca_lista_miejsc;
import dalvenor.kamap.miejsca.c_act_miesca_opis_miesca;
import dalvenor.kamap.miejsca.c_miejsca;
import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap.pobieranie_map.c_act_pobierz_start;
import dalvenor.kamap.rejestracja.c_rejestracjaMap;
import dalvenor.kamap.sciezka.c_act_punkty_nowy;
import dalvenor.kamap.sciezka.c_act_punkty_zapisz;
import dalvenor.kamap.sciezka.c_act_sciezka_zapisz;
import dalvenor.kamap.sciezka.c_act_trasy_zapisz;
import dalvenor.kamap.sciezka.c_komputer;
import dalvenor.kamap.sciezka.c_punkty;
import dalvenor.kamap.sciezka.c_sciezka;
import dalvenor.kamap.spolecznosciowe.CameraModule;
import dalvenor.kamap.spolecznosciowe.Photo;
import dalvenor.kamap.spolecznosciowe.gallery.GalleryActivity;
import dalvenor.kamap.wycieczki.c_wycieczkiOpcje;
import dalvenor.kamap.wycieczki.galeria.c_act_wycieczki_galeria;
import dalvenor.kamap_pro.geocaching.c_act_geocache__wyswietl_google;
import dalvenor.kamap_pro.geocaching.c_act_geocaching_idzdo;
import dalvenor.kamap_pro.geocaching.c_skrzynka;
import dalvenor.kamap_pro.menu.c_act_menuGlowne;
import dalvenor.kamap_pro.rejestraca.c_rejestracja_aplikacji;
import dalvenor.kamap_pro.rejestraca.c_szyfruj;

/**
 * Main map screen. It keeps the map position, the info panels and the compass heading in step with
 * the GPS and the orientation sensors.
 */
// Map activity: the map view, the overlay with the scale, crosshair and track
// recording indicator, and the bitmap container that the map view fills.
// Members used here and declared elsewhere in the class:
//   public Runnable grafikaRunnable
//   public double zwroc_polozenie_w_wartosciach_bezwzglednych_x(int poz_x)
//   public double zwroc_polozenie_w_wartosciach_bezwzglednych_y(int poz_y)
//   public int zwroc_polozenie_w_pikselach_na_rysunku_x(double poz_m_x)
//   public int zwroc_polozenie_w_pikselach_na_rysunku_y(double poz_m_y)
//   double pobierz_DIP()
//   public void czysc()
public class c_act_kamap extends AppCompatActivity implements RotationUpdateDelegate {
	/**
	 * Points at this activity so the inner view classes, pobierz_DIP, the 3D preparer and the
	 * gallery intents can reach it; set in onCreate together with ja, which serves as the Context
	 * of every dialog.
	 */
	c_act_kamap act_kamap;
	private AdView adView;
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	public ProgressDialog progressDialog;

	c_act_kamap ja;
	private CameraModule camera;
	// widok mapy
	WidokMapa widok;
	/**
	 * Overlay placed in its own frame (R.id.Sterowanie); it receives touches, forwards them to the
	 * map view and redraws its scale and crosshair whenever the activity invalidates it after a
	 * zoom or GPS change.
	 */
	Sterowanie sterowanie;
	/**
	 * Same preferences file that dialogGPS and dialogEdycjaTrasy open by its literal name to
	 * remember each "do not show again" choice.
	 */
	public static final String PREFS_NAME = "MyPrefsFile2";

	LinearLayout linearLayout_slide;
	LinearLayout linearLayout_polozenie;
	LinearLayout linearLayout_idzdo;
	LinearLayout linearLayout_wysokosc;
	LinearLayout linearLayout_predkosc;
	LinearLayout linearLayout_dlugoscSladu;
	LinearLayout linearLayout_button_3d;
	LinearLayout linearLayout_button_pokaz_slider;
	LinearLayout linearLayout_button_gumka;
	LinearLayout linearLayout_button_olowek;
	LinearLayout linearLayout_button_info;
	LinearLayout linearLayout_button_legenda;
	LinearLayout linearLayout_button_komiec;
	LinearLayout linearLayout_button_aparat;
	LinearLayout linearLayout_button_aparat_wyswietlanie;
	LinearLayout linearLayout_button_sloneczko;
	LinearLayout linearLayout_menu_podreczne_info_koniec;

	Button button_koniec;
	Button button_zapis_sladu;
	Button button_menu;
	Button button_info;
	Button button_gps;
	Button button_3d;
	Button button_aparat_wyswietlanie;
	Button button_pokaz_slider;
	Button button_gumka;
	Button button_olowek;
	Button button_mapa_napis;
	Button button_sloneczko;

	//pola tekstowe
	TextView text_wysokosc_wartosc;
	TextView text_predkosc_wartosc;
	TextView text_idzdo;
	TextView text_idzdo_wartosc;
	TextView text_wysokosc_plozenie_szer;
	TextView text_wysokosc_plozenie_dl;
	TextView text_dlugoscSladu;
	TextView text_dlugoscSladu_wartosc;
	TextView text_predkoscSladu_wartosc;

	Dialog dialog_mapa;
	Dialog dialog_finish;
	c_Opcje opcje;
	/**
	 * Static, so every instance of this activity shares one map, and it outlives a recreated
	 * activity within the same process.
	 */
	//dane mapy w kamap
	public static c_mapa_data mapa;

	int start = 0;
	// położenie w metrach wg mapy, lewy, górny róg ekranu
	// pozycja x ,y na mapie
	//biezaca pozycja w metrach
	/// **************************************************
	double pozycja_m_x = 0;
	//biezaca pozycja w metrach
	double pozycja_m_y = 0;
	double pozycja_max_y = 0;

	/**
	 * One-element arrays used as out-parameters for licz_polozenie_na_rysunku, which writes into
	 * element 0; callers copy the result into pozycja_m_x and pozycja_m_y. Those two hold the
	 * point under the screen centre, not a corner: screen offsets are measured from the centre and
	 * added to them. Because they are relative to the image width, the same values stay valid when
	 * nr_zoom switches to an image of another size.
	 */
	double[] pozycja_m_x_a = new double[1];
	double[] pozycja_m_y_a = new double[1];

	/**
	 * Direction of the position arrow in degrees: the GPS course plus the map's
	 * kat_odchylenie_mapy, set in odczytGPS and passed to rysuj_strzalke.
	 */
	double kat = 0;
	/**
	 * Index into mapa.powiekszenia; 0 is the most detailed image, since powieksz steps it down
	 * toward 0 and pomniejsz steps it up to at most l_przyblizen - 1.
	 */
	int nr_zoom = 0;
	/**
	 * Screen-to-image scale: screen offsets are multiplied by it to get image pixels, so 0.5 shows
	 * each image pixel twice as wide. powiekszenie, below, is the step label out of 2, 5, 10, 40,
	 * 70, 100, 120 and 140. Steps up to 100 pair with changes of nr_zoom, while 120 and 140 keep
	 * nr_zoom and only set this to 0.5 or 0.25. Drawing applies values other than 1 only when
	 * nr_zoom is 0 or less.
	 */
	double mnoznik = 1;
	//Wielkosc powiekszenia
	int powiekszenie = 100;

	/**
	 * True only after odczytGPS has centred the map on a fix; gpsRunnable clears it once the fix
	 * is lost and stop_start_GPS clears it when GPS stops. While false, or while GPS following is
	 * paused by a drag, the crosshair replaces the position arrow.
	 */
	boolean gpsUstalonePolozenie = false;
	/**
	 * Handlers created here are bound to the thread that builds the activity, so their runnables
	 * may touch views. Keeping one handler per loop lets each loop be cancelled on its own.
	 */
	// okresowe odczytywanie GPS
	private Handler mHandler = new Handler();
	// sprawdzanie aktywacji
	private Handler mHandler_aktywacja = new Handler();
	// okresowe przesuwanie i powiekszanie
	private Handler mHandler_przesun_powieksz = new Handler();
	// grafika
	private Handler mHandler_roboczy = new Handler();
	//odfwarzanie
	private Handler mHandler_odtwarzanie = new Handler();

	/**
	 * Delay in milliseconds before aktywacjaRunnable runs; raised from 6000 to 10000 once the
	 * registration screen (request 133) returns.
	 */
	public long czas_aktywacji = 6000;
	// zatrzymaj handler aktywacji
	public boolean stopAktywacjaRunnable = false;

	//kiedy GPS dokonuje pomiaru, przesuwaj mape w miejsce pomiaru
	boolean przesuwajMapeGPS = true;
	/**
	 * Time of the last drag move. przesuwajMapeGPS, above, is cleared by a drag, and odczytGPS
	 * leaves the map where the user put it until okresPrzesuwajMapeGPS (4000 ms) has passed.
	 * Example: a drag ending at t = 10000 ms blocks the poll at 12000, and the first poll later
	 * than 14000 lifts the pause.
	 */
	public long momentPrzesuwajMapeGPS = 0;
	public long okresPrzesuwajMapeGPS = 4000;

	/**
	 * Time of the last automatic search for a more detailed map; odczytGPS searches at most once
	 * per 30 s. onCreate starts this clock, so the first search comes 30 s after the screen opens
	 * at the earliest.
	 */
	long licznik_wyszukania_najlepszej_mapy = 0;

	//tryb edycji trasy - nie rysuje strzalki polozenia
	boolean wlaczona_edycja_trasy = false;
	/**
	 * The pencil toggle: only when both this and wlaczona_edycja_trasy are true does a tap that
	 * ends without a pinch add a route point through dodaj_punk_trasy.
	 */
	boolean wlaczone_rysowanie_trasy = false;
	/**
	 * The keep-screen-on toggle; it starts false on every onCreate, matching a window without
	 * FLAG_KEEP_SCREEN_ON.
	 */
	boolean wlaczone_niewylaczanie = false;


	/**
	 * Step counter of the animated move in przesun_powieksz: at 0 it latches the target, and from
	 * 6 on it stops moving and zooms in instead.
	 */
	int skok_przesunpowieksz = 0;
	/**
	 * Consecutive map-load failures: zaladuj_mape retries with the base map only when this becomes
	 * 1, so a base map that also fails stops at 2 instead of calling itself again. A successful
	 * load resets it to 0.
	 */
	int blad_otwarcia_mapy = 0;

	c_szyfruj szyfruj;
	IntentFilter filter_aparat;
	
	// obrot mapy
	int kat_obrotu_mapy = 0;

	public Runnable odtwarzanieRunnable = new Runnable()
	{
		@Override
		public void run()
		{
		}
	};

	/**
	 * Opens the registration screen with request code 133 when activation is missing, unless
	 * stopAktywacjaRunnable marks the screen as paused or a finish dialog has set zamykanie.
	 * stopAktywacjaRunnable is set in onPause, onSaveInstanceState and zamknij_program and cleared
	 * in onStart. onActivityResult handles the screen's return.
	 */
	public Runnable aktywacjaRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if(!szyfruj.KR_szyfr.aktywacja())
			{
				if(!stopAktywacjaRunnable && !zamykanie) {
					Intent intent = new Intent(getApplicationContext(), c_rejestracjaMap.class);
					startActivityForResult(intent, 133);
				}
			}
			if(zamykanie) mHandler_aktywacja.postDelayed(aktywacjaRunnable, czas_aktywacji);
		}
	};


	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{


		@Override
		public void onReceive(Context context, Intent intent)
		{


	    }
	};


	/**
	 * Runs every 2 s while GPS is on and stops rescheduling itself once gpsWlacz is false. With a
	 * fix it recentres and redraws; when a fix is lost it clears gpsUstalonePolozenie once and
	 * redraws, so the arrow gives way to the crosshair. onPause removes any pending run.
	 */
	private Runnable gpsRunnable = new Runnable()
	{
		@Override
		public void run()
		{


			if (c_Opcje.gpsOpcje.gpsUstalonePolozenie() && c_Opcje.gpsOpcje.gpsWlacz)
			{
				odczytGPS();
				widok.funkcja = 0;
				widok.invalidate();
				sterowanie.invalidate();
			}
			else
			{
				if (gpsUstalonePolozenie)
				{
					gpsUstalonePolozenie = false;
					widok.funkcja = 0;
					widok.invalidate();
					sterowanie.invalidate();
				}
			}
			if (c_Opcje.gpsOpcje.gpsWlacz) mHandler.postDelayed(gpsRunnable, 2 * 1000);
		}
	};


	// co drugie wywolanie przelicza dlugosc sciezki
	Boolean wyswietl_dlugosc = true;

	/**
	 * Przesuń powieksz
	 */
	public Runnable przesun_powiekszRunnable = new Runnable()
	{
		// Each further step of the animated move; przesun_powieksz ignores these zero arguments
		// for the target, because cxskp and cyskp were latched on step 0.
		@Override
		public void run()
		{
			// funkcja kontrolująca ruch przesuwania i powiększania
			przesun_powieksz(0, 0);
		}
	};

	/**
	 * Compass loop: licz_kat_rysuj smooths the heading and may change czas_odswiezenia_kompasu, so
	 * the next run comes 100 ms later while turning and 350 ms later when still. It stops
	 * rescheduling while widok.zatrzymaj_rysowanie is set, and onPause and wlacz_wylacz_kompas
	 * remove it.
	 */
	public Runnable czytajKompasRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (!widok.zatrzymaj_rysowanie)
			{
				licz_kat_rysuj(kat_kompas);
				mHandler_kompas.postDelayed(czytajKompasRunnable, czas_odswiezenia_kompasu);
			}
		}
	};

	/**
	 * Redraw threshold in degrees for the compass. It becomes 0.5 after a change of more than 3
	 * degrees and 3 after a change that rounds to 0, so a turning map follows closely while a
	 * still one ignores jitter.
	 */
	double roz = 3.0;

	/**
	 * Retry scheduled 2 s after WidokMapa.Start fails to allocate its bitmap. It calls Start again
	 * with the last size, which schedules another retry if it fails again, and shows the
	 * low-memory message.
	 */
	public Runnable grafikaRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			widok.Start(widok.witok_szer, widok.witok_wys);
			widok.invalidate();
			Toast.makeText(getApplicationContext(),
					"W twoim urz\u0105dzeniu jest za ma\u0142o pami\u0119ci do wy\u015bwietlenia mapy", Toast.LENGTH_LONG).show();
		}
	};

	//kompas
	private Handler mHandler_kompas = new Handler();
	/**
	 * Period of czytajKompasRunnable in ms, adapted by licz_kat_rysuj between 100 and 350.
	 */
	private int czas_odswiezenia_kompasu = 250;
    long ostatnie_odwiezenie = 0;
	
	// kat czujnika
	double kat_sensor;
	/**
	 * Heading the drawing follows. dodaj_wartosc_konta copies kat_sensor, the raw sensor heading
	 * above, into it while the compass option is on, and onRotationUpdate moves kat_sensor halfway
	 * toward each new reading.
	 */
	double kat_kompas = 0;
	/**
	 * Smoothed heading that onDraw rotates the map by; licz_kat_rysuj moves it a fraction of the
	 * way toward kat_kompas on every loop.
	 */
	double kat_kompas_rysuj = 0;
	/**
	 * Heading at the last compass redraw; a new redraw happens only when kat_kompas_rysuj has
	 * moved more than roz degrees from it.
	 */
	double kat_kompas_rysuj_stary = 0;
	/**
	 * Previous kat_kompas, used to skip a single jump of 45 degrees or more between two loops.
	 */
	double kat_kompas_stary = 0;	
	int[] t_kat = new int[3]; // tablica kata	
	int kat_liczba_odczytow = 0;
	boolean pierwszy_odczyt_kata = true;

	/**
	 * Ad container; hidden first in onCreate and shown only by sprawdz_aktywacje_aplikacji_wlacz
	 * when the app is not activated.
	 */
	View linear_Reklama = null;

	/**
	 * Latch so that sprawdz_aktywacje_aplikacji_wylacz hides and destroys the ad view only once.
	 */
	boolean aktywacja = false;

	/**
	 * Reset in onResume; onDraw rotates the map only after more than 1500 ms have passed since
	 * then, so for 1.5 s after returning the map is drawn unrotated.
	 */
	long czas_opoznienia = System.currentTimeMillis();

	/**
	 * True while a finish dialog is open; each of its buttons sets it back to false, and
	 * aktywacjaRunnable does not open registration while it is true.
	 */
	boolean zamykanie = false;


	//margines bitmapy pomocniczej z kazdej strony
	int kwadrat;

	/**
	 * Target of the animated move in relative units, latched on its first step.
	 */
	double cxskp;
	double cyskp;

	/**
	 * Both listeners report through onRotationUpdate and onAccuracy of this class. startSensors
	 * registers mMagAccel for the accelerometer and the magnetic field, and both listeners are
	 * unregistered before registering and when stopping.
	 */
	private MagAccelListener mMagAccel;
	private RotationVectorListener mRotationVector;
	private SensorManager mSensorManager;
	private Matrix4 mRotationMatrix = new Matrix4();
	private OrientationCalculator mOrientationCalculator =
			new OrientationCalculatorImpl();
	/**
	 * Output of the orientation calculator; element 0 is taken as the heading and blended into
	 * kat_sensor in the same degrees.
	 */
	float[] mDerivedDeviceOrientation = {0.0f, 0.0f, 0.0f};

	/**
	 * Screen rotation captured in startSensors and passed to the orientation calculator, so the
	 * heading is computed for the way the screen is turned.
	 */
	private int mDisplayRotation = 0;

	/**
	 * Keeps the long-press hint shown by zapytaj_pobierz_mape to one showing per activity
	 * instance.
	 */
	boolean podpowiedzDlugieWyswietlone = false;

	
    /**
     * Reacts to the broadcast action in filter_aparat by showing the photo-display button and
     * redrawing the map.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
			pokaz_guzik_aparat_wyswietlanie();
			widok.invalidate();
        }
    }
	
	
	
	
	/**
	 * Builds the screen in a fixed order: options and restored zoom state, the ad check, both
	 * views, sensors and receivers, all buttons, then the map load. The load needs widok and
	 * button_mapa_napis to exist, and it comes before layout sizes the views, since their Start
	 * reads the tile size kwadrat and the map's zoom images. Finally it schedules the map-install
	 * prompt and scans photos in the background.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// zamknij_program sets c_Opcje.zamknij, so an instance created after the user closed the
		// app finishes itself; finish does not return early, so the rest of onCreate still runs on
		// the closing activity.
		if(c_Opcje.zamknij==true){
			finish();
		}
		zamykanie=false;
		ja=this;
		act_kamap=this;
		blad_otwarcia_mapy=0;
		opcje = new c_Opcje(getApplicationContext());
		// When playback is pending it marks trwa_odtwarzanie as 2 and opens the playback screen;
		// state 2 also keeps onSaveInstanceState from saving options.
		if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()==true){
			c_Opcje.trwa_odtwarzanie=2;
			startActivity(new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class));
		}
		//-----------------------------------------------------------------
		szyfruj=new c_szyfruj(this.getApplicationContext());
		camera=new CameraModule(this);
		if(c_Opcje.zamknij==true){
			finish();
		}
		
		// Restores the keys written by onSaveInstanceState; the defaults equal the fields' initial
		// values, so a fresh start and a restore take the same path.
		if(savedInstanceState!=null){
			nr_zoom=savedInstanceState.getInt("nr_zoom", 0);
			powiekszenie=savedInstanceState.getInt("powiekszenie",100);
			mnoznik=savedInstanceState.getDouble("mnoznik",1);
			wlaczona_edycja_trasy=savedInstanceState.getBoolean("wlaczona_edycja_trasy",false);
			savedInstanceState.putBoolean("prawidlowo_wylaczony", false);
			camera.onRestoreInstanceState(savedInstanceState);
		}
		// Hidden first so that only an unactivated app, detected by the next call, shows the ad.
		linear_Reklama=findViewById(R.id.linear_Reklama);
		linear_Reklama.setVisibility(View.GONE);
		sprawdz_aktywacje_aplikacji_wlacz();
		{
			// Both views get the application context but, as inner classes, draw from this
			// activity's fields.
			sterowanie=new Sterowanie(this
				.getApplicationContext());
			FrameLayout fsterowanie = (FrameLayout) this
					.findViewById(R.id.Sterowanie);
			fsterowanie.addView(sterowanie);
		}
		widok = new WidokMapa(this.getApplicationContext());
		FrameLayout fl=(FrameLayout)this.findViewById(R.id.WidokMapa);
		fl.addView(widok);

		// The listeners call back into this activity as RotationUpdateDelegate; they deliver
		// readings only after startSensors registers them.
		mMagAccel = new MagAccelListener(this);
		mRotationVector = new RotationVectorListener(this);

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		
		c_gpsOpcje.gps.setOnStatusChangedListener(new GpsOnline.OnStatusChangedListener() {
			

			public void onStatusChanged(byte[] proba) {
				
			}
		});
		// Register broadcast receiver:
	    registerReceiver(mReceiver, new IntentFilter("org.me.mapa.action_new_data"));
		
		
		{
       	    			
			button_mapa_napis=(Button) findViewById(R.id.button_mapa_napis);
			button_olowek=(Button) findViewById(R.id.button_olowek);
			button_gumka=(Button) findViewById(R.id.button_gumka);
			button_koniec=(Button) findViewById(R.id.button_komiec);
			button_gps=(Button) findViewById(R.id.button_gps);
			button_menu=(Button) findViewById(R.id.button_menu);
			button_info=(Button) findViewById(R.id.button_info);
			button_sloneczko=(Button) findViewById(R.id.button_sloneczko);
			button_3d=(Button) findViewById(R.id.button_3d);
			
			
			button_pokaz_slider=(Button) findViewById(R.id.button_pokaz_slider); 
			
			linearLayout_button_pokaz_slider=(LinearLayout) findViewById(R.id.linearLayout_button_pokaz_slider);
			linearLayout_slide=(LinearLayout) findViewById(R.id.linearLayout_slide);
			
			linearLayout_button_olowek=(LinearLayout) findViewById(R.id.linearLayout_button_olowek);
			linearLayout_button_gumka=(LinearLayout) findViewById(R.id.linearLayout_button_gumka);
			linearLayout_button_komiec=(LinearLayout) findViewById(R.id.linearLayout_button_komiec);
			linearLayout_button_info=(LinearLayout) findViewById(R.id.linearLayout_button_info);
			linearLayout_menu_podreczne_info_koniec=(LinearLayout) findViewById(R.id.linearLayout_menu_podreczne_info_koniec);
			linearLayout_button_legenda=(LinearLayout) findViewById(R.id.linearLayout_button_legenda);
			linearLayout_button_aparat_wyswietlanie=(LinearLayout) findViewById(R.id.linearLayout_button_aparat_wyswietlanie);
			linearLayout_button_aparat=(LinearLayout) findViewById(R.id.linearLayout_button_aparat);
			linearLayout_button_sloneczko=(LinearLayout) findViewById(R.id.linearLayout_button_sloneczko);
			linearLayout_button_3d=(LinearLayout) findViewById(R.id.linearLayout_button_3d);
			
			// Route editing controls start hidden; wlacz_edycje_trasy shows them and
			// wylacz_edycje_trasy hides them again.
			button_olowek.setVisibility(View.GONE);
			button_gumka.setVisibility(View.GONE);
			button_koniec.setVisibility(View.GONE);
			linearLayout_button_olowek.setVisibility(View.GONE);
			linearLayout_button_gumka.setVisibility(View.GONE);
			linearLayout_button_komiec.setVisibility(View.GONE);
			
			
			
			{
				linearLayout_predkosc=(LinearLayout) findViewById(R.id.linearLayout_predkosc);
				linearLayout_wysokosc=(LinearLayout) findViewById(R.id.linearLayout_wysokosc);
				linearLayout_polozenie=(LinearLayout) findViewById(R.id.linearLayout_polozenie);
				linearLayout_idzdo=(LinearLayout) findViewById(R.id.linearLayout_idzdo);
				linearLayout_dlugoscSladu=(LinearLayout) findViewById(R.id.linearLayout_dlugoscSladu);
				
				text_predkosc_wartosc=(TextView) findViewById(R.id.text_predkosc_wartosc);
				text_wysokosc_wartosc=(TextView) findViewById(R.id.text_wysokosc_wartosc);
				text_wysokosc_plozenie_szer=(TextView) findViewById(R.id.text_wysokosc_plozenie_szer);
				text_wysokosc_plozenie_dl=(TextView) findViewById(R.id.text_wysokosc_plozenie_dl);
				text_idzdo=(TextView) findViewById(R.id.text_idzdo);
				text_idzdo_wartosc=(TextView) findViewById(R.id.text_idzdo_wartosc);
				text_dlugoscSladu=(TextView) findViewById(R.id.text_dlugoscSladu);
				text_dlugoscSladu_wartosc=(TextView) findViewById(R.id.text_dlugoscSladu_wartosc);
				text_predkoscSladu_wartosc=(TextView) findViewById(R.id.text_predkoscSladu_wartosc);
				
			}
			// Starts the 30 s clock of the best-map search at screen creation.
			licznik_wyszukania_najlepszej_mapy=System.currentTimeMillis();
			Button button_minus=(Button)findViewById(R.id.button_minus);
			button_minus.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg1) {
					pomniejsz();
				}
			});
			// Each button's long press shows a hint with its own string instead of acting;
			// returning true consumes the press so no click follows.
			button_minus.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					c_dialog.dialogInformacyjnyTytul(ja, getString(R.string.podpowiedz_tytul), getString(R.string.podpowiedz_button_minus));
					return true;
				}
			});
			Button button_plus=(Button)findViewById(R.id.button_plus);
			button_plus.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg1) {
					powieksz();
				}
			});
			button_plus.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					c_dialog.dialogInformacyjnyTytul(ja, getString(R.string.podpowiedz_tytul), getString(R.string.podpowiedz_button_plus));
					return true;
				}
			});

			// The menu and most screens opened from this class use request code 1111; their result
			// extra "funkcja" is dispatched in onActivityResult.
			button_menu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg1) {
					Intent intent = new Intent(getApplicationContext(), c_act_menuGlowne.class);
					startActivityForResult(intent, 1111);
				}
			});
			button_menu.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					c_dialog.dialogInformacyjnyTytul(ja, getString(R.string.podpowiedz_tytul), getString(R.string.podpowiedz_button_menu));
					return true;
				}
			});

			
			// The label is corrected from the real GPS state by sprawdz_GPS in onResume. Turning
			// GPS on schedules the first poll 2 s later and shows the GPS hint unless the user
			// suppressed it.
			button_gps.setText("GPS START");
			button_gps.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg1) {
					stop_start_GPS();
					if(c_Opcje.gpsOpcje.gpsWlacz==true){
						mHandler.postDelayed(gpsRunnable, 2000);
						dialogGPS();
					}
				}
			});
			button_gps.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					c_dialog.dialogInformacyjnyTytul(ja, getString(R.string.podpowiedz_tytul), getString(R.string.podpowiedz_button_gps));
					return true;
				}
			});
			wlaczone_rysowanie_trasy=false;
			button_olowek.setSelected(false);
			// Toggles point drawing; the button and its wrapper layout get the same selected state
			// so their backgrounds agree.
			button_olowek.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg1) {
					if (wlaczone_rysowanie_trasy==true){
						wlaczone_rysowanie_trasy=false;
						button_olowek.setSelected(false);
						linearLayout_button_olowek.setSelected(false);
					}else{
						wlaczone_rysowanie_trasy=true;
						button_olowek.setSelected(true);
						linearLayout_button_olowek.setSelected(true);
					}
				}
			});
			button_olowek.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					c_dialog.dialogInformacyjnyTytul(ja, getString(R.string.podpowiedz_tytul), getString(R.string.podpowiedz_button_olowek));
					return true;
				}
			});

			button_gumka.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg1) {
					usun_punk_trasy();
				}
			});
			button_gumka.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					c_dialog.dialogInformacyjnyTytul(ja, getString(R.string.podpowiedz_tytul), getString(R.string.podpowiedz_button_gumka));
					return true;
				}
			});
			button_koniec.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg1) {
					wylacz_edycje_trasy();
				}
			});
			button_koniec.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					c_dialog.dialogInformacyjnyTytul(ja, getString(R.string.podpowiedz_tytul), getString(R.string.podpowiedz_button_koniec));
					return true;
				}
			});
			
			linearLayout_slide.setVisibility(View.GONE);
			linearLayout_button_pokaz_slider.setVisibility(View.VISIBLE);
			
			// Toggles the slider, and every click schedules its own 5 s timer that hides the
			// slider and restores the show button, unless route editing is on. Closing by click
			// hides only the slider, so the show button stays gone until that timer runs.
			button_pokaz_slider.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg1) {
					if(linearLayout_slide.getVisibility()==View.GONE){
						linearLayout_slide.setVisibility(View.VISIBLE);
						linearLayout_button_pokaz_slider.setVisibility(View.GONE);
					}else{
						linearLayout_slide.setVisibility(View.GONE);
					}
					Handler handler_slider = new Handler();
					handler_slider.postDelayed(new Runnable() {
						public void run() {
							if(wlaczona_edycja_trasy==false){
								linearLayout_slide.setVisibility(View.GONE);
								linearLayout_button_pokaz_slider.setVisibility(View.VISIBLE);
							}
						}
					}, 5000);
				}
			});
			
			button_pokaz_slider.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					c_dialog.dialogInformacyjnyTytul(ja, getString(R.string.podpowiedz_tytul), getString(R.string.podpowiedz_button_pokaz_slider));
					return true;
				}
			});
			
			//-----------------------------------------------------------------------------
			//--------------Zapisywanie ścieżki----------------------------------------------
			button_zapis_sladu= (Button) findViewById(R.id.button_zapis_sladu);
			button_zapis_sladu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg1) {
					wlaczWylaczZapisSladu();
				}
			});
			button_zapis_sladu.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					c_dialog.dialogInformacyjnyTytul(ja, getString(R.string.podpowiedz_tytul), getString(R.string.podpowiedz_button_zapis_sladu));
					return true;
				}
			});
			// Recording state lives in c_Opcje and outlives the activity, so the button picture is
			// set from it on every creation.
			if(c_Opcje.gpsOpcje.rejestruj_sciezke==true){
				button_zapis_sladu.setBackgroundResource(R.drawable.button_zapis_sladu_d);
			}else{
				button_zapis_sladu.setBackgroundResource(R.drawable.button_zapis_sladu);
			}
			//--------------Koniec Zapisywanie ścieżki----------------------------------------------
			//-----------------------------------------------------------------------------

			Button button_nowy_pukt = (Button) findViewById(R.id.button_nowy_pukt);
			button_nowy_pukt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg1) {
					Intent intent = new Intent(getApplicationContext(), c_act_punkty_nowy.class);
					startActivityForResult(intent, 1111);
				}
			});
			button_nowy_pukt.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					c_dialog.dialogInformacyjnyTytul(ja, getString(R.string.podpowiedz_tytul), getString(R.string.podpowiedz_button_nowy_pukt));
					return true;
				}
			});

			
			Button button_edycja_trasy=(Button)findViewById(R.id.button_edycja_trasy);
			// Enters edit mode first, then shows the editing hint unless the user chose to skip
			// it.
			button_edycja_trasy.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg1) {
					wlacz_edycje_trasy();
					dialogEdycjaTrasy();
				}
			});
			
			button_edycja_trasy.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					c_dialog.dialogInformacyjnyTytul(ja, getString(R.string.podpowiedz_tytul), getString(R.string.podpowiedz_button_edycja_trasy));
					return true;
				}
			});
			
			button_info.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg1) {
					Intent intent = new Intent(getApplicationContext(), c_act_miesca_lista_miejsc.class);
					startActivityForResult(intent, 1111);
				}
			});
			button_info.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					c_dialog.dialogInformacyjnyTytul(ja, getString(R.string.podpowiedz_tytul), getString(R.string.podpowiedz_button_info));
					return true;
				}
			});
			
			wlaczone_niewylaczanie=false;
			button_sloneczko.setSelected(false);
			// Adds or clears FLAG_KEEP_SCREEN_ON on this window and mirrors the state on the
			// button and its wrapper; the warning toast appears only when turning it on.
			button_sloneczko.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg1) {
					if (wlaczone_niewylaczanie==true){
					    wlaczone_niewylaczanie=false;
						button_sloneczko.setSelected(false);
						linearLayout_button_sloneczko.setSelected(false);
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}else{
						wlaczone_niewylaczanie=true;
						button_sloneczko.setSelected(true);
						linearLayout_button_sloneczko.setSelected(true);
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						Toast.makeText(getApplicationContext(), R.string.usypianie_ostrzezenie, Toast.LENGTH_LONG).show();
					}
				}
			});
			
			button_sloneczko.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					c_dialog.dialogInformacyjnyTytul(ja, getString(R.string.podpowiedz_tytul), getString(R.string.podpowiedz_button_sloneczko));
					return true;
				}
			});

			pokaz_guzik_usypiania();
			
			Button button_info_koniec =(Button) findViewById(R.id.button_info_koniec);
			button_info_koniec.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg1) {
					// Flips drawing of places for the whole app; rysujMiejsca and
					// rysuj_wszystkie_szlaki also need wyswietlaj_zdjecia to be true before
					// anything shows.
					c_Opcje.rysuj_miejsca = !c_Opcje.rysuj_miejsca;
					widok.invalidate();
				}
			});
			
			button_info_koniec.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					c_dialog.dialogInformacyjnyTytul(ja, getString(R.string.podpowiedz_tytul), getString(R.string.podpowiedz_button_info_koniec));
					return true;
				}
			});

			
			linearLayout_menu_podreczne_info_koniec.setVisibility(View.GONE);
			
			Button button_legenda =(Button) findViewById(R.id.button_legenda);
			button_legenda.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg1) {
					wyswietl_legende();
				}
			});
			button_legenda.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					c_dialog.dialogInformacyjnyTytul(ja, getString(R.string.podpowiedz_tytul), getString(R.string.podpowiedz_button_legenda));
					return true;
				}
			});
			
			button_3d.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg1) {
					 // Refuses maps too large for 3D: a span above 2 in either szerokosc or
					 // dlugosc, or a product above 1. Example: spans of 1.5 and 0.8 give 1.2 and
					 // are refused, while 1.0 and 0.9 give 0.9 and open the 3D view.
					 double szerokosc=(c_Opcje.wybranaMapa.szerokosc_maksymalna-c_Opcje.wybranaMapa.szerokosc_minimalna );
					 double dlugosc=(c_Opcje.wybranaMapa.dlugosc_maksymalna-c_Opcje.wybranaMapa.dlugosc_minimalna );
					 double powierzchnia=szerokosc*dlugosc;
					if(szerokosc>2 || dlugosc>2 || powierzchnia>1){
						Toast.makeText(getApplicationContext(), "Mapa jest zbyt duża do wyświetlenia widoku 3D", Toast.LENGTH_SHORT).show();
					}else{
						c_wysokosci_przygotuj w3d=new c_wysokosci_przygotuj(act_kamap);
						w3d.przygotuj_uruchom_widok3d();
					}
				}
			});
			
			button_3d.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					c_dialog.dialogInformacyjnyTytul(ja, getString(R.string.podpowiedz_tytul), getString(R.string.podpowiedz_button_3d));
					return true;
				}
			});

			Button button_aparat =(Button) findViewById(R.id.button_aparat);
			// The photo result returns with CameraModule.REQUEST_TAKE_PHOTO and is handed to
			// camera.onActivityResult.
			button_aparat.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg1) {
					camera.startCamera();
				}
			});
			button_aparat.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					c_dialog.dialogInformacyjnyTytul(ja, getString(R.string.podpowiedz_tytul), getString(R.string.podpowiedz_button_aparat));
					return true;
				}
			});
			
			
			button_aparat_wyswietlanie =(Button) findViewById(R.id.button_aparat_wyswietlanie);
			button_aparat_wyswietlanie.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg1) {
					 Log.i("Kilkniecie","klikniecie foto");
						// Selected means photos are hidden: the button state is the inverse of
						// c_Opcje.wyswietlaj_zdjecia, which also gates places, trip points, trails
						// and the trip path.
						if (c_Opcje.wyswietlaj_zdjecia==true){
						    c_Opcje.wyswietlaj_zdjecia=false;
						    button_aparat_wyswietlanie.setSelected(true);
						}else{
							c_Opcje.wyswietlaj_zdjecia=true;
							button_aparat_wyswietlanie.setSelected(false);
						}
						widok.invalidate();
					 
				}
			});
			button_aparat_wyswietlanie.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					c_dialog.dialogInformacyjnyTytul(ja, getString(R.string.podpowiedz_tytul), getString(R.string.podpowiedz_button_aparat_wyswietlanie));
					return true;
				}
			});
			filter_aparat = new IntentFilter("com.toxy.LOAD_URL");
	        registerReceiver(new Receiver(), filter_aparat);
		}
		// Loads only when c_Opcje.zmianaMapy and jestWybranaMapa are both set; it sets kwadrat,
		// the centre and the map label.
		zaladuj_mape();
		// Edit mode restored from the saved state is re-entered after the map load so its buttons
		// replace the normal ones.
		if(wlaczona_edycja_trasy==true){
			wlacz_edycje_trasy();
		}
		pokaz_guzik_info();
		pokaz_guzik_legenda();
		pokaz_guzik_3d();
		pokaz_guzik_aparat();
		// Runs 1.5 s after creation: with exactly one map it offers to download one, otherwise it
		// shows the one-time hint.
		final Handler handler_mapy = new Handler();
		handler_mapy.postDelayed(new Runnable() {
			public void run() {
				zapytaj_pobierz_mape();
			}
		}, 1500);
		
		// The photo list is read off the UI thread; onPostExecute then shows the button and
		// redraws on the UI thread.
		Watek_wyszukiwanie_zdjec wy=new Watek_wyszukiwanie_zdjec();
		wy.execute("");
	}
	
	private class Watek_wyszukiwanie_zdjec extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Any Throwable from reading photos is only printed, and onPostExecute still runs.
			try{
				c_Opcje.galeryOpcje.getPhotoList();
			}catch (Throwable e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			pokaz_guzik_aparat_wyswietlanie();
			widok.invalidate();
		}
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

    /**
     * Refreshes the panels and asks to start GPS if a track is recording with GPS off.
     * removeCallbacks before postDelayed keeps at most one activation check pending, however often
     * the screen restarts.
     */
    @Override
    protected void onStart() {
        super.onStart();

        zamykanie=false;
        wyswietl_panele();
        pierwszy_odczyt_kata = true;


        stopAktywacjaRunnable =false;
        sprawdz_wlaczony_gps_zapis_sciezki(); // zapytaj o włącznie GPSa jak wyłączony

        if(!szyfruj.KR_szyfr.aktywacja()) {
            mHandler_aktywacja.removeCallbacks(aktywacjaRunnable);
            mHandler_aktywacja.postDelayed(aktywacjaRunnable, czas_aktywacji); // czas aktywacji

        }

    }
    /**
     * Frees both views' bitmaps first; each step sits in its own try, so a failure in one does not
     * skip the ad cleanup.
     */
    @Override
    public void onDestroy() {

        try {
            sterowanie.czysc();
            widok.czysc();
        } catch (Throwable t) {
        }

        try{ super.onDestroy(); } catch (Throwable t) {}

        try{
            if (adView != null) {
                adView.destroy();

            }
        } catch (Throwable t) {}


    }

    /**
     * Pairs with onPause: restarts the temporary GPS, the poll loop and the compass, and resets
     * czas_opoznienia so the map stays unrotated for 1.5 s. Playback state 3 turns back into 1
     * here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        c_Opcje.gpsOpcje.startGPSTymczasowo();
        sprawdz_GPS();

        zamykanie=false;
        if(c_Opcje.gpsOpcje.gpsWlacz){
            mHandler.postDelayed(gpsRunnable, 2000); //GPS
        }

        wlacz_wylacz_kompas();

        czas_opoznienia = System.currentTimeMillis();

        if(c_Opcje.trwa_odtwarzanie == 3 ) c_Opcje.trwa_odtwarzanie = 1;

        mHandler_odtwarzanie.postDelayed(odtwarzanieRunnable, 1000); //Odtwarzanie śćieżki
        pokaz_guzik_usypiania();
        pokaz_guzik_aparat_wyswietlanie();


        //reklama
        try {
            if (adView != null) {
                adView.resume();

            }
        } catch (Throwable t) {}

    }

    /**
     * Stops every loop so nothing runs or redraws while hidden, stops the sensors if the compass
     * was on, and stores the centre in c_Opcje narrowed to float.
     */
    @Override
    protected void onPause() {
        super.onPause();

        mHandler.removeCallbacks(gpsRunnable); //zatrzymaj GPS
        mHandler_przesun_powieksz.removeCallbacks(przesun_powiekszRunnable);
        mHandler_roboczy.removeCallbacks(grafikaRunnable);
        mHandler_odtwarzanie.removeCallbacks(odtwarzanieRunnable); //Odtwarzanie śćieżki

        stopAktywacjaRunnable =true;

        c_Opcje.gpsOpcje.stopGPSTymczasowo();
        //kompas
        if (c_Opcje.kompasWlacz) {
            stopSensors();
            mHandler_kompas.removeCallbacks(czytajKompasRunnable);
        }
        c_Opcje.pozycja_m_x = (float) pozycja_m_x;
        c_Opcje.pozycja_m_y = (float) pozycja_m_y;





        //reklama
        try {
            if (adView != null) {
                adView.pause();

            }
        } catch (Throwable t) {}



    }
    /**
     * Saves the centre in degrees to c_Opcje first, since relative units hold only for one map and
     * zaladuj_mape rebuilds the centre from degrees. Options are saved unless playback state is 2.
     * Loops are stopped here too, then zoom and edit state go into the bundle for onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        double[] szer = new double[1], dl = new double[1];
        c_Opcje.dane_kalibracji.licz_polozenie_w_stopniach(pozycja_m_x, pozycja_m_y, szer, dl); // zamiania na stopnie
        c_Opcje.mapaDlugosc = dl[0];
        c_Opcje.mapaSzerokosc = szer[0];

        if (c_Opcje.trwa_odtwarzanie != 2) c_Opcje.zapiszOpcje(false);
        mHandler.removeCallbacks(gpsRunnable); //zatrzymaj GPS
        mHandler_aktywacja.removeCallbacks(aktywacjaRunnable);
        mHandler_przesun_powieksz.removeCallbacks(przesun_powiekszRunnable);
        mHandler_roboczy.removeCallbacks(grafikaRunnable);

        stopAktywacjaRunnable =true;


        if(outState != null) try{

            outState.putInt("nr_zoom",nr_zoom);
            outState.putInt("powiekszenie",powiekszenie);
            outState.putDouble("mnoznik",mnoznik);
            outState.putBoolean("wlaczona_edycja_trasy",wlaczona_edycja_trasy);
            outState.putInt("liczba_punktow",c_Opcje.gpsOpcje.punkty.punkty.size());
            outState.putInt("liczba_sciezki",c_Opcje.gpsOpcje.sciezka.sciezka.size());
            outState.putInt("liczba_trasy",c_Opcje.gpsOpcje.trasa.sciezka.size());
            outState.putBoolean("wlaczony_gps",c_Opcje.gpsOpcje.gpsWlacz);
            camera.onSaveInstanceState(outState);

        } catch(Throwable t){};
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // przycisk i menu
        // 4 is KeyEvent.KEYCODE_BACK. While route editing is on, back only leaves edit mode. It
        // returns before super.onKeyDown, so the default back handling never starts. Otherwise the
        // finish dialog is shown and the key is consumed, so only its answer closes the map.
        if (keyCode == 4 ) { // finisz
            if (wlaczona_edycja_trasy){
                wylacz_edycje_trasy();
                return false;
            }
            else {
                zapytaj_finish_rejestruj();
                return true;
            }
        }
        // 82 is KeyEvent.KEYCODE_MENU: it opens the main menu unless route editing is on, and then
        // still falls through to super.onKeyDown.
        if(keyCode== 82 ) if(!wlaczona_edycja_trasy) {
            Intent intent = new Intent(getApplicationContext(), c_act_menuGlowne.class);

            startActivityForResult(intent, 1111);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Everything sits in one try: a missing data Intent, for example, aborts the dispatch, but
        // the reset and redraw at the end still run.
        try {

            // Only lists the files of the chosen directory to the log.
            if (requestCode == 42 && resultCode == RESULT_OK) {
                Uri treeUri = data.getData();

                DocumentFile pickedDir = DocumentFile.fromTreeUri(this, treeUri);

                // List all existing files inside picked directory
                for (DocumentFile file : pickedDir.listFiles()) {
                    Log.d("Wyn", "Found file " + file.getName() + "   Path: " + file.getUri() + " with size " + file.length());
                }

            }

            if (requestCode == 133) {
                // Back from the registration screen, later checks wait 10 s. If activation is
                // still missing and the map has been opened at least
                // c_Opcje.mapa_otwierana_blokowana_max_liczba times, the time in seconds and the
                // map file are recorded and the base map is loaded instead.
                czas_aktywacji=10000;

                if (!szyfruj.KR_szyfr.aktywacja()) {
                    if (c_Opcje.wybranaMapa.liczba_otwarc >= c_Opcje.mapa_otwierana_blokowana_max_liczba) {
                        c_Opcje.rejestracja_czas_ostatniego_zamkniecia = System.currentTimeMillis() / 1000;
                        c_Opcje.rejestracja_nazwa_zamknietej_mapy=c_Opcje.wybranaMapa.plik_mapy;
                        c_Opcje.wybranaMapa = c_Opcje.bazowaMapa;
                        c_Opcje.zmianaMapy = true;
                        c_Opcje.jestWybranaMapa = true;

                       zaladuj_mape();


                    }
                }


            }

            if (requestCode == 22222) {
                // Back from c_rejestracja_aplikacji: closes the finish dialog and hides the ads if
                // activation now succeeds.
                if(dialog_finish != null) dialog_finish.cancel();

                sprawdz_aktywacje_aplikacji_wylacz();

            }



            // Results of menu-type screens carry a "funkcja" string naming the next action; a null
            // or unknown value does nothing.
            if (requestCode == 1111) {
                String funkcja = data.getStringExtra("funkcja"); // przekazuje wartość
                if (funkcja != null) {

                    if (funkcja.compareTo("edycja_trasy") == 0) {
                        c_Opcje.rysuj_sciezke = true;   // włączenie rysowania trasy
                        wlacz_edycje_trasy();

                    } else if (funkcja.compareTo("zaladuj_mape") == 0) {
                        zaladuj_mape();

                    } else if (funkcja.compareTo("pokaz_punkt") == 0) {
                        // Recentres on the degrees left in c_Opcje.mapaSzerokosc and mapaDlugosc.
                        c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku(pozycja_m_x_a, pozycja_m_y_a, c_Opcje.mapaSzerokosc, c_Opcje.mapaDlugosc); // przelicza na nowy punkt p

                        pozycja_m_x = pozycja_m_x_a[0];
                        pozycja_m_y = pozycja_m_y_a[0];

                        widok.funkcja = 0;
                        widok.invalidate();

                    } else if (funkcja.compareTo("pokaz_punkt_mapa_polski") == 0) {
                        // The base map is loaded first so the degree conversion below uses its
                        // calibration.
                        c_Opcje.wybranaMapa = c_Opcje.bazowaMapa;
                        c_Opcje.zmianaMapy = true;
                        c_Opcje.jestWybranaMapa = true;

                        zaladuj_mape();


                        c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku(pozycja_m_x_a, pozycja_m_y_a, c_Opcje.mapaSzerokosc, c_Opcje.mapaDlugosc); // przelicza na nowy punkt p
                        pozycja_m_x = pozycja_m_x_a[0];
                        pozycja_m_y = pozycja_m_y_a[0];

                        widok.funkcja = 0;
                        widok.invalidate();

                    } else if (funkcja.compareTo("nowy_punkt") == 0) {
                        zapisz_nowy_punkt();


                    } else if (funkcja.compareTo("zakoncz_program") == 0) {
                        zapytaj_finish_rejestruj();

                    } else if (funkcja.compareTo("google") == 0) {
                        Intent intent = new Intent(getApplicationContext(), c_act_geocache__wyswietl_google.class); // google
                        startActivityForResult(intent, 1111);

                    } else if (funkcja.compareTo("idzdo_goecache") == 0) {
                        Intent intent = new Intent(getApplicationContext(), c_act_geocaching_idzdo.class);
                        startActivityForResult(intent, 1111);

                    } else if (funkcja.compareTo("menu") == 0) {
                        Intent intent = new Intent(getApplicationContext(), c_act_geocaching_idzdo.class);
                        startActivityForResult(intent, 1111);

                    } else if (funkcja.compareTo("pokaz_menu") == 0) {
                        Intent intent = new Intent(getApplicationContext(), c_act_menuGlowne.class); // menu
                        startActivityForResult(intent, 1111);

                    } else if (funkcja.compareTo("nic") == 0) {
                        // Opens that screen once for a pending pokaz_google request, clearing the
                        // flag first so a later "nic" result does not reopen it.
                        if (c_Opcje.pokaz_google) { // jeżeli włączona opcja wyświetlania mapy google
                            c_Opcje.pokaz_google = false;
                            Intent intent = new Intent(getApplicationContext(), c_act_geocache__wyswietl_google.class); // google
                            startActivityForResult(intent, 1111);
                        }
                    }
                }
            }

            if (requestCode == 3330 || requestCode == 3333 || requestCode == 3331 ) {
                // After these requests both views rebuild their bitmaps at their last sizes;
                // System.gc asks for a collection first.
                System.gc();

                sterowanie.Start(sterowanie.witok_szer,sterowanie.witok_wys);
                sterowanie.invalidate(); // sterowanie
                widok.Start(widok.witok_szer,widok.witok_wys);

            }

            if (requestCode == CameraModule.REQUEST_TAKE_PHOTO) {
                camera.onActivityResult(resultCode);
            }
        } catch (Throwable T) { }
        // Runs after every request, even when the dispatch above threw, forcing a full redraw.
        widok.funkcja = 0; // czyszczenie

        widok.invalidate();// pokaż
    }

    /**
     * Compass sensors run only while both the compass option and GPS are on; with the option on
     * and GPS off they stop, and with the option off nothing changes here.
     */
    public void wlacz_wylacz_kompas(){ // włączanie i wyłączenie kompasu
        try{
            if (c_Opcje.kompasWlacz && c_Opcje.gpsOpcje.gpsWlacz ) {

                startSensors(); // włączenie sensorów
                mHandler_kompas.postDelayed(czytajKompasRunnable, czas_odswiezenia_kompasu);
                licz_kat_rysuj(kat_kompas);
            }
            else if (c_Opcje.kompasWlacz && !c_Opcje.gpsOpcje.gpsWlacz) // jak GPS off
            {
                stopSensors(); // wyłączam kompas
                mHandler_kompas.removeCallbacks(czytajKompasRunnable);
            }

            pierwszy_odczyt_kata=true;
        }catch(Throwable t){}
    }


    /**
     * rejestruj_sciezke() flips the state and the field then tells which way it went. Starting
     * shows a toast only when GPS is already on, since otherwise
     * sprawdz_wlaczony_gps_zapis_sciezki shows its own dialog. Stopping with a non-empty track
     * offers to save it.
     */
    void wlaczWylaczZapisSladu(){ // włącza lub wyłącza zapis śladu
        c_Opcje.gpsOpcje.rejestruj_sciezke();
        if(c_Opcje.gpsOpcje.rejestruj_sciezke){
            button_zapis_sladu.setBackgroundResource(R.drawable.button_zapis_sladu_d);
            if(!sprawdz_wlaczony_gps_zapis_sciezki()) // sprawdza czy GPS jest włączony
                Toast.makeText(getApplicationContext(),R.string.sciezka_rozpoczeto_rejestrowanie,Toast.LENGTH_SHORT).show();
        }else{
            button_zapis_sladu.setBackgroundResource(R.drawable.button_zapis_sladu);
            if(c_Opcje.gpsOpcje.sciezka!=null)
            if(c_Opcje.gpsOpcje.sciezka.sciezka.size()>0 ){

                // Same two-button dialog used throughout: layout dialog_2b with a left action and
                // a right cancel, its icon and title row hidden after show.
                final Dialog dialog= new Dialog(ja, R.style.KZAlertDialogTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
                dialog.setContentView(R.layout.dialog_2b);
                dialog.setCancelable(true);

                LinearLayout LinearLayout_temat = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
                TextView TextView_wiadomosc = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
                TextView_wiadomosc.setText(R.string.sciezka_czy_zapisac);
                ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);
                Button button_left = (Button) dialog.findViewById(R.id.button_left);
                button_left.setText(R.string.zapisz);
                button_left.setOnClickListener(new View.OnClickListener() {
                    public void onClick (View arg0) {
                        // Checked again at click time instead of relying on the check made when
                        // the dialog opened.
                        if( c_Opcje.gpsOpcje.sciezka!=null ) {
                            if (c_Opcje.gpsOpcje.sciezka.sciezka.size() > 0) {
                                Intent intent = new Intent(getApplicationContext(), c_act_sciezka_zapisz.class);
                                startActivityForResult(intent, 1111);
                                dialog.cancel();
                            }
                            else {
                                Toast.makeText(getApplicationContext(),R.string.sciezka_brak_sciezki,Toast.LENGTH_LONG).show();
                            }
                        }   else {
                            Toast.makeText(getApplicationContext(),R.string.sciezka_brak_sciezki,Toast.LENGTH_LONG).show();
                        }
                    }

                });
                Button button_right = (Button) dialog.findViewById(R.id.button_right);
                button_right.setText(R.string.text_anuluj);
                button_right.setOnClickListener(new View.OnClickListener() {
                    public void onClick (View arg0) {

                        dialog.cancel();
                    }

                });
                dialog.show();
                img.setVisibility(View.GONE);
                LinearLayout_temat.setVisibility(View.GONE);
            }

        }

        wyswietl_panele();
        widok.funkcja = 0; // czyszczenie
        widok.invalidate();//mapa
        sterowanie.invalidate();
    }

    /**
     * In that case it also offers to start GPS; the left button toggles GPS on and schedules the
     * first poll 2 s later.
     */
    public boolean sprawdz_wlaczony_gps_zapis_sciezki() { // zwraca true, gdy zapis ścieżki jest włączony przy wyłączonym GPS
        boolean wynik = false;
        if (!c_Opcje.gpsOpcje.gpsWlacz && c_Opcje.gpsOpcje.rejestruj_sciezke) {
            wynik = true;
            final Dialog dialog = new Dialog(ja, R.style.KZAlertDialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
            dialog.setContentView(R.layout.dialog_2b);
            dialog.setCancelable(true);

            LinearLayout LinearLayout_temat = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
            TextView TextView_wiadomosc = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
            TextView_wiadomosc.setText(R.string.sciezka_brak_gpsa);
            ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);
            Button button_left = (Button) dialog.findViewById(R.id.button_left);
            button_left.setText(R.string.wlacz_gps);
            button_left.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    stop_start_GPS();//włacz gps

                    if (c_Opcje.gpsOpcje.gpsWlacz)

                        mHandler.postDelayed(gpsRunnable, 2000); //GPS

                    dialog.cancel();
                }

            });
            Button button_right = (Button) dialog.findViewById(R.id.button_right);
            button_right.setText(R.string.text_anuluj);
            button_right.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {

                    dialog.cancel();
                }

            });
            dialog.show();
            img.setVisibility(View.GONE);
            LinearLayout_temat.setVisibility(View.GONE);
        }
        return  wynik;
    }


    public void zapisz_nowy_punkt(){

        // Waits 1 s, then offers to save the points through c_act_punkty_zapisz if any exist.
        Handler handler_zapis= new Handler();

        handler_zapis.postDelayed(new Runnable() {
            public void run() {

                if(c_Opcje.gpsOpcje.punkty!=null )
                    if(c_Opcje.gpsOpcje.punkty.punkty.size()>0) {

                        final Dialog dialog = new Dialog(ja, R.style.KZAlertDialogTheme);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
                        dialog.setContentView(R.layout.dialog_2b);
                        dialog.setCancelable(true);

                        LinearLayout LinearLayout_temat = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
                        TextView TextView_wiadomosc = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
                        TextView_wiadomosc.setText(R.string.punkt_czy_zapisac);
                        ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);
                        Button button_left = (Button) dialog.findViewById(R.id.button_left);
                        button_left.setText(R.string.zapisz);
                        button_left.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg0) {

                                Intent intent = new Intent(getApplicationContext(), c_act_punkty_zapisz.class);
                                startActivityForResult(intent, 1111);
                                dialog.cancel();

                            }

                        });
                        Button button_right = (Button) dialog.findViewById(R.id.button_right);
                        button_right.setText(R.string.text_anuluj);
                        button_right.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg0) {

                                dialog.cancel();
                            }

                        });
                        dialog.show();
                        img.setVisibility(View.GONE);
                        LinearLayout_temat.setVisibility(View.GONE);
                    }

            }

        }, 1000);

    }

    public void sprawdz_przywroc_dane_po_upadku(){


    }

    /**
     * Locks the screen to its current orientation: in portrait, rotation 0 or 270 locks portrait
     * and any other reverse portrait; in landscape, 90 or 0 locks landscape and any other reverse
     * landscape.
     */
    private void stopOrientation() {
        //get and hold current orientation
        int orientation = getResources().getConfiguration().orientation;
        int rotation = getWindowManager().getDefaultDisplay().getOrientation();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

        } else {
            // if orienttaion is landscape

            if(rotation==Surface.ROTATION_90 || rotation == Surface.ROTATION_0)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

        }
    }

    private void startOrientation() {
        //start sensor
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); //activate the sensor
    }


    /**
     * Stopping GPS also clears gpsUstalonePolozenie. Starting warns when the system GPS provider
     * is off but turns GPS on anyway. The compass then follows the new GPS state.
     */
    public void stop_start_GPS(){ // włącz lub wyłącz GPS

        if( c_Opcje.gpsOpcje.gpsWlacz ){
            c_Opcje.gpsOpcje.wylaczGPS();

            button_gps.setText("GPS START");
            gpsUstalonePolozenie=false;
        } else {
            gpsCheckStart();
            c_Opcje.gpsOpcje.wlaczGPS();
            button_gps.setText("GPS STOP");

        }
        wlacz_wylacz_kompas();

        widok.funkcja = 0; //rysuj
        sterowanie.invalidate();
        widok.invalidate();

    }

    public void sprawdz_GPS(){ // odczytaj stan i zmień guzik

        if(c_Opcje.gpsOpcje.gpsWlacz)
            button_gps.setText("GPS STOP");
        else
            button_gps.setText("GPS START");
        sterowanie.invalidate();
        widok.funkcja = 0; //rysuj
        widok.invalidate();
    }

    /**
     * First lifts the drag pause after okresPrzesuwajMapeGPS. Then, with a location, no drag pause
     * and no route editing, it centres the map on the fix, sets the arrow direction and fills the
     * panels. Any Throwable is swallowed so one bad reading does not stop the poll loop.
     */
    public void odczytGPS()
    {
        try
        {

            if (przesuwajMapeGPS == false && System.currentTimeMillis() - momentPrzesuwajMapeGPS > okresPrzesuwajMapeGPS)
            {
                przesuwajMapeGPS = true;
            }

            if (c_Opcje.gpsOpcje.location != null && przesuwajMapeGPS == true && wlaczona_edycja_trasy == false)
            {

                double dlugosc = c_Opcje.gpsOpcje.dl_gpsOpcje;
                double szerokosc = c_Opcje.gpsOpcje.sz_gpsOpcje;

                c_Opcje.mapaDlugosc = dlugosc;
                c_Opcje.mapaSzerokosc = szerokosc;

                c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku(pozycja_m_x_a, pozycja_m_y_a, szerokosc, dlugosc);
                pozycja_m_x = pozycja_m_x_a[0];
                pozycja_m_y = pozycja_m_y_a[0];

                kat = c_Opcje.gpsOpcje.kat_predkosc.z_kat + c_Opcje.dane_kalibracji.kat_odchylenie_mapy;

                gpsUstalonePolozenie = true;

                if (c_Opcje.wyberaj_najdokladniejsze_mapy == true)
                {
                    // Searches for a more detailed map at most every 30 s and reloads only when
                    // the search reports a new one.
                    if (System.currentTimeMillis() - licznik_wyszukania_najlepszej_mapy > 30000)
                    {
                        licznik_wyszukania_najlepszej_mapy = System.currentTimeMillis();
                        if (opcje.wyszukajMapeNajdokladniejsza(dlugosc, szerokosc) == true)
                            zaladuj_mape();
                    }
                }

                wypelnij_panele();

                widok.funkcja = 0;
                widok.invalidate();
            }
        }
        catch (Throwable e)
        {

        }
    }

    /**
     * Reloads the calibration and tiles, sets kwadrat and recomputes the centre from the degrees
     * in c_Opcje. Relative positions of tracks, routes, points, places, trips and photos are
     * recomputed only when the map file differs from c_Opcje.plik_mapy_tmp, since they depend on
     * the loaded map.
     */
    public void zaladuj_mape()
    {
        if (c_Opcje.zmianaMapy == true && c_Opcje.jestWybranaMapa)
        {
            try
            {
                c_Opcje.zaladuj_dane_kalibracji();
                mapa = new c_mapa_data();

                mapa.plik_mapy = c_Opcje.wybranaMapa.sciezka + c_Opcje.wybranaMapa.plik_mapy;

                mapa.wczytaj_mape();

                kwadrat = mapa.kwadrat;

                c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku(pozycja_m_x_a, pozycja_m_y_a,  c_Opcje.mapaSzerokosc, c_Opcje.mapaDlugosc );
                pozycja_m_x = pozycja_m_x_a[0];
                pozycja_m_y = pozycja_m_y_a[0];

                widok.funkcja = 0;

                button_mapa_napis.setText(c_Opcje.wybranaMapa.nazwa);

                if (!c_Opcje.wybranaMapa.plik_mapy.equals(c_Opcje.plik_mapy_tmp))
                {
                    c_Opcje.plik_mapy_tmp = c_Opcje.wybranaMapa.plik_mapy;

                    if (c_Opcje.gpsOpcje.sciezka != null) c_Opcje.gpsOpcje.sciezka.przelicz_sciezke();
                    if (c_Opcje.gpsOpcje.trasa != null) c_Opcje.gpsOpcje.trasa.przelicz_sciezke();
                    if (c_Opcje.gpsOpcje.punkty != null) c_Opcje.gpsOpcje.punkty.przelicz_punkty();
                    if (c_Opcje.miejsca != null) {c_Opcje.miejsca.przelicz_miejsca(); pokaz_guzik_info();}
                    if (c_Opcje.wycieczkiOpcje != null) c_Opcje.wycieczkiOpcje.przelicz_wycieczki();
                    if (c_Opcje.galeryOpcje != null)
                    {
                        c_Opcje.galeryOpcje.calculateLocations();
                        pokaz_guzik_aparat_wyswietlanie();
                    }

                    pokaz_guzik_legenda();
                    pokaz_guzik_3d();
                    pokaz_guzik_aparat();

                    c_Opcje.alt = null; c_Opcje.alt_wybranaMapa = c_Opcje.wybranaMapa;
                    if (szyfruj.KR_szyfr.aktywacja() == false)
                    {
                        mHandler_aktywacja.postDelayed(aktywacjaRunnable, czas_aktywacji);
                    }
                }
                blad_otwarcia_mapy = 0;

                widok.invalidate();
                sterowanie.invalidate();

            }
            catch (Throwable e)
            {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.blad_otwarcia_mapy, Toast.LENGTH_LONG);
                toast.show();

                c_Opcje.wybranaMapa = c_Opcje.bazowaMapa;
                blad_otwarcia_mapy ++;

                // Only the first failure retries, with map 0 through c_Opcje.zaladujMape; if that
                // also fails the counter reaches 2 and no further attempt is made.
                if (blad_otwarcia_mapy == 1)
                {
                    c_Opcje.zaladujMape(0);
                    zaladuj_mape();
                }
            }
        }
    }



    public double zwroc_polozenie_w_wartosciach_bezwzglednych_x(int poz_x)
    {
        // Image pixel to relative x. Example: with szer_obraz 1000, pixel 250 gives 0.25.
        double pozycja_m_x = ((double) poz_x ) / mapa.powiekszenia[nr_zoom].szer_obraz;
        return pozycja_m_x;
    }

    public double zwroc_polozenie_w_wartosciach_bezwzglednych_y(int poz_y)
    {

        // Flips y so it grows upward from the bottom edge, still in units of image width. Example:
        // szer_obraz 1000, wys_obraz 800 and pixel 200 give (800 - 200) / 1000 = 0.6.
        double pozycja_m_y = (-1d * (double) poz_y + mapa.powiekszenia[nr_zoom].wys_obraz)  / mapa.powiekszenia[nr_zoom].szer_obraz;
        return pozycja_m_y;
    }

    public int zwroc_polozenie_w_pikselach_na_rysunku_x(double poz_m_x)
    {
        // Inverse of zwroc_polozenie_w_wartosciach_bezwzglednych_x; the cast truncates toward
        // zero.
        int pozycja_x = (int) ((mapa.powiekszenia[nr_zoom].szer_obraz ) * poz_m_x );

        return pozycja_x;
    }

    public int zwroc_polozenie_w_pikselach_na_rysunku_y(double poz_m_y)
    {
        // Inverse of the y conversion: 0.6 with szer_obraz 1000 and wys_obraz 800 gives -(600 -
        // 800) = 200.
        int pozycja_y = (int) ((-1) * ((mapa.powiekszenia[nr_zoom].szer_obraz ) * poz_m_y - mapa.powiekszenia[nr_zoom].wys_obraz) ) ;

        return pozycja_y;
    }



    /**
     * Each press moves one step up the list 2, 5, 10, 40, 70, 100, 120, 140; steps up to 100 also
     * move nr_zoom one level toward 0 while it is above 0. Example: at 40 with nr_zoom 2 the
     * result is 70 with nr_zoom 1. 140 stays 140 with mnoznik 0.25, and an unknown value resets to
     * 100.
     */
    public void powieksz() //Powiekszenie przyblizenia
    {

        if (powiekszenie ==2)
        {
            if (nr_zoom>0) nr_zoom--;

            powiekszenie=5;
            mnoznik=1.00;
        }
        else
            if (powiekszenie ==5)
            {
                if (nr_zoom>0) nr_zoom--;
                powiekszenie =10;
                mnoznik=1.00;
            }
            else
                if (powiekszenie ==10)
                {
                    if (nr_zoom>0) nr_zoom--;
                    powiekszenie =40;
                    mnoznik=1.00;
                }
                else
                    if (powiekszenie ==40)
                    {
                        if (nr_zoom>0) nr_zoom--;
                        powiekszenie =70;
                        mnoznik=1.00;
                    }
                    else
                        if (powiekszenie ==70)
                        {
                            if (nr_zoom>0) nr_zoom--;
                            powiekszenie =100;
                            mnoznik=1.00;
                        }
                        else
                            if (powiekszenie ==100)
                            {
                                powiekszenie =120;
                                mnoznik=0.50;
                            }
                            else
                                if (powiekszenie ==120)
                                {
                                    // Screens of density 1 or less stop at 120.
                                    final float dip = ja.getResources().getDisplayMetrics().density;

                                    if (dip>1)
                                    {
                                        powiekszenie =140;
                                        mnoznik=0.50;
                                    }
                                    else
                                    {
                                        powiekszenie =120;
                                        mnoznik=0.50;
                                    }
                                }
                                else
                                    if (powiekszenie ==140)
                                    {
                                        powiekszenie =140;
                                        mnoznik=0.25;
                                    }
                                    else
                                    {
                                        powiekszenie =100;
                                        mnoznik=1.00;
                                    }


        widok.funkcja = 0;
        widok.invalidate();
        sterowanie.invalidate();
    }

    /**
     * Reverse of powieksz: 140 and 120 only step back toward mnoznik 1, 100 down to 5 also move
     * nr_zoom one level toward the least detailed image, capped at l_przyblizen - 1, and 2 is the
     * floor where nothing changes.
     */
    public void pomniejsz() //pomniejszenie przyblizenia
    {

        if (powiekszenie ==140)
        {
            powiekszenie =120; mnoznik=0.5;
        }
        else
        if (powiekszenie ==120)
        {
            powiekszenie =100; mnoznik=1;
        }
        else
        if (powiekszenie ==100)
        {
            if (nr_zoom<mapa.l_przyblizen-1) nr_zoom++;

            powiekszenie =70; mnoznik=1;
        }
        else
            if (powiekszenie ==70)
            {
                if (nr_zoom<mapa.l_przyblizen-1) nr_zoom++;

                powiekszenie =40; mnoznik=1;
            }
                else
                if (powiekszenie ==40)
                {
                    if (nr_zoom<mapa.l_przyblizen-1) nr_zoom++;

                    powiekszenie =10; mnoznik=1;
                }
                else
                    if (powiekszenie ==10)
                    {
                        if (nr_zoom<mapa.l_przyblizen-1) nr_zoom++;
                        powiekszenie =5;
                        mnoznik=1.00;
                    }
                    else
                        if (powiekszenie ==5)
                        {
                            if (nr_zoom<mapa.l_przyblizen-1) nr_zoom++;
                            powiekszenie =2;
                            mnoznik=1.00;
                        }
                            else
                                if (powiekszenie ==2)
                                {
                                }
                                else
                                {
                                    powiekszenie =100;
                                    mnoznik=1.00;
                                }

        widok.funkcja = 0;
        widok.invalidate();
        sterowanie.invalidate();
    }


    public void zaladujMmenu()
    {
        Intent intent = new Intent(getApplicationContext(), c_act_menuGlowne.class);
        startActivity(intent);
    }

    /**
     * Swaps the normal controls for the pencil, eraser and end buttons and leaves the pencil off,
     * so taps only pan until it is pressed.
     */
    public void wlacz_edycje_trasy()
    {
        button_olowek.setVisibility(View.VISIBLE);
        button_gumka.setVisibility(View.VISIBLE);
        button_koniec.setVisibility(View.VISIBLE);

        schowaj_guzik_info();
        schowaj_guzik_legenda();
        schowaj_guzik_3d();
        schowaj_guzik_aparat();
        schowaj_guzik_usypiania();

        linearLayout_button_olowek.setVisibility(View.VISIBLE);
        linearLayout_button_gumka.setVisibility(View.VISIBLE);
        linearLayout_button_komiec.setVisibility(View.VISIBLE);

        linearLayout_slide.setVisibility(View.GONE);
        linearLayout_button_pokaz_slider.setVisibility(View.GONE);

        button_gps.setVisibility(View.GONE);
        button_menu.setVisibility(View.GONE);

        button_mapa_napis.setVisibility(View.GONE);

        if (c_Opcje.gpsOpcje.trasa == null)
        {

        }
        wlaczona_edycja_trasy = true;
        wlaczone_rysowanie_trasy = false;
        wlaczone_rysowanie_trasy = false;

        button_olowek.setSelected(false);
        linearLayout_button_olowek.setSelected(false);

    }


    /**
     * Restores the normal controls, writes the route with ZapisTempZPamieci and, if it has points,
     * offers to save it through c_act_trasy_zapisz.
     */
    public void wylacz_edycje_trasy()
    {
        button_olowek.setVisibility(View.GONE);
        button_gumka.setVisibility(View.GONE);
        button_koniec.setVisibility(View.GONE);

        linearLayout_button_olowek.setVisibility(View.GONE);
        linearLayout_button_gumka.setVisibility(View.GONE);
        linearLayout_button_komiec.setVisibility(View.GONE);

        pokaz_guzik_info();
        pokaz_guzik_legenda();
        pokaz_guzik_3d();
        pokaz_guzik_aparat();
        pokaz_guzik_usypiania();

        linearLayout_slide.setVisibility(View.GONE);
        linearLayout_button_pokaz_slider.setVisibility(View.VISIBLE);

        button_gps.setVisibility(View.VISIBLE);
        button_menu.setVisibility(View.VISIBLE);

        button_mapa_napis.setVisibility(View.VISIBLE);

        c_Opcje.gpsOpcje.trasa.ZapisTempZPamieci();

        wlaczona_edycja_trasy = false;
        wlaczone_rysowanie_trasy = false;

        if (c_Opcje.gpsOpcje.trasa != null && c_Opcje.gpsOpcje.trasa.sciezka.size() > 0)
        {
            final Dialog dialog = new Dialog(ja, R.style.KZAlertDialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
            dialog.setContentView(R.layout.dialog_2b);
            dialog.setCancelable(true);

            LinearLayout LinearLayout_temat = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
            TextView TextView_wiadomosc = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
            TextView_wiadomosc.setText(R.string.trasa_czy_zapisac);

            ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);

            Button button_left = (Button) dialog.findViewById(R.id.button_left);
            button_left.setText(R.string.zapisz);
            button_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), c_act_trasy_zapisz.class);
                    c_act_kamap.this.startActivityForResult(intent, 1111);
                    dialog.cancel();
                }
            });

            Button button_right = (Button) dialog.findViewById(R.id.button_right);
            button_right.setText(R.string.text_anuluj);
            button_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            dialog.show();

            img.setVisibility(View.GONE);
            LinearLayout_temat.setVisibility(View.GONE);
        }

    }

    /**
     * Converts the tap from screen pixels to relative units and then to degrees, and stores both
     * in the route. Only works while editing with the pencil on; any Throwable is ignored.
     */
    public void dodaj_punk_trasy(int x, int y)
    {
        try
        {
            if (c_Opcje.gpsOpcje.trasa != null && wlaczona_edycja_trasy == true && wlaczone_rysowanie_trasy == true)
            {
                double[] szer = new double[1];
                double[] dl = new double[1];

                if (c_Opcje.gpsOpcje.trasa.sciezka.size() != 0)
                {
                    double x_m = widok.zwroc_polozenie_w_wartosciach_wzglednych_z_ekranu_x(x);
                    double y_m = widok.zwroc_polozenie_w_wartosciach_wzglednych_z_ekranu_y(y);
                    c_Opcje.dane_kalibracji.licz_polozenie_w_stopniach(x_m, y_m, szer, dl);
                    c_Opcje.gpsOpcje.trasa.Dodaj(dl[0],szer[0], 0,x_m, y_m, (long) System.currentTimeMillis());
                }
                else
                {
                        // pierwszy punkt trasy: dodawany jest punkt pomocniczy przesuniety o 3 piksele
                        double x_m = widok.zwroc_polozenie_w_wartosciach_wzglednych_z_ekranu_x(x + 3);
                        double y_m = widok.zwroc_polozenie_w_wartosciach_wzglednych_z_ekranu_y(y + 3);
                        c_Opcje.dane_kalibracji.licz_polozenie_w_stopniach(x_m, y_m, szer, dl);
                        c_Opcje.gpsOpcje.trasa.Dodaj(dl[0], szer[0], 0,x_m, y_m, (long) System.currentTimeMillis());

                        // The tap itself follows the helper point, so an empty route gets two
                        // points at once; rysuj_sciezke draws only routes of more than one point,
                        // so the first tap already shows a short segment.
                        x_m = widok.zwroc_polozenie_w_wartosciach_wzglednych_z_ekranu_x(x);
                        y_m = widok.zwroc_polozenie_w_wartosciach_wzglednych_z_ekranu_y(y);
                        c_Opcje.dane_kalibracji.licz_polozenie_w_stopniach(x_m, y_m, szer, dl);
                        c_Opcje.gpsOpcje.trasa.Dodaj(dl[0], szer[0], 0,x_m, y_m, (long) System.currentTimeMillis());
                }
            }
        }
        catch (Throwable e)
        {

        }
    }

    public void usun_punk_trasy()
    {
        // Removes through trasa.Usun only when the route has points, then redraws.
        if (c_Opcje.gpsOpcje.trasa != null && c_Opcje.gpsOpcje.trasa.sciezka.size() > 0)
        {
            c_Opcje.gpsOpcje.trasa.Usun();
            widok.funkcja = 0;
            widok.invalidate();
        }
    }

    /**
     * Shows each panel by its option, the three info panels only under the master switch. The
     * go-to panel shows when its option is on or exactly one geocache is selected; the
     * track-length panel takes its place only when it is hidden and a track is recording.
     */
    public void wyswietl_panele()
    {
        if (c_Opcje.wyswietlaj_panele_informacyjne == false)
        {
            linearLayout_predkosc.setVisibility(View.GONE);
            linearLayout_wysokosc.setVisibility(View.GONE);
            linearLayout_polozenie.setVisibility(View.GONE);
        }
        else
        {
            if (c_Opcje.wyswietlaj_panel_predkosc == false)
                linearLayout_predkosc.setVisibility(View.GONE);
            else
                linearLayout_predkosc.setVisibility(View.VISIBLE);

            if (c_Opcje.wyswietlaj_panel_wysokosc == false)
                linearLayout_wysokosc.setVisibility(View.GONE);
            else
                linearLayout_wysokosc.setVisibility(View.VISIBLE);

            if (c_Opcje.wyswietlaj_panel_polozenie == false)
                linearLayout_polozenie.setVisibility(View.GONE);
            else
                linearLayout_polozenie.setVisibility(View.VISIBLE);
        }

        if (c_Opcje.wyswietlaj_idz_do == false && c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.size() != 1 )
            linearLayout_idzdo.setVisibility(View.GONE);
        else
            linearLayout_idzdo.setVisibility(View.VISIBLE);

        if (linearLayout_idzdo.getVisibility() == View.GONE && c_Opcje.gpsOpcje.rejestruj_sciezke)
            linearLayout_dlugoscSladu.setVisibility(View.VISIBLE);
        else
            linearLayout_dlugoscSladu.setVisibility(View.GONE);

        wypelnij_panele();
    }


    /**
     * Fills the panels from GPS and c_Opcje; speed and height show 0 without a fix. The go-to
     * panel shows the distance to the chosen waypoint, or else to a single selected geocache,
     * switching to km above 9999 m: 12345 m shows as 12.3. String.format uses the default locale,
     * so the decimal separator follows the device.
     */
    void wypelnij_panele() {
        // wypelnij panele informacyjne
        if (c_Opcje.wyswietlaj_panele_informacyjne) {
            if (c_Opcje.wyswietlaj_panel_predkosc) {
                // predkosc
                if (c_Opcje.gpsOpcje.gpsUstalonePolozenie() && c_Opcje.gpsOpcje.gpsWlacz == true) {
                    text_predkosc_wartosc.setText(String.format("%.1f", c_Opcje.gpsOpcje.kat_predkosc.z_predkosc));
                } else {
                    text_predkosc_wartosc.setText(String.format("%.1f", Double.valueOf(0)));
                }
            }
            if (c_Opcje.wyswietlaj_panel_wysokosc) {
                // wysokosc
                if (c_Opcje.gpsOpcje.gpsUstalonePolozenie() && c_Opcje.gpsOpcje.gpsWlacz == true) {
                    text_wysokosc_wartosc.setText(String.format("%.0f", c_Opcje.gpsOpcje.wysokosc));
                } else {
                    text_wysokosc_wartosc.setText(String.format("%.0f", Double.valueOf(0)));
                }
            }
            if (c_Opcje.wyswietlaj_panel_polozenie) {
                text_wysokosc_plozenie_szer.setText(c_Opcje.zwroc_polozenie_string(c_Opcje.mapaSzerokosc));
                text_wysokosc_plozenie_dl.setText(c_Opcje.zwroc_polozenie_string(c_Opcje.mapaDlugosc));
            }
        }
        // panel idz do
        if (c_Opcje.wyswietlaj_idz_do) {
            if (c_Opcje.gpsOpcje.punkty != null) {
                if (c_Opcje.gpsOpcje.punkty.punkty.size() > c_Opcje.numer_punktu_idz_do) {
                    double odleglosc = 0;
                    try {
                        c_punkty.waypoint punkt = c_Opcje.gpsOpcje.punkty.punkty.get(c_Opcje.numer_punktu_idz_do);
                        odleglosc = c_Opcje.dane_kalibracji.licz_odleglosc_metry(punkt.szerokosc, punkt.dlugosc,
                                c_Opcje.mapaSzerokosc, c_Opcje.mapaDlugosc);
                        if (odleglosc > 9999) {
                            // wyraz w kilometrach
                            text_idzdo.setText(getString(R.string.kafelek_idzdo_km));
                            text_idzdo_wartosc.setText(String.format("%.1f", odleglosc / 1000));
                        } else {
                            // wyraz w metrach
                            text_idzdo.setText(getString(R.string.kafelek_idzdo_m));
                            text_idzdo_wartosc.setText(String.format("%.0f", odleglosc));
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        } else {
            if (c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.size() == 1) {
                try {
                    double odleglosc = 0;
                    c_skrzynka skrzynka = c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.get(0);
                    odleglosc = c_Opcje.dane_kalibracji.licz_odleglosc_metry(skrzynka.szer, skrzynka.dl,
                            c_Opcje.mapaSzerokosc, c_Opcje.mapaDlugosc);
                    if (odleglosc > 9999) {
                        // wyraz w kilometrach
                        text_idzdo.setText(getString(R.string.kafelek_idzdo_km));
                        text_idzdo_wartosc.setText(String.format("%.1f", odleglosc / 1000));
                    } else {
                        // wyraz w metrach
                        text_idzdo.setText(getString(R.string.kafelek_idzdo_m));
                        text_idzdo_wartosc.setText(String.format("%.0f", odleglosc));
                    }
                } catch (Throwable e) {
                }
            } else {
                // panel dlugosci sciezki
                if (c_Opcje.gpsOpcje.rejestruj_sciezke) {
                    // Recomputes length and average speed only on every second call. Example: a
                    // length of 5 over 3,600,000 ms gives 5 / (3600000 / 1000 / 3600) = 5.00; a
                    // zero or negative time shows 0.
                    if (wyswietl_dlugosc) {
                        c_komputer komputer = new c_komputer(getApplicationContext(), c_Opcje.gpsOpcje.sciezka);
                        komputer.licz_dlugosc();
                        double odleglosc = komputer.cala_odleglosc / 1000;
                        wyswietl_dlugosc = false;
                        // Three decimals below 99.999, one above.
                        if (odleglosc < 99.999) {
                            text_dlugoscSladu_wartosc.setText(String.format("%.3f", odleglosc));
                        } else {
                            text_dlugoscSladu_wartosc.setText(String.format("%.1f", odleglosc));
                        }
                        double czas = komputer.czas_koncza - komputer.czas_poczatku;
                        double predkosc_srednia = 0;
                        if (czas <= 0) {
                            predkosc_srednia = 0;
                        } else {
                            predkosc_srednia = (double) odleglosc / (double) (((double) czas / 1000) / 3600);
                        }
                        text_predkoscSladu_wartosc.setText(String.format("%.2f", predkosc_srednia));
                    } else {
                        wyswietl_dlugosc = true;
                    }

                }
            }
        }
    }

    /**
     * Animates the centre toward (px, py) in six steps 100 ms apart, each covering 1 / (6 - step)
     * of the remaining distance, so all steps are equal. Example: from x 0.30 to 0.36 the first
     * step moves 0.06 / 6 = 0.01 and the second 0.05 / 5 = 0.01; after the sixth step it fills the
     * panels and zooms in one step.
     */
    public void przesun_powieksz(double px, double py) {
        int max_skok = 6;
        double szer[] = new double[1];
        double dl[] = new double[1];
        if (skok_przesunpowieksz == 0) {
            cxskp = px;
            cyskp = py;
        }
        // powieksz strone
        if (skok_przesunpowieksz < max_skok) {
            double skx = ((double) pozycja_m_x - cxskp) / ((double) max_skok - skok_przesunpowieksz);
            double sky = ((double) pozycja_m_y - cyskp) / ((double) max_skok - skok_przesunpowieksz);
            pozycja_m_x = pozycja_m_x - skx;
            pozycja_m_y = pozycja_m_y - sky;
            c_Opcje.dane_kalibracji.licz_polozenie_w_stopniach(
                    px, py, szer, dl);
            c_Opcje.mapaDlugosc = dl[0];
            c_Opcje.mapaSzerokosc = szer[0];
            skok_przesunpowieksz++;
            mHandler_przesun_powieksz.postDelayed(przesun_powiekszRunnable, 100);
            widok.funkcja = 0;
            widok.invalidate();
        } else {
            wypelnij_panele();
            powieksz();
        }

    }


    public void gpsCheckStart() {
        //sprawdz czy gsp jest wlaczony przy starcie
        if (checkGpsStatus() == 0) {
            // A disabled system provider only offers to open the location settings; it does not
            // stop GPS from being started.
            createGpsDisabledAlert();
        }
    }

    /**
     * Returns 0 when the system GPS provider is disabled and 1 otherwise.
     */
    public int checkGpsStatus() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean statusOfGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!statusOfGPS) {
            return 0;
        } else {
            return 1;
        }
    }

    private void createGpsDisabledAlert() {
        final Dialog dialog = new Dialog(ja, R.style.KZAlertDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
        dialog.setContentView(R.layout.dialog_2b);
        dialog.setCancelable(true);
        LinearLayout LinearLayout_temat = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
        TextView TextView_wiadomosc = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
        TextView_wiadomosc.setText(R.string.gps_jest_wylaczony);
        ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);

        Button button_left = (Button) dialog.findViewById(R.id.button_left);
        button_left.setText(R.string.wlacz_gps);
        button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGpsOptions();
                dialog.cancel();
            }
        });
        Button button_right = (Button) dialog.findViewById(R.id.button_right);
        button_right.setText(R.string.text_anuluj);
        button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
        img.setVisibility(View.GONE);
        LinearLayout_temat.setVisibility(View.GONE);
    }

    private void showGpsOptions() {
        Intent gpsOptionsIntent = new Intent(
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(gpsOptionsIntent);
    }

    private void sprawdz_aktywacje_aplikacji_wlacz() {
        // sprawdz aktywacje aplikacji
        if (!szyfruj.KR_szyfr.aktywacja_aplikacji()) {
            // pokaz reklame
            linear_Reklama.setVisibility(View.VISIBLE);
            // Only an unactivated app gets an ad view reference; adView stays null otherwise,
            // which the lifecycle methods check before calling it.
            adView = (AdView) this.findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        }
    }

    private void sprawdz_aktywacje_aplikacji_wylacz() {
        // Runs once: after a successful check it hides the container, destroys the ad view and
        // sets aktywacja.
        if (aktywacja == false) {
            if (szyfruj.KR_szyfr.aktywacja_aplikacji()) {
                LinearLayout linLay = (LinearLayout) findViewById(R.id.linear_Reklama);
                linLay.setVisibility(View.GONE);
                if (adView != null)    adView.destroy();
                if (adView != null)    adView.setVisibility(View.GONE);
                aktywacja = true;
            }
        }

    }



    /**
     * Stops GPS and downloads, clears the geocache selection, replaces track, route and points
     * with fresh objects, removes every pending loop and saves options before finishing.
     * c_Opcje.zamknij makes any later onCreate finish at once.
     */
    public void zamknij_program() {
        c_Opcje.gpsOpcje.wylaczGPS();
        c_Opcje.pobierz_Opcje.wylacz_pobieranie();
        c_Opcje.geocachingOpcje.wylacz_pobieranie();
        c_Opcje.geocachingOpcje.lista_skrzynek = new ArrayList<dalvenor.kamap_pro.geocaching.c_skrzynka>();
        c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych = new ArrayList<dalvenor.kamap_pro.geocaching.c_skrzynka>();
        c_Opcje.geocachingOpcje.srodek_kesz = false;
        c_Opcje.geocachingOpcje.skrzynka_zaznaczona = null;

        c_Opcje.gpsOpcje.sciezka = new c_sciezka("paths/", "sciezka1", getApplicationContext());
        c_Opcje.gpsOpcje.trasa = new c_sciezka("road/", "droga1", getApplicationContext());
        c_Opcje.gpsOpcje.punkty = new c_punkty("waypoints/", "punkty", getApplicationContext());


        mHandler.removeCallbacks(gpsRunnable);
        mHandler_aktywacja.removeCallbacks(aktywacjaRunnable);
        mHandler_przesun_powieksz.removeCallbacks(przesun_powiekszRunnable);
        mHandler_roboczy.removeCallbacks(grafikaRunnable);
        stopAktywacjaRunnable = true;
        c_Opcje.zapiszOpcje(true);
        c_Opcje.zamknij = true;
        c_Opcje.zapiszOpcje(true);
        c_Opcje.zamknij = true;

        finish();
    }

    /**
     * Unactivated apps get a dialog with exit, cancel, buy and register buttons; activated ones
     * get the plain exit question. zamykanie stays true while the dialog is open and each button
     * resets it.
     */
    private void zapytaj_finish_rejestruj() {
        if (!szyfruj.KR_szyfr.aktywacja_aplikacji()) {

            String tekst = "Chcesz u\u017cywa\u0107 programu KaMap Pro AN bez reklam?\n" +
                    "1. Kup numer seryjny programu,\n" +
                    "2. Zarejestruj program.\n\n" +
                    "Mo\u017cesz r\u00f3wnie\u017c w dalszym ci\u0105gu korzysta\u0107 z programu w obecnej formie lub " +
                    "pobra\u0107 wersje bez reklam KaMap AN.\n" +
                    "\u017byczymy udanego u\u017cytkowania.\n";
            dialog_finish = new Dialog(this, R.style.KZAlertDialogTheme);
            dialog_finish.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog_finish.getWindow().setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
            dialog_finish.setContentView(R.layout.main_finish_pytaj);

            dialog_finish.setTitle("Zamknij KaMap");
            TextView TextView_temat = (TextView) dialog_finish.findViewById(R.id.TextView_temat);
            TextView_temat.setText("Zamknij KaMap");
            TextView TextView_wiadomosc = (TextView) dialog_finish.findViewById(R.id.TextView_wiadomosc);
            TextView_wiadomosc.setText(tekst);
            zamykanie = true;
            Button button_wyjscie = (Button) dialog_finish.findViewById(R.id.button_wyjscie);
            button_wyjscie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zamykanie = false;
                    zamknij_program();
                }
            });
            Button button_anuluj = (Button) dialog_finish.findViewById(R.id.button_anuluj);
            button_anuluj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zamykanie = false;
                    dialog_finish.cancel();
                }
            });
            Button button_idz_do_sklepu = (Button) dialog_finish.findViewById(R.id.button_idz_do_sklepu);
            button_idz_do_sklepu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zamykanie = false;

                    // Builds the purchase page link: Md5Str over the client id joined with two
                    // constant strings gives a checksum, and the link carries the client id and
                    // that checksum to c_act_www.
                    dalvenor.kamap.rejestracja.c_szyfruj szyfruj_mapa = new dalvenor.kamap.rejestracja.c_szyfruj(getApplicationContext());
                    String idKlienta = szyfruj_mapa.KR_szyfr.pobierzIdKlienta();
                    String suma = szyfruj_mapa.KR_szyfr.Md5Str(idKlienta + "SECRET_SALT_PLACEHOLDER" +
                            "APP_KEY_PLACEHOLDER");
                    String url_klucz = getString(R.string.kamap_zakup) + "APP_KEY_PLACEHOLDER" + "&Cl=" + idKlienta + "&Su=" + suma;
                    Bundle bundle = new Bundle();
                    bundle.putString("playURL", url_klucz);
                    Intent intent = new Intent(getApplicationContext(), c_act_www.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            Button button_rejestruj = (Button) dialog_finish.findViewById(R.id.button_rejestruj);
            button_rejestruj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zamykanie = false;
                    Intent intent = new Intent(getApplicationContext(), c_rejestracja_aplikacji.class);
                    // Request 22222 brings the result back to onActivityResult, which closes this
                    // dialog and hides the ads if activation succeeded.
                    startActivityForResult(intent, 22222);
                }
            });
            dialog_finish.show();

        } else {
            zapytaj_finish();
        }
    }

    private void zapytaj_finish() {
        zamykanie = true;
        final Dialog dialog = new Dialog(this, R.style.KZAlertDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
        dialog.setContentView(R.layout.dialog_2b);
        // Not cancelable, so only the two buttons close it, and both reset zamykanie.
        dialog.setCancelable(false);
        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
        TextView TextView_temat = (TextView) dialog.findViewById(R.id.TextView_temat);
        TextView_temat.setText(R.string.text_wyjscie);
        TextView TextView_wiadomosc = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
        TextView_wiadomosc.setText(R.string.text_wyjscie_pytanie);

        ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);

        Button button_left = (Button) dialog.findViewById(R.id.button_left);
        button_left.setText(R.string.text_wyjscie);
        button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zamykanie = false;
                zamknij_program();
            }
        });
        Button button_right = (Button) dialog.findViewById(R.id.button_right);
        button_right.setText(R.string.text_anuluj);
        button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zamykanie = false;
                dialog.cancel();
            }
        });

        dialog.show();
        img.setVisibility(View.GONE);
    }

    private void startSensors() {
        // Unregistering first keeps repeated calls from registering a listener twice. API 8 and
        // newer use getRotation, older ones getOrientation.
        mSensorManager.unregisterListener(mMagAccel);
        mSensorManager.unregisterListener(mRotationVector);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        mDisplayRotation = Build.VERSION.SDK_INT >= 8
                ? display.getRotation()
                : display.getOrientation();

        // akcelerometr i pole magnetyczne
        mSensorManager.registerListener(mMagAccel,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(mMagAccel,
                mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_GAME);

        kat_sensor = 0;
    }

    private void stopSensors() {
        mSensorManager.unregisterListener(mMagAccel);
        mSensorManager.unregisterListener(mRotationVector);
    }

    public void onSensorChanged(SensorEvent event) {
        // Rounds the first value to whole degrees and passes it on to kat_kompas through
        // dodaj_wartosc_konta.
        kat_sensor = Math.round(event.values[0]);
        dodaj_wartosc_konta();
    }

    @Override
    public void onRotationUpdate(float[] newMatrix) {
        mRotationMatrix.set(newMatrix);
        mOrientationCalculator.getOrientation(mRotationMatrix, mDisplayRotation, mDerivedDeviceOrientation);
        // Moves the heading halfway toward the new reading the shorter way round, e.g. from 10
        // with a reading of 20 it becomes 15, and from 350 with a reading of 10 it becomes 0.
        kat_sensor = normalizaca_kata(kat_sensor + (0.5 * roznica_katow(mDerivedDeviceOrientation[0], kat_sensor)));
        dodaj_wartosc_konta();
    }

    /**
     * kat_kompas follows the sensor only with the compass option on, and is held at 0 during route
     * editing.
     */
    public void dodaj_wartosc_konta() {
        if (c_Opcje.kompasWlacz) {
            kat_kompas = kat_sensor;
        }
        if (wlaczona_edycja_trasy) {
            kat_kompas = 0;
        }
    }

    /**
     * Moves kat_kompas_rysuj a fraction mi of the short way toward kat_kompas: 0.2 with the
     * compass, 0.5 without. A jump of 45 degrees or more is skipped once, since kat_kompas_stary
     * still takes the new value. Example: drawn 100, reading 110, mi 0.2 gives 102. A mode-4
     * redraw follows only when the drawn angle moved more than roz since the last one; as an int,
     * a change below 0.5 means 0.
     */
    void licz_kat_rysuj(double kat_odczyt) {
        if (c_Opcje.gpsOpcje.gpsWlacz) {
            double mi = 0.20;
            // jesli kompas jest wylaczony
            if (!c_Opcje.kompasWlacz) {
                kat_kompas = kat_odczyt;
                mi = 0.50;
            }
            int roznica1 = 0;
            roznica1 = (int) Math.abs(roznica_katow(kat_kompas_stary, kat_kompas));
            kat_kompas_stary = kat_kompas;
            if (roznica1 < 45) {
                kat_kompas_rysuj = normalizaca_kata(kat_kompas_rysuj + (roznica_katow(kat_kompas, kat_kompas_rysuj) * mi));
                int roznica = (int) Math.abs(roznica_katow(kat_kompas_rysuj_stary, kat_kompas_rysuj));
                long ost_ods = System.currentTimeMillis();
                if (roznica > 3) {
                    roz = 0.5;
                    czas_odswiezenia_kompasu = 100;
                } else if (roznica < 0.5) {
                    roz = 3;
                    czas_odswiezenia_kompasu = 350;
                }
                if (roznica > roz) {
                    ostatnie_odwiezenie = ost_ods;
                    widok.funkcja = 4;
                    widok.invalidate();
                    kat_liczba_odczytow = 0;
                    kat_kompas_rysuj_stary = kat_kompas_rysuj;
                }
            }
        }
    }

    // Difference of two angles in degrees, wrapped into the range -180..180
    double roznica_katow(double sourceA, double targetA) {
        // Example: (10, 350) gives -340, wrapped to 20; (350, 10) gives 340, wrapped to -20. One
        // wrap suffices for inputs within 0..360.
        double a = sourceA - targetA;
        if (a > 180.0) {
            a += -360.0;
        }
        if (a < -180.0) {
            a += 360.0;
        }
        return a;
    }

    /**
     * Wraps once: 365 becomes 5 and -10 becomes 350, while 360 itself is returned as 360; inputs
     * must lie within one turn of 0..360.
     */
    double normalizaca_kata(double k) {
        if (k > 360.0) {
            k -= 360.0;
        }
        return k < 0.0 ? k + 360.0 : k;
    }

    private void zapytaj_pobierz_mape() {
        // With exactly one entry in c_Opcje.Mapy it offers the map download screen; otherwise it
        // shows the long-press hint once, which the user can silence by its key.
        // requestWindowFeature(1) is FEATURE_NO_TITLE and setVisibility(8) is View.GONE.
        if (c_Opcje.Mapy.size() == 1) {
            String tekst = "Zainstaluj map\u0119 w programie KaMap.\n\nW celu instalacji wejd\u017a do Menu->Mapy->Pobierz map\u0119.\nMo\u017cesz r\u00f3wnie\u017c nacisn\u0105\u0107 guzik \"Pobierz map\u0119\"\n\u017byczymy udanego u\u017cytkowania.\n";
            final Dialog dialog = new Dialog(ja, R.style.KZAlertDialogTheme);
            dialog.requestWindowFeature(1);
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
            dialog.setContentView(R.layout.dialog_2b);
            dialog.setCancelable(true);
            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
            ((TextView) dialog.findViewById(R.id.TextView_temat)).setText("Zainstaluj map\u0119");
            TextView TextView_wiadomosc = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
            TextView_wiadomosc.setText(tekst);
            ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);
            Button button_left = (Button) dialog.findViewById(R.id.button_left);
            button_left.setText(R.string.mapa_pobierz_mape);
            button_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(c_act_kamap.this.getApplicationContext(), c_act_pobierz_start.class);
                    c_act_kamap.this.startActivity(intent);
                    dialog.dismiss();
                }
            });
            Button button_right = (Button) dialog.findViewById(R.id.button_right);
            button_right.setText(R.string.anuluj);
            button_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            img.setVisibility(8);
        } else if (!podpowiedzDlugieWyswietlone) {
            podpowiedzDlugieWyswietlone = true;
            c_dialog.dialogInformacyjnyTytulNiePokazuj(ja, getString(R.string.podpowiedz_tytul),
                    getString(R.string.podpowiedz_info_podpowiedzi), "podpowiedz_info_podpowiedzi");
        }
    }

    public void wyswietl_info_miejsca() {
        // Sorts places by distance before the description screen opens.
        c_Opcje.miejsca.sortuj_po_odleglosci();
        Intent intent = new Intent(getApplicationContext(), c_act_miesca_opis_miesca.class);
        startActivityForResult(intent, 1111);
    }

    public void pokaz_guzik_menu_podreczne_info() {
        if (c_Opcje.miejsca.dostepne) {}
    }

    public void pokaz_guzik_info() {
        // 0 is View.VISIBLE and 8 is View.GONE; the button shows only when places exist and are
        // being drawn.
        if (c_Opcje.miejsca.dostepne && c_Opcje.rysuj_miejsca) {
            linearLayout_button_info.setVisibility(0);
        } else {
            linearLayout_button_info.setVisibility(8);
        }
        pokaz_guzik_menu_podreczne_info();
    }

    public void schowaj_guzik_info() {
        linearLayout_button_info.setVisibility(8);
    }

    public void wyswietl_legende() {
        Intent intent = new Intent(getApplicationContext(), c_act_legenda.class);
        startActivityForResult(intent, 1111);
    }

    /**
     * True when legenda.png exists in the selected map's directory; the legend button shows only
     * then.
     */
    boolean legenda_dostepna() {
        return new File(c_Opcje.wybranaMapa.sciezka + "/legenda.png").exists();
    }

    public void pokaz_guzik_legenda() {
        if (legenda_dostepna()) {
            linearLayout_button_legenda.setVisibility(0);
        } else {
            linearLayout_button_legenda.setVisibility(8);
        }
    }

    public void schowaj_guzik_legenda() {
        linearLayout_button_legenda.setVisibility(8);
    }

    public void pokaz_guzik_usypiania() {
        // The screen-on button is offered only when c_Opcje.usypiaj is set.
        if (c_Opcje.usypiaj) {
            linearLayout_button_sloneczko.setVisibility(0);
        } else {
            linearLayout_button_sloneczko.setVisibility(8);
        }
    }

    public void schowaj_guzik_usypiania() {
        linearLayout_button_sloneczko.setVisibility(8);
    }

    public void pokaz_guzik_3d() {
        linearLayout_button_3d.setVisibility(0);
    }

    public void schowaj_guzik_3d() {
        linearLayout_button_3d.setVisibility(8);
    }

    public void pokaz_guzik_aparat() {
        linearLayout_button_aparat.setVisibility(0);
    }

    public void schowaj_guzik_aparat() {
        linearLayout_button_aparat.setVisibility(8);
    }

    public void pokaz_guzik_aparat_wyswietlanie() {
        linearLayout_button_aparat_wyswietlanie.setVisibility(0);
    }

    public void czyscWidoki() {
        // Stops drawing first so neither onDraw nor the compass loop touches the bitmaps while
        // they are freed.
        widok.zatrzymaj_rysowanie = true;
        widok.czysc();
        sterowanie.czysc();
    }

    // Shows the GPS hint unless the user chose not to see it again; returns true when shown
    private boolean dialogGPS() {
        boolean wynik = false;
        // "NOT checked" is the default for a key never written; the right button stores "checked"
        // with commit, which writes before returning.
        if (!getSharedPreferences("MyPrefsFile2", 0).getString("skipMessage_dialogGPS", "NOT checked").equals("checked")) {
            final Dialog dialog = new Dialog(ja, R.style.KZAlertDialogTheme);
            dialog.requestWindowFeature(1);
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
            dialog.setContentView(R.layout.dialog_2b);
            dialog.setCancelable(true);
            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
            ((TextView) dialog.findViewById(R.id.TextView_temat)).setText(R.string.dialog_gps_tytul);
            ((TextView) dialog.findViewById(R.id.TextView_wiadomosc)).setText(R.string.dialog_gps_tekst);
            ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);
            Button button_left = (Button) dialog.findViewById(R.id.button_left);
            button_left.setText(R.string.dalej);
            button_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Button button_right = (Button) dialog.findViewById(R.id.button_right);
            button_right.setText(R.string.d3_act_nie_pokazuj);
            button_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences settings = c_act_kamap.this.getSharedPreferences("MyPrefsFile2", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("skipMessage_dialogGPS", "checked");
                    editor.commit();
                    dialog.dismiss();
                }
            });
            dialog.show();
            img.setVisibility(8);
            wynik = true;
        }
        return wynik;
    }

    // Shows the route editing hint unless the user chose not to see it again; returns true when shown
    private boolean dialogEdycjaTrasy() {
        boolean wynik = false;
        if (!getSharedPreferences("MyPrefsFile2", 0).getString("skipMessage_eydcjatrasy", "NOT checked")
                .equals("checked")) {
            final Dialog dialog = new Dialog(ja, R.style.KZAlertDialogTheme);
            dialog.requestWindowFeature(1);
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
            dialog.setContentView(R.layout.dialog_2b);
            dialog.setCancelable(true);
            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
            ((TextView) dialog.findViewById(R.id.TextView_temat)).setText(R.string.dialog_EdycjaTrasy_tytul);
            ((TextView) dialog.findViewById(R.id.TextView_wiadomosc)).setText(R.string.dialog_EdycjaTrasy_tekst);
            ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);
            Button button_left = (Button) dialog.findViewById(R.id.button_left);
            button_left.setText(R.string.dalej);
            button_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Button button_right = (Button) dialog.findViewById(R.id.button_right);
            button_right.setText(R.string.d3_act_nie_pokazuj);
            button_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences settings = c_act_kamap.this.getSharedPreferences("MyPrefsFile2", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("skipMessage_eydcjatrasy", "checked");
                    editor.commit();
                    dialog.dismiss();
                }
            });
            dialog.show();
            img.setVisibility(8);
            wynik = true;
        }
        return wynik;
    }

    // Screen density, clamped to 0.5..5.0
    double pobierz_DIP() {
        // Example: density 0.75 is kept, while 6.0 is clamped to 5.0.
        double dip = act_kamap.getResources().getDisplayMetrics().density;
        if (dip < 0.5) {
            dip = 0.5;
        }
        if (dip > 5.0) {
            dip = 5.0;
        }
        return dip;
    }

    @Override
    public void onAccuracy() {
        // Called by the sensor listeners on an accuracy change; the hint is offered only when the
        // map is rotated by the compass with GPS on.
        if (c_Opcje.gpsOpcje.gpsWlacz && c_Opcje.ObracajMape && c_Opcje.kompasWlacz) {
            dialog_kalibracji();
        }
    }

    // Compass calibration hint, shown at most once every 20 minutes
    private void dialog_kalibracji() {
        long obecny_czas = System.currentTimeMillis();
        // The timestamp sits in c_Opcje, so the 20-minute limit holds across activity instances;
        // the right button is hidden after show, leaving only the left one.
        if (obecny_czas - c_Opcje.czas_kalibracji >= 1200000L) {
            c_Opcje.czas_kalibracji = obecny_czas;
            final Dialog dialog = new Dialog(ja, R.style.KZAlertDialogTheme);
            dialog.requestWindowFeature(1);
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
            dialog.setContentView(R.layout.dialog_2b);
            dialog.setCancelable(true);
            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
            ((TextView) dialog.findViewById(R.id.TextView_temat)).setText(R.string.kompas_kalibracja_tytul);
            ((TextView) dialog.findViewById(R.id.TextView_wiadomosc)).setText(R.string.kompas_kalibracja);
            ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);
            img.setImageDrawable(getResources().getDrawable(R.drawable.calibrate_compass));
            Button button_left = (Button) dialog.findViewById(R.id.button_left);
            button_left.setText(R.string.dalej);
            button_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Button button_right = (Button) dialog.findViewById(R.id.button_right);
            button_right.setText(R.string.d3_act_nie_pokazuj);
            button_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {}
            });
            dialog.show();
            button_right.setVisibility(8);
        }
    }

//--------------------------------------------------------------------------------------------------------------
    public class DrawableBitmapContainer {
        // pikseluj: argb
        private Bitmap image;
        private int width;
        private int height;
        /**
         * Row-major copy of the bitmap: pixel (x, y) sits at width * y + x, so (3, 2) is at 1003
         * for width 500. Writes reach the bitmap only through getBimap; no bounds are checked, so
         * an x beyond width lands in the next row.
         */
        public int [] pixels;//przechowuj bitmapę

// konstruktor i wartości początkowe
        public DrawableBitmapContainer(Bitmap _source){
            image = _source;
            width = image.getWidth();
            height = image.getHeight();
            // The array starts all zero, fully transparent, not as a copy of the source pixels.
            pixels = new int[width*height];
        }


// metod do przetwarzania
        public int getPixel(int x, int y){
            return pixels[width*y+x];
        }

        public void setPixel(int x, int y, int color){
            pixels[width*y+x] = color;
        }

        public Bitmap getBimap(){
            // Copies the whole array into the bitmap and returns that same bitmap object.
            image.setPixels(pixels,0, width, 0, 0, width, height);
            return image;
        }

        public Bitmap getBimap_biel(){
            // Clears every pixel to 0, fully transparent, then copies the array into the bitmap.
            int max=pixels.length;
            int kolor=0;
            for (int k=0;k<max;k++){
                pixels[k]=kolor;
            }

            image.setPixels(pixels,0, width, 0, 0, width, height);

            return image;
        }

        public int getWidth(){
            return image.getWidth();
        }

        public int getHeight(){
            return image.getHeight();
        }

//------------------------------------------------------------

        public void drowWhite(){
            int max = width*height;
            // Opaque white in ARGB; fills only the array, so getBimap must follow before the
            // bitmap shows it.
            int kolor = 0xFFFFFFFF;
            for (int k=0;k<max;k++){
                pixels[k]=kolor;
            }
        }

        public void drowTransparent(){
            //kolor przezroczysty
            int max=pixels.length;
            int kolor=0;
            for (int k=0;k<max;k++){
                pixels[k]=kolor;
            }
        }

    }
//--------------------------------------------------------------------------------------------------------------
    public class Sterowanie extends View {

        /**
         * Overlay bitmap of side kwadrat * 3, made in Start; the overlay itself draws on the
         * canvas passed to onDraw.
         */
        Canvas plotno;
        Bitmap bmp;
        Paint paint_red=new Paint(Paint.ANTI_ALIAS_FLAG);

        int witok_szer;
        int witok_wys;

        int sr_x,sr_y;

        /**
         * False when Start failed to allocate; onDraw then draws nothing.
         */
        boolean dziala=true;

        public Sterowanie(Context kontekst) {
            super(kontekst);

        }

        public void Start(int szer, int wys) {
            try {
                // ARGB_4444 uses two bytes per pixel; an allocation failure is caught and disables
                // drawing.
                bmp = Bitmap.createBitmap(kwadrat*3, kwadrat*3, Bitmap.Config.ARGB_4444);
                plotno = new Canvas(bmp);
                dziala=true;
            } catch (Throwable e) {
                dziala=false;
            }

        }

        @Override
        protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
            super.onSizeChanged(xNew, yNew, xOld, yOld);

            witok_szer=xNew;
            witok_wys=yNew;

            // Centre of the overlay, the same point the map view keeps under pozycja_m_x and
            // pozycja_m_y.
            sr_x=witok_szer/2;
            sr_y=witok_wys/2;

            Start(witok_szer, witok_wys);
        }

        @Override
        protected void onDraw(Canvas plotno) {
            super.onDraw(plotno);
            try {
                if (dziala){
                    rysujSkale(plotno);
                    rysujRejestracjeSciezki(plotno);

                    // The crosshair marks the centre when there is no fix or the user has dragged
                    // the map away from GPS following.
                    if ((gpsUstalonePolozenie==false) || (przesuwajMapeGPS == false)) {
                        rysujCelownik(plotno);
                    }
                }
            } catch (Throwable e) {
                //pass
            }

        }

        /**
         * Crosshair arms run from 1% to 5% of the shorter side on each side of the centre, leaving
         * a gap. Example: 1080 x 1920 gives a 10 px gap and arms reaching 50 px.
         */
        public void rysujCelownik(Canvas plotno){
            double dip= pobierz_DIP();

            paint_red.setColor(Color.RED);
            paint_red.setStyle(Paint.Style.STROKE);
            paint_red.setStrokeWidth((float)dip);

            int szerokosc_skali;

            bmp.eraseColor(0);
            plotno.drawBitmap(bmp, 0-kwadrat, 0-kwadrat, null);
            if (witok_wys>witok_szer) {
                szerokosc_skali=witok_szer;
            } else {
                szerokosc_skali=witok_wys;
            }
            szerokosc_skali=(int)(szerokosc_skali*0.01);
            int wielkosc=szerokosc_skali*5;

            plotno.drawLine(sr_x-wielkosc, sr_y, sr_x-szerokosc_skali, sr_y, paint_red);
            plotno.drawLine(sr_x+szerokosc_skali, sr_y, sr_x+wielkosc, sr_y, paint_red);

            plotno.drawLine(sr_x, sr_y-wielkosc, sr_x, sr_y-szerokosc_skali, paint_red);
            plotno.drawLine(sr_x, sr_y+szerokosc_skali, sr_x, sr_y+wielkosc, paint_red);
        }


        /**
         * Asks the calibration for a scale near 40% of the shorter side: asp is that width in
         * relative units, and skaluj fills a length miejsce_skali and its value skala at the map's
         * mid degrees. dl2 = miejsce_skali * szer_obraz / mnoznik screen pixels sizes both the bar
         * and the circles of radius dl2 and dl2 / 2.
         */
        public void rysujSkale(Canvas plotno) {
            if (c_Opcje.rysuj_skale) {
                double dip= pobierz_DIP()*0.75;

                paint_red.setColor(Color.RED);
                paint_red.setStyle(Paint.Style.STROKE);
                paint_red.setAntiAlias(true);
                paint_red.setStrokeWidth((float)dip);

                double [] miejsce_skali=new double[1];
                double [] skala=new double[1];

                int szerokosc_skali;
                if (witok_wys>witok_szer) {
                    szerokosc_skali=witok_szer;
                } else {
                    szerokosc_skali=witok_wys;
                }
                int wys=szerokosc_skali;
                szerokosc_skali=(int)(szerokosc_skali*0.4);

                double asp=mnoznik*szerokosc_skali/mapa.powiekszenia[nr_zoom].szer_obraz;

                c_Opcje.dane_kalibracji.skaluj(asp, miejsce_skali, skala,
                        (c_Opcje.wybranaMapa.szerokosc_maksymalna+c_Opcje.wybranaMapa.szerokosc_minimalna)/2.0,
                        (c_Opcje.wybranaMapa.dlugosc_maksymalna+c_Opcje.wybranaMapa.dlugosc_minimalna)/2.0);

                int dlugosc_skali=(int)(miejsce_skali[0]*mapa.powiekszenia[nr_zoom].szer_obraz/2.0);
                int dl2=(int)(dlugosc_skali*2.0/mnoznik);

                plotno.drawCircle(sr_x, sr_y, dl2, paint_red);
                plotno.drawCircle(sr_x, sr_y, dl2/2, paint_red);

                Paint paint_black=new Paint();
                paint_black.setColor(Color.BLACK);
                paint_black.setStyle(Paint.Style.STROKE);
                paint_black.setStrokeWidth((float)dip*1.5f);

                // The bar sits a tenth of the shorter side from the top, starting at the centre;
                // its ticks are a fifth of that tall.
                int wys_y=wys/10;
                int sr_x_dl2=sr_x+dl2;
                int w_wys=wys_y/5;

                // biała obwódka pod czarną linią skali
                paint_red.setColor(Color.WHITE);
                // Drawn at +1 and -1 px in white before the black bar to give it an outline.
                int przes=1;
                plotno.drawLine(sr_x+przes, wys_y+przes, sr_x+dl2+przes, wys_y+przes, paint_red);
                plotno.drawLine(sr_x+przes, wys_y+przes, sr_x+przes, wys_y+w_wys+przes, paint_red);
                plotno.drawLine(sr_x+dl2/2+przes, wys_y+przes, sr_x+dl2/2+przes, wys_y+w_wys+przes, paint_red);
                plotno.drawLine(sr_x_dl2+przes, wys_y+przes, sr_x_dl2+przes, wys_y-w_wys+przes, paint_red);
                przes=-1;
                plotno.drawLine(sr_x+przes, wys_y+przes, sr_x+dl2+przes, wys_y+przes, paint_red);
                plotno.drawLine(sr_x+przes, wys_y+przes, sr_x+przes, wys_y+w_wys+przes, paint_red);
                plotno.drawLine(sr_x+dl2/2+przes, wys_y+przes, sr_x+dl2/2+przes, wys_y+w_wys+przes, paint_red);
                plotno.drawLine(sr_x_dl2+przes, wys_y+przes, sr_x_dl2+przes, wys_y-w_wys+przes, paint_red);

                plotno.drawLine(sr_x, wys_y, sr_x+dl2, wys_y, paint_black);
                plotno.drawLine(sr_x, wys_y, sr_x, wys_y+w_wys, paint_black);
                plotno.drawLine(sr_x+dl2/2, wys_y, sr_x+dl2/2, wys_y+w_wys, paint_black);
                plotno.drawLine(sr_x_dl2, wys_y, sr_x_dl2, wys_y-w_wys, paint_black);

                String wartosc;
                // Whole km from 1000 m up, so 2500 m reads "2 km"; below that, whole metres.
                if (skala[0]>=1000.0) {
                    wartosc=Integer.toString((int)(skala[0]/1000.0))+" km";
                } else {
                    wartosc=Integer.toString((int)skala[0])+" m";
                }

                int w_font=w_wys*3;
                paint_red.setTextSize(w_font);
                paint_black.setStrokeWidth(1.5f);

                int xa=sr_x+w_wys;
                int ya=wys_y-w_wys;

                paint_red.setStyle(Paint.Style.FILL);
                przes=-1;
                // White copies at -1 and +1 px under the black text form a halo.
                plotno.drawText(wartosc, xa+przes, ya+przes, paint_red);
                przes=1;
                plotno.drawText(wartosc, xa+przes, ya+przes, paint_red);

                Paint pen3=new Paint(Paint.ANTI_ALIAS_FLAG);
                pen3.setColor(Color.BLACK);
                pen3.setStyle(Paint.Style.FILL);
                pen3.setTextSize(w_font);
                pen3.setAntiAlias(true);
                plotno.drawText(wartosc, xa, ya, pen3);
            }
        }


        /**
         * Recording indicator: a translucent red dot of radius 2.5% of the shorter side, at 46 *
         * (density + 0.5) px from the right edge, which is 115 px at density 2. A white inner dot
         * marks recording without a fix.
         */
        public void rysujRejestracjeSciezki(Canvas plotno) {
            if (c_Opcje.gpsOpcje.rejestruj_sciezke) {
                Paint pen=new Paint(Paint.ANTI_ALIAS_FLAG);
                pen.setColor(Color.RED);
                pen.setAntiAlias(true);
                pen.setAlpha(150);
                int szerokosc_p;

                if (witok_wys > witok_szer) {
                    szerokosc_p = witok_szer;
                } else {
                    szerokosc_p = witok_wys;
                }

                szerokosc_p = (int) (szerokosc_p * 0.025);

                float pix=(float)(46.0*(c_Opcje.context.getResources().getDisplayMetrics().density + 0.5f));
                int px=(int)(witok_szer-pix);
                int py=(int)(szerokosc_p*1.5);

                plotno.drawCircle(px, py, szerokosc_p, pen);

                if (gpsUstalonePolozenie==false) {
                    Paint penb = new Paint(Paint.ANTI_ALIAS_FLAG);
                    penb.setColor(Color.WHITE);
                    penb.setAlpha(220);

                    int szerokoscb = (int) (szerokosc_p / 2);
                    plotno.drawCircle(px, py, szerokoscb, penb);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Forwards every touch to the map view and consumes it, so touches never pass through
            // this overlay.
            widok.onTouchEvent(event);

            if (event.getAction()==MotionEvent.ACTION_DOWN) {

            }

            if (event.getAction()==MotionEvent.ACTION_MOVE) {

            }

            if (event.getAction()==MotionEvent.ACTION_UP) {

            }
            return true;
        }
    

        public void czysc(){
            try {
                if(bmp!=null){
                    // A recycled bitmap can no longer be drawn, so this is for teardown only.
                    bmp.recycle();
                }
            } catch (Throwable e) {
                //pass
            }
        }

    }
    //--------------------------------------------------------------------------------------------------------------
    public class WidokMapa extends View {

        //biezaca pozycja piksela mapy w bitmapie
        int poz_x=0,poz_y=0;
        int poz_x_org=0,poz_y_org=0;
        /**
         * 0 for one finger, 1 once a two-finger move has started; it stays 1 until the last finger
         * lifts, so the remaining finger cannot drag after a pinch.
         */
        int tryb_zoom=0;
        /**
         * Finger positions at the pinch baseline; rebased each time a zoom step is applied.
         */
        int zoom1_p1_x,zoom1_p1_y,zoom1_p2_x,zoom1_p2_y;
        /**
         * Latest finger positions of the pinch.
         */
        int zoom2_p1_x,zoom2_p1_y,zoom2_p2_x,zoom2_p2_y;
        /**
         * Set to 1 when a pinch already applied a zoom step, so lifting the fingers does not apply
         * another.
         */
        int zoom_w=0;     
        /**
         * Draw mode for the next onDraw, as listed below; most callers set 0 before invalidate to
         * force the tiles to reload.
         */
        int funkcja=0;
        //(gdy funkcja_zmiana==true funkcja wraca do 0)
        //0 i 1 rysuj mape
        //2 zrob tylko czesciowe przesuniecie
        //3 rysuj mape i pozostaw funkcje 3
        //4 rysuj bez przesuniecia
        Boolean funkcja_zmiana=false;
        Boolean zatrzymaj_rysowanie=false;
        double czas_nacisniecie=0;
        /**
         * Image pixel of the bitmap's left and top edge, set by wypelnij_bitmape; subtracting it
         * turns image pixels into bitmap pixels.
         */
        int przesuniecie_wz_krawedzi_x=0;
        int przesuniecie_wz_krawedzi_y=0;
        int przesuniecie_wz_krawedzi_ekran_x=0;
        int przesuniecie_wz_krawedzi_ekran_y=0;
        //--------
        long DOUBLE_PRESS_INTERVAL = 250;
        /**
         * Time of the last accepted icon tap, shared by places, photos and trip points; taps
         * within 2 s of it are ignored.
         */
        long lastPressTime;

        /**
         * Finger position at ACTION_DOWN; the _tmp pair follows the last move.
         */
        int palec_x, palec_y;
        int palec_x_tmp, palec_y_tmp;

        //o ile przesunac orginalna mape
        int przesun_x, przesun_y;

        int lastx=0;
        int lasty=0;

        /**
         * ACTION_DOWN position rotated back into the unrotated map frame; ACTION_UP compares
         * against it to tell a tap.
         */
        int lastdx=0;
        int lastdy=0;
        //-------
        Canvas plotno;
        //BITMAPA GLOWNA OBSZAR MAPY
        Bitmap bmp;
        //szerokosc widoku
        int witok_szer;
        //wysokosc widoku
        int witok_wys;
        //szerokosc bitmapy glownej
        int b_witok_szer;
        //wysokosc Bitmapy
        int b_witok_wys;

        Bitmap aqq;
        //ikona zdjecia na mapie
        Bitmap bitmap_foto;

        /**
         * Pixel array mirror of bmp into which the tiles are written.
         */
        DrawableBitmapContainer dbc;


        //czy rysowac
        boolean dziala=true;

        /**
         * Place icons indexed by miejsce.rodzaj, in the order zaladuj_miejsca loads them.
         */
        ArrayList<Bitmap> bitmap_znaczniki = new ArrayList<Bitmap>();
        /**
         * Trip point icons indexed by the point's typ: 0 and then 1 in load order.
         */
        ArrayList<Bitmap> bitmap_znacznikiWycieczki = new ArrayList<Bitmap>();

        //WSPOLRZEDNE WZGLEDNE KRAWEDZI EKRANU
        double wzg_min_x=0;
        /**
         * wzg_min_y comes from the bottom screen edge and wzg_max_y from the top, since y grows
         * upward; all four are recomputed in oblicz_krawedzie_ekranu_wzgledne.
         */
        double wzg_min_y=0;
        double wzg_max_x=0;
        double wzg_max_y=0;

        public WidokMapa(Context kontekst) {
            super(kontekst);

            poz_x=200;
            poz_y=200;
        }

        /**
         * Clears zatrzymaj_rysowanie, sizes the bitmap and loads marker icons. If dbc's pixel
         * array runs out of memory it collects, waits 500 ms and tries once more; any other
         * failure frees what was made and schedules grafikaRunnable 2 s later. zaladuj_miejsca
         * appends on every call, so the icon lists grow, but lookups by index still hit the first
         * set.
         */
        public void Start(int szer, int wys) {
            zatrzymaj_rysowanie=false;

            witok_szer=szer;
            witok_wys=wys;

            // bitmapa kwadratowa o boku równym przekątnej widoku
            b_witok_szer = (int)Math.sqrt(szer*szer + wys*wys);
            b_witok_wys = b_witok_szer;

            try {
                Log.i("kat", "zaczynam");
                // Side = view diagonal plus kwadrat, the tile size, on each side. Example: 1080 x
                // 1920 gives a diagonal of 2202 and, with kwadrat 256, 2714 px. The diagonal keeps
                // the screen corners covered when onDraw rotates the map, and the tile margin
                // keeps partial edge tiles off screen.
                bmp = Bitmap.createBitmap(b_witok_szer+kwadrat*2, b_witok_wys+kwadrat*2, Bitmap.Config.ARGB_4444);
                try {
                    dbc = new DrawableBitmapContainer(bmp);
                    Log.i("kat", "koncze");
                } catch (OutOfMemoryError e) {
                    // brak pamięci: zwolnij i spróbuj ponownie
                    Log.i("kat", "zaczynam_poprawka");
                    System.gc();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        //pass
                    }
                    dbc = new DrawableBitmapContainer(bmp);
                    Log.i("kat", "koncze_poprawka");
                }
                plotno = new Canvas(bmp);
                zaladuj_miejsca();
                dziala=true;
            } catch (Throwable e) {
                dziala=false;
                czysc();
                System.gc();
                mHandler_roboczy.postDelayed(grafikaRunnable, 2000);
            }
        }

        @Override
        protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
            super.onSizeChanged(xNew, yNew, xOld, yOld);

            witok_szer=xNew;
            witok_wys=yNew;

            // Centre pixels are set before Start from the position in relative units; this needs
            // the map loaded.
            widok.poz_x=zwroc_polozenie_w_pikselach_na_rysunku_x(pozycja_m_x);
            widok.poz_y=zwroc_polozenie_w_pikselach_na_rysunku_y(pozycja_m_y);

            Start(witok_szer, witok_wys);
        }

//---------------------------------------------------------------------------------------------------------------------------------   

    public int polozenie_na_bitmapie(int mx, int my,int []px,int []py,Bitmap bitmapa){
        px[0]=przesuniecie_wz_krawedzi_x+mx;
        py[0]=przesuniecie_wz_krawedzi_y+my;

        if ((px[0]>=0) && (px[0]<=bitmapa.getWidth())) {
            if ((py[0]>=0) && (py[0]<=bitmapa.getHeight())) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Image pixel to bitmap pixel. Example: centre 5000 and bitmap width 2714 give an edge of 5000
     * - 1357 = 3643, so image pixel 5100 is bitmap pixel 1457.
     */
    public int polozenie_na_bitmapie_x(int mx){
        return (mx-przesuniecie_wz_krawedzi_x);
    }

    public int polozenie_na_bitmapie_y(int my){
        return (my-przesuniecie_wz_krawedzi_y);
    }

    /**
     * Screen x to relative x: the offset from the screen centre, times mnoznik, is added to the
     * centre's image pixel. Example: width 1080, tap at 740, mnoznik 0.5, centre pixel 5000: 200
     * screen px become 100 image px, giving 5100 / szer_obraz. Map rotation is not applied here.
     */
    public double zwroc_polozenie_w_wartosciach_wzglednych_z_ekranu_x(int e_x) {
        int sr_x=witok_szer/2;
        int przesuniecie= e_x-sr_x;

        int pozycja=zwroc_polozenie_w_pikselach_na_rysunku_x(pozycja_m_x)+(int)(przesuniecie * mnoznik);        
        return zwroc_polozenie_w_wartosciach_bezwzglednych_x(pozycja);
    }

    public double zwroc_polozenie_w_wartosciach_wzglednych_z_ekranu_y(int e_y) {
        int sr_y=witok_wys/2;
        int przesuniecie= e_y-sr_y;

        int pozycja=zwroc_polozenie_w_pikselach_na_rysunku_y(pozycja_m_y)+(int)(przesuniecie * mnoznik);        
        return zwroc_polozenie_w_wartosciach_bezwzglednych_y(pozycja);
    }

    /**
     * The load order fixes which rodzaj or typ value selects which icon.
     */
    public  void zaladuj_miejsca(){
        Resources res = getResources(); //resource handle
        bitmap_foto = BitmapFactory.decodeResource(res, R.drawable.i_foto);

        Bitmap bitmap;

        bitmap = BitmapFactory.decodeResource(res, R.drawable.i_01_inny);
        bitmap_znaczniki.add(bitmap);

        bitmap = BitmapFactory.decodeResource(res, R.drawable.i_02_zabytek);
        bitmap_znaczniki.add(bitmap);

        bitmap = BitmapFactory.decodeResource(res, R.drawable.i_03_rozrywka);
        bitmap_znaczniki.add(bitmap);

        bitmap = BitmapFactory.decodeResource(res, R.drawable.i_04_nocleg);
        bitmap_znaczniki.add(bitmap);

        bitmap = BitmapFactory.decodeResource(res, R.drawable.i_05_gastronomia);
        bitmap_znaczniki.add(bitmap);

        bitmap = BitmapFactory.decodeResource(res, R.drawable.i_06_punkt_widokowy);
        bitmap_znaczniki.add(bitmap);

        bitmap = BitmapFactory.decodeResource(res, R.drawable.i_07_przyroda);
        bitmap_znaczniki.add(bitmap);

        bitmap = BitmapFactory.decodeResource(res, R.drawable.i_08_woda);
        bitmap_znaczniki.add(bitmap);

        bitmap = BitmapFactory.decodeResource(res, R.drawable.i_09_kopalnia);
        bitmap_znaczniki.add(bitmap);


        bitmap = BitmapFactory.decodeResource(res, R.drawable.w_punkt_widokowy);
        bitmap_znacznikiWycieczki.add(bitmap);

        bitmap = BitmapFactory.decodeResource(res, R.drawable.w_foto);
        bitmap_znacznikiWycieczki.add(bitmap);
    }

//---------------------------------------------------------------------------------------------------------------------------------   

    public void wypelnij_bitmape(int sr_x,int sr_y,int powiekszenie,Bitmap bitmapa) {

        // Fills the pixel array with every whole tile that fits around image pixel (sr_x, sr_y) at
        // zoom image powiekszenie, copies it into bmp and records the bitmap's image-space edge.
        // Partial tiles at the edges stay white, and the kwadrat margin keeps them off screen.
        int sr_kol;
        int sr_wier;

            dbc.drowWhite();

            //numery kolumn i wierszy kwadratów
            if (sr_x<0) {
                // Tile column of the centre; for negatives the -1 shifts put -1 in column -1 with
                // offset 255 when kwadrat is 256. Positive example: sr_x 1000 gives column 3, 232
                // px into it.
                sr_kol=( (sr_x-1)  / kwadrat) -1;
            } else {
                sr_kol=sr_x  / kwadrat;
            }

            if (sr_y<0) {
                sr_wier=( (sr_y-1) / kwadrat) -1;
            } else {
                sr_wier=sr_y / kwadrat;
            }

            int przesuniecie_w_kwadracie_x=Math.abs(sr_x-kwadrat*sr_kol);
            int przesuniecie_w_kwadracie_y=Math.abs(sr_y-kwadrat*sr_wier);

            // Where the first whole tile starts in the bitmap. Example: width 2714 (half 1357) and
            // offset 232 put the centre tile's left edge at 1125 and the first tile at 1125 mod
            // 256 = 101; 10 tiles fit, and the leftmost column is 3 - 1256 / 256 = -1.
            int pommx=(dbc.width/2) - przesuniecie_w_kwadracie_x;
            int przesuniecie_w_bitmapie_x=pommx - (pommx/kwadrat)*kwadrat;
            //---
            int pommy=(dbc.height/2) - przesuniecie_w_kwadracie_y;
            int przesuniecie_w_bitmapie_y=pommy - (pommy/kwadrat)*kwadrat;

            //ilość kwadratow do wczytania
            int max_x_kwadrat_bitmapa=(dbc.width - przesuniecie_w_bitmapie_x)/kwadrat;
            int max_y_kwadrat_bitmapa=(dbc.height - przesuniecie_w_bitmapie_y)/kwadrat;

            int lewa_kolumna=sr_kol-((dbc.width/2) - przesuniecie_w_bitmapie_x)/kwadrat;
            int prawa_kolumna=lewa_kolumna+max_x_kwadrat_bitmapa - 1;

            int gora_wiersz=sr_wier-((dbc.height/2) - przesuniecie_w_bitmapie_y)/kwadrat;
            int dol_wiersz=gora_wiersz+max_y_kwadrat_bitmapa - 1;

            int licznikx=0;
            int licznikz;

            // Array index of the first tile's top-left pixel; each tile then sits kwadrat columns
            // further right per column and kwadrat rows further down per row.
            int  przesuniecie_bitmapy=przesuniecie_w_bitmapie_x+ (dbc.width*przesuniecie_w_bitmapie_y);
            for (int k=lewa_kolumna;k<=prawa_kolumna;k++) {
                licznikz=0;
                for (int z=gora_wiersz;z<=dol_wiersz;z++) {
                    try {
                        // A tile that raises IOException is skipped and keeps the white fill.
                        mapa.zwroc_kwadrat_tablica(k, z, powiekszenie, dbc.pixels, dbc.width, przesuniecie_bitmapy+(kwadrat*licznikx + kwadrat*licznikz*dbc.width));
                    } catch (IOException e) {
                        //pass
                    }

                    licznikz++;
                }
                licznikx++;

            }

            // Copies the array into bmp before rysujDodatki draws on it; a copy made afterwards
            // would overwrite those drawings.
            Bitmap bimap=dbc.getBimap();

            // Example: centre 1000 and bitmap width 2714 give -357, the image pixel of the
            // bitmap's left edge.
            przesuniecie_wz_krawedzi_x=sr_x-(bimap.getWidth()/2);
            przesuniecie_wz_krawedzi_y=sr_y-(bimap.getHeight()/2);
    }

        //RYSOWAC CZY ZATRZYMAC RYSOWANIE
        @Override
        protected void onDraw(Canvas plotno)
        {
            super.onDraw(plotno);
            // Draws nothing while czyscWidoki has stopped drawing.
            if(zatrzymaj_rysowanie==false) {
                // funkcja_zmiana requests a single reset of the mode to 0 before drawing.
                if (funkcja_zmiana) {
                    funkcja_zmiana = false;
                    funkcja = 0;
                }
                try {
                    //obrot mapy wzgledem srodka ekranu
                    boolean obr = false;
                    if (dziala)
                    {
                        long czas_terazniejszy = System.currentTimeMillis();
                        // Rotates about the screen centre by minus the heading plus the map
                        // deviation, using the compass heading with the compass on and the GPS
                        // course otherwise. save and restore keep the rotation to this frame.
                        if (c_Opcje.ObracajMape && c_Opcje.gpsOpcje.gpsWlacz && czas_terazniejszy - czas_opoznienia > 1500) {
                            if (c_Opcje.kompasWlacz) {
                                kat_obrotu_mapy = (int) -(kat_kompas_rysuj + c_Opcje.dane_kalibracji.kat_odchylenie_mapy);
                            }  //obrot na podstawie kompasu
                            else {
                                kat_obrotu_mapy = (int) -(c_Opcje.gpsOpcje.kat_predkosc.kat_kompas_rysuj + c_Opcje.dane_kalibracji.kat_odchylenie_mapy);
                            } //obrot na podstawie predkosci GPS
                            obr = true;
                            plotno.save();
                            plotno.rotate(kat_obrotu_mapy, witok_szer / 2, witok_wys / 2);
                        } else kat_obrotu_mapy = 0;

                        {
                            // These ifs run in sequence, not as else-if; each branch sets funkcja
                            // so no later branch fires. Mode 3 keeps itself and reloads tiles
                            // every frame; mode 4, set by the compass loop, only redraws the
                            // cached bitmap.
                            if (funkcja == 0) {
                                rysujMape(plotno);
                                funkcja = 0;
                            }
                            if (funkcja == 1) {
                                rysujMape(plotno); //normalny rysuj mape
                                funkcja = 0;
                            }
                            if (funkcja == 2) {
                                rysujPrzesunMape(plotno, przesun_x, przesun_y); //szybszy rysuj mape
                                funkcja = 0;
                            }
                            if (funkcja == 3) {
                                rysujMape(plotno); //normalny rysuj mape
                                funkcja = 3;
                            }
                            if (funkcja == 4) {
                                rysujPrzesunMape(plotno, 0, 0);
                                funkcja = 0;
                            }
                        }


                        //przerysuj ikonke podrozowania
                        if (gpsUstalonePolozenie && przesuwajMapeGPS && wlaczona_edycja_trasy == false) {
                            // The arrow is drawn inside the rotated canvas, before restore.
                            rysuj_strzalke(kat, plotno);
                        }
                        if (obr) {
                            plotno.restore();
                        }
                    }
                } catch (Throwable e) {
                }
            }
        }

        /**
         * Full redraw: records the centre in degrees, reloads tiles around it, paints tracks and
         * markers onto the bitmap so a later mode-2 shift moves them along, copies the bitmap to
         * the screen, then recomputes the screen edges that icon culling and tap tests use.
         */
        public void rysujMape(Canvas plotno)
        {
            //zapisz polozenie srodka mapy w stopniach
            double szer[]=new double[1];
            double dl[]=new double[1];
            c_Opcje.dane_kalibracji.licz_polozenie_w_stopniach(pozycja_m_x, pozycja_m_y,szer, dl);
            c_Opcje.mapaDlugosc=dl[0];
            c_Opcje.mapaSzerokosc=szer[0];
            //ZAMIEN POZYCJE W METRACH NA POZYCJE W PIKSELACH
            poz_x = zwroc_polozenie_w_pikselach_na_rysunku_x(pozycja_m_x);
            poz_y = zwroc_polozenie_w_pikselach_na_rysunku_y(pozycja_m_y);

            //wypelnij bitmape(kwadrat)
            wypelnij_bitmape(poz_x, poz_y, nr_zoom, bmp);

            //rysuj dodatki
            rysujDodatki(bmp);
            //przekopiuj rysunek mapy z pomocniczej bitmapy na ekran
            //tworzenie pomniejszonego/ powiekszonego obrazu

            if(nr_zoom <= 0 && mnoznik!=1.0)
            {
                // Magnified case: the destination covers the screen plus the bitmap margins, the
                // source a region mnoznik times that size around the bitmap centre. Example with
                // mnoznik 0.5: a source half as wide is stretched to full width, doubling the map.
                int marg_x = (b_witok_szer + kwadrat * 2 - witok_szer) / 2;
                int marg_y = (b_witok_wys + kwadrat * 2 - witok_wys) / 2;
                android.graphics.Rect rec_des = new android.graphics.Rect(-marg_x, -marg_y, witok_szer + marg_x, witok_wys + marg_y);
                int sr=(b_witok_szer + kwadrat * 2)/2;
                int dx=(int)((witok_szer / 2 + marg_x)*mnoznik);
                int dy=(int)((witok_wys / 2 + marg_y)*mnoznik);
                android.graphics.Rect rec_src = new android.graphics.Rect(sr-dx, sr-dy, sr+dx, sr+dy);
                plotno.drawBitmap(bmp, rec_src, rec_des, null); //rysuj na glownej
            }
            else
            {
                // Unscaled: centres the bitmap on the view, its margins hanging off each side.
                plotno.drawBitmap(bmp, -(bmp.getWidth() - witok_szer) / 2, -(bmp.getHeight() - witok_wys) / 2, null);//rysuj na glownej
            }
            //ZAZNACZ OBSZAR ODLAMKA RYSUNKU MAPY W WSPOLRZEDNYCH WZGLEDNYCH

            oblicz_krawedzie_ekranu_wzgledne();
            //rysuj zdjecia dolaczone do mapy
            rysujZdjecia(plotno, 0, 0);
            //RYSUJ MIEJSCA
            rysujMiejsca(plotno, 0, 0);
            rysujPunktyWycieczki(plotno, 0, 0);

        }

        public void rysujPrzesunMape(Canvas plotno, int przesun_x, int przesun_y) {
            // White first, so the area uncovered by the shifted bitmap shows white until the full
            // redraw on finger lift.
            plotno.drawColor(Color.WHITE);
            //przeskaluj obrazek do widocznej czesci ekranu i przesun o przesuniecie
            if (nr_zoom <= 0 && mnoznik != 1.0) {
                int marg_x = (b_witok_szer + kwadrat * 2 - witok_szer) / 2;
                int marg_y = (b_witok_wys + kwadrat * 2 - witok_wys) / 2;
                android.graphics.Rect rec_des = new android.graphics.Rect(-marg_x, -marg_y, witok_szer + marg_x, witok_wys + marg_y);
                int sr = (b_witok_szer + kwadrat * 2) / 2;
                int dx = (int) ((witok_szer / 2 + marg_x) * mnoznik);
                int dy = (int) ((witok_wys / 2 + marg_y) * mnoznik);
                // przesun_x already holds image pixels (drag distance times mnoznik), so
                // subtracting it from the source moves the map by the full finger distance on
                // screen.
                android.graphics.Rect rec_src = new android.graphics.Rect(sr - dx - przesun_x, sr - dy - przesun_y, sr + dx - przesun_x, sr + dy - przesun_y);
                plotno.drawBitmap(bmp, rec_src, rec_des, null); //rysuj na glownej
                //ZAZNACZ OBSZAR ODLAMKA RYSUNKU MAPY W WSPOLRZEDNYCH WZGLEDNYCH
                oblicz_krawedzie_ekranu_wzgledne();
            } else {
                // Edges are not recomputed in this branch; the last full redraw's values stay in
                // use.
                plotno.drawBitmap(bmp,
                        przesun_x - (b_witok_szer + kwadrat * 2 - witok_szer) / 2,
                        przesun_y - (b_witok_wys + kwadrat * 2 - witok_wys) / 2, null);//rysuj na glownej
            }

            //rysuj zdjecia dolaczone do mapy
            rysujZdjecia(plotno, przesun_x, przesun_y);
            //RYSUJ MIEJSCA
            rysujMiejsca(plotno, przesun_x, przesun_y);
            rysujPunktyWycieczki(plotno, przesun_x, przesun_y);
        }

        //rysuj ikonki zdjec na mapie
        public void rysujZdjecia(Canvas plotno, int ruch_x, int ruch_y) {
            // Draws only photos inside the map rectangle (x 0..1, y 0..height/width) and inside
            // the screen edges widened by a third of the screen span to the left and below,
            // because an icon extends right and up from its anchor.
            if (c_Opcje.wyswietlaj_zdjecia) {
                //RYSOWANIE TYLKO ZNACZNIKOW W OBSZARZE PIKSELI OBRAZU NA EKRANIE
                double dx = (wzg_max_x - wzg_min_x) / 3.0;
                double dy = (wzg_max_y - wzg_min_y) / 3.0;

                double wysokosc_wzgledna=(double)mapa.powiekszenia[nr_zoom].wys_obraz/ (double)mapa.powiekszenia[nr_zoom].szer_obraz ;
                for (Photo foto : c_Opcje.galeryOpcje.photoList) {
                    if (foto.widoczny_na_mapie) {
                        double mx = foto.polozenie_X;
                        double my = foto.polozenie_Y;
                        //tylko prostokat mapy
                        if (mx > 0 && mx < 1 && my > 0 && my < wysokosc_wzgledna) {
                            if ((mx > wzg_min_x - dx) && (mx < wzg_max_x)) {
                                if ((my > wzg_min_y - dy) && (my < wzg_max_y)) {
                                    rysujPojedynczeZdjecie(plotno, ruch_x, ruch_y, mx, my);
                                }
                            }
                        }
                    }
                }
            }
        }

        //rysuj pojedyncza ikonke zdjecia na mapie
        public void rysujPojedynczeZdjecie(Canvas plotno, int ruch_x, int ruch_y, double pol_x, double pol_y) {
            // Bitmap pixel minus half the bitmap's overhang gives a screen pixel, plus the drag
            // shift. When magnified, dividing by mnoznik and recentring scales around the screen
            // centre. Example: width 1080, mnoznik 0.5, bx 640: 1280 - (2160 - 1080) / 2 = 740, so
            // 100 px right of centre becomes 200.
            try {
                int bw = bmp.getWidth();
                int bh = bmp.getHeight();
                //POLOZENIE LEWEGO GORNEGO ROGU MAPY W BITMAPIE WZGLEDEM SRODKA BITMAPY
                int przesun_x = (bw - witok_szer) / 2;
                int przesun_y = (bh - witok_wys) / 2;

                int bx = polozenie_na_bitmapie_x(zwroc_polozenie_w_pikselach_na_rysunku_x(pol_x)) - przesun_x + ruch_x;
                int by = polozenie_na_bitmapie_y(zwroc_polozenie_w_pikselach_na_rysunku_y(pol_y)) - przesun_y + ruch_y;


                //kompensacja skalowania
                if (nr_zoom <= 0 && mnoznik != 1.0) {
                    bx = (int) (bx / mnoznik) - ((int) (witok_szer / mnoznik) - witok_szer) / 2;
                    by = (int) (by / mnoznik) - ((int) (witok_wys / mnoznik) - witok_wys) / 2;
                }
                Bitmap bitmap = bitmap_foto;

                int mbw = bitmap.getWidth();
                int mbh = bitmap.getHeight();
                //NARYSUJ WYCINEK
                android.graphics.Rect rec_src = new android.graphics.Rect(0, 0, mbw, mbh);
                int mbw_s = oblicz_szerokosc_ikony_foto();
                int mbh_s = mbw_s;
                // Anchored at the icon's bottom-left corner, as a square of the size from
                // oblicz_szerokosc_ikony_foto.
                android.graphics.Rect rec_dest = new android.graphics.Rect(bx, by - mbh_s, bx + mbw_s, by);
                plotno.drawBitmap(bitmap, rec_src, rec_dest, null); //rysuj na glownej

            } catch (Throwable e)
            {
                Log.v("bitmap", "bitmap");
            }

        }
        /**
         * Same culling as rysujZdjecia, for the active trip's points, drawn only while photos are
         * shown.
         */
        public void rysujPunktyWycieczki(Canvas plotno, int ruch_x, int ruch_y)
        {
            if (c_Opcje.wyswietlaj_zdjecia && c_Opcje.wycieczkiOpcje.wycieczka != null) {
                //RYSOWANIE TYLKO ZNACZNIKOW W OBSZARZE PIKSELI OBRAZU NA EKRANIE
                double dx = (wzg_max_x - wzg_min_x) / 3.0;
                double dy = (wzg_max_y - wzg_min_y) / 3.0;

                double wysokosc_wzgledna = (double) mapa.powiekszenia[nr_zoom].wys_obraz / (double) mapa.powiekszenia[nr_zoom].szer_obraz;
                for ( c_wycieczkiOpcje.c_punkt_wycieczki miejsce : c_Opcje.wycieczkiOpcje.wycieczka.punkty ) {
                        double mx = miejsce.polozenie_X;
                        double my = miejsce.polozenie_Y;
                        //tylko prostokat mapy
                        if (mx > 0 && mx < 1 && my > 0 && my < wysokosc_wzgledna) {
                            if ((mx > wzg_min_x - dx) && (mx < wzg_max_x)) {
                                if ((my > wzg_min_y - dy) && (my < wzg_max_y)) {
                                    rysujPunktWycieczki(plotno, ruch_x, ruch_y ,miejsce.typ, mx, my);
                                }
                            }
                        }
                    }
            }
        }

        //rysuj pojedyncza ikonke punktu wycieczki na mapie
        public void rysujPunktWycieczki(Canvas plotno, int ruch_x, int ruch_y, int numer_bitmapy, double pol_x, double pol_y)
        {
            try {
                int bw = bmp.getWidth();
                int bh = bmp.getHeight();
                //POLOZENIE LEWEGO GORNEGO ROGU MAPY W BITMAPIE WZGLEDEM SRODKA BITMAPY
                int przesun_x = (bw - witok_szer) / 2;
                int przesun_y = (bh - witok_wys) / 2;

                //zmien polozenia na wspolrzedne bitmapy centralnej
                int bx = polozenie_na_bitmapie_x(zwroc_polozenie_w_pikselach_na_rysunku_x(pol_x)) - przesun_x + ruch_x;
                int by = polozenie_na_bitmapie_y(zwroc_polozenie_w_pikselach_na_rysunku_y(pol_y)) - przesun_y + ruch_y;


                //kompensacja skalowania
                if (nr_zoom <= 0 && mnoznik != 1.0) {
                    bx = (int) (bx / mnoznik) - ((int) (witok_szer / mnoznik) - witok_szer) / 2;
                    by = (int) (by / mnoznik) - ((int) (witok_wys / mnoznik) - witok_wys) / 2;
                }
                // typ selects the trip icon; an index outside the list throws and the point is
                // skipped with a log entry.
                Bitmap bitmap = bitmap_znacznikiWycieczki.get(numer_bitmapy);

                int mbw = bitmap.getWidth();
                int mbh = bitmap.getHeight();
                //NARYSUJ WYCINEK
                android.graphics.Rect rec_src = new android.graphics.Rect(0, 0, mbw, mbh);
                int mbw_s = oblicz_szerokosc_ikony_miejsca();
                int mbh_s = mbw_s;
                android.graphics.Rect rec_dest = new android.graphics.Rect(bx, by - mbh_s, bx + mbw_s, by);
                plotno.drawBitmap(bitmap, rec_src, rec_dest, null); //rysuj na glownej

            } catch (Throwable e) {
                Log.v("bitmap", "bitmap");
            }

        }

//rysuj miejsca
public void rysujMiejsca(Canvas plotno, int ruch_x, int ruch_y) {
    //RYSOWANIE TYLKO ZNACZNIKOW W OBSZARZE PIKSELI OBRAZU NA EKRANIE
    if (c_Opcje.rysuj_miejsca && c_Opcje.wyswietlaj_zdjecia) {
        // Only places of typ 0 are drawn as icons, chosen by rodzaj; the culling matches
        // rysujZdjecia.
        double dx = (wzg_max_x - wzg_min_x) / 3.0;
        double dy = (wzg_max_y - wzg_min_y) / 3.0;

        //wspolrzedne maksymalne ekranu wzgledne - musza miescic sie w obrazie rzeczywistym
        double wysokosc_wzgledna = (double) mapa.powiekszenia[nr_zoom].wys_obraz / (double) mapa.powiekszenia[nr_zoom].szer_obraz;
        for (c_miejsca.c_miejsce miejsce : c_Opcje.miejsca.miejsca_lista) {
            if (miejsce.typ == 0) {
                double mx = miejsce.polozenie_X;
                double my = miejsce.polozenie_Y;
                //tylko prostokat mapy
                if (mx > 0 && mx < 1 && my > 0 && my < wysokosc_wzgledna) {
                    if ((mx > wzg_min_x - dx) && (mx < wzg_max_x)) {
                        if ((my > wzg_min_y - dy) && (my < wzg_max_y)) {
                            rysujPojedynczeMiejsce(plotno, ruch_x, ruch_y, miejsce.rodzaj, mx, my);
                        }
                    }
                }
            }
        }
    }
    }
    //rysuj pojedyncza ikonke miejsca na mapie
    public void rysujPojedynczeMiejsce(Canvas plotno, int ruch_x, int ruch_y, int numer_bitmapy, double pol_x, double pol_y)
    {
        try {
            int bw = bmp.getWidth();
            int bh = bmp.getHeight();
            //POLOZENIE LEWEGO GORNEGO ROGU MAPY W BITMAPIE WZGLEDEM SRODKA BITMAPY
            int przesun_x = (bw - witok_szer) / 2;
            int przesun_y = (bh - witok_wys) / 2;

            //zmien polozenia na wspolrzedne bitmapy centralnej
            int bx = polozenie_na_bitmapie_x(zwroc_polozenie_w_pikselach_na_rysunku_x(pol_x)) - przesun_x + ruch_x;
            int by = polozenie_na_bitmapie_y(zwroc_polozenie_w_pikselach_na_rysunku_y(pol_y)) - przesun_y + ruch_y;


            //kompensacja skalowania
            if (nr_zoom <= 0 && mnoznik != 1.0) {
                bx = (int) (bx / mnoznik) - ((int) (witok_szer / mnoznik) - witok_szer) / 2;
                by = (int) (by / mnoznik) - ((int) (witok_wys / mnoznik) - witok_wys) / 2;
            }
            Bitmap bitmap = bitmap_znaczniki.get(numer_bitmapy);
            int mbw = bitmap.getWidth();
            int mbh = bitmap.getHeight();
            //NARYSUJ WYCINEK
            android.graphics.Rect rec_src = new android.graphics.Rect(0, 0, mbw, mbh);
            int mbw_s = oblicz_szerokosc_ikony_miejsca();
            int mbh_s = mbw_s;
            android.graphics.Rect rec_dest = new android.graphics.Rect(bx, by - mbh_s, bx + mbw_s, by);
            plotno.drawBitmap(bitmap, rec_src, rec_dest, null); //rysuj na glownej
        } catch (Throwable e)
        {    Log.v("bitmap", "bitmap");}
    }

    //szerokosc ikony miejsca zalezna od powiekszenia
    public int oblicz_szerokosc_ikony_miejsca()
    {
        // Icon width as a share of the first place icon's width, by zoom step. Example: a 64 px
        // icon at step 100 gives 64 * 0.45 = 28.8, truncated to 28; an unlisted step keeps the
        // full width. Icons are square.
        double wspl_pow = 1;
        if (powiekszenie == 2) wspl_pow = 0.14;
        else if (powiekszenie == 5) wspl_pow = 0.18;
        else if (powiekszenie == 10) wspl_pow = 0.24;
        else if (powiekszenie == 40) wspl_pow = 0.3;
        else if (powiekszenie == 70) wspl_pow = 0.4;
        else if (powiekszenie == 100) wspl_pow = 0.45;
        else if (powiekszenie == 120) wspl_pow = 0.7;
        else if (powiekszenie == 140) wspl_pow = 1.0;
        return (int) (bitmap_znaczniki.get(0).getWidth() * wspl_pow);
    }

    //szerokosc ikony zdjecia zalezna od powiekszenia
    public int oblicz_szerokosc_ikony_foto()
    {
        // Same table as oblicz_szerokosc_ikony_miejsca, applied to the photo icon's width.
        double wspl_pow = 1;
        if (powiekszenie == 2) wspl_pow = 0.14;
        else if (powiekszenie == 5) wspl_pow = 0.18;
        else if (powiekszenie == 10) wspl_pow = 0.24;
        else if (powiekszenie == 40) wspl_pow = 0.3;
        else if (powiekszenie == 70) wspl_pow = 0.4;
        else if (powiekszenie == 100) wspl_pow = 0.45;
        else if (powiekszenie == 120) wspl_pow = 0.7;
        else if (powiekszenie == 140) wspl_pow = 1.0;

        return (int) (bitmap_foto.getWidth() * wspl_pow);
    }

    public void rysujDodatki(Bitmap bitmapa)
    {
        //RYSOWANIE NA BITMAPIE

        Canvas canvas = new Canvas ( bitmapa );

        // Drawn onto the tile bitmap in bitmap pixels, so everything moves with it during a drag;
        // later layers cover earlier ones, leaving the recorded track on top.
        rysuj_idz_do(canvas, c_Opcje.gpsOpcje.punkty, c_Opcje.numer_punktu_idz_do, c_Opcje.wyswietlaj_idz_do); //rysuj linie od srodka bitmapy do wybranego punktu
        //GEOCACHING
        rysuj_geocache(canvas, c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych, c_Opcje.rysuj_punkty); //rysuj zaznaczone skrzynki
        //SZLAKI WYCIECZKOWE
        rysuj_wszystkie_szlaki(canvas);
        //TRASA I PUNKTY
        rysujSciezkeWycieczki(canvas);
        rysuj_sciezke(canvas, c_Opcje.gpsOpcje.trasa, c_Opcje.kolor_trasy,false, c_Opcje.rysuj_sciezke);
        rysuj_punkty(canvas, c_Opcje.gpsOpcje.punkty, c_Opcje.rysuj_punkty);
        rysuj_sciezke(canvas, c_Opcje.gpsOpcje.sciezka, c_Opcje.kolor_sciezki,false, c_Opcje.rysuj_sciezke);
    }
    //RYSUJ LINIE NA MAPIE OD SRODKA BITMAPY DO WSKAZANEGO PUNKTU
    private void rysuj_idz_do(Canvas canvas, c_punkty punkty, int nr_punkt, boolean rysuj_idz_do)
    {

        // Line from the go-to waypoint to the bitmap centre, which is the map centre; nr_punkt is
        // used only when it is below the list size.
        if(true==rysuj_idz_do && punkty!=null && punkty.punkty.size()>(nr_punkt))
            try {


                //kolor czerwony
                Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
                pen.setColor(0xffff0000);
                pen.setStyle(android.graphics.Paint.Style.STROKE);
                pen.setStrokeWidth((float) 1.5);
                pen.setAlpha(255);

                //pobranie punktu idz do
             c_punkty.waypoint punkt1 = punkty.punkty.get(nr_punkt);
                //zmien polozenia na wspolrzedne bitmapy centralnej


                int bx = polozenie_na_bitmapie_x(zwroc_polozenie_w_pikselach_na_rysunku_x(punkt1.polozenie_X));
                int by = polozenie_na_bitmapie_y(zwroc_polozenie_w_pikselach_na_rysunku_y(punkt1.polozenie_Y));
                int pbx = canvas.getWidth() / 2;
                int pby = canvas.getHeight() / 2;

                canvas.drawLine(bx, by, pbx, pby, pen);

            } catch (Throwable e)
            {
            }
    }

        /**
         * Each selected geocache gets a box coloured by typ_int and a blue cross, then its name in
         * up to two lines with white offset copies as a halo. The arm ends as 10 px times density,
         * with densities above 1 treated as 1.2, so 12 px. The line to a single cache follows.
         */
        private void rysuj_geocache(Canvas canvas, ArrayList<c_skrzynka> lista_skrzynek, boolean rysuj_punkty) {
            if (rysuj_punkty) {
                if (lista_skrzynek != null && lista_skrzynek.size() > 0) {
                    try {
                        Paint pen = new Paint(); //do rysowania linii krzyza
                        Paint pen2 = new Paint(Paint.ANTI_ALIAS_FLAG);//do kolorow skrzynek
                        pen2.setColor(Color.GREEN);
                        pen.setColor(Color.BLUE);
                        pen.setStyle(Paint.Style.STROKE);
                        pen2.setStyle(Paint.Style.STROKE);
                        pen.setStrokeWidth(1.5f);
                        pen2.setStrokeWidth(2.0f);
                        pen2.setAntiAlias(true);
                        pen2.setAlpha(200);

                        Paint tpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        tpaint.setColor(Color.BLUE);
                        tpaint.setStrokeWidth(1.5f);
                        tpaint.setAntiAlias(true);
                        Paint tpaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                        tpaint2.setColor(Color.WHITE);
                        tpaint.setStrokeWidth(1.5f);
                        tpaint2.setAntiAlias(false);
                        tpaint2.setAlpha(200);

                        double screenDensity = ja.getResources().getDisplayMetrics().density;
                        if (screenDensity > 1.0) screenDensity = 1.2;
                        int ramie;
                        if (witok_wys > witok_szer) ramie = witok_wys / 45;
                        else ramie = witok_szer / 45;


                        ramie = (int) (10 * screenDensity);
                        int przes = ramie + 2; //przesuniecie napisu
                        int przes2 = 1;//przesuniecie pomocnicz

                        int text_size = (int) (16 * screenDensity);
                        tpaint.setTextSize(text_size);
                        tpaint2.setTextSize(text_size);

                        for (c_skrzynka skrzynka : lista_skrzynek) {
                            if (skrzynka.typ_int == 0) pen2.setColor(Color.GREEN);
                            else if (skrzynka.typ_int == 1) pen2.setColor(Color.RED);
                            else if (skrzynka.typ_int == 2) pen2.setColor(Color.MAGENTA);
                            else if (skrzynka.typ_int == 3) pen2.setColor(Color.YELLOW);
                            else if (skrzynka.typ_int == 4) pen2.setColor(Color.GRAY);
                            else pen2.setColor(Color.LTGRAY);

                            int bx = zwroc_polozenie_w_pikselach_na_rysunku_x(skrzynka.polozenie_X);
                            int by = zwroc_polozenie_w_pikselach_na_rysunku_y(skrzynka.polozenie_Y);
                            bx = polozenie_na_bitmapie_x(bx);
                            by = polozenie_na_bitmapie_y(by);
                            canvas.drawRect(bx - ramie, by - ramie, bx + ramie, by + ramie, pen2);
                            canvas.drawLine(bx - 3, by, bx - ramie + 2, by, pen);
                            canvas.drawLine(bx + 3, by, bx + ramie - 2, by, pen);
                            canvas.drawLine(bx, by - 3, bx, by - ramie + 2, pen);
                            canvas.drawLine(bx, by + 3, bx, by + ramie - 2, pen);
                            bx += 3;

                            String nazwa = skrzynka.nazwa;
                            by += 4;
                            drawMultiline(canvas, nazwa, bx - przes2, by + przes + przes2, tpaint2);
                            drawMultiline(canvas, nazwa, bx + przes2, by + przes - przes2, tpaint2);
                            drawMultiline(canvas, nazwa, bx, by + przes, tpaint);
                        }
                    } catch (Throwable ignored) {

                    }
                    rysuj_idz_do_geocache(canvas, lista_skrzynek);//do sciezki
                }
            }
        }


        /**
         * Packs words greedily while the line so far plus the next word is at most 15 characters,
         * the joining space not counted, and draws at most two lines, dropping the rest. Example:
         * "Old Mill by the River" gives "Old Mill by the" and "River".
         */
        public void drawMultiline(Canvas canvas, String str, int x, int y, Paint paint) {
            String[] tab = str.split("\\s+");

            int il_wierszy_max = 2;
            int wiersze = 0;
            try {
                int pos = 0;
                do {
                    String line = tab[pos++];
                    while (pos < tab.length && (line.length() + tab[pos].length() <= 15))
                        line = line + " " + tab[pos++];
                    canvas.drawText(line, x, y, paint);
                    y += (int) (-paint.ascent() + paint.descent());
                    wiersze++;
                } while (pos < tab.length && wiersze < il_wierszy_max);
            } catch (Throwable throwable) {

            }
        }

        /**
         * rysuje linii pomocnicza - od lokalizacji uzytkownika do geocache
         * @param canvas - odwolanie do bitmap
         * @param lista_skrzynek - lista skrzynek do zaznaczenia
         */
        private void rysuj_idz_do_geocache(Canvas canvas, ArrayList<c_skrzynka> lista_skrzynek) {
            // Drawn only when exactly one geocache is selected, like the distance in the go-to
            // panel.
            if (lista_skrzynek.size() == 1) {
                try {
                    c_skrzynka skrzynka = lista_skrzynek.get(0);
                    Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
                    pen.setColor(Color.RED);
                    pen.setStyle(Paint.Style.STROKE);
                    pen.setStrokeWidth(1.5f);
                    pen.setAlpha(255);
                    int bx = zwroc_polozenie_w_pikselach_na_rysunku_x(skrzynka.polozenie_X);
                    int by = zwroc_polozenie_w_pikselach_na_rysunku_y(skrzynka.polozenie_Y);
                    bx = polozenie_na_bitmapie_x(bx);
                    by = polozenie_na_bitmapie_y(by);
                    int pbx = canvas.getWidth() / 2;
                    int pby = canvas.getHeight() / 2;
                    canvas.drawLine(bx, by, pbx, pby, pen);
                } catch (Throwable ignored) {

                }
            }
        }

        /**
         * Rysuje punkty z tracks
         * @param canvas
         * @param punkty
         * @param rysuj_punkty
         */
        private void rysuj_punkty(Canvas canvas, c_punkty punkty, boolean rysuj_punkty) {
            // Each point gets a thick translucent red cross under a thin green one and its name
            // with a white halo. Arms are 1/40 of the shorter side, shrunk by 1 - mnoznik when
            // magnified: 1080 gives 27, and mnoznik 0.5 gives 13.
            if (rysuj_punkty) {
                if (punkty == null) return;
                int liczba_punktow = punkty.punkty.size();
                if (liczba_punktow > 0) {
                    try {
                        Paint pen = new Paint();
                        Paint pen2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                        pen2.setColor(Color.RED);
                        pen.setColor(Color.GREEN);
                        pen.setStyle(Paint.Style.STROKE);
                        pen2.setStyle(Paint.Style.STROKE);
                        pen.setStrokeWidth(1.5f);
                        pen2.setStrokeWidth(5.0f);
                        pen2.setAntiAlias(true);
                        pen2.setAlpha(150);
                        pen.setAlpha(255);

                        Paint tpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        tpaint.setColor(Color.BLUE);
                        tpaint.setStrokeWidth(1.5f);
                        tpaint.setAntiAlias(true);
                        Paint tpaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                        tpaint2.setColor(Color.WHITE);
                        tpaint.setStrokeWidth(1.5f);
                        tpaint2.setAntiAlias(true);
                        tpaint2.setAlpha(200);

                        int ramie;
                        if (witok_wys > witok_szer) ramie = witok_szer / 40;
                        else ramie = witok_wys / 40;
                        if (mnoznik < 1.0) ramie *= (1.0 - mnoznik);
                        int przes = ramie + 2; //przesuniecie napisu
                        int przes2 = 2;//przesuniecie pomocnicz
                        tpaint.setTextSize((int) (ramie * 1.5));
                        tpaint2.setTextSize((int) (ramie * 1.5));

                        double screenDensity = ja.getResources().getDisplayMetrics().density;
                        if (screenDensity > 1.0) screenDensity = 1.2;
                        int text_size = (int) (16 * screenDensity);
                        tpaint.setTextSize(text_size);
                        tpaint2.setTextSize(text_size);

                        for (c_punkty.waypoint poz : punkty.punkty) {
                            int bx = zwroc_polozenie_w_pikselach_na_rysunku_x(poz.polozenie_X);
                            int by = zwroc_polozenie_w_pikselach_na_rysunku_y(poz.polozenie_Y);
                            bx = polozenie_na_bitmapie_x(bx);
                            by = polozenie_na_bitmapie_y(by);
                            canvas.drawLine(bx, by, bx - ramie - 2, by, pen2);
                            canvas.drawLine(bx, by, bx + ramie + 2, by, pen2);
                            canvas.drawLine(bx, by, bx, by - ramie - 2, pen2);
                            canvas.drawLine(bx, by, bx, by + ramie + 2, pen2);
                            canvas.drawLine(bx, by, bx - ramie, by, pen);
                            canvas.drawLine(bx, by, bx + ramie, by, pen);
                            canvas.drawLine(bx, by, bx, by - ramie, pen);
                            canvas.drawLine(bx, by, bx, by + ramie, pen);
                            bx += 3;
                            canvas.drawText(poz.nazwa, bx - przes2, by + przes + przes2, tpaint2);//Cien
                            canvas.drawText(poz.nazwa, bx + przes2, by + przes - przes2, tpaint2);//Cien
                            canvas.drawText(poz.nazwa, bx, by + przes, tpaint);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        }

        /**
         * rysuje nagranie trasy
         * @param canvas
         * @param kolor
         * @param skrocony
         * @param rysuj_sciezke
         */
        private void rysuj_sciezke(Canvas canvas, c_sciezka sciezka, int kolor, boolean skrocony, boolean rysuj_sciezke) {
            // kolor 0 to 2 draw a thin line over a thick translucent halo, and 3 to 5 only the
            // halo. A vertex is joined only after moving more than 4 px in x or y from the last
            // joined one, except the last 10, which always join: with 50 points, from i 41 on.
            // skrocony looks only at every tenth point except the last 1000.
            if (rysuj_sciezke) {
                if (sciezka == null) return;
                Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
                Paint pen2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                if (kolor == 0) {
                    pen.setColor(Color.BLACK);
                    pen2.setColor(Color.BLUE);
                } else if (kolor == 1) {
                    pen.setColor(Color.GREEN);
                    pen2.setColor(Color.BLUE);
                } else if (kolor == 2) {
                    pen.setColor(Color.BLUE);
                    pen2.setColor(Color.RED);
                }

                if (kolor == 3) {
                    pen2.setColor(Color.GREEN);
                } else if (kolor == 4) {
                    pen2.setColor(Color.BLUE);
                } else if (kolor == 5) {
                    pen2.setColor(Color.RED);
                }

                if (kolor < 3) {
                    pen.setStyle(Paint.Style.STROKE);
                    pen2.setStyle(Paint.Style.STROKE);
                    pen.setStrokeWidth(1.5f);
                    pen2.setStrokeWidth(5.0f);
                    pen.setAntiAlias(true);
                    pen2.setAntiAlias(true);
                    pen2.setAlpha(120);
                } else {
                    pen2.setStyle(Paint.Style.STROKE);
                    pen2.setStrokeWidth(5.0f);
                    pen2.setAntiAlias(true);
                    pen2.setAlpha(170);
                }

                int bx,by;
                if (!skrocony) {
                    if (sciezka.sciezka.size() > 1) {
                        int liczba_sciezki2 = sciezka.sciezka.size() - 10;
                        int pbx, pby, i = 0;
                        Iterator iterator = sciezka.sciezka.iterator();
                        c_sciezka.punkt_sciezki poz = (c_sciezka.punkt_sciezki) sciezka.sciezka.get(0);
                        pbx = zwroc_polozenie_w_pikselach_na_rysunku_x(poz.polozenie_X);
                        pbx = polozenie_na_bitmapie_x(pbx);
                        pby = zwroc_polozenie_w_pikselach_na_rysunku_y(poz.polozenie_Y);
                        pby = polozenie_na_bitmapie_y(pby);
                        while (iterator.hasNext()) {
                            i++;
                            poz = (c_sciezka.punkt_sciezki) iterator.next();
                            bx = zwroc_polozenie_w_pikselach_na_rysunku_x(poz.polozenie_X);
                            bx = polozenie_na_bitmapie_x(bx);
                            by = zwroc_polozenie_w_pikselach_na_rysunku_y(poz.polozenie_Y);
                            by = polozenie_na_bitmapie_y(by);
                            int odl_biezaca_X = Math.abs(bx - pbx);
                            int odl_biezaca_Y = Math.abs(by - pby);
                            if ((odl_biezaca_X > 4 || odl_biezaca_Y > 4) || i > liczba_sciezki2) {
                                canvas.drawLine(pbx, pby, bx, by, pen2);
                                if (kolor < 3) canvas.drawLine(pbx, pby, bx, by, pen);
                                pbx = bx;
                                pby = by;
                            }
                        }

                    }
                }
                else{
                    if (sciezka.sciezka.size() > 1) {
                        int liczba_sciezki1 = sciezka.sciezka.size() - 1000;
                        int liczba_sciezki2 = sciezka.sciezka.size() - 10;
                        int skok = 10;
                        int pbx, pby, i = 0;
                        Iterator iterator = sciezka.sciezka.iterator();
                        c_sciezka.punkt_sciezki poz = (c_sciezka.punkt_sciezki) sciezka.sciezka.get(0);
                        pbx = zwroc_polozenie_w_pikselach_na_rysunku_x(poz.polozenie_X);
                        pbx = polozenie_na_bitmapie_x(pbx);
                        pby = zwroc_polozenie_w_pikselach_na_rysunku_y(poz.polozenie_Y);
                        pby = polozenie_na_bitmapie_y(pby);
                        while (iterator.hasNext()) {
                            i++;
                            poz = (c_sciezka.punkt_sciezki) iterator.next();
                            if (i % skok == 0 || i > liczba_sciezki1) {
                                bx = zwroc_polozenie_w_pikselach_na_rysunku_x(poz.polozenie_X);
                                bx = polozenie_na_bitmapie_x(bx);
                                by = zwroc_polozenie_w_pikselach_na_rysunku_y(poz.polozenie_Y);
                                by = polozenie_na_bitmapie_y(by);
                                int odl_biezaca_X = Math.abs(bx - pbx);
                                int odl_biezaca_Y = Math.abs(by - pby);
                                if ((odl_biezaca_X > 4 || odl_biezaca_Y > 4) || i > liczba_sciezki2) {
                                    canvas.drawLine(pbx, pby, bx, by, pen2);
                                    if (kolor < 3) canvas.drawLine(pbx, pby, bx, by, pen);
                                    pbx = bx;
                                    pby = by;
                                }
                            }
                        }
                    }

                }
            }
        } //rysuj_sciezke

        /**
         * Rysuje sciezke wycieczki
         * @param canvas
         */
        private void rysujSciezkeWycieczki(Canvas canvas) {
            // Trip path in fixed colour 5, a wide translucent blue under a red line, shown only
            // while photos and tracks are drawn and the trip has points.
            if (!c_Opcje.wyswietlaj_zdjecia) return;
            if (c_Opcje.wycieczkiOpcje.wycieczka == null) return;
            if (c_Opcje.wycieczkiOpcje.wycieczka.sciezka == null) return;
            if (c_Opcje.wycieczkiOpcje.wycieczka.sciezka.sciezka.size() <= 0) return;

            int kolor=5;
            boolean skrocony=false;
            boolean rysuj_sciezke = c_Opcje.rysuj_sciezke;
            c_sciezka sciezka = c_Opcje.wycieczkiOpcje.wycieczka.sciezka;
            if (rysuj_sciezke) {
                if (sciezka == null) return;
                Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
                Paint pen2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                if (kolor == 0) {
                    pen2.setColor(Color.GRAY);
                    pen.setColor(Color.RED);
                } else if (kolor == 1) {
                    pen2.setColor(Color.DKGRAY);
                    pen.setColor(Color.GREEN);
                } else if (kolor == 2) {
                    pen2.setColor(Color.WHITE);
                    pen.setColor(Color.BLUE);
                } else if (kolor == 3) {
                    pen2.setColor(Color.DKGRAY);
                    pen.setColor(Color.YELLOW);
                } else if (kolor == 4) {
                    pen2.setColor(Color.GRAY);
                    pen.setColor(Color.BLACK);
                } else {
                    pen2.setColor(Color.BLUE);
                    pen.setColor(Color.RED);
                }

                pen.setStyle(Paint.Style.STROKE);
                pen2.setStyle(Paint.Style.STROKE);
                pen.setStrokeWidth(1.8f);
                pen2.setStrokeWidth(8f);
                pen.setAntiAlias(true);
                pen2.setAntiAlias(true);
                pen2.setAlpha(100);

                int bx,by;
                if (!skrocony) {
                    if (sciezka.sciezka.size() > 1) {
                        int liczba_sciezki2 = sciezka.sciezka.size() - 10;
                        int pbx, pby, i = 0;
                        Iterator iterator = sciezka.sciezka.iterator();
                        c_sciezka.punkt_sciezki poz = (c_sciezka.punkt_sciezki) sciezka.sciezka.get(0);
                        pbx = zwroc_polozenie_w_pikselach_na_rysunku_x(poz.polozenie_X);
                        pbx = polozenie_na_bitmapie_x(pbx);
                        pby = zwroc_polozenie_w_pikselach_na_rysunku_y(poz.polozenie_Y);
                        pby = polozenie_na_bitmapie_y(pby);
                        while (iterator.hasNext()) {
                            i++;
                            poz = (c_sciezka.punkt_sciezki) iterator.next();
                            bx = zwroc_polozenie_w_pikselach_na_rysunku_x(poz.polozenie_X);
                            bx = polozenie_na_bitmapie_x(bx);
                            by = zwroc_polozenie_w_pikselach_na_rysunku_y(poz.polozenie_Y);
                            by = polozenie_na_bitmapie_y(by);
                            int odl_biezaca_X = Math.abs(bx - pbx);
                            int odl_biezaca_Y = Math.abs(by - pby);
                            if ((odl_biezaca_X > 4 || odl_biezaca_Y > 4) || i > liczba_sciezki2) {
                                canvas.drawLine(pbx, pby, bx, by, pen2);
                                canvas.drawLine(pbx, pby, bx, by, pen);//czerwone
                                pbx = bx;
                                pby = by;
                            }
                        }

                    }
                }
            }
        }

        /**
         * Trail drawn in colours chosen by the place's rodzaj, with the same vertex thinning as
         * rysuj_sciezke.
         */
        private void rysuj_szlak (Canvas canvas,c_sciezka sciezka, int kolor, boolean skrocony,boolean rysuj_sciezke) {
            if (rysuj_sciezke) {
                if (sciezka == null) return;
                Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
                Paint pen2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                if (kolor == 0) {
                    pen2.setColor(Color.GRAY);
                    pen.setColor(Color.RED);
                } else if (kolor == 1) {
                    pen2.setColor(Color.DKGRAY);
                    pen.setColor(Color.GREEN);
                } else if (kolor == 2) {
                    pen2.setColor(Color.WHITE);
                    pen.setColor(Color.BLUE);
                } else if (kolor == 3) {
                    pen2.setColor(Color.DKGRAY);
                    pen.setColor(Color.YELLOW);
                } else if (kolor == 4) {
                    pen2.setColor(Color.GRAY);
                    pen.setColor(Color.BLACK);
                } else {
                    pen2.setColor(Color.DKGRAY);
                    pen.setColor(Color.RED);
                }

                pen.setStyle(Paint.Style.STROKE);
                pen2.setStyle(Paint.Style.STROKE);
                pen.setStrokeWidth(2.5f);
                pen2.setStrokeWidth(6f);
                pen.setAntiAlias(true);
                pen2.setAntiAlias(true);
                pen2.setAlpha(120);

                int bx,by;
                if (!skrocony) {
                    if (sciezka.sciezka.size() > 1) {
                        int liczba_sciezki2 = sciezka.sciezka.size() - 10;
                        int pbx, pby, i = 0;
                        Iterator iterator = sciezka.sciezka.iterator();
                        c_sciezka.punkt_sciezki poz = (c_sciezka.punkt_sciezki) sciezka.sciezka.get(0);
                        pbx = zwroc_polozenie_w_pikselach_na_rysunku_x(poz.polozenie_X);
                        pbx = polozenie_na_bitmapie_x(pbx);
                        pby = zwroc_polozenie_w_pikselach_na_rysunku_y(poz.polozenie_Y);
                        pby = polozenie_na_bitmapie_y(pby);
                        while (iterator.hasNext()) {
                            i++;
                            poz = (c_sciezka.punkt_sciezki ) iterator.next();
                            bx = zwroc_polozenie_w_pikselach_na_rysunku_x(poz.polozenie_X);
                            bx = polozenie_na_bitmapie_x(bx);
                            by = zwroc_polozenie_w_pikselach_na_rysunku_y(poz.polozenie_Y);
                            by = polozenie_na_bitmapie_y(by);
                            int odl_biezaca_X = Math.abs(bx - pbx);
                            int odl_biezaca_Y = Math.abs(by - pby);
                            if ((odl_biezaca_X > 4 || odl_biezaca_Y > 4) || i > liczba_sciezki2) {
                                canvas.drawLine(pbx, pby, bx, by, pen2);
                                canvas.drawLine(pbx, pby, bx, by, pen);
                                pbx = bx;
                                pby = by;
                            }
                        }

                    }
                }
            }
        } //rysuj_szlak

        /**
         *
         * @param canvas - rqysowana bitmapa
         */
        private void rysuj_wszystkie_szlaki(Canvas canvas) {
            // Trails follow the same two switches as place icons.
            if (!(c_Opcje.rysuj_miejsca && c_Opcje.wyswietlaj_zdjecia)) return;
            for (c_miejsca.c_miejsce szlak:c_Opcje.miejsca.miejsca_lista_wyswietlane_szlaki) {
                rysuj_szlak(canvas,szlak.trasa, szlak.rodzaj, false, c_Opcje.rysuj_miejsca);
            }
        }



		/**
		 * Builds the arrow in screen pixels scaled by density times a size factor: at size 1 and
		 * density 2, 1.6 gives length 120, half-width 3 + 16 and notch 16. The tip lands on the
		 * screen centre, the body extends behind it opposite kat and the base is notched. Sizes 3
		 * and up draw nothing.
		 */
		private void rysuj_strzalke(double kat_strzalki,
								Canvas canvas) {
			try {
				// 1. Pobierz polozenie wskaznika, kolor i wielkosc
				double kat = kat_strzalki;
				int kolor_wskaznika = c_Opcje.kolor_wskaznika;
				int wielkosc_wskaznika = c_Opcje.wielkosc_wskaznika;

				// 2. Przygotuj obrys
				Paint pen3 = new Paint(Paint.ANTI_ALIAS_FLAG);
				pen3.setColor(Color.BLACK);
				pen3.setStyle(Paint.Style.STROKE);
				pen3.setStrokeWidth(2.0f);
				pen3.setAntiAlias(true);

				// 3. Ustal kolor
				Paint wypelnienie = new Paint();
				wypelnienie.setStyle(Paint.Style.FILL_AND_STROKE);

				if (kolor_wskaznika == 0)
					wypelnienie.setColor(Color.RED);
				else if (kolor_wskaznika == 1)
					wypelnienie.setColor(Color.YELLOW);
				else
					wypelnienie.setColor(Color.BLUE);

				wypelnienie.setAlpha(150);

				// 4. Dostosuj wielkosc

				double dip = c_act_kamap.this.pobierz_DIP();

				int dl_w;
				int szer_m;
				int rozszez;
				int wciecie;

				double mn;

				if (wielkosc_wskaznika == 0) {
					dl_w = 25;
					szer_m = 2;
					rozszez = 6;
					wciecie = 8;

					mn = 1;
				} else if (wielkosc_wskaznika == 1) {
					dl_w = 75;
					szer_m = 2;
					rozszez = 10;
					wciecie = 10;

					mn = 0.8;
				} else if (wielkosc_wskaznika == 2) {
					dl_w = 150;
					szer_m = 4;
					rozszez = 20;
					wciecie = 20;

					mn = 0.6;
				} else {
					dl_w = 75;
					szer_m = 2;
					rozszez = 10;
					wciecie = 10;

					mn = 0.8;
				}

				dip *= mn;

				dl_w = (int) (dip * dl_w);
				szer_m = (int) (dip * szer_m);
				rozszez = (int) (dip * rozszez);
				wciecie = (int) (dip * wciecie);

				int width = witok_szer;
				int height = witok_wys;

				// 5. Narysuj
				if (wielkosc_wskaznika < 3) {
					Point center;
					center = new Point(width / 2, height / 2);

					// Moves 8 px back from the centre, so that the tip, 8 px forward from there,
					// lands on the centre.
					Point p7 = punktNaOkregu(center, 8,
							180 + kat);
					center = p7;
					Point p0 = punktNaOkregu(center, dl_w,
										180 + kat);


									Point p1 = punktNaOkregu(p0,
											szer_m + rozszez,
											270 + kat);
									Point p2 = punktNaOkregu(p0,
											szer_m + rozszez,
											90 + kat);
									Point p12s = punktNaOkregu(center, dl_w - wciecie,
											180 + kat);

					p7 = punktNaOkregu(center, 8,
							kat);

					Path path = new Path();
					path.setFillType(Path.FillType.EVEN_ODD);
					path.moveTo(p7.x, p7.y);
					path.lineTo(p2.x, p2.y);
					path.lineTo(p12s.x, p12s.y);
					path.lineTo(p1.x, p1.y);
					path.lineTo(p7.x, p7.y);
					path.close();

					canvas.drawPath(path, wypelnienie);
					canvas.drawPath(path, pen3);
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Point at a radius and a compass angle: 0 is up and angles grow clockwise, turned into a
		 * math angle by 90 - angle and kept positive above 90. y is negated because screen y grows
		 * down. Example with radius 10: 0 gives (cx, cy - 10), 90 gives (cx + 10, cy).
		 */
		private Point punktNaOkregu(Point center, double radius,
								double angle) {
			double tangle;
			if (angle <= 90) {
				tangle = 90 - angle;
			} else {
				tangle = 360 - angle + 90;
			}

			tangle = tangle * (Math.PI / 180);

			double x = radius * Math.cos(tangle);
			double y = radius * Math.sin(tangle);

			return new Point((int) Math.round(center.x + x),
					(int) Math.round(-y + center.y));
		}

		/**
		 * Rotates p in place about (cx, cy); with screen y pointing down, a positive angle turns
		 * clockwise on screen. Example: (640, 960) about (540, 960) by 90 gives (540, 1060).
		 * Coordinates truncate to int.
		 */
		Point rotate_point(double cx, double cy, double angle, Point p) {
			double s = Math.sin(Math.toRadians(angle));
			double c = Math.cos(Math.toRadians(angle));

			// translate point back to origin:
			p.x = (int) (p.x - cx);
			p.y = (int) (p.y - cy);

			// rotate point
			double xnew = p.x * c - p.y * s;
			double ynew = p.x * s + p.y * c;

			// translate point back:
			p.x = (int) (xnew + cx);
			p.y = (int) (ynew + cy);
			return p;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// One pointer: DOWN starts a drag, MOVE pans unless a pinch began, UP handles taps and
			// finishes. Two or more pointers: MOVE pinches.
			if (event.getPointerCount() == 1) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					palec_x = (int) event.getX();
					palec_y = (int) event.getY();

					palec_x_tmp = palec_x;
					palec_y_tmp = palec_y;

					przesun_x = 0;
					przesun_y = 0;

					tryb_zoom = 0;
					czas_nacisniecie = System.currentTimeMillis();
				}

				if (event.getAction() == MotionEvent.ACTION_MOVE
						&& tryb_zoom == 0) {
					int ogx = (int) event.getX();
					int ogy = (int) event.getY();

					double kat_rad = Math.toRadians(-kat_obrotu_mapy);

					// Rotates the finger delta by the negative map rotation so the map moves under
					// the finger. rx is in image pixels: dragging 100 px right at mnoznik 0.5
					// gives rx -50, moving the centre 50 image px left.
					int gx = (int) ((ogx - palec_x_tmp) * Math
							.cos(kat_rad)
							- (ogy - palec_y_tmp) * Math.sin(kat_rad))
							+ palec_x_tmp;
					int gy = (int) ((ogx - palec_x_tmp) * Math
							.sin(kat_rad)
							+ (ogy - palec_y_tmp) * Math.cos(kat_rad))
							+ palec_y_tmp;

					int rx = (int) ((palec_x_tmp - gx) * mnoznik);
					int ry = (int) ((palec_y_tmp - gy) * mnoznik);

					przesun_x -= rx;
					przesun_y -= ry;

					poz_x += rx;
					poz_y += ry;

					palec_x_tmp = (int) event.getX();
					palec_y_tmp = (int) event.getY();

					// Mode 2 shifts the cached bitmap instead of reloading tiles until the finger
					// lifts; the drag also pauses GPS following.
					funkcja = 2;

					pozycja_m_x = zwroc_polozenie_w_wartosciach_bezwzglednych_x(poz_x);
					pozycja_m_y = zwroc_polozenie_w_wartosciach_bezwzglednych_y(poz_y);

					momentPrzesuwajMapeGPS = System.currentTimeMillis();
					przesuwajMapeGPS = false;

					invalidate();
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int ogx = (int) (event.getX());
					int ogy = (int) (event.getY());

					double kat = kat_obrotu_mapy;

					Point center = new Point(witok_szer / 2, witok_wys / 2);

					double temp = Math.sqrt((center.x - ogx) * (center.x - ogx)
							+ (center.y - ogy) * (center.y - ogy));

					// Stores the DOWN point in the unrotated map frame, to compare with the UP
					// point.
					Point p = rotate_point(center.x, center.y, -kat, new Point(
							ogx, ogy));

					lastdx = p.x;
					lastdy = p.y;
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					int ogx = (int) (event.getX());
					int ogy = (int) (event.getY());

					boolean klikniecie_miejsca = false;

					if (!wlaczona_edycja_trasy){
					double kat = kat_obrotu_mapy;

					Point center = new Point(witok_szer / 2, witok_wys / 2);
					Point p = rotate_point(center.x, center.y, -kat, new Point(
							ogx, ogy));

					int gx = p.x;
					int gy = p.y;

					int odl = oblicz_szerokosc_ikony_miejsca();

					// A tap counts when DOWN and UP lie within one icon size; places are tried
					// first and photos only if no place was hit. Trip points are tried separately,
					// within the place icon size.
					if ((Math.abs(lastdx - gx) <= odl) && (Math.abs(lastdy - gy) <= odl))
						klikniecie_miejsca = obsluz_klikniecie_miejsca(lastdx,
								lastdy, gx, gy);

					if (!klikniecie_miejsca) {
						int odl_foto = oblicz_szerokosc_ikony_foto();

						if ((Math.abs(lastdx - gx) <= odl_foto)
								&& (Math.abs(lastdy - gy) <= odl_foto)) {
							Log.i("Kilkniecie", "klikniecie foto");
							obsluz_klikniecie_foto(lastdx, lastdy, gx, gy);
						}
					}
					/* Jesli aktywna wycieczka */
					if (c_Opcje.wycieczkiOpcje.wycieczka != null)
					{
						int odl_wycieczka = oblicz_szerokosc_ikony_foto();
						if ((Math.abs(lastdx - gx) <= odl)
								&& (Math.abs(lastdy - gy) <= odl)) {
							Log.i("Kilkniecie", "klikniecie wycieczka");
							obsluz_klikniecie_punktu_wycieczki(lastdx, lastdy, gx, gy);
						}
					}
					}

					// No pinch: full redraw at the new centre (mode 1), a route point when the
					// pencil is on, and the new centre in degrees for the panels.
					if (tryb_zoom == 0) {
						funkcja = 1;

                        /*	Modyfikacja trasy	*/

						if (wlaczona_edycja_trasy& wlaczone_rysowanie_trasy)
							dodaj_punk_trasy((int)event.getX(),(int)event.getY());

						double szerokosc[] = new double[1];
						double dlugosc[] = new double[1];

						c_Opcje.dane_kalibracji.licz_polozenie_w_stopniach(pozycja_m_x,pozycja_m_y,szerokosc,dlugosc);

						c_Opcje.mapaDlugosc = dlugosc[0];
						c_Opcje.mapaSzerokosc = szerokosc[0];

						wypelnij_panele();
						invalidate();

					} else {
						// A pinch that never stepped during its moves zooms once on lift if the
						// finger spread changed by more than 20 px.
						if (zoom_w == 0) {
							double roznica = Math.sqrt(Math.pow(zoom2_p2_x - zoom2_p1_x, 2) +
                                    Math.pow(zoom2_p2_y - zoom2_p1_y, 2)) - Math.sqrt(
                                    Math.pow(zoom1_p2_x - zoom1_p1_x, 2) +
                                    Math.pow(zoom1_p2_y - zoom1_p1_y, 2));



							if (roznica > 20)
								powieksz();
							else if (roznica < -20)
								pomniejsz();

							funkcja = 1;
							invalidate();
						}
					}

					tryb_zoom = 0;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// The first multi-finger MOVE sets the baseline; later ones step zoom when the
				// spread changes by more than a fifth of the shorter side, or by a third of that
				// within 700 ms of the pinch start. Example: a 1080 px wide screen needs 216 px,
				// or 72 px early on.
				if (tryb_zoom == 0) {
					tryb_zoom = 1;
					zoom_w = 0;

					zoom1_p1_x = (int) event.getX(0);
					zoom1_p1_y = (int) event.getY(0);
					zoom1_p2_x = (int) event.getX(1);
					zoom1_p2_y = (int) event.getY(1);

					czas_nacisniecie = System.currentTimeMillis();
				} else {
					zoom2_p1_x = (int) event.getX(0);
					zoom2_p1_y = (int) event.getY(0);
					zoom2_p2_x = (int) event.getX(1);
					zoom2_p2_y = (int) event.getY(1);

					int skok;

					if (witok_szer < witok_wys)
						skok = witok_szer / 5;
					else
						skok = witok_wys / 5;

					int skok2 = skok / 3;

					int roznica = (int) (Math.sqrt((zoom2_p2_x - zoom2_p1_x)
							* (zoom2_p2_x - zoom2_p1_x)
							+ (zoom2_p2_y - zoom2_p1_y)
							* (zoom2_p2_y - zoom2_p1_y))
							- Math.sqrt((zoom1_p2_x - zoom1_p1_x)
							* (zoom1_p2_x - zoom1_p1_x)
							+ (zoom1_p2_y - zoom1_p1_y)
							* (zoom1_p2_y - zoom1_p1_y)));

					if (roznica > skok || roznica < skok * -1
							|| (((System.currentTimeMillis() - czas_nacisniecie) < 700) && (roznica > skok2 || roznica < skok2 * -1))) {
						// Rebasing after each step makes the next step need a fresh change of the
						// same size.
						zoom1_p1_x = (int) event.getX(0);
						zoom1_p1_y = (int) event.getY(0);
						zoom1_p2_x = (int) event.getX(1);
						zoom1_p2_y = (int) event.getY(1);

						if (((System.currentTimeMillis() - czas_nacisniecie) < 700) &&
								(roznica > skok2 || roznica < skok2 * -1)) {
							Log.v("aaa", "Pomniejsz++");
						}

						if (roznica > 0)
							powieksz();
						else if (roznica < 0)
							pomniejsz();

						zoom_w = 1;
					}
				}
			}
			return true;
		}

		/*
		 * Wylicza krawedzie ekranu we wspolrzednych wzglednych
		 */
		public void oblicz_krawedzie_ekranu_wzgledne() {
			// Edges in relative units from the four screen sides; rotation is ignored, so icon
			// culling and tap tests use the unrotated screen.
			wzg_min_x = zwroc_polozenie_w_wartosciach_wzglednych_z_ekranu_x(0);
			wzg_min_y = zwroc_polozenie_w_wartosciach_wzglednych_z_ekranu_y(witok_wys);
			wzg_max_x = zwroc_polozenie_w_wartosciach_wzglednych_z_ekranu_x(witok_szer);
			wzg_max_y = zwroc_polozenie_w_wartosciach_wzglednych_z_ekranu_y(0);
		}

		/*
		 * Obsluguje klikniecie miejsca. Sprawdza, czy
		 * nastapilo klikniecie jednej z etykiet
		 */

		public boolean obsluz_klikniecie_miejsca(int down_x, int down_y,
												int up_x, int up_y) {
			// Hit test for place icons using the DOWN point: the icon spans (bx, by - odl) to (bx
			// + odl, by) and the point must lie strictly inside. Only places inside the screen
			// edges are tested. The first match opens its description; a repeat within 2 s returns
			// true without opening, so the photo test is skipped too.
			boolean wynik = false;
			int odl = oblicz_szerokosc_ikony_miejsca();

			int bw = bmp.getWidth();
			int bh = bmp.getHeight();

			int przesun_x = (bw - witok_szer) / 2;
			int przesun_y = (bh - witok_wys) / 2;

			for (c_miejsca.c_miejsce miejsce : c_Opcje.miejsca.miejsca_lista) {
				if (miejsce.typ != 0)
					continue;

				double mx = miejsce.polozenie_X;
				double my = miejsce.polozenie_Y;

				if ((mx > wzg_min_x && mx < wzg_max_x)
						&& (my > wzg_min_y && my < wzg_max_y)) {
					int bx = polozenie_na_bitmapie_x(zwroc_polozenie_w_pikselach_na_rysunku_x(mx))
							- przesun_x;
					int by = polozenie_na_bitmapie_y(zwroc_polozenie_w_pikselach_na_rysunku_y(my))
							- przesun_y;

					if (nr_zoom <= 0 && mnoznik != 1)
					{
						bx = (int)((double)bx/mnoznik)-((int)((double)witok_szer/mnoznik) - witok_szer )/2;
						by = (int)((double)by/mnoznik)-((int)((double)witok_wys/mnoznik) - witok_wys )/2;
					}

					if ((down_x - bx > 0) && (down_x - bx < odl)
							&& (by - down_y > 0) && (by - down_y < odl)) {

						wynik = true;

						/**
						 * Pomija ponowne klikniecie w ciagu 2 sekund
						 */
						long pressTime = System.currentTimeMillis();

						if (pressTime - lastPressTime < 2000)
							return wynik;

						lastPressTime = pressTime;

						c_Opcje.miejsca.wybrane_miejsce = miejsce;

						wynik = true;
						wyswietl_info_miejsca();

						break;
					}
				}
			}

			return wynik;
		}

		/*
		 * Obsluguje klikniecie zdjecia. Sprawdza, czy
		 * nastapilo klikniecie jednej z ikon zdjec
		 */
		public void obsluz_klikniecie_foto(int down_x, int down_y, int up_x,
										int up_y) {
			if (!c_Opcje.wyswietlaj_zdjecia)
				return;

			int odl = oblicz_szerokosc_ikony_foto();

			int bw = bmp.getWidth();
			int bh = bmp.getHeight();

			int przesun_x = (bw - witok_szer) / 2;
			int przesun_y = (bh - witok_wys) / 2;

			// Counts every photo in the list, so it is the list index passed as
			// GalleryFragmentIndex.
			int poz = -1;

			for (Photo ph : c_Opcje.galeryOpcje.photoList) {
				poz++;

				double mx = ph.polozenie_X;
				double my = ph.polozenie_Y;

				if ((mx > wzg_min_x && mx < wzg_max_x)
						&& (my > wzg_min_y && my < wzg_max_y)) {
					int bx = polozenie_na_bitmapie_x(zwroc_polozenie_w_pikselach_na_rysunku_x(mx))
							- przesun_x;
					int by = polozenie_na_bitmapie_y(zwroc_polozenie_w_pikselach_na_rysunku_y(my))
							- przesun_y;

					if (nr_zoom <= 0 && mnoznik != 1)
					{
						bx = (int)((double)bx/mnoznik)-((int)((double)witok_szer/mnoznik) - witok_szer )/2;
						by = (int)((double)by/mnoznik)-((int)((double)witok_wys/mnoznik) - witok_wys )/2;
					}

					if ((down_x - bx > 0) && (down_x - bx < odl)
							&& (by - down_y > 0) && (by - down_y < odl)) {
						/**
						 * Pomija ponowne klikniecie w ciagu 2 sekund
						 */
						long pressTime = System.currentTimeMillis();

						if (pressTime - lastPressTime < 2000)
							return;

						lastPressTime = pressTime;

						Intent intent = new Intent(act_kamap, GalleryActivity.class);
						intent.putExtra("GalleryFragmentIndex", poz);

						startActivity(intent);
						break;
					}
				}
			}
		}
		/*
		 * Obsluguje klikniecie punktu wycieczki. Sprawdza, czy
		 * nastapilo klikniecie jednego z punktow
		 */
		public void obsluz_klikniecie_punktu_wycieczki(int down_x, int down_y, int up_x,
												int up_y) {
			if (!c_Opcje.wyswietlaj_zdjecia)
				return;

			int odl = oblicz_szerokosc_ikony_miejsca();

			int bw = bmp.getWidth();
			int bh = bmp.getHeight();

			int przesun_x = (bw - witok_szer) / 2;
			int przesun_y = (bh - witok_wys) / 2;

			// List index of the trip point, passed as "punkt"; the trip gallery reports back
			// through request 1111.
			int poz = -1;

			for (c_wycieczkiOpcje.c_punkt_wycieczki ph : c_Opcje.wycieczkiOpcje.wycieczka.punkty) {
				poz++;

				double mx = ph.polozenie_X;
				double my = ph.polozenie_Y;

				if ((mx > wzg_min_x && mx < wzg_max_x)
						&& (my > wzg_min_y && my < wzg_max_y)) {
					int bx = polozenie_na_bitmapie_x(zwroc_polozenie_w_pikselach_na_rysunku_x(mx))
							- przesun_x;
					int by = polozenie_na_bitmapie_y(zwroc_polozenie_w_pikselach_na_rysunku_y(my))
							- przesun_y;

					if (nr_zoom <= 0 && mnoznik != 1)
					{
						bx = (int)((double)bx/mnoznik)-((int)((double)witok_szer/mnoznik) - witok_szer )/2;
						by = (int)((double)by/mnoznik)-((int)((double)witok_wys/mnoznik) - witok_wys )/2;
					}

					if ((down_x - bx > 0) && (down_x - bx < odl)
							&& (by - down_y > 0) && (by - down_y < odl)) {
						/**
						 * Pomija ponowne klikniecie w ciagu 2 sekund
						 */
						long pressTime = System.currentTimeMillis();

						if (pressTime - lastPressTime < 2000)
							return;

						lastPressTime = pressTime;

						/*otworzenie aktywnosci galerii*/

						Intent intent = new Intent(act_kamap, c_act_wycieczki_galeria.class);
						intent.putExtra("punkt", poz);

						c_act_kamap.this.startActivityForResult(intent, 1111);

						break;
					}
				}
			}
		}
		/**
		 * Recycles the bitmap and drops the pixel array; a later Start rebuilds both.
		 */
		public void czysc() {
			try {
				if (bmp != null) {
					bmp.recycle();
				}

				dbc.pixels = null;
				dbc = null;

				System.gc();
			} catch (Throwable e) {
			}
		}


    } //class WidokMapa

}
