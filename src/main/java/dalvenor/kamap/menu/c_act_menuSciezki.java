/*
 * Shows a seven-row menu for the navigation trace and sends each tapped row, by its position, to a
 * handler. A handler either opens a sub-screen with request code 1111, switches recording, or asks
 * before replacing the trace with an empty one. All trace state is static in c_Opcje.gpsOpcje: the
 * current c_sciezka, the recording flag and the timing fields, which this screen reads and
 * replaces. The screen closes in two ways: a "wyjdz"="tak" result with code 1, which it also
 * forwards when a sub-screen reports it, and a back result with code 1111 that carries only
 * "funkcja"="nic". GPS is started in onResume and stopped in onPause.
 */
package dalvenor.kamap.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dalvenor.kamap.dialog.c_dialog;
import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap.sciezka.c_act_sciezka_komputer;
import dalvenor.kamap.sciezka.c_act_sciezka_otworz;
import dalvenor.kamap.sciezka.c_act_sciezka_skasuj;
import dalvenor.kamap.sciezka.c_act_sciezka_zapisz;
import dalvenor.kamap.sciezka.c_sciezka;
import android.support.v7.widget.DividerItemDecoration;
import dalvenor.kamap.spolecznosciowe.SocialMenuAdapter;
import dalvenor.kamap.spolecznosciowe.SocialMenuItem;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

/**
 * Menu sladu nawigacji
 */
