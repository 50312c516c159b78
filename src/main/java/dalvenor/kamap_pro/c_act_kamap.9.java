package dalvenor.kamap_pro;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import java.util.ArrayList;
import java.util.Iterator;
import dalvenor.kamap.d3.rotationvectorcompass.RotationUpdateDelegate;
import dalvenor.kamap.miejsca.c_miejsca;
import dalvenor.kamap.sciezka.c_punkty;
import dalvenor.kamap.sciezka.c_sciezka;
import dalvenor.kamap_pro.geocaching.c_skrzynka;

public class c_act_kamap extends AppCompatActivity implements RotationUpdateDelegate {

    c_act_kamap ja;

    /**
     * The default of 1.0 leaves track-point markers at full size; only values below 1 shrink them.
     */
    double mnoznik = 1.0;

    public class WidokMapa extends View {

        /**
         * View height and width, used to size the track-point markers.
         */
        int witok_wys, witok_szer;

        private void rysuj_geocache(Canvas canvas, ArrayList<c_skrzynka> lista_skrzynek, boolean rysuj_punkty) {
            if (rysuj_punkty) {
                if (lista_skrzynek != null && lista_skrzynek.size() > 0) {
                    // Any exception while drawing stops the remaining caches but is swallowed
                    // here, so the guide line below is still attempted.
                    try {
                        Paint pen = new Paint(); //do rysowania linii krzyza
                        Paint pen2 = new Paint(Paint.ANTI_ALIAS_FLAG);//do kolorow skrzynek
                        pen2.setColor(Color.GREEN);
                        pen.setColor(Color.BLUE);
                        pen.setStyle(Paint.Style.STROKE);
                        pen2.setStyle(Paint.Style.STROKE);
                        pen.setStrokeWidth(1.5f);
                        pen2.setStrokeWidth(2.0f);
                        pen2.setAntiAlias(true);
                        pen2.setAlpha(200);

                        Paint tpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        tpaint.setColor(Color.BLUE);
                        tpaint.setStrokeWidth(1.5f);
                        tpaint.setAntiAlias(true);
                        Paint tpaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                        tpaint2.setColor(Color.WHITE);
                        tpaint.setStrokeWidth(1.5f);
                        tpaint2.setAntiAlias(false);
                        tpaint2.setAlpha(200);

                        double screenDensity = ja.getResources().getDisplayMetrics().density;
                        // Every density above 1.0 is clamped to 1.2, so markers and labels stop
                        // growing on high-density screens. Densities at or below 1.0 are used as
                        // they are.
                        if (screenDensity > 1.0) screenDensity = 1.2;
                        int ramie;
                        if (witok_wys > witok_szer) ramie = witok_wys / 45;
                        else ramie = witok_szer / 45;


                        // The marker half-size comes from density alone. With the cap above it is
                        // 10 px at density 1, 12 px on any denser screen and 7 px at 0.75.
                        ramie = (int) (10 * screenDensity);
                        int przes = ramie + 2; //przesuniecie napisu
                        int przes2 = 1;//przesuniecie pomocnicz

                        // Label size is 16 px at density 1 and (int)(16 * 1.2) = 19 px on any
                        // denser screen.
                        int text_size = (int) (16 * screenDensity);
                        tpaint.setTextSize(text_size);
                        tpaint2.setTextSize(text_size);

                        for (c_skrzynka skrzynka : lista_skrzynek) {
                            // typ_int 0 to 4 gives green, red, magenta, yellow or gray for the
                            // square. Any other value falls back to light gray.
                            if (skrzynka.typ_int == 0) pen2.setColor(Color.GREEN);
                            else if (skrzynka.typ_int == 1) pen2.setColor(Color.RED);
                            else if (skrzynka.typ_int == 2) pen2.setColor(Color.MAGENTA);
                            else if (skrzynka.typ_int == 3) pen2.setColor(Color.YELLOW);
                            else if (skrzynka.typ_int == 4) pen2.setColor(Color.GRAY);
                            else pen2.setColor(Color.LTGRAY);

                            // Map coordinates go first to picture pixels and then to the bitmap
                            // position. The second call takes the first one's output, so the two
                            // calls cannot be swapped.
                            int bx = zwroc_polozenie_w_pikselach_na_rysunku_x(skrzynka.polozenie_X);
                            int by = zwroc_polozenie_w_pikselach_na_rysunku_y(skrzynka.polozenie_Y);
                            bx = polozenie_na_bitmapie_x(bx);
                            by = polozenie_na_bitmapie_y(by);
                            // The square is 2 * ramie wide. The cross arms stop 3 px short of the
                            // centre and 2 px inside the square, so the centre pixel stays
                            // visible.
                            canvas.drawRect(bx - ramie, by - ramie, bx + ramie, by + ramie, pen2);
                            canvas.drawLine(bx - 3, by, bx - ramie + 2, by, pen);
                            canvas.drawLine(bx + 3, by, bx + ramie - 2, by, pen);
                            canvas.drawLine(bx, by - 3, bx, by - ramie + 2, pen);
                            canvas.drawLine(bx, by + 3, bx, by + ramie - 2, pen);
                            // Labels start 3 px right of and 4 px below the marker centre. przes
                            // then lowers them by another ramie + 2 so they clear the square.
                            bx += 3;

                            String nazwa = skrzynka.nazwa;
                            by += 4;
                            // The two white copies are shifted one pixel diagonally each way. They
                            // are drawn before the blue text so they sit under it as a halo; drawn
                            // after, they would cover the label.
                            drawMultiline(canvas, nazwa, bx - przes2, by + przes + przes2, tpaint2);
                            drawMultiline(canvas, nazwa, bx + przes2, by + przes - przes2, tpaint2);
                            drawMultiline(canvas, nazwa, bx, by + przes, tpaint);
                        }
                    } catch (Throwable ignored) {

                    }
                    // Reached whenever drawing is on and the list is non-empty, even if the loop
                    // above failed part way.
                    rysuj_idz_do_geocache(canvas, lista_skrzynek);//do sciezki
                }
            }
        }


