/*
 * Lets the user delete a saved waypoint file, chosen from a spinner after picking GPX or KML with
 * two radio buttons. File paths for the chosen extension come from pt.wyszukaj_punkty and are kept
 * in pliki. The spinner shows the same entries without folder and extension, so a spinner position
 * indexes straight into pliki. The confirm button opens a dialog, and only its positive button
 * deletes the file at the selected path and reloads the list. Leaving goes through wyjdz_cofnij,
 * which returns result code 1 with "wyjdz"="nie".
 */
package dalvenor.kamap.sciezka;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_punkty_skasuj  extends  AppCompatActivity {
    c_punkty pt;
    RadioButton kml;
    RadioButton gpx;
    Spinner spinner;
    /**
     * Full paths in the order wyszukaj_punkty returns them. The array runs parallel to the spinner
     * labels, so it must be replaced together with the adapter, as czytaj_liste does.
     */
    String[] pliki;
    /**
     * Full path of the selected file, or null when the spinner has nothing selected; the delete
     * handler checks for null before using it.
     */
    String wybrana_nazwa;
    public ProgressDialog progressDialog;
    // Handler dla wyniku obliczeń w osobnym wątku.
    final Handler mHandler = new Handler();
    // Create runnable for posting
    final Runnable mUpdateResults = new Runnable()
    {
        @Override
        public void run() {
            // Shows wynik only when it has been set; otherwise running it does nothing.
            if(wynik!=null)
            {
                Toast.makeText(getApplicationContext(),wynik, 2000).show();
            }
        }
    };
    /**
     * Holds this activity; czytaj_liste passes it as the adapter's context.
     */
    c_act_punkty_skasuj ja;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.punkty_otworz);
        ja=this;
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
//****************************************************************************************************************************************
        new c_Opcje(getApplicationContext());
        if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) {
            Intent i_odtwarzanie = new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class);
            startActivity(i_odtwarzanie);
        }
//****************************************************************************************************************************************
        kml=(RadioButton)findViewById(R.id.kml);
        gpx=(RadioButton)findViewById(R.id.gpx);
        // GPX starts checked, matching the gpx list loaded below. Both radio buttons share one
        // listener that reloads the list for whichever button is checked.
        gpx.setChecked(true);
        kml.setOnClickListener(myOptionOnClickListener);
        gpx.setOnClickListener(myOptionOnClickListener);
//****************************************************************************************************************************************
        pt=c_Opcje.gpsOpcje.punkty;//tu nie ładuję z pliku !!
        pliki = pt.wyszukaj_punkty("gpx");
        String[] dane = pliki.clone();
        int lp=0;
        for(String plik : dane) {
            int p=plik.lastIndexOf("/")+1;//tu musi być +1, bo inaczej znak '/' trafi do nazwy
            // Assumes each path has a '.' after its last '/'. For "/maps/dom.gpx", p is 6 and k is
            // 9, which gives the label "dom".
            int k=plik.lastIndexOf(".");
            dane[lp]=plik.substring(p,k);
            lp++;
        }
        spinner = (Spinner)findViewById(R.id.spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dane);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
//****************************************************************************************************************************************
        Button button_otworz_tmp=(Button)findViewById(R.id.button_otworz_tmp);
        button_otworz_tmp.setVisibility(View.GONE); //to ukrywa polecenie wykonanie

        Button button_otworz=(Button)findViewById(R.id.otworz);//postaramy się wykorzystać istniejące juz pole
        // The reused open button is relabeled, and its click runs skasuj_plik with any Throwable
        // dropped.
        button_otworz.setText(R.string.trasa_skasuj_polecenie);
        button_otworz.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){try
            {
                skasuj_plik();
            }catch(Throwable e){}
            }
        });

        Button button_anuluj=(Button)findViewById(R.id.anuluj);
        button_anuluj.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                wyjdz_cofnij();
            }
        });
    }//end onCreate(Bundle savedInstanceState)

//****************************************************************************************************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_c_act_punkty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean zwrot=false;
        switch (item.getItemId()) {
            case android.R.id.home:
                wyjdz_cofnij();
                zwrot=true;
                break;
            default:
            {
                zwrot = super.onOptionsItemSelected(item);
            }
        }
        return zwrot;
    }//end onOptionsItemSelected

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the temporary GPS on resume; onPause stops it.
        c_Opcje.gpsOpcje.startGPSTymczasowo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        c_Opcje.gpsOpcje.stopGPSTymczasowo();
    }