public class c_act_menuSciezki extends AppCompatActivity implements SocialMenuAdapter.OnItemClickListener {
    /**
     * Holds this activity so that the anonymous Runnable below can pass it to the hint dialog as
     * its owner; it is assigned in onCreate before the Runnable is posted.
     */
    c_act_menuSciezki ja ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_activity);
        ja = this ;
        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // c_Opcje is constructed with the application context before any of its statics below are
        // read (playback check, hint flag, gpsOpcje); the instance itself is not kept.
        new c_Opcje(getApplicationContext());

        // When playback should run, the playback screen is started on top, while this menu still
        // finishes building underneath it.
        if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) { // uruchamiamy ekran odtwarzania na wierzchu
            Intent intent = new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class);
            startActivity(intent);
        }

        // The order of these seven items sets the positions that onItemClick switches on (0 =
        // record … 6 = end display), so reordering them means changing that switch too. Only the
        // first item gets two different strings.
        SocialMenuItem[] menuImageitem = {new SocialMenuItem(getResources().getString(R.string.sciezka_rejestruj), getResources().getString(R.string.sciezka_rejestruj_zakoncz)),
                new SocialMenuItem(getString(R.string.sciezka_nowa), getString(R.string.sciezka_nowa)),
                new SocialMenuItem(getString(R.string.sciezka_komputer), getString(R.string.sciezka_komputer)),
                new SocialMenuItem(getString(R.string.sciezka_otworz), getString(R.string.sciezka_otworz)),
                new SocialMenuItem(getString(R.string.sciezka_zapisz), getString(R.string.sciezka_zapisz)),
                new SocialMenuItem(getString(R.string.sciezka_skasuj_menu), getString(R.string.sciezka_skasuj_menu)),
                new SocialMenuItem(getString(R.string.sciezka_zakoncz_wyswietlanie), getString(R.string.sciezka_zakoncz_wyswietlanie)),
        };
        // The adapter reports taps back through this activity's onItemClick, because the activity
        // implements SocialMenuAdapter.OnItemClickListener.
        SocialMenuAdapter adapter = new SocialMenuAdapter(menuImageitem);
        adapter.setOnItemClickListener(this);

        RecyclerView socialImageMenu = (RecyclerView) findViewById(R.id.socialImageMenu);
        socialImageMenu.setHasFixedSize(true);
        socialImageMenu.setAdapter(adapter);
        // The 1 is the vertical orientation constant, which matches the vertical
        // LinearLayoutManager set next.
        socialImageMenu.addItemDecoration(new DividerItemDecoration(this, 1));
        socialImageMenu.setLayoutManager(new LinearLayoutManager(this));


        // Opóźnienie w wyświetlanie podpowiedzi
        Runnable rrr = new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before the dialog is shown, so a later onCreate does not
                // show the hint again while the flag stays false; "pokazInfoMenuSladu" is the key
                // handed to the dialog.
                if (c_Opcje.pokazInfoMenuSladu) {
                    c_Opcje.pokazInfoMenuSladu = false;
                    c_dialog.dialogInformacyjnyTytulNiePokazuj(ja,
                            getString(R.string.podpowiedz_tytul),
                            getString(R.string.podpowiedz_InfoMenuSladu), "pokazInfoMenuSladu");
                }
            }
        };
        Handler mHandler = new Handler();
        // The hint appears 500 ms after onCreate posts it on the main thread's Handler.
        mHandler.postDelayed(rrr, 500);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_c_act_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow (android.R.id.home) closes the menu as a back action through wyjdz_cofnij;
        // any other item goes to the default handling.
        boolean ok=false;
        switch (item.getItemId()) {
            // przyciski "wstecz"
            case android.R.id.home:
                wyjdz_cofnij();
                ok = true;
                break;
            default:
                ok = super.onOptionsItemSelected(item);
        }

        return ok;
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // Positions 0 to 6 match the items built in onCreate; any other position is ignored.
        switch (position) {
            case 0:
                rejestruj_sciezke();
                break;
            case 1:
                nowa_sciezka();
                break;
            case 2:
                komputer_sciezki();
                break;
            case 3:
                otworz_sciezke();
                break;
            case 4:
                zapisz_sciezke();
                break;
            case 5:
                skasuj_sciezke();
                break;
            case 6:
                zakoncz_wyswietlanie();
                break;
            default:
                break;

        }
    }

    // Rejestruje albo zatrzymuje rejestrację sladu nawigacji
    public void rejestruj_sciezke() {
        // The flag is read only after this call, so the toast or the save prompt reflects whatever
        // state the call leaves behind.
        c_Opcje.gpsOpcje.rejestruj_sciezke();
        if (c_Opcje.gpsOpcje.rejestruj_sciezke == true) {
            Toast.makeText(getApplicationContext(), R.string.sciezka_rozpoczeto_rejestrowanie, Toast.LENGTH_SHORT).show();
        } else { /* ! rejestruj_sciezke ; zatrzymujemy tylko rejestrację ; prezentacja dalej jest ok */
            // Recording is now off. The save prompt appears only if a path exists with at least
            // one point; with a null or empty path nothing is shown and the menu stays open.
            if (c_Opcje.gpsOpcje.sciezka != null && c_Opcje.gpsOpcje.sciezka.sciezka.size()>0) {
                // Proponujemy zapisanie ścieżki
                final Dialog dialog = new Dialog(ja,R.style.KZAlertDialogTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
                dialog.setContentView(R.layout.dialog_2b);
                dialog.setCancelable(true);
                LinearLayout LinearLayout_temat = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
                TextView TextView_wiadomosc = (TextView)dialog.findViewById(R.id.TextView_wiadomosc);
                TextView_wiadomosc.setText(R.string.sciezka_czy_zapisac);
                ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);
                Button button_left = (Button) dialog.findViewById(R.id.button_left);
                button_left.setText(R.string.zapisz);
                button_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The path is checked again when Save is tapped; if it is null or empty, a
                        // long toast appears and the dialog stays open.
                        if (c_Opcje.gpsOpcje.sciezka != null) {
                            if (c_Opcje.gpsOpcje.sciezka.sciezka.size() > 0) {
                                Intent intent = new Intent(getApplicationContext(), c_act_sciezka_zapisz.class);
                                // The save screen is opened with request 1111, so its result goes
                                // through onActivityResult, which may close this menu too.
                                startActivityForResult(intent, 1111);
                                dialog.cancel();
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.sciezka_brak_sciezki, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.sciezka_brak_sciezki, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                Button button_right = (Button) dialog.findViewById(R.id.button_right);
                button_right.setText(R.string.text_anuluj);
                button_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel closes both the prompt and the menu, through wyjdz.
                        dialog.cancel();
                        wyjdz();
                    }
                });
                // The icon and the title row are hidden after show(), which leaves only the
                // message and the two buttons of dialog_2b.
                dialog.show();
                img.setVisibility(View.GONE);
                LinearLayout_temat.setVisibility(View.GONE);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Tworzy nową ścieżkę - kasuje poprzednią
    public void nowa_sciezka() {
        // Replacing the trace always needs confirmation; the work happens in the dialog's positive
        // button.
        dialog_nowa_sciezka();
    }//nowa_sciezka

    // ---------------------------------------------------------------------------------------------
    // Otwiera ekran ścieżek z komputera
    public void komputer_sciezki() {
        Intent intent = new Intent(getApplicationContext(), c_act_sciezka_komputer.class);
        // Request 1111 is shared by every sub-screen, so onActivityResult handles them all the
        // same way.
        startActivityForResult(intent, 1111);
    }

    // ---------------------------------------------------------------------------------------------
    // Otwiera ekran wczytywania zapisanej ścieżki
    public void otworz_sciezke() {
        Intent intent = new Intent(getApplicationContext(), c_act_sciezka_otworz.class);
        startActivityForResult(intent, 1111);
    }

    // ---------------------------------------------------------------------------------------------
    // Zapisuje aktualny ślad nawigacji
    public void zapisz_sciezke() {
        // Saving needs a non-null path with at least one point; otherwise a short toast appears
        // and no screen opens.
        if (c_Opcje.gpsOpcje.sciezka != null) {
            if (c_Opcje.gpsOpcje.sciezka.sciezka.size() > 0) {
                Intent intent = new Intent(getApplicationContext(), c_act_sciezka_zapisz.class);
                startActivityForResult(intent, 1111);
            } else {
                Toast.makeText(getApplicationContext(), R.string.sciezka_brak_sciezki, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.sciezka_brak_sciezki, Toast.LENGTH_SHORT).show();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Otwiera ekran kasowania zapisanych śladów nawigacji
    public void skasuj_sciezke() {

        Intent intent = new Intent(getApplicationContext(), c_act_sciezka_skasuj.class);
        startActivityForResult(intent, 1111);
    }

    // ---------------------------------------------------------------------------------------------
    // Usuwa ścieżkę z ekranu
    public void zakoncz_wyswietlanie() {

        // The display can only be ended while recording is off; during recording a long toast
        // appears instead and nothing changes.
        if (c_Opcje.gpsOpcje.rejestruj_sciezke == false) {
            dialog_zakoncz_wyswietlanie();
        } else {
            Toast.makeText(getApplicationContext(),
                    R.string.sciezka_zakoncz_wyswietlanie_rejestracja,
                    Toast.LENGTH_LONG).show();
        }

    }

    // -----------------------------------------------------------------------------------------
    // Wprowadza dialog od kasowania aktualnego sladu i utworzenia nowego
    private void dialog_nowa_sciezka() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so it closes only through its buttons. Create and Cancel
        // both end with wyjdz, so the menu closes either way.
        builder.setMessage(R.string.sciezka_ostrzezenie)
                .setCancelable(false)
                .setPositiveButton(R.string.utworz, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A fresh c_sciezka ("paths/", "sciezka1") replaces the shared path.
                        // skasujTemp is then called, brakPlikuTemp is set and NowaSciezka runs, in
                        // that order.
                        c_Opcje.gpsOpcje.sciezka = new c_sciezka("paths/",
                                "sciezka1",  getApplicationContext());
                        c_Opcje.gpsOpcje.sciezka.skasujTemp();
                        c_Opcje.gpsOpcje.sciezka.brakPlikuTemp = true;
                        c_Opcje.gpsOpcje.sciezka.NowaSciezka();
                        wyjdz();
                    }
                });
        builder.setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                wyjdz();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // -------------------------------------------------------------------------------------------
    // Dialog kończący wyświetlanie śladu - tworzy nową, pustą ścieżkę i zeruje czas rejestracji
    private void dialog_zakoncz_wyswietlanie() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.sciezka_ostrzezenie_zakoncz_wyswietlac)
                .setCancelable(false)
                .setPositiveButton(R.string.dalej, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The trace is reset the same way as in dialog_nowa_sciezka before the
                        // extra steps that follow.
                        c_Opcje.gpsOpcje.sciezka = new c_sciezka("paths/",
                                "sciezka1",  getApplicationContext());
                        c_Opcje.gpsOpcje.sciezka.skasujTemp();
                        c_Opcje.gpsOpcje.sciezka.brakPlikuTemp = true;
                        c_Opcje.gpsOpcje.sciezka.NowaSciezka();
                        // Unlike dialog_nowa_sciezka, this also sets the recording start time and
                        // duration to zero and turns off rejestruj_prezentuj.
                        c_Opcje.gpsOpcje.rejestruj_sciezke_czas_poczatek = 0 ;
                        c_Opcje.gpsOpcje.rejestruj_sciezke_dlugosc_czasu = 0 ;
                        c_Opcje.gpsOpcje.rejestruj_prezentuj = false ;
                        wyjdz();
                    }
                });
        builder.setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                wyjdz();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Result code 1 with "wyjdz"="tak" and "funkcja"="nic" is the close signal that
     * onActivityResult also sends on to this menu's caller.
     */
    void wyjdz() {
        Intent dane = new Intent();
        dane.putExtra("wyjdz", "tak");

        dane.putExtra("funkcja", "nic");
        setResult(1, dane);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Only request 1111 is handled. A sub-screen returning "wyjdz"="tak" closes this menu
            // too, passing on its "funkcja", or "nic" if it has none. For example, a child returns
            // wyjdz=tak with no funkcja, so the result is code 1 with funkcja=nic. Any other
            // "wyjdz" value leaves the menu open.
            if (requestCode == 1111) {
                String wyn = data.getStringExtra("wyjdz");
                if (wyn != null && wyn.compareTo("tak") == 0) {
                    // rezultat będzie wyjściem "wyjdz"
                    Intent dane = new Intent();
                    dane.putExtra("wyjdz", "tak");
                    String funkcja = data.getStringExtra("funkcja");
                    if (funkcja != null) {
                        dane.putExtra("funkcja", funkcja);
                    } else {
                        dane.putExtra("funkcja", "nic");
                    }
                    setResult(1, dane);
                    finish();
                }
            }
        } catch (Throwable e1) {
            // rezultat będzie wyjściem "wyjdz"
            Intent dane = new Intent();
            dane.putExtra("wyjdz", "tak");

            dane.putExtra("funkcja", "nic");
            setResult(1, dane);
            finish();
        }
    }

    // -------------------------------------------------------------------------------------------
    // Na tym poziomie stosujemy metody onResume, onPause aby zainicjować/ zatrzymać GPS
    @Override
    protected void onResume() {
        super.onResume();
        // GPS is started here and stopped in onPause, so the two calls are always paired over the
        // time the menu is in the foreground.
        c_Opcje.gpsOpcje.startGPSTymczasowo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        c_Opcje.gpsOpcje.stopGPSTymczasowo();
    }

    // -------------------------------------------------------------------------------------------
    // Obsluga klawisze Back
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ok = false;
        // Back finishes with result code 1111 and only "funkcja"="nic", without "wyjdz", which
        // sets it apart from the close signal in wyjdz. The event is then still passed on to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent dane = new Intent();
            dane.putExtra("funkcja", "nic");

            setResult(1111, dane);
            finish();
        }
        return ok || super.onKeyDown(keyCode, event);
    }


    // -------------------------------------------------------------------------------------------
    // Mówi wywołującemu (przez onOptionsItemSelected), że użytkownik nacisnął przycisk: wstecz
    // dedykowane dla przycisków "Wstecz"
    void wyjdz_cofnij() {
        // Gives the same result as the Back key: code 1111 with "funkcja"="nic" and no "wyjdz",
        // followed by finish.
        Intent dane = new Intent();
        dane.putExtra("funkcja", "nic");
        setResult(1111, dane);
        finish();
    }


}//c_act_menuSciezki
