package dalvenor.kamap_pro;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import java.util.ArrayList;
import dalvenor.kamap.c_mapa_data;
import dalvenor.kamap.d3.rotationvectorcompass.RotationUpdateDelegate;
import dalvenor.kamap.miejsca.c_miejsca;
import dalvenor.kamap.sciezka.c_punkty;
import dalvenor.kamap.spolecznosciowe.Photo;
import dalvenor.kamap.wycieczki.c_wycieczkiOpcje;

public class c_act_kamap extends AppCompatActivity implements RotationUpdateDelegate
{
    /**
     * Static, so one map is shared by every instance of this activity.
     */
    public static c_mapa_data mapa; //dane mapy w kamap

    double pozycja_m_x = 0; //biezaca pozycja w metrach
    double pozycja_m_y = 0; //biezaca pozycja w metrach
    double kat = 0;
    int kwadrat = 0;  //margines bitmapy pomocniczej z kazdej strony
    int nr_zoom = 0;
    /**
     * 1.0 means no scaling. Other values apply only when nr_zoom <= 0.
     */
    double mnoznik = 1.0;

    /**
     * Only 2, 5, 10, 40, 70, 100, 120 and 140 change the icon size.
     */
    int powiekszenie = 100;

    boolean gpsUstalonePolozenie = false;
    boolean przesuwajMapeGPS = true; //kiedy GPS dokonuje pomiaru, przesuwaj mape w miejsce pomiaru
    boolean wlaczona_edycja_trasy = false; //tryb edycji trasy - nie rysuje strzalki polozenia

// obrot mapy
    int kat_obrotu_mapy = 0;
    double kat_kompas_rysuj = 0;
    /**
     * Holds the creation time. Map rotation waits until more than 1500 ms past this value.
     */
    long czas_opoznienia = System.currentTimeMillis();

    public class WidokMapa extends View
    {
        Bitmap bmp; //BITMAPA GLOWNA OBSZAR MAPY
        Bitmap bitmap_foto; //ikona zdjecia na mapie
        ArrayList<Bitmap> bitmap_znaczniki = new ArrayList<>();
        ArrayList<Bitmap> bitmap_znacznikiWycieczki = new ArrayList<>();

        int b_witok_szer; //szerokosc bitmapy glownej
        int b_witok_wys;  //wysokosc Bitmapy

        int witok_szer; //szerokosc widoku
        int witok_wys;  //wysokosc widoku
        int przesun_x; //o ile przesunac orginalna mape
        int przesun_y;
        int poz_x = 0, poz_y = 0; //biezaca pozycja piksela mapy w bitmapie
        int funkcja = 0;
        //(gdy funkcja_zmiana==true funkcja wraca do 0)
        //0 i 1 rysuj mape
        //2 zrob tylko czesciowe przesuniecie
        //3 rysuj mape i pozostaw funkcje 3
        //4 rysuj bez przesuniecia

        Boolean funkcja_zmiana = false;
        Boolean zatrzymaj_rysowanie=false;
        boolean dziala = true; //czy rysowac

        //WSPOLRZEDNE WZGLEDNE KRAWEDZI EKRANU
        double wzg_min_x = 0;
        double wzg_min_y = 0;
        double wzg_max_x = 0;
        double wzg_max_y = 0;

