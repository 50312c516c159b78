package dalvenor.kamap_pro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import java.util.ArrayList;
import dalvenor.kamap.c_act_www;
import dalvenor.kamap.d3.rotationvectorcompass.MagAccelListener;
import dalvenor.kamap.d3.rotationvectorcompass.Matrix4;
import dalvenor.kamap.d3.rotationvectorcompass.OrientationCalculator;
import dalvenor.kamap.d3.rotationvectorcompass.OrientationCalculatorImpl;
import dalvenor.kamap.d3.rotationvectorcompass.RotationUpdateDelegate;
import dalvenor.kamap.d3.rotationvectorcompass.RotationVectorListener;
import dalvenor.kamap.sciezka.c_komputer;
import dalvenor.kamap.sciezka.c_punkty;
import dalvenor.kamap.sciezka.c_sciezka;
import dalvenor.kamap_pro.geocaching.c_skrzynka;
import dalvenor.kamap_pro.rejestraca.c_rejestracja_aplikacji;
import dalvenor.kamap_pro.rejestraca.c_szyfruj;

/**
 * Main map screen. It keeps the map position, the info panels and the compass heading in step with
 * the GPS and the orientation sensors.
 */
public class c_act_kamap extends AppCompatActivity implements RotationUpdateDelegate {

    // widok mapy
    WidokMapa widok;
    c_act_kamap ja;
    //pola tekstowe
    TextView text_wysokosc_wartosc;
    TextView text_predkosc_wartosc;
    TextView text_wysokosc_plozenie_szer;
    TextView text_wysokosc_plozenie_dl;
    TextView text_idzdo;
    TextView text_idzdo_wartosc;
    TextView text_dlugoscSladu_wartosc;
    TextView text_predkoscSladu_wartosc;
    // pozycja x ,y na mapie
    double pozycja_m_x = 0;
    double pozycja_m_y = 0;
    private Handler mHandler = new Handler();
    private Handler mHandler_aktywacja = new Handler();
    private Handler mHandler_przesun_powieksz = new Handler();
    private Handler mHandler_roboczy = new Handler();
    // zatrzymaj handler aktywacji
    public boolean stopAktywacjaRunnable = false;
    boolean wlaczona_edycja_trasy = false;
    int skok_przesunpowieksz = 0;
    double cxskp, cyskp;
    private int czas_odswiezenia_kompasu = 250;
    long ostatnie_odwiezenie = 0L;
    double kat_kompas = 0;
    double kat_kompas_rysuj = 0;
    double kat_kompas_rysuj_stary = 0;
    double kat_kompas_stary = 0;
    int kat_liczba_odczytow = 0;
    View linear_Reklama = null;
    boolean aktywacja = false;
    c_szyfruj szyfruj;
    Dialog dialog_finish;
    private SensorManager mSensorManager;
    // kat czujnika
    double kat_sensor;
    private MagAccelListener mMagAccel;
    private RotationVectorListener mRotationVector;

    private Matrix4 mRotationMatrix = new Matrix4();
    private OrientationCalculator mOrientationCalculator = new OrientationCalculatorImpl();
    /**
     * Filled by the orientation calculator on every rotation update. Only element 0 is read, as
     * the heading.
     */
    float mDerivedDeviceOrientation[] = { 0f, 0f, 0f };
    private int mDisplayRotation = 0;
    boolean zamykanie = false;
    // co drugie wywolanie przelicza dlugosc sciezki
    Boolean wyswietl_dlugosc = true;

