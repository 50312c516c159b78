/*
 * Shows the progress of a geocache download that runs elsewhere, by polling shared static fields
 * in c_Opcje.geocachingOpcje every 500 ms through a Handler. The polling runnable updates the text
 * and progress bar until the download reports that it has finished or been aborted. It then shows
 * a toast, or a dialog listing the failures, and finishes with result 1. The abort button sets the
 * abort flag and stops the download itself. onResume and onPause start and stop the polling.
 */
package dalvenor.kamap_pro.geocaching;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_geocache_stan_pobierania extends Activity {
	ProgressBar progressBar_pobieraj;
	public ProgressDialog progressDialog;
	c_Opcje opcje;
	TextView textStatusPobierania;
	String wynik;
	private c_act_geocache_stan_pobierania ja;
    private Handler mHandler = new Handler();
    /**
     * Polls the shared download state and reschedules itself only while the download is still
     * running, so the loop ends once it reaches a final state.
     */
    private Runnable pobierzRunnable = new Runnable() {
            @Override 
            public void run() {
            	try {
            		// The abort flag is checked before the finished flag, so an abort is reported
            		// even if the download also marked itself as finished.
            		if (!c_Opcje.geocachingOpcje.przerwij_pobieranie) {
            			if (!c_Opcje.geocachingOpcje.pobieranie_zakonczone) {
            				String s = "Pobrano: "
            						+ Long.toString(c_Opcje.geocachingOpcje.wielkosc_pobrana) + " z "
            						+ Long.toString(c_Opcje.geocachingOpcje.wielkosc_do_pobrania) + " skrzynek";
            				textStatusPobierania.setText(s);
            				// The long count is cast to int to fit the progress bar, whose maximum
            				// is the number of selected caches.
            				progressBar_pobieraj.setProgress((int) c_Opcje.geocachingOpcje.wielkosc_pobrana);
            				mHandler.postDelayed(pobierzRunnable, 500);
            			} else {
            				if (c_Opcje.geocachingOpcje.liczba_bledow_pobierania == 0) {
            					Toast.makeText(c_Opcje.context, R.string.pobierz_pobieranie_geocache_zakonczone,
            							Toast.LENGTH_LONG).show();
            					wyjdz();
            				} else {
            					// Assumes one error per cache that failed. For example, 40 caches
            					// with 3 errors report 37 downloaded, followed by the list of
            					// failed caches.
            					int pobrano = (int) (c_Opcje.geocachingOpcje.wielkosc_do_pobrania - c_Opcje.geocachingOpcje.liczba_bledow_pobierania);
            					String tekst = "Z powodu problemów w połączeniu z Internetem nie " +
            							"zostały pobrane wszystkie skrzynki. Pobrano " 
            					+ pobrano
            					+ " z " + c_Opcje.geocachingOpcje.wielkosc_do_pobrania +  ". Lista skrzynek nie pobranych: " 
            					+ c_Opcje.geocachingOpcje.opis_bledow_pobierania;
            					AlertDialog.Builder builder = new AlertDialog.Builder(
            							ja);
            					builder.setMessage(tekst)
            					.setCancelable(false)
            					.setPositiveButton(R.string.text_dalej,
            							new DialogInterface.OnClickListener() {
            						public void onClick(final DialogInterface dialog,
            								final int id) {
            							dialog.cancel();
            							wyjdz();
            						}
            					});
            					AlertDialog alert = builder.create();
            					alert.show();

            				}
            			}
            		} else {
            			Toast.makeText(getApplicationContext(), R.string.pobierz_pobieranie_przerwane,
            					Toast.LENGTH_LONG).show();
            			wyjdz();
            		}
            	} catch (Throwable e) {
            		// ponowna proba po chwili
            		mHandler.postDelayed(pobierzRunnable, 500);
            	}
            }
    };

	// --------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Metoda wywoływana na początku aktywności
	 */
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.geocaching_stan_pobierania);
		new c_Opcje(getApplicationContext());
		if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) {
			startActivity(new Intent(getApplicationContext(),
					c_act_odtwarzanie_widok.class));
		}

		ja = this;
		// pasek postepu
		textStatusPobierania = (TextView) findViewById(R.id.textStatusPobierania);
		textStatusPobierania.setText("");
		progressBar_pobieraj = (ProgressBar) this
		.findViewById(R.id.progressBar_pobieraj);
		progressBar_pobieraj.setProgress(0);
		// The maximum comes from the selection list size when the screen opens, so the bar does
		// not rescale if that list changes later.
		progressBar_pobieraj.setMax(c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.size()); // ustawienie
		// nowej
		// wartosci
		// maksymalnej
		mHandler.postDelayed(pobierzRunnable, 500);
		Button przerwij_pobieranie = (Button) this.findViewById(R.id.przerwij_pobieranie);
		przerwij_pobieranie.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg) {
				try {
					// ustawienie przerwania ostatniej funckji
					c_Opcje.geocachingOpcje.przerwij_pobieranie = true;
					c_Opcje.geocachingOpcje.wylacz_pobieranie();
					Toast.makeText(getApplicationContext(), R.string.pobierz_pobieranie_przerwane,
							Toast.LENGTH_LONG).show();
					wyjdz();
				} catch (Throwable e) {
				}
			}
		});
	}

	// --------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Metoda wywoływana po wznowieniu działaniu aplikacji
	 */
	protected void onResume() {
		super.onResume();
		c_Opcje.gpsOpcje.startGPSTymczasowo();
		// Removing any pending post before adding a new one keeps the polling loop single after
		// repeated resumes.
		mHandler.removeCallbacks(pobierzRunnable);
		mHandler.postDelayed(pobierzRunnable, 500);
	}

	// --------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Metoda wywoływana po zatrzymaniu działania aplikacji
	 */
	@Override
	protected void onPause() {
		// Always call the superclass method first
		super.onPause();
		// Polling stops while the screen is hidden and restarts in onResume. The download state
		// itself lives in c_Opcje and does not depend on this activity.
		mHandler.removeCallbacks(pobierzRunnable);
		c_Opcje.gpsOpcje.stopGPSTymczasowo();
	}

	// --------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Metoda wywoływana przy wciśnięciu dowolnego klawisza
	 * 
	 * @params keyCode, event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// koniec
			Intent dane = new Intent();
			dane.putExtra("funkcja", "nic");
			// The back key returns result 1111 without the "wyjdz" extra, unlike wyjdz, which
			// returns result 1 with "wyjdz" set to "tak".
			setResult(1111, dane);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// --------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Wyjście z aplikacji, powrót do strony głównej
	 */
	void wyjdz() {
		// koniec
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");
		dane.putExtra("funkcja", "nic");
		setResult(1, dane);
		finish();
	}
}
