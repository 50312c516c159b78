/*
 * Screen for building a new trip and sending it. Its buttons open editing screens (description,
 * photos, track, points) and a web login, and the results are written into the shared draft at
 * c_Opcje.wycieczkiOpcje.wycieczkaTworzona. Sending runs three checks in order: the device is
 * online, the user is logged in, and the draft is ready. It then starts the upload unless one is
 * already running, and opens the upload status screen. The end of an upload arrives as the
 * com.toxy.SEND_END broadcast, handled by the inner Receiver. On success the Receiver offers a
 * dialog that closes this screen and returns the sent trip's address to the caller.
 */
package dalvenor.kamap.wycieczki;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import dalvenor.kamap.dialog.c_dialog;
import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap.spolecznosciowe.InternetUtils;
import dalvenor.kamap.spolecznosciowe.Photo;
import dalvenor.kamap.spolecznosciowe.gallery.GalleryActivity;
import dalvenor.kamap.wycieczki.wysli_odbierz.c_act_wycieczki_stan_wysylania;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_wycieczki_utworz extends AppCompatActivity {
	// zmienne systemowe s¹ na pocz¹tku
	public static final String PREFS_NAME = "MyPrefsFile4";
	IntentFilter filter_koniec_wysylania;
	/**
	 * Kept as a field so that onDestroy unregisters the same instance that onCreate registered.
	 */
	Receiver receiver;

	// zmienne wyszukanych elementów interfejsu u¿ytkownika
	TextView textviewNazwaUzytkownika;
	TextView textviewLogin;
	Button button_loguj_do_wycieczek;
	// dodatkowe zmienne globalne
	c_act_wycieczki_utworz ja;
	c_wycieczkiOpcje.c_wycieczka wycieczka;
	private Menu menu;

	/**
	 * Starts empty and is filled by Receiver after a successful upload; wyjdzWycieczka hands it
	 * back to the caller as the url extra.
	 */
	String adresWyslanejWycieczki = "";
	
	@Override
	// g³ówna funkcja wykonywana podczas uruchomienia activity
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wycieczki_utworz); // utworzenie GUI

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		ja = this;
		// The new instance is not kept; from here on the code uses only the static members of
		// c_Opcje.
		new c_Opcje(getApplicationContext());

		// If playback should be resumed, the playback view opens on top, and this screen still
		// finishes its setup underneath.
		if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) {
			startActivity(new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class));
		}

		// ustawia filtr powiadomien
		filter_koniec_wysylania = new IntentFilter("com.toxy.SEND_END");
		// rejestruje rejestrator powiadomien
		receiver = new Receiver();
		// Registered for the whole life of the activity rather than between onResume and onPause,
		// so the end of an upload is still heard while the status screen covers this one.
		registerReceiver(receiver, filter_koniec_wysylania);

		// inicjalizacja zmiennych
		c_Opcje.wycieczkiOpcje.wycieczkaTMP = (new c_wycieczkiOpcje()).new c_wycieczka();
		// Both the working copy and the draft are replaced with fresh objects each time the screen
		// is created, so an unsent draft from an earlier visit is dropped.
		c_Opcje.wycieczkiOpcje.wycieczkaTworzona = (new c_wycieczkiOpcje()).new c_wycieczka();

		// wyszukuje elementy interfejsu u¿ytkownika
		textviewNazwaUzytkownika = (TextView) findViewById(R.id.textviewNazwaUzytkownika);
		textviewLogin = (TextView) findViewById(R.id.textviewLogin);
		button_loguj_do_wycieczek = (Button) findViewById(R.id.button_loguj_do_wycieczek);

		// przypisuje akcje przyciskow
		button_loguj_do_wycieczek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uruchomLoguj();
			}
		});

		Button button_wprowadz_nazwe = (Button) findViewById(R.id.button_wprowadz_nazwe);
		button_wprowadz_nazwe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uruchomUtworzDodajOpis();
			}
		});

		Button button_dodaj_zdjecia = (Button) findViewById(R.id.button_dodaj_zdjecia);
		button_dodaj_zdjecia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uruchomGalerieZdjec();
			}
		});

		Button button_dodaj_sciezke = (Button) findViewById(R.id.button_dodaj_sciezke);
		button_dodaj_sciezke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uruchomUtworzDodajSciezke();
			}
		});

		Button button_dodaj_punkty = (Button) findViewById(R.id.button_dodaj_punkty);
		button_dodaj_punkty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uruchomUtworzDodajPunkty();
			}
		});

		Button button_wyslij_wycieczke = (Button) findViewById(R.id.button_wyslij_wycieczke);
		button_wyslij_wycieczke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no upload is running, one is started. If one is already running, no second
				// one is started, but the status screen still opens. When the draft is not ready,
				// spradzGotowoscWycieczki has already shown a toast and nothing opens.
				if (!InternetUtils.isOnline(ja)) {
					InternetUtils.showConnectDialog(ja);
				} else {
					if (c_Opcje.wycieczkiOpcje.uzytkownik.zalogowany) {
						if (spradzGotowoscWycieczki()) {
							if(!c_Opcje.wycieczkiOpcje.pobieranie_trwa){
								uruchomWyslijWycieczke();
							}
							startActivity(new Intent(getApplicationContext(), c_act_wycieczki_stan_wysylania.class));
						}
					} else {
						c_dialog.dialogInformacyjnyTytul(ja, getString(R.string.wycieczki_utworz_zaloguj_tytul), getString(R.string.wycieczki_utworz_zaloguj_tekst) );
					}

				}
			}
		});

		// wyswietla podpowiedŸ
		Runnable rrr = new Runnable() {
			public void run() {
				// Runs 1 second after onCreate, once the layout is shown, unless the screen is gone.
				if (!isFinishing() && !isDestroyed())
					dialogWejscie();
			}
		};

		// uruchamia sprawdzenie wyswietlania podpowiedzi za 1 sekundê
		new Handler().postDelayed(rrr, 1000);

	}

	// GUI menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_c_act_wycieczki, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			// The action bar's up arrow leaves the same way as the back key, returning result 1
			// with wyjdz set to nie.
			case android.R.id.home:
				wyjdz_cofnij();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}


	/**
	 * Works as a toggle. When logged out and online, it opens the web screen in login mode. When
	 * logged in, it logs out and refreshes the labels at once.
	 */
	private void uruchomLoguj() {
		if (!c_Opcje.wycieczkiOpcje.uzytkownik.zalogowany) {
			if (!InternetUtils.isOnline(ja)) {
				InternetUtils.showConnectDialog(ja);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("funkcja", c_Opcje.wycieczkiOpcje.OTWORZ_LOGOWANIE);
				Intent intent = new Intent(getApplicationContext(), c_act_wycieczki_web.class);
				intent.putExtras(bundle);
				// The result comes back under 1123, like the editing screens. The login labels are
				// refreshed by onResume when this screen returns to the front.
				startActivityForResult(intent, 1123);
			}
		} else {
			c_Opcje.wycieczkiOpcje.uzytkownik.wyloguj();
			spradzLogowanie();
		}
	}

	/**
	 * Copies name, description, difficulty, type and tags from the draft into the working copy, so
	 * the description screen opens with the draft's current values.
	 */
	private void uruchomUtworzDodajOpis(){
		// przepisuje dane do aktualnie tworzonej
		c_Opcje.wycieczkiOpcje.wycieczkaTMP.nazwa = c_Opcje.wycieczkiOpcje.wycieczkaTworzona.nazwa;
		c_Opcje.wycieczkiOpcje.wycieczkaTMP.opis = c_Opcje.wycieczkiOpcje.wycieczkaTworzona.opis;
		c_Opcje.wycieczkiOpcje.wycieczkaTMP.trudnosc = c_Opcje.wycieczkiOpcje.wycieczkaTworzona.trudnosc;
		c_Opcje.wycieczkiOpcje.wycieczkaTMP.typ = c_Opcje.wycieczkiOpcje.wycieczkaTworzona.typ;
		// Tags are cleared and copied one by one, so the working copy gets its own list, and
		// changing that list leaves the draft's tags as they were.
		c_Opcje.wycieczkiOpcje.wycieczkaTMP.tagi.clear();
		for (String element : c_Opcje.wycieczkiOpcje.wycieczkaTworzona.tagi) {
			c_Opcje.wycieczkiOpcje.wycieczkaTMP.tagi.add(element);
		}
		Intent intent = new Intent(this, c_act_wycieczki_utworz_dodaj_opis.class);
		startActivityForResult(intent, 1123);
	}

	private void uruchomGalerieZdjec() {
		Intent intent = new Intent(this, GalleryActivity.class);
		// Request code 20 is handled the same way as 1123 in onActivityResult.
		startActivityForResult(intent, 20);
	}

	private void uruchomUtworzDodajSciezke() {
		Intent intent = new Intent(this, c_act_wycieczki_utworz_dodaj_sciezke.class);
		startActivityForResult(intent, 1123);
	}

	private void uruchomUtworzDodajPunkty() {
		Intent intent = new Intent(this, c_act_wycieczki_utworz_dodaj_punkty.class);
		startActivityForResult(intent, 1123);
	}

	private void uruchomWyslijWycieczke() {
		spradzGotowoscWycieczki();
		// The end of this upload is expected as the com.toxy.SEND_END broadcast, handled by
		// Receiver.
		c_Opcje.wycieczkiOpcje.wlacz_wysylanie();
	}

	@Override
	// funckja wykonywana po zako³czeniu gui - przycisk wstecz z przywróceniem
	// logowania
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 20 and 1123 both go to the photo handler. Code 333 only refreshes the login
		// labels, and any other code is ignored.
		switch (requestCode) {
			case 20:
				afterSelectPhotosReturn(resultCode, data);
				break;
			case 1123:
				afterSelectPhotosReturn(resultCode, data);
				break;
			case 333:
				spradzLogowanie();
				break;
			default:
				break;
		}
	}

	private void afterSelectPhotosReturn(int resultCode, Intent data) {
		// A cancelled result keeps the current photo list. An OK result replaces it completely:
		// with 5 photos stored, a return with 3 selected leaves 3 paths. An OK result must carry
		// the SelectedPhotos list, because the loop reads it without a null check.
		if (resultCode == Activity.RESULT_OK) {
			ArrayList<Photo> selectedPhotos = data.getParcelableArrayListExtra("SelectedPhotos");
			c_Opcje.wycieczkiOpcje.wycieczkaTworzona.plikiZdjec.clear();
			for (Photo item : selectedPhotos) {
				c_Opcje.wycieczkiOpcje.wycieczkaTworzona.plikiZdjec.add(item.getAbsolutePath());
			}
		}

	}


	/**
	 * Ready means a non-empty name and description plus at least one of a track file, a photo or a
	 * point file. For example, name and description set with no track, 0 photos and 0 points gives
	 * false with the "enter data" toast. An empty name gives the name toast before the content is
	 * checked.
	 */
	boolean spradzGotowoscWycieczki() {
		boolean wynik = false;
		if (c_Opcje.wycieczkiOpcje.wycieczkaTworzona.nazwa.length() != 0 && c_Opcje.wycieczkiOpcje.wycieczkaTworzona.opis.length() != 0) {
			if (c_Opcje.wycieczkiOpcje.wycieczkaTworzona.plikSciezki.length() != 0 || c_Opcje.wycieczkiOpcje.wycieczkaTworzona.plikiZdjec.size() != 0 || c_Opcje.wycieczkiOpcje.wycieczkaTworzona.plikiPunktow.size() != 0) {
				wynik = true;
			} else {
				Toast.makeText(getApplicationContext(), R.string.wycieczki_utworz_wysylania_wprowadz_dane , Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), R.string.wycieczki_utworz_wycieczke_poprawny_nazwa, Toast.LENGTH_LONG).show();
		}
		return wynik;
	}

	// Funkcja sprawdzaj¹ca status logowania
	boolean spradzLogowanie() {
		// Returns true only in the logged-out state. The logged-in branch shows the login and
		// shows the full name only when the first or last name is non-empty. An empty first name
		// with a set surname gives text that begins with a space.
		boolean result = false;
		if (c_Opcje.wycieczkiOpcje.uzytkownik.zalogowany) {
			textviewLogin.setVisibility(View.VISIBLE);
			textviewLogin.setText("Login: " + c_Opcje.wycieczkiOpcje.uzytkownik.login);
			if( c_Opcje.wycieczkiOpcje.uzytkownik.imie.length()>0 ||  c_Opcje.wycieczkiOpcje.uzytkownik.nazwisko.length()>0 ) {
				textviewNazwaUzytkownika.setVisibility(View.VISIBLE);
				textviewNazwaUzytkownika.setText(c_Opcje.wycieczkiOpcje.uzytkownik.imie + " " + c_Opcje.wycieczkiOpcje.uzytkownik.nazwisko);
			}else{
				textviewNazwaUzytkownika.setVisibility(View.GONE);
			}
			// The same button then logs out, which matches the toggle in uruchomLoguj.
			button_loguj_do_wycieczek.setText(R.string.wycieczki_wyloguj);



		} else {
			textviewNazwaUzytkownika.setVisibility(View.GONE);
			textviewLogin.setVisibility(View.GONE);
			textviewNazwaUzytkownika.setText(c_Opcje.wycieczkiOpcje.uzytkownik.imie + " " + c_Opcje.wycieczkiOpcje.uzytkownik.nazwisko);
			button_loguj_do_wycieczek.setText(R.string.wycieczki_loguj);
			result = true;
		}
		return result;
	}


	void dialogWidokNowejWycieczki() {
		// Not cancelable, so the user must choose. Next closes the screen with code 1122 and the
		// trip's url, and Cancel closes it with code 1 as a plain return.
		final Dialog dialog = new Dialog(this, R.style.KZAlertDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
		dialog.setContentView(R.layout.dialog_2b);
		dialog.setCancelable(false);
		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
		((TextView) dialog.findViewById(R.id.TextView_temat)).setText(R.string.wycieczki_utworz_dodano_tytul);
		((TextView) dialog.findViewById(R.id.TextView_wiadomosc)).setText(R.string.wycieczki_utworz_dodano_opis);
		ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);
		Button button_left = (Button) dialog.findViewById(R.id.button_left);
		button_left.setText(R.string.dalej);
		button_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss(); // zamkniêcie dialogu
				wyjdzWycieczka();// powrót
			}
		}); // zamkniêcie obs³ugi klikniêcia

		Button button_right = (Button) dialog.findViewById(R.id.button_right);
		button_right.setText(R.string.anuluj);
		button_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss(); // zamkniêcie dialogu
				wyjdz_cofnij();   // powrót
			}
		}); // zamkniêcie obs³ugi klikniêcia
		dialog.show(); // uruchomienie dialogu
		// The icon is hidden after show, so this layout shows only the title, the message and two
		// buttons.
		img.setVisibility(View.GONE);

	}


	/**
	 * Shows the hint unless the stored flag equals checked. The default "NOT checked" means it
	 * appears on the first visit. Returns true only when the dialog was shown.
	 */
	private boolean dialogWejscie() {
		boolean wynik = false;
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		String message = settings.getString("skipMessage_dialogWejscie", "NOT checked");
		if (!message.equals("checked")) {
			final Dialog dialog = new Dialog(ja, R.style.KZAlertDialogTheme);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
			dialog.setContentView(R.layout.dialog_2b);
			dialog.setCancelable(true);
			LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
			((TextView) dialog.findViewById(R.id.TextView_temat)).setText(R.string.podpowiedz_utworz_wycieczke_tytul);
			((TextView) dialog.findViewById(R.id.TextView_wiadomosc)).setText(R.string.podpowiedz_utworz_wycieczke_tekst);
			ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);
			Button button_left = (Button) dialog.findViewById(R.id.button_left);
			button_left.setText(R.string.dalej);
			button_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss(); // zamkniêcie dialogu
				}
			}); // zamkniêcie obs³ugi klikniêcia

			Button button_right = (Button) dialog.findViewById(R.id.button_right);
			button_right.setText(R.string.d3_act_nie_pokazuj);
			button_right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("skipMessage_dialogWejscie", "checked");
					// commit writes the flag synchronously, so the hint stays hidden on the next
					// creation of this screen.
					editor.commit();
					dialog.dismiss(); // zamkniêcie dialogu
				}
			}); // zamkniêcie obs³ugi klikniêcia
			dialog.show(); // uruchomienie dialogu
			img.setVisibility(View.GONE);
			wynik = true;
		}
		return wynik;
	}


	// odœwie¿anie opcji
	@Override
	protected void onResume() {
		// Starts GPS temporarily for as long as the screen is in front; onPause stops it. It also
		// refreshes the login labels, for example after returning from the web login.
		c_Opcje.gpsOpcje.startGPSTymczasowo();
		spradzLogowanie();
		super.onResume();
	}

	// deaktywacja GPS
	@Override
	protected void onPause() {
		c_Opcje.gpsOpcje.stopGPSTymczasowo();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate; without it the receiver would stay registered
		// against a destroyed activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	// nasluchiwanie wcisniecia przycisku wstecz
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// nacisnalem przycisk wstecz
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// wyjdz_cofnij already sets result 1 and calls finish, and the key is then still
			// passed on to the default handling.
			wyjdz_cofnij();
		}

		return super.onKeyDown(keyCode, event);
	}

	// wyjscie z programu
	void wyjdz() {
		// Result code 1 with wyjdz set to tak. The other two exits differ only in these extras and
		// in the result code.
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak"); // czy wyjœæ z programy
		dane.putExtra("funkcja", "nic"); // co zrobic?
		setResult(1, dane);// zakoñcz i wróæ
		finish();
	}

	// wyjœcie ze zmiana scenariusza
	void wyjdzWycieczka() {
		// Result code 1122 with funkcja set to wycieczka tells the caller to show the trip at the
		// url extra, which may be empty if no upload has succeeded.
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "nie"); // czy wyjœæ z programy
		dane.putExtra("funkcja", "wycieczka"); // co zrobic?
		dane.putExtra("url", adresWyslanejWycieczki); // adres wyswietlanej wycieczki
		setResult(1122, dane);// zakoñcz i wróæ
		finish();
	}

	// wyjscie z przywroceniem menu
	void wyjdz_cofnij() {
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "nie"); // czy wyjœæ z programy
		dane.putExtra("funkcja", "nic"); // co zrobic?
		setResult(1, dane);// zakoñcz i wróæ
		finish();
	}


	// klasa obs³uguj¹ca rejestrator komunikatów zakoñczenia wysy³ania wycieczki
	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Success requires that the upload was not interrupted and that the error count is
			// zero or less. A count of 1, for example, shows the stored error description as a
			// toast. Even on success the dialog appears only when the shared address is non-null
			// and non-empty.
			if(!c_Opcje.wycieczkiOpcje.przerwij_pobieranie && c_Opcje.wycieczkiOpcje.liczba_bledow_pobierania<=0) {
				adresWyslanejWycieczki = c_Opcje.wycieczkiOpcje.adresWyslanejWycieczki;
				if ( adresWyslanejWycieczki!=null && adresWyslanejWycieczki.length()>0) {
					dialogWidokNowejWycieczki();
				}
			}else{
				Toast.makeText(getApplicationContext(), c_Opcje.wycieczkiOpcje.opis_bledow_pobierania, Toast.LENGTH_LONG).show();
			}
		}
	};

} // koniec klasy
