/*
 * Lets the user choose one track, route or point file, in GPX or KML, for the trip being built.
 * One radio group picks the source (c_Opcje.gpsOpcje.trasa, sciezka or punkty) and another picks
 * the format. Each click re-runs wyszukaj_pliki, which fills pliki with full paths and the spinner
 * with names stripped of folder and extension, and a spinner choice copies the matching full path
 * into wybrana_sceizka. zapiszDane encodes both radio choices as one number and stores it with the
 * path. przywrocDane reverses this and reselects the file shortly after the spinner is refilled,
 * reading wycieczkaTworzona on start and wycieczkaTMP on instance restore.
 */
package dalvenor.kamap.wycieczki;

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

import java.io.File;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap.rejestracja.c_szyfruj;
import dalvenor.kamap.sciezka.c_punkty;
import dalvenor.kamap.sciezka.c_sciezka;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_wycieczki_utworz_dodaj_sciezke extends AppCompatActivity  {
	
	public ProgressDialog progressDialog;
	c_act_wycieczki_utworz_dodaj_sciezke ja;


	c_punkty pt;
	c_sciezka sc;
	Spinner spinner;
	RadioButton kml, gpx;
	RadioButton rbpunkty,rbsciezki,rbtrasy;

	Handler mHandler = new Handler();
	
	String[] pliki;
	String wybrana_sceizka;
	String wynik_pobrania;
	String wynik = null;
	String adres = "";
 
	/**
	 * Spinner adapter holding display names; only wyszukaj_pliki sets it, and the delayed restore
	 * uses it to find a name's position.
	 */
	ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wycieczki_utworz_dodaj_sciezke);
		
		// ustawia ze strzalka wstecz
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		
		ja = this;

		new c_Opcje(getApplicationContext());

		// sprawdzam czy jestem wolany w trybie odtwarzania i modyfikuje okno wi
		// podurzone w tym trybie
		// ---------------------------------------------------------------------
		if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) {
			Intent intent = new Intent(getApplicationContext(),
                    c_act_odtwarzanie_widok.class);
			startActivity(intent);
		}

		// ---------------------------------------------------------------------
		
		
		kml = (RadioButton) findViewById(R.id.kml);
		gpx = (RadioButton) findViewById(R.id.gpx);
		rbtrasy = (RadioButton) findViewById(R.id.rbtrasy);
		rbsciezki = (RadioButton) findViewById(R.id.rbsciezki);
		rbpunkty = (RadioButton) findViewById(R.id.rbpunkty);
		
		gpx.setChecked(true);
		kml.setOnClickListener(myOptionOnClickListener);
		gpx.setOnClickListener(myOptionOnClickListener);
		
		// Tracks and GPX are the defaults, which zapiszDane stores as code 1.
		rbsciezki.setChecked(true);
		
		// All five radio buttons share one listener that lists files again for the chosen source
		// and format.
		rbtrasy.setOnClickListener(myOptionOnClickListener);
		rbsciezki.setOnClickListener(myOptionOnClickListener);
		rbpunkty.setOnClickListener(myOptionOnClickListener);
		
		
        // The spinner starts empty; the local adapter built here shadows the field, which stays
        // null until wyszukaj_pliki runs.
        String[] myItems = new String[]{};
 			
		spinner = (Spinner) findViewById(R.id.spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this,
				android.R.layout.simple_list_item_1,
				myItems);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
		
		
	
		
		
		
		Button Button_dalej = (Button) findViewById(R.id.Button_dalej);
		Button_dalej.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

					// Stores the chosen path and the combined type code in the trip being created;
					// cancel, the up arrow and back leave without this.
					zapiszDane(c_Opcje.wycieczkiOpcje.wycieczkaTworzona);
			
					wyjdz_cofnij();

			}
		});
		
		
		Button anuluj = (Button) findViewById(R.id.anuluj);
		anuluj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				wyjdz_cofnij();

			}
		});
		
		
		
		
		
	}

	
	
