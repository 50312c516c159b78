/*
 * Shows four map actions in a RecyclerView: choose, download, delete and download info. Each
 * action opens its activity with request code 1111. When a child returns "wyjdz" set to "tak",
 * this screen passes "wyjdz" and "funkcja" up to its caller and finishes. On creation it may
 * redirect to playback, and it schedules a one-time hint dialog that a stored preference can
 * suppress. While in the foreground it keeps GPS switched on temporarily.
 */
package dalvenor.kamap.menu;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap.pobieranie_map.c_act_pobierz_info;
import dalvenor.kamap.pobieranie_map.c_act_pobierz_start;
import android.support.v7.widget.DividerItemDecoration;
import dalvenor.kamap.spolecznosciowe.SocialMenuAdapter;
import dalvenor.kamap.spolecznosciowe.SocialMenuItem;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

/**
 * Implements the adapter's click interface so that row positions arrive in onItemClick.
 */
public class c_act_menuMapa extends AppCompatActivity implements SocialMenuAdapter.OnItemClickListener {

    /**
     * The same preferences file is read and written by dialogWejscie for the hint skip flag.
     */
    public static final String PREFS_NAME = "MyPrefsFile4";
    /**
     * Reference to this activity, used as the dialog context inside dialogWejscie.
     */
    c_act_menuMapa ja;
    /**
     * Holds the delayed hint callback; onDestroy clears it so the callback cannot fire after the
     * activity is gone.
     */
    private Handler h;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_activity);

        // Set up the app bar
        ja = this;
        ActionBar actionBar = getSupportActionBar();
        // The up arrow is handled in onOptionsItemSelected as android.R.id.home. It is skipped
        // when the theme provides no action bar.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // The instance is discarded; only the constructor call matters, ahead of the static
        // c_Opcje calls below.
        new c_Opcje(getApplicationContext());

        // gdy odtwarzanie trwa to przechodzi od razu do widoku odtwarzania
        if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) startActivity(new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class));


        // Initialise a SocialMenuItem array to define the menu items
        SocialMenuItem[] menuImageItems = {
                new SocialMenuItem(getString(R.string.mapa_wybierz_mape), getString(R.string.mapa_wybierz_mape_opis))
                , new SocialMenuItem(getString(R.string.mapa_pobierz_mape), getString(R.string.mapa_z_internetu))
                , new SocialMenuItem(getString(R.string.mapa_skasuj), getString(R.string.mapa_skasuj_opis))
                , new SocialMenuItem(getString(R.string.pobierz_info_menu), getString(R.string.pobierz_wst0))
        };

        // Set up a new SocialMenuAdapter to display the menu items in the RecyclerView
        SocialMenuAdapter adapter = new SocialMenuAdapter(menuImageItems);
        // Click positions follow the array order above (0 choose, 1 download, 2 delete, 3 info),
        // and onItemClick depends on that order.
        adapter.setOnItemClickListener(this);

        // Set up the RecyclerView to display the menu
        RecyclerView socialImageMenu = (RecyclerView) findViewById(R.id.socialImageMenu);
        // The list always has four items, so its size never depends on content changes.
        socialImageMenu.setHasFixedSize(true);
        socialImageMenu.setAdapter(adapter);
        // Add a line separator between menu items
        socialImageMenu.addItemDecoration(new DividerItemDecoration(
                this, 1));
        // A LinearLayoutManager arranges the items vertically
        socialImageMenu.setLayoutManager(new LinearLayoutManager(this));


        // dialog startowy - pojawia sie po chwili
        Runnable rrr = new Runnable() {
            @Override
            public void run() {
                dialogWejscie();
            }
        };
        h = new Handler();
        // The 500 ms delay lets the menu appear before the hint dialog opens.
        h.postDelayed(rrr, 500); // czeka po tym czasie w milisekundach

    }


    //*****************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the base menu
        getMenuInflater().inflate(R.menu.menu_c_act_menu, menu);

        return true; // display the menu
    }

    //***************************************************
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        // Home exits the same way as the back key; every other item goes to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                wyjdz_cofnij();
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
                break;
        }
        return b;
    }

    //*****************************************************
    @Override
    /**
     * Start new activities based on menu selections
     */
    public void onItemClick(View itemView, int position) {
        // Positions outside 0 to 3 are ignored.
        switch (position) {
            case 0:
                wybierz_mape();
                break;
            case 1:
                pobierz_mape();
                break;
            case 2:
                usun_mape();
                break;
            case 3:
                info_mape();
                break;
        }
    }

    //*****************************************************
    public void wybierz_mape() {
        Intent intent1 = new Intent(getApplicationContext(), c_act_spisMap.class);
        // All four actions share request code 1111, so onActivityResult handles their results the
        // same way.
        startActivityForResult(intent1, 1111);
    }

    //*****************************************************
    public void pobierz_mape() {
        Intent intent1 = new Intent(getApplicationContext(), c_act_pobierz_start.class);
        startActivityForResult(intent1, 1111);
    }

    //*****************************************************
    public void usun_mape() {
        Intent intent1 = new Intent(getApplicationContext(), c_act_usunMapa.class);
        startActivityForResult(intent1, 1111);
    }


    //*****************************************************
    public void info_mape() {
        Intent intent1 = new Intent(getApplicationContext(), c_act_pobierz_info.class);
        startActivityForResult(intent1, 1111);
    }

    //*****************************************************
    // dialog startowy
    private void dialogWejscie() {

        // The static flag is cleared before showing, so the hint appears at most once until
        // something sets the flag again.
        if (c_Opcje.pokazInfoMenuMapa == true) {
            c_Opcje.pokazInfoMenuMapa = false;


            SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
            // When the key is missing the default is "NOT checked", so the hint is shown.
            String skipMessage = settings.getString("skipMessage_pokazInfoMenuMapa", "NOT checked");
            if (!skipMessage.equals("checked")) {  //input dialog layout
                final Dialog dialog = new Dialog(ja, R.style.KZAlertDialogTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
                dialog.setContentView(R.layout.dialog_2b);
                // Dismissing with back or an outside tap does not store the skip flag, so the hint
                // can return.
                dialog.setCancelable(true);
                LinearLayout group = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
                TextView temat = (TextView) dialog.findViewById(R.id.TextView_temat);
                temat.setText(R.string.podpowiedz_tytul);
                TextView wiadomosc = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
                wiadomosc.setText(R.string.podpowiedz_InfoMenuMapa);
                ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);
                Button button_left = (Button) dialog.findViewById(R.id.button_left);
                // The left button only closes the dialog and stores nothing.
                button_left.setText(R.string.dalej);
                button_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });
                Button button_right = (Button) dialog.findViewById(R.id.button_right);
                button_right.setText(R.string.d3_act_nie_pokazuj);
                button_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
                        SharedPreferences.Editor editor = settings.edit();
                        // Storing "checked" makes the check above skip the dialog on later
                        // entries; commit writes synchronously.
                        editor.putString("skipMessage_pokazInfoMenuMapa", "checked");
                        editor.commit();
                        dialog.dismiss();
                    }
                });

                //now that the dialog is set up, it's time to show it
                dialog.show();
                // Hides the icon view that the dialog_2b layout contains.
                img.setVisibility(View.GONE);

            }
        }
    }

    //*****************************************************
    // jezeli otrzymal kod wyjdz
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only results from the four map actions are handled here.
            if (requestCode == 1111) {
                // If a child finishes without a result intent, data is null and this line throws.
                // The catch below then exits with "funkcja" set to "nic".
                String wyn = data.getStringExtra("wyjdz");
                // compareTo returns 0 only for an exact match with "tak".
                if (wyn != null && wyn.compareTo("tak") == 0) {
                    Intent dane = new Intent();
                    dane.putExtra("wyjdz", "tak");
                    String funkcja = data.getStringExtra("funkcja");
                    // The child's "funkcja" is forwarded unchanged, or "nic" is used when it is
                    // absent.
                    if (funkcja != null) {
                        dane.putExtra("funkcja", funkcja);
                    } else dane.putExtra("funkcja", "nic");


                    // Uses result code 1, whereas the back and home exits use 1111.
                    setResult(1, dane);
                    finish();
                }

            }
        } catch (Throwable ex) {
            // Any failure while reading the result still closes this screen, with the same extras
            // as a plain exit.
            Intent dane = new Intent();
            dane.putExtra("wyjdz", "tak");
            dane.putExtra("funkcja", "nic");
            setResult(1, dane);
            finish();
        }
    }

    //*****************************************************
    // tymczasowo wlacza GPS
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopGPSTymczasowo in onPause, so the temporary GPS runs only while this
        // screen is in the foreground.
        c_Opcje.gpsOpcje.startGPSTymczasowo();
    }

    //*****************************************************
    // wylacza tymczasowo wlaczony GPS
    @Override
    protected void onPause() {
        super.onPause();
        c_Opcje.gpsOpcje.stopGPSTymczasowo();
    }

    //*****************************************************
    @Override
    protected void onDestroy() {
        // Drops the pending hint runnable if the activity is destroyed within the 500 ms delay.
        if (h != null) h.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //*****************************************************
    // co ma się stać po wciśnięciu przycisku wstecz
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before finish so the caller receives "funkcja" set to "nic" on back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent dane = new Intent();
            dane.putExtra("funkcja", "nic");
            setResult(1111, dane);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    //*****************************************************
    void wyjdz_cofnij() {
        // Gives the same result and exit as the back key, and is used by the up arrow.
        Intent dane = new Intent();
        dane.putExtra("funkcja", "nic");
        setResult(1111, dane);
        finish();
    }

}
