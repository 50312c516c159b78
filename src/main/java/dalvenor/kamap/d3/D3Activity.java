/*
 * Runs a 3D terrain view with touch controls and a compass-driven "panorama" mode. onCreate wires
 * the buttons and shows a progress dialog, then 300 ms later starts Watek_asynchroniczny. That
 * task reads or builds elevation data off the UI thread and then adds the GL surface view on it.
 * In panorama mode, sensor callbacks smooth the device heading and pitch. Both onRotationUpdate
 * and a 20 ms Handler loop then start or stop camera rotation so the camera follows them. Static
 * flags in c_Opcje (stop3d, widok3Daktywny, zamknij) coordinate loading, cancellation and
 * finishing with the rest of the app.
 */
package dalvenor.kamap.d3;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.Scanner;

import dalvenor.kamap.c_mapa_data;
import dalvenor.kamap.d3.rotationvectorcompass.MagAccelListener;
import dalvenor.kamap.d3.rotationvectorcompass.Matrix4;
import dalvenor.kamap.d3.rotationvectorcompass.OrientationCalculator;
import dalvenor.kamap.d3.rotationvectorcompass.OrientationCalculatorImpl;
import dalvenor.kamap.d3.rotationvectorcompass.RotationUpdateDelegate;
import dalvenor.kamap.d3.rotationvectorcompass.RotationVectorListener;
import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

/**
 * Implementing RotationUpdateDelegate lets MagAccelListener and RotationVectorListener call back
 * into onRotationUpdate and onAccuracy.
 */
public class D3Activity extends Activity implements RotationUpdateDelegate {
	/**
	 * Output arrays passed to the calibration call in odczytGPS; no shown code assigns them.
	 */
	double pozycja_m_x[];
	double pozycja_m_y[];
	boolean gpsUstalonePolozenie = false;
	D3Activity ja;
	FrameLayout fl;
	PowerManager pm;
	/**
	 * Settings shared through statics; wczytajUstawienia3D and zapiszUstawienia3D read and write
	 * vDistanceValue, texQualityValue, posMarkerValue, ambientLightValue and podbicie as five
	 * lines in that order, and meshDensity is not part of that file.
	 */
	public static String vDistanceValue = "5";
	public static String meshDensity = "0";
	public static String texQualityValue = "1";
	public static String posMarkerValue = "0";
	public static String ambientLightValue = "1";
	public static String podbicie = "0";
	private static final DecimalFormat degreeFormat = new DecimalFormat("##0.00\u00b0");
	/**
	 * Replaced with a fresh instance in d3_surfaceStart and handed to MyGlSurfaceView, so the view
	 * always gets the instance whose data was just read.
	 */
	c_wysokosci alt = new c_wysokosci();

	MyGlSurfaceView myGlSurf;
	Button button_sloneczko, button_d3_panaorama;
	LinearLayout linearLayout_button_sloneczko, linearLayout_button_d3_panaorama;
	TextView text_predkosc;
	ProgressDialog progressDialog;
	public CheckBox dontShowAgain;
	View eulaLayout;

	private MagAccelListener mMagAccel; // Magnetic-accelerometer.
	private RotationVectorListener mRotationVector; // Sensor RotationVector
	private SensorManager mSensorManager;
	private Matrix4 mRotationMatrix = new Matrix4(); // Calculated orientation
														// transformation.
	private int mDisplayRotation = 0; // Display rotation. For screen
										// orientation changes.

	boolean bObrotPoziom = false;
	/**
	 * While bObrotPoziom is true, bKierunekObrotPoziom records which horizontal rotation is
	 * running: true for right, false for left.
	 */
	boolean bKierunekObrotPoziom = false;
	boolean bObrotPion = false;
	boolean bKierunekObrotPion = false;

	/**
	 * Drives obsluzObrotRunnable on the UI thread; the runnable reposts itself until stopObrot
	 * removes it.
	 */
	private Handler mHandler_obrot = new Handler();
	private int czas_odswiezenia_obrotu = 20; // w milisekundach
	/**
	 * Compared against c_Opcje.czas_ostatniego_przesuniecia, which grows by
	 * czas_odswiezenia_obrotu per tick, so the camera is recentred roughly every 250 ticks of 20
	 * ms.
	 */
	private long czas_przestawienia_miejsca = 5 * 1000; // 5 sekund

	/**
	 * Panorama toggle state; onResume restarts rotation when it is still true, because onPause
	 * stops it.
	 */
	boolean wlaczone_d3_panaorama = false;
	boolean wlaczone_niewylaczanie = false;

	/**
	 * SharedPreferences file holding the "don't show again" keys of the panorama and options intro
	 * dialogs.
	 */
	public static final String PREFS_NAME = "MyPrefsFile1";

