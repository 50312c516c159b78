package dalvenor.kamap_pro.gps;

public class c_kat_predkosc
{
	// ktora wage miec dla dlugosci geograficznej
	double wsp = 0.638671875;
	int odczyt_wsp = 0;

	// sredia predkosc
	double suma_predkosci = 0.0;
	public int liczba_sumy_predkosci = 0;

	// ilosc przchowyaych odczytow
	static final int liczba_pomiarow = 5;
	int liczba_danych = 3;

	// dane dokladnosci pomiaru
	int ostatni_odczyt = 0;
	int liczba_odczytow = 0;
	double predkosci_ostatnich[] = new double[liczba_pomiarow];
	double szer_ost = 0.0;
	double dl_ost = 0.0;
	double ostatni_czas = System.currentTimeMillis() / 1000;
	public boolean odczyt_prawidlowy = false;

	int rozruch = 0;

	// tutaj przechwytujemy dane na temat predkosci i kierunku
	double t_predkosc[];
	double t_kat[];

	// w tych przechowywana jest ostatnia wartosc kat pokazywany na ekranie
	public double kat_kompas_rysuj = 0.0;
	private double kat_kompas_rysuj_stary = 0.0;
	private double kat_kompas_stary = 0.0;
	public double z_kat = 0.0;
	public double z_predkosc = 0;
	public int numer_odczytu = 0;
	double z_czas = 0;
	double z_szerokosc = 0;
	double z_dlugosc = 0;

	public c_kat_predkosc()
	{
		try
		{
			t_predkosc = new double[liczba_danych];
			t_kat = new double[liczba_danych];
			for (int i=0;i<liczba_danych;i++)
			{
				t_kat[i] = 0.0;
				t_predkosc[i] = 0.0;
			}
		}
		catch (Throwable w)
		{
			
		}
	}
	
	// w tej procedurze analizujemy dokladnosc pomiaru
	public void sprawdz_odczyt(double szerokosc, double dlugosc)
	{
		try
		{
			double teraz = System.currentTimeMillis() / 1000;
			double roznica = teraz - ostatni_czas;
			double predkosc = 0;
			boolean wynik = false;
			// jezeli 1 minuta nie bylo danych to resetujemy odcztu
			if (roznica > 65)
			{
				ostatni_odczyt = 0;
				liczba_odczytow = 0;
				ostatni_czas = teraz;
			}
			// jezeli mamy minimum 2 odczyty to wtedy rozpoczynamy ocenanie
			// czy odczyt prawidlowy czy nie
			if (liczba_odczytow > 0 && roznica > 0)
			{
				// sprawdzamy jaka byla teraz predkosc
				double odleglosc = licz_odleglosc(szerokosc, dlugosc, szer_ost, dl_ost);
				predkosc = (double) odleglosc / (double) (roznica);
				// liczymy srednia predkosc z iloscipomiarow
				double srednia_pr = 0.0;
				for (int i = 0; i < liczba_odczytow; i++)
				{
					srednia_pr += predkosci_ostatnich[i];
				}
				// A reading is accepted when its speed is at most three times the mean of the
				// stored speeds; stored 2 and 4 allow up to 9.
				srednia_pr = (3.0 * srednia_pr) / (double) (liczba_odczytow);
				if (predkosc <= srednia_pr)
				{
					wynik = true;
				}
			}
			// przesuwamy numer odczytu o 1
			if (liczba_odczytow < liczba_pomiarow)
				liczba_odczytow++;
			// The index moves before the write, so the five slots are used as a ring.
			ostatni_odczyt++;
			ostatni_odczyt %= liczba_pomiarow;
			szer_ost = szerokosc;
			dl_ost = dlugosc;
			ostatni_czas = teraz;
			predkosci_ostatnich[ostatni_odczyt] = predkosc;
			// zwracamy wynik poprawnosci pomiaru
			odczyt_prawidlowy = wynik;
		}
		catch (Throwable w)
		{

		}
	}

	public void zeruj_sredna_predkosc()
	{
		suma_predkosci = 0;
		liczba_sumy_predkosci = 0;
		rozruch = 0;
	}

	public void dodaj_dane_predkosci(double predkosc)
	{
		if (predkosc < 300)
		{
			// The first three speeds below 300 after a reset are skipped before averaging starts.
			if (rozruch > 2)
			{
				liczba_sumy_predkosci++;
				suma_predkosci += predkosc;
			}
			else
				rozruch++;
		}
	}

