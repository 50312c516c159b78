package dalvenor.kamap_pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import dalvenor.kamap.d3.c_wysokosci_przygotuj;
import dalvenor.kamap.d3.rotationvectorcompass.MagAccelListener;
import dalvenor.kamap.d3.rotationvectorcompass.RotationUpdateDelegate;
import dalvenor.kamap.d3.rotationvectorcompass.RotationVectorListener;
import dalvenor.kamap.dialog.c_dialog;
import dalvenor.kamap.gps.GpsOnline;
import dalvenor.kamap.gps.c_gpsOpcje;
import dalvenor.kamap.miejsca.c_act_miesca_lista_miejsc;
import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap.sciezka.c_act_punkty_nowy;
import dalvenor.kamap.spolecznosciowe.CameraModule;
import dalvenor.kamap_pro.menu.c_act_menuGlowne;
import dalvenor.kamap_pro.rejestraca.c_szyfruj;

/**
 * Main map screen. It implements RotationUpdateDelegate so that the sensor listeners built with
 * this activity report rotation back to it.
 */
public class c_act_kamap extends AppCompatActivity implements RotationUpdateDelegate {

	
	c_szyfruj szyfruj;
	Sterowanie sterowanie;
	WidokMapa widok;
	c_Opcje opcje;
	
	/**
	 * These zoom values are saved across recreation and read back in onCreate.
	 */
	int nr_zoom=0;
	double mnoznik=1;
	int powiekszenie=100;
    private Handler mHandler = new Handler();
    long licznik_wyszukania_najlepszej_mapy=0;
    boolean wlaczona_edycja_trasy=false;
    boolean wlaczone_rysowanie_trasy=false;
    boolean wlaczone_niewylaczanie=false;
    
    LinearLayout linearLayout_slide;
    LinearLayout linearLayout_button_pokaz_slider;
    LinearLayout linearLayout_button_olowek;
    LinearLayout linearLayout_button_gumka;
    LinearLayout linearLayout_button_komiec;
    LinearLayout linearLayout_button_info;
    LinearLayout linearLayout_menu_podreczne_info_koniec;
    LinearLayout linearLayout_button_legenda;
    LinearLayout linearLayout_button_aparat_wyswietlanie;
    LinearLayout linearLayout_button_aparat;
    LinearLayout linearLayout_button_sloneczko;
    LinearLayout linearLayout_button_3d;
    
    Button button_mapa_napis;
    Button button_olowek;
    Button button_gumka;
    Button button_koniec;
    Button button_gps;
    Button button_info;
    Button button_sloneczko;
    Button button_3d;
    Button button_zapis_sladu;
    Button button_menu;
	Button button_pokaz_slider;
	Button button_aparat_wyswietlanie;
    c_act_kamap act_kamap;
    private CameraModule camera;

	int blad_otwarcia_mapy=0;
	View linear_Reklama=null;
	
	LinearLayout linearLayout_predkosc;
	TextView text_predkosc_wartosc;
	TextView text_predkoscSladu_wartosc;
	
	LinearLayout linearLayout_wysokosc;
	TextView text_wysokosc_wartosc;
	
	LinearLayout linearLayout_polozenie;
	TextView text_wysokosc_plozenie_szer;
	TextView text_wysokosc_plozenie_dl;

	LinearLayout linearLayout_idzdo;
	TextView text_idzdo;
	TextView text_idzdo_wartosc;
	
	LinearLayout linearLayout_dlugoscSladu;
	TextView text_dlugoscSladu;
	TextView text_dlugoscSladu_wartosc;
	
	boolean zamykanie=false;
	/**
	 * Both ja and act_kamap point at this activity so that anonymous listeners can pass it as a
	 * Context or owner.
	 */
	c_act_kamap ja;