    /**
     * Refreshes the text panels from the shared options. Each panel is written only when its
     * option is on, so disabled panels keep whatever text they had.
     */
    void wypelnij_panele() {
        // wypelnij panele informacyjne
        if (c_Opcje.wyswietlaj_panele_informacyjne) {
            if (c_Opcje.wyswietlaj_panel_predkosc) {
                // predkosc
                if (c_Opcje.gpsOpcje.gpsUstalonePolozenie() && c_Opcje.gpsOpcje.gpsWlacz == true) {
                    text_predkosc_wartosc.setText(String.format("%.1f", c_Opcje.gpsOpcje.kat_predkosc.z_predkosc));
                } else {
                    text_predkosc_wartosc.setText(String.format("%.1f", Double.valueOf(0)));
                }
            }
            if (c_Opcje.wyswietlaj_panel_wysokosc) {
                // wysokosc
                if (c_Opcje.gpsOpcje.gpsUstalonePolozenie() && c_Opcje.gpsOpcje.gpsWlacz == true) {
                    text_wysokosc_wartosc.setText(String.format("%.0f", c_Opcje.gpsOpcje.wysokosc));
                } else {
                    text_wysokosc_wartosc.setText(String.format("%.0f", Double.valueOf(0)));
                }
            }
            if (c_Opcje.wyswietlaj_panel_polozenie) {
                text_wysokosc_plozenie_szer.setText(c_Opcje.zwroc_polozenie_string(c_Opcje.mapaSzerokosc));
                text_wysokosc_plozenie_dl.setText(c_Opcje.zwroc_polozenie_string(c_Opcje.mapaDlugosc));
            }
        }
        // panel idz do
        if (c_Opcje.wyswietlaj_idz_do) {
            if (c_Opcje.gpsOpcje.punkty != null) {
                // Guards against a go-to index left over from a longer waypoint list.
                if (c_Opcje.gpsOpcje.punkty.punkty.size() > c_Opcje.numer_punktu_idz_do) {
                    double odleglosc = 0;
                    try {
                        c_punkty.waypoint punkt = c_Opcje.gpsOpcje.punkty.punkty.get(c_Opcje.numer_punktu_idz_do);
                        odleglosc = c_Opcje.dane_kalibracji.licz_odleglosc_metry(punkt.szerokosc, punkt.dlugosc,
                                c_Opcje.mapaSzerokosc, c_Opcje.mapaDlugosc);
                        // Above 9999 m the distance switches to km with one decimal, e.g. 12345 m
                        // shows "12.3". Up to that, whole metres are shown.
                        if (odleglosc > 9999) {
                            // wyraz w kilometrach
                            text_idzdo.setText(getString(R.string.kafelek_idzdo_km));
                            text_idzdo_wartosc.setText(String.format("%.1f", odleglosc / 1000));
                        } else {
                            // wyraz w metrach
                            text_idzdo.setText(getString(R.string.kafelek_idzdo_m));
                            text_idzdo_wartosc.setText(String.format("%.0f", odleglosc));
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        } else {
            // The distance to a cache is shown only when exactly one cache is selected. With none
            // or several, the track panel is refreshed instead.
            if (c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.size() == 1) {
                try {
                    double odleglosc = 0;
                    c_skrzynka skrzynka = c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.get(0);
                    odleglosc = c_Opcje.dane_kalibracji.licz_odleglosc_metry(skrzynka.szer, skrzynka.dl,
                            c_Opcje.mapaSzerokosc, c_Opcje.mapaDlugosc);
                    if (odleglosc > 9999) {
                        // wyraz w kilometrach
                        text_idzdo.setText(getString(R.string.kafelek_idzdo_km));
                        text_idzdo_wartosc.setText(String.format("%.1f", odleglosc / 1000));
                    } else {
                        // wyraz w metrach
                        text_idzdo.setText(getString(R.string.kafelek_idzdo_m));
                        text_idzdo_wartosc.setText(String.format("%.0f", odleglosc));
                    }
                } catch (Throwable e) {
                }
            } else {
                // panel dlugosci sciezki
                if (c_Opcje.gpsOpcje.rejestruj_sciezke) {
                    // The track length is recomputed only on every second call, because c_komputer
                    // walks the whole track each time.
                    if (wyswietl_dlugosc) {
                        c_komputer komputer = new c_komputer(getApplicationContext(), c_Opcje.gpsOpcje.sciezka);
                        komputer.licz_dlugosc();
                        double odleglosc = komputer.cala_odleglosc / 1000;
                        wyswietl_dlugosc = false;
                        // Below 99.999 km three decimals are shown, e.g. 1.234. Longer tracks drop
                        // to one decimal.
                        if (odleglosc < 99.999) {
                            text_dlugoscSladu_wartosc.setText(String.format("%.3f", odleglosc));
                        } else {
                            text_dlugoscSladu_wartosc.setText(String.format("%.1f", odleglosc));
                        }
                        double czas = komputer.czas_koncza - komputer.czas_poczatku;
                        double predkosc_srednia = 0;
                        // A zero or negative time span would divide by zero or give a negative
                        // speed, so the average is shown as 0.
                        if (czas <= 0) {
                            predkosc_srednia = 0;
                        } else {
                            // Treats the time span as milliseconds and converts it to hours,
                            // giving km/h. Example: 5 km over 3600000 ms is 1 h, shown as "5.00".
                            predkosc_srednia = (double) odleglosc / (double) (((double) czas / 1000) / 3600);
                        }
                        text_predkoscSladu_wartosc.setText(String.format("%.2f", predkosc_srednia));
                    } else {
                        wyswietl_dlugosc = true;
                    }

                }
            }
        }
    }

    /**
     * Animated move toward a point in 6 steps, one every 100 ms, then zooms in. A new animation
     * takes its target only when the step counter is 0. Later steps run through the runnable with
     * (0, 0), which does not change the target.
     */
    public void przesun_powieksz(double px, double py) {
        int max_skok = 6;
        double szer[] = new double[1];
        double dl[] = new double[1];
        if (skok_przesunpowieksz == 0) {
            cxskp = px;
            cyskp = py;
        }
        // powieksz strone
        if (skok_przesunpowieksz < max_skok) {
            // Each step moves by the remaining distance divided by the remaining steps, so the
            // last step lands exactly on the target. Example: from 100 to 40, every step moves 10
            // and step 6 ends at 40.
            double skx = ((double) pozycja_m_x - cxskp) / ((double) max_skok - skok_przesunpowieksz);
            double sky = ((double) pozycja_m_y - cyskp) / ((double) max_skok - skok_przesunpowieksz);
            pozycja_m_x = pozycja_m_x - skx;
            pozycja_m_y = pozycja_m_y - sky;
            c_Opcje.dane_kalibracji.licz_polozenie_w_stopniach(
                    px, py, szer, dl);
            c_Opcje.mapaDlugosc = dl[0];
            c_Opcje.mapaSzerokosc = szer[0];
            skok_przesunpowieksz++;
            mHandler_przesun_powieksz.postDelayed(przesun_powiekszRunnable, 100);
            widok.funkcja = 0;
            widok.invalidate();
        } else {
            // Once all steps are done, the panels are refreshed before the zoom.
            wypelnij_panele();
            powieksz();
        }

    }

    public Runnable przesun_powiekszRunnable = new Runnable() {
        @Override
        public void run() {
            przesun_powieksz(0, 0);
        }
    };

    /**
     * Redraw threshold for the compass. It starts at 3, the value used while the heading is
     * steady.
     */
    double roz = 3;

    public void gpsCheckStart() {
        //sprawdz czy gsp jest wlaczony przy starcie
        if (checkGpsStatus() == 0) {
            createGpsDisabledAlert();
        }
    }

    /**
     * Returns 0 when the GPS provider is off and 1 when it is on.
     */
    public int checkGpsStatus() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean statusOfGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!statusOfGPS) {
            return 0;
        } else {
            return 1;
        }
    }

    private void createGpsDisabledAlert() {
        final Dialog dialog = new Dialog(ja, R.style.KZAlertDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
        dialog.setContentView(R.layout.dialog_2b);
        dialog.setCancelable(true);
        LinearLayout LinearLayout_temat = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
        TextView TextView_wiadomosc = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
        TextView_wiadomosc.setText(R.string.gps_jest_wylaczony);
        ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);

        Button button_left = (Button) dialog.findViewById(R.id.button_left);
        button_left.setText(R.string.wlacz_gps);
        button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGpsOptions();
                dialog.cancel();
            }
        });
        Button button_right = (Button) dialog.findViewById(R.id.button_right);
        button_right.setText(R.string.text_anuluj);
        button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // The icon and title row are hidden, so only the message and the two buttons show.
        dialog.show();
        img.setVisibility(View.GONE);
        LinearLayout_temat.setVisibility(View.GONE);
    }

    private void showGpsOptions() {
        Intent gpsOptionsIntent = new Intent(
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(gpsOptionsIntent);
    }

    /**
     * Ads are loaded only when the app is not activated. adView stays null otherwise.
     */
    private void sprawdz_aktywacje_aplikacji_wlacz() {
        // sprawdz aktywacje aplikacji
        if (!szyfruj.KR_szyfr.aktywacja_aplikacji()) {
            // pokaz reklame
            linear_Reklama.setVisibility(View.VISIBLE);
            adView = (AdView) this.findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        }
    }

    private void sprawdz_aktywacje_aplikacji_wylacz() {
        // The flag makes the ad teardown run once. adView is null-checked because ads may never
        // have been loaded.
        if (aktywacja == false) {
            if (szyfruj.KR_szyfr.aktywacja_aplikacji()) {
                LinearLayout linLay = (LinearLayout) findViewById(R.id.linear_Reklama);
                linLay.setVisibility(View.GONE);
                if (adView != null)    adView.destroy();
                if (adView != null)    adView.setVisibility(View.GONE);
                aktywacja = true;
            }
        }

    }

    private AdView adView;


    /**
     * Stops GPS and downloads and replaces the shared cache, track, route and waypoint state with
     * empty objects. The static options can outlive this activity, so nothing should carry over.
     */
    public void zamknij_program() {
        c_Opcje.gpsOpcje.wylaczGPS();
        c_Opcje.pobierz_Opcje.wylacz_pobieranie();
        c_Opcje.geocachingOpcje.wylacz_pobieranie();
        c_Opcje.geocachingOpcje.lista_skrzynek = new ArrayList<dalvenor.kamap_pro.geocaching.c_skrzynka>();
        c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych = new ArrayList<dalvenor.kamap_pro.geocaching.c_skrzynka>();
        c_Opcje.geocachingOpcje.srodek_kesz = false;
        c_Opcje.geocachingOpcje.skrzynka_zaznaczona = null;

        c_Opcje.gpsOpcje.sciezka = new c_sciezka("paths/", "sciezka1", getApplicationContext());
        c_Opcje.gpsOpcje.trasa = new c_sciezka("road/", "droga1", getApplicationContext());
        c_Opcje.gpsOpcje.punkty = new c_punkty("waypoints/", "punkty", getApplicationContext());


        // All pending runnables are removed before finish, so none of them touches the view
        // afterwards. The stop flag covers an activation runnable that is already running.
        mHandler.removeCallbacks(gpsRunnable);
        mHandler_aktywacja.removeCallbacks(aktywacjaRunnable);
        mHandler_przesun_powieksz.removeCallbacks(przesun_powiekszRunnable);
        mHandler_roboczy.removeCallbacks(grafikaRunnable);
        stopAktywacjaRunnable = true;
        c_Opcje.zapiszOpcje(true);
        c_Opcje.zamknij = true;
        c_Opcje.zapiszOpcje(true);
        c_Opcje.zamknij = true;

        finish();
    }

    /**
     * An unactivated app gets the buy/register dialog. An activated one gets the plain exit
     * question.
     */
    private void zapytaj_finish_rejestruj() {
        if (!szyfruj.KR_szyfr.aktywacja_aplikacji()) {

            String tekst = "Chcesz u\u017cywa\u0107 programu KaMap Pro AN bez reklam?\n" +
                    "1. Kup numer seryjny programu,\n" +
                    "2. Zarejestruj program.\n\n" +
                    "Mo\u017cesz r\u00f3wnie\u017c w dalszym ci\u0105gu korzysta\u0107 z programu w obecnej formie lub " +
                    "pobra\u0107 wersje bez reklam KaMap AN.\n" +
                    "\u017byczymy udanego u\u017cytkowania.\n";
            dialog_finish = new Dialog(this, R.style.KZAlertDialogTheme);
            dialog_finish.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog_finish.getWindow().setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
            dialog_finish.setContentView(R.layout.main_finish_pytaj);

            dialog_finish.setTitle("Zamknij KaMap");
            TextView TextView_temat = (TextView) dialog_finish.findViewById(R.id.TextView_temat);
            TextView_temat.setText("Zamknij KaMap");
            TextView TextView_wiadomosc = (TextView) dialog_finish.findViewById(R.id.TextView_wiadomosc);
            TextView_wiadomosc.setText(tekst);
            // zamykanie stays true while an exit dialog is open. Every button clears it.
            zamykanie = true;
            Button button_wyjscie = (Button) dialog_finish.findViewById(R.id.button_wyjscie);
            button_wyjscie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zamykanie = false;
                    zamknij_program();
                }
            });
            Button button_anuluj = (Button) dialog_finish.findViewById(R.id.button_anuluj);
            button_anuluj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zamykanie = false;
                    dialog_finish.cancel();
                }
            });
            Button button_idz_do_sklepu = (Button) dialog_finish.findViewById(R.id.button_idz_do_sklepu);
            button_idz_do_sklepu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zamykanie = false;

                    dalvenor.kamap.rejestracja.c_szyfruj szyfruj_mapa = new dalvenor.kamap.rejestracja.c_szyfruj(getApplicationContext());
                    String idKlienta = szyfruj_mapa.KR_szyfr.pobierzIdKlienta();
                    // The checksum is the MD5 of the client id followed by two fixed strings. It
                    // is sent as Su next to Cl.
                    String suma = szyfruj_mapa.KR_szyfr.Md5Str(idKlienta + "SECRET_SALT_PLACEHOLDER" +
                            "APP_KEY_PLACEHOLDER");
                    String url_klucz = getString(R.string.kamap_zakup) + "APP_KEY_PLACEHOLDER" + "&Cl=" + idKlienta + "&Su=" + suma;
                    Bundle bundle = new Bundle();
                    bundle.putString("playURL", url_klucz);
                    Intent intent = new Intent(getApplicationContext(), c_act_www.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            Button button_rejestruj = (Button) dialog_finish.findViewById(R.id.button_rejestruj);
            button_rejestruj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zamykanie = false;
                    Intent intent = new Intent(getApplicationContext(), c_rejestracja_aplikacji.class);
                    startActivityForResult(intent, 22222);
                }
            });
            dialog_finish.show();

        } else {
            zapytaj_finish();
        }
    }

    private void zapytaj_finish() {
        zamykanie = true;
        final Dialog dialog = new Dialog(this, R.style.KZAlertDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
        dialog.setContentView(R.layout.dialog_2b);
        // Not cancelable, so the dialog can only close through a button, and that button always
        // resets zamykanie.
        dialog.setCancelable(false);
        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
        TextView TextView_temat = (TextView) dialog.findViewById(R.id.TextView_temat);
        TextView_temat.setText(R.string.text_wyjscie);
        TextView TextView_wiadomosc = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
        TextView_wiadomosc.setText(R.string.text_wyjscie_pytanie);

        ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);

        Button button_left = (Button) dialog.findViewById(R.id.button_left);
        button_left.setText(R.string.text_wyjscie);
        button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zamykanie = false;
                zamknij_program();
            }
        });
        Button button_right = (Button) dialog.findViewById(R.id.button_right);
        button_right.setText(R.string.text_anuluj);
        button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zamykanie = false;
                dialog.cancel();
            }
        });

        dialog.show();
        img.setVisibility(View.GONE);
    }

    /**
     * Listeners are removed first, so repeated calls never register twice. Only the accelerometer
     * and magnetometer pair is registered here.
     */
    private void startSensors() {
        mSensorManager.unregisterListener(mMagAccel);
        mSensorManager.unregisterListener(mRotationVector);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // getRotation exists from API 8. Older devices fall back to getOrientation.
        mDisplayRotation = Build.VERSION.SDK_INT >= 8
                ? display.getRotation()
                : display.getOrientation();

        // akcelerometr i pole magnetyczne
        mSensorManager.registerListener(mMagAccel,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(mMagAccel,
                mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_GAME);

        // The heading starts again from 0 after each restart of the sensors.
        kat_sensor = 0;
    }

    private void stopSensors() {
        mSensorManager.unregisterListener(mMagAccel);
        mSensorManager.unregisterListener(mRotationVector);
    }

    public void onSensorChanged(SensorEvent event) {
        kat_sensor = Math.round(event.values[0]);
        dodaj_wartosc_konta();
    }

    @Override
    public void onRotationUpdate(float[] newMatrix) {
        mRotationMatrix.set(newMatrix);
        mOrientationCalculator.getOrientation(mRotationMatrix, mDisplayRotation, mDerivedDeviceOrientation);
        // Moves the heading halfway toward the new reading, e.g. from 10 with a reading of 20 it
        // becomes 15.
        kat_sensor = kat_sensor + (0.5 * (mDerivedDeviceOrientation[0] - kat_sensor));
        dodaj_wartosc_konta();
    }

    /**
     * The compass angle follows the sensor only while the compass option is on. Route editing
     * forces it to 0 and overrides that.
     */
    public void dodaj_wartosc_konta() {
        if (c_Opcje.kompasWlacz) {
            kat_kompas = kat_sensor;
        }
        if (wlaczona_edycja_trasy) {
            kat_kompas = 0;
        }
    }

    /**
     * Smooths the drawn heading and redraws only when it has moved enough. Nothing happens while
     * GPS is off.
     */
    void licz_kat_rysuj(double kat_odczyt) {
        if (c_Opcje.gpsOpcje.gpsWlacz) {
            // Smoothing factor: 0.2 for the compass. With the compass off the given reading is
            // used with 0.5, so it follows faster.
            double mi = 0.20;
            // jesli kompas jest wylaczony
            if (!c_Opcje.kompasWlacz) {
                kat_kompas = kat_odczyt;
                mi = 0.50;
            }
            int roznica1 = 0;
            // The difference is cut to a whole number, e.g. 3.9 counts as 3.
            roznica1 = (int) Math.abs(roznica_katow(kat_kompas_stary, kat_kompas));
            kat_kompas_stary = kat_kompas;
            // A jump of 45 or more between two readings is not drawn. The old reading is still
            // replaced, so a jump that persists is accepted on the next call.
            if (roznica1 < 45) {
                // Moves the drawn angle by a fraction mi of the gap, e.g. with 0.2 a gap of 10
                // closes by 2 per call.
                kat_kompas_rysuj = normalizaca_kata(kat_kompas_rysuj + (roznica_katow(kat_kompas, kat_kompas_rysuj) * mi));
                int roznica = (int) Math.abs(roznica_katow(kat_kompas_rysuj_stary, kat_kompas_rysuj));
                long ost_ods = System.currentTimeMillis();
                // Hysteresis: a change above 3 lowers the threshold to 0.5 and uses 100 ms
                // refresh. A change of 0 (the only whole number below 0.5) raises it to 3 and 350
                // ms. Values in between keep the current setting.
                if (roznica > 3) {
                    roz = 0.5;
                    czas_odswiezenia_kompasu = 100;
                } else if (roznica < 0.5) {
                    roz = 3;
                    czas_odswiezenia_kompasu = 350;
                }
                // The last drawn angle is updated only on a redraw, so small changes add up until
                // they pass the threshold.
                if (roznica > roz) {
                    ostatnie_odwiezenie = ost_ods;
                    widok.funkcja = 4;
                    widok.invalidate();
                    kat_liczba_odczytow = 0;
                    kat_kompas_rysuj_stary = kat_kompas_rysuj;
                }
            }
        }
    }
}
