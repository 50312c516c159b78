/*
 * Loads waypoints from an existing GPX or KML file into the shared waypoint list. Files found by
 * wyszukaj_punkty for the chosen format are shown in a spinner by base name, while pliki keeps
 * their full paths at the same positions. The open and temp-file buttons lock the screen
 * orientation, show a progress dialog and start the worker thread. The worker picks the parser
 * from the GPX radio button, posts a result toast to the main thread and finishes the activity.
 * The temp-file button clears the GPX choice, so that file is always read as KML.
 */
package dalvenor.kamap.sciezka;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_punkty_otworz extends AppCompatActivity{

    RadioButton kml;
    RadioButton gpx;
    Spinner spinner;
    String[] pliki;
    String wybrana_nazwa;

    c_punkty pt;

    final Handler mHandler = new Handler();

    public ProgressDialog progressDialog;
    /**
     * The worker thread writes this message, and the main thread reads it only after the post in
     * the worker's finally block.
     */
    String wynik = null;

    /**
     * This single thread object is created with the activity and is started by either open button.
     * Its run always ends by finishing the activity through wyjdz_cofnij.
     */
    Thread splashTread = new Thread() {
        @Override
        public void run() {

            try {
                // An unchecked GPX button means KML, whether the user chose KML or the temp-file
                // button cleared GPX.
                if (gpx.isChecked() == true) {

                    if (pt.OtworzIstniejacyPlikGPX(wybrana_nazwa) != true) {
                        wynik = getString(R.string.blad_otwarcia_pliku);
                    } else {
                        wynik = getString(R.string.plik_wczytany_prawidlowo);
                    }
                } else {
                    if (pt.OtworzIstniejacyPlikKML(wybrana_nazwa) != true) {
                        wynik = getString(R.string.blad_otwarcia_pliku);
                    } else {
                        wynik = getString(R.string.plik_wczytany_prawidlowo);

                    }
                }
            } catch (Throwable t) {
                wynik = getString(R.string.blad_otwarcia_pliku);
            } finally {
                stopOrientation();
                progressDialog.dismiss();
                mHandler.post(mUpdateResults);
                wyjdz_cofnij();
            }
        }
    };

    /**
     * The toast is shown through mHandler, which was created with the activity, so it runs on the
     * main thread rather than on the worker thread.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            if (wynik != null) {
                Toast.makeText(getApplicationContext(), wynik, 2000).show();
            }
        }

    };


    /**
     * Switching the format reloads the file list and the adapter, so the spinner only ever offers
     * files of the chosen type.
     */
    View.OnClickListener myOptionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {       
            String[] items;
            int i;

            if(gpx.isChecked()==true){ pliki= pt.wyszukaj_punkty("gpx"); }
            else { pliki= pt.wyszukaj_punkty("kml"); }

            // The clone is trimmed for display only. For example, "/x/waypoints/trasa.gpx" becomes
            // "trasa", the text between the last slash and the last dot, so every path needs a dot
            // after its last slash.
            items=  pliki.clone();
            i=0;
            for(String pol: items)
            {

                int init= pol.lastIndexOf("/")+1;
                int koniec= pol.lastIndexOf(".");

                items[i]= pol.substring(init, koniec);  
                i++;
            }

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_list_item_1, items);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner.setAdapter(spinnerArrayAdapter);
            spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.punkty_otworz);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);

        c_Opcje opcje_ustawienia = new c_Opcje(getApplicationContext());

        if ((opcje_ustawienia.odtwazanie_sprawdz_czy_odtwarzac() == true)) {
            Intent x = new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class);
            startActivity(x);
        }

        kml = (RadioButton) findViewById(R.id.kml);
        gpx = (RadioButton) findViewById(R.id.gpx);
        // GPX is checked by default to match the GPX file search just below.
        gpx.setChecked(true);

        kml.setOnClickListener(myOptionOnClickListener);
        gpx.setOnClickListener(myOptionOnClickListener);

        // pt is the shared waypoint list held by the options, so a loaded file replaces or fills
        // the data used elsewhere.
        pt = opcje_ustawienia.gpsOpcje.punkty;
        pliki = pt.wyszukaj_punkty("gpx");

        String[] items = pliki.clone();
        int i = 0;
        for (String pol : items) {

            int init = pol.lastIndexOf("/") + 1;
            int koniec = pol.lastIndexOf(".");

            items[i] = pol.substring(init, koniec);
            i++;
        }

        spinner = (Spinner) findViewById(R.id.spinner);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());



        final Button button_otworz_tmp = (Button) findViewById(R.id.button_otworz_tmp);

        // The temp-file button is shown only when a temporary waypoint file exists.
        if(opcje_ustawienia.gpsOpcje.punkty.zobaczCzyJestPlikTemp()!=true)
        {
            button_otworz_tmp.setVisibility(View.GONE);
        }

        button_otworz_tmp.setOnClickListener
        (new View.OnClickListener() {
            public void onClick(View v) {
                stopOrientation();
                progressDialog = ProgressDialog.show(c_act_punkty_otworz.this, "", "Otwieram punkty. Proszę czekać...");
                // Clearing GPX sends the worker down the KML branch.
                gpx.setChecked(false);
                wybrana_nazwa = c_Opcje.gpsOpcje.punkty.zwrocNazweTMP();
                splashTread.start();

            }
        });




        Button otworz = (Button) findViewById(R.id.otworz);
        otworz.setOnClickListener
        (new View.OnClickListener() {
            public void onClick(View v) {

                try {
                    // wybrana_nazwa must already hold the path set by the spinner listener.
                    stopOrientation();
                    progressDialog = ProgressDialog.show(c_act_punkty_otworz.this, "", "Otwieram punkty. Proszę czekać...");
                    splashTread.start();


                } catch (Throwable t) {

                }


            }
        });

        Button anuluj = (Button) findViewById(R.id.anuluj);
        anuluj.setOnClickListener
        (new View.OnClickListener() {
            public void onClick(View v) {
                wyjdz_cofnij();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_c_act_punkty, menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        boolean consumed = false;
        switch (item.getItemId()) {
            case android.R.id.home:

                wyjdz_cofnij();
                consumed = true;
                break;

            default: {

                consumed = super.onOptionsItemSelected(item);

            }
            break;


        }

        return consumed;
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

    // blokuje bieżącą orientację ekranu na czas wczytywania
    private void stopOrientation() {
        int orientation = this.getResources().getConfiguration().orientation;
        int rotation = this.getWindowManager().getDefaultDisplay().getOrientation();

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270)
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else this.setRequestedOrientation(9);

        } else {
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_0)
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            wyjdz_cofnij();
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * The selected position indexes pliki, so the full path is kept, not the trimmed display name.
     */
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent,
                                   View view, int pos, long id) {
            wybrana_nazwa = pliki[pos];
        }

        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }


    }

    /**
     * This exit sets "wyjdz" to "tak".
     */
    void wyjdz() {
        Intent dane = new Intent();

        dane.putExtra("wyjdz", "tak");
        dane.putExtra("funkcja", "nic");

        setResult(1, dane);
        this.finish();
    }


    /**
     * Used by cancel, the up arrow, the back key and the worker; it reports "nie" and "nic".
     */
    void wyjdz_cofnij() {
        Intent dane = new Intent();

        dane.putExtra("wyjdz", "nie");
        dane.putExtra("funkcja", "nic");

        setResult(1, dane);
        this.finish();
    }
}
