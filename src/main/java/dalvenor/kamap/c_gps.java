/*
 * Converts between image pixel positions and geographic degrees for a map calibrated by reference
 * points. Each point pairs a pixel position with a latitude and longitude.
 * czytaj_punkty_kalibracji fills the shared point table, and every conversion reads from it.
 * licz_wsp_st then derives the longitude scale factor and the map's tilt. Each conversion blends
 * similarity transforms built from pairs of the nearest points, using ellipsoidal Mercator
 * coordinates that are computed once and cached per instance. Helpers give a leave-one-out
 * accuracy estimate, scale-bar selection and degree/minute/second text conversion.
 */
package dalvenor.kamap;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import dalvenor.kamap.gps.c_kat_predkosc;

public class c_gps {
	/**
	 * Non-static inner class, so creating one needs an enclosing c_gps instance; licz_blad__wsp_st
	 * relies on this to build a helper calibration from inside its own instance.
	 */
	public class c_kalibracja{
		/**
		 * One row per point: columns 0 and 1 are image x and y, column 2 is latitude in degrees
		 * (fed to latToY) and column 3 is longitude in degrees (fed to lonToX).
		 */
		public double punkty_kalibracji[][]=null;
		/**
		 * Number of rows of punkty_kalibracji in use; every loop and the 2-or-more checks depend
		 * on it.
		 */
		public int liczba_punktow;
		/**
		 * kat_odchylenie_mapy is written by licz_wsp_st in degrees; wsp_st multiplies longitude
		 * differences so they compare with latitude differences, and is overwritten by licz_wsp_st
		 * and adaptuj_wsp_st.
		 */
		public double kat_odchylenie_mapy=0.0,wsp_st=0.638671875;
		/**
		 * Lazily filled Mercator cache of column 2 and column 3 per point, where row 0 column 0
		 * equal to 0 means not yet filled; it has room for 200 points.
		 */
		public double[][] punkty_kalibracji_merkator = new double[200][2];
		public c_kat_predkosc kat_predkosc=new c_kat_predkosc();
		
		/**
		 * Reads fixed 32-byte records of four doubles, so the point count is the file length
		 * divided by 32 and trailing bytes are ignored. Errors are printed and not thrown, leaving
		 * whatever rows were already filled.
		 */
		public void czytaj_punkty_kalibracji(String plik_kalibracji)
		{
			FileInputStream fstream_punkty;
			DataInputStream fstream_punkty_in;
			File file_punkty;
			try{
				file_punkty=new File(plik_kalibracji);
				fstream_punkty=new FileInputStream(file_punkty);
				fstream_punkty_in=new DataInputStream(fstream_punkty);
				long length=file_punkty.length();
				liczba_punktow=(int)length/32;
				punkty_kalibracji=new double[liczba_punktow][4];
				try {
					long buffer1,buffer2,buffer3,buffer4;
					for(int i=0;i<liczba_punktow;i++) {
						// DataInputStream reads big-endian, so each long is byte-reversed before
						// being reinterpreted, meaning the file stores little-endian doubles.
						buffer1=fstream_punkty_in.readLong();
						buffer2=fstream_punkty_in.readLong();
						buffer3=fstream_punkty_in.readLong();
						buffer4=fstream_punkty_in.readLong();
						punkty_kalibracji[i][0]=Double.longBitsToDouble(Long.reverseBytes(buffer1));
						punkty_kalibracji[i][1]=Double.longBitsToDouble(Long.reverseBytes(buffer2));
						punkty_kalibracji[i][2]=Double.longBitsToDouble(Long.reverseBytes(buffer3));
						punkty_kalibracji[i][3]=Double.longBitsToDouble(Long.reverseBytes(buffer4));
					}
					fstream_punkty_in.close();
					fstream_punkty.close();
				} catch (IOException  e) {
					System.out.println("IO exception = " + e );
				}
			}catch(Exception e){
				System.out.println("IO exception = " + e );
			}
		}
		