        //RYSOWAC CZY ZATRZYMAC RYSOWANIE
        @Override
        protected void onDraw(Canvas plotno)
        {
            super.onDraw(plotno);
            // When stopped, only super.onDraw runs and the map is not painted.
            if(zatrzymaj_rysowanie==false) {
                // A pending change always wins: funkcja drops to 0 before dispatch, even from mode
                // 3.
                if (funkcja_zmiana) {
                    funkcja_zmiana = false;
                    funkcja = 0;
                }
                // Any failure ends the frame silently, with no log.
                try {
                    //obrot mapy wzgledem srodka ekranu
                    boolean obr = false;
                    if (dziala)
                    {
                        long czas_terazniejszy = System.currentTimeMillis();
                        // Rotation needs ObracajMape, GPS enabled and more than 1500 ms past
                        // czas_opoznienia. In every other case the angle is zeroed and the canvas
                        // is not rotated.
                        if (c_Opcje.ObracajMape && c_Opcje.gpsOpcje.gpsWlacz && czas_terazniejszy - czas_opoznienia > 1500) {
                            if (c_Opcje.kompasWlacz) {
                                // The angle is negated so the map turns against the heading. The
                                // cast truncates toward zero, so heading 30.7 plus offset 2 gives
                                // -32.
                                kat_obrotu_mapy = (int) -(kat_kompas_rysuj + c_Opcje.dane_kalibracji.kat_odchylenie_mapy);
                            }  //obrot na podstawie kompasu
                            else {
                                kat_obrotu_mapy = (int) -(c_Opcje.gpsOpcje.kat_predkosc.kat_kompas_rysuj + c_Opcje.dane_kalibracji.kat_odchylenie_mapy);
                            } //obrot na podstawie predkosci GPS
                            obr = true;
                            plotno.save();
                            plotno.rotate(kat_obrotu_mapy, witok_szer / 2, witok_wys / 2);
                        } else kat_obrotu_mapy = 0;

                        {
                            if (funkcja == 0) {
                                rysujMape(plotno);
                                funkcja = 0;
                            }
                            if (funkcja == 1) {
                                rysujMape(plotno); //normalny rysuj mape
                                funkcja = 0;
                            }
                            if (funkcja == 2) {
                                rysujPrzesunMape(plotno, przesun_x, przesun_y); //szybszy rysuj mape
                                funkcja = 0;
                            }
                            // Mode 3 is the only mode that keeps itself, so every frame does a
                            // full redraw until funkcja_zmiana resets it to 0.
                            if (funkcja == 3) {
                                rysujMape(plotno); //normalny rysuj mape
                                funkcja = 3;
                            }
                            if (funkcja == 4) {
                                rysujPrzesunMape(plotno, 0, 0);
                                funkcja = 0;
                            }
                        }


                        //przerysuj ikonke podrozowania
                        if (gpsUstalonePolozenie && przesuwajMapeGPS && wlaczona_edycja_trasy == false) {
                            rysuj_strzalke(kat, plotno);
                        }
                        if (obr) {
                            plotno.restore();
                        }
                    }
                } catch (Throwable e) {
                }
            }
        }

        /**
         * Full redraw order: fill bmp, paint overlays into it, copy it to the canvas, then
         * recompute the screen edges before drawing markers, because marker culling reads them.
         */
        public void rysujMape(Canvas plotno)
        {
            //zapisz polozenie srodka mapy w stopniach
            double szer[]=new double[1];
            double dl[]=new double[1];
            // Side effect: every full redraw stores the current map centre, in degrees, into
            // c_Opcje.
            c_Opcje.dane_kalibracji.licz_polozenie_w_stopniach(pozycja_m_x, pozycja_m_y,szer, dl);
            c_Opcje.mapaDlugosc=dl[0];
            c_Opcje.mapaSzerokosc=szer[0];
            //ZAMIEN POZYCJE W METRACH NA POZYCJE W PIKSELACH
            poz_x = zwroc_polozenie_w_pikselach_na_rysunku_x(pozycja_m_x);
            poz_y = zwroc_polozenie_w_pikselach_na_rysunku_y(pozycja_m_y);

            //wypelnij bitmape(kwadrat)
            wypelnij_bitmape(poz_x, poz_y, nr_zoom, bmp);

            //rysuj dodatki
            rysujDodatki(bmp);
            //przekopiuj rysunek mapy z pomocniczej bitmapy na ekran
            //tworzenie pomniejszonego/ powiekszonego obrazu

            if(nr_zoom <= 0 && mnoznik!=1.0)
            {
                // Half of the amount by which the padded bitmap exceeds the view. Example:
                // b_witok_szer 800, kwadrat 100 and witok_szer 720 give (800 + 200 - 720) / 2 =
                // 140. With sr 500 and mnoznik 0.5, dx = (360 + 140) * 0.5 = 250, so 500 source
                // pixels fill 1000 destination pixels. A mnoznik below 1 therefore enlarges the
                // map and one above 1 shrinks it.
                int marg_x = (b_witok_szer + kwadrat * 2 - witok_szer) / 2;
                int marg_y = (b_witok_wys + kwadrat * 2 - witok_wys) / 2;
                android.graphics.Rect rec_des = new android.graphics.Rect(-marg_x, -marg_y, witok_szer + marg_x, witok_wys + marg_y);
                int sr=(b_witok_szer + kwadrat * 2)/2;
                int dx=(int)((witok_szer / 2 + marg_x)*mnoznik);
                int dy=(int)((witok_wys / 2 + marg_y)*mnoznik);
                android.graphics.Rect rec_src = new android.graphics.Rect(sr-dx, sr-dy, sr+dx, sr+dy);
                plotno.drawBitmap(bmp, rec_src, rec_des, null); //rysuj na glownej
            }
            else
            {
                plotno.drawBitmap(bmp, -(bmp.getWidth() - witok_szer) / 2, -(bmp.getHeight() - witok_wys) / 2, null);//rysuj na glownej
            }
            //ZAZNACZ OBSZAR ODLAMKA RYSUNKU MAPY W WSPOLRZEDNYCH WZGLEDNYCH

            oblicz_krawedzie_ekranu_wzgledne();
            //rysuj zdjecia dolaczone do mapy
            rysujZdjecia(plotno, 0, 0);
            //RYSUJ MIEJSCA
            rysujMiejsca(plotno, 0, 0);
            rysujPunktyWycieczki(plotno, 0, 0);

        }

