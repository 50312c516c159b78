/*
 * Lets the user pick a stored waypoint by name from a spinner and act on it: show it on the map,
 * guide to it, open the go-to screen, stop guidance or delete it. The list comes from
 * c_Opcje.gpsOpcje.punkty. Choices go back to the caller through static fields of c_Opcje and a
 * result intent with result code 1, whose "wyjdz" and "funkcja" extras tell the caller what to do
 * next. Each button handler finds the waypoint by the name the spinner listener last reported.
 * Deletion runs in an AsyncTask that locks the screen orientation and shows a progress dialog,
 * then refills the spinner or leaves when no waypoints remain.
 */
package dalvenor.kamap.sciezka;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.Spinner;
import android.widget.Toast;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_punkty_przegladaj extends AppCompatActivity {
    /**
     * Assigned the same list object as c_Opcje.gpsOpcje.punkty, so deletions made through it
     * change that shared list.
     */
    c_punkty pt;
    Spinner spinner;
    /**
     * Text of the spinner's current item, set by MyOnItemSelectedListener. The show, guide and
     * go-to handlers compare it with waypoint names using equals and stop at the first match, so
     * with duplicate names only the first one is used.
     */
    String nazwa;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.punkty_przegladaj);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
//******************************************************************************************************************************************
        new c_Opcje(getApplicationContext());
        // When c_Opcje reports that playback should run, the playback activity is started at once,
        // and this activity still goes on to build its own views.
        if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) {
            Intent i_odtwarzanie = new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class);
            startActivity(i_odtwarzanie);//uruchom od razu aktywność odtwarzania
        }
//******************************************************************************************************************************************
        pt=c_Opcje.gpsOpcje.punkty; //nie ładujemy pliku

        // Labels are built in list order, so spinner position i matches pt.punkty index i here;
        // the handlers still search by name rather than by position.
        String[] dane = new String[pt.punkty.size()];
        for(int i=0;i<pt.punkty.size();i++)
        {
            dane[i] = pt.punkty.get(i).nazwa;
        }
        spinner = (Spinner)findViewById(R.id.spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dane);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
//**************************************************************************************************************************************
        Button usun=(Button)findViewById(R.id.usun);
        usun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(c_act_punkty_przegladaj.this);
                builder.setMessage(R.string.punkt_ostrzerzenie)
                        .setCancelable(false)
                        .setPositiveButton(R.string.usun,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        c_Opcje.wyswietlaj_idz_do=false;//usunie się więc przerywamy trase
                                        // The parameter string is not read by doInBackground; the
                                        // name to delete is taken from the nazwa field.
                                        new Watek_asynchroniczny().execute("");//wykonuj_w_tle
                                    }
                                });
                builder.setNegativeButton(R.string.anuluj,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
//**************************************************************************************************************************************
        Button pokaz=(Button)findViewById(R.id.pokaz);
        pokaz.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Copies the matching waypoint's coordinates into c_Opcje.mapaDlugosc and
                // mapaSzerokosc and returns "funkcja"="pokaz_punkt" with "wyjdz"="tak". If no name
                // matches, nothing happens and the activity stays open.
                for (c_punkty.waypoint w : pt.punkty)
                {
                    if(!w.nazwa.equals(nazwa)) continue;
                    c_Opcje.mapaDlugosc=w.dlugosc;
                    c_Opcje.mapaSzerokosc=w.szerokosc;
                    Intent dane=new Intent();
                    dane.putExtra("wyjdz", "tak");
                    dane.putExtra("funkcja", "pokaz_punkt");
                    setResult(1, dane);
                    c_act_punkty_przegladaj.this.finish();
                    break;
                }
            }
        });
//**************************************************************************************************************************************
        Button prowadz=(Button)findViewById(R.id.prowadz);
        prowadz.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // i counts the waypoints before the first one whose name matches; for names A, B,
                // C with B selected, the stored index is 1.
                int i = 0;
                for (c_punkty.waypoint w : pt.punkty){
                    if (w.nazwa.equals(nazwa))
                    {
                        c_Opcje.wyswietlaj_idz_do = true;
                        c_Opcje.numer_punktu_idz_do = i;
                        wyjdz();
                        break;
                    }
                    i++;
                }
            }
        });
//**************************************************************************************************************************************
        Button idzDo=(Button)findViewById(R.id.idzDo);
        idzDo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int i = 0;
                for (c_punkty.waypoint w : pt.punkty)
                {
                    if (!w.nazwa.equals(nazwa))
                    {
                        i++;
                    }
                    else
                    {
                        c_Opcje.wyswietlaj_idz_do=true;
                        c_Opcje.numer_punktu_idz_do = i;
                        // Starts the go-to activity with request code 1111 and then finishes this
                        // activity through wyjdz, with the navigation index already stored in
                        // c_Opcje.
                        Intent myIntent = new Intent(getApplicationContext(), c_act_punkty_idzdo.class);
                        startActivityForResult(myIntent, 1111);
                        wyjdz();
                        break;
                    }
                }
            }
        });
