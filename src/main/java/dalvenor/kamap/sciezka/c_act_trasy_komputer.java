/*
 * Shows a route computer for the current path. A copy of the global path's points is wrapped in a
 * c_komputer, and each refresh shows total and remaining distance plus the travel times at a
 * chosen average speed. The speed comes either from the GPS average or from the shared static
 * c_Opcje.predkosc_srednia, which the plus and minus buttons step. The radio group picks the speed
 * source and the checkbox flips the path order. Every control handler ends in uzupelnij_dane,
 * which sets the speed text and then calls wypelnij_dane for the figures; GPS runs only between
 * onResume and onPause.
 */
package dalvenor.kamap.sciezka;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Arrays;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_trasy_komputer extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {


	Button Button_minus;

	Button Button_plus;

	CheckBox cb;

	PreferenceManager pm;

	private RadioButton radio_srednia;

	private RadioButton radio_zadana;

	RadioGroup rg;

	/**
	 * Filled in onCreate with the points of c_Opcje.gpsOpcje.trasa and reversed there; komputer is
	 * constructed on it.
	 */
	c_sciezka trasa_komp;
	public c_komputer komputer = null;

	TextView text_czas_trasy;
	TextView text_dl_trasy;
	TextView text_poz_odleglosc;
	TextView text_poz_czas;
	TextView text_pr_srednia2;

	Button zamknij;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trasa_komputer);
		
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		
		// When c_Opcje reports pending playback, the playback view is started on top, and the
		// setup below still runs.
		c_Opcje opcje=new c_Opcje(getApplicationContext());
		// odtwarzanie funkcji
		if (opcje.odtwazanie_sprawdz_czy_odtwarzac())
		{
			Intent step1 = new Intent(
				getApplicationContext(), c_act_odtwarzanie_widok.class);
				startActivity(step1);
		}

		// Points are added one by one and then reversed once; the saved reversal flag below may
		// reverse the path a second time.
		trasa_komp = new c_sciezka("road/", "eee", getApplicationContext());
		for (c_sciezka.punkt_sciezki p : c_Opcje.gpsOpcje.trasa.sciezka)
		{
			trasa_komp.sciezka.add(p);
		}
		trasa_komp.odwroc_sciezke();
		
		
		komputer = new c_komputer(getApplicationContext(), trasa_komp);

		Button_minus = (Button) findViewById(R.id.Button_minus);
		Button_minus.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				double p = c_Opcje.predkosc_srednia;
				// Truncating to a tenth first keeps repeated 0.1 steps from drifting with floating
				// error.
				p = normalizuj_predkosc(p);

				// The step depends on the speed band: 0.1 up to 10, 1 up to 50, 5 above. For
				// example 10.0 becomes 9.9, 12 becomes 11, 55 becomes 50, and anything under 0.1
				// becomes 0.
				if (p < 0.1)
				{
					p = 0.0;
				} else if (p <= 10.0)
				{
					p -= 0.1;
				} else if (p > 10.0 && p <= 50.0)
				{
					p -= 1.0;
				} else if (p > 50.0)
				{
					p -= 5.0;
				}
				c_Opcje.predkosc_srednia = p;
				uzupelnij_dane();
			}
		});

		Button_plus = (Button) findViewById(R.id.Button_plus);
		Button_plus.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				double p = c_Opcje.predkosc_srednia;
				p = normalizuj_predkosc(p);

				// The band edges mirror the minus button, so 9.9 gives 10.0, 10 gives 11 and 50
				// gives 55.
				if (p < 10.0)
				{
					p += 0.1;
				} else if (p >= 10.0 && p < 50.0)
				{
					p += 1.0;
				} else if (p >= 50.0)
				{
					p += 5.0;
				}
				c_Opcje.predkosc_srednia = p;
				uzupelnij_dane();
			}
		});

		radio_srednia = (RadioButton) findViewById(R.id.radio_srednia);
		radio_zadana = (RadioButton) findViewById(R.id.radio_zadana);
		rg = (RadioGroup) findViewById(R.id.radioGroup2);
		rg.setOnCheckedChangeListener(this);
		cb = (CheckBox) findViewById(R.id.odwroc_trase);
		cb.setChecked(c_Opcje.gpsOpcje.odwrocona_trasa);
		if (c_Opcje.gpsOpcje.odwrocona_trasa)
			trasa_komp.odwroc_sciezke();
		
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				try
				{
					// Both branches reverse the path, so each change of the tick flips the order
					// once. The flag records the current direction, and onCreate uses it to
					// restore that order.
					if (isChecked)
					{
						c_Opcje.gpsOpcje.odwrocona_trasa = true;
						trasa_komp.odwroc_sciezke();
					} else
					{
						c_Opcje.gpsOpcje.odwrocona_trasa = false;
						trasa_komp.odwroc_sciezke();
					}
				} catch (Throwable e)
				{
				}

				uzupelnij_dane();

			}
		});
		
		// tv and text_pr_srednia2 refer to the same speed view; the code writes through tv.
		tv=(TextView) findViewById(R.id.text_pr_srednia2);

		
		text_dl_trasy=(TextView) findViewById(R.id.text_dl_trasy);
		text_poz_odleglosc=(TextView) findViewById(R.id.text_poz_odleglosc);
		text_czas_trasy=(TextView) findViewById(R.id.text_czas_trasy);
		text_poz_czas=(TextView) findViewById(R.id.text_poz_czas);
		text_pr_srednia2=(TextView) findViewById(R.id.text_pr_srednia2);
		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_c_act_slady, menu);
		return true;
	}
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	     boolean result=true;
	     switch(item.getItemId()){
	     case android.R.id.home:
	         wyjdz();
	         break;
	     default:
	         result=super.onOptionsItemSelected(item);
	         break;
	     }
	     return result;
	 }
	 

	void wyswietl_buttony(boolean widac)
	{
		if (widac)
		{
			Button_plus.setVisibility(View.VISIBLE);
			Button_minus.setVisibility(View.VISIBLE);
		} else
		{
			Button_plus.setVisibility(View.INVISIBLE);
			Button_minus.setVisibility(View.INVISIBLE);
		}
	}

	// przeliczenie liczby na 10ste
	double normalizuj_predkosc(double pp)
	{
		double w;

		// Adding 0.001 before scaling covers values like 0.3 stored as 0.29999: (0.29999+0.001)*10
		// = 3.0099 truncates to 3, giving 0.3. Likewise 2.35 gives 23, so 2.3. Zero or negative
		// input yields 0.
		int p = (int) ((0.001 + pp) * 10);
		if (p <= 0)
		{
			p = 0;
		} else if (p > 0 && p <= 100)
		{
			p = p * 10 / 10;
		} else if (p > 10 && p <= 50)
		{
			p = (int) (double) p;
		}
		w = (double) p / 10.0;

		return w;

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Without GPS only the set speed is usable, so the GPS option is disabled and the set
		// speed is checked. With GPS on, the GPS average is selected at every start.
		if (c_Opcje.gpsOpcje.gpsWlacz == false)
		{
			radio_srednia.setEnabled(false);
			radio_zadana.setChecked(true);
		} else
		{
			radio_srednia.setEnabled(true);
			radio_srednia.setChecked(true);
			radio_zadana.setChecked(false);
		}
		uzupelnij_dane();
	}
	

	protected void onResume() {
		super.onResume();

		c_Opcje.gpsOpcje.startGPSTymczasowo(); // wlacz GPS

		uzupelnij_dane();

	}

	TextView tv;

	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		if (checkedId == R.id.radio_srednia)
		{
			tv.setVisibility(View.VISIBLE);
			wyswietl_buttony(false);
		} else
		{
			wyswietl_buttony(true);
		}
		uzupelnij_dane();
	}

	public void onPause() {
		super.onPause();

		c_Opcje.gpsOpcje.stopGPSTymczasowo(); // zatrzymaj GPS

		// zapisz decyzje o opcjach
		SharedPreferences settings = getPreferences(0);

		// Stores the radio and checkbox states in this activity's own preferences; commit writes
		// them before returning.
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("r1_checked", radio_srednia.isChecked());
		editor.putBoolean("r2_checked", radio_zadana.isChecked());
		editor.putBoolean("cb_checked", cb.isChecked());

		editor.commit();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, ends the activity with the leave result before the default key
		// handling runs.
		wyjdz();
		return super.onKeyDown(keyCode, event);
	}

	void wyjdz()
	{
		Intent dane;
		dane = new Intent();

		// Result code 1 with wyjdz=tak; the file-opening activity sends nie instead.
		dane.putExtra("wyjdz", "tak");
		dane.putExtra("funkcja", "nic");
		setResult(1, dane);
		this.finish();

	}

	// format liczby
	static String intToString(int num, int digits) {
		// The pattern is made of digits zeros, e.g. "00" for 2, so 5 formats as "05" and 123 stays
		// "123". The assert only fires when assertions are enabled.
		assert digits > 0 : "Invalid number of digits";

		// create variable length array of zeros
		char[] zeros = new char[digits];
		Arrays.fill(zeros, '0');
		// format number as String
		DecimalFormat df = new DecimalFormat(String.valueOf(zeros));

		return df.format(num);
	}

	void uzupelnij_dane()
	{

		// Repeats the GPS check from onStart because every handler calls this, not only startup.
		if (c_Opcje.gpsOpcje.gpsWlacz == false)
		{
			radio_srednia.setEnabled(false);
			radio_zadana.setChecked(true);
		} else
		{
			radio_srednia.setEnabled(true);
		}

		// licz srednia predkosc konieczna
		if (this.radio_srednia.isChecked() == true)
		{
			tv.setVisibility(View.VISIBLE);
			wyswietl_buttony(false);
			tv.setText(String.format("%.1f", c_Opcje.gpsOpcje.kat_predkosc.srednia_predkosc()));
		} else
		{
			wyswietl_buttony(true);
			tv.setText(String.format("%.1f", c_Opcje.predkosc_srednia));
		}

		wypelnij_dane();
	}

	void wypelnij_dane()
	{
		// Fills cala_odleglosc and pozostala_odleglosc, which are read just below, so a reversal
		// shows on the next refresh.
		komputer.licz_dlugosc();

		// ustaw dlugosc trasy
		double odleglosc = (double) komputer.cala_odleglosc / 1000.0;
		text_dl_trasy.setText(String.format("%.3f", odleglosc));

		// dlugosc pozostałej trasy
		double pozostala_odleglosc = (double) komputer.pozostala_odleglosc / 1000.0;
		text_poz_odleglosc.setText(String.format("%.3f", pozostala_odleglosc));

		// jesli wybrana jest opcja od GPS
		if (this.radio_srednia.isChecked() == true)
		{
			// In GPS mode the GPS average overwrites the shared set speed, so switching to set
			// mode starts from that value.
			c_Opcje.predkosc_srednia = c_Opcje.gpsOpcje.kat_predkosc.srednia_predkosc();
		}
		// Speeds under 0.001 are raised to 0.1, so the divisions below never divide by zero.
		if (c_Opcje.predkosc_srednia < 0.001)
			c_Opcje.predkosc_srednia = 0.1;

		// ustaw czsa trasy
		double czas_calej_trasy = (double) odleglosc / c_Opcje.predkosc_srednia;

		// A quotient above 9999, as from a tiny speed, is shown as 0:00.
		if (czas_calej_trasy > 9999.0)
			czas_calej_trasy = 0.0;

		// czas pozostałej trasy
		double czas_pozostaly = (double) pozostala_odleglosc / c_Opcje.predkosc_srednia;
		if (czas_pozostaly > 9999.0)
			czas_pozostaly = 0.0;

		// podziel na godziny i minuty
		int godzin, minut;
		String czas_wyswietl;

		// The quotient is treated as hours, turned into whole seconds and split. For example 12.5
		// at 5.0 gives 2.5, which is 9000 s: 2 hours, 1800 s left, 30 minutes, shown as "2:30".
		// Leftover seconds are dropped.
		int pon_czas_sciezki = (int) (czas_calej_trasy * 3600);

		godzin = pon_czas_sciezki / 3600;
		if (godzin > 0)
		{
			pon_czas_sciezki -= (godzin * 3600);
		}
		minut = pon_czas_sciezki / 60;
		if (minut > 0)
		{
			int tem = minut * 60;
			pon_czas_sciezki -= tem;
		}
		czas_wyswietl = Integer.toString(godzin) + ":" + intToString(minut, 2);


		this.text_czas_trasy.setText(czas_wyswietl);

		// ustaw czas pozostałej trasy
		pon_czas_sciezki = (int) (czas_pozostaly * 3600);

		godzin = pon_czas_sciezki / 3600;
		if (godzin > 0)
		{
			pon_czas_sciezki -= (godzin * 3600);
		}
		minut = pon_czas_sciezki / 60;
		if (minut > 0)
		{
			int tem = minut * 60;
			pon_czas_sciezki -= tem;
		}
		czas_wyswietl = Integer.toString(godzin) + ":" + intToString(minut, 2);
		this.text_poz_czas.setText(czas_wyswietl);
	}

}
