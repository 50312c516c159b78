/*
 * Shows the saved geocaches sorted by distance from the map position, lets the user tick entries,
 * delete the ticked ones, open a cache's description, or hand the ticked caches back to the
 * calling screen for display on a map. State is shared through c_Opcje.geocachingOpcje:
 * lista_skrzynek holds the caches, skrzynki_zaznaczone mirrors the tick boxes and
 * lista_skrzynek_zaznaczonych carries the chosen caches out. The Model list is built in the same
 * order as lista_skrzynek, and selection lookups depend on that index match. Every exit path sets
 * result code 1 with "wyjdz" and "funkcja" extras and finishes.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class c_act_lista_geocache_zapisane extends Activity implements
		OnItemClickListener {

	/**
	 * Self reference for anonymous listeners and the AsyncTask, where this would name the inner
	 * object.
	 */
	c_act_lista_geocache_zapisane ja = this;
	ListView listView;
	ArrayAdapter<Model> adapter;

	/**
	 * Index into lista_skrzynek, set by onItemClick and read by pokaz_opis_skrzynki and the
	 * background task.
	 */
	int wybrany = 0;
	c_skrzynka_zawartosc sk_zaw;
	/**
	 * Parallel to lista_skrzynek: entry i describes cache i because it is built after sorting.
	 */
	List<Model> list = new ArrayList<Model>();

	/**
	 * Ascending by distance, so 300 sorts before 1200; equal distances return 0 and
	 * Collections.sort keeps their load order.
	 */
	Comparator<c_skrzynka> comparator_odleglosc = new Comparator<c_skrzynka>() {
		public int compare(c_skrzynka object1, c_skrzynka object2) {
			return object1.odleglosc < object2.odleglosc ? -1
					: object1.odleglosc == object2.odleglosc ? 0 : 1;

		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.geocaching_lista_zapisane);
		new c_Opcje(getApplicationContext());

		// Playback view is started on top, but setup below still runs.
		if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) {
			startActivity(new Intent(getApplicationContext(),
					c_act_odtwarzanie_widok.class));
		}

		// Old selection and cache data are cleared before loading, so entries from an earlier
		// visit do not mix in.
		c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.clear();
		c_Opcje.geocachingOpcje.skrzynka_zaznaczona = null;
		c_Opcje.geocachingOpcje.lista_skrzynek.clear();
		c_Opcje.geocachingOpcje.pobierz_skrzynki_zapisane();
		// Distances must exist before sorting, because the comparator reads odleglosc.
		licz_odleglosci();
		Collections.sort(c_Opcje.geocachingOpcje.lista_skrzynek,
				comparator_odleglosc);

		listView = (ListView) findViewById(R.id.my_list);

		adapter = new MyAdapter(this, getModel());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener((OnItemClickListener) this);

		Button button_zaznacz_wszystkie = (Button) findViewById(R.id.button_zaznacz_wszystkie);
		button_zaznacz_wszystkie.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					// The models hold the real selection; the shared list is cleared here and
					// rebuilt later by pobierz_zaznaczone.
					for (Model model : list) {
						model.setSelected(true);
					}
					c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.clear();
					int max = list.size();
					// getChildAt covers only rows currently laid out; once i passes them the
					// resulting exception ends the loop in the empty catch, while the models are
					// already marked.
					for (int i = 0; i < max; i++) {
						CheckBox ck = (CheckBox) listView.getChildAt(i)
								.findViewById(R.id.check);
						ck.setChecked(true);
					}
				} catch (Throwable ex) {
				}
			}
		});

		Button button_usun_zaznaczone = (Button) findViewById(R.id.button_usun_zaznaczone);
		button_usun_zaznaczone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Rebuilds the shared selected list from the models and returns how many are
				// ticked.
				int liczba = pobierz_zaznaczone();
				if (liczba < 1) {
					Toast toast = Toast.makeText(getApplicationContext(),
							R.string.g_brak_skrzynek_usun, 0);
					toast.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(ja);
					builder.setMessage(
							"Usuń " + Integer.toString(liczba) + " skrzynek")
							.setCancelable(false)
							.setPositiveButton(R.string.g_usun,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											// Each ticked cache is removed through
											// c_skrzynka_zawartosc; afterwards the screen exits
											// with "zapisane_wroc".
											for (c_skrzynka skrzynka : c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych) {
												c_skrzynka_zawartosc skrz_zaw = new c_skrzynka_zawartosc(
														skrzynka, false);
												skrz_zaw.usun_skrzynke();
											}
											c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych
													.clear();
											Toast toast = Toast.makeText(
													getApplicationContext(),
													"Skrzynki zostały usunięte",
													0);
											toast.show();
											wyjdz_wroc();
										}
									});
					builder.setNegativeButton(
							R.string.anuluj,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}

			}
		});

		Button button_pokaz_mapa_kamp = (Button) findViewById(R.id.button_pokaz_mapa_kamp);
		button_pokaz_mapa_kamp.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Publishes the ticked caches to the shared list before finishing, so the caller
				// can read them.
				pobierz_zaznaczone();
				wyjdz_kamap();
			}
		});

		Button button_pokaz_mapa_google = (Button) findViewById(R.id.button_pokaz_mapa_google);
		button_pokaz_mapa_google.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pobierz_zaznaczone();
				wyjdz_google();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// 1111 is the code used by pokaz_opis_skrzynki; when the description screen asks to
			// exit ("tak"), its funkcja (or "nic") is passed on to this screen's caller.
			if (requestCode == 1111) {
				String wyn = data.getStringExtra("wyjdz");
				if (wyn != null) {
					if (wyn.compareTo("tak") == 0) {
						Intent dane = new Intent();
						dane.putExtra("wyjdz", "tak");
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
		} catch (Throwable ex) {
			// Reached when, for example, data is null because the child returned no intent; the
			// screen then exits with "tak" and "nic".
			Intent dane = new Intent();
			dane.putExtra("wyjdz", "tak");
			dane.putExtra("funkcja", "nic");
			setResult(1, dane);
			finish();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// GPS runs only while this screen is in front; onPause stops it.
		c_Opcje.gpsOpcje.startGPSTymczasowo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		c_Opcje.gpsOpcje.stopGPSTymczasowo();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes with "nie"; super still handles the key as well.
			wyjdz_zostan();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Result "tak"/"nic"; pobierz_zaznaczone clears the shared list itself, so the selection is
	 * still refilled from the models.
	 */
	void wyjdz() {
		c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.clear();
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");
		dane.putExtra("funkcja", "nic");
		pobierz_zaznaczone();
		setResult(1, dane);
		finish();
	}

	/**
	 * Result "nie"/"nic", used for the back key.
	 */
	void wyjdz_zostan() {
		c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.clear();
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "nie");
		dane.putExtra("funkcja", "nic");
		pobierz_zaznaczone();
		setResult(1, dane);
		finish();
	}

	/**
	 * Result "nie"/"zapisane_wroc", used after deletion.
	 */
	void wyjdz_wroc() {
		c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.clear();
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "nie");
		dane.putExtra("funkcja", "zapisane_wroc");
		pobierz_zaznaczone();
		setResult(1, dane);
		finish();
	}

	/**
	 * Result "tak"/"nic", keeping the ticked caches for the map.
	 */
	void wyjdz_kamap() {
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");
		dane.putExtra("funkcja", "nic");
		pobierz_zaznaczone();
		setResult(1, dane);
		finish();
	}

	/**
	 * Result "tak"/"google", differing from wyjdz_kamap only in funkcja.
	 */
	void wyjdz_google() {
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");
		dane.putExtra("funkcja", "google");
		pobierz_zaznaczone();
		setResult(1, dane);
		finish();
	}

	/**
	 * Stores the chosen cache as the shared skrzynka_zaznaczona and writes it to temporary storage
	 * before opening the description with request 1111, whose result returns to onActivityResult.
	 */
	public void pokaz_opis_skrzynki() {
		sk_zaw = new c_skrzynka_zawartosc(
				c_Opcje.geocachingOpcje.lista_skrzynek.get(wybrany), false);
		c_Opcje.geocachingOpcje.skrzynka_zaznaczona = sk_zaw;
		sk_zaw.zapisz_skrzynke_do_tmp();
		Intent intent = new Intent(getApplicationContext(),
				c_act_geocaching_opis_skrzynki.class);
		startActivityForResult(intent, 1111);
	}

	public void wykonaj_watek() {
		try {
			// The catch covers only starting the task; download failures are reported in
			// onPostExecute.
			Watek_asynchroniczny watek = new Watek_asynchroniczny();
			watek.execute("");

		} catch (Throwable iOException) {
			Toast toast = Toast
					.makeText(
							this,
							"Błąd pobierania skrzynki, sprawdź połączenie z Internetem",
							1);
			toast.show();
		}
	}

	/**
	 * Locks the current orientation during the download so a rotation does not recreate the
	 * activity under the progress dialog. Portrait with rotation 0 or 270 maps to portrait,
	 * otherwise reverse portrait; landscape with 90 or 0 maps to landscape, otherwise reverse
	 * landscape.
	 */
	private void stopOrientation() {
		int displayRotation = getWindowManager().getDefaultDisplay()
				.getOrientation();
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if ((displayRotation == Surface.ROTATION_0)
					|| (displayRotation == Surface.ROTATION_270)) {
				/* portrait */
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				/* reverse portrait */
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
		} else {
			if ((displayRotation == Surface.ROTATION_90)
					|| (displayRotation == Surface.ROTATION_0))
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}
	}

	private class Watek_asynchroniczny extends AsyncTask<String, Void, String> {
		/**
		 * Defaults to -1; onPostExecute shows the description only for 1 and a toast for other
		 * values.
		 */
		int rezultat = -1;

		@Override
		protected String doInBackground(String... params) {
			// Resets the abort flag so an earlier abort does not stop this download.
			c_Opcje.geocachingOpcje.przerwij_pobieranie = false;
			// Built with true, unlike the other c_skrzynka_zawartosc uses in this class.
			sk_zaw = new c_skrzynka_zawartosc(
					c_Opcje.geocachingOpcje.lista_skrzynek.get(wybrany), true);
			if (sk_zaw.pobierz_zapisz_kesz())
				rezultat = 1;
			else
				rezultat = -1;
			return null;
		}

		@Override
		protected void onPreExecute() {

			stopOrientation();
			progressDialog = ProgressDialog.show(ja, "",
					"Pobieram z Internetu dane skrzynki. Proszę czekać...");

		};

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {

			// Runs on the UI thread: releases the lock set in onPreExecute and closes the dialog
			// before acting on the result.
			ja.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			progressDialog.dismiss();
			if (rezultat == 1) {
				pokaz_opis_skrzynki();
			} else if (rezultat == 0) {
				Toast toast = Toast.makeText(ja,
						"Nie została znaleziona skrzynka", 1);
				toast.show();
			} else {
				Toast toast = Toast
						.makeText(
								ja,
								"Błąd pobierania skrzynki, sprawdź połączenie z Internetem",
								1);
				toast.show();

			}
		}
	}

	public ProgressDialog progressDialog;

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		try {
			// position equals the index in lista_skrzynek because the adapter rows follow the
			// sorted order.
			wybrany = position;
			pokaz_opis_skrzynki();
		} catch (Throwable ex) {
		}
	}

	private String isCheckedOrNot(CheckBox checkbox) {
		return checkbox.isChecked() ? "is checked" : "is not checked";
	}

	private List<Model> getModel() {

		int i = 0;
		// Sized to the cache list and filled with false, so every Model starts unselected.
		c_Opcje.geocachingOpcje.skrzynki_zaznaczone = new boolean[c_Opcje.geocachingOpcje.lista_skrzynek
				.size()];
		for (c_skrzynka skrzynka : c_Opcje.geocachingOpcje.lista_skrzynek) {
			String nazwa = skrzynka.nazwa;
			c_Opcje.geocachingOpcje.skrzynki_zaznaczone[i] = false;
			String detale = "Typ: " + skrzynka.typ + " Identyfikator: "
					+ skrzynka.kod + "  Położenie: "
					+ c_Opcje.zwroc_polozenie_string(skrzynka.szer) + " "
					+ c_Opcje.zwroc_polozenie_string(skrzynka.dl)
					+ " Odległość: " + odledlosc_string(skrzynka.odleglosc);

			list.add(new Model(nazwa,
					c_Opcje.geocachingOpcje.skrzynki_zaznaczone[i], detale));
			i++;
		}
		return list;
	}

	/**
	 * Walks the models in order, copying each tick into skrzynki_zaznaczone and appending the
	 * matching cache. With three models where 0 and 2 are ticked, the array becomes [true, false,
	 * true], the list [c0, c2], and 2 is returned. An exception stops the walk and returns the
	 * count so far.
	 */
	private int pobierz_zaznaczone() {
		int l = 0;
		try {
			c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.clear();
			int i = 0;
			for (Model mod : list) {
				c_Opcje.geocachingOpcje.skrzynki_zaznaczone[i] = mod
						.isSelected();
				if (c_Opcje.geocachingOpcje.skrzynki_zaznaczone[i]) {
					c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych
							.add(c_Opcje.geocachingOpcje.lista_skrzynek.get(i));
					l++;
				}
				i++;
			}
		} catch (Throwable ex) {
		}
		return l;
	}

	void licz_odleglosci() {
		if (c_Opcje.geocachingOpcje.lista_skrzynek != null) {
			for (c_skrzynka skrzynka : c_Opcje.geocachingOpcje.lista_skrzynek) {
				skrzynka.licz_odleglosc(c_Opcje.mapaSzerokosc,
						c_Opcje.mapaDlugosc);
			}
		}
	}

	/**
	 * Metres to text: 2350 gives "2km 350m", 2000 gives "2km 0m", and 1000 stays "1000m" because
	 * the test is strictly greater.
	 */
	String odledlosc_string(int odleglosc) {
		String wyn = "";
		if (odleglosc > 1000) {
			wyn = Integer.toString(odleglosc / 1000) + "km ";
			odleglosc = odleglosc % 1000;
		}
		wyn += Integer.toString(odleglosc) + "m";
		return wyn;
	}
}