//****************************************************************************************************************************************
    public boolean skasuj_plik()
    {
        try {
            try {
                // Returns true as soon as the dialog is shown, before the user answers; the
                // deletion itself happens later, in the positive button handler. false only means
                // that building or showing the dialog threw.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.punkt_skasuj_pytanie)
                        .setCancelable(false)
                        .setPositiveButton(R.string.punkt_skasuj_polecenie, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                // wybrana_nazwa is null when no entry is selected, for example
                                // after the list has become empty. In that case the failure toast
                                // is shown and no file is touched.
                                if (wybrana_nazwa == null) {
                                    Toast.makeText(getApplicationContext(), R.string.punkt_skasuj_niepowodzenie, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                File plk = new File(wybrana_nazwa);

                                // File.delete returns false when the file cannot be removed or no
                                // longer exists; that shows the failure toast and leaves the list
                                // as it is. On success, the list is reread so the deleted file
                                // disappears from the spinner.
                                if (plk.delete()) {
                                    Toast.makeText(getApplicationContext(), R.string.punkt_skasuj_powodzenie, Toast.LENGTH_LONG).show();
                                    czytaj_liste();
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.punkt_skasuj_niepowodzenie, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                builder.setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
                final AlertDialog alert = builder.create();
                alert.show();
                return true;
            } catch (Throwable e) {
                Toast.makeText(getApplicationContext(), R.string.punkt_skasuj_niepowodzenie, Toast.LENGTH_LONG).show();
                return false;
            }
        }catch(Throwable E){throw E;}
    }
//****************************************************************************************************************************************
    private void stopOrientation() {//ta procedura automatycznie zatrzymuje obrót ekranu
        // Picks the fixed orientation that matches the screen from the configuration and the
        // display rotation. In landscape, ROTATION_90 or ROTATION_0 gives
        // SCREEN_ORIENTATION_LANDSCAPE, and any other rotation gives the reverse landscape.
        int currentOrientation = getResources().getConfiguration().orientation;
        int orientation = getWindowManager().getDefaultDisplay().getOrientation();
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (orientation == Surface.ROTATION_0 ||
                    orientation == Surface.ROTATION_270)
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
        //  for landscape
        else {
            if (orientation == Surface.ROTATION_90 ||
                    orientation == Surface.ROTATION_0)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    //**************************************************************************************************************************************
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns "wyjdz"="nie" through wyjdz_cofnij, and then the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            wyjdz_cofnij();
        }
        return super.onKeyDown(keyCode, event);
    }
    //**************************************************************************************************************************************
    void wyjdz() {
        // Sends "wyjdz"="tak" with result code 1; wyjdz_cofnij differs only in sending
        // "wyjdz"="nie".
        Intent dane = new Intent();
        dane.putExtra("wyjdz", "tak");
        dane.putExtra("funkcja", "nic");
        setResult(1, dane);
        this.finish();
    }

    void wyjdz_cofnij() {
        Intent dane = new Intent();
        dane.putExtra("wyjdz", "nie");
        dane.putExtra("funkcja", "nic");
        setResult(1, dane);
        this.finish();
    }
    //**************************************************************************************************************************************
    String wynik = null;
    //**************************************************************************************************************************************

    //listener zmian przełącznika
    View.OnClickListener myOptionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            czytaj_liste();
        }
    };
    //odświeżenie spinnera po kliknięciu kml czy gpx
    public void czytaj_liste()
    {
        // Chooses the extension from the GPX radio button; when it is unchecked, KML is used.
        if(gpx.isChecked()) {
            pliki = pt.wyszukaj_punkty("gpx");
        }
        else{
            pliki = pt.wyszukaj_punkty("kml");
        }

        // The clone keeps pliki intact while the copy is overwritten with display labels, so
        // pliki[pos] stays the full path for the same spinner position.
        String[] dane = pliki.clone();
        int lp=0;
        for(String plik : dane) {
            int p=plik.lastIndexOf("/")+1;//tu musi być +1, bo inaczej znak '/' trafi do nazwy
            int k=plik.lastIndexOf(".");
            dane[lp]=plik.substring(p,k);//trasy na spinner
            lp++;
        }

        // A fresh adapter replaces the old one and the listener is set again, so the next
        // selection report takes wybrana_nazwa from the new pliki.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ja, android.R.layout.simple_list_item_1, dane);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
    }
    //**************************************************************************************************************************************
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {//to jest ten element, który jest w spinnerze
            // pos is a valid index into pliki because the adapter labels were built from a clone
            // of the same array.
            wybrana_nazwa=pliki[pos];
        }
        @Override
        public void onNothingSelected(AdapterView parent) {
            // No entry is shown, so no file is chosen.
            wybrana_nazwa=null;
        }
    }
}
