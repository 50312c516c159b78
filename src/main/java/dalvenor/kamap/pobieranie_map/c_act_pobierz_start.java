/*
 * Fetches a map list index and saves it as map_list.xml in the download folder on external
 * storage, then moves on to c_act_pobierz_lista_map. There are two ways in: a fixed list address
 * set by one of two buttons, or a serial-number search entered in a dialog. Network work runs in
 * AsyncTasks, which share activity fields with the UI thread. The background side writes
 * adres_listy, serial, wynik and the search result code; onPostExecute reads them. Screen
 * orientation is locked while a task runs. If a download is already in progress, the screen hands
 * over at once to c_act_pobierz_stan_pobierania.
 */
package dalvenor.kamap.pobieranie_map;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap.rejestracja.c_szyfruj;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_pobierz_start extends Activity {
	public ProgressDialog progressDialog;
	/**
	 * Error text set by pobierz_liste on failure and shown by Watek_asynchroniczny; stays null
	 * until a failure sets it.
	 */
	String wynik;
	/**
	 * Set by a button handler before a task starts; read on the background thread.
	 */
	String adres_listy = "";
	final Context context = this;
	/**
	 * Written by the search dialog, then read by the serial-search task.
	 */
	String serial = "";
	boolean wynik_dialog_wyszukiwania = false;
	/**
	 * Written on the background thread and read in onPostExecute; 6 also covers any failure before
	 * the reply is parsed.
	 */
	int wynik_pobierania_listy_mapy_szukanej = 6;    // 2 = ok, 3 = błąd odczytu, 4 = nieprawidlowy numer seryjny, 5 = brak instalatora mapy na serwerze, 6 = błąd razpoznawania wyniku
	/**
	 * Body of a code-2 reply; this is what gets saved as map_list.xml.
	 */
	String zawartosc_pliku = "";

	/**
	 * Pins the current orientation so a rotation does not recreate the activity while the progress
	 * dialog is up. Example: landscape at ROTATION_270 becomes reverse landscape.
	 */
	private void stopOrientation() {
		int orientation =       getResources().getConfiguration().orientation;
		int rotation =        getWindowManager().getDefaultDisplay().getOrientation();
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// In portrait, rotations 0 and 270 count as normal portrait; any other counts as
			// reverse.
			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
		} else {
			if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_0) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pobierz_start);

		// The instance is discarded; only static members of c_Opcje are used.
		new c_Opcje(getApplicationContext());

		if(c_Opcje.odtwazanie_sprawdz_czy_odtwarzac() ) {
			startActivity(new Intent(this.getApplicationContext(), c_act_odtwarzanie_widok.class));
		}
		Button button_pobierz_liste = (Button) findViewById(R.id.button_pobierz_liste);
		button_pobierz_liste.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					adres_listy = "http://www.maps.example/map_list.xml";
					new Watek_asynchroniczny().execute("");

				} catch(Throwable e) {
					Toast.makeText(getApplicationContext(), R.string.pobierz_blad_pobrania_indeksu, Toast.LENGTH_LONG).show();
				}
			}
		});
		Button button_pobierz_liste_stare = (Button) findViewById(R.id.button_pobierz_liste_stare);
		button_pobierz_liste_stare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					adres_listy = "http://www.maps.example/map_list_cala.xml";
					new Watek_asynchroniczny().execute("");

				} catch(Throwable e) {
					Toast.makeText(getApplicationContext(), R.string.pobierz_blad_pobrania_indeksu, Toast.LENGTH_LONG).show();
				}
			}
		});

		Button button_pobierz_liste_numer_seryjny = (Button) findViewById(R.id.button_pobierz_liste_numer_seryjny);
		button_pobierz_liste_numer_seryjny.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// The base ends in "?" because pobierz_po_numerze_mapy appends the query
					// parameters.
					adres_listy = "http://register.maps.example/wyszukaj_mape_numer.php?";
					dialogWyszukiwania();
				} catch(Throwable e) {
					Toast.makeText(getApplicationContext(), R.string.pobierz_blad_pobrania_indeksu, Toast.LENGTH_LONG).show();
				}
			}
		});


		// The buttons were wired above, but this screen closes immediately in favour of the status
		// screen.
		if(c_Opcje.pobierz_Opcje.pobieranie_trwa) {
			finish();
			startActivity(new Intent(this.getApplicationContext(), c_act_pobierz_stan_pobierania.class));
		}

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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			wyjdz_cofnij();
		}
		return super.onKeyDown(keyCode, event);
	}

	void wyjdz() {
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");
		dane.putExtra("funkcja", "nic");
		setResult(1, dane);
		finish();
	}

	/**
	 * Differs from wyjdz only in "wyjdz"="nie", marking a Back exit.
	 */
	void wyjdz_cofnij() {
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "nie");
		dane.putExtra("funkcja", "nic");
		setResult(1, dane);
		finish();
	}


	/**
	 * rezultat is true only when the list was saved with at least 10 bytes and OtworzPlikListyMap
	 * accepted it. A failure in OtworzPlikListyMap sets no wynik, so a toast appears only if some
	 * earlier failure set one.
	 */
	private class Watek_asynchroniczny extends AsyncTask<String, Void, String> {
		boolean rezultat = false;

		@Override
		protected String doInBackground(String... params) {
			rezultat = pobierz_liste();
			if(rezultat) {
				rezultat = c_Opcje.pobierz_Opcje.OtworzPlikListyMap();
			}
			return null;
		}

		/**
		 * Wykonywane przed metodą {@link #doInBackground}.
		 */
		@Override
		protected void onPreExecute() {
			stopOrientation();
			progressDialog = ProgressDialog.show(c_act_pobierz_start.this, "", "Pobieram listę map z Internetu. Proszę czekać...");
		}

		@Override

		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			stopOrientation();
			progressDialog.dismiss();

			if(rezultat) {
				finish();
				startActivity(new Intent(getApplicationContext(),c_act_pobierz_lista_map.class));
			} else {
				if(wynik != null) {
					Toast.makeText(getApplicationContext(), wynik, 2000).show();
				}
			}

		}
	}

	/**
	 * Success needs both rezultat and code 2. Example: the reply "2\n" yields an empty file, so
	 * rezultat is false with code 2, and the general message is shown.
	 */
	private class Watek_asynchroniczny_wyszukanie_mapy_numer_seryjny extends AsyncTask<String, Void, String> {
		boolean rezultat = true;

		@Override
		protected String doInBackground(String... params) {
			rezultat = pobierz_po_numerze_mapy(serial);
			if(rezultat) {
				rezultat = c_Opcje.pobierz_Opcje.OtworzPlikListyMap();
			}

			return null;
		}

		/**
		 * Wykonywane przed metodą {@link #doInBackground}.
		 */
		@Override
		protected void onPreExecute() {
			stopOrientation();
			progressDialog = ProgressDialog.show(c_act_pobierz_start.this, "", "Pobieram informacje o mapie z Internetu. Proszę czekać...");
		}

		@Override

		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			stopOrientation();
			progressDialog.dismiss();

			if(rezultat && wynik_pobierania_listy_mapy_szukanej == 2) {
				finish();
				startActivity(new Intent(getApplicationContext(),c_act_pobierz_lista_map.class));
			} else if(wynik_pobierania_listy_mapy_szukanej == 3) {
				Toast.makeText(getApplicationContext(), getString(R.string.pobierz_blad_pobrania_szukaj_indeksu), Toast.LENGTH_SHORT).show();
			} else if(wynik_pobierania_listy_mapy_szukanej == 4) {
				Toast.makeText(getApplicationContext(), getString(R.string.pobierz_blad_pobrania_szukaj_nieprawidlowy_numer), Toast.LENGTH_LONG).show();
			} else if(wynik_pobierania_listy_mapy_szukanej == 5) {
				Toast.makeText(getApplicationContext(), getString(R.string.pobierz_blad_pobrania_szukaj_brak_instalatora), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.pobierz_blad_pobrania_szukaj_ogolny), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Makes up to five GET attempts with 5 s connect and read timeouts, keeping the stream of the
	 * first 200 response. It copies that stream to plik_listy and succeeds only if the file is at
	 * least 10 bytes. Example: three timeouts followed by a 200 means the fourth response is used.
	 */
	boolean pobierz_liste() {
		try {
			InputStream is = null;
			// liczba prób pobrania
			int ilosc_prob = 5;
			// czy pobrano
			boolean pobrano = false;
			String wynik = adres_listy;

			// Stored in pobierz_Opcje rather than locally; pobierz_po_numerze_mapy sets the same
			// paths.
			c_Opcje.pobierz_Opcje.katalog_pobieranie = Environment.getExternalStorageDirectory() + "/Kamap/download";
			c_Opcje.pobierz_Opcje.plik_listy = c_Opcje.pobierz_Opcje.katalog_pobieranie + "/map_list.xml";

			File dir = new File (c_Opcje.pobierz_Opcje.katalog_pobieranie+"/");
			if(dir.isDirectory()) {
			} else {
				// mkdir creates only the last level; any later failure to open the file lands in
				// the outer catch and returns false.
				dir.mkdir();
			}

			int timeoutSocket = 5000;

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutSocket);
			HttpConnectionParams.setSoTimeout(httpParameters,timeoutSocket);


			HttpClient hc = new DefaultHttpClient(httpParameters);
			HttpGet get = new HttpGet(wynik);
			for (int i=0;i<ilosc_prob;i++){
				try {
					HttpResponse rp = hc.execute(get);
					HttpEntity entity = rp.getEntity();
					is = entity.getContent();
					StatusLine stat = rp.getStatusLine();
					int status = stat.getStatusCode();
					if (status==200){
						pobrano = true;
						break;
					}
					// A non-200 body is closed before the next attempt; exceptions are swallowed
					// and simply count as a failed attempt.
					is.close();
				} catch(Throwable e) {

				}
			}




			if(pobrano) {
				try (FileOutputStream f = new FileOutputStream(new File(c_Opcje.pobierz_Opcje.plik_listy))) {
					byte[] buffer = new byte[1024];
					int len1;
					while ( (len1 = is.read(buffer)) > 0 ) {
						f.write(buffer,0, len1);
					}
				} finally {
					is.close();
				}
				File fi = new File(c_Opcje.pobierz_Opcje.plik_listy);
				// Files under 10 bytes count as a failed download.
				if( fi.length() >= 10) {
					return true;
				} else {
					return false;
				}
			} else {
				// The field needs "this." because the local wynik shadows it and holds the URL.
				this.wynik = getString(R.string.pobierz_blad_pobrania_indeksu);
				return false;
			}
		} catch(Throwable e) {
			wynik = getString(R.string.pobierz_blad_pobrania_indeksu);
		}
		return false;
	}


	/**
	 * Opens the serial dialog. Input under three characters shows a toast and leaves the dialog
	 * open; otherwise the search task starts and the dialog closes.
	 */
	void dialogWyszukiwania() {
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.pobierz_numer_seryjny);
		dialog.setTitle("Wyszukaj");
		wynik_dialog_wyszukiwania = false;

		Button button_szukaj_mape = (Button) dialog.findViewById(R.id.button_szukaj_mape);

		button_szukaj_mape.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText editText_sn = (EditText) dialog.findViewById(R.id.editText_sn);
				// The length check uses the untrimmed text, which is trimmed later: " ab " passes
				// here but is searched as "ab".
				serial = editText_sn.getText().toString();
				if (serial.length() < 3) {
					Toast.makeText(getApplicationContext(), "Podaj poprawny numer seryjny", Toast.LENGTH_SHORT).show();
					wynik_dialog_wyszukiwania = false;
				} else {
					wynik_dialog_wyszukiwania = true;
					new Watek_asynchroniczny_wyszukanie_mapy_numer_seryjny().execute("");
					dialog.dismiss();
				}
			}
		});

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copying the current attributes first means only the width changes.
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;

		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}


	/**
	 * Sends the trimmed serial and a hash to the search address, retrying as pobierz_liste does.
	 * It reads the whole reply as text and lets analizuj_wynik_pobierania set the result code.
	 * Only a code-2 body is written to plik_listy, and success needs at least 10 bytes.
	 */
	boolean pobierz_po_numerze_mapy(String serial) {
		// Reset so that an early failure reports 6, not the code from a previous search.
		wynik_pobierania_listy_mapy_szukanej = 6;
		try {
			// ------> pobieram plik z danymi
			InputStream is = null;
			c_szyfruj szyfruj;
			BufferedReader bufferedReader ;
			int ilosc_prob = 5;
			boolean pobrano = false;
			serial = serial.trim();
			szyfruj = new c_szyfruj(getApplicationContext());
			String wynik = adres_listy;
			// Md5Str runs over a fixed prefix plus the trimmed serial; the result is sent as md.
			String md5_2 = szyfruj.KR_szyfr.Md5Str("SALT_PLACEHOLDER"+serial);
			// Example: serial AB123 appends "sr=AB123&md=" followed by the hash.
			wynik += "sr=" + serial + "&md=" + md5_2;

			c_Opcje.pobierz_Opcje.katalog_pobieranie = Environment.getExternalStorageDirectory() + "/Kamap/download";
			c_Opcje.pobierz_Opcje.plik_listy = c_Opcje.pobierz_Opcje.katalog_pobieranie + "/map_list.xml";

			File dir = new File (c_Opcje.pobierz_Opcje.katalog_pobieranie+"/");
			if(dir.isDirectory()) {
			} else {
				dir.mkdir();
			}

			int timeoutSocket = 5000;

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutSocket);
			HttpConnectionParams.setSoTimeout(httpParameters,timeoutSocket);


			HttpClient hc = new DefaultHttpClient(httpParameters);
			HttpGet get = new HttpGet(wynik);
			for (int i=0;i<ilosc_prob;i++){
				try {
					HttpResponse rp = hc.execute(get);
					HttpEntity entity = rp.getEntity();
					is = entity.getContent();
					StatusLine stat = rp.getStatusLine();
					int status = stat.getStatusCode();
					if (status==200){
						pobrano = true;
						break;
					}
				} catch(Throwable e) {
				}
			}


			if(pobrano) {
				bufferedReader = new BufferedReader((new InputStreamReader(is)));
				StringBuilder stringBuilder = new StringBuilder();
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					// Every line is re-terminated, so a non-empty reply always ends in "\n";
					// analizuj_wynik_pobierania drops that last character.
					stringBuilder.append(line + "\n");
				}
				bufferedReader.close();
				// ------> pobrano plik z danymi, teraz analizuję co przyszło
				wynik_pobierania_listy_mapy_szukanej = analizuj_wynik_pobierania(stringBuilder.toString());
				// Codes 3 to 6 stop here; onPostExecute chooses the message from the code.
				if (wynik_pobierania_listy_mapy_szukanej != 2) {
					return false;
				}
				// ------> otwieram plik do zapisu
				File outputFile = new File(c_Opcje.pobierz_Opcje.plik_listy);
				BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(outputFile));
				bufferedWriter.write(zawartosc_pliku);
				bufferedWriter.close();
				// ------> sprawdzam czy plik zawiera minimum 10 bajtów
				File fi = new File(c_Opcje.pobierz_Opcje.plik_listy);
				if (fi.length() >= 10) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch(Throwable e) {
			wynik = getString(R.string.pobierz_blad_pobrania_indeksu);
		}
		return false;


	}


	/**
	 * The first character is the status digit: values 2 to 6 are kept, and anything else, or any
	 * exception, gives 6. On 2, the body runs from index 1 up to but excluding the last character.
	 * Example: "2<list/>\n" saves "<list/>". For "2" with no newline, the substring throws and the
	 * result becomes 6 even though 2 was set first.
	 */
	int analizuj_wynik_pobierania(String przyszlo) {
		int wynik = 6;

		try {

			// An empty reply, or a non-digit such as "-" in first place, throws here and is caught
			// as 6.
			int blad = Integer.parseInt(przyszlo.substring(0, 1));

			if (blad >= 2 && blad <= 6) {
				wynik = blad;
			} else {
				wynik = 6;
			}

			if (blad == 2) {
				zawartosc_pliku = przyszlo.substring(1, przyszlo.length() - 1);
			} else {
				zawartosc_pliku = "";
			}

		} catch (Throwable e) {
			wynik = 6;
		}



		return wynik;

	}


}