//-------------------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.menu_c_act_wycieczki, menu);
		
		return true;
	}
	//-------------------------------------------------------------------------------------
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean zwrot;
		{
			switch (item.getItemId()) {
			
				case android.R.id.home:
					zwrot=true;
					
					wyjdz_cofnij();
					break;
					
				default:
					zwrot= super.onOptionsItemSelected(item);
			
			}
		}
		return zwrot;
	}
	
	//-------------------------------------------------------------------------------------
	
	@Override
	protected void onStart() {
		super.onStart();	
		// onRestoreInstanceState, when it is called, runs after onStart and overrides this with
		// the wycieczkaTMP copy.
		przywrocDane( c_Opcje.wycieczkiOpcje.wycieczkaTworzona);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with stopGPSTymczasowo in onPause, keeping this screen's GPS request to its
		// foreground time.
		c_Opcje.gpsOpcje.startGPSTymczasowo();
 	}
	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Unconfirmed choices are kept in the shared wycieczkaTMP record rather than in the
		// Bundle.
		zapiszDane( c_Opcje.wycieczkiOpcje.wycieczkaTMP); 
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) { 
		 super.onRestoreInstanceState(savedInstanceState);
		 przywrocDane( c_Opcje.wycieczkiOpcje.wycieczkaTMP);
	
	}
	
	
	@Override
	protected void onPause() { 
		super.onPause();
		
		c_Opcje.gpsOpcje.stopGPSTymczasowo();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			wyjdz_cofnij();
		}

		return super.onKeyDown(keyCode, event);

	}
 
	//-------------------------------------------------------------------------------------
	
	void wyjdz() {
	 
		Intent data = new Intent();
		// Both exits use result code 1; a caller tells them apart by the wyjdz extra, "tak" here
		// against "nie" in wyjdz_cofnij.
		data.putExtra("wyjdz", "tak");
		data.putExtra("funkcja", "nic");
		setResult(1, data);
		finish();
		
		
	}
	
	void wyjdz_cofnij() {
	
		Intent data = new Intent();
		data.putExtra("wyjdz", "nie");
		data.putExtra("funkcja", "nic");
		setResult(1, data);
		finish();
		
		
	}
	
	
	//--------------------------------------------------------------------------------
	void zapiszDane(c_wycieczkiOpcje.c_wycieczka wycieczka) {
		
		// The path is still null if the spinner never reported a selection, or "" if the last
		// listing found no files.
		wycieczka.plikSciezki=wybrana_sceizka; 
	
		// rodzajSciezki is 1 for GPX sciezki, 2 for GPX trasy, 3 for KML sciezki, 4 for KML
		// trasy, 5 for GPX punkty and 6 for KML punkty.
		if (gpx.isChecked())
		{
			// For example, GPX with rbtrasy checked stores 2, and KML with rbpunkty checked stores
			// 6.
			if (rbsciezki.isChecked())
				wycieczka.rodzajSciezki=1;
			else if (rbtrasy.isChecked())
				wycieczka.rodzajSciezki=2;
			else
				wycieczka.rodzajSciezki=5;
		}
		else{
			if (rbsciezki.isChecked())
				wycieczka.rodzajSciezki=3;
			else if (rbtrasy.isChecked())
				wycieczka.rodzajSciezki=4;
			else
				wycieczka.rodzajSciezki=6;
		
		}
		
				
	}
	//--------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------
	void przywrocDane(c_wycieczkiOpcje.c_wycieczka wycieczka) {
	
		try{
		// Zero or below means nothing was saved yet: the list is filled from the default buttons
		// and no file is preselected.
		if (wycieczka.rodzajSciezki > 0) {
			
			// Values above 6 only reload the list with the buttons as they are.
			if(wycieczka.rodzajSciezki  == 1){
				rbsciezki.setChecked(true);
				gpx.setChecked(true);
				
			}
			else if(wycieczka.rodzajSciezki  == 2){
				rbtrasy.setChecked(true);
				gpx.setChecked(true);
				
			} else if(wycieczka.rodzajSciezki  == 3){
				rbsciezki.setChecked(true); 
				kml.setChecked(true);
				
				
			}else if(wycieczka.rodzajSciezki  == 4){
				rbtrasy.setChecked(true);
				kml.setChecked(true);
			}else if(wycieczka.rodzajSciezki  == 5){
				rbpunkty.setChecked(true);
				gpx.setChecked(true);
			}else if(wycieczka.rodzajSciezki  == 6){
				rbpunkty.setChecked(true);
				kml.setChecked(true);
				
			}
					
			// The spinner must be refilled for the restored buttons before the saved file can be
			// looked up in it.
			wyszukaj_pliki();
			// Copied into a final local so the delayed task sees the path as it was at restore
			// time.
			final String plkk=wycieczka.plikSciezki;
			
			Handler handler; 
			// Postpone the task for 50 ms and run it on the Main Thread
			handler = new Handler(); 
			// The task runs after przywrocDane has returned, so the surrounding catch does not
			// cover it.
			handler.postDelayed(new Runnable() {
			    public void run(){
			    	 String plk=plkk;
			    	 if (plk == null)
			    		 return;
	    				int a = plk.lastIndexOf("/");
	    				int l = plk.lastIndexOf(".");
	    				// Same cut as in wyszukaj_pliki, so the name matches a spinner entry;
	    				// "/x/ride.kml" gives "ride".
	    				plk=plk.substring(a + 1, l);
	    			 // getPosition searches the field adapter, which wyszukaj_pliki has just
	    			 // replaced.
	    			 spinner.setSelection(adapter.getPosition(plk));
			    }
			}, 50);

			
			
			
		} else { 
			
			wyszukaj_pliki();
		}
		 
		} catch (Throwable e) {
		}
		
	}
	//--------------------------------------------------------------------------------
	
	
	//--------------------------------------------------------------------------------
	private void stopOrientation() {
		// Locks the screen to the orientation now shown and picks the reverse variant from the
		// display rotation, so portrait at ROTATION_180 gives SCREEN_ORIENTATION_REVERSE_PORTRAIT.
		int orientation;

		orientation = getResources().getConfiguration().orientation;

		int rotation = getWindowManager().getDefaultDisplay().getOrientation();

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// if rotation is 90 or 180 then use reverse portrait
			if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_270)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			// if rotation is 180 or 270 then use reverse landscape
			if (rotation != Surface.ROTATION_90 && rotation != Surface.ROTATION_0)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	//--------------------------------------------------------------------------------
	
	
	//---------------------------------------------------------------------------
	public class MyOnItemSelectedListener implements
	AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int pos, long id) {

			// The spinner position indexes the full-path array directly, since both come from the
			// same wyszukaj_pliki call in the same order.
			wybrana_sceizka = pliki[pos];
		}

		@Override
		public void onNothingSelected(AdapterView arg0) {

		}

	}	 
	//---------------------------------------------------------------------------
	

    //--------------------------------------------------------------------------- 
	View.OnClickListener myOptionOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			wyszukaj_pliki();
		}
	}; 
	// --------------------------------------------------------------------------

	// --------------------------------------------------------------------------
