/*
 * Lets the user search the opencaching.pl OKAPI web service for caches near a point, by name
 * and/or owner, or by a single cache code, then opens the result list. Each button checks its
 * inputs, stores them in fields, sets rodzaj_zapytania and calls wykonaj_watek. That starts an
 * AsyncTask which locks the orientation, shows a progress dialog and runs pobierz_liste_skrzynek
 * off the UI thread. That method resolves cache codes with the chosen query, fetches their details
 * in one request and stores the parsed c_skrzynka objects in
 * c_Opcje.geocachingOpcje.lista_skrzynek. The outer rezultat field is shared by these steps: it is
 * set to 1 at the start and lowered to 0 or -1 by any step that fails. On 1 the list activity
 * opens with request code 1111, and an exit it reports is passed back to this activity's caller.
 */
package dalvenor.kamap_pro.geocaching;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_wyszukaj_kesze extends Activity {


	EditText EditTextPromien;
	EditText EditText_szer;
	EditText EditText_dl;
	EditText EditText_nazwa;
	EditText EditText_autor;
	EditText EditText_id;
	/**
	 * Points at this activity so the anonymous listeners and the AsyncTask can use it as a Context
	 * for toasts and the progress dialog.
	 */
	c_act_wyszukaj_kesze ja;
	public ProgressDialog progressDialog;


	Button Button_szukaj_odleglosc;
	Button Button_szukaj_nazwa;
	Button Button_szukaj_id;


	double lat = 0.0;
	double lon = 0.0;
	double promien = 0.0;
	/**
	 * Centre for the nearest-cache query, as latitude and longitude joined by a percent-encoded
	 * "|"; e.g. 52.2 and 21.0 give "52.2%7C21.0".
	 */
	String latlong = "";

	String podana_nazwa = "";
	String podany_autor = "";
	String podany_kod = "";
	/**
	 * Selects the query in pobierz_liste_skrzynek: 0 by distance, 1 by name/owner, 2 by cache
	 * code; any other value yields result 0.
	 */
	int rodzaj_zapytania = 0;
	/**
	 * Status of the running download: 1 success, 0 nothing found, -1 error. pobierz_liste_skrzynek
	 * resets it to 1 and the query helpers only lower it.
	 */
	int rezultat = -1;

	/**
	 * Orders caches by name, ignoring case.
	 */
	Comparator<c_skrzynka> comparator_nazwa = new Comparator<c_skrzynka>() {
		public int compare(c_skrzynka object1, c_skrzynka object2) {
			return object1.nazwa.compareToIgnoreCase(object2.nazwa);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.geocaching_wyszukaj);

		// The instance is not kept; it is created before the static c_Opcje calls that follow.
		new c_Opcje(getApplicationContext());

		// When the playback check returns true, the playback view is opened on top of this screen.
		if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac())

			startActivity(new Intent(getApplicationContext(),
					c_act_odtwarzanie_widok.class));

		EditTextPromien = (EditText) findViewById(R.id.EditTextPromien);
		EditText_szer = (EditText) findViewById(R.id.EditText_szer);
		EditText_dl = (EditText) findViewById(R.id.EditText_dl);
		EditText_nazwa = (EditText) findViewById(R.id.EditText_nazwa);
		EditText_autor = (EditText) findViewById(R.id.EditText_autor);
		EditText_id = (EditText) findViewById(R.id.EditText_id);

		EditTextPromien.requestFocus();

		// Default radius of 2, with the current map centre as the default search point.
		EditTextPromien.setText("2");
		EditText_dl.setText(c_Opcje.zwroc_polozenie_string(c_Opcje.mapaDlugosc));
		EditText_szer.setText(c_Opcje.zwroc_polozenie_string(c_Opcje.mapaSzerokosc));

		ja = this;

		Button_szukaj_odleglosc = (Button) findViewById(R.id.Button_szukaj_odleglosc);
		Button_szukaj_odleglosc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String sd;
				String ss;
				
				try
				{
					// Commas are turned into dots so decimals typed with a comma still parse.
					sd 			= EditText_dl.getText().toString().replace(',', '.');
					ss 			= EditText_szer.getText().toString().replace(',', '.');
	
					promien 		= Double.parseDouble(EditTextPromien.getText().toString());
					lat 			= c_Opcje.zwroc_polozenie_double(ss);
					lon 			= c_Opcje.zwroc_polozenie_double(sd);
					latlong			= Double.toString(lat)+"%7C"+Double.toString(lon);
				}
				catch (Throwable e)
				{
					// Any parse failure forces lat to -1 so the range check below rejects the
					// input and shows the toast.
					lat				= -1;
				}

				// Only positive coordinates below 180 and a radius strictly between 0 and 1000
				// pass. Radius 2 at 52.2, 21.0 is accepted; radius 0 or a longitude of -3 is
				// refused.
				if (lat > 0 && lon > 0 && lat < 180 && lon < 180 && promien > 0 && promien < 1000)
				{
					rodzaj_zapytania 	= 0;
					wykonaj_watek();
				}
				else
					Toast.makeText(getApplicationContext(),
							R.string.punkt_nieprawidlowa_nazwa, Toast.LENGTH_SHORT).show();
			}
		});

		Button_szukaj_nazwa = (Button) findViewById(R.id.Button_szukaj_nazwa);
		Button_szukaj_nazwa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				podana_nazwa = EditText_nazwa.getText().toString();
				// The author is trimmed but the name is not; the search runs if either one is
				// non-empty.
				podany_autor = EditText_autor.getText().toString().trim();
				if ((podana_nazwa.length() == 0) && (podany_autor.length() == 0))
				{
					Toast toast = Toast.makeText(ja, "Nie podano nazwy ani autora", Toast.LENGTH_SHORT);
					toast.show();
				}
				else
				{
					rodzaj_zapytania 	= 1;
					wykonaj_watek();
				}
			}
		});

		Button_szukaj_id = (Button) findViewById(R.id.Button_szukaj_id);
		Button_szukaj_id.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				podany_kod = EditText_id.getText().toString().trim();
				// The code is trimmed and upper-cased before it becomes the single-element code
				// list for query type 2.
				podany_kod = podany_kod.toUpperCase();
				if (podany_kod.length() != 0)
				{
					rodzaj_zapytania 	= 2;
					wykonaj_watek();
				}
				else
				{
					Toast toast = Toast.makeText(ja, "Nie podano identyfikatora skrzynki", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
		
		getWindow().setSoftInputMode
        (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
	}

	@Override
	public boolean onKeyDown(int kc, KeyEvent ke) {
		// Back reports RESULT_FIRST_USER with wyjdz=tak to the caller, the same signal
		// onActivityResult forwards from the list screen, and finishes. The key is still passed to
		// the superclass afterwards.
		switch (kc) {
		case KeyEvent.KEYCODE_BACK:
			Intent data = new Intent();
			data.putExtra("wyjdz", "tak");
			setResult(Activity.RESULT_FIRST_USER, data);
			finish();
		}
		return super.onKeyDown(kc, ke);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// GPS is started temporarily while this screen is visible and stopped again in onPause, so
		// the two calls stay paired.
		c_Opcje.gpsOpcje.startGPSTymczasowo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		c_Opcje.gpsOpcje.stopGPSTymczasowo();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {

			// 1111 is the request code used when onPostExecute opens the result list.
			if (requestCode == 1111) {
				String wyn = data.getStringExtra("wyjdz");
				// Only an explicit wyjdz=tak from the list closes this screen too, forwarding the
				// child's funkcja, or "nic" when it gave none.
				if ((wyn != null) && (wyn.compareTo("tak") == 0)) {
					Intent dane = new Intent();
					dane.putExtra("wyjdz", "tak");
					String funkcja = data.getStringExtra("funkcja");
					if (funkcja != null)
						dane.putExtra("funkcja", funkcja);
					else
						dane.putExtra("funkcja", "nic");
					
					setResult(Activity.RESULT_FIRST_USER, dane);
					finish();
				}
			}
		} catch (Throwable e) {
			// A failure such as a null data Intent ends the same way, with funkcja set to "nic".
			Intent dane = new Intent();
			dane.putExtra("wyjdz", "tak");
			dane.putExtra("funkcja", "nic");
			setResult(Activity.RESULT_FIRST_USER, dane);
			finish();
		}
	}

	/**
	 * Asks the nearest-search service for cache codes within promien around latlong and returns
	 * them in response order. On a JSON or network failure it sets rezultat to -1 and returns
	 * whatever was collected so far.
	 */
	private ArrayList<String> zapytanie_odleglosc(){
		ArrayList<String> lista = new ArrayList<String>();
		try
		{
			JSONObject json = null;

            json = funkcjeJSON.getJSONfromURL
                ("http://opencaching.pl/okapi/services/caches/search/nearest?center="
                    +latlong+
                    "&radius="+promien+"&consumer_key=YOUR_CONSUMER_KEY"
                );
            
            try {

                JSONArray skrzynie = json.getJSONArray("results");

                for (int i = 0; i <skrzynie.length(); i++) {
                    lista.add(   skrzynie.getString(i));
                }

            } catch (JSONException e) {

                Log.e("log_tag", "Tak działać nie będzie "+e.toString());
                rezultat = -1;
            }

	    } catch (Exception e) {
	    	rezultat = -1;
        }
		return lista;
	}

	/**
	 * Turns the typed owner name into the service's uuid for that user. A null response returns an
	 * empty string and sets rezultat to 0, which later reads as nothing found. An exception leaves
	 * the typed name in autor; since the caller passes only a non-empty name, rezultat becomes -1.
	 */
	private String IDautora(){
		String autor=podany_autor;
		JSONObject json = null;
		try 
		{
			json = funkcjeJSON.getJSONfromURL
				("http://opencaching.pl/okapi/services/users/by_username?username="
					+URLEncoder.encode(podany_autor, "UTF-8")+
					"&fields=uuid&consumer_key=YOUR_CONSUMER_KEY"
				);
			
			if (json==null)
			{
				autor = "";
				rezultat = 0;
			}
			else
			{
		        String IDautora = json.getString("uuid");
		        autor = IDautora.toString();
			}
		} 

		catch(Throwable e) 
		{
			Log.e("log_tag", "Blad kompresji autora "+e.toString());
            if (autor.length() != 0)
                rezultat = -1;
        }
		
		return autor;
	}

	/**
	 * Searches all caches by name pattern and owner uuid. The owner lookup runs first, and if it
	 * fails the search stops with an empty list because rezultat is no longer 1.
	 */
	private ArrayList<String> zapytanie_nazwa_autor(){
		ArrayList<String> lista = new ArrayList<String>();
        JSONObject json=null;
		
		String autor = "";
		if (podany_autor!=null)
		{
			if (podany_autor.length()>0)
				autor = IDautora();
		}
		
		if (rezultat != 1)
			return lista;
		
        // A non-empty name is wrapped in asterisks, so "las" is sent as "*las*". An empty name is
        // sent as an empty parameter, and likewise an empty autor leaves owner_uuid empty.
        String nazwa = podana_nazwa;
        if (nazwa!= null)
        {
        	if (nazwa.length() != 0)
        		nazwa = "*" + nazwa + "*";
        }
        
        try {
			json = funkcjeJSON.getJSONfromURL
					("http://opencaching.pl/okapi/services/caches/search/all?name="
						+URLEncoder.encode(nazwa, "UTF-8")+
						"&owner_uuid="+autor
						+"&consumer_key=YOUR_CONSUMER_KEY"
					);
            
            try {

                JSONArray skrzynie = json.getJSONArray("results");

                for (int i = 0; i <skrzynie.length(); i++) {
                    lista.add(   skrzynie.getString(i));
                }

            } catch (JSONException e) {

                Log.e("log_tag", "Tak działać nie będzie "+e.toString());
                rezultat = -1;
            }

		}
        catch(Throwable e) 
		{
        	rezultat = -1;
        }

        return lista;
	}
	
	/**
	 * Runs on the background thread: collects cache codes for the selected query, fetches their
	 * details in one request and keeps only caches with valid coordinates. It returns 1 and
	 * replaces c_Opcje.geocachingOpcje.lista_skrzynek when at least one cache remains, 0 when none
	 * do, and the lowered rezultat or -1 on failure.
	 */
	private int pobierz_liste_skrzynek() 
	{
		ArrayList<c_skrzynka>          lista;
		ArrayList<String>              skrzynki_kody;
		lista = new ArrayList<c_skrzynka>();

		
		rezultat = 1;

		try 
		{
			skrzynki_kody = new ArrayList<String> ();
			
			if (rodzaj_zapytania == 0)
				skrzynki_kody = zapytanie_odleglosc();
			else
			if (rodzaj_zapytania == 1)
				skrzynki_kody = zapytanie_nazwa_autor();
			else
			if (rodzaj_zapytania == 2)
				skrzynki_kody.add(podany_kod);
			else
				rezultat = 0;

			// A helper that failed leaves rezultat at 0 or -1, which is returned as is.
			if (rezultat != 1)
				return rezultat;
				
			// The list prints as "[A1, B2]"; commas become %7C and spaces and brackets are
			// dropped, giving "A1%7CB2".
			String kody = skrzynki_kody.toString().replace(",", "%7C").replace(" ", "").replace("[", "").replace("]","");
	        JSONObject json = funkcjeJSON.getJSONfromURL
										("http://opencaching.pl/okapi/services/caches/geocaches?cache_codes="
                                        +kody+
                                        "&consumer_key=YOUR_CONSUMER_KEY"
                                        );

	        Object[] temp = skrzynki_kody.toArray();

	        double dl = 0.0;
	        double szer = 0.0;
	        int ok;
	        
	        for( Object x : temp )
	        {
	        	// The response is keyed by cache code. A code missing from it throws outside the
	        	// inner try, so the whole search returns -1 rather than skipping that cache.
	        	JSONObject nazwy = json.getJSONObject(x.toString());
	        	// location has the form "lat|lon". A value that does not split into two parseable
	        	// parts, or falls outside the same 0 to 180 range used for the search point, drops
	        	// just this cache.
	        	String[] kordy = (nazwy.getString("location")).split("\\|");
	        	ok = 1;
	        	try
	        	{
	        		if (kordy.length != 2)
	        	        ok = 0;
	        		else
	            	{
	            		szer 				= Double.parseDouble(kordy[0]);
	            		dl					= Double.parseDouble(kordy[1]);
	            		if ((szer > 0) && (dl > 0) && (szer < 180) && (dl < 180))
	            			ok = 1;
	            		else
		        	        ok = 0;
	            	}
	        	}
        		catch(Throwable e) 
        		{
        	        ok = 0;
        		}
        		
	        	if (ok == 1)
	        	{

		        	// Known English type and status names are replaced by Polish labels; any other
		        	// value is kept unchanged.
		        	String typ = nazwy.getString("type");
		        	if (typ.compareTo("Traditional") == 0)
		        		typ = "Tradycyjna";
		        	else
		        	if (typ.compareTo("Virtual") == 0)
		        		typ = "Witrualna";
		        	else
		        	if (typ.compareTo("Event") == 0)
		        		typ = "Spotkanie";
		        	else
		        	if (typ.compareTo("Other") == 0)
		        		typ = "Inna";
		        	else
		        	if (typ.compareTo("Own") == 0)
		        		typ = "Własny";

		        	String status = nazwy.getString("status");
		        	if (status.compareTo("Available") == 0)
		        		status = "Dostępna";
		        	else
		        	if (status.compareTo("Temporarily unavailable") == 0)
		        		status = "Czasowo niedostępna";
		        	else
		        	if (status.compareTo("Archived") == 0)
		        		status = "Zarchiwizowana";
		        		
	        		lista.add(new c_skrzynka(nazwy.getString("code"),nazwy.getString("name"),status,typ,szer,dl));
	        	}
	        }
        } catch(Throwable e) {
        	Log.e("log_tag", "Tak działać nie będzie "+e.toString());
            return -1;
        }

		// An empty result leaves the previous shared list untouched and reports 0.
		if (lista.size()!=0)
			c_Opcje.geocachingOpcje.lista_skrzynek = lista;
		else
            return 0;  
		
		return 1;
	}

	/**
	 * Starts a new background download on each call; if starting it throws, the user gets a
	 * connection-error toast instead.
	 */
	public void wykonaj_watek() {
		try {
			new Watek_asynchroniczny().execute("");
		} catch (Throwable e) {

			Toast toast = Toast.makeText(this,
					"Błąd pobierania listy skrzynek, sprawdź połączenie z Internetem",
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	private class Watek_asynchroniczny extends AsyncTask<String, Void, String> {
		/**
		 * Separate from the activity's rezultat field: it holds the value pobierz_liste_skrzynek
		 * returned, which onPostExecute reads.
		 */
		int rezultat = -1;

		protected String doInBackground(String... params) {
			rezultat = pobierz_liste_skrzynek();
			return null;
		}

		protected void onProgressUpdate(Void... progress) {
		};

		protected void onPreExecute() {
        	// The orientation is locked before the dialog appears so that a rotation does not
        	// recreate the activity while the dialog and task refer to it; onPostExecute releases
        	// the lock.
        	stopOrientation();
			
			progressDialog = ProgressDialog.show(ja, "",
					"Pobieram listę skrzynek z Internetu. Proszę czekać...");
		}

		@Override
		protected void onPostExecute(String result) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			
			progressDialog.dismiss();
			// Result 1 opens the list screen, which reads the shared cache list; 0 and any other
			// value show different toasts.
			if (rezultat == 1) {

				Intent intent = new Intent(getApplicationContext(),
						c_act_lista_geocache.class);
				startActivityForResult(intent, 1111);
			} else if (rezultat == 0) {
				Toast toast = Toast.makeText(ja,
						"Nie została znaleziona żadna skrzynka", Toast.LENGTH_LONG);
				toast.show();
			} else {
				Toast toast = Toast
						.makeText(
								ja,
								"Błąd pobierania listy skrzynek, sprawdź połączenie z Internetem",
								Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}
    
    // Locks the requested orientation to the one derived from the current configuration and display rotation
    private void stopOrientation() 
    {
        final int orientation = this.getResources().getConfiguration().orientation;
        final int rotation = this.getWindowManager().getDefaultDisplay().getOrientation();
         
        // In portrait, rotations 0 and 270 map to normal portrait and any other rotation to
        // reverse portrait. In landscape, 0 and 90 map to normal landscape and the rest to reverse
        // landscape.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) 
        {
                 
            if (rotation != Surface.ROTATION_0 &&
                rotation != Surface.ROTATION_270) 
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
            else 
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
                 
        }
        else 
        {
            if (rotation == Surface.ROTATION_90 ||
                rotation == Surface.ROTATION_0) 
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else 
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }
    }

}
