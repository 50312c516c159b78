package dalvenor.kamap_pro;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import dalvenor.kamap.c_mapa_data;
import dalvenor.kamap.d3.rotationvectorcompass.RotationUpdateDelegate;
import dalvenor.kamap.sciezka.c_act_trasy_zapisz;
import dalvenor.kamap_pro.menu.c_act_menuGlowne;
import dalvenor.kamap_pro.rejestraca.c_szyfruj;

public class c_act_kamap extends AppCompatActivity implements RotationUpdateDelegate
{
    /**
     * Static, so the loaded map is shared through the class rather than owned by one activity
     * instance.
     */
    public static c_mapa_data mapa;

    LinearLayout linearLayout_button_gumka, linearLayout_button_olowek, linearLayout_button_komiec, linearLayout_slide, linearLayout_button_pokaz_slider;
    LinearLayout linearLayout_dlugoscSladu, linearLayout_idzdo, linearLayout_polozenie, linearLayout_predkosc, linearLayout_wysokosc;
    Button button_koniec, button_olowek, button_gumka, button_gps, button_menu, button_mapa_napis;

    WidokMapa widok;
    Sterowanie sterowanie;
    c_act_kamap ja;

    c_Opcje opcje;

    c_szyfruj szyfruj;

    boolean przesuwajMapeGPS = true;
    public long momentPrzesuwajMapeGPS = 0L;
    public long okresPrzesuwajMapeGPS = 4000L;
    long licznik_wyszukania_najlepszej_mapy = 0L;
    boolean wlaczona_edycja_trasy = false;
    boolean wlaczone_rysowanie_trasy = false;

    public void odczytGPS()
    {
        try
        {

            // After the user moves the map, GPS following stays off until okresPrzesuwajMapeGPS
            // (4000 ms) has passed since momentPrzesuwajMapeGPS.
            if (przesuwajMapeGPS == false && System.currentTimeMillis() - momentPrzesuwajMapeGPS > okresPrzesuwajMapeGPS)
            {
                przesuwajMapeGPS = true;
            }

            // The view follows GPS only with a fix and following on, and never while the route is
            // being edited.
            if (c_Opcje.gpsOpcje.location != null && przesuwajMapeGPS == true && wlaczona_edycja_trasy == false)
            {

                double dlugosc = c_Opcje.gpsOpcje.dl_gpsOpcje;
                double szerokosc = c_Opcje.gpsOpcje.sz_gpsOpcje;

                c_Opcje.mapaDlugosc = dlugosc;
                c_Opcje.mapaSzerokosc = szerokosc;

                // Latitude goes before longitude here. The one-element arrays serve as output
                // parameters.
                c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku(pozycja_m_x_a, pozycja_m_y_a, szerokosc, dlugosc);
                pozycja_m_x = pozycja_m_x_a[0];
                pozycja_m_y = pozycja_m_y_a[0];

                // The heading on the picture is the GPS heading plus the map's calibrated
                // deviation.
                kat = c_Opcje.gpsOpcje.kat_predkosc.z_kat + c_Opcje.dane_kalibracji.kat_odchylenie_mapy;

                gpsUstalonePolozenie = true;

                if (c_Opcje.wyberaj_najdokladniejsze_mapy == true)
                {
                    // The search for the most detailed map runs at most once every 30000 ms. The
                    // map is reloaded only when the search reports a change.
                    if (System.currentTimeMillis() - licznik_wyszukania_najlepszej_mapy > 30000)
                    {
                        licznik_wyszukania_najlepszej_mapy = System.currentTimeMillis();
                        if (opcje.wyszukajMapeNajdokladniejsza(dlugosc, szerokosc) == true)
                            zaladuj_mape();
                    }
                }

                wypelnij_panele();

                widok.funkcja = 0;
                widok.invalidate();
            }
        }
        catch (Throwable e)
        {

        }
    }


    /**
     * 6000 ms.
     */
    public long czas_aktywacji = 1000 * 6;
    private Handler mHandler_aktywacja = new Handler();

    double pozycja_m_x=0, pozycja_m_y=0;
    /**
     * One-element output arrays reused on every position calculation.
     */
    double[] pozycja_m_x_a= new double[1], pozycja_m_y_a= new double[1];
    double kat=0;

