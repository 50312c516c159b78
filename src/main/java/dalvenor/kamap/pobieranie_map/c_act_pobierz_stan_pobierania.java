/*
 * Shows the progress of a map package download that runs elsewhere, reading the download's state
 * from the static fields of c_Opcje.pobierz_Opcje. A Handler runs pobierzRunnable about once a
 * second while the screen is visible, working out speed, time left and percentage from the byte
 * counts. When the shared state reports the download finished or aborted, or there is no package
 * at start, it shows a toast where relevant and closes through wyjdz. The abort button sets the
 * shared abort flag and stops the download.
 */
package dalvenor.kamap.pobieranie_map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_pobierz_stan_pobierania extends Activity {
	ProgressBar progressBar_pobieraj;
	c_Opcje opcje;
	TextView textStatusPobierania;
	/**
	 * Copied from pobierz_Opcje.pakiet_do_pobrania; used here only to fill the title line.
	 */
	c_pobierz_Opcje.c_pakiet pakiet;


	public ProgressDialog progressDialog;
    String wynik;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pobierz_stan_pobierania);

		// The new instance is discarded; only static members of c_Opcje are read afterwards.
		new c_Opcje(getApplicationContext());
        // The playback view is opened on top, but setup below still runs.
        if(c_Opcje.odtwazanie_sprawdz_czy_odtwarzac() ) {
			startActivity(new Intent(this.getApplicationContext(), c_act_odtwarzanie_widok.class));
		}
		// With no package there is nothing to track, so it closes at once with the normal exit
		// result.
		if(c_Opcje.pobierz_Opcje.pakiet_do_pobrania == null) {
			Log.d("c_Opcje", "stan_pobieranie FALSE pakiet do pobrania " );
			wyjdz();
		} else {
			Log.d("c_Opcje", "stan_pobieranie TRUE pakiet do pobrania " );
			pakiet = c_Opcje.pobierz_Opcje.pakiet_do_pobrania;


			TextView textNazwaMapy = (TextView) findViewById(R.id.textNazwaMapy);
			textNazwaMapy.setText(pakiet.Name + " " + pakiet.Version + " " + pakiet.Publisher);
			textStatusPobierania = (TextView) findViewById(R.id.textStatusPobierania);
			textStatusPobierania.setText("");
			progressBar_pobieraj = (ProgressBar) findViewById(R.id.progressBar_pobieraj);
			progressBar_pobieraj.setProgress(0);
			progressBar_pobieraj.setMax(100);

			mHandler.postDelayed(pobierzRunnable, 1000);
			Button przerwij_pobieranie = (Button) findViewById(R.id.przerwij_pobieranie);
			przerwij_pobieranie.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// The flag is set first: if wylacz_pobieranie throws, the empty catch
						// skips the toast and exit, but the next poll sees the flag and closes the
						// screen.
						c_Opcje.pobierz_Opcje.przerwij_pobieranie = true;
						c_Opcje.pobierz_Opcje.wylacz_pobieranie();
						Toast.makeText(getApplicationContext(), R.string.pobierz_pobieranie_przerwane, Toast.LENGTH_LONG).show();
						wyjdz();
					} catch(Throwable e) {

					}
				}
			});

		}
	}

	/**
	 * Result code 1 with "wyjdz"="tak"; used for completion, abort and a missing package alike.
	 */
	void wyjdz() {
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");
		dane.putExtra("funkcja", "nic");
		setResult(1, dane);
		finish();
	}

	private Handler mHandler = new Handler();


	@Override
	protected void onResume() {
		super.onResume();


		c_Opcje.gpsOpcje.startGPSTymczasowo();
		// onCreate has already posted once; removing first keeps a single pending poll instead of
		// two per second.
		mHandler.removeCallbacks(pobierzRunnable);
		mHandler.postDelayed(pobierzRunnable, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();

		mHandler.removeCallbacks(pobierzRunnable);
		c_Opcje.gpsOpcje.stopGPSTymczasowo();
	}

	/**
	 * Back returns code 1111 without the "wyjdz" extra and leaves the shared download state
	 * untouched.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			Intent dane = new Intent();
			dane.putExtra("funkcja", "nic");
			setResult(1111, dane);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private Runnable pobierzRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (!c_Opcje.pobierz_Opcje.przerwij_pobieranie) {
					if (!c_Opcje.pobierz_Opcje.pobieranie_zakonczone) {
						// Speed in megabits per second. Example: 5,000,000 bytes after 10 s gives
						// 40 / 10 = 4.
						double predkosc = (c_Opcje.pobierz_Opcje.wielkosc_pobrana * 8L / 1000000d) / ((System.currentTimeMillis() - c_Opcje.pobierz_Opcje.start_czasu_pobierania) / 1000d);
						// Seconds left are the remaining megabits divided by speed. Example: a
						// 25,000,000-byte package with 5,000,000 done gives 160 / 4 = 40 s. At
						// zero speed this is infinite.
						double c = ((c_Opcje.pobierz_Opcje.pakiet_do_pobrania.wielkosc - c_Opcje.pobierz_Opcje.wielkosc_pobrana) * 8d / 1000000d) / predkosc;
						// Caps absurd estimates, including the infinite one from zero speed, so
						// they show as "0min 0s".
						if (c > 10000) c = 0;
						// Example: c = 130.7 gives 2 min and 10 s.
						final int minuty = ((int) c) / 60;
						final int sekundy = ((int) (c - minuty * 60));
						String czas_pozostaly = Integer.toString(minuty) + "min " + Integer.toString(sekundy) + "s";
						textStatusPobierania.setText("Pobrano: " + String.format("%.1fMB z", (c_Opcje.pobierz_Opcje.wielkosc_pobrana / 1000000d))
								+ String.format(" %.1fMB", (c_Opcje.pobierz_Opcje.wielkosc_do_pobrania / 1000000d)) + "\nPozostały czas pobierania: " + czas_pozostaly);
						// Uses wielkosc_do_pobrania, not pakiet.wielkosc as the time estimate
						// does. The value is truncated: 5,000,000 of 25,000,000 gives 20.
						int postep = (int) ((double) c_Opcje.pobierz_Opcje.wielkosc_pobrana / (double) c_Opcje.pobierz_Opcje.wielkosc_do_pobrania * 100d);
						progressBar_pobieraj.setProgress(postep);
						mHandler.postDelayed(pobierzRunnable, 1000);

					} else {
						Toast.makeText(getApplicationContext(), R.string.pobierz_pobieranie_zakonczone, Toast.LENGTH_LONG).show();
						wyjdz();
					}
				} else {
					Toast.makeText(getApplicationContext(), R.string.pobierz_pobieranie_przerwane, Toast.LENGTH_LONG).show();
					wyjdz();
				}
			} catch(Throwable e) {
				// Any exception, such as the package being cleared while polling, is ignored and
				// the poll simply retries a second later.
				mHandler.postDelayed(pobierzRunnable, 1000);
			}
		}
	};



}
