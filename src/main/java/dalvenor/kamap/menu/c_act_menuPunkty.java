/*
 * Presents a six-item menu of point actions in a `RecyclerView`, and each click position maps to
 * one action. Browse and save first check that `c_Opcje.gpsOpcje.punkty` exists and holds points,
 * showing a toast otherwise. The other actions either start a child activity with request code
 * 1111 or ask to end the display of points. Results coming back with `wyjdz` = `tak` make this
 * screen finish with result code 1, passing the exit upward. Up and Back instead finish with code
 * 1111 and `funkcja` = `nic`. A one-time hint dialog is posted half a second after creation, and
 * `onResume` and `onPause` bracket a temporary GPS start and stop.
 */
package dalvenor.kamap.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

import dalvenor.kamap.dialog.c_dialog;
import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap.sciezka.c_act_punkty_nowy;
import dalvenor.kamap.sciezka.c_act_punkty_otworz;
import dalvenor.kamap.sciezka.c_act_punkty_przegladaj;
import dalvenor.kamap.sciezka.c_act_punkty_skasuj;
import dalvenor.kamap.sciezka.c_act_punkty_zapisz;
import dalvenor.kamap.sciezka.c_punkty;
import android.support.v7.widget.DividerItemDecoration;
import dalvenor.kamap.spolecznosciowe.SocialMenuAdapter;
import dalvenor.kamap.spolecznosciowe.SocialMenuItem;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_menuPunkty extends AppCompatActivity implements SocialMenuAdapter.OnItemClickListener {
    /**
     * Reference to this activity for the hint `Runnable`, where `this` would mean the `Runnable`
     * itself.
     */
    c_act_menuPunkty ja;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_activity);
        ja = this;

        // Requires the theme to supply an action bar. The Up arrow enabled here arrives in
        // `onOptionsItemSelected` as `android.R.id.home`.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        new c_Opcje(this.getApplicationContext());
        // jesli trzeba odtwarzac, uruchom odtwarzanie
        if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac() == true) {
            startActivity(new Intent(this.getApplicationContext(), c_act_odtwarzanie_widok.class));
        }

        // Array order fixes the positions used by `onItemClick`: 0 new point, 1 browse, 2 open
        // file, 3 save, 4 delete, 5 end display.
        final SocialMenuItem[] menuImageItems = new SocialMenuItem[] {
                new SocialMenuItem(getResources().getString(R.string.punkt_nowy),
                        getResources().getString(R.string.punkt_nowy_opis)),
                new SocialMenuItem(getString(R.string.punkt_przegladaj), getString(R.string.punkt_zarzadzaj)),
                new SocialMenuItem(getString(R.string.punkt_otworz_plik), getString(R.string.punkt_otworz_komentarz)),
                new SocialMenuItem(getString(R.string.punkt_zapisz), getString(R.string.punkt_zapisz_komentarz)),
                new SocialMenuItem(getString(R.string.punkt_skasuj_menu),
                        getString(R.string.punkt_skasuj_menu_opis)),
                new SocialMenuItem(getString(R.string.punkt_zakoncz_wyswietlanie),
                        getString(R.string.punkt_zakoncz_wyswietlanie_opis)),
        };
        final SocialMenuAdapter adapter = new SocialMenuAdapter(menuImageItems);
        adapter.setOnItemClickListener(this);
        RecyclerView socialImageMenu = (RecyclerView) findViewById(R.id.socialImageMenu);
        // The item count is fixed at six, so the view's size does not depend on adapter changes.
        socialImageMenu.setHasFixedSize(true);
        socialImageMenu.setAdapter(adapter);
        // Orientation 1 is `DividerItemDecoration.VERTICAL`, matching the vertical
        // `LinearLayoutManager` set next.
        socialImageMenu.addItemDecoration(new DividerItemDecoration(this, 1));
        socialImageMenu.setLayoutManager(new LinearLayoutManager(this));

        // pokaz dialog COACHMARKS
        Runnable rrr = new Runnable() {
            @Override
            public void run() {
                if (c_Opcje.pokazInfoMenuPunktu == true) {
                    c_Opcje.pokazInfoMenuPunktu = false;
                    c_dialog.dialogInformacyjnyTytulNiePokazuj(ja, getString(R.string.podpowiedz_tytul),
                            getString(R.string.podpowiedz_InfoMenuPunktu), "pokazInfoMenuPunktu");
                }
            }
        };
        // A `Handler` created on the main thread runs the hint there, 500 ms after `onCreate`
        // returns.
        new Handler().postDelayed(rrr, 500);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_c_act_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true when Up is handled here; every other item is left to the superclass result.
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                wyjdz_cofnij();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // There is no default branch, so positions outside 0–5 do nothing.
        switch (position) {
            case 0:
                nowy_punkt();
                break;
            case 1:
                przegladaj_punkty();
                break;

            case 2:
                otworz_punkt();
                break;
            case 3:
                zapisz_punkty();
                break;
            case 4:
                skasuj_punkty();
                break;
            case 5:
                zakoncz_wyswietlanie();
                break;
        }
    }

    public void nowy_punkt() {
        Intent intent = new Intent(this.getApplicationContext(), c_act_punkty_nowy.class);
        startActivityForResult(intent, 1111);
    }

    public void przegladaj_punkty() {
        // A null point set and an empty one lead to the same toast, and the browse screen opens
        // only when at least one point exists.
        if (c_Opcje.gpsOpcje.punkty != null) {
            if (c_Opcje.gpsOpcje.punkty.punkty.size()>0) {
                Intent intent = new Intent(this.getApplicationContext(), c_act_punkty_przegladaj.class);
                startActivityForResult(intent, 1111);
            } else {
                Toast.makeText(this.getApplicationContext(), R.string.punkt_brak_punktow, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this.getApplicationContext(), R.string.punkt_brak_punktow, Toast.LENGTH_SHORT).show();
        }
    }

    public void otworz_punkt() {
        Intent intent = new Intent(this.getApplicationContext(), c_act_punkty_otworz.class);
        startActivityForResult(intent, 1111);
    }

    public void zapisz_punkty() {
        // Same guard as browsing: saving starts only when there is at least one point.
        if (c_Opcje.gpsOpcje.punkty != null) {
            if (c_Opcje.gpsOpcje.punkty.punkty.size()>0) {
                Intent intent = new Intent(this.getApplicationContext(), c_act_punkty_zapisz.class);
                startActivityForResult(intent, 1111);
            } else {
                Toast.makeText(this.getApplicationContext(), R.string.punkt_brak_punktow, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this.getApplicationContext(), R.string.punkt_brak_punktow, Toast.LENGTH_SHORT).show();
        }
    }

    public void skasuj_punkty() {
        Intent intent = new Intent(this.getApplicationContext(), c_act_punkty_skasuj.class);
        startActivityForResult(intent, 1111);
    }

    public void zakoncz_wyswietlanie() {
        dialog_zakoncz_wyswietlanie();
    }

    /**
     * `setCancelable(false)` forces a button choice. Both buttons end in `wyjdz`, so the screen
     * finishes with result code 1 whether or not points are removed.
     */
    private void dialog_zakoncz_wyswietlanie() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.punkty_ostrzezenie_zakoncz_wyswietlac)
                .setCancelable(false)
                .setPositiveButton(R.string.dalej, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // skasuj punkty przez kasowanie pierwszego dopoki nie ma pustej listy
                        while (c_Opcje.gpsOpcje.punkty != null && !c_Opcje.gpsOpcje.punkty.punkty.isEmpty()) {
                            c_punkty.waypoint wp=c_Opcje.gpsOpcje.punkty.punkty.get(0);
                            c_Opcje.gpsOpcje.punkty.Usun(wp.nazwa);
                        }
                        // wychodz
                        wyjdz();
                    }
                });
        builder.setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling closes the dialog but still leaves the menu through `wyjdz`, keeping
                // all points.
                dialog.cancel();
                // wychodz
                wyjdz();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only request 1111, used by every launcher here, is inspected. A child result with
            // `wyjdz` = `tak` is passed up with the child's `funkcja`, or with `nic` when it has
            // none.
            if (requestCode == (int) 1111) {
                String wyn = data.getStringExtra("wyjdz");
                if ((wyn != null) && (wyn.compareTo("tak") == 0)) {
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
        } catch (Throwable e) {
            Intent dane = new Intent();
            dane.putExtra("wyjdz", "tak");
            dane.putExtra("funkcja","nic");
            setResult(1, dane);
            finish();
        }
    }


    @Override
    protected void onResume() {
        // Pairs with `onPause`, so the temporary GPS runs only while this menu is in the
        // foreground.
        super.onResume();
        // startuj GPS tymczasowo
        c_Opcje.gpsOpcje.startGPSTymczasowo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // zakoncz czasowe startowanie GPS-a
        c_Opcje.gpsOpcje.stopGPSTymczasowo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back finishes with result code 1111 and no `wyjdz` extra, the same result as
        // `wyjdz_cofnij`, then still passes the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent dane = new Intent();
            dane.putExtra("funkcja","nic");
            setResult(1111, dane);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets result code 1 with `wyjdz` = `tak`, the extras that `onActivityResult` in these menus
     * checks before finishing in turn.
     */
    void wyjdz() {
        Intent dane = new Intent();
        dane.putExtra("wyjdz", "tak");
        dane.putExtra("funkcja","nic");
        setResult(1, dane);
        finish();
    }

    /**
     * Used for the action-bar Up arrow; it returns the same result as the Back key.
     */
    void wyjdz_cofnij()
    {
        Intent dane = new Intent();
        dane.putExtra("funkcja", "nic");
        setResult(1111, dane);
        finish();
    }
}