		/**
		 * Needs row 0 loaded, and needs at least two points for the tilt, because with fewer the
		 * conversions return -1 for both ends, the distance is 0 and the angle becomes NaN.
		 */
		public void licz_wsp_st ()
		{

		    double d_szerokosc,d_dlugosc;
		    double dlugosc_1, dlugosc_2, dlugosc_3, szerokosc_1, szerokosc_2,szerokosc_3;
		    double szerokosc_s1,szerokosc_s2,dlugosc_s1,dlugosc_s2;
			double kat1,kat2;


		    /*punkt centralny*/

		    szerokosc_1=(double)punkty_kalibracji[0][2]*Math.PI/180;
		    szerokosc_2=(double)punkty_kalibracji[0][2]*Math.PI/180.0;
		    szerokosc_3=(double)(punkty_kalibracji[0][2]+1.0/60.0)*Math.PI/180.0;
		    dlugosc_1=(double)punkty_kalibracji[0][3]*Math.PI/180.0;
		    dlugosc_2=(double)(punkty_kalibracji[0][3]+1.0/60.0)*Math.PI/180.0;
		    dlugosc_3=(double)punkty_kalibracji[0][3]*Math.PI/180.0;


		/*  Aby uzyc funkcji acos
		    -1.5708 < hi < 1.5708 */

		    d_dlugosc=Math.acos(Math.sin(szerokosc_1)*Math.sin(szerokosc_2) + Math.cos(szerokosc_1)* Math.cos(szerokosc_2) * Math.cos(dlugosc_1-dlugosc_2));
		    // Both values are great-circle angles for one arcminute, taken from the first point:
		    // first east along the parallel, then north along the meridian. Their ratio is roughly
		    // the cosine of the latitude, about 0.5 at 60 degrees north.
		    d_szerokosc=Math.acos(Math.sin(szerokosc_1)*Math.sin(szerokosc_3) + Math.cos(szerokosc_1)* Math.cos(szerokosc_3) * Math.cos(dlugosc_1-dlugosc_3));
		    wsp_st=d_dlugosc/d_szerokosc;
		    adaptuj_wsp_st();


		    /* liczenie kata odchylenia mapy od osi pionowej*/
		    double[] tszerokosc1=new double[1];double[] tszerokosc2=new double[1];
		    double[] tdlugosc1=new double[1];double[] tdlugosc2=new double[1];
			// Maps pixel (0,0) and pixel (0,1), a one-pixel step in image y at x=0, to degrees so
			// that step's direction can be measured against north.
			licz_polozenie_w_stopniach(0.0,0.0,tszerokosc1,tdlugosc1);
			licz_polozenie_w_stopniach(0.0,1.0,tszerokosc2,tdlugosc2);

			szerokosc_s1=tszerokosc1[0];szerokosc_s2=tszerokosc2[0];
			dlugosc_s1=tdlugosc1[0];dlugosc_s2=tdlugosc2[0];

			// Longitudes are scaled so east and north distances share units before the arcsine of
			// east offset over total length gives the tilt.
			dlugosc_s1*=wsp_st;
			dlugosc_s2*=wsp_st;
			kat1=Math.asin(Math.abs(dlugosc_s1-dlugosc_s2)/odleglosc(szerokosc_s1,dlugosc_s1,szerokosc_s2,dlugosc_s2))*180/Math.PI;
			// The sign is negative when the step heads east, so east and west tilts do not cancel
			// in the average below.
			if(dlugosc_s1<dlugosc_s2) kat1=-kat1;

			licz_polozenie_w_stopniach(1.0,0.0,tszerokosc1,tdlugosc1);
			licz_polozenie_w_stopniach(1.0,1.0,tszerokosc2,tdlugosc2);

			szerokosc_s1=tszerokosc1[0];szerokosc_s2=tszerokosc2[0];
			dlugosc_s1=tdlugosc1[0];dlugosc_s2=tdlugosc2[0];

			dlugosc_s1*=wsp_st;
			dlugosc_s2*=wsp_st;
			kat2=Math.asin(Math.abs(dlugosc_s1-dlugosc_s2)/odleglosc(szerokosc_s1,dlugosc_s1,szerokosc_s2,dlugosc_s2))*180/Math.PI;
			if(dlugosc_s1<dlugosc_s2) kat2=-kat2;

			// The same measurement at column x=1 is averaged with the one at x=0.
			kat_odchylenie_mapy=(kat1+kat2)/2;

		}


		/**
		 * Repeats the arcminute ratio from licz_wsp_st without the tilt step, so it can refresh
		 * wsp_st alone; it reads row 0 and fails if no points are loaded.
		 */
		public void adaptuj_wsp_st() {
			double d_szerokosc,d_dlugosc;
			double szerokosc_1,szerokosc_2,szerokosc_3;
			double dlugosc_1,dlugosc_2,dlugosc_3;
		try {

		    szerokosc_1=(double)punkty_kalibracji[0][2]*Math.PI/180;
		    szerokosc_2=(double)punkty_kalibracji[0][2]*Math.PI/180.0;
		    szerokosc_3=(double)(punkty_kalibracji[0][2]+1.0/60.0)*Math.PI/180.0;
		    dlugosc_1=(double)punkty_kalibracji[0][3]*Math.PI/180.0;
		    dlugosc_2=(double)(punkty_kalibracji[0][3]+1.0/60.0)*Math.PI/180.0;
		    dlugosc_3=(double)punkty_kalibracji[0][3]*Math.PI/180.0;

		    d_dlugosc=Math.acos(Math.sin(szerokosc_1)*Math.sin(szerokosc_2) + Math.cos(szerokosc_1)* Math.cos(szerokosc_2) * Math.cos(dlugosc_1-dlugosc_2));
		    d_szerokosc=Math.acos(Math.sin(szerokosc_1)*Math.sin(szerokosc_3) + Math.cos(szerokosc_1)* Math.cos(szerokosc_3) * Math.cos(dlugosc_1-dlugosc_3));
		    wsp_st=d_dlugosc/d_szerokosc;
			}finally {
			}
		}

