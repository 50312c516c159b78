/*
 * Lets the user pick a stored GPX or KML path file, or the temporary path file, and loads it into
 * the shared c_Opcje.gpsOpcje.trasa. pliki holds the full paths from c_sciezka.wyszukaj_sciezki,
 * and the spinner shows the same entries without folder and extension, so a spinner position
 * indexes pliki directly. Each load runs on a background thread while a progress dialog shows and
 * the screen orientation is locked. When the thread ends it dismisses the dialog, posts the result
 * message to the main thread and finishes the activity. GPS runs only between onResume and
 * onPause.
 */
package dalvenor.kamap.sciezka;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_trasy_otworz extends AppCompatActivity {

	RadioButton gpx;

	RadioButton kml;

	/**
	 * Full file paths, index-aligned with the spinner entries.
	 */
	String[] pliki;

	public ProgressDialog progressDialog;

	/**
	 * The global path if one exists, otherwise a new one; here it only lists files and checks for
	 * the temporary file.
	 */
	c_sciezka sc;

	Spinner spinner;

	/**
	 * Full path of the chosen spinner entry, read by splashTread.
	 */
	String wybrana_sceizka;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sciezka_otworz);
		
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		c_Opcje opcje=new c_Opcje(getApplicationContext());
		// odtwarzanie funkcji
		if (opcje.odtwazanie_sprawdz_czy_odtwarzac())
		{
			Intent step1 = new Intent(
				getApplicationContext(), c_act_odtwarzanie_widok.class);
				startActivity(step1);
		}


		kml = (RadioButton) findViewById(R.id.kml);
		gpx = (RadioButton) findViewById(R.id.gpx);

		gpx.setChecked(true);

		kml.setOnClickListener(myOptionOnClickListener);
		gpx.setOnClickListener(myOptionOnClickListener);

		if (c_Opcje.gpsOpcje.trasa != null)
		{
			sc = c_Opcje.gpsOpcje.trasa;
		} else
		{
			sc = new c_sciezka("road/", "droga1", getApplicationContext());
		}

		pliki = sc.wyszukaj_sciezki("gpx");

		String[] dane = pliki.clone();
		int i = 0;
		String slash = "/";
		String kropka = ".";
		// A label keeps the text after the last slash and before the last dot, e.g.
		// "/a/road/trip1.gpx" becomes "trip1". Each path needs a dot after its last slash, or
		// substring throws.
		for (String p : dane)
		{
			int pl = p.lastIndexOf(slash);
			pl++;
			int pk = p.lastIndexOf(kropka);
			dane[i] = p.substring(pl, pk);
			i++;
		}

		spinner = (Spinner) findViewById(R.id.spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dane);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

		Button button_otworz_tmp = (Button) findViewById(R.id.button_otworz_tmp);
		boolean jestPlikTemp = sc.zobaczCzyJestPlikTemp();
		// With no temporary file the button is removed from the layout, not just hidden.
		if (!jestPlikTemp)
			button_otworz_tmp.setVisibility(View.GONE);
		button_otworz_tmp.setOnClickListener(new Button.OnClickListener()
		{

			public void onClick(View v)
			{
				// Locking the orientation first stops a rotation from recreating the activity
				// while the thread still refers to this instance.
				stopOrientation();
				progressDialog = ProgressDialog.show(c_act_trasy_otworz.this, "", "Wczytuję ślad. Proszę czekać...");
				// A Thread object can be started only once; the thread finishes the activity, so
				// each instance loads once.
				tempTread.start();
				
			}
		});

		Button otworz = (Button) findViewById(R.id.otworz);
		otworz.setOnClickListener(new Button.OnClickListener()
		{

			public void onClick(View v)
			{
				stopOrientation();
				// Opening a chosen file deletes the temporary file and marks it as missing.
				c_Opcje.gpsOpcje.trasa.skasujTemp(); // skasuj plik tymczasowy
				c_Opcje.gpsOpcje.trasa.brakPlikuTemp = true;

				progressDialog = ProgressDialog.show(c_act_trasy_otworz.this, "", "Wszytuję ścieżkę. Proszę czekać...");
				splashTread.start();

			}
		});

		Button anuluj = (Button) findViewById(R.id.anuluj);
		anuluj.setOnClickListener(new Button.OnClickListener()
		{

			public void onClick(View v)
			{
				wyjdz_cofnij();
			}
		});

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
	    	 wyjdz_cofnij();
	         break;
	     default:
	         result=super.onOptionsItemSelected(item);
	         break;
	     }
	     return result;
	 }

	@Override
	protected void onStart() { 
		super.onStart();


	}

	protected void onResume() {
		super.onResume();

		c_Opcje.gpsOpcje.startGPSTymczasowo();
		

	}

	protected void onPause() {
		super.onPause();

		c_Opcje.gpsOpcje.stopGPSTymczasowo();
	}

	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view,
									int pos, long id) {
			// pos indexes pliki directly because the adapter was built from the same order.
			wybrana_sceizka = pliki[pos];
		}

		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}
	}

	/**
	 * Created with the activity on the main thread, so posted runnables run there and can show a
	 * Toast.
	 */
	Handler mHandler = new Handler();

	String wynik = null;

	final Runnable mUpdateResults = new Runnable()
	{
		public void run()
		{
			// wynik is set by the load threads; null means no load has reported yet.
			if (wynik != null)
			{
				Toast.makeText(getApplicationContext(), wynik, 2000).show();
			}
		}
	};

	Thread splashTread = new Thread()
	{
		public void run()
		{
			try
			{
				// A new c_sciezka replaces the global path before loading, so the previous path is
				// gone even if loading fails.
				c_Opcje.gpsOpcje.trasa = new c_sciezka("road/", "droga1", getApplicationContext());

				// The format follows whichever radio button is checked when the thread runs.
				if (gpx.isChecked() == true)
				{
					if (c_Opcje.gpsOpcje.trasa.OtworzIstniejacyPlikGPX(wybrana_sceizka) == false)
					{
						wynik = getString(R.string.blad_otwarcia_pliku);
					} else
					{
						// After a successful load the point order is reversed, and the flag below
						// is cleared for the new path.
						c_Opcje.gpsOpcje.trasa.odwroc_sciezke();
						wynik = getString(R.string.plik_wczytany_prawidlowo);
					}

				} else
				{
					if (c_Opcje.gpsOpcje.trasa.OtworzIstniejacyPlikKML(wybrana_sceizka) == false)
					{
						wynik = getString(R.string.blad_otwarcia_pliku);
					} else
					{
						c_Opcje.gpsOpcje.trasa.odwroc_sciezke();
						wynik = getString(R.string.plik_wczytany_prawidlowo);
					}

				}
				c_Opcje.gpsOpcje.odwrocona_trasa = false;
			}

			catch (Throwable e)
			{
				// Any thrown error reports the same open-failure message as a false return.
				wynik = getString(R.string.blad_otwarcia_pliku);

			} finally
			{
				// Runs on every outcome: the dialog closes, the message is posted to the main
				// thread, and the activity ends with the stay result.
				stopOrientation();
				progressDialog.dismiss();
				mHandler.post(mUpdateResults);
				wyjdz_cofnij();

			}
		}
	};

	Thread tempTread = new Thread()
	{
		public void run()
		{
			try
			{
				// Loads the temporary file into the existing global path object rather than a new
				// one; success marks the temporary file as present.
				if (c_Opcje.gpsOpcje.trasa.wczytajTempDoPamieci() == false)
				{
					wynik = getString(R.string.blad_otwarcia_pliku);
				} else
				{
					c_Opcje.gpsOpcje.trasa.odwroc_sciezke();
					wynik = getString(R.string.plik_wczytany_prawidlowo);

					c_Opcje.gpsOpcje.trasa.brakPlikuTemp = false;
				}
				c_Opcje.gpsOpcje.odwrocona_trasa = false;
			}

			catch (Throwable e)
			{
				wynik = getString(R.string.blad_otwarcia_pliku);

			} finally
			{
				stopOrientation();
				progressDialog.dismiss();
				mHandler.post(mUpdateResults);
				wyjdz_cofnij();

			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key ends the activity with the stay result.
		wyjdz_cofnij();
		return super.onKeyDown(keyCode, event);
	}

	void wyjdz()
	{
		Intent dane;

		dane = new Intent();

		dane.putExtra("wyjdz", "tak");
		dane.putExtra("funkcja", "nic");
		setResult(1, dane);
		this.finish();
	}
	void wyjdz_cofnij()
	{
		Intent dane;

		dane = new Intent();

		// Same result code and funkcja as wyjdz, but wyjdz=nie instead of tak.
		dane.putExtra("wyjdz", "nie");
		dane.putExtra("funkcja", "nic");
		setResult(1, dane);
		this.finish();
	}

	View.OnClickListener myOptionOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// Relists files for the checked format and installs a new adapter and listener; the
			// chosen path updates when the spinner reports a selection.
			if (gpx.isChecked() == true)
			{
				pliki = sc.wyszukaj_sciezki("gpx");
			} else
			{
				pliki = sc.wyszukaj_sciezki("kml");
			}

			String[] dane = pliki.clone();
			int i = 0;
			String slash = "/";
			String kropka = ".";
			for (String p : dane)
			{
				int pl = p.lastIndexOf(slash);
				pl++;
				int pk = p.lastIndexOf(kropka);
				dane[i] = p.substring(pl, pk);
				i++;
			}
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, dane);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

		}
	};

	// wylacz orientacje ekranu
	private void stopOrientation()
	{
		// Fixes the current orientation. Portrait at rotation 0 or 270 stays portrait, otherwise
		// reverse portrait; landscape at rotation 90 or 0 stays landscape, otherwise reverse
		// landscape.
		int orientacja = getResources().getConfiguration().orientation;
		int orient = getWindowManager().getDefaultDisplay().getOrientation();
		if(orientacja == Configuration.ORIENTATION_PORTRAIT)
		{
			if(orient == Surface.ROTATION_0 || orient == Surface.ROTATION_270)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		else
		{
			if(orient == Surface.ROTATION_90 || orient == Surface.ROTATION_0)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}
	}
}
