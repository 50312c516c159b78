/*
 * Lists the caches in c_Opcje.geocachingOpcje.lista_skrzynek, sorted by distance, with one
 * checkbox per row. onCreate clears the previous selection, computes distances, sorts the shared
 * list and builds one Model per cache, so list, lista_skrzynek and skrzynki_zaznaczone share
 * indexes. Tapping a row fetches that cache in a background task and then opens the description
 * screen under request 1111. The buttons copy the ticked rows into the shared selected list and
 * then either start a bulk download or finish with a result for the map.
 */
package dalvenor.kamap_pro.geocaching;

import dalvenor.kamap.miejsca.MyAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_lista_geocache extends Activity implements AdapterView.OnItemClickListener
{
    /**
     * Self reference for the dialogs and Toasts created inside anonymous listeners and the
     * AsyncTask.
     */
    c_act_lista_geocache ja;
	ListView     listView;
	/**
	 * Index of the tapped row in lista_skrzynek. It is set before the fetch task starts and read
	 * in doInBackground.
	 */
	int wybrany;
	public ProgressDialog progressDialog;
	/**
	 * Description fetched by the last background task. pokaz_opis_skrzynki hands it to the
	 * description screen through c_Opcje.
	 */
	c_skrzynka_zawartosc sk_zaw;
	
	/**
	 * Row models in the same order as the sorted lista_skrzynek; pobierz_zaznaczone matches the
	 * two by index.
	 */
	List<Model> list = new ArrayList<Model>();  
	ArrayAdapter<Model> adapter;
	
	/**
	 * Orders caches by ascending odleglosc. For example, 250 m sorts before 1200 m, and equal
	 * distances compare as 0.
	 */
	Comparator<c_skrzynka> comparator_odleglosc = new Comparator<c_skrzynka>() {
        @Override
        public int compare(c_skrzynka object1, c_skrzynka object2)
        {
        	return (object1.odleglosc < object2.odleglosc ? -1 : (object1.odleglosc==object2.odleglosc ? 0 : 1));	
        }
    };

//  Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geocaching_lista);
        ja = this;
        wybrany = 0;
        new c_Opcje(this.getApplicationContext());	// zawsze tu wywołujemy, by inicjalizować opcje
		if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac())	{
			Intent intent = new Intent(this.getApplicationContext(), c_act_odtwarzanie_widok.class);
			this.startActivity(intent);
		}
		c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.clear();
		c_Opcje.geocachingOpcje.skrzynka_zaznaczona = null;
		// Distances must be computed before sorting, because the comparator reads the odleglosc
		// values that licz_odleglosci fills in.
		licz_odleglosci();
		
		// Sorting happens before getModel so that the rows and skrzynki_zaznaczone follow the
		// sorted order.
		Collections.sort(c_Opcje.geocachingOpcje.lista_skrzynek, comparator_odleglosc);
		listView = (ListView) findViewById(R.id.my_list);
		adapter = new MyAdapter(this, getModel());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		Button button_zaznacz_wszystkie = (Button) findViewById(R.id.button_zaznacz_wszystkie);
        button_zaznacz_wszystkie.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				try {
				// The Model flags are what pobierz_zaznaczone reads; the checkbox loop below only
				// updates rows that are currently laid out. Any exception in that loop ends it
				// silently, after every model has already been marked.
				for (Model model : list) {
                    model.setSelected(true);
				}
                c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.clear();
                int max = list.size();
                for (int idx = 0; idx < max; idx++) 
                {
                    final View itemView = listView.getChildAt(idx);
                    final CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.check);
                    checkBox.setChecked(true);
                }
				} catch (Throwable e)	{}
			}
		});
        
        Button button_zapisz_zaznaczone = (Button) findViewById(R.id.button_zapisz_zaznaczone);
        button_zapisz_zaznaczone.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) 
			{
				// Copies the ticked models into lista_skrzynek_zaznaczonych and returns how many
				// there are. A count of zero shows a message instead of the dialog.
				int liczba = pobierz_zaznaczone();
				if (liczba < 1) 
				{
					Toast.makeText(getApplicationContext(), R.string.g_brak_skrzynek, Toast.LENGTH_SHORT).show();
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(ja);
					builder.setMessage("Pobierz " + Integer.toString(liczba) + " skrzynek")
					       .setCancelable(false)
					       .setPositiveButton(R.string.pobierz_guzik, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) 
					           {
					        	   ja.finish();	// kończymy tę aktywność, bo wykorzystujemy inną
					        	   // Downloading is switched on before the progress screen starts,
					        	   // so it is already active when that screen opens.
					        	   c_Opcje.geocachingOpcje.wlacz_pobieranie();
								   startActivity(new Intent(getApplicationContext(), c_act_geocache_stan_pobierania.class));
					           }
					       });
					builder.setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) 
					           {
					                dialog.cancel();
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});
        
        Button button_pokaz_mapa_kamp = (Button) findViewById(R.id.button_pokaz_mapa_kamp);
        button_pokaz_mapa_kamp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Only the side effect of filling the shared selected list matters here; the
				// returned count is ignored.
				pobierz_zaznaczone(); 
				wyjdz_kamap();
			}
		});

        Button button_pokaz_mapa_google = (Button) findViewById(R.id.button_pokaz_mapa_google);
        button_pokaz_mapa_google.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				pobierz_zaznaczone(); 
				wyjdz_google();
			}
		});

    }
	
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {  
    	super.onActivityResult(requestCode, resultCode, data);
        try {
        	// Only the description screen's answer is handled. A tak from it is passed upward with
        	// the same funkcja, or with nic if none was given, so the whole chain of screens
        	// closes back to the map. A nie keeps this list open.
        	if (requestCode == 1111)	
	        {  
        		String wyn = data.getStringExtra("wyjdz");
    			if (wyn != null && wyn.compareTo("tak")==0)
    			{
    				Intent dane = new Intent();
    				dane.putExtra("wyjdz", "tak");	// wychodzimy z kamap do mapy
    				String funkcja = data.getStringExtra("funkcja");
    				if (funkcja != null)
    					dane.putExtra("funkcja", funkcja);
    				else
    					dane.putExtra("funkcja", "nic");
    				setResult(1, dane);	
    				finish();
    			}
	        }  
	    }
        catch (Throwable e) 
        {
			// If reading the result throws, for example when data is null, the list leaves to the
			// map with no action.
			Intent dane = new Intent();
			dane.putExtra("wyjdz", "tak");	// wychodzimy z kamap do mapy
			dane.putExtra("funkcja", "nic");
			setResult(1, dane);	
			finish();
		} 
    } 

    
    // ---------------------------- obsługa cyklu życia -----------------------
    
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
    
 // ---------------------------- przyciski -----------------------------    
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns wyjdz=nie, so the caller stays put, and leaves the ticked caches in the
			// shared selected list.
			wyjdz_zostan();
		}
		return super.onKeyDown(keyCode, event);
	}
	