			/**
			 * Leave-one-out check that returns a mean error in metres. For each test point, a
			 * helper calibration built without it converts the point's own pixel position. That
			 * result is compared with the full calibration's answer, and the gap is averaged.
			 */
			public double licz_blad__wsp_st () {
		    double blad;
		    int liczba_punktow_test;
		    c_kalibracja kalibracja_pom1=new c_kalibracja();
			double[][] wyniki_wszystkie_punkty;
			double[][] wyniki_jeden_punkt;

		// Ten or more points test only the first five; fewer test all of them, and both the helper
		// and the comparisons use only those test points.
		if (this.liczba_punktow < 10) liczba_punktow_test = this.liczba_punktow;
		else liczba_punktow_test=5;
				int licznik;
				double odleglosc;
				kalibracja_pom1.punkty_kalibracji =new double[100][4];
				wyniki_wszystkie_punkty = new double[liczba_punktow_test][2];
				wyniki_jeden_punkt = new double[liczba_punktow_test][2];
				for (int punkt_1 = 0; punkt_1 < liczba_punktow_test; punkt_1++) {
					kalibracja_pom1.liczba_punktow=0;
					for (licznik = 0; licznik < liczba_punktow_test; licznik++) {
						if (licznik != punkt_1) {
							kalibracja_pom1.punkty_kalibracji[kalibracja_pom1.liczba_punktow][0] =
									punkty_kalibracji[licznik][0];
							kalibracja_pom1.punkty_kalibracji[kalibracja_pom1.liczba_punktow][1] =
									punkty_kalibracji[licznik][1];
							kalibracja_pom1.punkty_kalibracji[kalibracja_pom1.liczba_punktow][2] =
									punkty_kalibracji[licznik][2];
							kalibracja_pom1.punkty_kalibracji[kalibracja_pom1.liczba_punktow][3] =
									punkty_kalibracji[licznik][3];
							kalibracja_pom1.liczba_punktow++;

						}
					}
					// The helper is reused across iterations, so zeroing its cache flag forces its
					// Mercator table to be rebuilt for the new subset of points.
					kalibracja_pom1.wsp_st = wsp_st;
					kalibracja_pom1.punkty_kalibracji_merkator[0][0] = 0;

					double[] ts1 = new double[1];
					double[] ts2 = new double[1];
					double[] td1 = new double[1];
					double[] td2 = new double[1];
					odleglosc = 0;
					for (licznik = 0; licznik < liczba_punktow_test; licznik++) {
						if (licznik != punkt_1) {
							int licznik2;
							// The helper skips the left-out row, so later rows shift down by one;
							// for example, with punkt_1=2, source row 3 sits in helper row 2.
							if (licznik < punkt_1) licznik2 = licznik;
							else licznik2 = licznik - 1;
							double xs1 = kalibracja_pom1.punkty_kalibracji[licznik2][0];
							double ys1 = kalibracja_pom1.punkty_kalibracji[licznik2][1];


							// The tiny offset keeps the query off a calibration pixel exactly,
							// where the strict distance sort would skip the point and the
							// transform would divide zero by zero.
							licz_polozenie_w_stopniach(xs1+1.0E-9, ys1+1.0E-9, ts1, td1);
							kalibracja_pom1.licz_polozenie_w_stopniach(xs1+1.0E-9, ys1+1.0E-9, ts2, td2);
							odleglosc += licz_odleglosc_metry(ts1[0], td1[0], ts2[0], td2[0]);
						}
					}
					// Mean metre gap over the points kept in the helper, stored with the left-out
					// index.
					wyniki_wszystkie_punkty[punkt_1][0] = odleglosc / (liczba_punktow_test - 1);
					wyniki_wszystkie_punkty[punkt_1][1] = punkt_1;


					// The left-out point's own pixel, converted by both calibrations; this gap is
					// what the returned error averages.
					licz_polozenie_w_stopniach(punkty_kalibracji[punkt_1][0]+1.0E-9,
							punkty_kalibracji[punkt_1][1]+1.0E-9, ts1,td1);
					kalibracja_pom1.licz_polozenie_w_stopniach(punkty_kalibracji[punkt_1][0]+1.0E-9,
							punkty_kalibracji[punkt_1][1]+1.0E-9, ts2, td2);
					wyniki_jeden_punkt[punkt_1][0] = licz_odleglosc_metry(ts1[0], td1[0], ts2[0], td2[0]);
					wyniki_jeden_punkt[punkt_1][1] = punkt_1;
				}
				blad = 0;
				for (licznik = 0; licznik < liczba_punktow_test; licznik++) {
					blad += wyniki_jeden_punkt[licznik][0];
				}
				blad /= liczba_punktow_test;
				return blad;
			}

		/**
		 * Puts the indices of the two closest points to a latitude and longitude into the
		 * single-cell arrays; with fewer than two points both become 0.
		 */
		public void najblizsze_punkty_kalibracyjne (int [] najblizszy,int [] drugi, double szerokosc, double dlugosc)
		{
			int i;
			int min_p;
			double min_odl,max_odl,pom;
			double[] odleglosci=new double [liczba_punktow];

			min_p=0;
			najblizszy[0]=-1;
			drugi[0]=0;

			// Squared planar distance in degrees with longitude scaled by wsp_st; only the
			// ordering matters, so no square root is taken.
			for(i=0;i<liczba_punktow;i++)
						{
							odleglosci[i]=Math.pow(
									(dlugosc-punkty_kalibracji[i][3])*wsp_st,2)
										+ Math.pow(szerokosc-punkty_kalibracji[i][2],2);
						}

			if(liczba_punktow>=2)
			{
				max_odl=-1;
				// Two minimum passes. The second pass accepts distances equal to the first and
				// excludes only the first index, so two points at the same distance are both
				// picked.
				for(int j=0;j<2;j++)
				{
					min_odl=2000000000;
		        for(i=0;i<liczba_punktow;i++)
		        {
		        	pom=odleglosci[i];
		            if(pom<min_odl&&pom>=max_odl && i!=najblizszy[0])
		            {
		                min_odl=pom;
		                min_p=i;
		            }
		        }
		        max_odl=min_odl;
		        if(j==0) najblizszy[0]=min_p;
		        else drugi[0]=min_p;
				}
			}
			else {najblizszy[0]=0; drugi[0] = 0;}

			return;
		}


