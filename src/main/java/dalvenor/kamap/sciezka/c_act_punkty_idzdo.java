/*
 * Shows a compass rose with an arrow pointing to the selected waypoint, plus the distance to it
 * and the GPS accuracy. czytajKompasRunnable runs every czas_aktywacji ms between onResume and
 * onPause. Each run takes the heading either from the orientation sensor (stored by
 * onSensorChanged) or from the GPS course, and refreshes position and accuracy when GPS has a fix.
 * It then writes the distance text, reposts itself and invalidates kompasview. kompasview.onDraw
 * reads the shared fields mojestopnie, m_szer and m_dl to rotate the rose and aim the arrow, and
 * lays out tl1 and txtstopnie around the circle it draws. Up and Back both finish with result code
 * 1.
 */
package dalvenor.kamap.sciezka;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_punkty_idzdo extends AppCompatActivity  implements
SensorEventListener {
	kompasview kv; //customowy widok trybu geocachingu
    TableLayout tl1;
	SensorManager mSensorManager;
    TextView kruchu;
    TextView txtstopnie;

	Sensor mSensor;
	float[] mValues;	

	// rysowanie kompasu
	public final Paint okrag = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint okragz = new Paint(Paint.ANTI_ALIAS_FLAG);	
	public final Paint kierunkit = new Paint(Paint.ANTI_ALIAS_FLAG);	
	public final Paint kreski = new Paint(Paint.ANTI_ALIAS_FLAG);	
	public final Paint strzalka = new Paint(Paint.ANTI_ALIAS_FLAG);	
	public final Paint strzalka_duza = new Paint(Paint.ANTI_ALIAS_FLAG);	
	private Handler mHandler_kompas = new Handler(); //do cyklicznego odczytu kompasu
	private int czas_aktywacji=500; //co ile ma sie aktywowac zegar	
	private float mojestopnie=0; //aktualna pozycja kompasu
	/**
	 * Pending heading: written by the sensor callback or the GPS branch, and copied into
	 * mojestopnie once per tick so a redraw only sees values at the tick rate.
	 */
	private float mojestopnie_p=0;
    private TextView text_dokladnosc; //wyswietlanie dokladnosci gps
    private TextView text_odleglosc_do; //wyswietlanie odleglosci do punktu

    /** biezace polozenie */
    double m_szer = 0;
    double m_dl = 0;
    double dokladnosc = 0;

	// czytanie kompasu
	public Runnable czytajKompasRunnable = new Runnable() {
		public void run() {
			//jesli nie ma byc kompas magnetyczny
			if (!c_Opcje.kompasMagnetyczny) {
				if (c_Opcje.gpsOpcje.gpsUstalonePolozenie()) {
					// Without the magnetic compass the heading is the GPS course; with no fix it
					// falls back to 0, so the rose shows north up.
					mojestopnie_p = (float) c_Opcje.gpsOpcje.kat_predkosc.kat_kompas_rysuj;
				} else {
					mojestopnie_p = 0;
				}
			}
        if (c_Opcje.gpsOpcje.gpsUstalonePolozenie()) {
            m_szer = c_Opcje.gpsOpcje.sz_gpsOpcje;
            m_dl = c_Opcje.gpsOpcje.dl_gpsOpcje;

            dokladnosc = c_Opcje.gpsOpcje.dokladnosc;

            text_dokladnosc.setText(Integer.toString((int) dokladnosc));

        }else{
            // With no fix the position stays at its last value, and accuracy is shown as 999 m.
            dokladnosc = 999;
        }

        // Default target is one degree of latitude south of the current position. Example: 6371 km
        // × π/180 gives about 111195 m, shown as "111.19 km".
        double s_szer = m_szer - 1;
        double s_dl = m_dl;

        if (c_Opcje.wyswietlaj_idz_do) {
            // The index is only bounds-checked against the upper end; otherwise the default target
            // stays.
            if (c_Opcje.gpsOpcje.punkty.punkty.size() > c_Opcje.numer_punktu_idz_do) {
                c_punkty.waypoint punkt = c_Opcje.gpsOpcje.punkty.punkty
                        .get(c_Opcje.numer_punktu_idz_do);
                s_szer = punkt.szerokosc;
                s_dl = punkt.dlugosc;

            }
        }

        // Overwrites the text set above, adding the " m" unit.
        text_dokladnosc.setText(Integer.toString((int) (dokladnosc)) + " m");

        double odleglosc = licz_odleglosc(m_szer, m_dl, s_szer, s_dl);

        // Over 9999 m the distance switches to km with two decimals. For example, 12345 m shows
        // "12.35 km" and 9999 m shows "9999 m".
        if (odleglosc > 9999) {
            text_odleglosc_do.setText(String.format("%.2f km",
                    (odleglosc / 1000)));
        } else {

            text_odleglosc_do.setText(String.format("%.0f m", (odleglosc)));

        }

			mojestopnie=mojestopnie_p;
			
			//ustawienie czasu aktywacji
	 		mHandler_kompas.postDelayed(czytajKompasRunnable, czas_aktywacji);
	 		kv.invalidate();
		}
	};

	/** angielskie skroty kierunkow geograficznych */
	String n = "N";
	String s = "S";
	String e = "E"; 
	String w = "W";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.geocaching_ido_kompas);

