/*
 * Shows a compass that points from the current position to the selected geocache, with its
 * distance and the GPS accuracy. The heading comes either from the accelerometer and magnetometer
 * listeners, through onRotationUpdate, or from the GPS course, depending on
 * c_Opcje.kompasMagnetyczny. Sensor callbacks only write mojestopnie_p. czytajKompasRunnable then
 * polls on a Handler every czas_aktywacji ms: it refreshes position and text, copies the heading
 * into mojestopnie and invalidates kompasview. kompasview's onDraw turns the compass rose by the
 * opposite of that heading and draws an arrow at the target's great-circle bearing. onResume
 * starts the polling and the sensors, and onPause stops both.
 */
package dalvenor.kamap_pro.geocaching;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import dalvenor.kamap.d3.rotationvectorcompass.MagAccelListener;
import dalvenor.kamap.d3.rotationvectorcompass.Matrix4;
import dalvenor.kamap.d3.rotationvectorcompass.OrientationCalculator;
import dalvenor.kamap.d3.rotationvectorcompass.OrientationCalculatorImpl;
import dalvenor.kamap.d3.rotationvectorcompass.RotationUpdateDelegate;
import dalvenor.kamap.d3.rotationvectorcompass.RotationVectorListener;
import dalvenor.kamap.gps.c_kat_predkosc;
import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_geocaching_idzdo extends Activity implements RotationUpdateDelegate {

	TextView kruchu;
	kompasview kv;
	TableLayout tl1;
	/**
	 * Paints are configured once in the kompasview constructor and reused on every draw.
	 */
	public final Paint okrag = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint okragz = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint kierunkit = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint kreski = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint strzalka = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint strzalka_duza = new Paint(Paint.ANTI_ALIAS_FLAG);

	
	/**
	 * Runs czytajKompasRunnable on the UI thread, so the runnable may touch views directly.
	 */
	private Handler mHandler_kompas = new Handler();
	/**
	 * Poll period in ms, reset in onCreate to 100 for the magnetic compass or 1000 for GPS course.
	 */
	private int czas_aktywacji = 500;

	private MagAccelListener mMagAccel;
	private RotationVectorListener mRotationVector;

	/**
	 * Heading in degrees used for drawing; it changes only when the poll copies mojestopnie_p, so
	 * the view redraws at the poll rate.
	 */
	private double mojestopnie = 0;
	/**
	 * Latest heading written by the sensor, rotation or GPS paths; it is reset to 0 whenever the
	 * sensors are restarted.
	 */
	private double mojestopnie_p = 0;

	/**
	 * Current position, starting at the map centre from c_Opcje and replaced by the GPS fix once
	 * one exists.
	 */
	double m_szer = 0;
	double m_dl = 0;
	double dokladnosc = 0;

	private TextView text_odleglosc_do;
	private TextView text_dokladnosc;
	TextView txtstopnie;
	
	String n = "N";
	String s = "S";
	String e = "E";
	String w = "W";

	/**
	 * Time of the last calibration dialog; starting at 0 lets the first request always show it.
	 */
	long czas_kalibracji = 0;

	private Matrix4 mRotationMatrix = new Matrix4();
	private OrientationCalculator mOrientationCalculator = new OrientationCalculatorImpl();

	float mValues[];
	/**
	 * Filled by the orientation calculator; only element 0 is used, as the yaw.
	 */
	float mDerivedDeviceOrientation[] = { 0, 0, 0 };
	private int mDisplayRotation = 0;

	private SensorManager mSensorManager;
	

	c_kat_predkosc kat_predkosc = new c_kat_predkosc();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.geocaching_ido_kompas);

		new c_Opcje(getApplicationContext());

		// When playback is active, the playback view is started on top of this one.
		if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac() == true) {
			startActivity(new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class));
		}

		mMagAccel = new MagAccelListener(this);
		mRotationVector = new RotationVectorListener(this);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		
		tl1 = (TableLayout) findViewById(R.id.tableLayout1);
		kv = new kompasview(getApplicationContext());
		FrameLayout fl = (FrameLayout) findViewById(R.id.kompass);
		fl.addView(kv);
		
		text_odleglosc_do = (TextView) findViewById(R.id.text_odleglosc_do);
		text_dokladnosc = (TextView) findViewById(R.id.text_dokladnosc);
		txtstopnie = (TextView) findViewById(R.id.txtstopnie);
		kruchu=(TextView) findViewById(R.id.kruchu);
		// The magnetic sensors report often, so they are polled every 100 ms; the GPS course
		// changes slowly, so it is polled every second.
		if (c_Opcje.kompasMagnetyczny == true) {
			czas_aktywacji = 100;
		} else {
			czas_aktywacji = 1000;
		}

		m_szer = c_Opcje.mapaSzerokosc;
		m_dl = c_Opcje.mapaDlugosc;
	}
	
	/* Register for the updates when Activity is in foreground */
	private void startSensors() {
		// Unregistering first keeps a second onResume from registering the same listener twice.
		mSensorManager.unregisterListener(mMagAccel);
		mSensorManager.unregisterListener(mRotationVector);

		WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();

		// Display rotation is stored so the orientation calculator can correct the yaw for a
		// rotated screen.
		if (Build.VERSION.SDK_INT >= 8) {
			mDisplayRotation = mDisplay.getRotation();
		} else {
			mDisplayRotation = mDisplay.getOrientation();
		}

		mSensorManager.registerListener(mMagAccel, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_GAME);
		mSensorManager.registerListener(mMagAccel, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),SensorManager.SENSOR_DELAY_GAME);

	    mojestopnie_p = 0;

	}

	/* Unregister the sensor when the activity pauses */
	private void stopSensors() {
		mSensorManager.unregisterListener(mMagAccel);
		mSensorManager.unregisterListener(mRotationVector);
	}
	
	/**
	 * Only unreliable or low accuracy asks for the calibration dialog; medium and high values are
	 * ignored.
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		boolean kruchu = false;
		switch (accuracy) {
		case (SensorManager.SENSOR_STATUS_UNRELIABLE):
			kruchu = true;
			break;
		case (SensorManager.SENSOR_STATUS_ACCURACY_LOW):
			kruchu = true;
			break;
		}
		if (kruchu) {
			dialog_kalibracji();
		}
	}

	@Override
	public void onAccuracy() {
		// Calibration is suggested only while both GPS and the compass are enabled in the options.
		if ((c_Opcje.gpsOpcje.gpsWlacz == true) && (c_Opcje.kompasWlacz)) {
			dialog_kalibracji();
		}
	}

	private void dialog_kalibracji() {
		long obecny_czas = System.currentTimeMillis();

		// Throttles the dialog to once per 15 minutes (900000 ms); calls in between are dropped
		// silently.
		if ((obecny_czas - czas_kalibracji) >= 15 * 60 * 1000) {
			czas_kalibracji = obecny_czas;

			final Dialog dialog = new Dialog(this, R.style.KZAlertDialogTheme);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));

			dialog.setContentView(R.layout.dialog_2b);
			dialog.setCancelable(true);
			LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);

			TextView textView = (TextView) dialog.findViewById(R.id.TextView_temat);
			textView.setText(R.string.kompas_kalibracja_tytul);

			TextView text = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
			text.setText(R.string.kompas_kalibracja);

			ImageView kk_obrazek = (ImageView) dialog.findViewById(R.id.ImageView_icon);
			kk_obrazek.setImageDrawable(getResources().getDrawable(R.drawable.calibrate_compass));

			Button button_left = (Button) dialog.findViewById(R.id.button_left);
			button_left.setText(R.string.dalej);
			// if button is clicked, close the custom dialog
			button_left.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			Button button_right = (Button) dialog.findViewById(R.id.button_right);
			button_right.setText(R.string.d3_act_nie_pokazuj);
			button_right.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});

			dialog.show();
			// The second button is hidden after showing, so only the dismiss button is visible.
			button_right.setVisibility(View.GONE);
		}
	}



	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns result code 1 with extra "wyjdz"="tak" so the caller can also close; super
		// still handles the key afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			data.putExtra("wyjdz", "tak");
			setResult(1, data);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// ================ [ON RESUME ] =========================================
	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	@Override
	protected void onResume() {
		super.onResume();
		if (c_Opcje.kompasMagnetyczny) {
			// Sensors are used only in magnetic mode; in GPS mode the heading comes from the poll
			// itself.
			startSensors();
		}
		mHandler_kompas.postDelayed(czytajKompasRunnable, czas_aktywacji);
		c_Opcje.gpsOpcje.startGPSTymczasowo();

	}

	@Override
	protected void onPause() {
		super.onPause();
		stopSensors();
		mHandler_kompas.removeCallbacks(czytajKompasRunnable);
		// Stops the temporary GPS started in onResume, so GPS runs only while this screen is in
		// front.
		c_Opcje.gpsOpcje.stopGPSTymczasowo();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHandler_kompas.removeCallbacks(czytajKompasRunnable);
	}

	public void onSensorChanged(SensorEvent event) {
		if (c_Opcje.kompasMagnetyczny) {
			mojestopnie_p = Math.round(event.values[0]);
		}
	}

	public void onRotationUpdate(float[] newMatrix)
	{
		mRotationMatrix.set(newMatrix);
		mOrientationCalculator.getOrientation(mRotationMatrix, mDisplayRotation, mDerivedDeviceOrientation);
		// Maps the yaw into 0..360 before passing it, with the previous heading and 0.5, to
		// sredni_kat.
		mojestopnie_p = kat_predkosc.sredni_kat(mojestopnie_p, normalizaca_kata(mDerivedDeviceOrientation[0]), 0.5);
	}
	
	/**
	 * Corrects by only one turn each way, so inputs in (-360, 720] come back in [0, 360]; for
	 * example -30 becomes 330 and 400 becomes 40.
	 */
	double normalizaca_kata(double kat)
	{
		
		if (kat > 360)
		{
			kat=kat-360;
		}
		if (kat < 0)
		{
			kat=360+kat;
		}
		return kat;
	}


	public Runnable czytajKompasRunnable = new Runnable() {
		public void run() {

			// In GPS mode the heading is the GPS course, or 0 (north) when there is no fix.
			if (!c_Opcje.kompasMagnetyczny) {
				if (c_Opcje.gpsOpcje.gpsUstalonePolozenie()) {
					mojestopnie_p = (float) c_Opcje.gpsOpcje.kat_predkosc.z_kat;
				} else {
					mojestopnie_p = 0;
				}

			}

			if (c_Opcje.gpsOpcje.gpsUstalonePolozenie()) {
				m_szer = c_Opcje.gpsOpcje.sz_gpsOpcje;
				m_dl = c_Opcje.gpsOpcje.dl_gpsOpcje;
				dokladnosc = c_Opcje.gpsOpcje.dokladnosc;
				text_dokladnosc.setText(Integer.toString((int) dokladnosc));
			} else {
				// 999 marks "no fix"; the position keeps its last value.
				dokladnosc = 999;
			}
			// With no cache selected, the target defaults to one degree of latitude south of the
			// user, which shows about 111.19 km at bearing 180.
			double s_szer = m_szer-1;
			double s_dl = m_dl;
			
			if (c_Opcje.geocachingOpcje.skrzynka_zaznaczona!=null)
			{
				s_szer = c_Opcje.geocachingOpcje.skrzynka_zaznaczona.skrzynka.szer;
				s_dl = c_Opcje.geocachingOpcje.skrzynka_zaznaczona.skrzynka.dl;
			}
			
			text_dokladnosc.setText(Integer.toString((int) dokladnosc)+" m");

			double odleglosc = licz_odleglosc(m_szer, m_dl, s_szer, s_dl);
			
			// Above 9999 m the distance is shown in km with two decimals, so 12345 m shows as
			// "12.35 km"; 9999 m and below show as whole metres.
			if (odleglosc>9999)
			{
				text_odleglosc_do.setText(String.format("%.2f km", odleglosc / 1000));
			}
			else
			{
				text_odleglosc_do.setText(String.format("%.0f m", odleglosc));	
			}
			
			mojestopnie = mojestopnie_p;

			// The runnable re-posts itself every tick; removeCallbacks in onPause and onStop is
			// what ends the loop.
			mHandler_kompas.postDelayed(czytajKompasRunnable, czas_aktywacji);
			kv.invalidate();
		}
	};

	/**
	 * Compass drawn with the outer class's paints and fields, sized from the canvas on every draw.
	 */
	public class kompasview extends View {

		public kompasview(Context kontekst) {
			super(kontekst);
			okrag.setColor(0xae003153);
			okrag.setStyle(Paint.Style.STROKE);
			okrag.setStrokeWidth(4);

			okragz.setColor(0x9e002143);
			okragz.setStyle(Paint.Style.STROKE);
			okragz.setStrokeWidth(2);

			kierunkit.setColor(Color.WHITE);
			kierunkit.setTypeface(Typeface.SANS_SERIF);
		    kierunkit.setTypeface(Typeface.DEFAULT_BOLD);
		    
			kreski.setColor(0x6e000a23);
			kreski.setTypeface(Typeface.DEFAULT_BOLD);

			strzalka.setColor(Color.WHITE);
			strzalka.setStyle(Paint.Style.STROKE);
			strzalka.setStrokeWidth(5);

			strzalka_duza.setColor(Color.WHITE);
			strzalka_duza.setStyle(Paint.Style.STROKE);
			strzalka_duza.setStrokeWidth(4);

		}

		@Override
		protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
			tl1.getHeight();

		}

		int tl1h;

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			rysuj_kompas(mojestopnie, canvas);
		}

		/**
		 * Converts a compass angle (0 at the top, clockwise) to a screen point: 0 gives (cx, cy-r)
		 * and 90 gives (cx+r, cy). The angle>90 branch is 90-angle plus 360, and y is negated
		 * because screen y grows downward.
		 */
		private Point punktNaOkregu(Point center, double radius, double angle) {
			double tangle;
			if (angle <= 90) {
				tangle = 90 - angle;
			} else {
				tangle = (360 - angle) + 90;
			}
			tangle = tangle * (Math.PI / 180);
			float x1 = (float) (Math.cos(tangle) * radius);
			float y1 = (float) (Math.sin(tangle) * radius);
			return new Point((int) (center.x + x1), (int) (-y1 + center.y));
		}

		public void pisz_text(String s, int x, int y, Paint p, Canvas c) {
			// Shifting left and down by 0.4 of the text size roughly centres a single letter on
			// the given point.
			float przes = (float) ((float) p.getTextSize() * 0.4);
			c.drawText(s, (float) (x - przes), (float) (y + przes), p);
		}

		public void rysuj_kompas(double angle, Canvas canvas) {

			// Turns the rose against the heading: when facing east (90), d is 270, so N is drawn
			// on the left.
			double d = 360 - angle;
			int width = canvas.getWidth();
			int height = canvas.getHeight();

			// The bottom table gets 40% of the shorter side. In portrait the radius is capped so
			// 2.4r fits the width: at 1080x1920, tl1h=432 and r=1488/2.7=551, which is capped to
			// 1080/2.4=450.
			if (width < height) {
				tl1h = (int) (width * 0.4);
			} else {
				tl1h = (int) (height * 0.4);
			}

			int r = (int) (((height - tl1h) / 2.7));

			if (width < height) {
				if ((int) (r * 2.4) >= width) {
					r = (int) (width / 2.4);
				}
			}

			int wolne = (int) (width * 0.1);
			// Places the table just below the circle, with its top padding at height-tl1h-0.3r
			// (1353 in the example above).
			tl1.setPadding((int) wolne / 2, (int) (height - tl1h - (r*0.3)), (int) wolne / 2, 0);
			tl1.setVisibility(View.VISIBLE);

			Point srodek = new Point((int) (width / 2), (int) (height - tl1h - (r*1.4)));
			
			
			Path kierunki = new Path();
			kierunki.addCircle(srodek.x, srodek.y, r, Path.Direction.CCW);
			canvas.drawCircle(srodek.x, srodek.y, r, kreski);
			canvas.drawCircle(srodek.x, srodek.y, r, okrag);
			canvas.drawCircle(srodek.x, srodek.y, r + 3, okragz);

			kierunkit.setTextSize((int) (r * 0.2));

			// Letters sit 1.2 text heights inside the rim so they stay inside the circle.
			int rt = (int) (r - ((1.2) * kierunkit.getTextSize()));

			Point polozenie = punktNaOkregu(srodek, rt, d);
			pisz_text(n, polozenie.x, polozenie.y, kierunkit, canvas);

			polozenie = punktNaOkregu(srodek, rt, 90 + d);
			pisz_text(e, polozenie.x, polozenie.y, kierunkit, canvas);

			polozenie = punktNaOkregu(srodek, rt, 180 + d);
			pisz_text(s, polozenie.x, polozenie.y, kierunkit, canvas);

			polozenie = punktNaOkregu(srodek, rt, 270 + d);
			pisz_text(w, polozenie.x, polozenie.y, kierunkit, canvas);

			txtstopnie.setPadding(10, srodek.y, 0, 0);
			txtstopnie.bringToFront();
			txtstopnie.setVisibility(View.VISIBLE);

			txtstopnie.setText(((int) angle+"")+"\u00B0");
		

			Paint pen2 = new Paint(Paint.ANTI_ALIAS_FLAG);
			pen2.setColor(Color.LTGRAY);
			pen2.setAntiAlias(true);
			Point centerk = new Point(srodek.x, srodek.y);

			// Tick marks run from 95% to 88% of the radius, at every 90 degrees and then every 30
			// degrees, all turned by d.
			int rp1 = r - (int) (r * 0.05);
			int rp2 = r - (int) (r * 0.12);
			double kat = d;
			for (int z = 0; z < 4; z++) {
				Point point1 = punktNaOkregu(centerk, rp1, kat);
				Point point2 = punktNaOkregu(centerk, rp2, kat);
				canvas.drawLine(point1.x, point1.y, point2.x, point2.y, pen2);
				kat = kat + 90;
			}

			kat = d;
			for (int z = 0; z < 12; z++) {
				Point point1 = punktNaOkregu(centerk, rp1, kat);
				Point point2 = punktNaOkregu(centerk, rp2, kat);
				canvas.drawLine(point1.x, point1.y, point2.x, point2.y, pen2);
				kat = kat + 30;
			}

			 
			
			double s_szer = m_szer-1;
			double s_dl = m_dl;
			
			if (c_Opcje.geocachingOpcje.skrzynka_zaznaczona!=null)
			{
				s_szer = c_Opcje.geocachingOpcje.skrzynka_zaznaczona.skrzynka.szer;
				s_dl = c_Opcje.geocachingOpcje.skrzynka_zaznaczona.skrzynka.dl;
			}
			
			// Bearing from the user to the target, made screen-relative by adding d, so the arrow
			// points to the target whichever way the device faces.
			double kat_punktu = licz_kat_odchylenia(m_szer, m_dl, s_szer, s_dl);

			kat_punktu = kat_punktu + d;

			// Shaft reaches 80% of r; the head lines go from one pixel inside the tip to points at
			// 70% of that length, 15 degrees either side.
			int r_prom = (int) (r * 0.80);
			int r_r = (int) (r_prom * 0.7);
			double kat_r = 15;

			Point koniec = punktNaOkregu(centerk, r_prom, kat_punktu);
			Point koniec2 = punktNaOkregu(centerk, (r_prom-1), kat_punktu);
			canvas.drawLine(centerk.x, centerk.y,koniec.x, koniec.y, strzalka_duza);

			Point ram_1 = punktNaOkregu(centerk, r_r, kat_punktu - kat_r);
			Point ram_2 = punktNaOkregu(centerk, r_r, kat_punktu + kat_r);
			canvas.drawLine(koniec2.x, koniec2.y,ram_1.x, ram_1.y, strzalka_duza);
			canvas.drawLine(koniec2.x, koniec2.y,ram_2.x, ram_2.y, strzalka_duza);

			

		}

	}

	/**
	 * Initial great-circle bearing from (x1,y1) to (x2,y2), latitude first, in degrees in (-180,
	 * 180]. At the equator, a target due east gives y>0 and x=0, so atan2 returns 90.
	 */
	public double licz_kat_odchylenia(double x1, double y1, double x2, double y2) {
		double longitude1 = y2;
		double longitude2 = y1;
		double latitude1 = Math.toRadians(x1);
		double latitude2 = Math.toRadians(x2);
		double longDiff = Math.toRadians(longitude1 - longitude2);
		double y = Math.sin(longDiff) * Math.cos(latitude2);
		double x = Math.cos(latitude1) * Math.sin(latitude2)
				- Math.sin(latitude1) * Math.cos(latitude2) * Math.cos(longDiff);
		double brng = Math.toDegrees(Math.atan2(y, x));
		return brng;
	}

	/**
	 * Haversine distance in metres on a sphere of radius 6371 km; one degree of latitude gives
	 * about 111195 m.
	 */
	public double licz_odleglosc(double lat1, double lng1, double lat2, double lng2)
	{
	   double Szerokosc_rownika = 6371;

	   double x = Math.toRadians(lat2-lat1);
	   double y = Math.toRadians(lng2-lng1);

	   lat1 = Math.toRadians(lat1);
	   lat2 = Math.toRadians(lat2);

	   double a = (Math.sin(x/2) * Math.sin(x/2)) + (Math.sin(y/2) * Math.sin(y/2)) * Math.cos(lat1) * Math.cos(lat2);
	   double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
	   double odleglosc = 1000 * Szerokosc_rownika * c;
	   return odleglosc;
	}


}
