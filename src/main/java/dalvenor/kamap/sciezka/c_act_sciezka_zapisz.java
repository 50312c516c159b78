/*
 * Saves the current recorded track (c_sciezka) to a GPX or KML file under a name the user types or
 * picks from existing files. onCreate fills a spinner with the base names of existing files of the
 * chosen type. It also prefills the name field with today's date, made unique against the GPX
 * list. Pressing save validates the name and runs Watek_asynchroniczny1, which locks orientation,
 * writes the file in the background, then shows an error or a dialog offering to continue or start
 * a new track. Every exit finishes with result code 1, and the "wyjdz" extra differs by path.
 */
package dalvenor.kamap.sciezka;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_sciezka_zapisz extends AppCompatActivity
{
	// Toast
	Toast toast;
	EditText name;
	RadioButton kml, gpx;
	Context context;
	/**
	 * Reference to this activity for anonymous listeners, where "this" would be the listener and
	 * not a Context.
	 */
	c_act_sciezka_zapisz ja;

	/**
	 * Track to save; when c_Opcje.gpsOpcje.sciezka is set it is that same object, so saving writes
	 * the live recording.
	 */
	c_sciezka sc;
	/**
	 * Name handed to ZapiszJakoGPX/ZapiszJakoKML. The spinner and sprawdz_nazwe both overwrite it;
	 * save runs sprawdz_nazwe first, so the typed text wins.
	 */
	String wybrana_sceizka;
	Spinner spinner;
	int licznik = 0;

	/**
	 * Created in onPreExecute and dismissed in onPostExecute.
	 */
	public ProgressDialog progressDialog;

	final Handler mHandler = new Handler();

	/**
	 * Result message set off the UI thread and shown later as a toast.
	 */
	String wynik = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sciezka_zapisz);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		ja = this;
		
		new c_Opcje(getApplicationContext());

		// If playback is pending, the playback screen is started on top, while this activity still
		// finishes its own setup.
		if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac() == true)
		{
			startActivity(new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class));
		}

		context = getApplicationContext();
		
		// Wprowadzenie nazwy ścieżki
		name = (EditText) findViewById(R.id.entry);
		
		// Wybór pliku KML/GPX
		kml = (RadioButton) findViewById(R.id.kml);
		gpx = (RadioButton) findViewById(R.id.gpx);
		gpx.setChecked(true);	// domyślnie gpx
		kml.setOnClickListener(myOptionOnClickListener);
		gpx.setOnClickListener(myOptionOnClickListener);
		
		// wyświetlenie listy ścieżek przy otwarciu
		if (c_Opcje.gpsOpcje.sciezka != null)
			sc = c_Opcje.gpsOpcje.sciezka;
		else
			sc = new c_sciezka("paths/", "sciezka1", getApplicationContext());

		String[] dane = sc.wyszukaj_sciezki("gpx");
		
		// Pozostaw tylko nazwy plików bez katalogu i rozszerzenia
		int index = 0;
		// Reduces each path to its base name in place, e.g. "paths/trasa_1.gpx" becomes "trasa_1".
		for (String plik : dane)
		{
			int start, stop;

			start = plik.lastIndexOf("/")+1;
			stop = plik.lastIndexOf(".");
			dane[index] = plik.substring(start, stop);
			index++;
		}
		
		// Przygotuj spinner z bazowymi nazwami plików gpx
		spinner = (Spinner) findViewById(R.id.spinner);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dane);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(adapter);
		// Spinner reports a first selection as soon as the adapter is attached;
		// MyOnItemSelectedListener ignores that call for the text field.
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
		
		
		// Guzik zapisania scieżki
		Button zapisz = (Button) findViewById(R.id.zapisz_sciezka);
		zapisz.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				// Jeśli nazwa OK
				if (sprawdz_nazwe() == true)
				{
					// Rozpocznij zapis zasadniczy w osobnym wątku
					new Watek_asynchroniczny1().execute("");
				}
			}
		});

		// Guzik powrotu
		Button anuluj = (Button) findViewById(R.id.anuluj);
		anuluj.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				wyjdz_cofnij();
			}
		});

		// wartość domyślna przy otwarciu
		try
		{
			// Cleared first so that if building the default fails, the swallowed exception leaves
			// the field empty.
			name.setText("");

			// The base is the date as yyyyMMdd. If the GPX list already holds the base and
			// base_1_, the loop tries base_1_, then base_2_, and stops at base_2_. Only the GPX
			// names loaded above are checked.
			Format formatter = new SimpleDateFormat("yyyyMMdd");
			String podstawa = formatter.format(new Date());
			boolean jest_ok = true;
			int i = 0; // do rozroznienia kilku ślad z jednego dnia

			String pl = podstawa;

			do
			{
				jest_ok = true;

				for (String plik : dane)
				{
					if (pl.equals(plik))
						jest_ok = false;
				}

				if (jest_ok == false)
				{
					i++;
					pl = podstawa + "_" + String.valueOf(i) + "_";
				}
			} while (jest_ok == false);

			name.setText(pl);
		} catch (Throwable e)
		{
		}
	}
	
	// opcje menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_c_act_slady, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{

		// Action-bar Up arrow leaves the same way as the cancel button.
		case android.R.id.home:
			// powrót do poprzedniej aktywności
			wyjdz_cofnij();

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// GPS is turned on temporarily only while this screen is visible; onPause turns it off
		// again.
		c_Opcje.gpsOpcje.startGPSTymczasowo();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		c_Opcje.gpsOpcje.stopGPSTymczasowo();
	}
	
	/**
	 * Trims the typed text and validates it. On success it stores the name for saving; on failure
	 * it shows a toast and leaves wybrana_sceizka unchanged.
	 */
	boolean sprawdz_nazwe()
	{
		// pobierz wpisaną przez użytkownika nazwę ścieżki
		String tmp = name.getText().toString().trim();

		// Czy nazwa jest poprawna?
		if (checkNameCorrect(tmp) == true)
		{
			wybrana_sceizka = tmp;
			return true;
		} 
		else
		{
			toast = Toast.makeText(this, R.string.sciezka_nieprawidlowa_nazwa_pliku, Toast.LENGTH_LONG);
			toast.show();

			return false;
		}
	}

	// lista wyboru typu kml/gpx
	View.OnClickListener myOptionOnClickListener = new View.OnClickListener()
	{
		// Rebuilds the spinner from files of the newly selected type. A new listener resets its
		// counter, so the first automatic selection does not overwrite the typed name.
		public void onClick(View v)
		{
			String[] dane;
			
			if (gpx.isChecked() == true)
				dane = sc.wyszukaj_sciezki("gpx");
			else
				dane = sc.wyszukaj_sciezki("kml");

			// Pozostaw tylko nazwy plików bez katalogu i rozszerzenia
			int index = 0;
			for (String plik : dane)
			{
				int start, stop;

				start = plik.lastIndexOf("/")+1;
				stop = plik.lastIndexOf(".");
				dane[index] = plik.substring(start, stop);
				index++;
			}
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(ja, android.R.layout.simple_list_item_1, dane);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
		}

	};
	
	// Bierzemy te nazwę, na którą wskazał użytkownik
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener 
    {
        /**
         * Counts callbacks for this adapter. Call 0 is the automatic one on attach, so it sets
         * wybrana_sceizka but not the text field. Later user picks copy the name into the field.
         */
        int n = 0;
        
    	@Override
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
	    {
	    	try
	    	{
	    		wybrana_sceizka = parent.getItemAtPosition(pos).toString();
	    		
	    		// dotychczasową wpisaną nazwę ścieżki zamien na wybraną z listy
	    		if (n != 0)
	    			name.setText(wybrana_sceizka);
	    		
	    		n++;
	    		licznik++;
	    		
	    	} catch (Throwable e)
	    	{

	    	}
	    }

	    @Override
	    public void onNothingSelected(AdapterView parent) 
	    {
	      // Do nothing.
	    }
	}
        
	Thread splashTread = new Thread()
	{
		@Override
		public void run()
		{
			try
			{
				if (gpx.isChecked() == true)
				{
					// zapis jako gpx
					if (sc.ZapiszJakoGPX(wybrana_sceizka) == false)
						wynik = getString(R.string.blad_zapisu_pliku);
					else
						wynik = getString(R.string.sciezka_zapisano);
				}
				else
				{
					// zapis jako kml
					if (sc.ZapiszJakoKML(wybrana_sceizka) == false)
						wynik = getString(R.string.blad_zapisu_pliku);
					else
						wynik = getString(R.string.sciezka_zapisano);
				}
			} catch (Throwable e)
			{
				wynik = getString(R.string.blad_zapisu_pliku);
			} finally
			{
				// zamknij dialog postępu
				progressDialog.dismiss();
				
				// Restore preferred orientation
				stopOrientation();

				// Inicjalizuj czynności elementów graficznych
				mHandler.post(mUpdateResults);
				
				wyjdz();
			}
		}
	};

	/**
	 * Shows wynik as a toast; it is meant to be posted through mHandler so it runs on the UI
	 * thread.
	 */
	final Runnable mUpdateResults = new Runnable()
	{
		public void run()
		{
			if (wynik != null)
			{
				Toast.makeText(getApplicationContext(), wynik, 2000).show();
			}
		}
	};
 
	// Wątek asynchroniczny. Wyświetlenie komunikatu postępu operacji i zapis ścieżki
	private class Watek_asynchroniczny1 extends AsyncTask<String, Void, String>
	{
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the worker's writes
		 * visible there.
		 */
		Boolean sukces = false;
		
		/**
		 * Picks the format from the GPX radio button. A false return or any Throwable both become
		 * the write-error message with sukces false.
		 */
		protected String doInBackground(String... params)
		{
			try
			{
				if (gpx.isChecked() == true)
				{
					// zapis jako gpx
					if (sc.ZapiszJakoGPX(wybrana_sceizka) == false)
					{
						wynik = getString(R.string.blad_zapisu_pliku);
						sukces = false;
					}
					else
					{
						wynik = getString(R.string.sciezka_zapisano);
						sukces = true;
					}
				}
				else
				{
					// zapis jako kml
					if (sc.ZapiszJakoKML(wybrana_sceizka) == false)
					{
						wynik = getString(R.string.blad_zapisu_pliku);
						sukces = false;
					}
					else
					{
						wynik = getString(R.string.sciezka_zapisano);
						sukces = true;
					}
				}
			} catch (Throwable e)
			{
				wynik = getString(R.string.blad_zapisu_pliku);
				sukces = false;
			}

			return null;
		}

		/**
		 * Unlocks orientation, then closes the dialog. Only failures get a toast; on success the
		 * continue dialog is the way out of the screen.
		 */
		protected void onPostExecute(String result)
		{
			// Restore preferred orientation
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

			// Zamknij dialog postępu
			progressDialog.dismiss();

			if (wynik != null && sukces == false)
			{
				Toast.makeText(getApplicationContext(), wynik, 2000).show();
			}
			
			if (sukces == true)
				dialogKontynuujSciezke();
		}
		
		// Pokaż dialog postępu
		@Override
		protected void onPreExecute()
		{
			// Lock the screen orientation
			stopOrientation();

			progressDialog = ProgressDialog.show(c_act_sciezka_zapisz.this, "", "Zapisuję ścieżkę. Proszę czekać...");
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
			
		}
	}

	/**
	 * Accepts only ASCII letters, digits, "_" and "-", matched over the whole string. "+" needs at
	 * least one character, so an empty name fails. For example, "trasa_1" passes, while "trasa 1"
	 * and names with Polish letters fail.
	 */
	boolean checkNameCorrect(String text)
	{
		if (text.length() < 1)
		{
		}

		String pttn = "[A-Za-z0-9_-]+";
		Pattern p = Pattern.compile(pttn);
		Matcher m = p.matcher(text);

		boolean result;

		if (m.matches())
			result = true;
		else
			result = false;

		return result;
	}

	/**
	 * Shown after a successful save. The left button just leaves. The right button replaces the
	 * global track with an empty one and resets the recording timers before leaving.
	 */
	void dialogKontynuujSciezke()
	{
		final Dialog dialog = new Dialog(ja, R.style.KZAlertDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
		dialog.setContentView(R.layout.dialog_2b);
		dialog.setCancelable(true);

		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
		TextView txt = (TextView) dialog.findViewById(R.id.TextView_temat);
		txt.setText(R.string.sciezka_zapisz_kontynuuj_temat);
		TextView wiadomosc = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
		wiadomosc.setText(R.string.sciezka_zapisz_kontynuuj_tekst);

		ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);

		Button button_left = (Button) dialog.findViewById(R.id.button_left);
		button_left.setText(R.string.dalej);
		button_left.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.cancel();

				wyjdz_cofnij();
			}
		});
		

		Button button_right = (Button) dialog.findViewById(R.id.button_right);
		button_right.setText(R.string.sciezka_zapisz_kontynuuj_guzik_nowa);
		button_right.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				// Stwórz nowy plik tmp
				
				c_Opcje.gpsOpcje.sciezka = new c_sciezka("paths/", "sciezka1", getApplicationContext());
				c_Opcje.gpsOpcje.sciezka.skasujTemp();
				c_Opcje.gpsOpcje.sciezka.brakPlikuTemp = true;
				c_Opcje.gpsOpcje.sciezka.NowaSciezka();

				c_Opcje.gpsOpcje.rejestruj_sciezke_czas_poczatek = 0;					// reset czasu początkowego rejestrowania śladu
				c_Opcje.gpsOpcje.rejestruj_sciezke_dlugosc_czasu = 0;					// reset długość czasu ścieżki do 0, trzeba będzie ją zacząć dodawać od nowa
				c_Opcje.gpsOpcje.rejestruj_prezentuj = false;	// rejestruj i prezentuj slad

				dialog.cancel();

				wyjdz_cofnij();
			}
		});

		dialog.show();

		// Ukrywamy ikonę
		img.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// wyjdz_cofnij sets the result and finishes; super still handles the key afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			wyjdz_cofnij();
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Same as wyjdz_cofnij except that "wyjdz" is "tak" rather than "nie", which lets the caller
	 * tell the two exits apart.
	 */
	void wyjdz()
	{
		// Zakończenie działalności 
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");
		dane.putExtra("funkcja", "nic");
		setResult(1, dane);

		finish();
		return;
	}

	void wyjdz_cofnij()
	{
		// Zakończenie działalności 
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "nie");
		dane.putExtra("funkcja", "nic");
		setResult(1, dane);

		finish();
		return;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	private void stopOrientation()
	{
		// Combines the configuration orientation with the display rotation to choose a fixed
		// orientation. Portrait at ROTATION_180 becomes reverse portrait, and landscape at
		// ROTATION_270 becomes reverse landscape. Portrait at 270 and landscape at 0 count as the
		// normal variants.
		int currentOrientation = getResources().getConfiguration().orientation;
		int rotation = getWindowManager().getDefaultDisplay().getOrientation();

		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
		} else
		{
			if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_0)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
		}
	}
}