ActionBar acb = getSupportActionBar();
                acb.setDisplayHomeAsUpEnabled(true);
                acb.setDisplayShowHomeEnabled(true);

        new c_Opcje(getApplicationContext());

        // When the replay check is true, the replay screen is started on top of this one.
        if(c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) {
            startActivity(new Intent(getApplicationContext(),
                    c_act_odtwarzanie_widok.class));
        }

		//kopmpas
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		tl1 = (TableLayout) findViewById(R.id.tableLayout1);

		kv = new kompasview(getApplicationContext());
		FrameLayout fl = (FrameLayout) findViewById(R.id.kompass);
		fl.addView(kv);

        text_odleglosc_do = (TextView)findViewById(R.id.text_odleglosc_do);
        text_dokladnosc = (TextView)findViewById(R.id.text_dokladnosc);

		txtstopnie = (TextView)findViewById(R.id.txtstopnie);
        kruchu = (TextView)findViewById(R.id.kruchu);

		//ustawienie czasu aktywacji
		if (c_Opcje.kompasMagnetyczny) {
			// The sensor heading changes continuously, so it is polled every 100 ms; the GPS
			// course is polled once a second.
			czas_aktywacji = 100;
		} else {
			czas_aktywacji = 1000;
		}	
        // Start at the map centre until the runnable sees a GPS fix.
        m_szer = c_Opcje.mapaSzerokosc;
        m_dl  = c_Opcje.mapaDlugosc;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_c_act_punkty, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean wynik;
		
		switch (item.getItemId()) {
			
			// Respond to the action bar's Up/Home button
		    case android.R.id.home:
				// Same result as the Back key, so the caller handles both exits alike.
				Intent intent2 = new Intent();
		        intent2.putExtra("wyjdz", "tak");
		        setResult(1, intent2);
				finish(); 
		        wynik = true;
		        break;
		        
		    default:
		        wynik =  super.onOptionsItemSelected(item); 
		}
		
		return wynik;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent1 = new Intent();
			intent1.putExtra("wyjdz", "tak");
			setResult(1, intent1);
				finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onPause undoes all three of these steps: the sensor listener, the tick loop and the
		// temporary GPS.
		mSensorManager.registerListener(this, mSensorManager
				.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_NORMAL);
		mHandler_kompas.postDelayed(czytajKompasRunnable, czas_aktywacji);
		c_Opcje.gpsOpcje.startGPSTymczasowo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
		mHandler_kompas.removeCallbacks(czytajKompasRunnable);
		c_Opcje.gpsOpcje.stopGPSTymczasowo();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHandler_kompas.removeCallbacks(czytajKompasRunnable);
	}

	public void onSensorChanged(SensorEvent event) {
		if (c_Opcje.kompasMagnetyczny) {
			// values[0] of the orientation sensor is the azimuth in degrees, rounded here to whole
			// degrees. It is ignored unless the magnetic compass is selected.
			mojestopnie_p = Math.round(event.values[0]);
		}
	}

	/**
	 * Returns the bearing in degrees between two points on Earth.
	 * 
	 * @param lat1
	 *            Latitude of the first point
	 * @param lon1
	 *            Longitude of the first point
	 * @param lat2
	 *            Latitude of the second point
	 * @param lon2
	 *            Longitude of the second point
	 * @return Bearing between the two points in degrees. A value of 0 means due
	 *         north.
	 */
	public double licz_kat_odchylenia(double lat1, double lon1, double lat2,
			double lon2) {

		// Initial great-circle bearing. atan2 returns -180..180, so a target due west gives -90
		// rather than 270. punktNaOkregu accepts either form.
		double dLon = Math.toRadians(lon2 - lon1);

		lat1 = Math.toRadians(lat1);
		lat2 = Math.toRadians(lat2);

		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
				* Math.cos(lat2) * Math.cos(dLon);

		double brng = Math.atan2(y, x);

		brng = Math.toDegrees(brng);
		return brng;
	}

	/**
	 * Haversine distance on a sphere of radius 6371 km, returned in metres (hence the factor
	 * 1000).
	 */
	public double licz_odleglosc(double lat1, double lng1, double lat2,
			double lng2) {
		double earthRadius = 6371; // in kilometers
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		lat1 = Math.toRadians(lat1);
		lat2 = Math.toRadians(lat2);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLng / 2)
				* Math.sin(dLng / 2) * Math.cos(lat1) * Math.cos(lat2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double dist1 = (1000 * earthRadius * c);

		return dist1;
	}

	//view rysujacy kompas
	public class kompasview extends View {
		int tl1h;


		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {

			tl1.getHeight();

		}
		
		/**
		 * Maps a compass angle (0 at the top, clockwise) to screen coordinates, with y flipped
		 * because screen y grows downward. Example: 0 gives tangle 90° and the point (cx, cy - r);
		 * 90 gives (cx + r, cy); 180 gives (cx, cy + r). Negative or >360 angles work because cos
		 * and sin are periodic.
		 */
		private Point punktNaOkregu(Point center, double radius, double angle){
			double tangle;
			if(angle<=90){
				tangle = 90-angle;
			}else{
				tangle = (360 - angle)+90;
			}
			
			
			tangle = tangle * (Math.PI / 180);
			float x1 = (float) (Math.cos(tangle) * (radius));
			float y1 = (float) (Math.sin(tangle) * (radius));
			return new Point((int) (center.x + x1) , (int)(-y1 + center.y));
		}

		public kompasview(Context kontekst) {

			super(kontekst);

			okrag.setColor(0xae003153);
			okrag.setStyle(Paint.Style.STROKE);
			okrag.setStrokeWidth(4);
	
			okragz.setColor(0x9e002143);
			okragz.setStyle(Paint.Style.STROKE);
			okragz.setStrokeWidth(2);
			
			// The second setTypeface replaces the first, so labels use the default bold face.
			kierunkit.setColor(0xffffffff);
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
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);		

	        rysuj_kompas(mojestopnie, canvas);

		}
		public void pisz_text(String s, int x, int y, Paint p, Canvas c){
			// Shifting left and down by 0.4 of the text size roughly centres the glyph on the
			// point, since drawText anchors at the baseline start.
			float przes=(float) (p.getTextSize()*0.4);
			c.drawText(s,	x-przes, y+przes, p);	
		}

		public void rysuj_kompas(double angle, Canvas canvas) {
			double mojestopnie = angle;
			// Rotates the rose against the heading. Facing east (90) gives d = 270, so N is drawn
			// at the left.
			double d = 360 - mojestopnie;
			int width, height;
			
			width = canvas.getWidth();
			height = canvas.getHeight();

			// The table below the compass gets 40% of the shorter side.
			if(width<height){
				tl1h = (int) (width*0.4);
			}else{
				tl1h = (int) (height*0.4);
			}
			
			//promien kompasu
			int r = (int) ((height - tl1h) / 2.7);

			// In portrait the radius is capped so that 2.4·r fits the width. Example: 1080×1920
			// gives tl1h 432 and r = 1488/2.7 = 551; 551·2.4 ≥ 1080, so r becomes 450.
			if(width<height){
				if((int) (r*2.4) >= width){
					r = (int) (width/2.4);
				}
			}
			
			int wolne = (int) (width * 0.1);

			// Places the table's content just under the circle. In the example above the top
			// padding is 1920 - 432 - 135 = 1353.
			tl1.setPadding(wolne / 2, (int) (height - tl1h - r * 0.3), wolne / 2,
					0);
			tl1.setVisibility(View.VISIBLE);

			//srodek kompasu
			Point srodek;
			// The centre sits 1.4·r above the table area: 858 in the 1080×1920 example.
			srodek = new Point((int) width / 2, (int) (height - tl1h - r * 1.4));

			Path kierunki = new Path();		
			kierunki.addCircle(srodek.x, srodek.y, r, Path.Direction.CCW);
		
			// kreski keeps Paint's default FILL style, so this draws a filled disc under the two
			// stroked rings.
			canvas.drawCircle(srodek.x, srodek.y, r ,kreski);
			
			canvas.drawCircle(srodek.x, srodek.y, r ,okrag);
			canvas.drawCircle(srodek.x, srodek.y, r +3 ,okragz);
		
			kierunkit.setTextSize((int) (r * 0.20));
			// Labels are pulled in by 1.2 text heights so they stay inside the ring.
			int rt = (int) (r - kierunkit.getTextSize() * 1.2);
			
			Point polozenie;
			polozenie = punktNaOkregu(srodek, rt, d);
			pisz_text(n,polozenie.x,polozenie.y,kierunkit,canvas);

            polozenie = punktNaOkregu(srodek, rt , 90+d);
			pisz_text(e,polozenie.x,polozenie.y,kierunkit,canvas);

            polozenie = punktNaOkregu(srodek, rt , 180+d);
			pisz_text(s,polozenie.x,polozenie.y,kierunkit,canvas);

            polozenie = punktNaOkregu(srodek, rt , 270+d);
			pisz_text(w,polozenie.x,polozenie.y,kierunkit,canvas);

            // Aligns the degree readout with the compass centre and raises it above the drawn
            // view.
            txtstopnie.setPadding(10,srodek.y,0,0);
            txtstopnie.bringToFront();

			txtstopnie.setVisibility(View.VISIBLE);
			txtstopnie.setText(((int)mojestopnie)+"°");

			Paint pen2 = new Paint(Paint.ANTI_ALIAS_FLAG);
			pen2.setColor(Color.LTGRAY);
			pen2.setAntiAlias(true);

			Point poczatek,koniec;
			Point centerk;
			centerk = new Point(srodek.x,srodek.y);
			double kat = d;

			int rp1,rp2;
			// Tick marks run from 95% down to 88% of the radius.
			rp1=r-(int)(r*0.05);
			rp2=r-(int)(r*0.12);

			for(int z=0;z<4;z++){
				  poczatek = punktNaOkregu(centerk, rp1,kat);
				  koniec = punktNaOkregu(centerk,rp2,kat);			  
				  canvas.drawLine(poczatek.x,poczatek.y,koniec.x,koniec.y,pen2);
				  kat=kat+90;
			}
			
			kat = d;
			// Twelve 30° ticks; the cardinal ones fall on the same spots as the four drawn above.
			for(int z=0;z<12;z++){
				  poczatek = punktNaOkregu(centerk, rp1,kat);
				  koniec = punktNaOkregu(centerk,rp2,kat);			  
				  canvas.drawLine(poczatek.x,poczatek.y,koniec.x,koniec.y,pen2);
				  kat=kat+30;
			}

            // Same target choice as in czytajKompasRunnable, recomputed here from the shared
            // position.
            double s_szer = m_szer - 1;
            double s_dl = m_dl;

            if (c_Opcje.wyswietlaj_idz_do) {
                if (c_Opcje.gpsOpcje.punkty.punkty.size() > c_Opcje.numer_punktu_idz_do) {
                    c_punkty.waypoint punkt = c_Opcje.gpsOpcje.punkty.punkty
                            .get(c_Opcje.numer_punktu_idz_do);
                    s_szer = punkt.szerokosc;
                    s_dl = punkt.dlugosc;

                }
            }

            double kat_punktu = licz_kat_odchylenia(m_szer, m_dl, s_szer, s_dl);

            // Adding d turns the true bearing into a screen angle relative to the heading.
            // Example: heading 90 and bearing 90 give 360, so the arrow points straight up.
            kat_punktu = kat_punktu + d;
			
			int r_prom = (int)(r*0.80);
			
			int r_r=(int)(r_prom*0.70);
			
			// The arrowhead sides run from just inside the tip back to 70% of the shaft length, at
			// ±15° from the shaft.
			double kat_r =15;
			koniec = punktNaOkregu(centerk,r_prom,kat_punktu);		
			Point koniec2 = punktNaOkregu(centerk,r_prom-1,kat_punktu);			
			canvas.drawLine(centerk.x,centerk.y,koniec.x,koniec.y,strzalka_duza);
			
			Point ram_1 = punktNaOkregu(centerk,r_r,kat_punktu-kat_r);
			Point ram_2 = punktNaOkregu(centerk,r_r,kat_punktu+kat_r);

			canvas.drawLine(koniec2.x,koniec2.y,ram_1.x,ram_1.y,strzalka_duza);
			canvas.drawLine(koniec2.x,koniec2.y,ram_2.x,ram_2.y,strzalka_duza);
		}
	}

}