        /**
         * The last filled bmp is only shifted, with no refill and no overlay redraw. White shows
         * wherever the shifted bitmap leaves the view uncovered. In the unscaled branch the edge
         * bounds are not recomputed, so marker culling uses the previous values.
         */
        public void rysujPrzesunMape(Canvas plotno, int przesun_x, int przesun_y) {
            plotno.drawColor(Color.WHITE);
            //przeskaluj obrazek do widocznej czesci ekranu i przesun o przesuniecie
            if (nr_zoom <= 0 && mnoznik != 1.0) {
                int marg_x = (b_witok_szer + kwadrat * 2 - witok_szer) / 2;
                int marg_y = (b_witok_wys + kwadrat * 2 - witok_wys) / 2;
                android.graphics.Rect rec_des = new android.graphics.Rect(-marg_x, -marg_y, witok_szer + marg_x, witok_wys + marg_y);
                int sr = (b_witok_szer + kwadrat * 2) / 2;
                int dx = (int) ((witok_szer / 2 + marg_x) * mnoznik);
                int dy = (int) ((witok_wys / 2 + marg_y) * mnoznik);
                // The source window moves against the drag. The shift is in bitmap pixels before
                // scaling, so the on-screen move is przesun / mnoznik. Example: przesun_x 10 at
                // mnoznik 0.5 moves the map 20 px.
                android.graphics.Rect rec_src = new android.graphics.Rect(sr - dx - przesun_x, sr - dy - przesun_y, sr + dx - przesun_x, sr + dy - przesun_y);
                plotno.drawBitmap(bmp, rec_src, rec_des, null); //rysuj na glownej
                //ZAZNACZ OBSZAR ODLAMKA RYSUNKU MAPY W WSPOLRZEDNYCH WZGLEDNYCH
                oblicz_krawedzie_ekranu_wzgledne();
            } else {
                // This offset equals the centring in rysujMape when bmp is b_witok_szer + 2 *
                // kwadrat wide.
                plotno.drawBitmap(bmp,
                        przesun_x - (b_witok_szer + kwadrat * 2 - witok_szer) / 2,
                        przesun_y - (b_witok_wys + kwadrat * 2 - witok_wys) / 2, null);//rysuj na glownej
            }

            //rysuj zdjecia dolaczone do mapy
            rysujZdjecia(plotno, przesun_x, przesun_y);
            //RYSUJ MIEJSCA
            rysujMiejsca(plotno, przesun_x, przesun_y);
            rysujPunktyWycieczki(plotno, przesun_x, przesun_y);
        }

