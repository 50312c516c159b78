/*
 * Lets the user pick a saved route, path or waypoint file in GPX or KML and upload it to a server,
 * then shows the code the server sends back. onStart and each radio click call wyszukaj_pliki,
 * which fills pliki with full paths and the spinner with bare names. The spinner listener stores
 * the picked path in wybrana_sceizka. The send button builds the query string with
 * przygotuj_argumenty and starts Watek_asynchroniczny, which uploads through c_Httpwyslij off the
 * UI thread, checks the reply with analizuj_wyniki, and ends in either a result dialog or an error
 * toast.
 */
package dalvenor.kamap.wymiana;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap.rejestracja.c_szyfruj;
import dalvenor.kamap.sciezka.c_punkty;
import dalvenor.kamap.sciezka.c_sciezka;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_wymiana_wyslij extends AppCompatActivity {

	/**
	 * Set to this activity in onCreate; pokaz_dialog_wynik uses it as the Dialog's context.
	 */
	c_act_wymiana_wyslij ja;
	Handler mHandler = new Handler();
	public ProgressDialog progressDialog;

	/**
	 * Full path of the file picked in the spinner, read by both przygotuj_argumenty and the
	 * upload; stays null until an item is selected.
	 */
	String wybrana_sceizka;
	/**
	 * Full paths from the last search; spinner positions index straight into it because the
	 * display list is built in the same order.
	 */
	String[] pliki;
	String wynik = null;
	/**
	 * Rebuilt on every send click from the base address plus the type and checksum query.
	 */
	String adres = "";                                                                               //Adres URL do połączenia
	String wynik_pobrania;

	c_Httpwyslij Httpwyslij = new c_Httpwyslij();
	c_sciezka sc;
	c_punkty pt;

	RadioButton kml;
	RadioButton gpx;
	RadioButton rbsciezki;
	RadioButton rbtrasy;
	RadioButton rbpunkty;
	Spinner spinner;


	@Override
	public void onCreate (Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.wymiana_wyslij);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		ja = this;

		//region Odtwarzanie: jeśli jest to potrzebne, pokaż widok odtwarzania
		new c_Opcje(getApplicationContext());
		if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac() == true) {
			Intent intent = new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class);
			startActivity(intent);
		}
		//endregion

		kml = (RadioButton) findViewById(R.id.kml);
		gpx = (RadioButton) findViewById(R.id.gpx);
		rbtrasy = (RadioButton) findViewById(R.id.rbtrasy);
		rbsciezki = (RadioButton) findViewById(R.id.rbsciezki);
		rbpunkty = (RadioButton) findViewById(R.id.rbpunkty);

		// Defaults are GPX and routes, so the first wyszukaj_pliki call from onStart lists GPX
		// route files.
		gpx.setChecked(true);
		kml.setOnClickListener(myOptionOnClickListener);
		gpx.setOnClickListener(myOptionOnClickListener);

		rbtrasy.setChecked(true);
		rbtrasy.setOnClickListener(myOptionOnClickListener);
		rbsciezki.setOnClickListener(myOptionOnClickListener);
		rbpunkty.setOnClickListener(myOptionOnClickListener);

		// Empty placeholder adapter; onStart replaces it with the real list before the screen is
		// shown.
		String[] dane = new String[]{};
		spinner = (Spinner) findViewById(R.id.spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_list_item_1, dane);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

		Button Button_wyslij = (Button)findViewById(R.id.Button_wyslij);
		Button_wyslij.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The screen is pinned to its current orientation before the upload starts;
				// nothing here releases the pin again.
				stopOrientation();

				try {

					// If building the arguments fails, for example with no file selected, control
					// jumps to the catch, no task starts and only the error toast appears.
					adres = "http://wymiana.trackshare.example/wymiana.php" + przygotuj_argumenty();

					// The string argument is ignored by doInBackground.
					new Watek_asynchroniczny().execute("");

				} catch (Throwable e) {
					blad_wysylania();
				}
			}
		});

		Button anuluj = (Button)findViewById(R.id.anuluj);
		anuluj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				wyjdz_cofnij();
			}
		});

	}

	//region Menu Actionbar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_c_act_wymiana, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rezultat;
		int id = item.getItemId();
		switch (id)
		{
			// The action bar up arrow leaves the same way as the cancel button and the back key.
			case android.R.id.home:
				wyjdz_cofnij();
				rezultat = true;
				break;
			default:
				rezultat = super.onOptionsItemSelected(item);
			break;
		}
		return rezultat;
	}
	//endregion

	@Override protected void onStart() {
		super.onStart();
		// Runs on every return to the foreground, so the list also reflects files saved while this
		// screen was hidden.
		wyszukaj_pliki();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the stop in onPause, so temporary GPS runs only while this screen is in
		// front.
		c_Opcje.gpsOpcje.startGPSTymczasowo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		c_Opcje.gpsOpcje.stopGPSTymczasowo();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Sets the result and finishes, then still passes the key to the default handling.
			wyjdz_cofnij();
		}
		return super.onKeyDown(keyCode, event);
	}

	View.OnClickListener myOptionOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			wyszukaj_pliki();
		}
	};

	/** Kod wykonywany przy wyłączeniu okna */
	void wyjdz() {
		// Differs from wyjdz_cofnij only in the "wyjdz" extra ("tak" here, "nie" there); both
		// return result code 1.
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");
		dane.putExtra("funkcja", "nic");
		setResult(1, dane);
		finish();
	}

	/** Kod wykonywany przy wyłączeniu okna */
	void wyjdz_cofnij() {
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "nie");
		dane.putExtra("funkcja", "nic");
		setResult(1, dane);
		finish();
	}

	//region stopOrientation

	//Wyłącz automatyczną zmiane orientacji okna
	private void stopOrientation() {

		// Maps orientation plus rotation to a fixed orientation: portrait at ROTATION_180 gives
		// reverse portrait, landscape at ROTATION_270 gives reverse landscape.
		int orientation = getResources().getConfiguration().orientation;
		int rotation = getWindowManager().getDefaultDisplay().getOrientation();

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (rotation == Surface.ROTATION_0	|| rotation == Surface.ROTATION_270) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
		} else {
			if (rotation == Surface.ROTATION_90	|| rotation == Surface.ROTATION_0) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
		}
	}
	//endregion

	void wyszukaj_pliki() {
		// Routes and paths are separate c_sciezka objects, and waypoints use c_punkty. If no type
		// button is checked, pliki keeps its previous value.
		if (rbtrasy.isChecked() == true) {
			sc = c_Opcje.gpsOpcje.trasa;
			if (gpx.isChecked() == true) {
				pliki = sc.wyszukaj_sciezki("gpx");
			} else {
				pliki = sc.wyszukaj_sciezki("kml");
			}
		} else if (rbsciezki.isChecked() == true) {
			sc = c_Opcje.gpsOpcje.sciezka;
			if (gpx.isChecked() == true) {
				pliki = sc.wyszukaj_sciezki("gpx");
			} else {
				pliki = sc.wyszukaj_sciezki("kml");
			}
		} else if (rbpunkty.isChecked() == true) {
			pt = c_Opcje.gpsOpcje.punkty;
			if (gpx.isChecked() == true) {
				pliki = pt.wyszukaj_punkty("gpx");
			} else {
				pliki = pt.wyszukaj_punkty("kml");
			}
		}

		// The copy keeps pliki as full paths while the display names are cut down. For example,
		// "/a/b/Rano.gpx" gives start 5 and stop 9, so the name is "Rano". Each path needs a dot
		// after its last slash.
		String[] dane = pliki.clone();
		int index = 0;
		for (String plik : dane) {
			int start = plik.lastIndexOf("/")+1;
			int stop = plik.lastIndexOf(".");
			dane[index] = plik.substring(start, stop);
			index = index + 1;
		}


		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dane);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// pos is valid in pliki because the adapter was built from a copy of the same array.
			wybrana_sceizka = pliki[pos];
		}

		public void onNothingSelected(AdapterView parent) {

		}
	}


	private class Watek_asynchroniczny extends AsyncTask<String, Void, String> {

		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask runs the second only
		 * after the first returns.
		 */
		boolean rezultat = false;
		String kod = "";

		@Override
		protected String doInBackground(String... strings) {

			// A fresh instance per upload, so wynik and wynik_pobrania never carry over from an
			// earlier attempt.
			Httpwyslij = new c_Httpwyslij();
			Httpwyslij.uploadFile(wybrana_sceizka, adres);
			rezultat = Httpwyslij.wynik;
			if (rezultat == true) {
				kod = analizuj_wyniki(Httpwyslij.wynik_pobrania);
				// analizuj_wyniki returns "" on any rejected reply, so this length check turns
				// those replies into failure.
				if (kod.length() < 2) {
					rezultat = false;
				}
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			stopOrientation();
			// Kept in a field so onPostExecute can dismiss it on the UI thread.
			progressDialog = ProgressDialog.show(c_act_wymiana_wyslij.this, "", "Wysyłam dane na serwer. Proszę czekać...");
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {

			stopOrientation();
			progressDialog.dismiss();

			if (rezultat == true) {
				pokaz_dialog_wynik(getString(R.string.wysylanie_powodzenie1) + "\n\n" + kod + "\n\n" + getString(R.string.wysylanie_powodzenie2));
			} else {
				blad_wysylania();
			}


		}
	}


	private String przygotuj_argumenty() {
		String str_wyn = "";
		String typ = "";

		try {
			// The single-letter type goes into both the query and the checksum: r for routes, p
			// for paths, w for waypoints.
			if (rbtrasy.isChecked() == true) {
				typ = "r";
			} else if (rbsciezki.isChecked() == true) {
				typ = "p";
			} else if (rbpunkty.isChecked() == true) {
				typ = "w";
			}

			File file = new File(wybrana_sceizka);
			String plik = file.getName();
			// The name without its extension is cut to at most 20 characters. Then the extension
			// is added back, and the result is lowercased with spaces removed. For example, "Moja
			// Trasa.GPX" becomes "mojatrasa.gpx".
			String podstawa = plik.substring(0,plik.lastIndexOf("."));

			if (podstawa.length() > 20) {
				podstawa = podstawa.substring(0,20);
			}

			String ext =  podstawa + plik.substring(plik.lastIndexOf("."));
			ext = ext.toLowerCase().replace(" ","");

			// The MD5 covers the fixed prefix, the type letter and the normalised name, so the
			// server receives a checksum rather than the name itself.
			String suma = new c_szyfruj(getApplicationContext()).KR_szyfr.Md5Str("SUM_SALT_PLACEHOLDER" + typ + ext);

			str_wyn = "?Typ=" + typ + "&Sum=" + suma;

		} catch (Throwable e) {
			// Rethrown unchecked so the send button's catch shows the error toast.
			throw new RuntimeException(e);

		}

		return str_wyn;
	}

	/**
	 * Expects exactly "status;code". "200;AB12" gives "AB12". "200;AB" gives "" because the code
	 * must be longer than two characters. "404;X", "200;a;b" and null also give "".
	 */
	public String analizuj_wyniki(String dane) {

		Boolean wynik = true;
		String[] tab_wyn;
		String kod = "";

		try {
			if (dane == null) {
				wynik = false;
			}

			if (wynik == true) {
				tab_wyn = dane.split(";");
				if (tab_wyn.length == 2) {
					if (tab_wyn[0].equals("200")) {
						if (tab_wyn[1].length() > 2) {
							kod = tab_wyn[1];
						} else {
							wynik = false;
						}
					} else {
						wynik = false;
					}
				} else {
					wynik = false;
				}
			}

			if (wynik == true) {
				return kod;
			} else {
				return "";
			}


		} catch (Throwable e) {
			return "";
		}

	}

	//region pokaz_dialog

	void pokaz_dialog_wynik(String wiadomosc) {

		// Uses the custom dialog theme with a background colour from resources.
		final Dialog dialog = new Dialog(ja, R.style.KZAlertDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));

		dialog.setContentView(R.layout.dialog_2b);
		// Not cancelable by touch. Back is handled by the key listener, which dismisses the dialog
		// and leaves the activity.
		dialog.setCancelable(false);

		LinearLayout LinearLayout_temat = (LinearLayout) dialog.findViewById((R.id.LinearLayout_temat));

		TextView TextView_wiadomosc = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
		TextView_wiadomosc.setText(wiadomosc);

		ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);

		// The left button is the only visible action: it closes the dialog and leaves with the
		// "nie" result.
		Button button_left = (Button) dialog.findViewById(R.id.button_left);
		button_left.setText(R.string.dalej);
		button_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				wyjdz_cofnij();
			}
		});

		Button button_right = (Button) dialog.findViewById(R.id.button_right);
		button_right.setText(R.string.d3_act_nie_pokazuj);
		button_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					wyjdz_cofnij();
				}
				return false;
			}

		});

		dialog.show();

		// Hidden only after show, leaving just the message and the continue button on the shared
		// two-button layout.
		button_right.setVisibility(View.GONE);
		LinearLayout_temat.setVisibility(View.GONE);
		img.setVisibility(View.GONE);

	}
	//endregion


	void blad_wysylania() {
		// The application context lets the toast outlive this activity.
		Toast.makeText(getApplicationContext(), R.string.wysylanie_blad, Toast.LENGTH_LONG).show();
	}


}