void wyszukaj_pliki() {

		
		// One source button is expected to be checked; if none is, pliki keeps the previous
		// listing.
		if (rbtrasy.isChecked()){
			//trasa
			sc = c_Opcje.gpsOpcje.trasa;
			
			if(gpx.isChecked())
				pliki = sc.wyszukaj_sciezki("gpx");
			else
				pliki = sc.wyszukaj_sciezki("kml");
			
		}
		else if(rbsciezki.isChecked()){
			
			//sciezka
			sc = c_Opcje.gpsOpcje.sciezka;
			
			if(gpx.isChecked())
				pliki = sc.wyszukaj_sciezki("gpx");
			else
				pliki = sc.wyszukaj_sciezki("kml");
			
			
		}
		else if(rbpunkty.isChecked()){
			
			// punkty
			pt=c_Opcje.gpsOpcje.punkty;
			if(gpx.isChecked())
				pliki = pt.wyszukaj_punkty("gpx");
			else
				pliki = pt.wyszukaj_punkty("kml");
			
			
		}

		// An empty listing clears the chosen path; a non-empty one leaves it until the spinner
		// reports a selection.
		if (pliki.length == 0)
			wybrana_sceizka = "";
		// Display names are the part between the last slash and the last dot, and pliki keeps the
		// full paths at the same indices.
		String[] dane = pliki.clone();
		int i = 0;
		for (String s : dane) {
			int a = s.lastIndexOf("/");
			int l = s.lastIndexOf(".");
			dane[i] = s.substring(a + 1, l);
			i++;
		}

		// Each call swaps in a new adapter, which replaces the spinner's items and its position.
		adapter = new ArrayAdapter<String>(
				this,
				android.R.layout.simple_list_item_1,
			
				dane);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		
		
	}
		
		//---------------------------------------------------------------------------
		private String przygotuj_argumenty() {
			
			// Any failure, such as a path without a dot or a null wybrana_sceizka, makes this
			// return the empty string.
			String str_wyn = "";
		
			try {

				String typ="";
				
				// The source letter is r for rbtrasy, p for rbsciezki and w for rbpunkty; it stays
				// empty if none is checked.
				if (rbtrasy.isChecked()){
					//trasa
					typ="r";
				}
				else if(rbsciezki.isChecked()){
					//sciezka
					typ="p";
				}
				else if(rbpunkty.isChecked()){
					// punkty
					typ="w";
				}
				
				
				File file;

				file = new File(wybrana_sceizka);

				// skracam i normalizuje nazwe pliku
				// -----------------------------------------
				String plik = file.getName();
				
				// For example, "My Long Mountain Walk Trail.GPX" is cut to the 20-character base
				// "My Long Mountain Wal" and gets its extension back; lowercasing and removing
				// spaces then give "mylongmountainwal.gpx".
				String podstawa=plik.substring(0, plik.lastIndexOf("."));
				if(podstawa.length()>20)
							podstawa=podstawa.substring(0,20);
				
				String ext=podstawa	+plik.substring(plik.lastIndexOf(".")); 
		
			
				ext = ext.toLowerCase();
				ext=ext.replace(" ", "");
				
				// The fixed prefix, the type letter and the normalised name are joined and passed
				// to KR_szyfr.Md5Str, whose result becomes the Sum value.
				String suma =   new c_szyfruj(getApplicationContext()).KR_szyfr.Md5Str("2s3ed3" + typ+ ext);

				// The result has the form ?Typ=<letter>&Sum=<value>.
				str_wyn = "?Typ=" + typ + "&Sum=" + suma;

			} catch (Throwable e) {
			}
			return str_wyn;
			
			
		}
		
		//---------------------------------------------------------------------------
		 
}