// -------------------------  wyjście z okna --------------------------------
	
	void wyjdz() {
		c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.clear();
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");	// wychodzimy z kamap do mapy
		dane.putExtra("funkcja", "nic");
		pobierz_zaznaczone();
		setResult(1, dane);	
		finish();
	}

	void wyjdz_zostan() {
		c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.clear();
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "nie");	// nie wychodzimy z kamap do mapy
		dane.putExtra("funkcja", "nic");
		pobierz_zaznaczone();
		setResult(1, dane);	
		finish();
	}
	
	void wyjdz_kamap() {
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");	// wychodzimy z kamap do mapy
		// funkcja stays nic here; the ticked caches reach the map only through
		// lista_skrzynek_zaznaczonych.
		dane.putExtra("funkcja", "nic");
		pobierz_zaznaczone();
		setResult(1, dane);	
		finish();
	}
	
	void wyjdz_google() {
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");	// wychodzimy z kamap do mapy
		dane.putExtra("funkcja", "google");
		pobierz_zaznaczone();
		setResult(1, dane);	
		finish();
	}
	

	public void pokaz_opis_skrzynki1() 
	{
		c_skrzynka_zawartosc sk_zaw;
		sk_zaw = new c_skrzynka_zawartosc(c_Opcje.geocachingOpcje.lista_skrzynek.get(wybrany), false);
		sk_zaw.pobierz_zapisz_kesz();
	}
	
	public void pokaz_opis_skrzynki()
	{
		// The fetched description is published through the shared options because the description
		// screen reads it from there in its onCreate.
		c_Opcje.geocachingOpcje.skrzynka_zaznaczona = sk_zaw;
		Intent intent = new Intent(getApplicationContext(), c_act_geocaching_opis_skrzynki.class);
		startActivityForResult(intent, 1111); 
	}

	
	public void wykonaj_watek()
	{
		try {
			Watek_asynchroniczny w = new Watek_asynchroniczny();
			// Only errors thrown while starting the task are reported here as a connection
			// problem. Failures inside doInBackground end up in rezultat instead.
			w.execute("");
		}
		catch (Throwable t)
		{
			Toast toast = Toast.makeText(ja, "Błąd pobierania skrzynki, sprawdź połączenie z Internetem", Toast.LENGTH_LONG);
			toast.show();
		}
	}
	  
	private class Watek_asynchroniczny extends AsyncTask<String, Void, String> 
	{
		/**
		 * Outcome of the fetch: 1 on success, -1 otherwise. It is read in onPostExecute on the UI
		 * thread.
		 */
		int rezultat;
		
		Watek_asynchroniczny() {
				rezultat = -1;
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
			c_Opcje.geocachingOpcje.przerwij_pobieranie = false;		
			// This runs off the UI thread; sk_zaw is read later by pokaz_opis_skrzynki once
			// onPostExecute reports success.
			sk_zaw = new c_skrzynka_zawartosc(c_Opcje.geocachingOpcje.lista_skrzynek.get(wybrany), true);
			if (sk_zaw.pobierz_zapisz_kesz())
				rezultat = 1;
			else
				rezultat = -1;
			return null;
		}
		
		@Override
	    protected void onPreExecute() 
		{
			// Orientation is locked while the dialog shows, so a rotation does not recreate the
			// activity in the middle of the fetch; onPostExecute unlocks it.
			stopOrientation();
		    progressDialog = ProgressDialog.show(ja, "", "Pobieram z Internetu dane skrzynki. Proszę czekać...");
	    }
		
		@Override
	    protected void onProgressUpdate(Void... values) 
		{
			// tym razem nic nie robimy
		}
		
		@Override
	    protected void onPostExecute(String result) 
		{
			// Removes the lock set by stopOrientation before acting on the result.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	        progressDialog.dismiss();
	        if (rezultat == 1)	{
	        	pokaz_opis_skrzynki();
	        }
	        else if (rezultat == 0) {
	        	Toast toast = Toast.makeText(ja, "Nie została znaleziona skrzynka", Toast.LENGTH_LONG);
				toast.show();
	        }
	        else {
	        	Toast toast = Toast.makeText(ja, "Błąd pobierania skrzynki, sprawdź połączenie z Internetem", Toast.LENGTH_LONG);
				toast.show();
	        }
	    }
	}
	
	private void stopOrientation(){
	    // The current orientation and the display rotation together pick a fixed orientation. For
	    // example, portrait with ROTATION_180 gives REVERSE_PORTRAIT, and landscape with
	    // ROTATION_270 gives REVERSE_LANDSCAPE.
	    int orientation = getResources().getConfiguration().orientation;
	    int rotation = getWindowManager().getDefaultDisplay().getOrientation();  
	    if (orientation==Configuration.ORIENTATION_PORTRAIT){
	        switch (rotation) {
	        case Surface.ROTATION_0:
	        case Surface.ROTATION_270:
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	            break;
	        default:
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	        }
	    }
	    else{
	        switch (rotation) {
	        case Surface.ROTATION_90:
	        case Surface.ROTATION_0:
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	            break;
	        default:
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	        }
	    }
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) 
	{
		try {
        	// The row position equals the index in lista_skrzynek, because the adapter was built
        	// from the sorted list in order.
        	wybrany = position;
        	wykonaj_watek();
		} catch (Throwable t)	{}
	}
	
	private String isCheckedOrNot(CheckBox checkbox) 
	{
		return checkbox.isChecked() ? "is checked" : "is not checked";
	}

	private List<Model> getModel() 
	{
        // A fresh array the size of the cache list, so no row starts ticked and its indexes match
        // the rows.
        c_Opcje.geocachingOpcje.skrzynki_zaznaczone = new boolean[c_Opcje.geocachingOpcje.lista_skrzynek.size()];
        int i = 0;
		for (c_skrzynka skrzynka : c_Opcje.geocachingOpcje.lista_skrzynek) 
		{
    		String nazwa = skrzynka.nazwa;
    		c_Opcje.geocachingOpcje.skrzynki_zaznaczone[i] = false;
    		// The detail line shows the cache's type, code, formatted coordinates and a distance
    		// formatted by odledlosc_string.
    		String detale = "Typ: " + skrzynka.typ + " Identyfikator: " + skrzynka.kod + "  Położenie: " +
    		c_Opcje.zwroc_polozenie_string(skrzynka.szer) + " " + c_Opcje.zwroc_polozenie_string(skrzynka.dl) + 
    		" Odległość: " + odledlosc_string(skrzynka.odleglosc);
            // Rows are appended to the field list, which is the same object handed to the adapter.
            list.add(new Model(nazwa, c_Opcje.geocachingOpcje.skrzynki_zaznaczone[i], detale));
            i++;
        }
        return list;
    }

	private int pobierz_zaznaczone() 
	{
		int l = 0;
		try {
		c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.clear();
		int i = 0;
		for (Model mod : list) 
		{
			// Index i walks list and lista_skrzynek together. Any exception stops the copy, and
			// the count found up to that point is returned.
			c_Opcje.geocachingOpcje.skrzynki_zaznaczone[i] = mod.isSelected();
			if (c_Opcje.geocachingOpcje.skrzynki_zaznaczone[i] == true) 
			{
				c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.add(c_Opcje.geocachingOpcje.lista_skrzynek.get(i));
				l++;
			}
			i++;
		}
		} catch (Throwable e)	{}
		return l;
	}
	
    
    void licz_odleglosci() 
    {
    	if (c_Opcje.geocachingOpcje.lista_skrzynek != null)
    	    for (c_skrzynka skrzynka : c_Opcje.geocachingOpcje.lista_skrzynek) 
    	    {
    	    	// Each cache's odleglosc is computed from c_Opcje.mapaSzerokosc and mapaDlugosc; a
    	    	// null cache list is skipped entirely.
    	    	skrzynka.licz_odleglosc(c_Opcje.mapaSzerokosc, c_Opcje.mapaDlugosc);
    	    }
    }
    
    String odledlosc_string(int odleglosc)
    {
    	String wyn = "";
    	// Only values strictly above 1000 m are split into km and m. For example, 2350 becomes
    	// "2km 350m", while exactly 1000 stays "1000m".
    	if (odleglosc > 1000) {
    		wyn = Integer.toString(odleglosc/1000) + "km "; 
    		odleglosc = odleglosc % 1000;
    	}
    	wyn = wyn + Integer.toString(odleglosc) + "m";
    	return wyn;
    }
	
}
