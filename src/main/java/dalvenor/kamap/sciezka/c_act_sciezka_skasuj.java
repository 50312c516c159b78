/*
 * Reuses the open-track layout to delete a saved GPX or KML track file. Files are listed through
 * the shared track object if one exists, otherwise through a new c_sciezka. The spinner shows
 * names without folder or extension and maps positions back to full paths. The Open button is
 * relabelled as delete and asks for confirmation in an AlertDialog, then removes the file with
 * File.delete, reports the outcome in a toast and reloads the list through czytaj_liste. The radio
 * buttons also go through czytaj_liste, and leaving sets result code 1 with "wyjdz" set to "nie"
 * or "tak".
 */
package dalvenor.kamap.sciezka;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import java.io.File;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_sciezka_skasuj extends AppCompatActivity {

	Spinner spinner;
	RadioButton kml;
	RadioButton gpx;
	/**
	 * Full file paths, parallel to the display names in the spinner.
	 */
	String[] pliki;
	/**
	 * Path that a confirmed delete removes; reset to null when the spinner has nothing selected.
	 */
	String wybrana_sceizka;
	c_sciezka sc;
	/**
	 * Kept so czytaj_liste can pass the activity as the adapter context even when called from the
	 * dialog's listener.
	 */
	c_act_sciezka_skasuj ja;
	
    // Need handler for callbacks to the UI thread
    Handler mHandler = new Handler();
    String wynik = null;

    // Create runnable for posting
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            if ( wynik!= null) {
                Toast.makeText(getApplicationContext(), wynik, 1)
                        .show();
            }
        }

        ;
    };
    public ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout of the open screen is reused; only the button label and the temporary-file
		// button differ.
		setContentView(R.layout.sciezka_otworz);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
		ja=this;
		new c_Opcje(getApplicationContext());
		
		if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) {
			startActivity(new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class));
		}

	kml=(RadioButton) findViewById(R.id.kml);
	gpx=(RadioButton) findViewById(R.id.gpx);
	gpx.setChecked(true);

	kml.setOnClickListener(myOptionOnClickListener);
	gpx.setOnClickListener(myOptionOnClickListener);
	
	// Listing goes through the shared track object when it exists, so a fresh c_sciezka is built
	// only when it is null.
	if (c_Opcje.gpsOpcje.sciezka!=null) {
		sc=c_Opcje.gpsOpcje.sciezka;		
	} else {
	 sc = new c_sciezka("paths/", "sciezka1",
               getApplicationContext());
	}
   
		pliki = sc.wyszukaj_sciezki("gpx");
		
		// Display names are cut between the last "/" and the last "."; for "a/b.kml" this gives
		// "b".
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

        // No temporary file can be deleted here, so this button is always hidden.
        button_otworz_tmp.setVisibility(View.GONE);
        
		final Button otworz = (Button) findViewById(R.id.otworz);
		// The open button is relabelled and now runs the delete flow instead.
		otworz.setText(R.string.sciezka_skasuj_polecenie);
		otworz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Wykonaj operację
				skasuj_plik();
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
	        		wyjdz_cofnij();;
	            return true;    
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	    	    
	};
	
	@Override
	protected void onStart() {
		super.onStart();

        
	}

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

	
	/**
	 * Back finishes the screen with "wyjdz" set to "nie".
	 */
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {

		// Only the Back key finishes the screen here; other keys go straight to the default
		// handling.
		if (keyCoder == KeyEvent.KEYCODE_BACK) {
			wyjdz_cofnij();
		}
		return super.onKeyDown(keyCoder, event);

	}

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
	 * Returns true as soon as the dialog is shown; the delete itself happens later in the positive
	 * listener, so its outcome appears only as a toast. False is returned only if building or
	 * showing the dialog throws.
	 */
	public boolean skasuj_plik() {
		
		boolean rezultat = true;
		

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.sciezka_skasuj_pytanie)
					.setCancelable(false)
					.setPositiveButton(R.string.sciezka_skasuj_polecenie,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// brak wybranego pliku, gdy lista jest pusta
									if (wybrana_sceizka != null && new File(wybrana_sceizka).delete()) {
										Toast.makeText(
												getApplicationContext(),
												R.string.sciezka_skasuj_powodzenie,
												Toast.LENGTH_LONG).show();
										// Reloading the list drops the deleted file from the
										// spinner and replaces pliki with the new scan.
										czytaj_liste();
									} else {
										Toast.makeText(
												getApplicationContext(),
												R.string.sciezka_skasuj_niepowodzenie,
												Toast.LENGTH_LONG).show();
									}
								}
							});
			builder.setNegativeButton(R.string.anuluj,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Closes the dialog without touching any file.
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();

		} catch (Throwable ex) {
			Toast.makeText(getApplicationContext(),
					R.string.sciezka_skasuj_niepowodzenie,
					Toast.LENGTH_LONG).show();

			rezultat = false;

		}
		return rezultat;
	}
					
	
  private void stopOrientation() {
    // stop orientation changes
    int currentOrientation = getResources().getConfiguration().orientation;
    int rotation = (getWindowManager().getDefaultDisplay()
        .getOrientation());
   if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
     if ( (rotation==0)||(rotation==3)) {
     setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }  else {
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
			// pos maps into pliki because the adapter's names were built from it in the same
			// order.
			wybrana_sceizka = pliki[pos];
		}

		public void onNothingSelected(AdapterView parent) {
			// No file is shown, so no path stays selected.
			wybrana_sceizka = null;
		}
	}
	

	/**
	 * Rescans files for the checked format, rebuilds display names and installs a new adapter and
	 * listener; called from both radio buttons and after a delete.
	 */
	public void czytaj_liste() {
	      if (gpx.isChecked()) { // Otwarcie
		    	  pliki= sc.wyszukaj_sciezki("gpx");
		      } else {
		    	  pliki= sc.wyszukaj_sciezki("kml");
		      }
	   	      
		      
				String[] dane=pliki.clone();
				int i = 0;
				for (String s : dane) {
					int ll = s.lastIndexOf("/") + 1;
					int rr = s.lastIndexOf(".");
					dane[i] = s.substring(ll, rr);
					i++;
				}

			    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
						ja, android.R.layout.simple_list_item_1,
						dane);

				spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(spinnerArrayAdapter);


				spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
			     
		      
	}
	
	
	  /**
	   * Both radio buttons share this listener, so either click rebuilds the list for the checked
	   * format.
	   */
	  View.OnClickListener myOptionOnClickListener = new View.OnClickListener() {

		    public void onClick(View v) {
		    	czytaj_liste() ;
		    }

		  };
	
	
		
}