		/**
		 * Flat approximation that treats one degree as 111300 metres after scaling longitude by
		 * wsp_st; for example, 0.01 degrees of latitude gives 1113 metres.
		 */
		public double licz_odleglosc_metry(double N1, double E1, double N2, double E2)
		{
			return odleglosc(E1*wsp_st,N1,E2*wsp_st,N2)*111300.0;
		}



			/**
			 * Pixel to degrees. The points are sorted by pixel distance, and each pair of near
			 * points gives a similarity-transform estimate. The estimates are blended with weights
			 * of 1 over the squared sum of the pair's distances. Fewer than two points yields -1,
			 * -1.
			 */
			public void licz_polozenie_w_stopniach(double x, double y, double[] szerokosc, double[] dlugosc)
						{
							int min_p, i, j;
							double max_odl, min_odl, pom;
							int[] punkty = new int[liczba_punktow];
							double[] odleglosci = new double[liczba_punktow];
							double[] odleglosci_p = new double[liczba_punktow];
							double[] wsp = new double[liczba_punktow];

							min_p = 0;
							double[] s = new double[liczba_punktow+6];
							double[] d = new double[liczba_punktow+6];


							szerokosc[0] = 0.0;dlugosc[0] = 0.0;
							if(liczba_punktow>=2)
							{
								if (liczba_punktow > 2) {
									for (i = 0; i < liczba_punktow; i++) {
										odleglosci_p[i] = odleglosc(x, y, punkty_kalibracji[i][0], punkty_kalibracji[i][1]);
									}
									max_odl = 0.0;
									//porządkowanie punktów według odległości
									for (j = 0; j < liczba_punktow; j++) {
										// Sorting by repeated minimum: each step needs a distance
										// strictly above the previous one.
										min_odl = 2000000000;
										for (i = 0; i < liczba_punktow; i++) {
											pom = odleglosci_p[i];
											if (pom < min_odl && pom > max_odl) {
												min_odl = pom;
												min_p = i;
											}
										}
										max_odl = min_odl;
										odleglosci[j] = min_odl;
										punkty[j] = min_p;
									}

										double[] ts = new double[1];
										double[] td = new double[1];
										// The first two estimates both anchor on the nearest point
										// and pair it with the second-nearest and then the
										// third-nearest.
										pokaz_wspolrzedne_w_stopniach(ts, td, x, y, punkty[0], punkty[1]);
										s[0] = ts[0];
										d[0] = td[0];
										pokaz_wspolrzedne_w_stopniach(ts, td, x, y, punkty[0], punkty[2]);
										s[1] = ts[0];
										d[1] = td[0];

										// Example: distances 3 and 5 give a weight of 1/64; closer
										// pairs dominate the blend.
										wsp[0] = Math.pow(1.0 / (odleglosci[0] + odleglosci[1]), 2);
										wsp[1] = Math.pow(1.0 / (odleglosci[0] + odleglosci[2]), 2);
										double suma = wsp[0] + wsp[1];
										int liczba_waznych;
										// This caps how far down the sorted list the pairs reach:
										// at most ten points, or one fewer than the total.
										if (liczba_punktow - 1 <= 10) liczba_waznych = liczba_punktow - 1;
										else liczba_waznych = 10;

										// i gains 2 per pass and j gains 1, so pairs (1,2), (3,4)
										// and so on land in slots 2, 3 and onward; with 4 points
										// only (1,2) is used.
										for (i = 1, j = 2; i < liczba_waznych; i++, j++) {
											ts[0] = s[j];
											td[0] = d[j];
											pokaz_wspolrzedne_w_stopniach(ts, td, x, y, punkty[i], punkty[i + 1]);
											s[j] = ts[0];
											d[j] = td[0];

											wsp[j] = Math.pow(1.0 / (odleglosci[i] + odleglosci[i + 1]), 2);
											suma += wsp[j];
											i++;
										}
										// Dividing by the sum makes the weights add to 1, so the
										// result is a weighted mean of the estimates.
										wsp[0] /= suma;
										wsp[1] /= suma;
										szerokosc[0] = s[0] * wsp[0] + s[1] * wsp[1];
										dlugosc[0] = d[0] * wsp[0] + d[1] * wsp[1];

										for (i = 1, j = 2; i < liczba_waznych; i++, j++) {
											wsp[j] /= suma;
											szerokosc[0] += s[j] * wsp[j];
											dlugosc[0] += d[j] * wsp[j];
											i++;
										}
								}
								// With exactly two points, one transform through both gives the
								// answer.
								if(liczba_punktow==2)
								{
									max_odl = -1;

									//wybieraie dwóch punktów
									for (j = 0; j < 2; j++) {
										min_odl = 2000000000;
										for (i = 0; i < liczba_punktow; i++) {
											pom = odleglosc(x, y, punkty_kalibracji[i][0],
													punkty_kalibracji[i][1]);
											if (pom < min_odl && pom > max_odl) {
												min_odl = pom;
												min_p = i;
											}
										}
										max_odl = min_odl;
										odleglosci[j] = min_odl;
										punkty[j] = min_p;
									}
									int pierwszy=punkty[0];int drugi=punkty[1];

									double tszerokosc[]=new double[1];double tdlugosc[]=new double[1];
									pokaz_wspolrzedne_w_stopniach(tszerokosc, tdlugosc, x, y, pierwszy,
																  drugi);
									szerokosc[0]=tszerokosc[0];
									dlugosc[0]=tdlugosc[0];
								}
							}
							else{szerokosc[0] = -1.0;dlugosc[0] = -1.0;}

						}




