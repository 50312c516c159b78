/*
 * Saves the current track under a user-chosen name as GPX or KML. onCreate lists the existing
 * files of the chosen format in a spinner, pre-fills the name field with a date-based name not yet
 * in that list, and wires up the buttons. Picking a spinner entry copies its name into the field.
 * The save button validates the field with checkNameCorrect, locks orientation, shows a progress
 * dialog and starts splashTread. That thread calls the c_sciezka save method off the main thread,
 * stores a message in wynik, posts mUpdateResults to show it and then finishes through wyjdz.
 */
package dalvenor.kamap.sciezka;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_trasy_zapisz extends AppCompatActivity {
	public ProgressDialog progressDialog;
	EditText name;
	Toast toast;
	/**
	 * Its ZapiszJakoGPX or ZapiszJakoKML writes the file: the shared gpsOpcje.trasa when it is
	 * set, otherwise a fresh c_sciezka.
	 */
	c_sciezka sc;
	/**
	 * Name passed to the save call. Spinner picks set it, but sprawdz_nazwe overwrites it with the
	 * validated field text right before saving.
	 */
	String wybrana_sceizka;
	Spinner spinner;
	RadioButton kml,gpx;
	/**
	 * Shared by both selection listeners to swallow the first selection callback, so the generated
	 * name survives startup.
	 */
	int licznik=0;
    final Handler mHandler = new Handler();
    String wynik=null;
    Context context;
	c_act_trasy_zapisz ja;
	
    /**
     * A Thread object can be started only once, so this instance serves one save per activity, and
     * the button reaches start only after sprawdz_nazwe succeeds. The finally block dismisses the
     * dialog, posts the toast to the main thread through mHandler and finishes, even when the save
     * throws.
     */
    Thread splashTread = new Thread() {
        @Override
        public void run() {
	        try {
            		// The format is read from the radio button at save time, so switching it after
            		// choosing a name changes the format that is written.
            		if(gpx.isChecked()){
            			if(!sc.ZapiszJakoGPX(wybrana_sceizka)){
            				wynik=getString(R.string.blad_zapisu_pliku);
            			}else{
                        	wynik=getString(R.string.sciezka_zapisano);
            			}
            		}else{
            			if(!sc.ZapiszJakoKML(wybrana_sceizka)){
            				wynik=getString(R.string.blad_zapisu_pliku);
            			}else{
                        	wynik=getString(R.string.sciezka_zapisano);
            			}
            		}
	        } catch (Throwable e) {
		        wynik=getString(R.string.blad_zapisu_pliku);
	        } finally {
	        	progressDialog.dismiss();
	        	stopOrientation();
	            mHandler.post(mUpdateResults);
	            wyjdz();
	        }
        }
    };
    /**
     * Runs on the main thread through mHandler, so the toast is shown from the UI thread rather
     * than from splashTread.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
        	if(wynik!=null){
        		Toast.makeText(getApplicationContext(),wynik, 2000).show();
        	}
        }
    };
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.sciezka_zapisz);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
    	ja=this;
		new c_Opcje(getApplicationContext());
    	if(c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) {
    		Intent i=new Intent(c_act_trasy_zapisz.this.getApplicationContext(),c_act_odtwarzanie_widok.class);
    		startActivity(i);
    	}
    	context = this.getApplicationContext();
        name= (EditText)findViewById(R.id.entry);   
		kml = (RadioButton) findViewById(R.id.kml);
		gpx = (RadioButton) findViewById(R.id.gpx);
		gpx.setChecked(true);
		kml.setOnClickListener(myOptionOnClickListener);
		gpx.setOnClickListener(myOptionOnClickListener);
    	if(c_Opcje.gpsOpcje.trasa!=null){
    		sc=c_Opcje.gpsOpcje.trasa;
    	}else{
    		sc= new c_sciezka("road/", "droga1",this.getApplicationContext());
    	}
		// No full-path copy is kept here: dane is overwritten in place, because only short names
		// are needed for comparing against the field and filling it.
		String[] dane=sc.wyszukaj_sciezki("gpx");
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
	    Button zapisz= (Button) findViewById(R.id.zapisz_sciezka);
	    zapisz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	if(sprawdz_nazwe()){
		    		// Orientation is locked before the dialog appears, so a rotation does not
		    		// recreate the activity while the thread still uses this instance's dialog.
		    		stopOrientation();
	                progressDialog = ProgressDialog.show(c_act_trasy_zapisz.this, "", "Zapisuję trasę. Proszę czekać...");
	    			splashTread.start();
		    	}
			}
		});
    	Button anuluj = (Button) findViewById(R.id.anuluj);
    	anuluj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wyjdz_cofnij();
			}
		});
		try{String pl;
			name.setText("");
			// The candidate starts as the current date in yyyyMMdd form. If it equals an existing
			// name B, the loop tries B_1_, B_2_ and so on, rescanning the whole list each time.
			// Example: with B and B_1_ in the list, the result is B_2_.
			String podstawa=new SimpleDateFormat("yyyyMMdd").format(new Date());
			pl=podstawa;
			boolean jest_ok;
			i=0;
			do{
	    		jest_ok=true;
				for(String dd :dane){
					if(pl.equals(dd)){
						jest_ok=false;
					}
				}
				if(!jest_ok){
					i++;
					pl=podstawa+"_"+String.valueOf(i)+"_";
				}
			}while(!jest_ok);
			name.setText(pl);
		}catch(Throwable e){}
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
	protected void onResume() {
		super.onResume();
		c_Opcje.gpsOpcje.startGPSTymczasowo();
	}
    @Override
    protected void onPause() {
    	super.onPause();
    	c_Opcje.gpsOpcje.stopGPSTymczasowo();
    }
	boolean sprawdz_nazwe(){
		boolean powodzenie=true;
		// Leading and trailing spaces are dropped before validation, and only a passing name
		// becomes wybrana_sceizka; on failure a toast is shown and no save starts.
		String tmp=name.getText().toString().trim();
		if(checkNameCorrect(tmp)){
			wybrana_sceizka=tmp;
		}else{		
			toast = Toast.makeText(this, R.string.sciezka_nieprawidlowa_nazwa_pliku, Toast.LENGTH_LONG);
			toast.show();
			powodzenie=false;
		}
		return powodzenie;
	}
	 boolean checkNameCorrect(String text) {
		if(text.length()<1)	{	}
		 // The whole string must be letters, digits, underscore or hyphen, with at least one
		 // character, so an empty name fails. Example: "trasa_1" passes, while "trasa 1" and
		 // "trasa.gpx" fail on the space and the dot.
		 String pttn = "[A-Za-z0-9_-]+";
		 Pattern p = Pattern.compile(pttn);
		 Matcher m = p.matcher(text);
		 boolean result = false;
		 if (m.matches()) {
		     result = true;
		 }
		 return result;
	 }
	/**
	 * Same mapping as on the delete screen: the configuration chooses portrait or landscape, and
	 * the display rotation chooses the normal or reversed variant.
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

 	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Only the back key leaves, with the "nie" result; other keys go straight to the
		// superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			wyjdz_cofnij();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Called from splashTread after a save attempt, with "tak" in "wyjdz". wyjdz_cofnij sends
	 * "nie" for cancel, up and back.
	 */
	void wyjdz(){
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");
		dane.putExtra("funkcja", "nic");
		c_act_trasy_zapisz.this.setResult(1, dane);
		finish();
	}
	void wyjdz_cofnij(){
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "nie");
		dane.putExtra("funkcja", "nic");
		c_act_trasy_zapisz.this.setResult(1, dane);
		finish();
	}
	/**
	 * Switching format rebuilds the spinner from that format's files. It installs
	 * MyOnItemSelectedListener2, which has its own counter for the callback that follows the new
	 * adapter.
	 */
	View.OnClickListener myOptionOnClickListener = new OnClickListener() {
		  @Override
		  public void onClick(View v) {
				 String[] dane;
			    	if(gpx.isChecked()){
			    		dane=sc.wyszukaj_sciezki("gpx");
			    	}else{
			    		dane=sc.wyszukaj_sciezki("kml");
			    	}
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
					spinner.setOnItemSelectedListener(new MyOnItemSelectedListener2());
		  }
	};
	public class MyOnItemSelectedListener implements OnItemSelectedListener {
	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
    		// Stores the shown short name, and from the second callback on also copies it into the
    		// name field.
    		wybrana_sceizka=parent.getItemAtPosition(pos).toString();
    		if(licznik!=0)
    			name.setText(wybrana_sceizka);
    		else
    			licznik++;
	    }
	    public void onNothingSelected(AdapterView parent) {
	    }
	}
	public class MyOnItemSelectedListener2 implements OnItemSelectedListener {
		int n=0;
	    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
    		wybrana_sceizka=parent.getItemAtPosition(pos).toString();
    		// n skips this listener's first callback, so the field keeps its text when the list is
    		// swapped. If licznik is still 0, that call only bumps licznik, and the next call is
    		// then skipped through n.
    		if(licznik!=0){
    			if(n!=0)
    				name.setText(wybrana_sceizka);
    			n++;

    		}else
    			licznik++;
	    }
	    public void onNothingSelected(AdapterView parent) {
	      // Do nothing.
	    }
	}
}