	private MagAccelListener mMagAccel;
	private RotationVectorListener mRotationVector;
	private SensorManager mSensorManager;

	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
     @Override
     public void onReceive(Context context, Intent intent) {}
	};
	IntentFilter filter_aparat;

	
    /**
     * Handles the photo broadcast registered below by refreshing the photo display button and
     * redrawing the map.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
			pokaz_guzik_aparat_wyswietlanie();
			widok.invalidate();
        }
    }
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		if(c_Opcje.zamknij==true){
			finish();
		}
		zamykanie=false;
		ja=this;
		act_kamap=this;
		blad_otwarcia_mapy=0;
		opcje = new c_Opcje(getApplicationContext());
		// When playback should resume, the playback screen is opened on top with trwa_odtwarzanie
		// set to 2, and this activity still builds its views underneath.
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
		
		// The defaults here match the field initializers, so a bundle missing a key restores the
		// same state as a fresh start.
		if(savedInstanceState!=null){
			nr_zoom=savedInstanceState.getInt("nr_zoom", 0);
			powiekszenie=savedInstanceState.getInt("powiekszenie",100);
			mnoznik=savedInstanceState.getDouble("mnoznik",1);
			wlaczona_edycja_trasy=savedInstanceState.getBoolean("wlaczona_edycja_trasy",false);
			savedInstanceState.putBoolean("prawidlowo_wylaczony", false);
			// The camera module restores its own state from the same bundle.
			camera.onRestoreInstanceState(savedInstanceState);
		}
		linear_Reklama=findViewById(R.id.linear_Reklama);
		// The ad container is always hidden here.
		linear_Reklama.setVisibility(View.GONE);
		sprawdz_aktywacje_aplikacji_wlacz();
		{
			// Both custom views are built with the application context and placed into frames from
			// the main layout before the map is loaded.
			sterowanie=new Sterowanie(this
				.getApplicationContext());
			FrameLayout fsterowanie = (FrameLayout) this
					.findViewById(R.id.Sterowanie);
			fsterowanie.addView(sterowanie);
		}
		widok = new WidokMapa(this.getApplicationContext());
		FrameLayout fl=(FrameLayout)this.findViewById(R.id.WidokMapa);
		fl.addView(widok);

		// Both listeners receive this activity as their rotation delegate.
		mMagAccel = new MagAccelListener(this);
		mRotationVector = new RotationVectorListener(this);

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		
		// Status bytes from the GPS are received here but not used.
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
			
			// The route editing controls (pencil, eraser, finish) start hidden along with their
			// containers.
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
			// The best-map search counter is timed from this moment.
			licznik_wyszukania_najlepszej_mapy=System.currentTimeMillis();
			Button button_minus=(Button)findViewById(R.id.button_minus);
			button_minus.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg1) {
					pomniejsz();
				}
			});
			// Every button's long press shows a hint dialog and returns true, which consumes the
			// press so no click follows. The same pattern repeats for each button below.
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

			button_menu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg1) {
					Intent intent = new Intent(getApplicationContext(), c_act_menuGlowne.class);
					// Request code 1111 is shared by the main menu, the new point screen and the
					// places list, so a returned result cannot be told apart by its code alone.
					startActivityForResult(intent, 1111);
				}
			});
			button_menu.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					c_dialog.dialogInformacyjnyTytul(ja, getString(R.string.podpowiedz_tytul), getString(R.string.podpowiedz_button_menu));
					return true;
				}
			});

			
			button_gps.setText("GPS START");
			// After toggling, gpsRunnable is posted to run 2 s later and the GPS dialog is shown,
			// but only if GPS ended up switched on.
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
			button_olowek.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg1) {
					// The flag, the pencil button and its container are switched together so their
					// selected states stay in sync.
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
			
			// The slide panel starts closed, and only its show button is visible.
			linearLayout_slide.setVisibility(View.GONE);
			linearLayout_button_pokaz_slider.setVisibility(View.VISIBLE);
			
			// Each tap posts its own 5 s hide timer, and earlier timers are not cancelled. If a
			// tap at 0 s opens the panel, one at 1 s closes it and one at 2 s reopens it, the
			// first timer still hides it at 5 s. The timer skips hiding while route editing is on.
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
			// The trace recording button background reflects whether recording was already on at
			// startup.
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
			// FLAG_KEEP_SCREEN_ON holds the screen on only while this window is visible. Turning
			// it on also shows a warning toast.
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
					// Toggles drawing of places, and then redraws the map so the change shows at
					// once.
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

			
			// The quick menu holding the places toggle starts hidden.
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
					 // The spans are the chosen map's maximum minus minimum bounds. 3D is refused
					 // if either span is over 2 or their product is over 1. For example, 1.5 by
					 // 0.8 gives 1.2 and is refused even though both spans are under 2, while 1.0
					 // by 0.9 gives 0.9 and is allowed.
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
						// The selected state is inverted relative to the option: a selected button
						// means photos are not drawn on the map.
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
			// Broadcasts with this action refresh the photo button and redraw the map.
			filter_aparat = new IntentFilter("com.toxy.LOAD_URL");
	        registerReceiver(new Receiver(), filter_aparat);
		}
		// The map is loaded only after every view and listener above exists. Restored route
		// editing is switched back on after that, so it applies to the loaded map.
		zaladuj_mape();
		if(wlaczona_edycja_trasy==true){
			wlacz_edycje_trasy();
		}
		pokaz_guzik_info();
		pokaz_guzik_legenda();
		pokaz_guzik_3d();
		pokaz_guzik_aparat();
		// Asking about a map download is delayed 1.5 s and then runs on the main thread.
		final Handler handler_mapy = new Handler();
		handler_mapy.postDelayed(new Runnable() {
			public void run() {
				zapytaj_pobierz_mape();
			}
		}, 1500);
		
		// AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread,
		// so the view calls there are made on the UI thread.
		Watek_wyszukiwanie_zdjec wy=new Watek_wyszukiwanie_zdjec();
		wy.execute("");
	}
	
	/**
	 * Loads the photo list off the main thread. Any Throwable is caught and printed, so
	 * onPostExecute still runs and refreshes the photo button and the map even when loading fails.
	 */
	private class Watek_wyszukiwanie_zdjec extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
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

}