        /**
         * Splits the text on whitespace and packs words greedily while the current line length
         * plus the next word stays at or under 15. The joining space is not counted. At most 2
         * lines are drawn and any leftover words are dropped. Example: "Old Mill Bridge Cache"
         * gives "Old Mill Bridge" (8 + 6 = 14) and then "Cache". The split runs outside the try,
         * so a null string throws to the caller.
         */
        public void drawMultiline(Canvas canvas, String str, int x, int y, Paint paint) {
            String[] tab = str.split("\\s+");

            int il_wierszy_max = 2;
            int wiersze = 0;
            try {
                int pos = 0;
                do {
                    String line = tab[pos++];
                    while (pos < tab.length && (line.length() + tab[pos].length() <= 15))
                        line = line + " " + tab[pos++];
                    canvas.drawText(line, x, y, paint);
                    // ascent() is negative, so this moves down by the full text height (ascent
                    // plus descent) before the next line.
                    y += (int) (-paint.ascent() + paint.descent());
                    wiersze++;
                } while (pos < tab.length && wiersze < il_wierszy_max);
            } catch (Throwable throwable) {

            }
        }

        /**
         * rysuje linii pomocnicza - od lokalizacji uzytkownika do geocache
         * @param canvas - odwolanie do bitmap
         * @param lista_skrzynek - lista skrzynek do zaznaczenia
         */
        private void rysuj_idz_do_geocache(Canvas canvas, ArrayList<c_skrzynka> lista_skrzynek) {
            // The guide line is drawn only when exactly one cache is listed. It runs from that
            // cache to the centre of the canvas.
            if (lista_skrzynek.size() == 1) {
                try {
                    c_skrzynka skrzynka = lista_skrzynek.get(0);
                    Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
                    pen.setColor(Color.RED);
                    pen.setStyle(Paint.Style.STROKE);
                    pen.setStrokeWidth(1.5f);
                    pen.setAlpha(255);
                    int bx = zwroc_polozenie_w_pikselach_na_rysunku_x(skrzynka.polozenie_X);
                    int by = zwroc_polozenie_w_pikselach_na_rysunku_y(skrzynka.polozenie_Y);
                    bx = polozenie_na_bitmapie_x(bx);
                    by = polozenie_na_bitmapie_y(by);
                    int pbx = canvas.getWidth() / 2;
                    int pby = canvas.getHeight() / 2;
                    canvas.drawLine(bx, by, pbx, pby, pen);
                } catch (Throwable ignored) {

                }
            }
        }

