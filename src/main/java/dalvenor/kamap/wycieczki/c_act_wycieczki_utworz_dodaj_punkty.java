/*
 * Lets the user pick GPX or KML point files for the trip being built, and writes that choice into
 * a shared trip record. Each format click asks c_Opcje.gpsOpcje.punkty for files again. The full
 * paths go into pliki, and one selectable model per stripped name goes into list, in the same
 * order, so an index in one matches the other. Confirming stores the format and the ticked paths
 * in wycieczkaTworzona, while instance state goes to wycieczkaTMP and onStart reloads from
 * wycieczkaTworzona. The buttons, the up arrow and the back key all finish through wyjdz_cofnij
 * with result code 1.
 */
package dalvenor.kamap.wycieczki;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap.sciezka.c_punkty;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_wycieczki_utworz_dodaj_punkty extends AppCompatActivity
	implements AdapterView.OnItemClickListener {
	
	public ProgressDialog progressDialog;
	c_act_wycieczki_utworz_dodaj_punkty ja;


	c_punkty pt;
	Spinner spinner;
	RadioButton kml, gpx;


	/**
	 * Full paths from the last wyszukaj_pliki call, aligned by index with list; pobierz_zaznaczone
	 * reads ticked entries from here by position.
	 */
	String[] pliki;
	String wybrana_sceizka;

	ArrayAdapter<c_wycieczki_Model> adapter;
	ListView listView;
	/**
	 * The single model list handed to every adapter built here; getModel clears and refills this
	 * same object, so onItemClick and pobierz_zaznaczone read the models of the most recent
	 * getModel call.
	 */
	ArrayList<c_wycieczki_Model> list = new ArrayList<c_wycieczki_Model>();

	@SuppressLint("SdCardPath")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wycieczki_utworz_dodaj_punkty);
		
		// ustawia ze strzalka wstecz
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		
		ja = this;

		// Constructed for its side effects only; the instance is not kept.
		new c_Opcje(getApplicationContext());

		// sprawdzam czy jestem wolany w trybie odtwarzania i modyfikuje okno wi
		// podurzone w tym trybie
		// ---------------------------------------------------------------------
		if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) {
			// In playback mode the playback view is opened on top, but this screen still finishes
			// its setup below and stays in the back stack.
			Intent intent = new Intent(getApplicationContext(),
					c_act_odtwarzanie_widok.class);
			startActivity(intent);
		}

		// ---------------------------------------------------------------------
		kml = (RadioButton) findViewById(R.id.kml);
		gpx = (RadioButton) findViewById(R.id.gpx);
		// GPX is the default format; przywrocDane in onStart may switch it to KML.
		gpx.setChecked(true);
		
		// Both format buttons share one listener that rebuilds the list, which drops any ticks
		// made so far because getModel creates every model unselected.
		kml.setOnClickListener(myOptionOnClickListener);
		gpx.setOnClickListener(myOptionOnClickListener);
		
		
		Button Button_dalej = (Button) findViewById(R.id.Button_dalej);
		Button_dalej.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The format and ticked paths go into the trip being created before leaving;
				// cancel skips this step.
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
		


		
		// spisuje dostepne pliki punktow
		// -----------------------------------------------------------------------
		listView = (ListView) findViewById(R.id.my_list);

		// First fill with GPX files; przywrocDane in onStart sets a fresh adapter again right
		// after.
		adapter = new c_wycieczki_Adapter(this, getModel(wyszukaj_pliki(true)));

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this); // ustawia onItemclick

		// umieszczam ListView w ScrollView
		listView.setOnTouchListener(new ListView.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the enclosing scroll container from taking over the gesture so the list
				// can scroll itself; returning false lets the ListView still handle the event.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// -----------------------------------------------------------------------
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.menu_c_act_wycieczki, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean zwrot;
		{
			switch (item.getItemId()) {
			
				case android.R.id.home:
					// The up arrow leaves the same way as cancel, without saving.
					zwrot=true;
					wyjdz_cofnij();
					break;
				default:
					zwrot= super.onOptionsItemSelected(item);
			
			}
		}
		return zwrot;
	}
	
	@Override
	protected void onStart() {
		super.onStart();	
		// onRestoreInstanceState, when it is called, runs after onStart and so overrides this with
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
		// Unconfirmed edits are kept in the shared wycieczkaTMP record, not in the Bundle.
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
			// Back finishes through wyjdz_cofnij, and the default key handling still runs
			// afterwards.
			wyjdz_cofnij();
		}

		return super.onKeyDown(keyCode, event);

	}
	
	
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
		
		// The format is stored as 1 for GPX and 2 for KML; przywrocDane reads any other positive
		// value as KML too.
		if (gpx.isChecked())
			wycieczka.rodzajPunktow=1;
		else
			wycieczka.rodzajPunktow=2;
	
		// Replaces any earlier list with the full paths of the ticked rows.
		wycieczka.plikiPunktow = pobierz_zaznaczone(); 
	}
	//--------------------------------------------------------------------------------
 
	//--------------------------------------------------------------------------------
	void przywrocDane(c_wycieczkiOpcje.c_wycieczka wycieczka) {
	
		// Any exception is swallowed, leaving the widgets as they were when it was thrown.
		try{
		// Zero or below means no format was saved yet, so the GPX default is shown with nothing
		// ticked.
		if (wycieczka.rodzajPunktow > 0) {
			String[] s=null;
			if(wycieczka.rodzajPunktow == 1){
				gpx.setChecked(true);
				s = 	wyszukaj_pliki(true);
			}
			else{
				kml.setChecked(true);
				s = 	wyszukaj_pliki(false); 
				 
				 
			}
			//----------------------------------------
			adapter = new c_wycieczki_Adapter(this, getModel(s ));
			// Ticks are restored only after this, because the models they are matched against are
			// rebuilt by getModel.
			listView.setAdapter(adapter);
			//----------------------------------------
			przywroc_zaznaczone(wycieczka);
		
		} else {
			
			gpx.setChecked(true);
			 String[] s= wyszukaj_pliki(true);
			//----------------------------------------
			adapter = new c_wycieczki_Adapter(this, getModel(s));
			listView.setAdapter(adapter);
			// ----------------------------------------
			
		} } catch (Throwable e) {
		}
		 
		
	}
	//--------------------------------------------------------------------------------


	// --------------------------------------------------------------------------
	private void stopOrientation() {
		// Locks the screen to the orientation now shown and picks the reverse variant from the
		// display rotation, so landscape at ROTATION_270 gives
		// SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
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
	// --------------------------------------------------------------------------
	
	// --------------------------------------------------------------------------
	
	String[] wyszukaj_pliki(boolean bgpx) {

	
		// Point files come from c_Opcje.gpsOpcje.punkty; the full paths stay in pliki and only
		// display names are returned.
		pt = c_Opcje.gpsOpcje.punkty;

		if (bgpx) {
			pliki = pt.wyszukaj_punkty("gpx");

		} else {
			pliki = pt.wyszukaj_punkty("kml");

		}

		// Names are cut between the last slash and the last dot, so "/sdcard/trips/lake.gpx" gives
		// "lake"; a path with no dot after its last slash makes substring throw.
		String[] dane = pliki.clone();
		int i = 0;
		for (String s : dane) {
			int a = s.lastIndexOf("/");
			int l = s.lastIndexOf(".");
			dane[i] = s.substring(a + 1, l);
			i++;
		}

		return dane;

	}
	
	// --------------------------------------------------------------------------
	void zaladuj_punkty() {
		
		// Chooses the file type from the current format button on every format click.
		if (gpx.isChecked())
			adapter = new c_wycieczki_Adapter(this, getModel(wyszukaj_pliki(true)));
		else
			 adapter = new c_wycieczki_Adapter(this, getModel(wyszukaj_pliki(false))); 

		listView.setAdapter(adapter);
 
	}
	// --------------------------------------------------------------------------

	//--------------------------------------------------------------------------- 
	View.OnClickListener myOptionOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			zaladuj_punkty();
		}
	}; 

   
  
  //---------------------------------------------------------------------------

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {

		try {
			c_wycieczki_Model element;
			// The position indexes list directly; ticking only flips the model flag, and an
			// out-of-range position is ignored by the catch.
			element = list.get(position);
			if (element.isSelected()) {
				element.setSelected(false);
			} else {
				element.setSelected(true);
			}

		} catch (Throwable e) {
		}
		
	}
	//---------------------------------------------------------------------------
	// ustawia Modele
	private List<c_wycieczki_Model> getModel(String[] tagi) {
		// Clears the shared list first so models from a previous format are dropped; every new
		// model starts unselected.
		list.clear();
		int i = 0;
		for (String s : tagi) {
			list.add(new c_wycieczki_Model(s, false));
			i++;
		}
		return list;
	}
	

	//---------------------------------------------------------------------------
	// pobiera nazwy plikow zaznaczonych
	private ArrayList<String> pobierz_zaznaczone() {
		ArrayList<String> lista= new ArrayList<String>();
		
		try
		{
			 
			int i=0;
			// i walks list and pliki together, so ticks on rows 0 and 2 return pliki[0] and
			// pliki[2]; if pliki runs out first, the catch ends the loop and keeps what was
			// collected.
			for(c_wycieczki_Model mod:list){
				
				if(mod.isSelected()){
					lista.add(pliki[i]);
				}
				i++;
			}	
		}
		catch ( Throwable e ) {
			
		}
		return lista;
	}	
	//---------------------------------------------------------------------------
	
	//---------------------------------------------------------------------------
	// przywraca zaznaczone pliki
	private void przywroc_zaznaczone(c_wycieczkiOpcje.c_wycieczka wycieczka) {

		// Matching is by display name: each saved path is cut to its name and every model with
		// that name is ticked, so same-named files from different folders are ticked together.
		if (wycieczka.rodzajPunktow != 0) {

			if (wycieczka.plikiPunktow != null) {
				try {   
					for (String s : wycieczka.plikiPunktow) {
						int a = s.lastIndexOf("/");
						int l = s.lastIndexOf(".");
						String naz = s.substring(a + 1, l);

						for (c_wycieczki_Model mod : list) {

							if (mod.getName().equals(naz))
								mod.setSelected(true);
						}

					}
				}

				catch (Throwable e) {
				}
			}
		}
	}
	//---------------------------------------------------------------------------
}