        //rysuj ikonki zdjec na mapie
        public void rysujZdjecia(Canvas plotno, int ruch_x, int ruch_y) {
            if (c_Opcje.wyswietlaj_zdjecia) {
                //RYSOWANIE TYLKO ZNACZNIKOW W OBSZARZE PIKSELI OBRAZU NA EKRANIE
                double dx = (wzg_max_x - wzg_min_x) / 3.0;
                double dy = (wzg_max_y - wzg_min_y) / 3.0;

                double wysokosc_wzgledna=(double)mapa.powiekszenia[nr_zoom].wys_obraz/ (double)mapa.powiekszenia[nr_zoom].szer_obraz ;
                for (Photo foto : c_Opcje.galeryOpcje.photoList) {
                    if (foto.widoczny_na_mapie) {
                        double mx = foto.polozenie_X;
                        double my = foto.polozenie_Y;
                        //tylko prostokat mapy
                        if (mx > 0 && mx < 1 && my > 0 && my < wysokosc_wzgledna) {
                            if ((mx > wzg_min_x - dx) && (mx < wzg_max_x)) {
                                if ((my > wzg_min_y - dy) && (my < wzg_max_y)) {
                                    rysujPojedynczeZdjecie(plotno, ruch_x, ruch_y, mx, my);
                                }
                            }
                        }
                    }
                }
            }
        }

        //rysuj pojedyncza ikonke zdjecia na mapie
        public void rysujPojedynczeZdjecie(Canvas plotno, int ruch_x, int ruch_y, double pol_x, double pol_y) {
            try {
                int bw = bmp.getWidth();
                int bh = bmp.getHeight();
                //POLOZENIE LEWEGO GORNEGO ROGU MAPY W BITMAPIE WZGLEDEM SRODKA BITMAPY
                int przesun_x = (bw - witok_szer) / 2;
                int przesun_y = (bh - witok_wys) / 2;

                // Relative position to drawing pixels to bitmap pixels, then made view-relative by
                // the margin and moved by the drag.
                int bx = polozenie_na_bitmapie_x(zwroc_polozenie_w_pikselach_na_rysunku_x(pol_x)) - przesun_x + ruch_x;
                int by = polozenie_na_bitmapie_y(zwroc_polozenie_w_pikselach_na_rysunku_y(pol_y)) - przesun_y + ruch_y;


                //kompensacja skalowania
                if (nr_zoom <= 0 && mnoznik != 1.0) {
                    // Scale compensation: the view is drawn enlarged or shrunk by 1/mnoznik around
                    // its centre, so the icon position is scaled and then re-centred. Example:
                    // witok_szer 720 and mnoznik 0.5 give (1440 - 720) / 2 = 360, so bx 100
                    // becomes 200 - 360 = -160, which is off screen to the left.
                    bx = (int) (bx / mnoznik) - ((int) (witok_szer / mnoznik) - witok_szer) / 2;
                    by = (int) (by / mnoznik) - ((int) (witok_wys / mnoznik) - witok_wys) / 2;
                }
                Bitmap bitmap = bitmap_foto;

                int mbw = bitmap.getWidth();
                int mbh = bitmap.getHeight();
                //NARYSUJ WYCINEK
                android.graphics.Rect rec_src = new android.graphics.Rect(0, 0, mbw, mbh);
                int mbw_s = oblicz_szerokosc_ikony_foto();
                int mbh_s = mbw_s;
                // The point is the icon's bottom-left corner. The icon is square, with its side
                // taken from the width formula.
                android.graphics.Rect rec_dest = new android.graphics.Rect(bx, by - mbh_s, bx + mbw_s, by);
                plotno.drawBitmap(bitmap, rec_src, rec_dest, null); //rysuj na glownej

            } catch (Throwable e)
            {
                Log.v("bitmap", "bitmap");
            }

        }
        public void rysujPunktyWycieczki(Canvas plotno, int ruch_x, int ruch_y)
        {
            // Trip points share the photo visibility flag. No separate switch is read here.
            if (c_Opcje.wyswietlaj_zdjecia && c_Opcje.wycieczkiOpcje.wycieczka != null) {
                //RYSOWANIE TYLKO ZNACZNIKOW W OBSZARZE PIKSELI OBRAZU NA EKRANIE
                double dx = (wzg_max_x - wzg_min_x) / 3.0;
                double dy = (wzg_max_y - wzg_min_y) / 3.0;

                double wysokosc_wzgledna = (double) mapa.powiekszenia[nr_zoom].wys_obraz / (double) mapa.powiekszenia[nr_zoom].szer_obraz;
                for ( c_wycieczkiOpcje.c_punkt_wycieczki miejsce : c_Opcje.wycieczkiOpcje.wycieczka.punkty ) {
                        double mx = miejsce.polozenie_X;
                        double my = miejsce.polozenie_Y;
                        //tylko prostokat mapy
                        if (mx > 0 && mx < 1 && my > 0 && my < wysokosc_wzgledna) {
                            if ((mx > wzg_min_x - dx) && (mx < wzg_max_x)) {
                                if ((my > wzg_min_y - dy) && (my < wzg_max_y)) {
                                    rysujPunktWycieczki(plotno, ruch_x, ruch_y ,miejsce.typ, mx, my);
                                }
                            }
                        }
                    }
            }
        }

