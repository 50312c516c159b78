/*
 * Exports the points held in the shared c_Opcje.gpsOpcje.punkty object to a GPX or KML file, under
 * a name the user types. onCreate fills a spinner with the base names of existing files of the
 * chosen format. It also proposes a default name: either the last saved name or a date-based one
 * that does not clash with the listed names. Pressing OK checks the name, then an AsyncTask saves
 * on a background thread while the screen orientation is locked and a progress dialog is shown,
 * and finally finishes the activity. Every exit sets RESULT_FIRST_USER, and the caller tells them
 * apart by the "wyjdz" extra.
 */
package dalvenor.kamap.sciezka;

import android.app.ProgressDialog;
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

/**
 * Klasa eksportu punktów
 *
 */
public class c_act_punkty_zapisz extends AppCompatActivity{

    Spinner spinner;
    EditText name;
    RadioButton kml;
    RadioButton gpx;
    c_punkty pt;
    int licznik=0;
    /**
     * Name used for saving. The spinner sets it on selection, but sprawdz_nazwe overwrites it with
     * the typed text before each save, so the file always gets the name from the text field.
     */
    String wybrana_nazwa;
    public ProgressDialog progressDialog;
    /**
     * Message for the toast shown after saving. It is set in doInBackground and read in
     * onPostExecute, because the task itself returns null.
     */
    String wynik=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.punkty_zapisz);

        /* --- Przyciski w górnym pasku */
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        /*
         * Jeśli trzeba odtwarzać, uruchom okno odtwarzania
         */
        c_Opcje opcje = new c_Opcje(getApplicationContext());
        if(opcje.odtwazanie_sprawdz_czy_odtwarzac())
        {
            Intent intent = new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class);
            startActivity(intent);
        }



        licznik=0;
        name = (EditText) findViewById(R.id.entry);

        kml = (RadioButton) findViewById(R.id.kml);
        gpx = (RadioButton) findViewById(R.id.gpx);
        // GPX is checked by default, so the first list below is read for the "gpx" extension to
        // match it.
        gpx.setChecked(true);
        kml.setOnClickListener(myOptionOnClickListener);
        gpx.setOnClickListener(myOptionOnClickListener);


        pt=c_Opcje.gpsOpcje.punkty;
        // This list must match the checked radio button; myOptionOnClickListener repeats the
        // lookup when the format changes.
        String[] dane = pt.wyszukaj_punkty("gpx");


        int i=0;
        for (String plik: dane)
        {
            // Reduces each full path to its base name in place, e.g. "/x/punkty/trasa.gpx" becomes
            // "trasa". Each entry needs a dot after its last slash, otherwise substring throws
            // here, outside any try block.
            int a = plik.lastIndexOf("/")+1;
            int b = plik.lastIndexOf(".");

            String tmp_odczyt_string = plik.substring(a,b);
            dane[i]=tmp_odczyt_string;
            i++;
        }

        spinner = (Spinner) findViewById(R.id.spinner);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dane);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);

        // The listener ignores its first callback, so the selection the spinner reports after the
        // adapter is set does not replace the default name entered below.
        spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());


        /* -----------------------------*/

        Button otworz = (Button) findViewById(R.id.ok);
        otworz.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The task starts only for a valid name; otherwise sprawdz_nazwe has already shown
                // its own toast.
                if(sprawdz_nazwe()==true)
                {
                    try
                    {
                        Watek_asynchroniczny asynchroniczny = new Watek_asynchroniczny();
                        asynchroniczny.execute("");
                    }
                    catch (Throwable th)
                    {
                        Toast.makeText(getApplicationContext(), R.string.blad_zapisu_pliku, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        Button anuluj = (Button) findViewById(R.id.anuluj);
        anuluj.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                wyjdz_cofnij();
            }
        });


        /*
         * Wpisz domyślną nazwę
         */
        try
        {
            String podstawa="";
            String pl="";
            // Reuses the name stored by doInBackground at the last save, if there is one.
            if(c_Opcje.nazwa_pliku_waypoint.length()>0)
            {
                name.setText(c_Opcje.nazwa_pliku_waypoint);
            }
            else
            {
                name.setText("");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                podstawa = sdf.format(new Date());
                pl = podstawa;

                // Searches for a free name; the flag ends true only when no listed name equals pl.
                // Each clash appends a counter: if the list holds the date base and base_1_, the
                // loop tries base_1_ and then settles on base_2_. The names checked are the GPX
                // ones, since that format is selected at this point.
                int k=0; boolean czy_plik_istnieje;
                do
                {
                    czy_plik_istnieje = false;
                    czy_plik_istnieje = true;
                    for(String plik: dane)
                    {
                        if(pl.equals(plik))
                        {
                            czy_plik_istnieje = false;
                        }
                    }
                    if(czy_plik_istnieje==false)
                    {
                        k++;
                        pl = podstawa+"_"+String.valueOf(k)+"_";
                    }

                }while(czy_plik_istnieje==false);

                name.setText(pl);
            }
        }
        catch(Throwable th)
        {

        }

    }

    /**
     * Zbuduj menu górne
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Pompuj dostarczone w xml-u menu
        getMenuInflater().inflate(R.menu.menu_c_act_punkty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Obsługa kliknięcia przycisków w pasku
        switch (item.getItemId())
        {
            case android.R.id.home:
                wyjdz_cofnij();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }





    /**
     * Tymczasowo uruchom GPS
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with stopGPSTymczasowo in onPause, so the temporary GPS run lasts only while this
        // screen is in the foreground.
        c_Opcje.gpsOpcje.startGPSTymczasowo();
    }

    /**
     * Tymczasowo zatrzymaj GPS
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        c_Opcje.gpsOpcje.stopGPSTymczasowo();
    }



    public class MyOnItemSelectedListener implements OnItemSelectedListener
    {
        /**
         * Counts callbacks of this listener instance. A new instance is attached each time the
         * adapter is replaced, so the first callback is skipped for each new list as well.
         */
        int n=0;

        public void onItemSelected(AdapterView<?> parent,View view, int pos, long id)
        {
            try
            {
                wybrana_nazwa = parent.getItemAtPosition(pos).toString();
                if(n!=0)
                {
                    // From the second callback on, the chosen existing name is copied into the
                    // text field, so the next save uses that name.
                    name.setText(wybrana_nazwa);
                }
                n++;
                licznik=licznik+1;
            }
            catch (Throwable th)
            {

            }
        }

        @Override
        public void onNothingSelected(AdapterView parent)
        {
            // Do nothing.
        }
    }

    View.OnClickListener myOptionOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            String[] dane;
            if (gpx.isChecked()==true)
            {
                // Rebuilds the list for whichever format is now checked; this runs after a click
                // on either radio button.
                dane = pt.wyszukaj_punkty("gpx");
            } else
            {
                dane = pt.wyszukaj_punkty("kml");
            }


            int i=0;
            for (String plik: dane)
            {
                // Same path-to-base-name trimming as in onCreate, with the same need for a dot
                // after the last slash.
                int a = plik.lastIndexOf("/")+1;
                int b = plik.lastIndexOf(".");

                String tmp_odczyt_string = plik.substring(a,b);
                dane[i]=tmp_odczyt_string;
                i++;
            }

            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, dane);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner.setAdapter(adapter);

            spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
        }
    };


    /**
     * Runs the save off the UI thread, in this order: onPreExecute locks the orientation and shows
     * the dialog, doInBackground saves and sets wynik, and onPostExecute dismisses the dialog,
     * shows the toast and finishes.
     */
    private class Watek_asynchroniczny extends AsyncTask<String, Void, String>

    {
        @Override
        protected void onProgressUpdate(Void... values)
        {

        }

        @Override
        protected void onPreExecute()
        {
            stopOrientation();
            // The orientation is locked first, so a rotation cannot recreate the activity while
            // this dialog is shown.
            progressDialog = ProgressDialog.show(c_act_punkty_zapisz.this, "", "Zapisuję punkty. Proszę czekać...");
        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                // Stored before saving, so onCreate proposes this name the next time the screen
                // opens, even if the save fails.
                c_Opcje.nazwa_pliku_waypoint=wybrana_nazwa;

                // GPX goes through ZapiszJakoGPX and KML through ZapiszJako. A false return, or
                // any throwable caught below, produces the error message.
                if(gpx.isChecked()==true)
                {
                    if(pt.ZapiszJakoGPX(wybrana_nazwa)==false)
                    {
                        wynik=getString(R.string.blad_zapisu_pliku);
                    } else
                    {
                        wynik=getString(R.string.punkt_zapis_pliku);
                    }
                } else
                {
                    if(pt.ZapiszJako(wybrana_nazwa)==false)
                    {
                        wynik=getString(R.string.blad_zapisu_pliku);
                    } else
                    {
                        wynik=getString(R.string.punkt_zapis_pliku);
                    }
                }


            }
            catch (Throwable th)
            {
                wynik=getString(R.string.blad_zapisu_pliku);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            stopOrientation();
            progressDialog.dismiss();
            if(wynik!=null)
            {
                Toast.makeText(getApplicationContext(), wynik, 2000).show();
            }
            // After any save attempt, successful or not, the activity finishes with "wyjdz" set to
            // "tak".
            wyjdz();
        }

    }






    /**
     * Locks the requested orientation to the current one. Portrait with display rotation 0 or 270
     * maps to portrait, and other rotations to reverse portrait. Any other configuration maps to
     * landscape for rotation 0 or 90, and otherwise to reverse landscape.
     */
    private void stopOrientation()
    {
        int aktualny_tryb = getResources().getConfiguration().orientation;
        int rotacja_ekranu = getWindowManager().getDefaultDisplay().getOrientation();

        if(aktualny_tryb == Configuration.ORIENTATION_PORTRAIT)
        {
            if(rotacja_ekranu==Surface.ROTATION_0 || rotacja_ekranu==Surface.ROTATION_270)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        }
        else
        {
            if (rotacja_ekranu==Surface.ROTATION_90 || rotacja_ekranu==Surface.ROTATION_0)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }
    }



    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back sets the "nie" result and finishes, and the key event is still passed to the
        // superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            wyjdz_cofnij();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Wyjdź z programu
     */
    void wyjdz()
    {
        // Result for leaving after a save: "wyjdz" is "tak" and "funkcja" is "nic".
        Intent returnIntent = new Intent();
        returnIntent.putExtra("wyjdz", "tak");
        returnIntent.putExtra("funkcja", "nic");
        setResult(RESULT_FIRST_USER, returnIntent);
        finish();
    }

    /**
     * Zamknij okno bez wychodzenia z programu
     */
    void wyjdz_cofnij()
    {
        // Same result code as wyjdz, but with "wyjdz" set to "nie". Cancel, the home button and
        // the back key use it.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("wyjdz", "nie");
        returnIntent.putExtra("funkcja", "nic");
        setResult(RESULT_FIRST_USER, returnIntent);
        finish();
    }


    /**
     * Sprawdzamy poprawność nazwy
     */
    boolean sprawdz_nazwe()
    {

        boolean a = true;

        // Surrounding spaces are trimmed before checking, so " trasa " is accepted and saved as
        // "trasa".
        String tmp = name.getText().toString().trim();

        if(checkNameCorrect(tmp)==true)
        {
            wybrana_nazwa=tmp;
        }
        else
        {
            a=false;
            Toast.makeText(this, R.string.sciezka_nieprawidlowa_nazwa_pliku,Toast.LENGTH_LONG).show();

            return a;
        }
        return a;
    }

    boolean checkNameCorrect(String s)
    {
	    /*	Niema spacji	a-z, A-Z 0-9 - _	*/

        if(s.length()<1){}

        // The name must be one or more ASCII letters, digits, underscores or hyphens and nothing
        // else. "trasa_1" matches, while "", "trasa 1" and "trasa.gpx" do not, so no extension can
        // be typed.
        String pttn="[A-Za-z0-9_-]+";
        Pattern p = Pattern.compile(pttn);
        Matcher m = p.matcher(s);
        boolean b = m.matches();
        return b;
    }

}
