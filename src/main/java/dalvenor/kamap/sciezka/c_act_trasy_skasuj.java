/*
 * Lets the user pick a saved GPX or KML track file and delete it after a confirmation dialog.
 * onCreate asks c_sciezka.wyszukaj_sciezki for the full paths of the chosen format and keeps them
 * in pliki. The spinner shows a trimmed copy of that array, so a spinner position indexes straight
 * into pliki. The selection listener copies the chosen full path into wybrana_sceizka, which the
 * dialog's confirm button deletes before czytaj_liste rebuilds the list. Every exit goes through
 * wyjdz or wyjdz_cofnij, which set result code 1 with extras and finish, while onResume and
 * onPause start and stop GPS around the visible screen.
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
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_trasy_skasuj extends AppCompatActivity {
	public ProgressDialog progressDialog;
	/**
	 * Used only to list files: the shared gpsOpcje.trasa when it is set, otherwise a fresh
	 * c_sciezka.
	 */
	c_sciezka sc;
	/**
	 * Full paths in the same order as the spinner entries; every czytaj_liste call replaces it.
	 */
	String[] pliki;
	/**
	 * Full path of the current spinner selection, or null after the list is reloaded until the
	 * spinner reports a selection again.
	 */
	String wybrana_sceizka;
	Spinner spinner;
	RadioButton kml,gpx;
	c_act_trasy_skasuj ja;
	Handler mHandler = new Handler();
	String wynik=null;
	final Runnable mUpdateResults = new Runnable() {
	    public void run() {
	    	if(wynik!=null){
	    		Toast.makeText(getApplicationContext(),wynik, Toast.LENGTH_LONG).show();
	    	}
	    }
	};
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.sciezka_otworz);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
    	ja=this;
		new c_Opcje(getApplicationContext());
    	// If c_Opcje reports that playback should run, the playback view is started on top, but
    	// the rest of onCreate still runs and builds this screen underneath.
    	if(c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) {
    		Intent i=new Intent(c_act_trasy_skasuj.this.getApplicationContext(),c_act_odtwarzanie_widok.class);
    		startActivity(i);
    	}
		kml = (RadioButton) findViewById(R.id.kml);
		gpx = (RadioButton) findViewById(R.id.gpx);
		// GPX is the default, which matches the "gpx" listing below; either radio button reloads
		// the list through myOptionOnClickListener.
		gpx.setChecked(true);
		kml.setOnClickListener(myOptionOnClickListener);
		gpx.setOnClickListener(myOptionOnClickListener);
    	if(c_Opcje.gpsOpcje.trasa!=null){
    		sc=c_Opcje.gpsOpcje.trasa;
    	}else{
    		sc= new c_sciezka("road/", "droga1",this.getApplicationContext());
    	}
    	pliki=sc.wyszukaj_sciezki("gpx");
		// The clone keeps pliki as full paths while dane is overwritten with short names. Example:
		// "/sd/road/trasa.gpx" gives k=9 (just after the last slash) and d=14 (the last dot), so
		// substring(9, 14) is "trasa".
		String[] dane=(String[]) pliki.clone();
		int i=0;
		int k;
		int d;
		for(String d2 :dane){
			k=d2.lastIndexOf("/")+1;
			d=d2.lastIndexOf(".");

			dane[i]=d2.substring(k, d);
			i++;
		}    	
		spinner = (Spinner) findViewById(R.id.spinner);
	    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, dane);
	    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinner.setAdapter(dataAdapter);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
		Button button_otworz_tmp = (Button) findViewById(R.id.button_otworz_tmp);
		// The layout's second button is hidden, and the main button is relabelled to the delete
		// command.
		button_otworz_tmp.setVisibility(View.GONE);
    	Button otworz = (Button) findViewById(R.id.otworz);
    	otworz.setText(R.string.trasa_skasuj_polecenie);
    	otworz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	skasuj_plik();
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
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_c_act_slady, menu);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The action bar's up arrow leaves the same way as the cancel button.
				wyjdz_cofnij();
				returnValue=true;
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}
		return returnValue;
	}
    @Override
	protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	// GPS runs only while this screen is in the foreground; onPause stops it again.
    	c_Opcje.gpsOpcje.startGPSTymczasowo();
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	c_Opcje.gpsOpcje.stopGPSTymczasowo();
    }
 	/**
 	 * Every key press, not only back, sets the "nie" result and finishes the activity before the
 	 * event is passed to the superclass.
 	 */
 	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		wyjdz_cofnij();
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Finishes with "wyjdz"="tak"; wyjdz_cofnij below differs only in sending "nie". Both use
	 * result code 1 and "funkcja"="nic".
	 */
	void wyjdz(){
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");
		dane.putExtra("funkcja", "nic");
		c_act_trasy_skasuj.this.setResult(1, dane);
		finish();
	}
	void wyjdz_cofnij(){
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "nie");
		dane.putExtra("funkcja", "nic");
		c_act_trasy_skasuj.this.setResult(1, dane);
		finish();
	}
	/**
	 * Only builds and shows the confirmation dialog, so a true result means the dialog opened, not
	 * that a file was removed. The deletion and its toast happen later, in the positive-button
	 * callback.
	 */
	public boolean skasuj_plik(){
		boolean powodzenie=true;
		Toast toast;
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.trasa_skasuj_pytanie)
			       .setCancelable(false)
			       .setPositiveButton(R.string.trasa_skasuj_polecenie, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
							// A null selection, or File.delete returning false, ends in the
							// failure toast. After a success the list is reread, so the deleted
							// entry disappears and wybrana_sceizka is cleared.
							File plk=wybrana_sceizka==null?null:new File(wybrana_sceizka);

							if(plk!=null && plk.delete()){
								Toast.makeText(getApplicationContext(), R.string.trasa_skasuj_powodzenie, Toast.LENGTH_LONG).show();
								czytaj_liste();
							}else{
								Toast.makeText(getApplicationContext(), R.string.trasa_skasuj_niepowodzenie, Toast.LENGTH_LONG).show();
							}
			           }
			       });
			builder.setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();

		}catch (Throwable e) {
			toast = Toast.makeText(getApplicationContext(),R.string.trasa_skasuj_niepowodzenie, Toast.LENGTH_LONG);
			toast.show();
			powodzenie=false;
		}
		return powodzenie;
	}
	/**
	 * Locks the screen to its current orientation. The configuration decides portrait or
	 * landscape, and the display rotation picks the normal or reversed variant; for example,
	 * portrait with ROTATION_180 yields REVERSE_PORTRAIT.
	 */
	private void stopOrientation() {
	    int rotation = getResources().getConfiguration().orientation;
	    int orientation = getWindowManager().getDefaultDisplay().getOrientation();
	 
	    if (rotation == Configuration.ORIENTATION_PORTRAIT) {
	        if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_270)
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        else
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	    } else {
	        if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_0)
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        else
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	    }
	}
	View.OnClickListener myOptionOnClickListener = new OnClickListener() {
		  @Override
		  public void onClick(View v) {

			   czytaj_liste();
		  }
	};
	/**
	 * Rereads the file list for whichever format radio button is checked, then installs a new
	 * adapter and listener. wybrana_sceizka is cleared first, so a path from the previous list is
	 * not kept.
	 */
	public void czytaj_liste(){
		if(gpx.isChecked()){
    		pliki=sc.wyszukaj_sciezki("gpx");
    	}else{
    		pliki=sc.wyszukaj_sciezki("kml");
    	}
		wybrana_sceizka=null;
		String[] dane=(String[]) pliki.clone();
		int i=0;
		int k;
		int d;
		for(String d2 :dane){
			k=d2.lastIndexOf("/")+1;
			d=d2.lastIndexOf(".");

			dane[i]=d2.substring(k, d);
			i++;
		}    	
	    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(ja, android.R.layout.simple_list_item_1, dane);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinner.setAdapter(dataAdapter);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
	}
	public class MyOnItemSelectedListener implements OnItemSelectedListener {
	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
    		// pos indexes pliki, so this relies on pliki and the adapter being built from the same
    		// listing.
    		wybrana_sceizka=pliki[pos];
	    }
	    public void onNothingSelected(AdapterView parent) {
	      // Do nothing.
	    }
	}
}