        //rysuj pojedyncza ikonke punktu wycieczki na mapie
        public void rysujPunktWycieczki(Canvas plotno, int ruch_x, int ruch_y, int numer_bitmapy, double pol_x, double pol_y)
        {
            try {
                int bw = bmp.getWidth();
                int bh = bmp.getHeight();
                //POLOZENIE LEWEGO GORNEGO ROGU MAPY W BITMAPIE WZGLEDEM SRODKA BITMAPY
                int przesun_x = (bw - witok_szer) / 2;
                int przesun_y = (bh - witok_wys) / 2;

                //zmien polozenia na wspolrzedne bitmapy centralnej
                int bx = polozenie_na_bitmapie_x(zwroc_polozenie_w_pikselach_na_rysunku_x(pol_x)) - przesun_x + ruch_x;
                int by = polozenie_na_bitmapie_y(zwroc_polozenie_w_pikselach_na_rysunku_y(pol_y)) - przesun_y + ruch_y;


                //kompensacja skalowania
                if (nr_zoom <= 0 && mnoznik != 1.0) {
                    bx = (int) (bx / mnoznik) - ((int) (witok_szer / mnoznik) - witok_szer) / 2;
                    by = (int) (by / mnoznik) - ((int) (witok_wys / mnoznik) - witok_wys) / 2;
                }
                // typ indexes the trip marker list. An index outside the list throws, the catch
                // only logs, and the point is not drawn.
                Bitmap bitmap = bitmap_znacznikiWycieczki.get(numer_bitmapy);

                int mbw = bitmap.getWidth();
                int mbh = bitmap.getHeight();
                //NARYSUJ WYCINEK
                android.graphics.Rect rec_src = new android.graphics.Rect(0, 0, mbw, mbh);
                // Trip icons take their size from place marker 0, not from their own bitmap.
                int mbw_s = oblicz_szerokosc_ikony_miejsca();
                int mbh_s = mbw_s;
                android.graphics.Rect rec_dest = new android.graphics.Rect(bx, by - mbh_s, bx + mbw_s, by);
                plotno.drawBitmap(bitmap, rec_src, rec_dest, null); //rysuj na glownej

            } catch (Throwable e) {
                Log.v("bitmap", "bitmap");
            }

        }

//rysuj miejsca
public void rysujMiejsca(Canvas plotno, int ruch_x, int ruch_y) {
    //RYSOWANIE TYLKO ZNACZNIKOW W OBSZARZE PIKSELI OBRAZU NA EKRANIE
    if (c_Opcje.rysuj_miejsca && c_Opcje.wyswietlaj_zdjecia) {
        double dx = (wzg_max_x - wzg_min_x) / 3.0;
        double dy = (wzg_max_y - wzg_min_y) / 3.0;

        //wspolrzedne maksymalne ekranu wzgledne - musza miescic sie w obrazie rzeczywistym
        double wysokosc_wzgledna = (double) mapa.powiekszenia[nr_zoom].wys_obraz / (double) mapa.powiekszenia[nr_zoom].szer_obraz;
        for (c_miejsca.c_miejsce miejsce : c_Opcje.miejsca.miejsca_lista) {
            // Only places with typ 0 are drawn.
            if (miejsce.typ == 0) {
                double mx = miejsce.polozenie_X;
                double my = miejsce.polozenie_Y;
                //tylko prostokat mapy
                if (mx > 0 && mx < 1 && my > 0 && my < wysokosc_wzgledna) {
                    if ((mx > wzg_min_x - dx) && (mx < wzg_max_x)) {
                        if ((my > wzg_min_y - dy) && (my < wzg_max_y)) {
                            rysujPojedynczeMiejsce(plotno, ruch_x, ruch_y, miejsce.rodzaj, mx, my);
                        }
                    }
                }
            }
        }
    }
    }
    //rysuj pojedyncza ikonke miejsca na mapie
    public void rysujPojedynczeMiejsce(Canvas plotno, int ruch_x, int ruch_y, int numer_bitmapy, double pol_x, double pol_y)
    {
        try {
            int bw = bmp.getWidth();
            int bh = bmp.getHeight();
            //POLOZENIE LEWEGO GORNEGO ROGU MAPY W BITMAPIE WZGLEDEM SRODKA BITMAPY
            int przesun_x = (bw - witok_szer) / 2;
            int przesun_y = (bh - witok_wys) / 2;

            //zmien polozenia na wspolrzedne bitmapy centralnej
            int bx = polozenie_na_bitmapie_x(zwroc_polozenie_w_pikselach_na_rysunku_x(pol_x)) - przesun_x + ruch_x;
            int by = polozenie_na_bitmapie_y(zwroc_polozenie_w_pikselach_na_rysunku_y(pol_y)) - przesun_y + ruch_y;


            //kompensacja skalowania
            if (nr_zoom <= 0 && mnoznik != 1.0) {
                bx = (int) (bx / mnoznik) - ((int) (witok_szer / mnoznik) - witok_szer) / 2;
                by = (int) (by / mnoznik) - ((int) (witok_wys / mnoznik) - witok_wys) / 2;
            }
            // rodzaj indexes the place marker list. An index outside the list throws and the place
            // is skipped after logging.
            Bitmap bitmap = bitmap_znaczniki.get(numer_bitmapy);
            int mbw = bitmap.getWidth();
            int mbh = bitmap.getHeight();
            //NARYSUJ WYCINEK
            android.graphics.Rect rec_src = new android.graphics.Rect(0, 0, mbw, mbh);
            int mbw_s = oblicz_szerokosc_ikony_miejsca();
            int mbh_s = mbw_s;
            android.graphics.Rect rec_dest = new android.graphics.Rect(bx, by - mbh_s, bx + mbw_s, by);
            plotno.drawBitmap(bitmap, rec_src, rec_dest, null); //rysuj na glownej
        } catch (Throwable e)
        {    Log.v("bitmap", "bitmap");}
    }

