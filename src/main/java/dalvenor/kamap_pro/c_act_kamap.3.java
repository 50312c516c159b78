package dalvenor.kamap_pro;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.ads.AdView;
import dalvenor.kamap.d3.rotationvectorcompass.RotationUpdateDelegate;
import dalvenor.kamap.sciezka.c_act_punkty_zapisz;
import dalvenor.kamap.sciezka.c_act_sciezka_zapisz;
import dalvenor.kamap.spolecznosciowe.CameraModule;
import dalvenor.kamap_pro.geocaching.c_act_geocache__wyswietl_google;
import dalvenor.kamap_pro.geocaching.c_act_geocaching_idzdo;
import dalvenor.kamap_pro.menu.c_act_menuGlowne;
import dalvenor.kamap_pro.rejestraca.c_szyfruj;

public class c_act_kamap extends AppCompatActivity  implements RotationUpdateDelegate {
    c_act_kamap ja;
    Dialog dialog_finish;

    Sterowanie sterowanie;
    WidokMapa widok;

    private AdView adView;
    Button button_gps;
    Button button_zapis_sladu;
    private CameraModule camera;
    c_szyfruj szyfruj;
    double pozycja_m_x = 0, pozycja_m_y = 0; // położenie w metrach wg mapy, lewy, górny róg ekranu
    /**
     * These one-element arrays act as out-parameters for licz_polozenie_na_rysunku. Their values
     * are copied into pozycja_m_x/pozycja_m_y.
     */
    double[] pozycja_m_x_a = new double[1], pozycja_m_y_a = new double[1];
    int nr_zoom = 0;
    double mnoznik = 1;
    int powiekszenie = 100;
    boolean gpsUstalonePolozenie=false;

    private Handler mHandler = new Handler(); // okresowe odczytywanie GPS
    private Handler mHandler_aktywacja = new Handler(); // sprawdzanie aktywacji
    private Handler mHandler_przesun_powieksz = new Handler(); // okresowe przesuwanie i powiekszanie
    private Handler mHandler_roboczy = new Handler(); // grafika
    private Handler mHandler_odtwarzanie = new Handler(); //odfwarzanie

    public long czas_aktywacji=6000;
    public boolean stopAktywacjaRunnable = false;

    boolean wlaczona_edycja_trasy = false;


    //kompas
    private Handler mHandler_kompas = new Handler();
    private int czas_odswiezenia_kompasu = 250;
    double kat_kompas = 0;
    boolean pierwszy_odczyt_kata = true;
    long czas_opoznienia = System.currentTimeMillis();

    boolean zamykanie=false;

    public Runnable odtwarzanieRunnable = new Runnable() {
        public void run() {
        }
    };

    public Runnable przesun_powiekszRunnable = new Runnable() {
        public void run() {
              przesun_powieksz(0,0); // funkcja kontrolująca ruch przesuwania i powiększania
        }
    };
    @Override
    protected void onStart() {
        super.onStart();

        zamykanie=false;
        wyswietl_panele();
        pierwszy_odczyt_kata = true;


        // onPause and onSaveInstanceState set this flag to true, so it must be cleared here for
        // the activation check to run again.
        stopAktywacjaRunnable =false;
        sprawdz_wlaczony_gps_zapis_sciezki(); // zapytaj o włącznie GPSa jak wyłączony

        // If the app is not activated, aktywacjaRunnable is scheduled after czas_aktywacji ms:
        // 6000 by default, 10000 once request 133 has returned. Removing it first keeps repeated
        // onStart calls from queuing it twice.
        if(!szyfruj.KR_szyfr.aktywacja()) {
            mHandler_aktywacja.removeCallbacks(aktywacjaRunnable);
            mHandler_aktywacja.postDelayed(aktywacjaRunnable, czas_aktywacji); // czas aktywacji

        }

    }
    @Override
    public void onDestroy() {

        // Both view cleanups sit in a try, so a failure there cannot prevent super.onDestroy or
        // adView.destroy.
        try {
            sterowanie.czysc();
            widok.czysc();
        } catch (Throwable t) {
        }

        try{ super.onDestroy(); } catch (Throwable t) {}

        try{
            if (adView != null) {
                adView.destroy();

            }
        } catch (Throwable t) {}


    }