			/**
			 * Degrees to pixel: the mirror of licz_polozenie_w_stopniach. Nearness is measured in
			 * degrees with longitude scaled by wsp_st, and -1, -1 signals fewer than two points.
			 */
			public void licz_polozenie_na_rysunku(double[] xw, double[] yw, double szerokosc, double dlugosc)
						{
							int min_p, i, j;
							double max_odl, min_odl, pom;
							int[] punkty = new int[liczba_punktow];
							double[] odleglosci = new double[liczba_punktow];
							double[] odleglosci_p = new double[liczba_punktow];
							double[] wsp = new double[liczba_punktow];

							min_p = 0;
							double[] x = new double[liczba_punktow+6];
							double[] y = new double[liczba_punktow+6];


							xw[0] = -1.0;yw[0] = -1.0;
							if(liczba_punktow>=2)
							{
								if (liczba_punktow > 2) {
									for (i = 0; i < liczba_punktow; i++) {
										odleglosci_p[i] = odleglosc(dlugosc*wsp_st,
																	szerokosc,
																	punkty_kalibracji[i][3]*wsp_st,
																	punkty_kalibracji[i][2]);
									}
									max_odl = 0.0;
									//porządkowanie punktów według odległości
									for (j = 0; j < liczba_punktow; j++) {
										// The sort's starting bound is 100 here, so only points
										// closer than 100 scaled degrees can be picked.
										min_odl = 100;
										for (i = 0; i < liczba_punktow; i++) {
											pom = odleglosci_p[i];
											if (pom < min_odl && pom > max_odl) {
												min_odl = pom;
												min_p = i;
											}
										}
										max_odl = min_odl;
										odleglosci[j] = min_odl;
										punkty[j] = min_p;
									}

										double[] tx = new double[1];
										double[] ty = new double[1];
										// Same pairing and weighting scheme as in the degree
										// direction, but each estimate comes from
										// pokaz_wspolrzedne_w_pikselach.
										pokaz_wspolrzedne_w_pikselach(szerokosc, dlugosc, tx, ty, punkty[0], punkty[1]);
										x[0] = tx[0];
										y[0] = ty[0];
										pokaz_wspolrzedne_w_pikselach(szerokosc, dlugosc, tx, ty, punkty[0], punkty[2]);
										x[1] = tx[0];
										y[1] = ty[0];

										wsp[0] = Math.pow(1.0 / (odleglosci[0] + odleglosci[1]), 2);
										wsp[1] = Math.pow(1.0 / (odleglosci[0] + odleglosci[2]), 2);
										double suma = wsp[0] + wsp[1];


										int liczba_waznych;
										if (liczba_punktow - 1 <= 10) liczba_waznych = liczba_punktow - 1;
										else liczba_waznych = 10;

										for (i = 1, j = 2; i < liczba_waznych; i++, j++) {
											tx[0] = x[j]; ty[0] = y[j];
											pokaz_wspolrzedne_w_pikselach(szerokosc,dlugosc,tx,ty,punkty[i],punkty[i + 1]);
											x[j] = tx[0];
											y[j] = ty[0];

											wsp[j] = Math.pow(1.0 / (odleglosci[i] + odleglosci[i + 1]), 2);
											suma += wsp[j];
											i++;
										}
										wsp[0] /= suma;
										wsp[1] /= suma;

										yw[0] = y[0] * wsp[0] + y[1] * wsp[1];
										xw[0] = x[0] * wsp[0] + x[1] * wsp[1];

										for (i = 1, j = 2; i < liczba_waznych; i++, j++) {
											wsp[j] /= suma;
											yw[0] += y[j] * wsp[j];
											xw[0] += x[j] * wsp[j];
											i++;
										}
								}
								if(liczba_punktow==2)
								{
									max_odl = -1;

									//wybieraie dwóch punktów
									for (j = 0; j < 2; j++) {
										min_odl = 2000000000;
										for (i = 0; i < liczba_punktow; i++) {
											pom = odleglosc(dlugosc*wsp_st,
															szerokosc,
															punkty_kalibracji[i][3]*wsp_st,
															punkty_kalibracji[i][2]);

											if (pom < min_odl && pom > max_odl) {
												min_odl = pom;
												min_p = i;
											}
										}
										max_odl = min_odl;
										odleglosci[j] = min_odl;
										punkty[j] = min_p;
									}
									int pierwszy=punkty[0];int drugi=punkty[1];

									double txw[]=new double[1];double tyw[]=new double[1];
									pokaz_wspolrzedne_w_pikselach(szerokosc,dlugosc,txw,
																  tyw,pierwszy,drugi);
									xw[0]=txw[0];
									yw[0]=tyw[0];
								}
							}
							else{xw[0] = -1.0;yw[0] = -1.0;}

						}

