package dalvenor.kamap_pro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import dalvenor.kamap.d3.rotationvectorcompass.RotationUpdateDelegate;
import dalvenor.kamap.miejsca.c_miejsca;
import dalvenor.kamap.spolecznosciowe.Photo;
import dalvenor.kamap.spolecznosciowe.gallery.GalleryActivity;
import dalvenor.kamap.wycieczki.c_wycieczkiOpcje;
import dalvenor.kamap.wycieczki.galeria.c_act_wycieczki_galeria;

public class c_act_kamap extends AppCompatActivity implements
		RotationUpdateDelegate {

	c_act_kamap act_kamap;

	/// ************************************************** 

	double pozycja_m_x = 0;
	double pozycja_m_y = 0;
	double kat = 0;


	int nr_zoom = 0;
	double mnoznik = 1;

	boolean przesuwajMapeGPS = true;
	public long momentPrzesuwajMapeGPS = 0;
	boolean wlaczona_edycja_trasy = false;
	boolean wlaczone_rysowanie_trasy = false;

	int kat_obrotu_mapy = 0;



	public class WidokMapa extends View {
		int poz_x = 0;
		int poz_y = 0;

		int witok_szer;
		int witok_wys;

		DrawableBitmapContainer dbc;

		Bitmap bmp;

		int tryb_zoom = 0;
		int zoom_w = 0;

		int funkcja = 0;

		int palec_x;
		int palec_y;

		int palec_x_tmp;
		int palec_y_tmp;

		int przesun_x;
		int przesun_y;

		int zoom1_p1_x;
		int zoom1_p1_y;
		int zoom1_p2_x;
		int zoom1_p2_y;

		int zoom2_p1_x;
		int zoom2_p1_y;
		int zoom2_p2_x;
		int zoom2_p2_y;

		double czas_nacisniecie = 0;

		long lastPressTime;

		int lastdx = 0;
		int lastdy = 0;

		double wzg_min_x = 0;
		double wzg_min_y = 0;
		double wzg_max_x = 0;
		double wzg_max_y = 0;


		private void rysuj_strzalke(double kat_strzalki,
								Canvas canvas) {
			try {
				// 1. Pobierz polozenie wskaznika, kolor i wielkosc
				double kat = kat_strzalki;
				int kolor_wskaznika = c_Opcje.kolor_wskaznika;
				int wielkosc_wskaznika = c_Opcje.wielkosc_wskaznika;

				// 2. Przygotuj obrys
				Paint pen3 = new Paint(Paint.ANTI_ALIAS_FLAG);
				pen3.setColor(Color.BLACK);
				pen3.setStyle(Paint.Style.STROKE);
				pen3.setStrokeWidth(2.0f);
				pen3.setAntiAlias(true);

				// 3. Ustal kolor
				Paint wypelnienie = new Paint();
				wypelnienie.setStyle(Paint.Style.FILL_AND_STROKE);

				if (kolor_wskaznika == 0)
					wypelnienie.setColor(Color.RED);
				else if (kolor_wskaznika == 1)
					wypelnienie.setColor(Color.YELLOW);
				else
					wypelnienie.setColor(Color.BLUE);

				wypelnienie.setAlpha(150);

				// 4. Dostosuj wielkosc

				double dip = c_act_kamap.this.pobierz_DIP();

				int dl_w;
				int szer_m;
				int rozszez;
				int wciecie;

				double mn;

				// Sizes 0, 1 and 2 are small, medium and large. Larger arrows get a smaller dip
				// factor. At dip 2 with size 2, the factor is 1.2, giving a length of 180, a
				// half-width base of 4, a spread of 24 and a notch of 24. Any other value takes
				// the medium numbers, but nothing is drawn because of the check below.
				if (wielkosc_wskaznika == 0) {
					dl_w = 25;
					szer_m = 2;
					rozszez = 6;
					wciecie = 8;

					mn = 1;
				} else if (wielkosc_wskaznika == 1) {
					dl_w = 75;
					szer_m = 2;
					rozszez = 10;
					wciecie = 10;

					mn = 0.8;
				} else if (wielkosc_wskaznika == 2) {
					dl_w = 150;
					szer_m = 4;
					rozszez = 20;
					wciecie = 20;

					mn = 0.6;
				} else {
					dl_w = 75;
					szer_m = 2;
					rozszez = 10;
					wciecie = 10;

					mn = 0.8;
				}

				dip *= mn;

				dl_w = (int) (dip * dl_w);
				szer_m = (int) (dip * szer_m);
				rozszez = (int) (dip * rozszez);
				wciecie = (int) (dip * wciecie);

				int width = witok_szer;
				int height = witok_wys;

				// 5. Narysuj
				if (wielkosc_wskaznika < 3) {
					Point center;
					center = new Point(width / 2, height / 2);

					// The tail base sits 8 px behind the view center. p7 is then recomputed 8 px
					// forward from that base, which puts the tip back at the center, pointing
					// along kat. The 8 px offset is not scaled by dip.
					Point p7 = punktNaOkregu(center, 8,
							180 + kat);
					center = p7;
					Point p0 = punktNaOkregu(center, dl_w,
										180 + kat);


									Point p1 = punktNaOkregu(p0,
											szer_m + rozszez,
											270 + kat);
									Point p2 = punktNaOkregu(p0,
											szer_m + rozszez,
											90 + kat);
									Point p12s = punktNaOkregu(center, dl_w - wciecie,
											180 + kat);

					p7 = punktNaOkregu(center, 8,
							kat);

					// The outline runs tip, side, notch, other side, tip. It is filled at alpha
					// 150 and then stroked black.
					Path path = new Path();
					path.setFillType(Path.FillType.EVEN_ODD);
					path.moveTo(p7.x, p7.y);
					path.lineTo(p2.x, p2.y);
					path.lineTo(p12s.x, p12s.y);
					path.lineTo(p1.x, p1.y);
					path.lineTo(p7.x, p7.y);
					path.close();

					canvas.drawPath(path, wypelnienie);
					canvas.drawPath(path, pen3);
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Takes a compass angle in degrees (0 points up, growing clockwise) and turns it into a
		 * math angle, negating y because screen y grows downward. For example, angle 0 gives a
		 * point r pixels straight above center, 90 gives one to the right, and 180 gives one
		 * below.
		 */
		private Point punktNaOkregu(Point center, double radius,
								double angle) {
			double tangle;
			if (angle <= 90) {
				tangle = 90 - angle;
			} else {
				tangle = 360 - angle + 90;
			}

			tangle = tangle * (Math.PI / 180);

			double x = radius * Math.cos(tangle);
			double y = radius * Math.sin(tangle);

			return new Point((int) Math.round(center.x + x),
					(int) Math.round(-y + center.y));
		}

		/**
		 * Rotates p about (cx, cy) in place and returns the same object. The coordinates are
		 * truncated to int after the translation and again after the rotation.
		 */
		Point rotate_point(double cx, double cy, double angle, Point p) {
			double s = Math.sin(Math.toRadians(angle));
			double c = Math.cos(Math.toRadians(angle));

			// translate point back to origin:
			p.x = (int) (p.x - cx);
			p.y = (int) (p.y - cy);

			// rotate point
			double xnew = p.x * c - p.y * s;
			double ynew = p.x * s + p.y * c;

			// translate point back:
			p.x = (int) (xnew + cx);
			p.y = (int) (ynew + cy);
			return p;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getPointerCount() == 1) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					palec_x = (int) event.getX();
					palec_y = (int) event.getY();

					palec_x_tmp = palec_x;
					palec_y_tmp = palec_y;

					przesun_x = 0;
					przesun_y = 0;

					tryb_zoom = 0;
					czas_nacisniecie = System.currentTimeMillis();
				}

				if (event.getAction() == MotionEvent.ACTION_MOVE
						&& tryb_zoom == 0) {
					int ogx = (int) event.getX();
					int ogy = (int) event.getY();

					// Rotates the finger displacement by the map rotation so the drag follows the
					// rotated map. The result is scaled by mnoznik. With no rotation and mnoznik
					// 2, dragging right by 10 px gives rx = -20.
					double kat_rad = Math.toRadians(-kat_obrotu_mapy);

					int gx = (int) ((ogx - palec_x_tmp) * Math
							.cos(kat_rad)
							- (ogy - palec_y_tmp) * Math.sin(kat_rad))
							+ palec_x_tmp;
					int gy = (int) ((ogx - palec_x_tmp) * Math
							.sin(kat_rad)
							+ (ogy - palec_y_tmp) * Math.cos(kat_rad))
							+ palec_y_tmp;

					int rx = (int) ((palec_x_tmp - gx) * mnoznik);
					int ry = (int) ((palec_y_tmp - gy) * mnoznik);

					przesun_x -= rx;
					przesun_y -= ry;

					poz_x += rx;
					poz_y += ry;

					// Each move is measured from the previous event, not from ACTION_DOWN.
					palec_x_tmp = (int) event.getX();
					palec_y_tmp = (int) event.getY();

					funkcja = 2;

					pozycja_m_x = zwroc_polozenie_w_wartosciach_bezwzglednych_x(poz_x);
					pozycja_m_y = zwroc_polozenie_w_wartosciach_bezwzglednych_y(poz_y);

					// A manual pan stops GPS following and records when that happened.
					momentPrzesuwajMapeGPS = System.currentTimeMillis();
					przesuwajMapeGPS = false;

					invalidate();
				}

				// The down point is stored in unrotated map orientation, so ACTION_UP can compare
				// it with an up point rotated the same way.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int ogx = (int) (event.getX());
					int ogy = (int) (event.getY());

					double kat = kat_obrotu_mapy;

					Point center = new Point(witok_szer / 2, witok_wys / 2);

					double temp = Math.sqrt((center.x - ogx) * (center.x - ogx)
							+ (center.y - ogy) * (center.y - ogy));

					Point p = rotate_point(center.x, center.y, -kat, new Point(
							ogx, ogy));

					lastdx = p.x;
					lastdy = p.y;
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					int ogx = (int) (event.getX());
					int ogy = (int) (event.getY());

					boolean klikniecie_miejsca = false;

					if (!wlaczona_edycja_trasy){
					double kat = kat_obrotu_mapy;

					Point center = new Point(witok_szer / 2, witok_wys / 2);
					Point p = rotate_point(center.x, center.y, -kat, new Point(
							ogx, ogy));

					int gx = p.x;
					int gy = p.y;

					int odl = oblicz_szerokosc_ikony_miejsca();

					// A tap counts only if down and up lie within one icon width on both axes.
					// Places are tested first, and photos only when no place was hit.
					if ((Math.abs(lastdx - gx) <= odl) && (Math.abs(lastdy - gy) <= odl))
						klikniecie_miejsca = obsluz_klikniecie_miejsca(lastdx,
								lastdy, gx, gy);

					if (!klikniecie_miejsca) {
						int odl_foto = oblicz_szerokosc_ikony_foto();

						if ((Math.abs(lastdx - gx) <= odl_foto)
								&& (Math.abs(lastdy - gy) <= odl_foto)) {
							Log.i("Kilkniecie", "klikniecie foto");
							obsluz_klikniecie_foto(lastdx, lastdy, gx, gy);
						}
					}
					/* Jesli aktywna wycieczka */
					if (c_Opcje.wycieczkiOpcje.wycieczka != null)
					{
						int odl_wycieczka = oblicz_szerokosc_ikony_foto();
						if ((Math.abs(lastdx - gx) <= odl)
								&& (Math.abs(lastdy - gy) <= odl)) {
							Log.i("Kilkniecie", "klikniecie wycieczka");
							obsluz_klikniecie_punktu_wycieczki(lastdx, lastdy, gx, gy);
						}
					}
					}

					if (tryb_zoom == 0) {
						funkcja = 1;

                        /*	Modyfikacja trasy	*/

						if (wlaczona_edycja_trasy& wlaczone_rysowanie_trasy)
							dodaj_punk_trasy((int)event.getX(),(int)event.getY());

						double szerokosc[] = new double[1];
						double dlugosc[] = new double[1];

						c_Opcje.dane_kalibracji.licz_polozenie_w_stopniach(pozycja_m_x,pozycja_m_y,szerokosc,dlugosc);

						c_Opcje.mapaDlugosc = dlugosc[0];
						c_Opcje.mapaSzerokosc = szerokosc[0];

						wypelnij_panele();
						invalidate();

					} else {
						// This is the fallback for a pinch that never reached a step while moving.
						// It compares the final spread with the initial one, using a 20 px dead
						// zone.
						if (zoom_w == 0) {
							double roznica = Math.sqrt(Math.pow(zoom2_p2_x - zoom2_p1_x, 2) +
                                    Math.pow(zoom2_p2_y - zoom2_p1_y, 2)) - Math.sqrt(
                                    Math.pow(zoom1_p2_x - zoom1_p1_x, 2) +
                                    Math.pow(zoom1_p2_y - zoom1_p1_y, 2));



							if (roznica > 20)
								powieksz();
							else if (roznica < -20)
								pomniejsz();

							funkcja = 1;
							invalidate();
						}
					}

					// Every lift ends the pinch state, so the next gesture starts as a pan.
					tryb_zoom = 0;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (tryb_zoom == 0) {
					tryb_zoom = 1;
					zoom_w = 0;

					zoom1_p1_x = (int) event.getX(0);
					zoom1_p1_y = (int) event.getY(0);
					zoom1_p2_x = (int) event.getX(1);
					zoom1_p2_y = (int) event.getY(1);

					czas_nacisniecie = System.currentTimeMillis();
				} else {
					zoom2_p1_x = (int) event.getX(0);
					zoom2_p1_y = (int) event.getY(0);
					zoom2_p2_x = (int) event.getX(1);
					zoom2_p2_y = (int) event.getY(1);

					int skok;

					if (witok_szer < witok_wys)
						skok = witok_szer / 5;
					else
						skok = witok_wys / 5;

					int skok2 = skok / 3;

					int roznica = (int) (Math.sqrt((zoom2_p2_x - zoom2_p1_x)
							* (zoom2_p2_x - zoom2_p1_x)
							+ (zoom2_p2_y - zoom2_p1_y)
							* (zoom2_p2_y - zoom2_p1_y))
							- Math.sqrt((zoom1_p2_x - zoom1_p1_x)
							* (zoom1_p2_x - zoom1_p1_x)
							+ (zoom1_p2_y - zoom1_p1_y)
							* (zoom1_p2_y - zoom1_p1_y)));

					// A pinch step fires once the finger spread changes by a fifth of the shorter
					// view side. Within 700 ms of the pinch start, a third of that is enough. On a
					// 1080x1920 view, skok is 216 and skok2 is 72.
					if (roznica > skok || roznica < skok * -1
							|| (((System.currentTimeMillis() - czas_nacisniecie) < 700) && (roznica > skok2 || roznica < skok2 * -1))) {
						// Resetting the baseline makes each later step measure from here, so one
						// long pinch can zoom several times.
						zoom1_p1_x = (int) event.getX(0);
						zoom1_p1_y = (int) event.getY(0);
						zoom1_p2_x = (int) event.getX(1);
						zoom1_p2_y = (int) event.getY(1);

						if (((System.currentTimeMillis() - czas_nacisniecie) < 700) &&
								(roznica > skok2 || roznica < skok2 * -1)) {
							Log.v("aaa", "Pomniejsz++");
						}

						if (roznica > 0)
							powieksz();
						else if (roznica < 0)
							pomniejsz();

						// Marks that zoom already happened while moving, so ACTION_UP does not
						// apply the 20 px fallback on top of it.
						zoom_w = 1;
					}
				}
			}
			return true;
		}

		/*
		 * Wylicza krawedzie ekranu we wspolrzednych wzglednych
		 */
		public void oblicz_krawedzie_ekranu_wzgledne() {
			wzg_min_x = zwroc_polozenie_w_wartosciach_wzglednych_z_ekranu_x(0);
			wzg_min_y = zwroc_polozenie_w_wartosciach_wzglednych_z_ekranu_y(witok_wys);
			wzg_max_x = zwroc_polozenie_w_wartosciach_wzglednych_z_ekranu_x(witok_szer);
			wzg_max_y = zwroc_polozenie_w_wartosciach_wzglednych_z_ekranu_y(0);
		}

		/*
		 * Obsluguje klikniecie miejsca. Sprawdza, czy
		 * nastapilo klikniecie jednej z etykiet
		 */

		public boolean obsluz_klikniecie_miejsca(int down_x, int down_y,
												int up_x, int up_y) {
			boolean wynik = false;
			int odl = oblicz_szerokosc_ikony_miejsca();

			int bw = bmp.getWidth();
			int bh = bmp.getHeight();

			// The bitmap is centered in the view, so half its excess size is removed. For example,
			// a 1500 px wide bitmap in a 1080 px view gives 210.
			int przesun_x = (bw - witok_szer) / 2;
			int przesun_y = (bh - witok_wys) / 2;

			for (c_miejsca.c_miejsce miejsce : c_Opcje.miejsca.miejsca_lista) {
				// Only places of type 0 react to taps.
				if (miejsce.typ != 0)
					continue;

				double mx = miejsce.polozenie_X;
				double my = miejsce.polozenie_Y;

				if ((mx > wzg_min_x && mx < wzg_max_x)
						&& (my > wzg_min_y && my < wzg_max_y)) {
					int bx = polozenie_na_bitmapie_x(zwroc_polozenie_w_pikselach_na_rysunku_x(mx))
							- przesun_x;
					int by = polozenie_na_bitmapie_y(zwroc_polozenie_w_pikselach_na_rysunku_y(my))
							- przesun_y;

					// When zoomed out with mnoznik != 1, positions are shrunk by mnoznik and
					// re-centered. With mnoznik 2 and a 1080 px width, bx becomes bx/2 + 270.
					if (nr_zoom <= 0 && mnoznik != 1)
					{
						bx = (int)((double)bx/mnoznik)-((int)((double)witok_szer/mnoznik) - witok_szer )/2;
						by = (int)((double)by/mnoznik)-((int)((double)witok_wys/mnoznik) - witok_wys )/2;
					}

					// The icon is anchored at its lower-left corner, so the tap must fall inside
					// an odl-sized square to the right of and above that point.
					if ((down_x - bx > 0) && (down_x - bx < odl)
							&& (by - down_y > 0) && (by - down_y < odl)) {

						wynik = true;

						/**
						 * Pomija ponowne klikniecie w ciagu 2 sekund
						 */
						long pressTime = System.currentTimeMillis();

						// lastPressTime is shared by all three tap handlers, so any accepted tap
						// blocks the others for 2 s. The method still returns true here, which
						// keeps the photo test from running.
						if (pressTime - lastPressTime < 2000)
							return wynik;

						lastPressTime = pressTime;

						c_Opcje.miejsca.wybrane_miejsce = miejsce;

						wynik = true;
						wyswietl_info_miejsca();

						break;
					}
				}
			}

			return wynik;
		}

		/*
		 * Obsluguje klikniecie zdjecia. Sprawdza, czy
		 * nastapilo klikniecie jednej z ikon zdjec
		 */
		public void obsluz_klikniecie_foto(int down_x, int down_y, int up_x,
										int up_y) {
			if (!c_Opcje.wyswietlaj_zdjecia)
				return;

			int odl = oblicz_szerokosc_ikony_foto();

			int bw = bmp.getWidth();
			int bh = bmp.getHeight();

			int przesun_x = (bw - witok_szer) / 2;
			int przesun_y = (bh - witok_wys) / 2;

			int poz = -1;

			for (Photo ph : c_Opcje.galeryOpcje.photoList) {
				// poz counts every photo, including off-screen ones, so it matches the index in
				// photoList.
				poz++;

				double mx = ph.polozenie_X;
				double my = ph.polozenie_Y;

				if ((mx > wzg_min_x && mx < wzg_max_x)
						&& (my > wzg_min_y && my < wzg_max_y)) {
					int bx = polozenie_na_bitmapie_x(zwroc_polozenie_w_pikselach_na_rysunku_x(mx))
							- przesun_x;
					int by = polozenie_na_bitmapie_y(zwroc_polozenie_w_pikselach_na_rysunku_y(my))
							- przesun_y;

					if (nr_zoom <= 0 && mnoznik != 1)
					{
						bx = (int)((double)bx/mnoznik)-((int)((double)witok_szer/mnoznik) - witok_szer )/2;
						by = (int)((double)by/mnoznik)-((int)((double)witok_wys/mnoznik) - witok_wys )/2;
					}

					if ((down_x - bx > 0) && (down_x - bx < odl)
							&& (by - down_y > 0) && (by - down_y < odl)) {
						/**
						 * Pomija ponowne klikniecie w ciagu 2 sekund
						 */
						long pressTime = System.currentTimeMillis();

						if (pressTime - lastPressTime < 2000)
							return;

						lastPressTime = pressTime;

						Intent intent = new Intent(act_kamap, GalleryActivity.class);
						intent.putExtra("GalleryFragmentIndex", poz);

						startActivity(intent);
						break;
					}
				}
			}
		}
		/*
		 * Obsluguje klikniecie punktu wycieczki. Sprawdza, czy
		 * nastapilo klikniecie jednego z punktow
		 */
		public void obsluz_klikniecie_punktu_wycieczki(int down_x, int down_y, int up_x,
												int up_y) {
			if (!c_Opcje.wyswietlaj_zdjecia)
				return;

			int odl = oblicz_szerokosc_ikony_miejsca();

			int bw = bmp.getWidth();
			int bh = bmp.getHeight();

			int przesun_x = (bw - witok_szer) / 2;
			int przesun_y = (bh - witok_wys) / 2;

			int poz = -1;

			for (c_wycieczkiOpcje.c_punkt_wycieczki ph : c_Opcje.wycieczkiOpcje.wycieczka.punkty) {
				poz++;

				double mx = ph.polozenie_X;
				double my = ph.polozenie_Y;

				if ((mx > wzg_min_x && mx < wzg_max_x)
						&& (my > wzg_min_y && my < wzg_max_y)) {
					int bx = polozenie_na_bitmapie_x(zwroc_polozenie_w_pikselach_na_rysunku_x(mx))
							- przesun_x;
					int by = polozenie_na_bitmapie_y(zwroc_polozenie_w_pikselach_na_rysunku_y(my))
							- przesun_y;

					if (nr_zoom <= 0 && mnoznik != 1)
					{
						bx = (int)((double)bx/mnoznik)-((int)((double)witok_szer/mnoznik) - witok_szer )/2;
						by = (int)((double)by/mnoznik)-((int)((double)witok_wys/mnoznik) - witok_wys )/2;
					}

					if ((down_x - bx > 0) && (down_x - bx < odl)
							&& (by - down_y > 0) && (by - down_y < odl)) {
						/**
						 * Pomija ponowne klikniecie w ciagu 2 sekund
						 */
						long pressTime = System.currentTimeMillis();

						if (pressTime - lastPressTime < 2000)
							return;

						lastPressTime = pressTime;

						/*otworzenie aktywnosci galerii*/

						Intent intent = new Intent(act_kamap, c_act_wycieczki_galeria.class);
						intent.putExtra("punkt", poz);

						// Request code 1111 identifies the result from the trip gallery.
						c_act_kamap.this.startActivityForResult(intent, 1111);

						break;
					}
				}
			}
		}
		/**
		 * Frees the bitmap and pixel array. Any Throwable is swallowed, so cleanup never
		 * propagates an error.
		 */
		public void czysc() {
			try {
				if (bmp != null) {
					bmp.recycle();
				}

				dbc.pixels = null;
				dbc = null;

				System.gc();
			} catch (Throwable e) {
			}
		}


	}



}