	public double srednia_predkosc()
	{
		if (liczba_sumy_predkosci > 0)
			return suma_predkosci / liczba_sumy_predkosci;
		else
			return 0.0;
	}

	private double DegreeToRadian(double angle)
	{
		return angle / 57.29577951;
	}

	public double licz_odleglosc(double lat1, double lng1, double lat2, double lng2)
	{
		// The radius is in miles, so the result is turned into metres by the factor 1609.
		double earthRadius = 3958.75;
		double dLat = DegreeToRadian(lat2 - lat1);
		double dLng = DegreeToRadian(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(DegreeToRadian(lat1)) * Math.cos(DegreeToRadian(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double dist = earthRadius * c;

		int meterConversion = 1609;

		return dist * meterConversion;
	}

	// obliczamy kiered
	public double licz_kat(double szer_1, double dlu_1, double szer_2, double dlu_2)
	{
		// najpierw liczymy na bazie pitagorasa ;)
		double dszer = (double) (szer_2 - szer_1);
		// Longitude steps are scaled by wsp so they compare with latitude steps. The bearing
		// counts 0 as north and 90 as east.
		double ddl = (double)wsp * (double) (dlu_2 - dlu_1);
		double kat = 0;

		// -1 means no movement; dodaj_dane replaces it with the previous angle.
		if (dszer == 0 && ddl == 0)
			kat = -1; // bez zmian
		else if (dszer != 0 && ddl != 0)
		{
			kat = 57.29577951 * Math.atan((double) Math.abs(ddl) / (double) Math.abs(dszer));
			if (dszer < 0 && ddl > 0)
				kat = 180 - kat;
			else if (dszer < 0 && ddl < 0)
				kat += 180;
			else if (dszer > 0 && ddl < 0)
				kat = 360 - kat;
		}
		else if (dszer == 0)
			if (ddl > 0)
				kat = 90;
			else
				kat = 270;
		else if (ddl == 0)
			if (dszer > 0)
				kat = 0;
			else
				kat = 180;
		return kat;
	}

	// ile razy jedna stronka jest dluzsza od drugiej
	public double licz_wsp(double szer, double dlu)
	{
		// obliczmy odlegloso w obie strony
		double PI = 3.14159265358979323846;
		double szer_1 = szer * PI / 180.0;

		double szer_2 = szer * PI / 180.0;
		double szer_3 = (szer + 1.0 / 60.0) * PI / 180.0;

		double dlu_1 = dlu * PI / 180.0;
		double dlu_2 = (dlu + 1.0 / 60.0) * PI / 180.0;
		double dlu_3 = dlu * PI / 180.0;

		// One arc-minute of longitude against one of latitude, both as great-circle angles from
		// the same point.
		double d_dlugosc = Math.acos(Math.sin(szer_1) * Math.sin(szer_2) + Math.cos(szer_1) * Math.cos(szer_2) * Math.cos(dlu_1 - dlu_2));
		double d_szerokosc = Math.acos(Math.sin(szer_1) * Math.sin(szer_3) + Math.cos(szer_1) * Math.cos(szer_3) * Math.cos(dlu_1 - dlu_3));

		double wynik = d_dlugosc / d_szerokosc;
		return wynik;
	}

	// funkcja liczca kat srednia
	public double sredni_kat(double kat1, double kat2, double waga)
	{
		double k1, k2;

		// The weight always stays with kat2: when the angles are swapped, the weight is flipped to
		// match.
		if (kat1 >= kat2)
		{
			k1 = kat1;
			k2 = kat2;
		}
		else
		{
			k2 = kat1;
			k1 = kat2;
			waga = 1.0 - waga;
		}
		// korekta katow
		if ((k1 - k2) > 180.0)
			k1 -= 360.0;
		// srednia wazona
		double wynik = (1.0 - waga) * k1 + k2 * waga;
		if (wynik < 0)
			wynik += 360;
		return wynik;
	}

	public void dodaj_dane(double szerokosc, double dlugosc, double czas1)
	{
		try
		{
			double czas = System.currentTimeMillis() / 1000;
			double przedzial = czas - z_czas;
			// Time is in whole seconds because the millisecond count is divided as a long, so this
			// needs a gap of at least 2 s.
			if (przedzial > 1.5)
			{
				// jezeli co 10 -ty raz wspolczynnu do dlugeosci to go prowadzimy
				// nowo
				if (odczyt_wsp%10 == 0)
					wsp = licz_wsp(szerokosc, dlugosc);
				odczyt_wsp++;
				// tablice przesuwamy w gore
				for (int i = liczba_danych - 1; i > 0; i--)
				{
					t_kat[i] = t_kat[i - 1];
					t_predkosc[i] = t_predkosc[i - 1];
				}
				// obliczmy ta predkosc i dac do tablicy
				double odleglosc = licz_odleglosc(z_szerokosc, z_dlugosc, szerokosc, dlugosc);
				if (przedzial <= 0)
					przedzial = 0.1;
				// Metres per second times 3.6 gives km/h; 20 m over 2 s is 10 m/s, or 36 km/h.
				t_predkosc[0] = 3.6 * (double) (odleglosc / przedzial);
				t_kat[0] = licz_kat(z_szerokosc, z_dlugosc, szerokosc, dlugosc);
				// jezeli nie bylo ruchu to zostawiamy stary kat
				if (t_kat[0] == -1)
					t_kat[0] = t_kat[1];

				// ilosc wag obliczamy
				double suma_wag = 0;
				// teraz na bazie danych reszty ruchu obliczamy srednia z
				// danych
				z_kat = 0;
				z_predkosc = 0;
				for (int i = 0; i < liczba_danych; i++)
				{
					// Slot 0 (newest) gets weight 1 and slot 2 gets weight 3, summing to 6; speeds
					// 10, 20, 30 give (10+40+90)/6 ≈ 23.3.
					double waga = i + 1;
					z_predkosc += (double) (t_predkosc[i] * waga);

					suma_wag += waga;
				}
				z_predkosc /= suma_wag;

				// The second argument gets weight 0.666666, so t_kat[1] outweighs t_kat[2], and
				// then t_kat[0] outweighs that blend.
				double pom_kat = sredni_kat(t_kat[2], t_kat[1], 0.666666);
				pom_kat = sredni_kat(pom_kat, t_kat[0], 0.666666);
				z_kat = pom_kat;
			
				// zapamietujemy ostatnia pozycje i czas
				z_szerokosc = szerokosc;
				z_dlugosc = dlugosc;
				z_czas = czas;
				// zapamietuje predkosc
				dodaj_dane_predkosci(z_predkosc);
			}
		}
		catch (Throwable w)
		{

		}
	}

	// ile procentow sily dzialaz w strae
	public void licz_kat_rysuj(double dokladnosc)
	{
		try
		{
			double kat_odczyt = z_kat;

			// najpierw obliczmy jeszcze moc algorytmu
			// definiuje o ile lepsze na podstawie dokladnosci wczutku
			double mi = 0.20;
			if (dokladnosc > 11)
			{
				mi = 0.10;
			}
			if (z_predkosc < 2.5)
				mi = 0.05;
			if (z_predkosc < 1.0)
				mi = 0.001;
			if (dokladnosc > 55 && z_predkosc > 1.0)
			{
				mi = 0.01;
			}

			int roznica1 = (int) Math.abs(roznica_katow(kat_kompas_stary, kat_odczyt));
			// Updated even when the jump is rejected, so the next reading is compared with this
			// one.
			kat_kompas_stary = kat_odczyt ;
			// w przypadku duzego skoku kata nie uaktualniamy wartosci
			if (roznica1 < 45)
			{
				// Moves a fraction mi toward the reading: shown 0, reading 50, mi 0.2 gives 10.
				kat_kompas_rysuj = normalizaca_kata(kat_kompas_rysuj + mi * roznica_katow(kat_odczyt, kat_kompas_rysuj));
				if ((int) Math.abs(roznica_katow(kat_kompas_rysuj_stary, kat_kompas_rysuj)) > 3)
				{
					kat_kompas_rysuj_stary = kat_kompas_rysuj;
				}
			}
		}
		catch (Throwable w)
		{

		}
	}

	double roznica_katow(double sourceA, double targetA)
	{
		double a = sourceA - targetA;

		// For inputs in 0..360 the result lies in -180..180; 10 minus 350 gives 20.
		if (a > 180.0)
			a += -360.0;
		if (a < -180.0)
			a += 360.0;
		return a;
	}

	// funkcja pilnujaca aby kat byl pomiedzy 0 a 360
	double normalizaca_kata(double k)
	{
		// A single correction, so the input must be within one turn of the range.
		if (k > 360.0)
			k -= 360.0;
		return k < 0.0 ? k + 360.0 : k;
	}
}