				public double odleglosc (double x1, double y1, double x2, double y2)
					//odleglosc liczona twierdziemniem Pitagorasa
				{
				return Math.sqrt(Math.pow(Math.abs(x1-x2),2)+Math.pow(Math.abs(y1-y2),2));

				}

				/**
				 * Degrees to "D M.MMMM" text, with minutes rounded to four decimals; for example,
				 * 52.5 becomes "52 30.0000", and the decimal separator follows the default locale.
				 */
				public String licz_polozenie_s_m (double wsp)
						{
							int stopnie;
							long l;
							double minuty;
							stopnie = (int) wsp;
						    l=(int) Math.round((wsp - stopnie) * 60 * 10000);
						    minuty=l / 10000.0;
					    	String s=Integer.toString(stopnie)+" "+String.format("%.4f",minuty);

						return s;
						}

				/**
				 * Degrees to "D MM SS.SS" text; for example, 52.5125 gives 30.75 minutes, so 30
				 * minutes and 45.00 seconds.
				 */
				public String licz_polozenie_s_m_s (double wsp)
						{
					        int stopnie,minuty;
					        double reszta,sekundy;
					        long l;
							stopnie = (int) wsp;
							reszta=(wsp - stopnie) * 60;
							minuty= (int)reszta;
						    l=(int) Math.round((reszta - minuty) * 60 * 100);
					       	sekundy=l/100.0;
					    	String s=Integer.toString(stopnie)+" "+String.format("%02d",minuty)+" "
					    			+String.format("%02.2f",sekundy);
						return s;
						}

				/**
				 * Parses plain decimal degrees and returns -1.0 when the text is null or not a
				 * number.
				 */
				public double licz_s_na_s (String s)
						{
					double wynik=-1.0;
					try
					{
						wynik=Double.parseDouble(s.trim());
					}
					catch(Throwable e){}
					return wynik;
						}

			/* Przelicza napis w formacie "stopnie minuty" na stopnie */
				public double licz_s_m_na_s (String s)
						{
					double wynik=0.0;
					double wynik1;
							String[] arg;

					try
					{
						//dzieli napis na liczby rozdzielone odstepami
						arg=s.trim().split("\\s+");
						// Any token count other than two returns 0; a parse failure returns -1.0.
						if((arg.length!=2)||(arg[0].length()==0)||(arg[1].length()==0))return 0;
						wynik=Double.parseDouble(arg[0]);
						// Out-of-range degrees or minutes return only the degrees parsed so far;
						// for example, "52 30" gives 52.5, but "52 75" gives 52.
						if((wynik>180)||(wynik<0))return wynik;
						wynik1=Double.parseDouble(arg[1]);
						wynik1=wynik1/60.0;

						if((wynik1>=1)||(wynik1<0)) return wynik;
						wynik+=wynik1;
					}
					catch(Throwable e){wynik=-1.0;}
					return wynik;
						}

			/* Przelicza napis w formacie "stopnie minuty sekundy" na stopnie */
				public double licz_s_m_s_na_s (String s)
						{
					double wynik=0.0;
					double wynik1;
					double wynik2;
							String[] arg;

					try
					{
						//dzieli napis na liczby rozdzielone odstepami
						arg=s.trim().split("\\s+");
						if((arg.length!=3)||(arg[0].length()==0)||(arg[1].length()==0)||(arg[2].length()==0))return 0;
						wynik=Double.parseDouble(arg[0]);
						if((wynik>180)||(wynik<0))return wynik;
						wynik1=Double.parseDouble(arg[1]);
						wynik1=wynik1/60.0;

						if((wynik1>=1)||(wynik1<0)) return wynik;
						wynik2=Double.parseDouble(arg[2]);
						wynik2=wynik2/3600.0;

						/*0.0167stopnia odpowiada wartości 60 sekund w mianowniku*/
						if((wynik2>(0.0167))||(wynik2<0)) return wynik;
						// The seconds bound of 0.0167 degrees is about 60.12 seconds; for example,
						// "52 30 36" gives 52 + 0.5 + 0.01 = 52.51.
						if((wynik1+wynik2)>1) return wynik;
						wynik+=(wynik1+wynik2);
					}
					catch(Throwable e){wynik=-1.0;}
					return wynik;
					}


				/* liczy wspolczynnik pomniejszenia dla skali */

	            public void skaluj (double miejsce, double[] miejsce_skali,
									double [] skala,double N, double E)
						{
					        /*dostepne wartosci skali w metrach*/
							double[] skale={0.0,0.1,2.0,5.0,10.0,20.0,50.0,100.0,
									200.0,500.0,1000.0,2000.0,5000.0,10000.0,20000.0,
									50000.0,100000.0,200000.0,500000.0,1000000.0,5000000.0,
									10000000.0,50000000.0,10000000000.0 };

							// Two places one degree of latitude apart at the same longitude; their
							// pixel gap over the metre gap (111300 by licz_odleglosc_metry) gives
							// pixels per metre.
							double szerokosc1=N,dlugosc1=E,szerokosc2=N+1,dlugosc2=E;
							double x1,x2,y1,y2;
							int i;


							double[] tx1=new double[1]; double[] tx2=new double[1];
							double[] ty1=new double[1]; double[] ty2=new double[1];

							licz_polozenie_na_rysunku(tx1,ty1,szerokosc1,dlugosc1);
							licz_polozenie_na_rysunku(tx2,ty2,szerokosc2,dlugosc2);
							x1=tx1[0];x2=tx2[0];y1=ty1[0];y2=ty2[0];


							double wsp=odleglosc(x1,y1,x2,y2)/(licz_odleglosc_metry
											(szerokosc1,dlugosc1,szerokosc2,dlugosc2));

							double od_geo=miejsce/wsp;
							// Stops at the first step that is at least od_geo, then steps back to
							// the largest step below it. For example, 100 px at 0.05 px/m spans
							// 2000 m, which picks 1000 m drawn as 50 px.
							for (i=0;((od_geo>skale[i])&&(i<24));i++);
							i--;skala[0]=skale[i];
						miejsce_skali[0]=skale[i]*wsp;
						}

