/*
 * A settings screen that shows the static option fields of c_Opcje and its gpsOpcje member as
 * Android list and checkbox preferences, and writes each change the user makes back into those
 * fields. onCreate loads the preference layout, constructs c_Opcje, may open the playback view,
 * and looks up every widget by key. onStart copies the c_Opcje values into the widgets, and
 * onResume refreshes the summaries and registers the change listener. onSharedPreferenceChanged
 * sends each key to a setter that parses the list's stored value or takes the checkbox state.
 * onPause stops the temporary GPS start from onResume, saves the options and unregisters the
 * listener.
 */
package dalvenor.kamap_pro.menu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

/**
 * Acts as its own SharedPreferences listener, so the key-dispatch method below runs for every
 * preference write between onResume and onPause.
 */
public class c_MenuOpcje extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * List widgets looked up by key in onCreate; each stored value is a numeric string that the
     * setters below parse with Integer.parseInt.
     */
    private ListPreference mListPreference10;
    private ListPreference mListPreference11;
    private ListPreference mListPreference12;
    private ListPreference mListPreference13;
    private ListPreference mListPreference14;
    private ListPreference mListPreference31;
    private ListPreference mListPreference32;
    private ListPreference mListPreference41;
    private ListPreference mListPreference42;
    private ListPreference mListPreference43;

    /**
     * Checkbox widgets whose checked state is copied straight into boolean fields of c_Opcje or
     * c_Opcje.gpsOpcje.
     */
    CheckBoxPreference obracanie_dopusc;
    CheckBoxPreference waypointy;
    CheckBoxPreference skala;
    CheckBoxPreference sciezki;
    CheckBoxPreference predkosc;
    CheckBoxPreference plozenie;
    CheckBoxPreference wysokosc;
    CheckBoxPreference usypianie;
    CheckBoxPreference nawiguj;
    CheckBoxPreference wyszukuj;
    CheckBoxPreference szybkiodczyt;
    CheckBoxPreference ustawieniapaneli;
    PreferenceScreen ustawieniap;
    PreferenceScreen glowne;

    SharedPreferences prefs;

    /**
     * Scratch flag shared by the checkbox branches of onSharedPreferenceChanged: it carries the
     * checked state from the if/else into the setter call right after.
     */
    boolean tmp;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // c_Opcje is constructed with the application context before any static c_Opcje call
        // below, including the playback check.
        super.onCreate(savedInstanceState);

        // open preferencje.xml
        addPreferencesFromResource(R.xml.preferencje);

        // inicjalizuj c_Opcje
        new c_Opcje(getApplicationContext());

        //sprawdz czy odtwarzane
        if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) {

            // When playback is pending, the playback view is started on top, but setup of this
            // screen still continues below.
            startActivity(new Intent(getApplicationContext(),
                    c_act_odtwarzanie_widok.class));

        }

        // Each lookup casts to the widget type declared in the layout; a key missing from
        // preferencje gives null, and a key of another widget type throws ClassCastException.
        mListPreference10 = (ListPreference) getPreferenceScreen()
                .findPreference("sposobobrotu");
        mListPreference11 = (ListPreference) getPreferenceScreen()
                .findPreference("kolorwskaznika");
        mListPreference12 = (ListPreference) getPreferenceScreen()
                .findPreference("rodzajwskaznika");
        mListPreference13 = (ListPreference) getPreferenceScreen()
                .findPreference("kolorsciezki");
        mListPreference14 = (ListPreference) getPreferenceScreen()
                .findPreference("kolortrasy");
        mListPreference31 = (ListPreference) getPreferenceScreen()
                .findPreference("odleglosctrasy");
        mListPreference32 = (ListPreference) getPreferenceScreen()
                .findPreference("dzwieki");
        mListPreference41 = (ListPreference) getPreferenceScreen()
                .findPreference("formatwspolrzednych");
        mListPreference42 = (ListPreference) getPreferenceScreen()
                .findPreference("czestoscgps");
        mListPreference43 = (ListPreference) getPreferenceScreen()
                .findPreference("sposobobslugigps");
        obracanie_dopusc = (CheckBoxPreference) getPreferenceScreen()
                .findPreference("obracaj");
        ustawieniapaneli = (CheckBoxPreference) getPreferenceScreen()
                .findPreference("paneleinf");
        ustawieniap = (PreferenceScreen) getPreferenceScreen().findPreference(
                "ustawienia_paneli_inf");
        glowne = (PreferenceScreen) getPreferenceScreen().findPreference(
                "pref_glowne");
        waypointy = (CheckBoxPreference) getPreferenceScreen()
                .findPreference("waypointy");
        skala = (CheckBoxPreference) getPreferenceScreen().findPreference(
                "skala");
        predkosc = (CheckBoxPreference) getPreferenceScreen().findPreference(
                "predkosc");
        wysokosc = (CheckBoxPreference) getPreferenceScreen().findPreference(
                "wysokosc");
        plozenie = (CheckBoxPreference) getPreferenceScreen().findPreference(
                "plozenie");
        sciezki = (CheckBoxPreference) getPreferenceScreen().findPreference(
                "sciezki");
        nawiguj = (CheckBoxPreference) getPreferenceScreen().findPreference(
                "nawiguj");
        wyszukuj = (CheckBoxPreference) getPreferenceScreen().findPreference(
                "wyszukuj");
        szybkiodczyt = (CheckBoxPreference) getPreferenceScreen()
                .findPreference("szybkiodczyt");
        usypianie = (CheckBoxPreference) getPreferenceScreen()
                .findPreference("usypianie");

        // Default shared preferences of this context, registered as a second source of change
        // callbacks in onResume.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        initPreferences();

    }

    @Override
    protected void onStart() {

        // Runs before onResume registers the listener, so on first start these widget writes do
        // not feed back into the setters.
        ustaw_wartosci();

        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with stopGPSTymczasowo in onPause, so this temporary GPS start lasts only while
        // the screen is in front.
        c_Opcje.gpsOpcje.startGPSTymczasowo();

        // The summary shows the label of the currently stored value; getEntry returns null when
        // the stored value matches no entry value.
        mListPreference10.setSummary(mListPreference10.getEntry());
        mListPreference11.setSummary(mListPreference11.getEntry());
        mListPreference12.setSummary(mListPreference12.getEntry());
        mListPreference13.setSummary(mListPreference13.getEntry());
        mListPreference14.setSummary(mListPreference14.getEntry());
        mListPreference31.setSummary(mListPreference31.getEntry());
        mListPreference32.setSummary(mListPreference32.getEntry());
        mListPreference41.setSummary(mListPreference41.getEntry());
        mListPreference42.setSummary(mListPreference42.getEntry());
        mListPreference43.setSummary(mListPreference43.getEntry());

        obracanie_dopusc.setChecked(obracanie_dopusc.isChecked());
        waypointy.setChecked(waypointy.isChecked());
        skala.setChecked(skala.isChecked());
        predkosc.setChecked(predkosc.isChecked());
        wysokosc.setChecked(wysokosc.isChecked());
        plozenie.setChecked(plozenie.isChecked());
        sciezki.setChecked(sciezki.isChecked());
        nawiguj.setChecked(nawiguj.isChecked());
        wyszukuj.setChecked(wyszukuj.isChecked());
        szybkiodczyt.setChecked(szybkiodczyt.isChecked());
        usypianie.setChecked(usypianie.isChecked());

        // The listener is registered here and unregistered in onPause, so changes made while the
        // screen is paused reach no setter.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        prefs.registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        c_Opcje.gpsOpcje.stopGPSTymczasowo();

        // Options are saved on every pause, after GPS has been stopped.
        c_Opcje.zapiszOpcje(false);

        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {

        // Keys are compared one by one with no else, but each key matches at most one branch. List
        // branches update the summary and then call a setter; the setters ignore their String
        // argument and read the widget's stored value instead.
        if (key.equals("sposobobrotu")) {
            mListPreference10.setSummary(mListPreference10.getEntry()
                    .toString());
            sposob_obrotu(mListPreference10.getEntry().toString());
        }

        // Checkbox branches share one pattern: the checked state goes into tmp, the
        // dependents-disabled state is set to match it, and tmp is passed to the matching setter.
        if (key.equals("obracaj")) {
            if (obracanie_dopusc.isChecked()) {
                obracanie_dopusc.setDisableDependentsState(true);
                tmp = true;
            } else {
                obracanie_dopusc.setDisableDependentsState(false);
                tmp = false;
            }

            obracaj(tmp);
        }

        if (key.equals("kolorwskaznika")) {
            mListPreference11.setSummary(mListPreference11.getEntry()
                    .toString());
            kolor_wskaznika(mListPreference11.getEntry().toString());
        }

        if (key.equals("rodzajwskaznika")) {
            mListPreference12.setSummary(mListPreference12.getEntry()
                    .toString());
            rodzaj_wskaznika(mListPreference12.getEntry().toString());
        }

        if (key.equals("kolorsciezki")) {
            mListPreference13.setSummary(mListPreference13.getEntry()
                    .toString());
            kolor_sciezki(mListPreference13.getEntry().toString());
        }

        if (key.equals("kolortrasy")) {
            mListPreference14.setSummary(mListPreference14.getEntry()
                    .toString());
            kolor_trasy(mListPreference14.getEntry().toString());
        }

        if (key.equals("waypointy")) {
            if (waypointy.isChecked()) {
                waypointy.setDisableDependentsState(true);
                tmp = true;
            } else {
                waypointy.setDisableDependentsState(false);
                tmp = false;
            }

            waypointy(tmp);
        }

        if (key.equals("skala")) {
            if (skala.isChecked()) {
                skala.setDisableDependentsState(true);
                tmp = true;
            } else {
                skala.setDisableDependentsState(false);
                tmp = false;
            }

            skala(tmp);
        }
        if (key.equals("predkosc")) {
            if (predkosc.isChecked()) {
                predkosc.setDisableDependentsState(true);
                tmp = true;
            } else {
                predkosc.setDisableDependentsState(false);
                tmp = false;
            }

            predkosc(tmp);
        }

        if (key.equals("wysokosc")) {
            if (wysokosc.isChecked()) {
                wysokosc.setDisableDependentsState(true);
                tmp = true;
            } else {
                wysokosc.setDisableDependentsState(false);
                tmp = false;
            }

            wysokosc(tmp);
        }

        if (key.equals("plozenie")) {
            if (plozenie.isChecked()) {
                plozenie.setDisableDependentsState(true);
                tmp = true;
            } else {
                plozenie.setDisableDependentsState(false);
                tmp = false;
            }

            plozenie(tmp);
        }

        if (key.equals("sciezki")) {
            if (sciezki.isChecked()) {
                sciezki.setDisableDependentsState(true);
                tmp = true;
            } else {
                sciezki.setDisableDependentsState(false);
                tmp = false;
            }

            sciezki(tmp);
        }

        if (key.equals("usypianie")) {
            if (usypianie.isChecked()) {
                usypianie.setDisableDependentsState(true);
                tmp = true;
            } else {
                usypianie.setDisableDependentsState(false);
                tmp = false;
            }

            usypiaj(tmp);
        }

        if (key.equals("nawiguj")) {
            if (nawiguj.isChecked()) {
                nawiguj.setDisableDependentsState(true);
                tmp = true;
            } else {
                nawiguj.setDisableDependentsState(false);
                tmp = false;
            }

            nawiguj(tmp);
        }

        if (key.equals("odleglosctrasy")) {
            mListPreference31.setSummary(mListPreference31.getEntry()
                    .toString());
            dopuszczalna_odleglosc(mListPreference31.getEntry().toString());
        }

        if (key.equals("dzwieki")) {
            // dzwieki reads the list value itself, so the string passed to it has no effect.
            mListPreference32.setSummary(mListPreference32.getEntry());

            dzwieki("aaa");
        }

        if (key.equals("formatwspolrzednych")) {
            mListPreference41.setSummary(mListPreference41.getEntry()
                    .toString());
            format_wspolrzednych(mListPreference41.getEntry().toString());
        }

        if (key.equals("wyszukuj")) {
            if (wyszukuj.isChecked()) {
                wyszukuj.setDisableDependentsState(true);
                tmp = true;
            } else {
                wyszukuj.setDisableDependentsState(false);
                tmp = false;
            }

            wyszukuj_mapy(tmp);
        }
        if (key.equals("szybkiodczyt")) {
            if (szybkiodczyt.isChecked()) {
                szybkiodczyt.setDisableDependentsState(true);
                tmp = true;
            } else {
                szybkiodczyt.setDisableDependentsState(false);
                tmp = false;
            }

            szybki_odczyt(tmp);
        }

        if (key.equals("czestoscgps")) {
            mListPreference42.setSummary(mListPreference42.getEntry()
                    .toString());
            czestosc_odczytu_gps(mListPreference42.getEntry().toString());
        }

        if (key.equals("sposobobslugigps")) {
            mListPreference43.setSummary(mListPreference43.getEntry()
                    .toString());
            sposob_obslugi_gps(mListPreference43.getEntry().toString());
        }

    }

    /**
     * Stored value "0" turns kompasWlacz off and any other number turns it on; a value that is not
     * a number throws NumberFormatException here.
     */
    public void sposob_obrotu(String sposob) {
        int w = Integer.parseInt(mListPreference10.getValue());
        if (w == 0)
            c_Opcje.kompasWlacz = false;
        else
            c_Opcje.kompasWlacz = true;

    }

    /**
     * Checkbox setters copy the flag into c_Opcje with no further checks.
     */
    public void obracaj(boolean obracaj) {
        c_Opcje.ObracajMape = obracaj;
    }

    public void kolor_wskaznika(String kolor_wskaznika) {
        // The parsed value is stored, while ustaw_wartosci restores it with setValueIndex, so the
        // two agree only when each entry value equals its position in the list.
        c_Opcje.kolor_wskaznika = Integer.parseInt(mListPreference11.getValue());
    }

    public void rodzaj_wskaznika(String rodzaj) {
        c_Opcje.wielkosc_wskaznika = Integer.parseInt(mListPreference12.getValue());
    }

    /**
     * Unlike the pointer settings, the path and route colours are restored by value string in
     * ustaw_wartosci, so any entry values work for the round trip.
     */
    public void kolor_sciezki(String kolor_sciezki) {
        c_Opcje.kolor_sciezki = Integer.parseInt(mListPreference13.getValue());
    }


    public void kolor_trasy(String kolor_trasy) {
        c_Opcje.kolor_trasy = Integer.parseInt(mListPreference14.getValue());
    }


    public void waypointy(boolean waypointy) {

        c_Opcje.rysuj_punkty = waypointy;
    }

    public void skala(boolean skala) {

        c_Opcje.rysuj_skale = skala;

    }

    public void predkosc(boolean predkosc) {
        c_Opcje.wyswietlaj_panel_predkosc = predkosc;
    }


    public void plozenie(boolean plozenie) {
        c_Opcje.wyswietlaj_panel_polozenie = plozenie;
    }


    public void wysokosc(boolean wysokosc) {
        c_Opcje.wyswietlaj_panel_wysokosc = wysokosc;
    }


    public void sciezki(boolean sciezki) {
        c_Opcje.rysuj_sciezke = sciezki;
    }


    public void usypiaj(boolean usypianie) {
        c_Opcje.usypiaj = usypianie;
    }


    /**
     * Stored on gpsOpcje rather than on c_Opcje itself.
     */
    public void nawiguj(boolean nawiguj) {
        c_Opcje.gpsOpcje.nawiguj = nawiguj;
    }


    /**
     * Stores the list index and turns it into a distance. For example, value "3" gives index 3 and
     * a distance of 200; an index outside 0..5 keeps that index but uses 100.
     */
    public void dopuszczalna_odleglosc(String odleglosc) {
        c_Opcje.gpsOpcje.odleglosc_do_sciezki_indeks = Integer
                .parseInt(mListPreference31.getValue());

        int w;
        switch (c_Opcje.gpsOpcje.odleglosc_do_sciezki_indeks) {
            case 0:
                w = 25;
                break;
            case 1:
                w = 50;
                break;
            case 2:
                w = 100;
                break;
            case 3:
                w = 200;
                break;
            case 4:
                w = 400;
                break;
            case 5:
                w = 600;
                break;

            default:
                w = 100;
                break;
        }


        c_Opcje.gpsOpcje.odleglosc_do_sciezki = w;
    }

    /**
     * Always returns 1, and the change handler does not use the result.
     */
    public int dzwieki(String dzwiek) {
        c_Opcje.gpsOpcje.dzwiek = Integer.parseInt(mListPreference32.getValue());
        return 1;
    }

    public void format_wspolrzednych(String format) {

        c_Opcje.format_polozenia = Integer.parseInt(mListPreference41.getValue());
    }

    public void wyszukuj_mapy(boolean wyszukuj_mapy) {

        c_Opcje.wyberaj_najdokladniejsze_mapy = wyszukuj_mapy;
    }

    public void szybki_odczyt(boolean szybki_odczyt) {
        c_Opcje.kompasMagnetyczny = szybki_odczyt;
    }


    /**
     * Turns the list index into a time interval and a distance for GPS readings. For example,
     * value "2" gives 10000 and 0. Index 3 also gives 0 and 0 but keeps the index 3. An unknown
     * index also gives 0 and 0 and resets the stored index to 0.
     */
    public void czestosc_odczytu_gps(String czestosc) {
        c_Opcje.gpsOpcje.czestosc_odczytu_gps = Integer.parseInt(mListPreference42.getValue());
        switch (c_Opcje.gpsOpcje.czestosc_odczytu_gps) {
            case 0:// maksymalna
                c_Opcje.gpsOpcje.czasOdczytuGPS = 0;
                c_Opcje.gpsOpcje.odlegloscGPS = 0;
                break;
            case 1:// 5 sek
                c_Opcje.gpsOpcje.czasOdczytuGPS = 5000;
                c_Opcje.gpsOpcje.odlegloscGPS = 0;
                break;
            case 2:// 10 sek
                c_Opcje.gpsOpcje.czasOdczytuGPS = 10000;
                c_Opcje.gpsOpcje.odlegloscGPS = 0;
                break;

            case 3:
                c_Opcje.gpsOpcje.czasOdczytuGPS = 0;
                c_Opcje.gpsOpcje.odlegloscGPS = 0;
                break;

            default:// maksymalna
                c_Opcje.gpsOpcje.czasOdczytuGPS = 0;
                c_Opcje.gpsOpcje.odlegloscGPS = 0;
                c_Opcje.gpsOpcje.czestosc_odczytu_gps = 0;
                break;
        }

        // A running GPS is stopped and started again so that wlaczGPS runs after the new interval
        // and distance are set; when GPS is off, only the fields change.
        if (c_Opcje.gpsOpcje.gpsWlacz) {
            c_Opcje.gpsOpcje.wylaczGPS();
            c_Opcje.gpsOpcje.wlaczGPS();
        }


    }


    /**
     * Value "0" clears gpsService and any other number sets it. For example, value "1" while GPS
     * runs: wylaczGPS is called with the old mode, gpsService becomes true, and wlaczGPS starts
     * again in the new mode.
     */
    public void sposob_obslugi_gps(String sposob) {
        int w = Integer.parseInt(mListPreference43.getValue());

        // The flag is changed between stopping and starting, so the stop uses the mode GPS was
        // started with.
        if (c_Opcje.gpsOpcje.gpsWlacz) {
            c_Opcje.gpsOpcje.wylaczGPS();

            if (w == 0)
                c_Opcje.gpsOpcje.gpsService = false;
            else
                c_Opcje.gpsOpcje.gpsService = true;

            c_Opcje.gpsOpcje.wlaczGPS();
        } else if (w == 0)
            c_Opcje.gpsOpcje.gpsService = false;
        else
            c_Opcje.gpsOpcje.gpsService = true;


    }


    private void initPreferences() {
    }

    /**
     * Pushes c_Opcje state into the widgets, roughly the reverse of the setters. Each integer
     * passed to setValueIndex must be a valid position in that list's entry values.
     */
    private void ustaw_wartosci() {
        // kompasWlacz maps to index 0 or 1, the reverse of sposob_obrotu only when the entry value
        // at index 0 is "0".
        if (!c_Opcje.kompasWlacz)
            mListPreference10.setValueIndex(0);
        else
            mListPreference10.setValueIndex(1);

        mListPreference11.setValueIndex(c_Opcje.kolor_wskaznika);

        mListPreference12.setValueIndex(c_Opcje.wielkosc_wskaznika);
        mListPreference13.setValue(Integer.toString(c_Opcje.kolor_sciezki));
        mListPreference14.setValue(Integer.toString(c_Opcje.kolor_trasy));
        // The distance is restored by the stored index, not by the derived distance in
        // odleglosc_do_sciezki.
        mListPreference31.setValueIndex(c_Opcje.gpsOpcje.odleglosc_do_sciezki_indeks);
        mListPreference32.setValueIndex(c_Opcje.gpsOpcje.dzwiek);
        mListPreference41.setValueIndex(c_Opcje.format_polozenia);
        mListPreference42.setValueIndex(c_Opcje.gpsOpcje.czestosc_odczytu_gps);
        // gpsService maps to index 1 or 0, the reverse of sposob_obslugi_gps when the value at
        // index 0 is "0".
        if (c_Opcje.gpsOpcje.gpsService)
            mListPreference43.setValueIndex(1);
        else
            mListPreference43.setValueIndex(0);

        // Checkbox states come straight from the c_Opcje and gpsOpcje fields that the checkbox
        // setters write.
        obracanie_dopusc.setChecked(c_Opcje.ObracajMape);
        waypointy.setChecked(c_Opcje.rysuj_punkty);
        skala.setChecked(c_Opcje.rysuj_skale);
        sciezki.setChecked(c_Opcje.rysuj_sciezke);

        predkosc.setChecked(c_Opcje.wyswietlaj_panel_predkosc);
        plozenie.setChecked(c_Opcje.wyswietlaj_panel_polozenie);
        wysokosc.setChecked(c_Opcje.wyswietlaj_panel_wysokosc);

        nawiguj.setChecked(c_Opcje.gpsOpcje.nawiguj);
        wyszukuj.setChecked(c_Opcje.wyberaj_najdokladniejsze_mapy);

        szybkiodczyt.setChecked(c_Opcje.kompasMagnetyczny);
        usypianie.setChecked(c_Opcje.usypiaj);

 }

}