	private OrientationCalculator mOrientationCalculator = new OrientationCalculatorImpl();
	/**
	 * Filled by OrientationCalculator; index 0 is treated as a heading in degrees on a 0–360
	 * circle, index 1 as pitch, which is negated before smoothing.
	 */
	float[] mDerivedDeviceOrientation = { 0, 0, 0 };
	/**
	 * Smoothed heading in 0–360 and smoothed pitch; these are the targets that wykonujObrotPoziom
	 * and wykonujObrotPion steer the camera toward.
	 */
	double katSredni = 0;
	double katSredniPion = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.gc();
		super.onCreate(savedInstanceState);
		ja = this;

		// The instance is discarded, so the constructor is called only for its effect on c_Opcje's
		// static state, which the rest of onCreate reads.
		new c_Opcje(getApplicationContext());
		// When playback is pending, the playback screen is launched, but this activity still
		// finishes its own setup below.
		if(c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()){
			startActivity(new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class)); 	
		}
		
	       // requestWindowFeature must come before setContentView, otherwise Android throws.
	       this.requestWindowFeature(getWindow().FEATURE_NO_TITLE);
	        
		// Settings are loaded before the layout and the renderer use the static values; the status
		// code is ignored.
		wczytajUstawienia3D();

		setContentView(R.layout.activity_d3);

		Button btnPlus = (Button) findViewById(R.id.button_glPlus);
		Button btnMinus = (Button) findViewById(R.id.button_glMinus);
		Button buttonScreen = (Button) findViewById(R.id.Button_right);
		Button buttonScreen9 = (Button) findViewById(R.id.Button_left);
		Button buttonScreen10 = (Button) findViewById(R.id.button_up);
		Button buttonScreen11 = (Button) findViewById(R.id.Button_down);
		Button buttonCel = (Button) findViewById(R.id.cel);
		 button_sloneczko = (Button) findViewById(R.id.button_sloneczko);
		linearLayout_button_sloneczko = (LinearLayout) findViewById(R.id.linearLayout_button_sloneczko);
		text_predkosc = (TextView) findViewById(R.id.text_predkosc);
		// Paired with stopGPSTymczasowo in onPause and startGPSTymczasowo in onResume.
		c_Opcje.gpsOpcje.startGPSTymczasowo();

		Button button_opcje = (Button) findViewById(R.id.button_d3_opcje);
		button_opcje.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Every control acts only when the renderer reports can_play.
				if (myGlSurf.renderer.can_play) {
					startActivityForResult(new Intent(getApplicationContext(),
							MyPreferenceList.class), 3333);
					// koniec marks the 3D view as stopped and finishes this activity straight
					// after the options screen is launched with request code 3333.
					koniec();
				}
			}
		});

		btnPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				if (myGlSurf.renderer.can_play) {
					int zoom = myGlSurf.renderer.getZoomLevel();
					// The plus button decrements the renderer's zoom level and the minus button
					// increments it.
					zoom--;
					myGlSurf.renderer.setZoomLevel(zoom);
				}
			}
		});

		buttonCel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				if (myGlSurf.renderer.can_play) {
					myGlSurf.renderer.centerCameraPosition();
				}
			}
		});

		btnMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				if (myGlSurf.renderer.can_play) {
					int zoom = myGlSurf.renderer.getZoomLevel();
					zoom++;
					myGlSurf.renderer.setZoomLevel(zoom);
				}
			}
		});

		// Hold-to-rotate: ACTION_DOWN starts and ACTION_UP stops the camera rotation, and
		// returning true consumes both events; any other action returns false.
		buttonScreen.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (myGlSurf.renderer.can_play) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						myGlSurf.renderer.cam.StartRotateRight();
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {

						myGlSurf.renderer.cam.StopRotateRight();
						return true;
					}
				}
				return false;
			}
		});

		buttonScreen9.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (myGlSurf.renderer.can_play) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						myGlSurf.renderer.cam.StartRotateLeft();
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						myGlSurf.renderer.cam.StopRotateLeft();
						return true;
					}
				}
				return false;
			}
		});

		buttonScreen10.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (myGlSurf.renderer.can_play) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						myGlSurf.renderer.cam.StartRotateUP();
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						myGlSurf.renderer.cam.StopRotateUP();
						return true;
					}
				}
				return false;
			}
		});

		buttonScreen11.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (myGlSurf.renderer.can_play) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						myGlSurf.renderer.cam.StartRotateDOWN();
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						myGlSurf.renderer.cam.StopRotateDOWN();
						return true;
					}
				}
				return false;
			}
		});

		buttonScreen9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				if (myGlSurf.renderer.can_play) {
					int zoom = myGlSurf.renderer.getZoomLevel();
					zoom++;
					myGlSurf.renderer.setZoomLevel(zoom);
				}
			}
		});

		// The dialog is also published through c_Opcje.progressDialog, and stop3d is reset so a
		// previous cancel does not abort this load.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.d3_act_ladowanie_danych));
		c_Opcje.progressDialog = progressDialog;
		c_Opcje.stop3d = false;
		// Back only sets c_Opcje.stop3d, which onPostExecute checks to skip building the view and
		// finish. Returning true for every key keeps keys from dismissing the dialog themselves.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					c_Opcje.stop3d = true;
				}
				return true;
			}
		});
		Handler handler_mapy = new Handler();

		// Loading starts 300 ms after onCreate instead of inside it.
		handler_mapy.postDelayed(new Runnable() {
			@Override
			public void run() {
				new Watek_asynchroniczny(getApplicationContext()).execute("");
			}
		}, 300);

		// Both listeners are created here, but applySensors registers only mMagAccel.
		mMagAccel = new MagAccelListener(this);
		mRotationVector = new RotationVectorListener(this);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		LinearLayout linearLayout_predkosc = (LinearLayout) findViewById(R.id.linearLayout_predkosc);
		// The speed panel is hidden in this view.
		linearLayout_predkosc.setVisibility(View.GONE);
		button_d3_panaorama = (Button) findViewById(R.id.button_d3_panaorama);
		linearLayout_button_d3_panaorama = (LinearLayout)  findViewById(R.id.linearLayout_button_d3_panaorama);
		button_d3_panaorama.setSelected(false);
		
		button_d3_panaorama.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView2) {
				if (myGlSurf.renderer.can_play) {
					// dialogPanorama returns true when it showed its intro dialog, whose buttons
					// call startObrot; otherwise rotation starts immediately.
					if (wlaczone_d3_panaorama == false) {
						wlaczone_d3_panaorama = true;
						button_d3_panaorama.setSelected(true);
						linearLayout_button_d3_panaorama.setSelected(true);
					
						if (dialogPanorama() == false) {
							startObrot();
						}
					} else {
						wlaczone_d3_panaorama = false;
						button_d3_panaorama.setSelected(false);
						linearLayout_button_d3_panaorama.setSelected(false);
						stopObrot();
					}
				}
			}
		});
		
			// Keep-screen-on toggle: it adds or clears FLAG_KEEP_SCREEN_ON on the window and
			// mirrors the state in the selected look of the button and its layout.
			wlaczone_niewylaczanie = false;
			button_sloneczko.setSelected(false);
			
			button_sloneczko.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView2) {
					if (wlaczone_niewylaczanie) {
						// wylacz
						wlaczone_niewylaczanie = false;
						button_sloneczko.setSelected(false);
						linearLayout_button_sloneczko.setSelected(false);
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					} else {
						wlaczone_niewylaczanie = true;
						button_sloneczko.setSelected(true);
						linearLayout_button_sloneczko.setSelected(true);
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						Toast.makeText(getApplicationContext(), R.string.usypianie_ostrzezenie, Toast.LENGTH_LONG).show();
					}
				}
			});

            // Whether this toggle is visible depends on c_Opcje.usypiaj.
            pokaz_guzik_usypiania();
			
			// Receives screen on/off broadcasts; pm is later used in onStop to tell a screen-off
			// stop apart from leaving the view.
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			BroadcastReceiver mReceiver = new ScreenReceiver();
			registerReceiver(mReceiver, filter);
			pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	}

    /**
     * Shows the keep-screen-on control only when c_Opcje.usypiaj is true, otherwise removes it
     * from the layout.
     */
    public void pokaz_guzik_usypiania(){
        if(c_Opcje.usypiaj == true){
            linearLayout_button_sloneczko.setVisibility(View.VISIBLE);
        }
        else {
            linearLayout_button_sloneczko.setVisibility(View.GONE);
        }
    }

    public void schowaj_guzik_usypiania(){
        linearLayout_button_sloneczko.setVisibility(View.GONE);
    }
	



	/**
	 * Runs on the AsyncTask background thread and returns true once elevation data has been read.
	 * If reading fails, the map file is loaded and an elevation file is created from its aspect
	 * ratio. When creation returns 1 the data is read again, and a failed second read returns
	 * false. Any Throwable returns false.
	 */
	boolean d3_surfaceStart() {
		boolean rezultat = false;
		try {
			
			alt = new c_wysokosci();

			if (alt.czytaj_dane() == false) {

				// stworz plik :

				c_mapa_data map = new c_mapa_data();
				map.plik_mapy = c_Opcje.wybranaMapa.sciezka + c_Opcje.wybranaMapa.plik_mapy;

				try {
					map.wczytaj_mape();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Height over width of the map's zoom level at index 1, cast to float before
				// dividing; an image of 1000 by 2000 gives 0.5.
				float stosunek = (float) map.powiekszenia[1].wys_obraz / map.powiekszenia[1].szer_obraz;

				int zwrot = alt.utworz_plik_wysokosci(stosunek);
				// Only a return of 1 triggers the second read; any other code falls through and
				// still reports success.
				if (zwrot == 1) {
					if (alt.czytaj_dane() == false) {
						rezultat = false; // blad odczytu pliku wysokosci
						return rezultat;
					}
				}
			}
				
			rezultat = true;
		} catch (Throwable e) {
		}

		return rezultat;
			
	}
	
	/**
	 * Called from onPostExecute on the UI thread; it builds and attaches the GL view only when the
	 * load was not cancelled, and any error leaves the view absent.
	 */
	void d3_surfaceKoniec() {
		try {
			if (c_Opcje.stop3d == false) {
				myGlSurf = new MyGlSurfaceView(ja, alt);

				fl = (FrameLayout) findViewById(R.id.WidokMapa);
				fl.addView(myGlSurf);
			}
		} catch (Throwable e) {
		}
	}
	
	private void stopOrientation() {
        // Stop the screen from changing orientation by locking
        // the current one.

        // Retrieve the current rotation of the display.
        int orientation = this.getResources().getConfiguration().orientation;
        // Locks the current orientation so a rotation during loading does not recreate the
        // activity. Portrait maps to PORTRAIT at rotation 0 or 270, otherwise REVERSE_PORTRAIT;
        // landscape maps to LANDSCAPE at rotation 0 or 90, otherwise REVERSE_LANDSCAPE.
        int rotation = this.getWindowManager().getDefaultDisplay().getOrientation();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        } else {
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }
    }
    
    private void startOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
    

	@Override
	protected void onStart() {
		super.onStart();
	}

	// Funkcje wczytywania i zapisu ustawien d3

	public static int wczytajUstawienia3D() {
		
		// Returns 1 only when the file is missing and 0 otherwise. Any exception, such as
		// NoSuchElementException when the file has fewer than five lines, is swallowed, so values
		// read before the failure are kept and the rest keep their defaults.
		try {
			String plik = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Kamap/d3v2.cfg";

			File file = new File(plik);
			if (file.exists() == false)
				return 1; // 1 oznacza brak pliku

			Scanner in = null;
			try {
				in = new Scanner(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			Log.i("FILE", "Plik otwarty do odczytu!");

			vDistanceValue = in.nextLine();
			Log.i("FILE", "Odczytana wartosc: " + vDistanceValue);

			texQualityValue = in.nextLine();
			Log.i("FILE", "Odczytana wartosc: " + texQualityValue);


			posMarkerValue = in.nextLine();
			Log.i("FILE", "Odczytana wartosc: " + posMarkerValue);

			ambientLightValue = in.nextLine();
			Log.i("FILE", "Odczytana wartosc: " + ambientLightValue);

			podbicie = in.nextLine();
			Log.i("FILE", "Odczytana wartosc: " + podbicie);

			in.close();
		} catch (Throwable e) {
		}
		
		return 0;
	}

	public static void zapiszUstawienia3D() {
		// Overwrites the file with the five values in the same order wczytajUstawienia3D reads
		// them; all errors are swallowed.
		try {
			String plik = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Kamap/d3v2.cfg";
			PrintWriter pw = null;

			try {
				pw = new PrintWriter(plik);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			pw.println(vDistanceValue);
			pw.println(texQualityValue);
			pw.println(posMarkerValue);
			pw.println(ambientLightValue);
			pw.println(podbicie);
			pw.close();
		} catch (Throwable e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops GPS, sensors and the rotation loop together; onResume restarts GPS and, in
		// panorama mode, the rotation loop.
		try {
			c_Opcje.gpsOpcje.stopGPSTymczasowo();

			stopSensors();
			stopObrot();
		} catch (Throwable e) {
		}
	}

	@Override
	public void onStop() {
		Log.i("kat", "onStop");
		super.onStop();
		// A stop while the screen is on, or after the view was marked inactive, finishes the
		// activity; a stop caused by the screen turning off keeps it alive.
		if (pm.isScreenOn() || c_Opcje.widok3Daktywny==false) {
			koniec();
		}
	}

	@Override
	public void onBackPressed() {
		// The flag is cleared before super.onBackPressed so code reacting to the finish already
		// sees the view as inactive.
		c_Opcje.widok3Daktywny = false;
		super.onBackPressed();
		koniec();
	}

	/**
	 * Sets stop3d so a load still in progress bails out in onPostExecute, and returns result code
	 * 3333 with "funkcja" set to "nic" before finishing.
	 */
	void koniec() {
		c_Opcje.stop3d = true;
		c_Opcje.widok3Daktywny = false;
		Intent dane = new Intent();
		dane.putExtra("funkcja", "nic");
		setResult(3333, dane);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		c_Opcje.gpsOpcje.startGPSTymczasowo();

		// c_Opcje.zamknij is a global request to close, honoured every time the activity resumes.
		if (c_Opcje.zamknij) {
			finish();
		}
		
		if(wlaczone_d3_panaorama){
			startObrot();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent paramIntent) {
		super.onActivityResult(requestCode, resultCode, paramIntent);
		// When the options screen (request 3333) returns, settings are saved and the activity is
		// started again with its own intent so the view picks them up.
		if (requestCode == 3333) {
			try {
				zapiszUstawienia3D();
				startActivity(getIntent());
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Returns 1 when the GPS provider is enabled and 0 when it is disabled.
	 */
	public int checkGpsStatus() {
		int wylaczony = 0;
		int widoczny = 1;

		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean statusOfGPS = manager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (statusOfGPS == false) {
			return wylaczony;
		}
		return widoczny;
	}

	/**
	 * Flips the GPS on or off; turning it off also drops the local fix flag.
	 */
	public void stop_start_GPS() {

		if (c_Opcje.gpsOpcje.gpsWlacz) {
			c_Opcje.gpsOpcje.wylaczGPS();
			gpsUstalonePolozenie = false;
		} else {
			c_Opcje.gpsOpcje.wlaczGPS();
		}
	}

	public void odczytGPS() {
		try {
			// Copies the latest GPS coordinates into the global map position and asks the
			// calibration data to project them onto the map image; failures are ignored.
			double sz_gps = c_Opcje.gpsOpcje.sz_gpsOpcje;
			double dl_gps = c_Opcje.gpsOpcje.dl_gpsOpcje;
			c_Opcje.mapaDlugosc = dl_gps;
			c_Opcje.mapaSzerokosc = sz_gps;
			c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku(pozycja_m_x, pozycja_m_y, sz_gps,dl_gps);		
		} catch (Throwable e) {
		}
	}
    
    /**
     * Sensor callback that stores the matrix, derives orientation for the current display
     * rotation, updates both smoothed angles and steers the camera at once, in addition to the 20
     * ms loop.
     */
    @Override
    public void onRotationUpdate(float[] newMatrix)
    {
		// Keep up to date with the rotation of the device.
        mRotationMatrix.set(newMatrix);

        mOrientationCalculator.getOrientation(mRotationMatrix, mDisplayRotation, mDerivedDeviceOrientation);

		// Exponential smoothing, where each reading moves the average halfway toward it the
		// shorter way round. A jump from 0 to 40 gives 20, then 30, then 35 on repeated readings.
		katSredni = normalizaca_kata(katSredni + 0.5 * roznica_katow(mDerivedDeviceOrientation[0], katSredni));
		// Pitch uses a 0.7 factor with no wrap-around; a jump from 0 to 10 gives 7, then 9.1, then
		// 9.73.
		katSredniPion += 0.7 * (-mDerivedDeviceOrientation[1] - katSredniPion);
		
        wykonujObrotPoziom();
		wykonujObrotPion();
    }

    /** Register for sensor updates. */
    private void applySensors(boolean useRV) {
        // Unregister all sensors and then attach the magnetic-accelerometer sensors
        mSensorManager.unregisterListener(mMagAccel);
        mSensorManager.unregisterListener(mRotationVector);

        // Retrieve the current rotation of the display to reconfigure
        // app's coordinate system appropriately.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // getRotation exists from API 8; older devices fall back to getOrientation.
        mDisplayRotation = Build.VERSION.SDK_INT >= 8 ? display.getRotation() : display.getOrientation();

        // Enable hardware acceleration of the window
        if (Build.VERSION.SDK_INT >= 14) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // Both the accelerometer and the magnetic field feed MagAccelListener at game rate; this
        // pair is what produces the rotation updates.
        mSensorManager.registerListener(mMagAccel,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(mMagAccel,
                mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_GAME);
    }

    /** Stops all sensors. */
    private void stopSensors() {
        mSensorManager.unregisterListener(mMagAccel);
        mSensorManager.unregisterListener(mRotationVector);
    }

	/**
	 * Steers the horizontal camera angle toward katSredni with hysteresis. Rotation starts at a
	 * difference of 3° or more and stops below 3°. A negative difference turns right and a
	 * positive one turns left. For a heading of 100 and a map angle of 90 the difference is 10, so
	 * rotation goes left at fast speed; at 4 it continues slowly, and at 2 it stops.
	 */
	void wykonujObrotPoziom() {

		double katMapy = normalizujKatMapy(myGlSurf.renderer.cam.getAngleXY());
		double roznica = roznica_katow(katSredni, katMapy);

		double prog = 3;

		double roznicaABS = Math.abs(roznica);

		if (bObrotPoziom) {
			// obrot jest wlaczony

			if (roznicaABS < prog) {
				// stop obrot

				if (bKierunekObrotPoziom) {
					// wlaczony obrot w prawo , zatrzymaj
					myGlSurf.renderer.cam.StopRotateRight();
				} else {
					// wlaczony obrot w lewo, zatrzymaj
					myGlSurf.renderer.cam.StopRotateLeft();
				}
				bObrotPoziom = false;
			} else {
				// zmiana kierunku obrotu już wlaczonego obrotu

				if (roznica < 0) {
					// wlacz obrot w prawo
					if (bKierunekObrotPoziom == false) {
						// Reversing direction stops the opposite rotation first, so both never run
						// at once.
						myGlSurf.renderer.cam.StopRotateLeft();
						StartRotateRight(roznicaABS);
						bKierunekObrotPoziom = true;
					} else {
						StartRotateRight(roznicaABS);
					}
				} else {
					if (bKierunekObrotPoziom) {
						myGlSurf.renderer.cam.StopRotateRight();
						StartRotateLeft(roznicaABS);
						bKierunekObrotPoziom = false;
					} else {
						StartRotateLeft(roznicaABS);
					}
				}
			}
		} else {
			// obrot wylaczony (pocz. obrotu)

			if (roznicaABS >= prog) {
				// sa spelnione warunki do wlaczenia obrotu

				if (roznica < 0) {
					StartRotateRight(roznicaABS);
					bKierunekObrotPoziom = true;
				} else {
					StartRotateLeft(roznicaABS);
					bKierunekObrotPoziom = false;
				}
				bObrotPoziom = true;
			}
		}
	}

	/**
	 * Uses full speed when more than 5° remain and the slow variant otherwise; StartRotateLeft
	 * uses the same threshold.
	 */
	void StartRotateRight(double roznicaABS) {
		double zwolnij = 5;

		if (roznicaABS > zwolnij) {
			myGlSurf.renderer.cam.StartRotateRight();
		} else {
			myGlSurf.renderer.cam.StartRotateRightSlow();
		}
	}

	void StartRotateLeft(double roznicaABS) {
		double zwolnij = 5;

		if (roznicaABS > zwolnij) {
			myGlSurf.renderer.cam.StartRotateLeft();
		} else {
			myGlSurf.renderer.cam.StartRotateLeftSlow();
		}
	}

	// Obsluga obrotu pionowego

	void wykonujObrotPion() {

		// Pitch targets below 0 are clamped to 0. Rotation stops below 5° and starts only above
		// 5°; the fast-speed thresholds are 8° for up and 10° for down.
		double katPion = normalizujKatPion(myGlSurf.renderer.cam.getAngleYZ());
		double katMierzony = katSredniPion;
		if (katMierzony < 0) {
			katMierzony = 0;
		}

		double roznica = roznica_katow(katMierzony, katPion);

		double prog = 5;

		double roznicaABS = Math.abs(roznica);

		if (bObrotPion) {
			// obrot jest wlaczony

		}
		if (bKierunekObrotPion) {
			// obrot w gore

		}
		// The camera's own rotation state is queried here instead of a local flag.
		boolean RU = myGlSurf.renderer.cam.StateRotateUP();
		boolean RD = myGlSurf.renderer.cam.StateRotateDOWN();

		if (RU || RD) {
			if (roznicaABS < prog) {
				myGlSurf.renderer.cam.StopRotateUP();
				myGlSurf.renderer.cam.StopRotateDOWN();

			} else {
				// A positive difference means up. An up rotation that is already running is left
				// at its current speed, and only a running down rotation is switched; the down
				// branch mirrors this.
				if (roznica > 0) {
					// obrot w gore

					if (RD) {
						myGlSurf.renderer.cam.StopRotateDOWN();
						StartRotateUP(roznicaABS);
					}

					if (RU == false) {
						myGlSurf.renderer.cam.StopRotateDOWN();
						StartRotateUP(roznicaABS);
					}

				} else {
					// obrot w dol

					if (RU) {
						myGlSurf.renderer.cam.StopRotateUP();
						StartRotateDOWN(roznicaABS);
					}
					if (RD == false) {
						myGlSurf.renderer.cam.StopRotateUP();
						StartRotateDOWN(roznicaABS);
					}
				}
			}
		} else {
			// nie obraca się w pionie

			if (roznicaABS > prog) {
				if (roznica > 0) {
					StartRotateUP(roznicaABS);
				} else {
					StartRotateDOWN(roznicaABS);
				}
			}
		}
	}

	/**
	 * Full speed above 8° and the slow variant at 8° or less.
	 */
	void StartRotateUP(double roznicaABS) {
		double zwolnij = 8;

		if (roznicaABS > zwolnij) {
			myGlSurf.renderer.cam.StartRotateUP();
		} else {
			myGlSurf.renderer.cam.StartRotateUPSlow();
		}
	}

	/**
	 * Full speed above 10° and the slow variant at 10° or less.
	 */
	void StartRotateDOWN(double roznicaABS) {
		double zwolnij = 10;

		if (roznicaABS > zwolnij) {
			myGlSurf.renderer.cam.StartRotateDOWN();
		} else {
			myGlSurf.renderer.cam.StartRotateDOWNSlow();
		}
	}

	/**
	 * Stops both directions and clears the flag, so the next tick of wykonujObrotPoziom starts
	 * from the idle branch.
	 */
	void stopObrotPoziom() {
		try {
			myGlSurf.renderer.cam.StopRotateLeft();
			myGlSurf.renderer.cam.StopRotateRight();
			bObrotPoziom = false;
		} catch (Throwable e) {
		}
	}

	void stopObrotPion() {
		try {
			myGlSurf.renderer.cam.StopRotateUP();
			myGlSurf.renderer.cam.StopRotateDOWN();
			bObrotPion = false;
		} catch (Throwable e) {
		}
	}

	/**
	 * Stops sensors and both rotation axes and removes the pending loop callback; each step is
	 * wrapped so one failure does not skip the rest.
	 */
	void stopObrot() {
		try {
			stopSensors();
			stopObrotPoziom();
			stopObrotPion();
			mHandler_obrot.removeCallbacks(obsluzObrotRunnable);
		} catch (Throwable e) {
		}
	}

	void startObrot() {
		// Registers sensors and recentres the camera before the first tick, which runs 20 ms
		// later; the GPS recentre counter is reset to 0.
		applySensors(true);
		bObrotPoziom = false;
		bObrotPion = false;

		myGlSurf.renderer.centerCameraPosition();

		mHandler_obrot.postDelayed(obsluzObrotRunnable,
				czas_odswiezenia_obrotu);

		c_Opcje.czas_ostatniego_przesuniecia = 0;
	}

	/**
	 * Each tick steers both axes, reposts itself for 20 ms later and adds 20 to the shared
	 * counter. When the counter exceeds 5000 it resets, and the camera is recentred if GPS has a
	 * fix and is switched on.
	 */
	public Runnable obsluzObrotRunnable = new Runnable() {
		public void run() {

			wykonujObrotPoziom();
			wykonujObrotPion();

			mHandler_obrot.postDelayed(obsluzObrotRunnable,
					czas_odswiezenia_obrotu);

			c_Opcje.czas_ostatniego_przesuniecia += czas_odswiezenia_obrotu;

			if (c_Opcje.czas_ostatniego_przesuniecia > czas_przestawienia_miejsca) {

				c_Opcje.czas_ostatniego_przesuniecia = 0;
	
				if (c_Opcje.gpsOpcje.gpsUstalonePolozenie()) {
					if (c_Opcje.gpsOpcje.gpsWlacz) {				
						myGlSurf.renderer.centerCameraPosition();				
					}
				}

			}
		}
	};

	/**
	 * Signed difference source minus target, folded once into the range -180 to 180; for 350 and
	 * 10 it gives 340, folded to -20, the shorter way round.
	 */
	double roznica_katow(double sourceA, double targetA) {

		double a = sourceA - targetA;

		if (a > 180) {
			a = a - 360;
		}
		if (a < -180) {
			a = a + 360;
		}

		return a;
	}

	/**
	 * A single wrap into 0–360: 370 becomes 10, -5 becomes 355, and 360 stays 360. Inputs more
	 * than one turn out of range stay out of range.
	 */
	double normalizaca_kata(double k) {
		if (k > 360) {
			k = k - 360;
		}

		if (k < 0) {
			k = k + 360;
		}
		return k;
	}

	double normalizujKatMapy(double k) {

		// Maps the camera's XY value to degrees: 1.5 gives 0; 2.0 gives (0.5/2) % 1 = 0.25,
		// negated and scaled to -90. The map's calibration offset is then added before wrapping.
		// Java's % keeps the sign of its left operand.
		k = ((k - 1.5) / 2) % 1;
		k = k * -1.0;
		k = 360 * k;

		k = k + c_Opcje.dane_kalibracji.kat_odchylenie_mapy;

		return normalizaca_kata(k);
	}

	/**
	 * Linear mapping from the camera's YZ value, where 0.1 gives 90°, 0.38 gives 0° and 0.24 gives
	 * 45°. Values above 0.38 go negative and wrap to near 360.
	 */
	double normalizujKatPion(double k) {
		double max = 0.38;
		double min = 0.1;
			double roznica = (max - min);
			
			
			k = (1 - ((k - min) / roznica)) * 90;
			

		return normalizaca_kata(k);
	}

	/**
	 * Called from the sensor listener on the accuracy callback; the calibration dialog it opens
	 * rate-limits itself.
	 */
	@Override
	public void onAccuracy() {
		dialog_kalibracji();
		
	}

	/**
	 * onPreExecute locks orientation on the UI thread, doInBackground loads elevation data, and
	 * onPostExecute attaches the view, closes the progress dialog and handles failure or
	 * cancellation.
	 */
	private class Watek_asynchroniczny extends AsyncTask<String, Void, String> {
		private Context context;
		boolean rezultat = false;

		public Watek_asynchroniczny(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			rezultat = d3_surfaceStart();

			return null;
		}

		@Override
		protected void onPreExecute() {

			stopOrientation();
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPostExecute(String result) {

			// The view and intro dialog appear only when loading succeeded and Back was not
			// pressed. The progress dialog is dismissed in every case, and a cancel or failure
			// finishes the activity.
			if (c_Opcje.stop3d == false && rezultat == true) {
				d3_surfaceKoniec();
				dialogWejsciowy();
			}
			progressDialog.dismiss();
			stopOrientation();

			if (rezultat == false) {
				Toast.makeText(c_Opcje.context, R.string.d3_act_blad_ladowania,
						Toast.LENGTH_LONG).show();
			}
			if (c_Opcje.stop3d || rezultat == false) {
				koniec();
			}

		}
	}

	/**
	 * Shows the compass calibration hint at most once per 20 minutes, tracked in the shared
	 * c_Opcje.czas_kalibracji.
	 */
	private void dialog_kalibracji() {

		long obecny_czas = System.currentTimeMillis();
		// 1200000 / (1000*60) = 20 minut

		if ((obecny_czas - c_Opcje.czas_kalibracji) >= 1200000) {
			c_Opcje.czas_kalibracji = obecny_czas;

			final Dialog dialog = new Dialog(ja, R.style.KZAlertDialogTheme);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor( R.color.color_dialog_becgroud) ));
			dialog.setContentView(R.layout.dialog_2b);
			dialog.setCancelable(true);

			LinearLayout layout = (LinearLayout) dialog
					.findViewById(R.id.LinearLayout_temat);

			((TextView) dialog.findViewById(R.id.TextView_temat))
					.setText(R.string.kompas_kalibracja_tytul);
			((TextView) dialog.findViewById(R.id.TextView_wiadomosc))
					.setText(R.string.kompas_kalibracja);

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

			Button button_right = (Button) dialog
					.findViewById(R.id.button_right);
			button_right.setText(R.string.d3_act_nie_pokazuj);
			button_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			dialog.show();
			// The second button is hidden after showing, so only the "next" button is offered.
			button_right.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true when the panorama intro was shown. Both buttons start rotation, and the right
	 * one also stores "skipMessage" as "checked" so the dialog is not shown again.
	 */
	private boolean dialogPanorama() {
		boolean wynik = false;

		// Mode 0 is MODE_PRIVATE; any value other than "checked", including the missing-key
		// default, shows the dialog.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		String skipMessage = settings.getString("skipMessage", "NOT checked");

		if (!skipMessage.equals("checked")) {
			final Dialog dialog = new Dialog(ja, R.style.KZAlertDialogTheme);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor( R.color.color_dialog_becgroud) ));
			dialog.setContentView(R.layout.dialog_2b);
			dialog.setCancelable(true);

			LinearLayout layout = (LinearLayout) dialog
					.findViewById(R.id.LinearLayout_temat);

			((TextView) dialog.findViewById(R.id.TextView_temat))
					.setText("Panorama 3D");
			((TextView) dialog.findViewById(R.id.TextView_wiadomosc))
					.setText(R.string.d3_act_opis_dialog_panorama);

			ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);
			img.setImageDrawable(getResources().getDrawable(R.drawable.panorama));

			Button button_left = (Button) dialog.findViewById(R.id.button_left);
			button_left.setText(R.string.dalej);
			button_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startObrot();
					dialog.dismiss();
				}
			});

			Button button_right = (Button) dialog
					.findViewById(R.id.button_right);
			button_right.setText(R.string.d3_act_nie_pokazuj);
			button_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					SharedPreferences settings = getSharedPreferences(
							PREFS_NAME, 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("skipMessage", "checked");
					editor.commit();

					startObrot();
					dialog.dismiss();
				}
			});

			dialog.show();

			wynik = true;
		}

		return wynik;
	}

	/**
	 * Options intro shown after a successful load unless "skipMessage_opcje3d" is "checked"; its
	 * return value is ignored by the caller.
	 */
	private boolean dialogWejsciowy() {
		boolean wynik = false;

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		String skipMessage = settings.getString("skipMessage_opcje3d",
				"NOT checked");

		if (!skipMessage.equals("checked")) {
			final Dialog dialog = new Dialog(ja, R.style.KZAlertDialogTheme);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor( R.color.color_dialog_becgroud) ));
			dialog.setContentView(R.layout.dialog_2b);
			dialog.setCancelable(true);

			((TextView) dialog.findViewById(R.id.TextView_temat))
					.setText(R.string.d3_act_dialog_opcje_tytul);
			((TextView) dialog.findViewById(R.id.TextView_wiadomosc))
					.setText(R.string.d3_act_dialog_opcje_opis);

			ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);
			img.setImageDrawable(getResources().getDrawable( R.drawable.opcje_dialog));

			Button button_left = (Button) dialog.findViewById(R.id.button_left);
			button_left.setText(R.string.dalej);
			button_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			Button button_right = (Button) dialog
					.findViewById(R.id.button_right);
			button_right.setText(R.string.d3_act_nie_pokazuj);
			button_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					SharedPreferences settings = getSharedPreferences(
							PREFS_NAME, 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("skipMessage_opcje3d", "checked");
					editor.commit();

					dialog.dismiss();
				}
			});

			dialog.show();

			wynik = true;
		}

		return wynik;
	}
}
