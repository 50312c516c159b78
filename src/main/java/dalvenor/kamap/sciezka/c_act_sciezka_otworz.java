/*
 * Lets the user pick a saved GPX or KML track, or a temporary track file, and loads it into the
 * shared track object at c_Opcje.gpsOpcje.sciezka. onCreate lists files through a separate
 * c_sciezka instance (sc), shows them in the spinner without folder and extension, and keeps the
 * full paths in pliki, which the spinner listener maps back into wybrana_sceizka. Each open button
 * locks the orientation, shows a progress dialog and starts a worker thread. The thread loads the
 * file, calls odwroc_sciezke on success and resets recording timing. Its finally block then
 * dismisses the dialog, posts a result toast through mHandler and finishes with result code 1.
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

public class c_act_sciezka_otworz extends AppCompatActivity {

	Spinner spinner;
	RadioButton kml;
	RadioButton gpx;
	/**
	 * Full file paths, in the same order as the display names in the spinner.
	 */
	String[] pliki;
	/**
	 * Full path of the spinner's current item; null until the spinner reports a selection.
	 */
	String wybrana_sceizka;
	c_sciezka sciezka;

    // Need handler for callbacks to the UI thread
    final Handler mHandler = new Handler();
    /**
     * Message written by the worker threads and read by mUpdateResults on the UI thread; null
     * shows no toast.
     */
    String wynik = null;
    // Create runnable for posting
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            if ( wynik!= null) {
                Toast.makeText(getApplicationContext(), wynik, 2000)
                        .show();
            }
        }

        ;
    };
    /**
     * Used only to list files; the loaded track lives in c_Opcje.gpsOpcje.sciezka instead.
     */
    c_sciezka sc;

    public ProgressDialog progressDialog;
    /**
     * Loads the selected named file in the background; started only from the Open button.
     */
    Thread splashTread = new Thread() {
        @Override
        public void run() {
            try {
                // A fresh object replaces the shared track before the load, so the old track is
                // gone even if this load fails.
                c_Opcje.gpsOpcje.sciezka = new c_sciezka("paths/", "sciezka1", // Wczytanie nowego pliku
                        getApplicationContext());

                // The format comes from the radio button at run time; any state other than GPX
                // checked is treated as KML.
                if (gpx.isChecked()) {    //  Otwarcie
                    if (!c_Opcje.gpsOpcje.sciezka.OtworzIstniejacyPlikGPX(wybrana_sceizka)) {

                        wynik = getString(R.string.blad_otwarcia_pliku);
                    } else {
                        c_Opcje.gpsOpcje.sciezka.odwroc_sciezke();
                        wynik = getString(R.string.plik_wczytany_prawidlowo);
                    }
                } else if (!c_Opcje.gpsOpcje.sciezka.OtworzIstniejacyPlikKML(wybrana_sceizka)) {
                    wynik = getString(R.string.blad_otwarcia_pliku);
                } else {
                    c_Opcje.gpsOpcje.sciezka.odwroc_sciezke();
                    wynik = getString(R.string.plik_wczytany_prawidlowo);
                }
                // These resets run after both a successful and a failed open, but are skipped if
                // an exception was thrown.
                c_Opcje.gpsOpcje.rejestruj_sciezke_czas_poczatek = 0d;
                c_Opcje.gpsOpcje.rejestruj_sciezke_dlugosc_czasu = 0d;
                c_Opcje.gpsOpcje.rejestruj_prezentuj = false;
            } catch (Throwable ex) {
                // Any Throwable gives the same message as a false return from the open call.
                wynik = getString(R.string.blad_otwarcia_pliku);
            } finally {

                // Posting through mHandler, created on the UI thread with the activity, makes the
                // toast show on that thread rather than this worker.
                stopOrientation();
                progressDialog.dismiss();
                mHandler.post(mUpdateResults);
                wyjdz_cofnij();
            }
        }
    };


    /**
     * Loads the temporary file into the existing shared track object rather than a new one; on
     * success it clears brakPlikuTemp.
     */
    Thread tempTread = new Thread() {
        @Override
        public void run() {
            try {
                if (!c_Opcje.gpsOpcje.sciezka.wczytajTempDoPamieci()) {

                    wynik = getString(R.string.blad_otwarcia_pliku);
                } else {
                    c_Opcje.gpsOpcje.sciezka.odwroc_sciezke();
                    wynik = getString(R.string.plik_wczytany_prawidlowo);
                    c_Opcje.gpsOpcje.sciezka.brakPlikuTemp = false;
                }

                c_Opcje.gpsOpcje.rejestruj_sciezke_czas_poczatek = 0d;
                c_Opcje.gpsOpcje.rejestruj_sciezke_dlugosc_czasu = 0d;

                // Unlike the named-file load, presentation is switched off only while track
                // recording is enabled.
                if (c_Opcje.gpsOpcje.rejestruj_sciezke) {
                    c_Opcje.gpsOpcje.rejestruj_prezentuj = false;
                }
            } catch (Throwable ex) {
                wynik = getString(R.string.blad_otwarcia_pliku);
            } finally {

                stopOrientation();
                progressDialog.dismiss();
                mHandler.post(mUpdateResults);
                wyjdz_cofnij();
            }
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sciezka_otworz);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

		new c_Opcje(getApplicationContext());
		
		// When the playback check is true the playback screen is started, but this screen is still
		// built below.
		if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) {
			startActivity(new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class));
		}

	kml=(RadioButton) findViewById(R.id.kml);
	gpx=(RadioButton) findViewById(R.id.gpx);
        // GPX is checked by default so that the first list below matches the radio state.
        gpx.setChecked(true);	// domyslnie
	kml.setOnClickListener(myOptionOnClickListener);
	gpx.setOnClickListener(myOptionOnClickListener);
	
	
	
        sc = new c_sciezka("paths/", "sciezka1",
                getApplicationContext());

		pliki = sc.wyszukaj_sciezki("gpx");
		
		// Each display name is cut between the last "/" and the last "."; for "a/b.gpx" ll is 2
		// and rr is 3, giving "b".
		String[] dane=pliki.clone();
		int i = 0;
		for (String s : dane) {
			int ll = s.lastIndexOf("/") + 1;
			int rr = s.lastIndexOf(".");
			dane[i] = s.substring(ll, rr);
			i++;
		}

		spinner = (Spinner) findViewById(R.id.spinner);

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
				this, android.R.layout.simple_list_item_1,
				dane);

		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);


		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

        Button button_otworz_tmp = (Button) findViewById(R.id.button_otworz_tmp);

        // Reads the shared track object, so c_Opcje.gpsOpcje.sciezka must already be set when this
        // screen opens.
        if ( !c_Opcje.gpsOpcje.sciezka.zobaczCzyJestPlikTemp() ) {
            button_otworz_tmp.setVisibility(View.GONE);
        }
        button_otworz_tmp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Locking the current orientation first keeps a rotation from recreating the
                // activity while the dialog and thread run.
                stopOrientation();

                progressDialog = ProgressDialog.show(c_act_sciezka_otworz.this, "", "Wczytuję ślad. Proszę czekać...");

                tempTread.start();
            }
        });

		final Button otworz = (Button) findViewById(R.id.otworz);
		otworz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

                stopOrientation();

                // Opening a named file deletes the temporary file and marks it missing before the
                // load starts.
                c_Opcje.gpsOpcje.sciezka.skasujTemp();   // kasowanie pliku tymczasowego
                c_Opcje.gpsOpcje.sciezka.brakPlikuTemp = true;

                progressDialog = ProgressDialog.show(c_act_sciezka_otworz.this, "", "Wczytuję ślad. Proszę czekać...");

                splashTread.start();
            }
        });
		
		final Button anuluj = (Button) findViewById(R.id.anuluj);
		anuluj.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Wykonaj operację
				wyjdz_cofnij();
			}
		});

	}




	
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.menu_c_act_slady, menu);
	        return true;
	    }
	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle item selection
	        switch (item.getItemId()) {

 	        
	            case android.R.id.home:
	        		// The Up arrow leaves the same way as Cancel, with "wyjdz" set to "nie".
	        		wyjdz_cofnij();;
	            return true;    
	            
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	    	    
	};
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Opcja do zapalania i gaszenia odbiornika GPS
        c_Opcje.gpsOpcje.startGPSTymczasowo();
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Opcja do zapalania i gaszenia odbiornika GPS
        c_Opcje.gpsOpcje.stopGPSTymczasowo();
	}

	@Override
	protected void onStart() {
		super.onStart();

        
	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {

		// Any key press, not only Back, finishes the screen before the key is passed on.
		wyjdz_cofnij();
		return super.onKeyDown(keyCoder, event);

	}

	/**
	 * Finishes with result code 1 and "wyjdz" set to "tak"; wyjdz_cofnij differs only by sending
	 * "nie".
	 */
	void wyjdz() {
		// Inicjuje zwrot danych wyjściowych z activiti
		Intent x = new Intent();
		x.putExtra("wyjdz", "tak");
		x.putExtra("funkcja", "nic");
		setResult(1, x);
		finish();

	}

	void wyjdz_cofnij() {
		// Inicjuje zwrot danych wyjściowych z activiti
		Intent x = new Intent();
		x.putExtra("wyjdz", "nie");
		x.putExtra("funkcja", "nic");
		setResult(1, x);
		finish();

	}


    /**
     * Fixes the orientation the screen has now, using the display rotation (0 to 3 for 0, 90, 180
     * and 270 degrees) to tell normal from reverse. Example: landscape at rotation 3 falls to the
     * else branch and gives reverse landscape.
     */
    private void stopOrientation() {
        // stop orientation changes
        int currentOrientation = getResources().getConfiguration().orientation;
        int rotation = (getWindowManager().getDefaultDisplay()
                .getOrientation());
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if ( (rotation==0)||(rotation==3)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
           } else {
            if ((rotation==1)||(rotation==0)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }
    }

    /**
     * Klasa implemenująca lister zmiany wartości w spinnerze
     */


	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// pos indexes pliki directly, which works because the adapter's names were built from
			// pliki in the same order.
			wybrana_sceizka = pliki[pos];
		}

		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}
	}
	
	
		
	  /**
	   * Shared by both radio buttons: re-lists files for the checked format and replaces the
	   * spinner adapter and listener.
	   */
	  View.OnClickListener myOptionOnClickListener = new View.OnClickListener() {

		    public void onClick(View v) {

	      if (gpx.isChecked()) { // Otwarcie
	    	  pliki= sc.wyszukaj_sciezki("gpx");
	      } else {
	    	  pliki= sc.wyszukaj_sciezki("kml");
	      }
   	      
	      
			// Same name cutting as in onCreate, applied to the newly listed paths.
			String[] dane=pliki.clone();
			int i = 0;
			for (String s : dane) {
				int ll = s.lastIndexOf("/") + 1;
				int rr = s.lastIndexOf(".");
				dane[i] = s.substring(ll, rr);
				i++;
			}

	      

		    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
					getApplicationContext(), android.R.layout.simple_list_item_1,
					dane);

			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(spinnerArrayAdapter);

			spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
	     

		    }

		  };
	
		
}
