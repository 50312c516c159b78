/*
 * Computes statistics for the path in sciezka_o: total length, remaining length from the map
 * position, start and end times, elevation gain and top speed. It also finds the distance from the
 * map or GPS position to the nearest route segment and plays warning sounds. licz_dlugosc walks
 * the points once and stores its results in public fields, which licz_czas_calosci and
 * licz_czas_polostaly read, so it must run first. Positions come from static c_Opcje fields, and
 * metre distances come from c_Opcje.dane_kalibracji.
 */
package dalvenor.kamap.sciezka;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.Arrays;
import java.util.Iterator;

import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_komputer {
	public c_sciezka sciezka_o = null;
	/**
	 * When 0, the remaining distance runs from the start up to the nearest point's predecessor;
	 * otherwise it runs from that predecessor to the end. In both cases the distance from the
	 * position to that predecessor is added.
	 */
	public int odwroc = 0;
	public double cala_odleglosc;
	public double pozostala_odleglosc = 0;
	
	public Context context;


	public c_komputer(Context con, c_sciezka sciezka_p) {
		context = con;
		this.sciezka_o = sciezka_p;
	}

	/* liczenie długości trasy */
	public void licz_dlugosc() {
		c_sciezka.punkt_sciezki p;
		double p_dlugosc = 0;
		double p_szerokosc = 0;
		double odleglosc_p = 0;
		double odleglosc_od_punktu = 0;
		double dodatkowa_odleglosc = 0;
		// Sentinel larger than any real distance, so the first point checked always becomes the
		// nearest.
		double min_odleglosc = 999999999999999999999999999999999999999999.0;
		double polozenie_dlugosc = c_Opcje.mapaDlugosc;
		double polozenie_szerokosc = c_Opcje.mapaSzerokosc;
		int i = 0;

		double suma_odl_pred_max = 0;
		double czas_p_punkt = 0;
		double predkosc_max_pom = 0;
		double predkosc_max_m_s = 0;
		double sum_wys = 0;
		double suma_wys_p = 0;
		
		// Elevation is compared as group averages of this many points, which smooths per-fix
		// altitude noise.
		int liczba_probek=15;

		pozostala_odleglosc = 0;
		cala_odleglosc = 0;
		suma_przewyzszen=0;
		predkosc_max = 0;

		try {
			if (sciezka_o != null) {
				for (Iterator<c_sciezka.punkt_sciezki> it = sciezka_o.sciezka
						.iterator(); it.hasNext();) {
					p = it.next();
					if (i > 0) {
						odleglosc_p = c_Opcje.dane_kalibracji
								.licz_odleglosc_metry(p_szerokosc, p_dlugosc,
										p.szerokosc, p.dlugosc);
						cala_odleglosc += odleglosc_p;
						pozostala_odleglosc += odleglosc_p;

						odleglosc_od_punktu = c_Opcje.dane_kalibracji
								.licz_odleglosc_metry(p.szerokosc, p.dlugosc,
										polozenie_szerokosc, polozenie_dlugosc);
						if (odleglosc_od_punktu < min_odleglosc) {
							min_odleglosc = odleglosc_od_punktu;
							// Restarting the running sum here leaves it, after the loop, equal to
							// the segment into the nearest point plus every later segment.
							pozostala_odleglosc = odleglosc_p;
							
							// p_szerokosc and p_dlugosc still hold the previous point here, so
							// this is the distance from the position to the point before the
							// nearest one.
							dodatkowa_odleglosc = c_Opcje.dane_kalibracji
									.licz_odleglosc_metry(p_szerokosc,
											p_dlugosc, polozenie_szerokosc,
											polozenie_dlugosc);
						}
						
						/* przewyzszenia liczone z sum wysokosci kolejnych grup probek */
						sum_wys+=p.wysokosc;
						// At each index divisible by 15, the group's altitude sum is compared with
						// the previous group's. The first comparison is at i=30, because of i>20.
						// Example: group means of 100 m then 103 m add 3 m; a drop adds nothing.
						if(i%liczba_probek==0){
						    
						    if(i>20&&sum_wys>suma_wys_p){
								suma_przewyzszen+=sum_wys/liczba_probek-suma_wys_p/liczba_probek;
						    }

						    suma_wys_p=sum_wys;
						    sum_wys=0;
						}
						
						suma_odl_pred_max += odleglosc_p;
						
						// Every fifth point, a window's distance is divided by its elapsed
						// seconds, since czas_rejestracji is in milliseconds. Windows start at
						// i>=20, and windows of 50 s or more are ignored. Example: 60 m over 10 s
						// gives 6 m/s.
						if (i%5==0) {
							if (i >= 20) {
								double czas_pom = (p.czas_rejestracji - czas_p_punkt) / 1000.0;
								if(czas_pom>0){
	
								predkosc_max_pom = suma_odl_pred_max / czas_pom;
								if (predkosc_max_pom > predkosc_max_m_s&&czas_pom<50) {
									predkosc_max_m_s = predkosc_max_pom;
								}
								}
							}
							czas_p_punkt = p.czas_rejestracji;
							suma_odl_pred_max = 0;
						}
					}

					p_dlugosc = p.dlugosc;
					p_szerokosc = p.szerokosc;

					// At the first point, p_szerokosc was just set to p, so dodatkowa_odleglosc is
					// the direct distance to the first point and nothing lies before it.
					if (i == 0) {
						czas_poczatku = p.czas_rejestracji;
						
						odleglosc_od_punktu = c_Opcje.dane_kalibracji
								.licz_odleglosc_metry(p.szerokosc,
										p.dlugosc, polozenie_szerokosc,
										polozenie_dlugosc);
						if (odleglosc_od_punktu < min_odleglosc) {
							min_odleglosc = odleglosc_od_punktu;
							pozostala_odleglosc = 0;
							
							dodatkowa_odleglosc = c_Opcje.dane_kalibracji
									.licz_odleglosc_metry(p_szerokosc,
											p_dlugosc, polozenie_szerokosc,
											polozenie_dlugosc);
						}
					}
					if (i == sciezka_o.sciezka.size() - 1) {
						czas_koncza = p.czas_rejestracji;
					}
					i++;
				}
				
				if (predkosc_max_m_s > 0) {
				// Converts m/s to km/h: 6 m/s becomes 21.6.
				predkosc_max= 3.6 * predkosc_max_m_s;
				}
				
				// Example, 1000 m path with the nearest point preceded by one at 400 m, position
				// 30 m away: the running sum holds 600, so odwroc 0 gives 1000-600+30 = 430 and
				// otherwise 630.
				if (odwroc == 0)
					pozostala_odleglosc = cala_odleglosc - pozostala_odleglosc+dodatkowa_odleglosc;
				else
					pozostala_odleglosc+=dodatkowa_odleglosc;
				
			}
		} catch (Throwable e) {
		}

	}
	/**
	 * Registration times of the first and last point, in the same units as czas_rejestracji.
	 */
	public double czas_poczatku=0,czas_koncza=0;
	public double suma_przewyzszen=0,predkosc_max=0;
	
	/* zwraca czas calej trasy z dana predkoscia */
	public double licz_czas_calosci(double predkosc) {
		// Kilometres divided by the given speed; at 5 km/h a 12500 m path gives 2.5 hours. A speed
		// of zero yields Infinity.
		return ((cala_odleglosc / 1000) / predkosc);
	}

	/* zwraca czas pozostalej trasy z dana predkoscia */
	public double licz_czas_polostaly(double predkosc) {
		return ((pozostala_odleglosc / 1000) / predkosc);
	}

	/* liczenie odleglosci punktu od odcinka p1-p2 */
	public double licz_odleglosc_pukt_prosta(double polozenie_s,
			double polozenie_d, double p1_s, double p1_d, double p2_s,
			double p2_d) {
		double odleglosc = 0;
		double wsp_st = 0;
		// A segment with identical ends reduces to a plain point-to-point distance.
		if (p1_s == p2_s && p1_d == p2_d) {
			odleglosc = c_Opcje.dane_kalibracji.licz_odleglosc_metry(
					polozenie_s, polozenie_d, p1_s, p1_d);
		} else {
			wsp_st = c_Opcje.dane_kalibracji.wsp_st;

			// Longitude is scaled by wsp_st so both axes are in comparable degree units, and the
			// segment can then be treated as a straight line on a plane.
			polozenie_d = polozenie_d * wsp_st;
			p1_d = p1_d * wsp_st;
			p2_d = p2_d * wsp_st;

			double wsp_d = p2_d - p1_d;
			double wsp_s = p2_s - p1_s;

			/* prosta przez p1 i p2: a*s + b*d + c = 0 */
			double a = wsp_d;
			double b = -1 * wsp_s;
			double c = (wsp_s * p1_d) - (wsp_d * p1_s);

			/* prosta prostopadla przez polozenie: b*s - a*d = c_prim */
			double c_prim = (b * polozenie_s) - (a * polozenie_d);

			/* punkt przeciecia tych prostych czyli zapis w postaci s=px d=py */
			double px = (-c_prim / a - (-c / b)) / (-a / b - b / a);
			double py = b / a * px - c_prim / a;

			// If the foot lies within the segment's bounding box, the perpendicular distance in
			// degrees is converted at 111300 metres per degree. Otherwise the nearer endpoint is
			// used, after unscaling longitude by wsp_st.
			if (((px >= p1_s && px <= p2_s) || (px >= p2_s && px <= p1_s))
					&& ((py >= p1_d && py <= p2_d) || (py >= p2_d && py <= p1_d))) {
				/* jesli punkt przeciecia miesci sie w zakresie punktow p1 i p2 */
				odleglosc = ((Math.abs(a * polozenie_s + b * polozenie_d + c) / Math
						.sqrt(a * a + b * b)))
						* 111300;
			} else {

				/*
				 * jesli punkt przeciecia nie miesci sie w zakresie punktow p1 i
				 * p2 to bierzemy odleglosc do blizszego z nich
				 */
				if ((Math.pow((Math.abs(polozenie_d - p1_d)), 2) + Math.pow(
						(Math.abs(polozenie_s - p1_s)), 2)) > (Math.pow(
						(Math.abs(polozenie_d - p2_d)), 2) + Math.pow(
						(Math.abs(polozenie_s - p2_s)), 2)))
					odleglosc = c_Opcje.dane_kalibracji.licz_odleglosc_metry(
							polozenie_s, polozenie_d / wsp_st, p2_s,
							p2_d / wsp_st);
				else
					odleglosc = c_Opcje.dane_kalibracji.licz_odleglosc_metry(
							polozenie_s, polozenie_d / wsp_st, p1_s,
							p1_d / wsp_st);
			}
		}
		return odleglosc;
	}

	/*
	 * liczenie odleglosci punktu od trasy (czyli minimalna odleglosc ze
	 * wszystkich odleglosci od prostych trasy)
	 */
	public double licz_odleglosc_punkt_trasa() {
		// Starting bound returned unchanged when sciezka_o is null or empty.
		double min_odleglosc = 3.6E07;
		double odleglosc = 0;
		double p_dlugosc = 0;
		double p_szerokosc = 0;
		double polozenie_dlugosc = c_Opcje.mapaDlugosc;
		double polozenie_szerokosc = c_Opcje.mapaSzerokosc;
		c_sciezka.punkt_sciezki p;
		int i = 0;

		if (sciezka_o != null) {
			for (Iterator<c_sciezka.punkt_sciezki> it = sciezka_o.sciezka
					.iterator(); it.hasNext();) {
				p = it.next();
				if (i > 0) {
					odleglosc = licz_odleglosc_pukt_prosta(
							polozenie_szerokosc, polozenie_dlugosc,
							p_szerokosc, p_dlugosc, p.szerokosc, p.dlugosc);
					if (odleglosc < min_odleglosc) {
						min_odleglosc = odleglosc;
					}
				}
				p_dlugosc = p.dlugosc;
				p_szerokosc = p.szerokosc;

				// The first point is passed as both ends of a degenerate segment, so a one-point
				// path still yields its direct distance.
				if (i == 0) {
					odleglosc = licz_odleglosc_pukt_prosta(
							polozenie_szerokosc, polozenie_dlugosc,
							p_szerokosc, p_dlugosc, p.szerokosc, p.dlugosc);
					if (odleglosc < min_odleglosc) {
						min_odleglosc = odleglosc;
					}
				}
				i++;
			}
		}
		return min_odleglosc;
	}

	/*
	 * liczenie odleglosci punktu od trasy (GPS)(czyli minimalna odleglosc ze
	 * wszystkich odleglosci od prostych trasy)
	 */
	public double licz_odleglosc_punkt_trasa_gps() {
		// Same search as licz_odleglosc_punkt_trasa, but measured from the GPS position held in
		// c_Opcje.gpsOpcje.
		double min_odleglosc = 3.6E07;
		double odleglosc = 0;
		double p_dlugosc = 0;
		double p_szerokosc = 0;
		double polozenie_dlugosc = c_Opcje.gpsOpcje.dl_gpsOpcje;
		double polozenie_szerokosc = c_Opcje.gpsOpcje.sz_gpsOpcje;
		c_sciezka.punkt_sciezki p;
		int i = 0;

		if (sciezka_o != null) {
			for (Iterator<c_sciezka.punkt_sciezki> it = sciezka_o.sciezka
					.iterator(); it.hasNext();) {
				p = it.next();
				if (i > 0) {
					odleglosc = licz_odleglosc_pukt_prosta(
							polozenie_szerokosc, polozenie_dlugosc,
							p_szerokosc, p_dlugosc, p.szerokosc, p.dlugosc);
					if (odleglosc < min_odleglosc) {
						min_odleglosc = odleglosc;
					}
				}
				p_dlugosc = p.dlugosc;
				p_szerokosc = p.szerokosc;

				if (i == 0) {
					odleglosc = licz_odleglosc_pukt_prosta(
							polozenie_szerokosc, polozenie_dlugosc,
							p_szerokosc, p_dlugosc, p.szerokosc, p.dlugosc);
					if (odleglosc < min_odleglosc) {
						min_odleglosc = odleglosc;
					}
				}
				i++;
			}
		}
		return min_odleglosc;
	}

	/* ostrzega plikami dzwiekowymi */
	public void ostrzegaj(int dzwiek, int glosnosc) {
		// dzwiek picks one of three clips. glosnosc 1 uses the d set and any other value uses the
		// dc set. Any combination not matched falls through to dc3.
		try {
			MediaPlayer mp;
			/* tylko 3 poziomy */
			if (dzwiek == 0 && glosnosc == 1)
				mp = MediaPlayer.create(context, R.raw.d1);
			else if (dzwiek == 1 && glosnosc == 1)
				mp = MediaPlayer.create(context, R.raw.d2);
			else if (dzwiek == 2 && glosnosc == 1)
				mp = MediaPlayer.create(context, R.raw.d3);
			else if (dzwiek == 0 && glosnosc == 0)
				mp = MediaPlayer.create(context, R.raw.dc1);
			else if (dzwiek == 1 && glosnosc == 0)
				mp = MediaPlayer.create(context, R.raw.dc2);
			else
				mp = MediaPlayer.create(context, R.raw.dc3);

			// Each player frees itself when playback ends, so repeated warnings do not accumulate
			// players.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();

		} catch (Throwable e) {

		}
	}

	public int median(int[] arr) {
	    // Sorts the caller's array in place, so its order is changed. An empty array throws on
	    // index access.
	    Arrays.sort(arr);
	    int medianPos = arr.length / 2;
	    if (arr.length % 2 == 0) {
	        // For an even length the two middle values are averaged with integer division:
	        // {1,2,3,4} gives 2.
	        return (arr[medianPos - 1] + arr[medianPos]) / 2;
	    }
	    return arr[medianPos];
	}
}