    public void zaladuj_mape()
    {
        if (c_Opcje.zmianaMapy == true && c_Opcje.jestWybranaMapa)
        {
            try
            {
                c_Opcje.zaladuj_dane_kalibracji();
                mapa = new c_mapa_data();

                mapa.plik_mapy = c_Opcje.wybranaMapa.sciezka + c_Opcje.wybranaMapa.plik_mapy;

                mapa.wczytaj_mape();

                // kwadrat is copied from the newly loaded map.
                kwadrat = mapa.kwadrat;

                // The position is recomputed from the stored map centre with the new calibration,
                // so the view stays at the same geographic point.
                c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku(pozycja_m_x_a, pozycja_m_y_a,  c_Opcje.mapaSzerokosc, c_Opcje.mapaDlugosc );
                pozycja_m_x = pozycja_m_x_a[0];
                pozycja_m_y = pozycja_m_y_a[0];

                widok.funkcja = 0;

                button_mapa_napis.setText(c_Opcje.wybranaMapa.nazwa);

                // Paths, points, places, trips and gallery positions are recomputed only when the
                // map file changes. Reloading the same file keeps them as they are.
                if (!c_Opcje.wybranaMapa.plik_mapy.equals(c_Opcje.plik_mapy_tmp))
                {
                    c_Opcje.plik_mapy_tmp = c_Opcje.wybranaMapa.plik_mapy;

                    if (c_Opcje.gpsOpcje.sciezka != null) c_Opcje.gpsOpcje.sciezka.przelicz_sciezke();
                    if (c_Opcje.gpsOpcje.trasa != null) c_Opcje.gpsOpcje.trasa.przelicz_sciezke();
                    if (c_Opcje.gpsOpcje.punkty != null) c_Opcje.gpsOpcje.punkty.przelicz_punkty();
                    if (c_Opcje.miejsca != null) {c_Opcje.miejsca.przelicz_miejsca(); pokaz_guzik_info();}
                    if (c_Opcje.wycieczkiOpcje != null) c_Opcje.wycieczkiOpcje.przelicz_wycieczki();
                    if (c_Opcje.galeryOpcje != null)
                    {
                        c_Opcje.galeryOpcje.calculateLocations();
                        pokaz_guzik_aparat_wyswietlanie();
                    }

                    pokaz_guzik_legenda();
                    pokaz_guzik_3d();
                    pokaz_guzik_aparat();

                    c_Opcje.alt = null; c_Opcje.alt_wybranaMapa = c_Opcje.wybranaMapa;
                    // When aktywacja() returns false, aktywacjaRunnable is posted once per map
                    // file change, after czas_aktywacji milliseconds.
                    if (szyfruj.KR_szyfr.aktywacja() == false)
                    {
                        mHandler_aktywacja.postDelayed(aktywacjaRunnable, czas_aktywacji);
                    }
                }
                blad_otwarcia_mapy = 0;

                widok.invalidate();
                sterowanie.invalidate();

            }
            catch (Throwable e)
            {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.blad_otwarcia_mapy, Toast.LENGTH_LONG);
                toast.show();

                c_Opcje.wybranaMapa = c_Opcje.bazowaMapa;
                blad_otwarcia_mapy ++;

                // Only the first failure retries, with the base map. A failing base map raises the
                // counter to 2 and stops the recursion. A successful load resets it to 0.
                if (blad_otwarcia_mapy == 1)
                {
                    c_Opcje.zaladujMape(0);
                    zaladuj_mape();
                }
            }
        }
    }


    int nr_zoom=0;
    double mnoznik=1;
    int powiekszenie = 100; //Wielkosc powiekszenia


    public double zwroc_polozenie_w_wartosciach_bezwzglednych_x(int poz_x)
    {
        // Relative x is the pixel divided by the width of the current zoom level's image, e.g. 250
        // / 1000 = 0.25. Needs mapa loaded and nr_zoom within mapa.powiekszenia.
        double pozycja_m_x = ((double) poz_x ) / mapa.powiekszenia[nr_zoom].szer_obraz;
        return pozycja_m_x;
    }

    public double zwroc_polozenie_w_wartosciach_bezwzglednych_y(int poz_y)
    {

        // Y is flipped, because picture rows grow downwards, and it is divided by the image width,
        // not the height, so both axes share one unit. Example: width 1000, height 800, poz_y 200
        // gives (800 - 200) / 1000 = 0.6.
        double pozycja_m_y = (-1d * (double) poz_y + mapa.powiekszenia[nr_zoom].wys_obraz)  / mapa.powiekszenia[nr_zoom].szer_obraz;
        return pozycja_m_y;
    }

    public int zwroc_polozenie_w_pikselach_na_rysunku_x(double poz_m_x)
    {
        int pozycja_x = (int) ((mapa.powiekszenia[nr_zoom].szer_obraz ) * poz_m_x );

        return pozycja_x;
    }

    public int zwroc_polozenie_w_pikselach_na_rysunku_y(double poz_m_y)
    {
        // Inverse of the relative-y conversion: 0.6 with width 1000 and height 800 gives -(600 -
        // 800) = 200. The cast truncates toward zero.
        int pozycja_y = (int) ((-1) * ((mapa.powiekszenia[nr_zoom].szer_obraz ) * poz_m_y - mapa.powiekszenia[nr_zoom].wys_obraz) ) ;

        return pozycja_y;
    }


    int kwadrat;
    boolean gpsUstalonePolozenie = false;


    /**
     * Zoom ladder: 2, 5, 10, 40, 70, 100, 120, 140. Below 100 each step moves nr_zoom toward 0,
     * never below it. From 100 up only mnoznik changes and nr_zoom stays the same.
     */
    public void powieksz() //Powiekszenie przyblizenia
    {

        if (powiekszenie ==2)
        {
            if (nr_zoom>0) nr_zoom--;

            powiekszenie=5;
            mnoznik=1.00;
        }
        else
            if (powiekszenie ==5)
            {
                if (nr_zoom>0) nr_zoom--;
                powiekszenie =10;
                mnoznik=1.00;
            }
            else
                if (powiekszenie ==10)
                {
                    if (nr_zoom>0) nr_zoom--;
                    powiekszenie =40;
                    mnoznik=1.00;
                }
                else
                    if (powiekszenie ==40)
                    {
                        if (nr_zoom>0) nr_zoom--;
                        powiekszenie =70;
                        mnoznik=1.00;
                    }
                    else
                        if (powiekszenie ==70)
                        {
                            if (nr_zoom>0) nr_zoom--;
                            powiekszenie =100;
                            mnoznik=1.00;
                        }
                        else
                            if (powiekszenie ==100)
                            {
                                powiekszenie =120;
                                mnoznik=0.50;
                            }
                            else
                                if (powiekszenie ==120)
                                {
                                    // 140 is reached only on screens with density above 1.
                                    // Otherwise the zoom stays at 120.
                                    final float dip = ja.getResources().getDisplayMetrics().density;

                                    if (dip>1)
                                    {
                                        powiekszenie =140;
                                        mnoznik=0.50;
                                    }
                                    else
                                    {
                                        powiekszenie =120;
                                        mnoznik=0.50;
                                    }
                                }
                                else
                                    if (powiekszenie ==140)
                                    {
                                        // At 140 the level stays the same and mnoznik drops to
                                        // 0.25. Zooming out from here goes to 120 and mnoznik 0.5.
                                        powiekszenie =140;
                                        mnoznik=0.25;
                                    }
                                    else
                                    {
                                        powiekszenie =100;
                                        mnoznik=1.00;
                                    }


        widok.funkcja = 0;
        widok.invalidate();
        sterowanie.invalidate();
    }

    /**
     * This is the reverse of the ladder in powieksz. nr_zoom never goes above mapa.l_przyblizen -
     * 1. At 2 nothing changes, but the views still redraw.
     */
    public void pomniejsz() //pomniejszenie przyblizenia
    {

        if (powiekszenie ==140)
        {
            powiekszenie =120; mnoznik=0.5;
        }
        else
        if (powiekszenie ==120)
        {
            powiekszenie =100; mnoznik=1;
        }
        else
        if (powiekszenie ==100)
        {
            // The map must be loaded, because l_przyblizen is read from it.
            if (nr_zoom<mapa.l_przyblizen-1) nr_zoom++;

            powiekszenie =70; mnoznik=1;
        }
        else
            if (powiekszenie ==70)
            {
                if (nr_zoom<mapa.l_przyblizen-1) nr_zoom++;

                powiekszenie =40; mnoznik=1;
            }
                else
                if (powiekszenie ==40)
                {
                    if (nr_zoom<mapa.l_przyblizen-1) nr_zoom++;

                    powiekszenie =10; mnoznik=1;
                }
                else
                    if (powiekszenie ==10)
                    {
                        if (nr_zoom<mapa.l_przyblizen-1) nr_zoom++;
                        powiekszenie =5;
                        mnoznik=1.00;
                    }
                    else
                        if (powiekszenie ==5)
                        {
                            if (nr_zoom<mapa.l_przyblizen-1) nr_zoom++;
                            powiekszenie =2;
                            mnoznik=1.00;
                        }
                            else
                                if (powiekszenie ==2)
                                {
                                }
                                else
                                {
                                    powiekszenie =100;
                                    mnoznik=1.00;
                                }

        widok.funkcja = 0;
        widok.invalidate();
        sterowanie.invalidate();
    }


    public void zaladujMmenu()
    {
        Intent intent = new Intent(getApplicationContext(), c_act_menuGlowne.class);
        startActivity(intent);
    }

    public void wlacz_edycje_trasy()
    {
        button_olowek.setVisibility(View.VISIBLE);
        button_gumka.setVisibility(View.VISIBLE);
        button_koniec.setVisibility(View.VISIBLE);

        schowaj_guzik_info();
        schowaj_guzik_legenda();
        schowaj_guzik_3d();
        schowaj_guzik_aparat();
        schowaj_guzik_usypiania();

        linearLayout_button_olowek.setVisibility(View.VISIBLE);
        linearLayout_button_gumka.setVisibility(View.VISIBLE);
        linearLayout_button_komiec.setVisibility(View.VISIBLE);

        linearLayout_slide.setVisibility(View.GONE);
        linearLayout_button_pokaz_slider.setVisibility(View.GONE);

        button_gps.setVisibility(View.GONE);
        button_menu.setVisibility(View.GONE);

        button_mapa_napis.setVisibility(View.GONE);

        if (c_Opcje.gpsOpcje.trasa == null)
        {

        }
        // Editing starts with drawing off and the pencil deselected. Drawing has to be turned on
        // before taps add points.
        wlaczona_edycja_trasy = true;
        wlaczone_rysowanie_trasy = false;
        wlaczone_rysowanie_trasy = false;

        button_olowek.setSelected(false);
        linearLayout_button_olowek.setSelected(false);

    }


    public void wylacz_edycje_trasy()
    {
        button_olowek.setVisibility(View.GONE);
        button_gumka.setVisibility(View.GONE);
        button_koniec.setVisibility(View.GONE);

        linearLayout_button_olowek.setVisibility(View.GONE);
        linearLayout_button_gumka.setVisibility(View.GONE);
        linearLayout_button_komiec.setVisibility(View.GONE);

        pokaz_guzik_info();
        pokaz_guzik_legenda();
        pokaz_guzik_3d();
        pokaz_guzik_aparat();
        pokaz_guzik_usypiania();

        linearLayout_slide.setVisibility(View.GONE);
        linearLayout_button_pokaz_slider.setVisibility(View.VISIBLE);

        button_gps.setVisibility(View.VISIBLE);
        button_menu.setVisibility(View.VISIBLE);

        button_mapa_napis.setVisibility(View.VISIBLE);

        // Called before the null check below, so trasa is expected to be non-null here.
        c_Opcje.gpsOpcje.trasa.ZapisTempZPamieci();

        wlaczona_edycja_trasy = false;
        wlaczone_rysowanie_trasy = false;

        // The save prompt appears only when the edited route has at least one point.
        if (c_Opcje.gpsOpcje.trasa != null && c_Opcje.gpsOpcje.trasa.sciezka.size() > 0)
        {
            final Dialog dialog = new Dialog(ja, R.style.KZAlertDialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
            dialog.setContentView(R.layout.dialog_2b);
            dialog.setCancelable(true);

            LinearLayout LinearLayout_temat = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
            TextView TextView_wiadomosc = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
            TextView_wiadomosc.setText(R.string.trasa_czy_zapisac);

            ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);

            Button button_left = (Button) dialog.findViewById(R.id.button_left);
            button_left.setText(R.string.zapisz);
            button_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), c_act_trasy_zapisz.class);
                    // Request code 1111 identifies the save screen's result.
                    c_act_kamap.this.startActivityForResult(intent, 1111);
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

            dialog.show();

            // These elements are hidden only after show().
            img.setVisibility(View.GONE);
            LinearLayout_temat.setVisibility(View.GONE);
        }

    }

    public void dodaj_punk_trasy(int x, int y)
    {
        try
        {
            // Points are added only while editing is on and drawing is enabled. Editing alone does
            // not let taps add points.
            if (c_Opcje.gpsOpcje.trasa != null && wlaczona_edycja_trasy == true && wlaczone_rysowanie_trasy == true)
            {
                double[] szer = new double[1];
                double[] dl = new double[1];

                // On an empty path the tapped point gets an extra point before it, offset by 3
                // pixels on both axes. The tapped point is then added last.
                if (c_Opcje.gpsOpcje.trasa.sciezka.size() != 0)
                {
                    double x_m = widok.zwroc_polozenie_w_wartosciach_wzglednych_z_ekranu_x(x);
                    double y_m = widok.zwroc_polozenie_w_wartosciach_wzglednych_z_ekranu_y(y);
                    c_Opcje.dane_kalibracji.licz_polozenie_w_stopniach(x_m, y_m, szer, dl);
                    // Dodaj takes longitude before latitude. Altitude is always 0 and the time is
                    // the moment of the tap.
                    c_Opcje.gpsOpcje.trasa.Dodaj(dl[0],szer[0], 0,x_m, y_m, (long) System.currentTimeMillis());
                }
                else
                {
                        // pierwszy punkt trasy: dodawany jest punkt pomocniczy przesuniety o 3 piksele
                        double x_m = widok.zwroc_polozenie_w_wartosciach_wzglednych_z_ekranu_x(x + 3);
                        double y_m = widok.zwroc_polozenie_w_wartosciach_wzglednych_z_ekranu_y(y + 3);
                        c_Opcje.dane_kalibracji.licz_polozenie_w_stopniach(x_m, y_m, szer, dl);
                        c_Opcje.gpsOpcje.trasa.Dodaj(dl[0], szer[0], 0,x_m, y_m, (long) System.currentTimeMillis());

                        x_m = widok.zwroc_polozenie_w_wartosciach_wzglednych_z_ekranu_x(x);
                        y_m = widok.zwroc_polozenie_w_wartosciach_wzglednych_z_ekranu_y(y);
                        c_Opcje.dane_kalibracji.licz_polozenie_w_stopniach(x_m, y_m, szer, dl);
                        c_Opcje.gpsOpcje.trasa.Dodaj(dl[0], szer[0], 0,x_m, y_m, (long) System.currentTimeMillis());
                }
            }
        }
        catch (Throwable e)
        {

        }
    }

    public void usun_punk_trasy()
    {
        // Removing from an empty route does nothing and does not redraw.
        if (c_Opcje.gpsOpcje.trasa != null && c_Opcje.gpsOpcje.trasa.sciezka.size() > 0)
        {
            c_Opcje.gpsOpcje.trasa.Usun();
            widok.funkcja = 0;
            widok.invalidate();
        }
    }

    public void wyswietl_panele()
    {
        if (c_Opcje.wyswietlaj_panele_informacyjne == false)
        {
            linearLayout_predkosc.setVisibility(View.GONE);
            linearLayout_wysokosc.setVisibility(View.GONE);
            linearLayout_polozenie.setVisibility(View.GONE);
        }
        else
        {
            if (c_Opcje.wyswietlaj_panel_predkosc == false)
                linearLayout_predkosc.setVisibility(View.GONE);
            else
                linearLayout_predkosc.setVisibility(View.VISIBLE);

            if (c_Opcje.wyswietlaj_panel_wysokosc == false)
                linearLayout_wysokosc.setVisibility(View.GONE);
            else
                linearLayout_wysokosc.setVisibility(View.VISIBLE);

            if (c_Opcje.wyswietlaj_panel_polozenie == false)
                linearLayout_polozenie.setVisibility(View.GONE);
            else
                linearLayout_polozenie.setVisibility(View.VISIBLE);
        }

        // The go-to panel is shown when the option is on or when exactly one cache is selected.
        if (c_Opcje.wyswietlaj_idz_do == false && c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.size() != 1 )
            linearLayout_idzdo.setVisibility(View.GONE);
        else
            linearLayout_idzdo.setVisibility(View.VISIBLE);

        // The track length panel depends on the go-to panel's visibility set just above, so this
        // order must stay. It shows only when go-to is hidden and the path is being recorded.
        if (linearLayout_idzdo.getVisibility() == View.GONE && c_Opcje.gpsOpcje.rejestruj_sciezke)
            linearLayout_dlugoscSladu.setVisibility(View.VISIBLE);
        else
            linearLayout_dlugoscSladu.setVisibility(View.GONE);

        wypelnij_panele();
    }


    int blad_otwarcia_mapy = 0;
}