    //szerokosc ikony miejsca zalezna od powiekszenia
    public int oblicz_szerokosc_ikony_miejsca()
    {
        double wspl_pow = 1;
        // Only these powiekszenie values shrink the icon. Any other value keeps the full width.
        // Example: a 64 px marker at 100 gives (int)(64 * 0.45) = 28 px.
        if (powiekszenie == 2) wspl_pow = 0.14;
        else if (powiekszenie == 5) wspl_pow = 0.18;
        else if (powiekszenie == 10) wspl_pow = 0.24;
        else if (powiekszenie == 40) wspl_pow = 0.3;
        else if (powiekszenie == 70) wspl_pow = 0.4;
        else if (powiekszenie == 100) wspl_pow = 0.45;
        else if (powiekszenie == 120) wspl_pow = 0.7;
        else if (powiekszenie == 140) wspl_pow = 1.0;
        // Throws when bitmap_znaczniki is empty. Both callers catch it, so no icon is drawn.
        return (int) (bitmap_znaczniki.get(0).getWidth() * wspl_pow);
    }

    //szerokosc ikony zdjecia zalezna od powiekszenia
    public int oblicz_szerokosc_ikony_foto()
    {
        double wspl_pow = 1;
        if (powiekszenie == 2) wspl_pow = 0.14;
        else if (powiekszenie == 5) wspl_pow = 0.18;
        else if (powiekszenie == 10) wspl_pow = 0.24;
        else if (powiekszenie == 40) wspl_pow = 0.3;
        else if (powiekszenie == 70) wspl_pow = 0.4;
        else if (powiekszenie == 100) wspl_pow = 0.45;
        else if (powiekszenie == 120) wspl_pow = 0.7;
        else if (powiekszenie == 140) wspl_pow = 1.0;

        return (int) (bitmap_foto.getWidth() * wspl_pow);
    }