        /**
         * Rysuje punkty z tracks
         * @param canvas
         * @param punkty
         * @param rysuj_punkty
         */
        private void rysuj_punkty(Canvas canvas, c_punkty punkty, boolean rysuj_punkty) {
            if (rysuj_punkty) {
                if (punkty == null) return;
                int liczba_punktow = punkty.punkty.size();
                if (liczba_punktow > 0) {
                    try {
                        Paint pen = new Paint();
                        Paint pen2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                        pen2.setColor(Color.RED);
                        pen.setColor(Color.GREEN);
                        pen.setStyle(Paint.Style.STROKE);
                        pen2.setStyle(Paint.Style.STROKE);
                        pen.setStrokeWidth(1.5f);
                        pen2.setStrokeWidth(5.0f);
                        pen2.setAntiAlias(true);
                        pen2.setAlpha(150);
                        pen.setAlpha(255);

                        Paint tpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        tpaint.setColor(Color.BLUE);
                        tpaint.setStrokeWidth(1.5f);
                        tpaint.setAntiAlias(true);
                        Paint tpaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                        tpaint2.setColor(Color.WHITE);
                        tpaint.setStrokeWidth(1.5f);
                        tpaint2.setAntiAlias(true);
                        tpaint2.setAlpha(200);

                        int ramie;
                        // The marker arm is 1/40 of the shorter view side, e.g. 27 px on a 1080 x
                        // 1920 view. It stays 0 while witok_wys and witok_szer are 0.
                        if (witok_wys > witok_szer) ramie = witok_szer / 40;
                        else ramie = witok_wys / 40;
                        // Only multipliers below 1 shrink the marker, by the factor (1 - mnoznik),
                        // truncated to int. For example, mnoznik 0.25 turns 27 into 20, and values
                        // near 1 shrink it toward 0.
                        if (mnoznik < 1.0) ramie *= (1.0 - mnoznik);
                        int przes = ramie + 2; //przesuniecie napisu
                        int przes2 = 2;//przesuniecie pomocnicz
                        tpaint.setTextSize((int) (ramie * 1.5));
                        tpaint2.setTextSize((int) (ramie * 1.5));

                        double screenDensity = ja.getResources().getDisplayMetrics().density;
                        if (screenDensity > 1.0) screenDensity = 1.2;
                        int text_size = (int) (16 * screenDensity);
                        tpaint.setTextSize(text_size);
                        tpaint2.setTextSize(text_size);

                        for (c_punkty.waypoint poz : punkty.punkty) {
                            int bx = zwroc_polozenie_w_pikselach_na_rysunku_x(poz.polozenie_X);
                            int by = zwroc_polozenie_w_pikselach_na_rysunku_y(poz.polozenie_Y);
                            bx = polozenie_na_bitmapie_x(bx);
                            by = polozenie_na_bitmapie_y(by);
                            // The thick translucent red strokes are 2 px longer and go first. The
                            // thin green cross drawn next lies on top with a red rim.
                            canvas.drawLine(bx, by, bx - ramie - 2, by, pen2);
                            canvas.drawLine(bx, by, bx + ramie + 2, by, pen2);
                            canvas.drawLine(bx, by, bx, by - ramie - 2, pen2);
                            canvas.drawLine(bx, by, bx, by + ramie + 2, pen2);
                            canvas.drawLine(bx, by, bx - ramie, by, pen);
                            canvas.drawLine(bx, by, bx + ramie, by, pen);
                            canvas.drawLine(bx, by, bx, by - ramie, pen);
                            canvas.drawLine(bx, by, bx, by + ramie, pen);
                            bx += 3;
                            // Uses the same white-halo-then-blue order as the cache labels, but
                            // the name is drawn on a single line with no wrapping.
                            canvas.drawText(poz.nazwa, bx - przes2, by + przes + przes2, tpaint2);//Cien
                            canvas.drawText(poz.nazwa, bx + przes2, by + przes - przes2, tpaint2);//Cien
                            canvas.drawText(poz.nazwa, bx, by + przes, tpaint);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        }

        /**
         * rysuje nagranie trasy
         * @param canvas
         * @param kolor
         * @param skrocony
         * @param rysuj_sciezke
         */
        private void rysuj_sciezke(Canvas canvas, c_sciezka sciezka, int kolor, boolean skrocony, boolean rysuj_sciezke) {
            if (rysuj_sciezke) {
                if (sciezka == null) return;
                Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
                Paint pen2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                if (kolor == 0) {
                    pen.setColor(Color.BLACK);
                    pen2.setColor(Color.BLUE);
                } else if (kolor == 1) {
                    pen.setColor(Color.GREEN);
                    pen2.setColor(Color.BLUE);
                } else if (kolor == 2) {
                    pen.setColor(Color.BLUE);
                    pen2.setColor(Color.RED);
                }

                // Colours 3 to 5 set only pen2, and for them the thin pen is never drawn, so the
                // track is a single wide translucent line. Any value outside 0 to 5 leaves the
                // Paint default colour in place.
                if (kolor == 3) {
                    pen2.setColor(Color.GREEN);
                } else if (kolor == 4) {
                    pen2.setColor(Color.BLUE);
                } else if (kolor == 5) {
                    pen2.setColor(Color.RED);
                }

                // For colours below 3, a 1.5 px line is drawn over a 5 px line at alpha 120.
                // Otherwise only the 5 px line is drawn, at alpha 170.
                if (kolor < 3) {
                    pen.setStyle(Paint.Style.STROKE);
                    pen2.setStyle(Paint.Style.STROKE);
                    pen.setStrokeWidth(1.5f);
                    pen2.setStrokeWidth(5.0f);
                    pen.setAntiAlias(true);
                    pen2.setAntiAlias(true);
                    pen2.setAlpha(120);
                } else {
                    pen2.setStyle(Paint.Style.STROKE);
                    pen2.setStrokeWidth(5.0f);
                    pen2.setAntiAlias(true);
                    pen2.setAlpha(170);
                }

                int bx,by;
                if (!skrocony) {
                    // A path needs at least two points to draw anything.
                    if (sciezka.sciezka.size() > 1) {
                        int liczba_sciezki2 = sciezka.sciezka.size() - 10;
                        int pbx, pby, i = 0;
                        Iterator iterator = sciezka.sciezka.iterator();
                        // The first point is read here to seed pbx and pby, and then again as the
                        // iterator's first element.
                        c_sciezka.punkt_sciezki poz = (c_sciezka.punkt_sciezki) sciezka.sciezka.get(0);
                        pbx = zwroc_polozenie_w_pikselach_na_rysunku_x(poz.polozenie_X);
                        pbx = polozenie_na_bitmapie_x(pbx);
                        pby = zwroc_polozenie_w_pikselach_na_rysunku_y(poz.polozenie_Y);
                        pby = polozenie_na_bitmapie_y(pby);
                        while (iterator.hasNext()) {
                            i++;
                            poz = (c_sciezka.punkt_sciezki) iterator.next();
                            bx = zwroc_polozenie_w_pikselach_na_rysunku_x(poz.polozenie_X);
                            bx = polozenie_na_bitmapie_x(bx);
                            by = zwroc_polozenie_w_pikselach_na_rysunku_y(poz.polozenie_Y);
                            by = polozenie_na_bitmapie_y(by);
                            int odl_biezaca_X = Math.abs(bx - pbx);
                            int odl_biezaca_Y = Math.abs(by - pby);
                            // A segment is drawn only when the new point lies more than 4 px from
                            // the last drawn point on either axis, or is among the last 10 points.
                            // Skipped points leave pbx and pby unchanged, so small steps add up
                            // until they cross 4 px. The first pass compares point 0 with itself,
                            // so it is skipped unless the path has 10 points or fewer.
                            if ((odl_biezaca_X > 4 || odl_biezaca_Y > 4) || i > liczba_sciezki2) {
                                canvas.drawLine(pbx, pby, bx, by, pen2);
                                if (kolor < 3) canvas.drawLine(pbx, pby, bx, by, pen);
                                pbx = bx;
                                pby = by;
                            }
                        }

                    }
                }
                else{
                    if (sciezka.sciezka.size() > 1) {
                        int liczba_sciezki1 = sciezka.sciezka.size() - 1000;
                        int liczba_sciezki2 = sciezka.sciezka.size() - 10;
                        int skok = 10;
                        int pbx, pby, i = 0;
                        Iterator iterator = sciezka.sciezka.iterator();
                        c_sciezka.punkt_sciezki poz = (c_sciezka.punkt_sciezki) sciezka.sciezka.get(0);
                        pbx = zwroc_polozenie_w_pikselach_na_rysunku_x(poz.polozenie_X);
                        pbx = polozenie_na_bitmapie_x(pbx);
                        pby = zwroc_polozenie_w_pikselach_na_rysunku_y(poz.polozenie_Y);
                        pby = polozenie_na_bitmapie_y(pby);
                        while (iterator.hasNext()) {
                            i++;
                            poz = (c_sciezka.punkt_sciezki) iterator.next();
                            // In shortened mode only every tenth point is examined, except that
                            // the last 1000 points are all examined. Because i counts from 1, the
                            // sampled points are list indexes 9, 19, 29 and so on. For 5000 points
                            // that gives 400 sampled points plus the final 1000.
                            if (i % skok == 0 || i > liczba_sciezki1) {
                                bx = zwroc_polozenie_w_pikselach_na_rysunku_x(poz.polozenie_X);
                                bx = polozenie_na_bitmapie_x(bx);
                                by = zwroc_polozenie_w_pikselach_na_rysunku_y(poz.polozenie_Y);
                                by = polozenie_na_bitmapie_y(by);
                                int odl_biezaca_X = Math.abs(bx - pbx);
                                int odl_biezaca_Y = Math.abs(by - pby);
                                if ((odl_biezaca_X > 4 || odl_biezaca_Y > 4) || i > liczba_sciezki2) {
                                    canvas.drawLine(pbx, pby, bx, by, pen2);
                                    if (kolor < 3) canvas.drawLine(pbx, pby, bx, by, pen);
                                    pbx = bx;
                                    pby = by;
                                }
                            }
                        }
                    }

                }
            }
        } //rysuj_sciezke

        /**
         * Rysuje sciezke wycieczki
         * @param canvas
         */
        private void rysujSciezkeWycieczki(Canvas canvas) {
            // Drawn only when wyswietlaj_zdjecia is on and the current trip has a non-empty path.
            // rysuj_sciezke is checked only after that.
            if (!c_Opcje.wyswietlaj_zdjecia) return;
            if (c_Opcje.wycieczkiOpcje.wycieczka == null) return;
            if (c_Opcje.wycieczkiOpcje.wycieczka.sciezka == null) return;
            if (c_Opcje.wycieczkiOpcje.wycieczka.sciezka.sciezka.size() <= 0) return;

            // The colour index is fixed at 5, which takes the final branch below: an 8 px blue
            // band at alpha 100 under a 1.8 px red line.
            int kolor=5;
            boolean skrocony=false;
            boolean rysuj_sciezke = c_Opcje.rysuj_sciezke;
            c_sciezka sciezka = c_Opcje.wycieczkiOpcje.wycieczka.sciezka;
            if (rysuj_sciezke) {
                if (sciezka == null) return;
                Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
                Paint pen2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                if (kolor == 0) {
                    pen2.setColor(Color.GRAY);
                    pen.setColor(Color.RED);
                } else if (kolor == 1) {
                    pen2.setColor(Color.DKGRAY);
                    pen.setColor(Color.GREEN);
                } else if (kolor == 2) {
                    pen2.setColor(Color.WHITE);
                    pen.setColor(Color.BLUE);
                } else if (kolor == 3) {
                    pen2.setColor(Color.DKGRAY);
                    pen.setColor(Color.YELLOW);
                } else if (kolor == 4) {
                    pen2.setColor(Color.GRAY);
                    pen.setColor(Color.BLACK);
                } else {
                    pen2.setColor(Color.BLUE);
                    pen.setColor(Color.RED);
                }

                pen.setStyle(Paint.Style.STROKE);
                pen2.setStyle(Paint.Style.STROKE);
                pen.setStrokeWidth(1.8f);
                pen2.setStrokeWidth(8f);
                pen.setAntiAlias(true);
                pen2.setAntiAlias(true);
                pen2.setAlpha(100);

                int bx,by;
                if (!skrocony) {
                    if (sciezka.sciezka.size() > 1) {
                        int liczba_sciezki2 = sciezka.sciezka.size() - 10;
                        int pbx, pby, i = 0;
                        Iterator iterator = sciezka.sciezka.iterator();
                        c_sciezka.punkt_sciezki poz = (c_sciezka.punkt_sciezki) sciezka.sciezka.get(0);
                        pbx = zwroc_polozenie_w_pikselach_na_rysunku_x(poz.polozenie_X);
                        pbx = polozenie_na_bitmapie_x(pbx);
                        pby = zwroc_polozenie_w_pikselach_na_rysunku_y(poz.polozenie_Y);
                        pby = polozenie_na_bitmapie_y(pby);
                        while (iterator.hasNext()) {
                            i++;
                            poz = (c_sciezka.punkt_sciezki) iterator.next();
                            bx = zwroc_polozenie_w_pikselach_na_rysunku_x(poz.polozenie_X);
                            bx = polozenie_na_bitmapie_x(bx);
                            by = zwroc_polozenie_w_pikselach_na_rysunku_y(poz.polozenie_Y);
                            by = polozenie_na_bitmapie_y(by);
                            int odl_biezaca_X = Math.abs(bx - pbx);
                            int odl_biezaca_Y = Math.abs(by - pby);
                            if ((odl_biezaca_X > 4 || odl_biezaca_Y > 4) || i > liczba_sciezki2) {
                                canvas.drawLine(pbx, pby, bx, by, pen2);
                                canvas.drawLine(pbx, pby, bx, by, pen);//czerwone
                                pbx = bx;
                                pby = by;
                            }
                        }

                    }
                }
            }
        }

        /**
         * Draws a trail as a wide band at alpha 120 under a 2.5 px coloured line. kolor 0 to 4
         * pick fixed colour pairs, and any other value gives red on dark gray.
         */
        private void rysuj_szlak (Canvas canvas,c_sciezka sciezka, int kolor, boolean skrocony,boolean rysuj_sciezke) {
            if (rysuj_sciezke) {
                if (sciezka == null) return;
                Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
                Paint pen2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                if (kolor == 0) {
                    pen2.setColor(Color.GRAY);
                    pen.setColor(Color.RED);
                } else if (kolor == 1) {
                    pen2.setColor(Color.DKGRAY);
                    pen.setColor(Color.GREEN);
                } else if (kolor == 2) {
                    pen2.setColor(Color.WHITE);
                    pen.setColor(Color.BLUE);
                } else if (kolor == 3) {
                    pen2.setColor(Color.DKGRAY);
                    pen.setColor(Color.YELLOW);
                } else if (kolor == 4) {
                    pen2.setColor(Color.GRAY);
                    pen.setColor(Color.BLACK);
                } else {
                    pen2.setColor(Color.DKGRAY);
                    pen.setColor(Color.RED);
                }

                pen.setStyle(Paint.Style.STROKE);
                pen2.setStyle(Paint.Style.STROKE);
                pen.setStrokeWidth(2.5f);
                pen2.setStrokeWidth(6f);
                pen.setAntiAlias(true);
                pen2.setAntiAlias(true);
                pen2.setAlpha(120);

                int bx,by;
                if (!skrocony) {
                    if (sciezka.sciezka.size() > 1) {
                        int liczba_sciezki2 = sciezka.sciezka.size() - 10;
                        int pbx, pby, i = 0;
                        Iterator iterator = sciezka.sciezka.iterator();
                        c_sciezka.punkt_sciezki poz = (c_sciezka.punkt_sciezki) sciezka.sciezka.get(0);
                        pbx = zwroc_polozenie_w_pikselach_na_rysunku_x(poz.polozenie_X);
                        pbx = polozenie_na_bitmapie_x(pbx);
                        pby = zwroc_polozenie_w_pikselach_na_rysunku_y(poz.polozenie_Y);
                        pby = polozenie_na_bitmapie_y(pby);
                        while (iterator.hasNext()) {
                            i++;
                            poz = (c_sciezka.punkt_sciezki ) iterator.next();
                            bx = zwroc_polozenie_w_pikselach_na_rysunku_x(poz.polozenie_X);
                            bx = polozenie_na_bitmapie_x(bx);
                            by = zwroc_polozenie_w_pikselach_na_rysunku_y(poz.polozenie_Y);
                            by = polozenie_na_bitmapie_y(by);
                            int odl_biezaca_X = Math.abs(bx - pbx);
                            int odl_biezaca_Y = Math.abs(by - pby);
                            if ((odl_biezaca_X > 4 || odl_biezaca_Y > 4) || i > liczba_sciezki2) {
                                canvas.drawLine(pbx, pby, bx, by, pen2);
                                canvas.drawLine(pbx, pby, bx, by, pen);
                                pbx = bx;
                                pby = by;
                            }
                        }

                    }
                }
            }
        } //rysuj_szlak

        /**
         *
         * @param canvas - rqysowana bitmapa
         */
        private void rysuj_wszystkie_szlaki(Canvas canvas) {
            // Trails are drawn only when both rysuj_miejsca and wyswietlaj_zdjecia are on. Each
            // trail's rodzaj is passed to rysuj_szlak as its colour index.
            if (!(c_Opcje.rysuj_miejsca && c_Opcje.wyswietlaj_zdjecia)) return;
            for (c_miejsca.c_miejsce szlak:c_Opcje.miejsca.miejsca_lista_wyswietlane_szlaki) {
                rysuj_szlak(canvas,szlak.trasa, szlak.rodzaj, false, c_Opcje.rysuj_miejsca);
            }
        }

    } //class WidokMapa


}