				/**
				 * Finds the angle and length ratio between the pixel vectors from point p0 to p1
				 * and from p0 to the query pixel. It applies them to the Mercator vector from p0
				 * to p1 and converts the result back to degrees.
				 */
				private void pokaz_wspolrzedne_w_stopniach(double[] N, double[] E, double x, double y, int p0, int p1)
					//p0,p1 -numery punktów odniesienia
						{
							/* Wspolrzedne ekranu obrocone o kat*/
							double AX, AY, BX, BY,CX,CY;
							double wektorABx,wektorABy;
							double wektorACy,wektorACx;
							double sin_kata,cos_kata,iloczyn_skalarny;
							double iloczyn_trzeci;
							double iloczyn_dlugosci;
							double skala_podobienstwa;
							double AN, AE, BN, BE;
							double pomocniczy_Lx,pomocniczy_Ly;
							// This local shadows the wsp_st field, so the multiplications and
							// division by it below leave values unchanged.
							double wsp_st=1.0;
							AX=punkty_kalibracji[p0][0];
							AY=punkty_kalibracji[p0][1];
							BX=punkty_kalibracji[p1][0];
							BY=punkty_kalibracji[p1][1];
							CX=x;
							CY=y;
							// The cache is filled only when its first entry is 0, so it reflects
							// the points present at the first conversion.
							if(punkty_kalibracji_merkator[0][0]==0)
								for(int i=0;i<liczba_punktow;i++)
							{
						/*adaptujemy mapę */

								punkty_kalibracji_merkator[i][0]=MercatorProjection.latToY(punkty_kalibracji[i][2]);
								punkty_kalibracji_merkator[i][1]=MercatorProjection.lonToX(punkty_kalibracji[i][3]);
							}

								AN=punkty_kalibracji_merkator[(int)p0][0];
								AE=punkty_kalibracji_merkator[(int)p0][1];
								BN=punkty_kalibracji_merkator[(int)p1][0];
								BE=punkty_kalibracji_merkator[(int)p1][1];
								AE*=wsp_st;
								BE*=wsp_st;
								wektorABx=BX-AX;
								wektorABy=BY-AY;
								wektorACx=CX-AX;
								wektorACy=CY-AY;
								double wektorACa=Math.sqrt(Math.pow(wektorACx,2)+Math.pow(wektorACy,2));
								double wektorABa=Math.sqrt(Math.pow(wektorABx,2)+Math.pow(wektorABy,2));
								// The dot product gives the cosine and the cross product gives the
								// signed sine of the angle from the p0-to-p1 pixel vector to the
								// p0-to-query vector; an empty vector makes both divide by zero.
								iloczyn_skalarny=wektorABx*wektorACx + wektorABy*wektorACy;
								iloczyn_dlugosci = wektorABa*wektorACa;
								iloczyn_trzeci=wektorABx*wektorACy-wektorACx*wektorABy;
								sin_kata=iloczyn_trzeci/iloczyn_dlugosci;
								cos_kata=iloczyn_skalarny/iloczyn_dlugosci;
								skala_podobienstwa=wektorACa/wektorABa;
								// Example: pixels A(0,0), B(10,0), C(0,10) give sin 1, cos 0,
								// scale 1, so a Mercator vector from A to B of (100 east, 0 north)
								// turns into (0, 100 north) from A.
								pomocniczy_Lx=(BE-AE)*cos_kata-(BN-AN)*sin_kata+AE;
								pomocniczy_Ly=(BE-AE)*sin_kata+(BN-AN)*cos_kata+AN;
								E[0]=(pomocniczy_Lx-AE)*skala_podobienstwa+AE;
								N[0]=(pomocniczy_Ly-AN)*skala_podobienstwa+AN;

								E[0]=E[0]/wsp_st;
								// The result is still Mercator metres, so it is projected back to
								// latitude and longitude.
								N[0]=MercatorProjection.yToLat(N[0]);
								E[0]=MercatorProjection.xToLon(E[0]);
							}


