package dalvenor.kamap_pro;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.ads.AdView;
import dalvenor.kamap.c_mapa_data;
import dalvenor.kamap.d3.rotationvectorcompass.MagAccelListener;
import dalvenor.kamap.d3.rotationvectorcompass.Matrix4;
import dalvenor.kamap.d3.rotationvectorcompass.OrientationCalculator;
import dalvenor.kamap.d3.rotationvectorcompass.OrientationCalculatorImpl;
import dalvenor.kamap.d3.rotationvectorcompass.RotationUpdateDelegate;
import dalvenor.kamap.d3.rotationvectorcompass.RotationVectorListener;
import dalvenor.kamap.rejestracja.c_rejestracjaMap;
import dalvenor.kamap.spolecznosciowe.CameraModule;
import dalvenor.kamap_pro.rejestraca.c_szyfruj;

public class c_act_kamap extends AppCompatActivity implements RotationUpdateDelegate
{
	c_act_kamap act_kamap;
	private AdView adView;
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	public ProgressDialog progressDialog;

	c_act_kamap ja;
	private CameraModule camera;
	WidokMapa widok;
	Sterowanie sterowanie;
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
	public static c_mapa_data mapa;

	int start = 0;
	double pozycja_m_x = 0;
	double pozycja_m_y = 0;
	double pozycja_max_y = 0;

	double[] pozycja_m_x_a = new double[1];
	double[] pozycja_m_y_a = new double[1];

	double kat = 0;
	int nr_zoom = 0;
	double mnoznik = 1;
	int powiekszenie = 100;

	boolean gpsUstalonePolozenie = false;
	/**
	 * Handlers created here are bound to the thread that builds the activity, so their runnables
	 * may touch views. Keeping one handler per loop lets each loop be cancelled on its own.
	 */
	private Handler mHandler = new Handler();
	private Handler mHandler_aktywacja = new Handler();
	private Handler mHandler_przesun_powieksz = new Handler();
	private Handler mHandler_roboczy = new Handler();
	private Handler mHandler_odtwarzanie = new Handler();

	/**
	 * Milliseconds, passed to postDelayed.
	 */
	public long czas_aktywacji = 6000;
	public boolean stopAktywacjaRunnable = false;

	boolean przesuwajMapeGPS = true;
	public long momentPrzesuwajMapeGPS = 0;
	public long okresPrzesuwajMapeGPS = 4000;

	long licznik_wyszukania_najlepszej_mapy = 0;

	boolean wlaczona_edycja_trasy = false;
	boolean wlaczone_rysowanie_trasy = false;
	boolean wlaczone_niewylaczanie = false;


	int skok_przesunpowieksz = 0;
	int blad_otwarcia_mapy = 0;

	c_szyfruj szyfruj;
	IntentFilter filter_aparat;
	
	int kat_obrotu_mapy = 0;

	public Runnable odtwarzanieRunnable = new Runnable()
	{
		@Override
		public void run()
		{
		}
	};

	public Runnable aktywacjaRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// When the activation check fails, the registration screen opens with request code
			// 133, unless the check was stopped or the activity is closing.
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
	 * Polls the GPS every 2000 ms while gpsWlacz is set. Once GPS is switched off the loop stops
	 * rescheduling itself and must be posted again to restart.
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
				// Only the change from a fixed position to no fix triggers a redraw. Clearing the
				// flag keeps later ticks without a fix from redrawing again.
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


	Boolean wyswietl_dlugosc = true;

	/**
	 * Przesuń powieksz
	 */
	public Runnable przesun_powiekszRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			przesun_powieksz(0, 0);
		}
	};

	/**
	 * Redraws the compass angle every czas_odswiezenia_kompasu ms. Setting
	 * widok.zatrzymaj_rysowanie ends the loop, so it has to be posted again to resume.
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

	double roz = 3.0;

	public Runnable grafikaRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Restarts the view at its current size before showing the low-memory message.
			widok.Start(widok.witok_szer, widok.witok_wys);
			widok.invalidate();
			Toast.makeText(getApplicationContext(),
					"W twoim urz\u0105dzeniu jest za ma\u0142o pami\u0119ci do wy\u015bwietlenia mapy", Toast.LENGTH_LONG).show();
		}
	};

	private Handler mHandler_kompas = new Handler();
	/**
	 * Milliseconds between compass redraws, so about four per second.
	 */
	private int czas_odswiezenia_kompasu = 250;
    long ostatnie_odwiezenie = 0;
	
	double kat_sensor;
	double kat_kompas = 0;
	double kat_kompas_rysuj = 0;
	double kat_kompas_rysuj_stary = 0;
	double kat_kompas_stary = 0;	
	int[] t_kat = new int[3]; // tablica kata	
	int kat_liczba_odczytow = 0;
	boolean pierwszy_odczyt_kata = true;

	View linear_Reklama = null;

	boolean aktywacja = false;

	/**
	 * Wall-clock milliseconds, taken when the activity object is constructed.
	 */
	long czas_opoznienia = System.currentTimeMillis();

	boolean zamykanie = false;


	int kwadrat;

	double cxskp;
	double cyskp;

	private MagAccelListener mMagAccel;
	private RotationVectorListener mRotationVector;
	private SensorManager mSensorManager;
	private Matrix4 mRotationMatrix = new Matrix4();
	private OrientationCalculator mOrientationCalculator =
			new OrientationCalculatorImpl();
	float[] mDerivedDeviceOrientation = {0.0f, 0.0f, 0.0f};

	private int mDisplayRotation = 0;

	boolean podpowiedzDlugieWyswietlone = false;
}