    @Override
    protected void onResume() {
        super.onStart();

        c_Opcje.gpsOpcje.startGPSTymczasowo();
        sprawdz_GPS();

        zamykanie=false;
        if(c_Opcje.gpsOpcje.gpsWlacz){
            // The first GPS poll runs 2000 ms after resume, and only when GPS is on.
            mHandler.postDelayed(gpsRunnable, 2000); //GPS
        }

        wlacz_wylacz_kompas();

        czas_opoznienia = System.currentTimeMillis();

        // A playback state of 3 is reset to 1 on every resume.
        if(c_Opcje.trwa_odtwarzanie == 3 ) c_Opcje.trwa_odtwarzanie = 1;

        mHandler_odtwarzanie.postDelayed(odtwarzanieRunnable, 1000); //Odtwarzanie śćieżki
        pokaz_guzik_usypiania();
        pokaz_guzik_aparat_wyswietlanie();


        //reklama
        try {
            if (adView != null) {
                adView.resume();

            }
        } catch (Throwable t) {}

    }

    @Override
    protected void onPause() {
        super.onPause();

        // All periodic callbacks stop while paused. onResume reposts only the GPS and playback
        // ones.
        mHandler.removeCallbacks(gpsRunnable); //zatrzymaj GPS
        mHandler_przesun_powieksz.removeCallbacks(przesun_powiekszRunnable);
        mHandler_roboczy.removeCallbacks(grafikaRunnable);
        mHandler_odtwarzanie.removeCallbacks(odtwarzanieRunnable); //Odtwarzanie śćieżki

        stopAktywacjaRunnable =true;

        c_Opcje.gpsOpcje.stopGPSTymczasowo();
        //kompas
        if (c_Opcje.kompasWlacz) {
            stopSensors();
            mHandler_kompas.removeCallbacks(czytajKompasRunnable);
        }
        // The position is narrowed from double to float when stored in c_Opcje.
        c_Opcje.pozycja_m_x = (float) pozycja_m_x;
        c_Opcje.pozycja_m_y = (float) pozycja_m_y;





        //reklama
        try {
            if (adView != null) {
                adView.pause();

            }
        } catch (Throwable t) {}



    }
    @Override
    public void onSaveInstanceState(Bundle outState) {

        double[] szer = new double[1], dl = new double[1];
        // The screen position in map metres is turned into degrees before the options are saved.
        // "pokaz_punkt" later turns these degrees back into metres with licz_polozenie_na_rysunku.
        c_Opcje.dane_kalibracji.licz_polozenie_w_stopniach(pozycja_m_x, pozycja_m_y, szer, dl); // zamiania na stopnie
        c_Opcje.mapaDlugosc = dl[0];
        c_Opcje.mapaSzerokosc = szer[0];

        // Options are not written while trwa_odtwarzanie is 2.
        if (c_Opcje.trwa_odtwarzanie != 2) c_Opcje.zapiszOpcje(false);
        mHandler.removeCallbacks(gpsRunnable); //zatrzymaj GPS
        mHandler_aktywacja.removeCallbacks(aktywacjaRunnable);
        mHandler_przesun_powieksz.removeCallbacks(przesun_powiekszRunnable);
        mHandler_roboczy.removeCallbacks(grafikaRunnable);

        stopAktywacjaRunnable =true;


        // Any exception here skips the remaining puts, but super.onSaveInstanceState below still
        // runs.
        if(outState != null) try{

            outState.putInt("nr_zoom",nr_zoom);
            outState.putInt("powiekszenie",powiekszenie);
            outState.putDouble("mnoznik",mnoznik);
            outState.putBoolean("wlaczona_edycja_trasy",wlaczona_edycja_trasy);
            // Only the list sizes are stored, not the points themselves.
            outState.putInt("liczba_punktow",c_Opcje.gpsOpcje.punkty.punkty.size());
            outState.putInt("liczba_sciezki",c_Opcje.gpsOpcje.sciezka.sciezka.size());
            outState.putInt("liczba_trasy",c_Opcje.gpsOpcje.trasa.sciezka.size());
            outState.putBoolean("wlaczony_gps",c_Opcje.gpsOpcje.gpsWlacz);
            camera.onSaveInstanceState(outState);

        } catch(Throwable t){};
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // przycisk i menu
        // 4 is KeyEvent.KEYCODE_BACK. While route editing is on, back only leaves edit mode. It
        // returns before super.onKeyDown, so the default back handling never starts. Otherwise the
        // finish dialog is shown and the key still goes on to super.
        if (keyCode == 4 ) { // finisz
            if (wlaczona_edycja_trasy){
                wylacz_edycje_trasy();
                return false;
            }
            else {
                zapytaj_finish_rejestruj();
            }
        }
        // 82 is KeyEvent.KEYCODE_MENU. The main menu opens only outside route editing. Its result
        // comes back under request code 1111 and is dispatched by the "funkcja" extra.
        if(keyCode== 82 ) if(!wlaczona_edycja_trasy) {
            Intent intent = new Intent(getApplicationContext(), c_act_menuGlowne.class);

            startActivityForResult(intent, 1111);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every exception from the handlers below is swallowed, so the view reset after the try
        // always runs.
        try {

            if (requestCode == 42 && resultCode == RESULT_OK) {
                Uri treeUri = data.getData();

                DocumentFile pickedDir = DocumentFile.fromTreeUri(this, treeUri);

                // List all existing files inside picked directory
                for (DocumentFile file : pickedDir.listFiles()) {
                    Log.d("Wyn", "Found file " + file.getName() + "   Path: " + file.getUri() + " with size " + file.length());
                }

            }

            if (requestCode == 133) {
                // This longer delay applies from the next onStart onward.
                czas_aktywacji=10000;

                if (!szyfruj.KR_szyfr.aktywacja()) {
                    // When the app is not activated and the map has been opened at least the
                    // maximum number of times, the closing time is stored in seconds, together
                    // with the closed map's file. The base map is then loaded in its place.
                    if (c_Opcje.wybranaMapa.liczba_otwarc >= c_Opcje.mapa_otwierana_blokowana_max_liczba) {
                        c_Opcje.rejestracja_czas_ostatniego_zamkniecia = System.currentTimeMillis() / 1000;
                        c_Opcje.rejestracja_nazwa_zamknietej_mapy=c_Opcje.wybranaMapa.plik_mapy;
                        c_Opcje.wybranaMapa = c_Opcje.bazowaMapa;
                        c_Opcje.zmianaMapy = true;
                        c_Opcje.jestWybranaMapa = true;

                       zaladuj_mape();


                    }
                }


            }

            if (requestCode == 22222) {
                if(dialog_finish != null) dialog_finish.cancel();

                sprawdz_aktywacje_aplikacji_wylacz();

            }



            if (requestCode == 1111) {
                String funkcja = data.getStringExtra("funkcja"); // przekazuje wartość
                if (funkcja != null) {

                    if (funkcja.compareTo("edycja_trasy") == 0) {
                        c_Opcje.rysuj_sciezke = true;   // włączenie rysowania trasy
                        wlacz_edycje_trasy();

                    } else if (funkcja.compareTo("zaladuj_mape") == 0) {
                        zaladuj_mape();

                    } else if (funkcja.compareTo("pokaz_punkt") == 0) {
                        c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku(pozycja_m_x_a, pozycja_m_y_a, c_Opcje.mapaSzerokosc, c_Opcje.mapaDlugosc); // przelicza na nowy punkt p

                        pozycja_m_x = pozycja_m_x_a[0];
                        pozycja_m_y = pozycja_m_y_a[0];

                        widok.funkcja = 0;
                        widok.invalidate();

                    } else if (funkcja.compareTo("pokaz_punkt_mapa_polski") == 0) {
                        c_Opcje.wybranaMapa = c_Opcje.bazowaMapa;
                        c_Opcje.zmianaMapy = true;
                        c_Opcje.jestWybranaMapa = true;

                        zaladuj_mape();


                        // This conversion runs after zaladuj_mape, so it uses whatever calibration
                        // is current once the base map has been selected.
                        c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku(pozycja_m_x_a, pozycja_m_y_a, c_Opcje.mapaSzerokosc, c_Opcje.mapaDlugosc); // przelicza na nowy punkt p
                        pozycja_m_x = pozycja_m_x_a[0];
                        pozycja_m_y = pozycja_m_y_a[0];

                        widok.funkcja = 0;
                        widok.invalidate();

                    } else if (funkcja.compareTo("nowy_punkt") == 0) {
                        zapisz_nowy_punkt();


                    } else if (funkcja.compareTo("zakoncz_program") == 0) {
                        zapytaj_finish_rejestruj();

                    } else if (funkcja.compareTo("google") == 0) {
                        Intent intent = new Intent(getApplicationContext(), c_act_geocache__wyswietl_google.class); // google
                        startActivityForResult(intent, 1111);

                    } else if (funkcja.compareTo("idzdo_goecache") == 0) {
                        Intent intent = new Intent(getApplicationContext(), c_act_geocaching_idzdo.class);
                        startActivityForResult(intent, 1111);

                    } else if (funkcja.compareTo("menu") == 0) {
                        Intent intent = new Intent(getApplicationContext(), c_act_geocaching_idzdo.class);
                        startActivityForResult(intent, 1111);

                    } else if (funkcja.compareTo("pokaz_menu") == 0) {
                        Intent intent = new Intent(getApplicationContext(), c_act_menuGlowne.class); // menu
                        startActivityForResult(intent, 1111);

                    } else if (funkcja.compareTo("nic") == 0) {
                        // The Google view opens once. Clearing pokaz_google stops it from
                        // reopening on the next "nic" result.
                        if (c_Opcje.pokaz_google) { // jeżeli włączona opcja wyświetlania mapy google
                            c_Opcje.pokaz_google = false;
                            Intent intent = new Intent(getApplicationContext(), c_act_geocache__wyswietl_google.class); // google
                            startActivityForResult(intent, 1111);
                        }
                    }
                }
            }

            if (requestCode == 3330 || requestCode == 3333 || requestCode == 3331 ) {
                // For these three request codes, both views are restarted with their stored sizes.
                System.gc();

                sterowanie.Start(sterowanie.witok_szer,sterowanie.witok_wys);
                sterowanie.invalidate(); // sterowanie
                widok.Start(widok.witok_szer,widok.witok_wys);

            }

            if (requestCode == 10) {
                camera.onActivityResult(resultCode);
            }
        } catch (Throwable T) { }
        // Runs after every result, including when a handler above threw.
        widok.funkcja = 0; // czyszczenie

        widok.invalidate();// pokaż
    }

    public void wlacz_wylacz_kompas(){ // włączanie i wyłączenie kompasu
        try{
            // The compass runs only when both the compass and GPS are on. With the compass option
            // off, nothing is started or stopped here.
            if (c_Opcje.kompasWlacz && c_Opcje.gpsOpcje.gpsWlacz ) {

                startSensors(); // włączenie sensorów
                mHandler_kompas.postDelayed(czytajKompasRunnable, czas_odswiezenia_kompasu);
                // Draws the last known angle right away instead of waiting for the first poll.
                licz_kat_rysuj(kat_kompas);
            }
            else if (c_Opcje.kompasWlacz && !c_Opcje.gpsOpcje.gpsWlacz) // jak GPS off
            {
                stopSensors(); // wyłączam kompas
                mHandler_kompas.removeCallbacks(czytajKompasRunnable);
            }

            // The next compass reading is treated as the first one again.
            pierwszy_odczyt_kata=true;
        }catch(Throwable t){}
    }


    void wlaczWylaczZapisSladu(){ // włącza lub wyłącza zapis śladu
        // Toggles recording first, so the check below sees the new state.
        c_Opcje.gpsOpcje.rejestruj_sciezke();
        if(c_Opcje.gpsOpcje.rejestruj_sciezke){
            button_zapis_sladu.setBackgroundResource(R.drawable.button_zapis_sladu_d);
            // The toast appears only when GPS is already on. Otherwise
            // sprawdz_wlaczony_gps_zapis_sciezki has shown its GPS dialog.
            if(!sprawdz_wlaczony_gps_zapis_sciezki()) // sprawdza czy GPS jest włączony
                Toast.makeText(getApplicationContext(),R.string.sciezka_rozpoczeto_rejestrowanie,Toast.LENGTH_SHORT).show();
        }else{
            button_zapis_sladu.setBackgroundResource(R.drawable.button_zapis_sladu);
            // Recording was just stopped, so the user is asked to save, but only if the track
            // holds at least one point.
            if(c_Opcje.gpsOpcje.sciezka!=null)
            if(c_Opcje.gpsOpcje.sciezka.sciezka.size()>0 ){

                final Dialog dialog= new Dialog(ja, R.style.KZAlertDialogTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
                dialog.setContentView(R.layout.dialog_2b);
                dialog.setCancelable(true);

                LinearLayout LinearLayout_temat = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
                TextView TextView_wiadomosc = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
                TextView_wiadomosc.setText(R.string.sciezka_czy_zapisac);
                ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);
                Button button_left = (Button) dialog.findViewById(R.id.button_left);
                button_left.setText(R.string.zapisz);
                button_left.setOnClickListener(new View.OnClickListener() {
                    public void onClick (View arg0) {
                        // The track is checked again at click time because it may have changed
                        // while the dialog was open.
                        if( c_Opcje.gpsOpcje.sciezka!=null ) {
                            if (c_Opcje.gpsOpcje.sciezka.sciezka.size() > 0) {
                                Intent intent = new Intent(getApplicationContext(), c_act_sciezka_zapisz.class);
                                startActivityForResult(intent, 1111);
                                dialog.cancel();
                            }
                            else {
                                Toast.makeText(getApplicationContext(),R.string.sciezka_brak_sciezki,Toast.LENGTH_LONG).show();
                            }
                        }   else {
                            Toast.makeText(getApplicationContext(),R.string.sciezka_brak_sciezki,Toast.LENGTH_LONG).show();
                        }
                    }

                });
                Button button_right = (Button) dialog.findViewById(R.id.button_right);
                button_right.setText(R.string.text_anuluj);
                button_right.setOnClickListener(new View.OnClickListener() {
                    public void onClick (View arg0) {

                        dialog.cancel();
                    }

                });
                dialog.show();
                // The icon and header are hidden after show().
                img.setVisibility(View.GONE);
                LinearLayout_temat.setVisibility(View.GONE);
            }

        }

        wyswietl_panele();
        widok.funkcja = 0; // czyszczenie
        widok.invalidate();//mapa
        sterowanie.invalidate();
    }

    /**
     * Returns true exactly when the "turn on GPS" dialog is shown.
     */
    public boolean sprawdz_wlaczony_gps_zapis_sciezki() { // zwraca true, gdy zapis ścieżki jest włączony przy wyłączonym GPS
        boolean wynik = false;
        if (!c_Opcje.gpsOpcje.gpsWlacz && c_Opcje.gpsOpcje.rejestruj_sciezke) {
            wynik = true;
            final Dialog dialog = new Dialog(ja, R.style.KZAlertDialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
            dialog.setContentView(R.layout.dialog_2b);
            dialog.setCancelable(true);

            LinearLayout LinearLayout_temat = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
            TextView TextView_wiadomosc = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
            TextView_wiadomosc.setText(R.string.sciezka_brak_gpsa);
            ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);
            Button button_left = (Button) dialog.findViewById(R.id.button_left);
            button_left.setText(R.string.wlacz_gps);
            button_left.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    stop_start_GPS();//włacz gps

                    // The GPS poll is posted only if the toggle actually turned GPS on.
                    if (c_Opcje.gpsOpcje.gpsWlacz)

                        mHandler.postDelayed(gpsRunnable, 2000); //GPS

                    dialog.cancel();
                }

            });
            Button button_right = (Button) dialog.findViewById(R.id.button_right);
            button_right.setText(R.string.text_anuluj);
            button_right.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {

                    dialog.cancel();
                }

            });
            dialog.show();
            img.setVisibility(View.GONE);
            LinearLayout_temat.setVisibility(View.GONE);
        }
        return  wynik;
    }


    public void zapisz_nowy_punkt(){

        // The Handler is created on the calling thread, and the save prompt appears 1000 ms later.
        Handler handler_zapis= new Handler();

        handler_zapis.postDelayed(new Runnable() {
            public void run() {

                // The prompt appears only when at least one point exists.
                if(c_Opcje.gpsOpcje.punkty!=null )
                    if(c_Opcje.gpsOpcje.punkty.punkty.size()>0) {

                        final Dialog dialog = new Dialog(ja, R.style.KZAlertDialogTheme);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
                        dialog.setContentView(R.layout.dialog_2b);
                        dialog.setCancelable(true);

                        LinearLayout LinearLayout_temat = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
                        TextView TextView_wiadomosc = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
                        TextView_wiadomosc.setText(R.string.punkt_czy_zapisac);
                        ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);
                        Button button_left = (Button) dialog.findViewById(R.id.button_left);
                        button_left.setText(R.string.zapisz);
                        button_left.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg0) {

                                Intent intent = new Intent(getApplicationContext(), c_act_punkty_zapisz.class);
                                startActivityForResult(intent, 1111);
                                dialog.cancel();

                            }

                        });
                        Button button_right = (Button) dialog.findViewById(R.id.button_right);
                        button_right.setText(R.string.text_anuluj);
                        button_right.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg0) {

                                dialog.cancel();
                            }

                        });
                        dialog.show();
                        img.setVisibility(View.GONE);
                        LinearLayout_temat.setVisibility(View.GONE);
                    }

            }

        }, 1000);

    }

    public void sprawdz_przywroc_dane_po_upadku(){


    }

    /**
     * Locks the current screen orientation. In portrait, ROTATION_0 or ROTATION_270 maps to
     * portrait and anything else to reverse portrait. In landscape, ROTATION_90 or ROTATION_0 maps
     * to landscape and anything else to reverse landscape.
     */
    private void stopOrientation() {
        //get and hold current orientation
        int orientation = getResources().getConfiguration().orientation;
        int rotation = getWindowManager().getDefaultDisplay().getOrientation();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

        } else {
            // if orienttaion is landscape

            if(rotation==Surface.ROTATION_90 || rotation == Surface.ROTATION_0)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

        }
    }

    /**
     * Releases the lock so the sensor decides the orientation again.
     */
    private void startOrientation() {
        //start sensor
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); //activate the sensor
    }


    public void stop_start_GPS(){ // włącz lub wyłącz GPS

        if( c_Opcje.gpsOpcje.gpsWlacz ){
            c_Opcje.gpsOpcje.wylaczGPS();

            button_gps.setText("GPS START");
            // A position fix has to be established again after the next start.
            gpsUstalonePolozenie=false;
        } else {
            // gpsCheckStart runs before wlaczGPS.
            gpsCheckStart();
            c_Opcje.gpsOpcje.wlaczGPS();
            button_gps.setText("GPS STOP");

        }
        // The compass follows the new GPS state.
        wlacz_wylacz_kompas();

        widok.funkcja = 0; //rysuj
        sterowanie.invalidate();
        widok.invalidate();

    }

    /**
     * Sets the button label from the current GPS state and redraws both views.
     */
    public void sprawdz_GPS(){ // odczytaj stan i zmień guzik

        if(c_Opcje.gpsOpcje.gpsWlacz)
            button_gps.setText("GPS STOP");
        else
            button_gps.setText("GPS START");
        sterowanie.invalidate();
        widok.funkcja = 0; //rysuj
        widok.invalidate();
    }
}