				    /**
				     * Inverse of pokaz_wspolrzedne_w_stopniach: the angle and ratio are measured
				     * between Mercator vectors and applied to the pixel vector from p0 to p1.
				     */
				    public void pokaz_wspolrzedne_w_pikselach(double N, double E,
															 double[]x, double[] y,
															int p0, int p1)
					//p0,p1 -numery punktów odniesienia
						{
							double AX, AY, BX, BY;
							double wektorABx,wektorABy;
							double wektorACy,wektorACx;
							double sin_kata,cos_kata,iloczyn_skalarny;
							double iloczyn_trzeci;
							double iloczyn_dlugosci;
							double skala_podobienstwa;
							double AN, AE, BN, BE,CN,CE;
							double pomocniczy_Lx,pomocniczy_Ly;
							double wsp_st=1.0;
							AX=punkty_kalibracji[p0][0];
							AY=punkty_kalibracji[p0][1];
							BX=punkty_kalibracji[p1][0];
							BY=punkty_kalibracji[p1][1];

							CN=MercatorProjection.latToY(N);
							CE=MercatorProjection.lonToX(E);
							CE*=wsp_st;

							if(punkty_kalibracji_merkator[0][0]==0)
								for(int i=0;i<liczba_punktow;i++)
								{
							/*adaptujemy mapę */

									punkty_kalibracji_merkator[i][0]=MercatorProjection.latToY(punkty_kalibracji[i][2]);
									punkty_kalibracji_merkator[i][1]=MercatorProjection.lonToX(punkty_kalibracji[i][3]);
								}

								AN=punkty_kalibracji_merkator[(int)p0][0];
								AE=punkty_kalibracji_merkator[(int)p0][1];
								BN=punkty_kalibracji_merkator[(int)p1][0];
								BE=punkty_kalibracji_merkator[(int)p1][1];
								AE*=wsp_st;
								BE*=wsp_st;
								// Vectors are taken east then north, matching how the degree
								// direction uses pixel x then y.
								wektorABx=BE-AE;
								wektorABy=BN-AN;
								wektorACx=CE-AE;
								wektorACy=CN-AN;
								double wektorACa=Math.sqrt(Math.pow(wektorACx,2)+Math.pow(wektorACy,2));
								double wektorABa=Math.sqrt(Math.pow(wektorABx,2)+Math.pow(wektorABy,2));
								iloczyn_skalarny=wektorABx*wektorACx + wektorABy*wektorACy;
								iloczyn_dlugosci = wektorABa*wektorACa;
								iloczyn_trzeci=wektorABx*wektorACy-wektorACx*wektorABy;
								sin_kata=iloczyn_trzeci/iloczyn_dlugosci;
								cos_kata=iloczyn_skalarny/iloczyn_dlugosci;
								skala_podobienstwa=wektorACa/wektorABa;
								pomocniczy_Lx=(BX-AX)*cos_kata-(BY-AY)*sin_kata+AX;
								pomocniczy_Ly=(BX-AX)*sin_kata+(BY-AY)*cos_kata+AY;

								x[0]=(pomocniczy_Lx-AX)*skala_podobienstwa+AX;
								y[0]=(pomocniczy_Ly-AY)*skala_podobienstwa+AY;
							 }



  }

/**
 * Ellipsoidal Mercator projection that maps degrees to metres on the WGS84 semi-axes and back.
 */
public static class MercatorProjection {

	private static double R_MAJOR = 6378137.0;
	private static double R_MINOR = 6356752.3142;
	private static double RATIO = R_MINOR / R_MAJOR;
	private static double ECCENT = Math.sqrt(1.0 - (RATIO * RATIO));

	/**
	 * Half the eccentricity, used as the exponent of the ellipsoid correction term in both
	 * directions.
	 */
	private static double COM = 0.5 * ECCENT;

	private static double DEG2RAD = Math.PI / 180.0;
	private static double RAD2Deg = 180.0 / Math.PI;
	private static double PI_2 = Math.PI / 2.0;


	public MercatorProjection() {
		super();
	}

	public static double[] toPixel(double lon, double lat){
  		return new double[]{lonToX(lon), latToY(lat)};
	}

	public static double[] toGeoCoord(double x, double y){
  		return new double[]{xToLon(x), yToLat(y)};
	}

	/**
	 * Linear in longitude; one degree gives about 111319 metres.
	 */
	public static double lonToX(double lon) {
  		return R_MAJOR * DegToRad(lon);
	}

	public static double latToY(double lat) {

		// Clamping to ±89.5 degrees keeps the tangent and logarithm below finite at the poles.
		lat=Math.min(89.5, Math.max(lat, -89.5));
		double phi = DegToRad(lat);
		double sinphi = Math.sin(phi);
		double con = ECCENT * sinphi;
		con = Math.pow(((1.0 - con) / (1.0 + con)), COM);
		double ts = Math.tan(0.5 * ((Math.PI * 0.5) - phi)) / con;
		return 0 - R_MAJOR * Math.log(ts);
	}

	public static double xToLon(double x) {
  		return RadToDeg(x) / R_MAJOR;
	}

	/**
	 * Latitude has no closed-form inverse on the ellipsoid, so a spherical first guess is refined
	 * by fixed-point steps.
	 */
	public static double yToLat(double y) {
  		double ts = Math.exp(-y / R_MAJOR);
  		double phi = PI_2 - 2 * Math.atan(ts);
  		double dphi = 1.0;
  		// Stops once a step is below 1e-9 radians, or after 15 steps at most.
  		for (int i = 0; Math.abs(dphi) > 0.000000001 && i<15; i++) {
    			double con = ECCENT * Math.sin (phi);
    			dphi = PI_2 - 2 * Math.atan(ts * Math.pow((1.0 - con) / (1.0 + con), COM)) - phi;
    			phi += dphi;
  		}
  		return RadToDeg(phi);
	}


	private static double RadToDeg(double rad){
			return RAD2Deg * rad;
		}

	private static double DegToRad(double deg) {
			return DEG2RAD * deg;
		}

}
}