//**************************************************************************************************************************************
        Button koniecProwadz=(Button)findViewById(R.id.koniecProwadz);
        // The button is shown only when guidance is on and the stored index is a valid position in
        // the list; with 3 waypoints, an index of 3 meets 3 <= 3 and the button is hidden.
        if (!c_Opcje.wyswietlaj_idz_do || pt.punkty.size()<=c_Opcje.numer_punktu_idz_do){
            koniecProwadz.setVisibility(View.GONE);
        }
        koniecProwadz.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Turns guidance off and leaves with "wyjdz"="nie".
                c_Opcje.wyswietlaj_idz_do=false;
                wyjdz_cofnij();
            }
        });
//**************************************************************************************************************************************
        Button zamknij=(Button)findViewById(R.id.zamknij);
        zamknij.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                wyjdz_cofnij();
            }
        });
    }

//**************************************************************************************************************************************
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
        // The action bar Up arrow leaves the same way as the close button; every other item goes
        // to the superclass.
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
        // The temporary GPS started here is stopped again in onPause, so each resume is balanced
        // by a pause.
        c_Opcje.gpsOpcje.startGPSTymczasowo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        c_Opcje.gpsOpcje.stopGPSTymczasowo();
    }
//**************************************************************************************************************************************
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {//to jest ten element, który jest w spinnerze
            // Stores the displayed text rather than the position, because the handlers match
            // waypoints by name.
            nazwa=parent.getItemAtPosition(pos).toString();
        }
        @Override
        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }
    }
//**************************************************************************************************************************************
    private void wczytajPunkty(){
        // Rebuilds the labels from the current list after a delete and replaces the adapter; the
        // selection listener set in onCreate stays attached.
        String[] dane = new String[pt.punkty.size()];
        for (int i = 0; i < pt.punkty.size(); i++) {
            dane[i] = pt.punkty.get(i).nazwa;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dane);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }
//**************************************************************************************************************************************
    private class Watek_asynchroniczny  extends AsyncTask<String, Void, String>
    {
        // Do the long-running work in here
        @Override
        protected String doInBackground(String... urls)
        {
            try
            {
                // Runs off the UI thread and records only the message text in wynik. Any Throwable
                // raised during deletion gives the same message as a failed save.
                if (pt.Usun(nazwa))
                {
                    wynik = getString(R.string.punkt_usunieto);
                }
                else
                {
                    wynik = getString(R.string.blad_zapisu_pliku);
                }
            }
            catch(Throwable e)
            {
                wynik = getString(R.string.blad_zapisu_pliku);
            }
            // The return value is not used; onPostExecute reads wynik instead.
            return null;
        }
        // This is called each time you call publishProgress()
        @Override
        protected void onProgressUpdate(Void... values) {
        }
        // This is called when doInBackground() is finished
        @Override
        protected void onPostExecute(String result) {
            // Releases the orientation lock set by stopOrientation in onPreExecute before the
            // dialog is dismissed.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            progressDialog.dismiss();
            if(wynik!=null){
                Toast.makeText(getApplicationContext(), wynik, 2000).show();
            }
            try
            {
                // With no waypoints left, the screen exits as it does on cancel; otherwise the
                // spinner is refilled from the shortened list.
                if (pt.punkty.size() == 0)
                {
                    wyjdz_cofnij();
                }
                else
                {
                    wczytajPunkty();
                }
            }
            catch(Throwable e)
            {
            }
        }

        @Override
        protected void onPreExecute()
        {
            // Orientation is pinned before the progress dialog is shown, so a rotation does not
            // recreate the activity while the task holds the dialog in progressDialog.
            stopOrientation();
            progressDialog = ProgressDialog.show(c_act_punkty_przegladaj.this, "",
                    "Usuwam punkt. Proszę czekać...");
        }
    }
//**************************************************************************************************************************************
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back leaves through wyjdz_cofnij, so the caller gets "wyjdz"="nie" before the default
        // back handling runs.
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            wyjdz_cofnij();
        }
        return super.onKeyDown(keyCode, event);
    }
//**************************************************************************************************************************************
    void wyjdz()
    {
        // Finishes with result code 1 and "wyjdz"="tak"; wyjdz_cofnij below differs only in
        // sending "wyjdz"="nie".
        Intent dane=new Intent();
        dane.putExtra("wyjdz", "tak");
        dane.putExtra("funkcja", "nic");
        setResult(1, dane);
        this.finish();
    }
    void wyjdz_cofnij()
    {
        Intent dane=new Intent();
        dane.putExtra("wyjdz", "nie");
        dane.putExtra("funkcja", "nic");
        setResult(1, dane);
        this.finish();
    }
//**************************************************************************************************************************************
    private void stopOrientation() {//ta procedura automatycznie zatrzymuje obrót ekranu
        // Combines the configuration orientation with the display rotation to pick the fixed
        // orientation that matches the screen. For example, portrait with ROTATION_180 gives
        // SCREEN_ORIENTATION_REVERSE_PORTRAIT, and landscape with ROTATION_270 gives
        // SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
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
    public ProgressDialog progressDialog;
    /**
     * Message for the toast after a delete. It is written in doInBackground and read in
     * onPostExecute, which runs only after doInBackground has ended.
     */
    String wynik=null;
    //**************************************************************************************************************************************
}