    /**
     * Overlays are painted into bmp itself, so they become part of the cached image and move with
     * it during shift-only redraws. Later calls paint over earlier ones, which puts sciezka on
     * top.
     */
    public void rysujDodatki(Bitmap bitmapa)
    {
        //RYSOWANIE NA BITMAPIE

        Canvas canvas = new Canvas ( bitmapa );

        rysuj_idz_do(canvas, c_Opcje.gpsOpcje.punkty, c_Opcje.numer_punktu_idz_do, c_Opcje.wyswietlaj_idz_do); //rysuj linie od srodka bitmapy do wybranego punktu
        //GEOCACHING
        rysuj_geocache(canvas, c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych, c_Opcje.rysuj_punkty); //rysuj zaznaczone skrzynki
        //SZLAKI WYCIECZKOWE
        rysuj_wszystkie_szlaki(canvas);
        //TRASA I PUNKTY
        rysujSciezkeWycieczki(canvas);
        rysuj_sciezke(canvas, c_Opcje.gpsOpcje.trasa, c_Opcje.kolor_trasy,false, c_Opcje.rysuj_sciezke);
        rysuj_punkty(canvas, c_Opcje.gpsOpcje.punkty, c_Opcje.rysuj_punkty);
        rysuj_sciezke(canvas, c_Opcje.gpsOpcje.sciezka, c_Opcje.kolor_sciezki,false, c_Opcje.rysuj_sciezke);
    }
    //RYSUJ LINIE NA MAPIE OD SRODKA BITMAPY DO WSKAZANEGO PUNKTU
    private void rysuj_idz_do(Canvas canvas, c_punkty punkty, int nr_punkt, boolean rysuj_idz_do)
    {

        // The index must be below the list size, and the flag must be on.
        if(true==rysuj_idz_do && punkty!=null && punkty.punkty.size()>(nr_punkt))
            try {


                //kolor czerwony
                Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
                pen.setColor(0xffff0000);
                pen.setStyle(android.graphics.Paint.Style.STROKE);
                pen.setStrokeWidth((float) 1.5);
                pen.setAlpha(255);

                //pobranie punktu idz do
             c_punkty.waypoint punkt1 = punkty.punkty.get(nr_punkt);
                //zmien polozenia na wspolrzedne bitmapy centralnej


                int bx = polozenie_na_bitmapie_x(zwroc_polozenie_w_pikselach_na_rysunku_x(punkt1.polozenie_X));
                int by = polozenie_na_bitmapie_y(zwroc_polozenie_w_pikselach_na_rysunku_y(punkt1.polozenie_Y));
                // The line ends at the bitmap centre, which is the current map position.
                int pbx = canvas.getWidth() / 2;
                int pby = canvas.getHeight() / 2;

                canvas.drawLine(bx, by, pbx, pby, pen);

            } catch (Throwable e)
            {
            }
    }
}
}
