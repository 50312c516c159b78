package dalvenor.kamap_pro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dalvenor.kamap.c_gps;
import dalvenor.kamap.d3.c_wysokosci;
import dalvenor.kamap.gps.c_gpsOpcje;
import dalvenor.kamap.miejsca.c_miejsca;
import dalvenor.kamap.pobieranie_map.c_pobierz_Opcje;
import dalvenor.kamap.spolecznosciowe.gallery.c_galeryOpcje;
import dalvenor.kamap.wycieczki.c_wycieczkiOpcje;
import dalvenor.kamap_pro.geocaching.c_geocachingOpcje;

/**
 * Shared state of the program: settings, the list of maps and the chosen map, the option objects
 * of the other parts. Everything is static. The first new c_Opcje(Context) of a process (context
 * still null) sets it all up; every later one only refreshes context. new c_Opcje() touches
 * nothing and is used only to call ReadMaps()/CzytajDane().
 *
 * Settings, the chosen map, the map centre, the trial-lock data and the restore counters are kept
 * in the app's SharedPreferences "MyPrefsFile3" (zapiszOpcje, read at set-up). zapiszOpcje(true)
 * marks a proper exit; after any other last save the next set-up arms the restore
 * (odtwarzanie_*).
 *
 * Maps. Index 0 of Mapy is the base map pl_mala.kmd/.kmp/.klb in the app's files folder. Then
 * every map set found in the Kamap folders of the external storage (sprawdz_katalog_kamap of
 * sdcard_location()): directly in Kamap/ and anywhere below Kamap/maps/, e.g.
 * Kamap/maps/Tatry/tatry.kmd with tatry.kmp (raster) and tatry.klb (calibration) beside it; a
 * .kmd without both is skipped.
 *
 * Format of the .kmd map description: plain text, one tag a line, its value between the opening
 * and the closing tag; unknown lines are ignored, missing tags keep their defaults.
 * <pre>
 * &lt;mapa&gt;
 * &lt;nazwa&gt;Tatry&lt;/nazwa&gt;                                  title in the map list
 * &lt;skala&gt;25&lt;/skala&gt;                                     scale in thousands (25 = 1:25 000), integer
 * &lt;szerokosc_minimalna&gt;49.15&lt;/szerokosc_minimalna&gt;        bounds in decimal degrees (N, E)
 * &lt;szerokosc_maksymalna&gt;49.30&lt;/szerokosc_maksymalna&gt;
 * &lt;dlugosc_minimalna&gt;19.75&lt;/dlugosc_minimalna&gt;
 * &lt;dlugosc_maksymalna&gt;20.20&lt;/dlugosc_maksymalna&gt;
 * &lt;klucz_aktywacyjny&gt;12345-678901-2345&lt;/klucz_aktywacyjny&gt;  per-map activation key, read only by c_szyfruj
 * &lt;/mapa&gt;
 * </pre>
 * The activation key line must be on a line of its own (both c_szyfruj classes take the first
 * line containing "klucz_aktywacyjny" and strip the tags); it may be empty.
 */
public class c_Opcje {

	public static Context context = null;

	public static c_gpsOpcje gpsOpcje;
	public static c_geocachingOpcje geocachingOpcje;
	public static c_miejsca miejsca;
	public static c_pobierz_Opcje pobierz_Opcje;
	public static dalvenor.kamap.d3.pobierz.c_pobierz_Opcje pobierz_Opcje_wysokosci;
	public static c_gps.c_kalibracja dane_kalibracji;
	public static c_galeryOpcje galeryOpcje;
	public static c_wycieczkiOpcje wycieczkiOpcje;

	/** One map set; sciezka is its folder with a trailing "/", the plik_* are bare file names. */
	public static class Mapa {
		public String nazwa = "";
		public String sciezka = "";
		public String plik_mapy = "";
		public String plik_opisu = "";
		public String plik_kalibracji = "";
		public int skala = 0;
		public double szerokosc_minimalna = 0, szerokosc_maksymalna = 0;
		public double dlugosc_minimalna = 0, dlugosc_maksymalna = 0;
		/** How often the map was opened; kept per map file name in the settings. */
		public int liczba_otwarc = 0;
	}

	public static List<Mapa> Mapy = new ArrayList<Mapa>();
	public static Mapa wybranaMapa;
	public static Mapa bazowaMapa;
	public static Mapa alt_wybranaMapa;
	public static c_wysokosci alt;
	public static boolean zmianaMapy = false;
	public static boolean jestWybranaMapa = false;
	public static String plik_mapy_tmp = null;
	public static boolean wyberaj_najdokladniejsze_mapy = true;

	// trial lock: an unactivated map opened this many times is closed by c_act_kamap, and then
	// cannot be opened again for 300 s after rejestracja_czas_ostatniego_zamkniecia
	public static final int mapa_otwierana_blokowana_max_liczba = 5;
	public static long rejestracja_czas_ostatniego_zamkniecia = 0;
	public static String rejestracja_nazwa_zamknietej_mapy = "";

	public static double mapaSzerokosc = 52.0;
	public static double mapaDlugosc = 19.0;
	/** 0 degrees, 1 degrees and minutes, 2 degrees minutes seconds. */
	public static int format_polozenia = 0;
	public static float pozycja_m_x = 0, pozycja_m_y = 0;

	public static boolean kompasWlacz = false;
	public static boolean ObracajMape = false;
	public static boolean kompasMagnetyczny = false;
	public static int kolor_wskaznika = 0;
	public static int wielkosc_wskaznika = 1;
	public static int kolor_sciezki = 2;
	public static int kolor_trasy = 5;
	public static boolean rysuj_punkty = true;
	public static boolean rysuj_sciezke = true;
	public static boolean rysuj_skale = true;
	public static boolean rysuj_trase = true;
	public static boolean rysuj_miejsca = true;
	public static boolean usypiaj = true;
	public static boolean wyswietlaj_panele_informacyjne = true;
	public static boolean wyswietlaj_panel_predkosc = true;
	public static boolean wyswietlaj_panel_wysokosc = true;
	public static boolean wyswietlaj_panel_polozenie = true;
	public static boolean wyswietlaj_zdjecia = true;
	public static long czas_kalibracji = 0;

	public static boolean wyswietlaj_idz_do = false;
	public static int numer_punktu_idz_do = 0;
	public static double predkosc_srednia = 4.0;
	public static String nazwa_pliku_waypoint = "";
	public static boolean pokaz_google = false;
	public static boolean pokazInfoMenuMapa = false, pokazInfoMenuPunktu = false, pokazInfoMenuSladu = false,
			pokazInfoMenuTrasy = false, pokazInfoMenuWycieczka = false, pokazInfoMenuWymiana = false,
			pokazInfoMenuGeocaching = false, pokazInfoMenuSpolecznosciowe = false;

	public static boolean widok3Daktywny = false;
	public static boolean stop3d = false;
	public static int numerPowiekszenia3D = 1;
	public static float[] cameraPosition = new float[] { 0f, 0f, 0.004f };
	public static ProgressDialog progressDialog;
	public static long czas_ostatniego_przesuniecia = 0;

	public static boolean zamknij = false;
	/** 1 idle, 2 restore running, 3 restore finished. */
	public static int trwa_odtwarzanie = 1;
	public static boolean odtwarzanie_odtwarzaj = false;
	public static int odtwarzanie_liczba_sciezki = 0, odtwarzanie_liczba_trasy = 0, odtwarzanie_liczba_punktow = 0;
	public static boolean odtwarzanie_wlaczony_gps = false;

	public c_Opcje() {
	}

	public c_Opcje(Context c) {
		if (context != null) {
			context = c;
			return;
		}
		context = c;
		SharedPreferences p = ustawienia();
		kompasWlacz = p.getBoolean("kompasWlacz", kompasWlacz);
		ObracajMape = p.getBoolean("ObracajMape", ObracajMape);
		kompasMagnetyczny = p.getBoolean("kompasMagnetyczny", kompasMagnetyczny);
		kolor_wskaznika = p.getInt("kolor_wskaznika", kolor_wskaznika);
		wielkosc_wskaznika = p.getInt("wielkosc_wskaznika", wielkosc_wskaznika);
		kolor_sciezki = p.getInt("kolor_sciezki", kolor_sciezki);
		kolor_trasy = p.getInt("kolor_trasy", kolor_trasy);
		rysuj_punkty = p.getBoolean("rysuj_punkty", rysuj_punkty);
		rysuj_skale = p.getBoolean("rysuj_skale", rysuj_skale);
		rysuj_sciezke = p.getBoolean("rysuj_sciezke", rysuj_sciezke);
		wyswietlaj_panel_predkosc = p.getBoolean("wyswietlaj_panel_predkosc", wyswietlaj_panel_predkosc);
		wyswietlaj_panel_polozenie = p.getBoolean("wyswietlaj_panel_polozenie", wyswietlaj_panel_polozenie);
		wyswietlaj_panel_wysokosc = p.getBoolean("wyswietlaj_panel_wysokosc", wyswietlaj_panel_wysokosc);
		usypiaj = p.getBoolean("usypiaj", usypiaj);
		wyberaj_najdokladniejsze_mapy = p.getBoolean("wyberaj_najdokladniejsze_mapy", wyberaj_najdokladniejsze_mapy);
		format_polozenia = p.getInt("format_polozenia", format_polozenia);
		mapaSzerokosc = Double.parseDouble(p.getString("mapaSzerokosc", Double.toString(mapaSzerokosc)));
		mapaDlugosc = Double.parseDouble(p.getString("mapaDlugosc", Double.toString(mapaDlugosc)));
		rejestracja_czas_ostatniego_zamkniecia = p.getLong("rejestracja_czas_ostatniego_zamkniecia", 0);
		rejestracja_nazwa_zamknietej_mapy = p.getString("rejestracja_nazwa_zamknietej_mapy", "");

		// maps: the saved one if it is still there and not locked, else the base map
		ReadMaps();
		wybranaMapa = bazowaMapa;
		String zapisana = p.getString("wybranaMapa", "");
		for (int i = 1; i < Mapy.size(); i++) {
			Mapa m = Mapy.get(i);
			if (zapisana.equals(m.sciezka + m.plik_mapy) && sprawdz_czy_mozesz_zaladowac(i)) {
				zaladujMape(i);
				break;
			}
		}
		zmianaMapy = true;
		jestWybranaMapa = true;
		try {
			zaladuj_dane_kalibracji();
		} catch (Throwable e) {
			dane_kalibracji = new c_gps().new c_kalibracja();
			miejsca = new c_miejsca(wybranaMapa.sciezka);
		}

		geocachingOpcje = new c_geocachingOpcje();
		pobierz_Opcje = new c_pobierz_Opcje();
		pobierz_Opcje_wysokosci = new dalvenor.kamap.d3.pobierz.c_pobierz_Opcje();
		galeryOpcje = new c_galeryOpcje();
		// its track, route and waypoint objects read wybranaMapa/bazowaMapa
		gpsOpcje = new c_gpsOpcje(c);
		gpsOpcje.nawiguj = p.getBoolean("nawiguj", gpsOpcje.nawiguj);
		gpsOpcje.odleglosc_do_sciezki_indeks = p.getInt("odleglosc_do_sciezki_indeks", gpsOpcje.odleglosc_do_sciezki_indeks);
		gpsOpcje.odleglosc_do_sciezki = p.getInt("odleglosc_do_sciezki", gpsOpcje.odleglosc_do_sciezki);
		gpsOpcje.dzwiek = p.getInt("dzwiek", gpsOpcje.dzwiek);
		gpsOpcje.czestosc_odczytu_gps = p.getInt("czestosc_odczytu_gps", gpsOpcje.czestosc_odczytu_gps);
		gpsOpcje.czasOdczytuGPS = p.getInt("czasOdczytuGPS", gpsOpcje.czasOdczytuGPS);
		gpsOpcje.odlegloscGPS = p.getInt("odlegloscGPS", gpsOpcje.odlegloscGPS);
		gpsOpcje.gpsService = p.getBoolean("gpsService", gpsOpcje.gpsService);
		wycieczkiOpcje = new c_wycieczkiOpcje();

		// the last run was not closed by zapiszOpcje(true): restore what it had in its temp files
		if (!p.getBoolean("prawidlowo_wylaczony", true)) {
			odtwarzanie_liczba_sciezki = p.getInt("liczba_sciezki", 0);
			odtwarzanie_liczba_trasy = p.getInt("liczba_trasy", 0);
			odtwarzanie_liczba_punktow = p.getInt("liczba_punktow", 0);
			odtwarzanie_wlaczony_gps = p.getBoolean("wlaczony_gps", false);
			odtwarzanie_odtwarzaj = odtwarzanie_liczba_sciezki > 0 || odtwarzanie_liczba_trasy > 0
					|| odtwarzanie_liczba_punktow > 0 || odtwarzanie_wlaczony_gps;
		}
	}

	private static SharedPreferences ustawienia() {
		return context.getSharedPreferences("MyPrefsFile3", Context.MODE_PRIVATE);
	}

	/** prawidlowe_zamkniecie: true only when the program is closed by the user. */
	public static void zapiszOpcje(boolean prawidlowe_zamkniecie) {
		try {
			SharedPreferences.Editor e = ustawienia().edit();
			e.putBoolean("kompasWlacz", kompasWlacz);
			e.putBoolean("ObracajMape", ObracajMape);
			e.putBoolean("kompasMagnetyczny", kompasMagnetyczny);
			e.putInt("kolor_wskaznika", kolor_wskaznika);
			e.putInt("wielkosc_wskaznika", wielkosc_wskaznika);
			e.putInt("kolor_sciezki", kolor_sciezki);
			e.putInt("kolor_trasy", kolor_trasy);
			e.putBoolean("rysuj_punkty", rysuj_punkty);
			e.putBoolean("rysuj_skale", rysuj_skale);
			e.putBoolean("rysuj_sciezke", rysuj_sciezke);
			e.putBoolean("wyswietlaj_panel_predkosc", wyswietlaj_panel_predkosc);
			e.putBoolean("wyswietlaj_panel_polozenie", wyswietlaj_panel_polozenie);
			e.putBoolean("wyswietlaj_panel_wysokosc", wyswietlaj_panel_wysokosc);
			e.putBoolean("usypiaj", usypiaj);
			e.putBoolean("wyberaj_najdokladniejsze_mapy", wyberaj_najdokladniejsze_mapy);
			e.putInt("format_polozenia", format_polozenia);
			e.putString("mapaSzerokosc", Double.toString(mapaSzerokosc));
			e.putString("mapaDlugosc", Double.toString(mapaDlugosc));
			e.putLong("rejestracja_czas_ostatniego_zamkniecia", rejestracja_czas_ostatniego_zamkniecia);
			e.putString("rejestracja_nazwa_zamknietej_mapy", rejestracja_nazwa_zamknietej_mapy);
			if (wybranaMapa != null) e.putString("wybranaMapa", wybranaMapa.sciezka + wybranaMapa.plik_mapy);
			if (gpsOpcje != null) {
				e.putBoolean("nawiguj", gpsOpcje.nawiguj);
				e.putInt("odleglosc_do_sciezki_indeks", gpsOpcje.odleglosc_do_sciezki_indeks);
				e.putInt("odleglosc_do_sciezki", gpsOpcje.odleglosc_do_sciezki);
				e.putInt("dzwiek", gpsOpcje.dzwiek);
				e.putInt("czestosc_odczytu_gps", gpsOpcje.czestosc_odczytu_gps);
				e.putInt("czasOdczytuGPS", gpsOpcje.czasOdczytuGPS);
				e.putInt("odlegloscGPS", gpsOpcje.odlegloscGPS);
				e.putBoolean("gpsService", gpsOpcje.gpsService);
				e.putBoolean("wlaczony_gps", gpsOpcje.gpsWlacz);
				e.putInt("liczba_sciezki", gpsOpcje.sciezka == null ? 0 : gpsOpcje.sciezka.sciezka.size());
				e.putInt("liczba_trasy", gpsOpcje.trasa == null ? 0 : gpsOpcje.trasa.sciezka.size());
				e.putInt("liczba_punktow", gpsOpcje.punkty == null ? 0 : gpsOpcje.punkty.punkty.size());
			}
			e.putBoolean("prawidlowo_wylaczony", prawidlowe_zamkniecie);
			e.commit();
		} catch (Throwable t) {
		}
	}

	/**
	 * Refills Mapy (base map first) and bazowaMapa. Returns 1, -1 when there is no external
	 * storage, -2 when a Kamap folder cannot be read, -3 when no map file exists at all.
	 */
	public int ReadMaps() {
		List<Mapa> mapy = new ArrayList<Mapa>();
		String katalog = context.getFileStreamPath("pl_mala.kmd").getParent() + "/";
		Mapa baza = czytaj_opis(katalog, "pl_mala.kmd");
		mapy.add(baza);
		int wynik = 1;
		if (!new File(sdcard_location()).isDirectory()) wynik = -1;
		else
			for (String k : sprawdz_katalog_kamap(sdcard_location())) {
				if (!szukaj_map(new File(k), false, mapy)) wynik = -2;
				File f = new File(k + "maps");
				if (f.isDirectory() && !szukaj_map(f, true, mapy)) wynik = -2;
			}
		Mapy = mapy;
		bazowaMapa = baza;
		if (wynik == 1 && mapy.size() == 1 && !new File(katalog + baza.plik_mapy).exists()) wynik = -3;
		return wynik;
	}

	private static boolean szukaj_map(File katalog, boolean podkatalogi, List<Mapa> mapy) {
		File[] pliki = katalog.listFiles();
		if (pliki == null) return false;
		Arrays.sort(pliki);
		boolean ok = true;
		for (File f : pliki) {
			String n = f.getName();
			if (f.isDirectory()) {
				if (podkatalogi) ok &= szukaj_map(f, true, mapy);
			} else if (n.toLowerCase().endsWith(".kmd")) {
				Mapa m = czytaj_opis(katalog.getPath() + "/", n);
				if (new File(m.sciezka + m.plik_mapy).isFile() && new File(m.sciezka + m.plik_kalibracji).isFile())
					mapy.add(m);
			}
		}
		return ok;
	}

	private static Mapa czytaj_opis(String sciezka, String plik_opisu) {
		Mapa m = new Mapa();
		String nazwa = plik_opisu.substring(0, plik_opisu.lastIndexOf('.'));
		m.nazwa = nazwa;
		m.sciezka = sciezka;
		m.plik_opisu = plik_opisu;
		m.plik_mapy = nazwa + ".kmp";
		m.plik_kalibracji = nazwa + ".klb";
		Pattern wzor = Pattern.compile("^\\s*<(\\w+)>(.*)</\\1>\\s*$");
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(sciezka + plik_opisu));
			String linia;
			while ((linia = br.readLine()) != null) {
				Matcher w = wzor.matcher(linia);
				if (!w.matches()) continue;
				String t = w.group(1), v = w.group(2).trim();
				try {
					if (t.equals("nazwa")) m.nazwa = v;
					else if (t.equals("skala")) m.skala = (int) Double.parseDouble(v.replace(',', '.'));
					else if (t.equals("szerokosc_minimalna")) m.szerokosc_minimalna = Double.parseDouble(v.replace(',', '.'));
					else if (t.equals("szerokosc_maksymalna")) m.szerokosc_maksymalna = Double.parseDouble(v.replace(',', '.'));
					else if (t.equals("dlugosc_minimalna")) m.dlugosc_minimalna = Double.parseDouble(v.replace(',', '.'));
					else if (t.equals("dlugosc_maksymalna")) m.dlugosc_maksymalna = Double.parseDouble(v.replace(',', '.'));
				} catch (NumberFormatException e) {
				}
			}
		} catch (Throwable e) {
		} finally {
			try {
				if (br != null) br.close();
			} catch (Throwable e) {
			}
		}
		if (context != null) m.liczba_otwarc = ustawienia().getInt("liczba_otwarc_" + m.plik_mapy, 0);
		return m;
	}

	/** Titles of Mapy, in the same order. */
	public String[] CzytajDane() {
		String[] t = new String[Mapy.size()];
		for (int i = 0; i < t.length; i++) t[i] = Mapy.get(i).nazwa;
		return t;
	}

	/** False while the map closed by the trial lock must wait (300 s from its closing). */
	public static boolean sprawdz_czy_mozesz_zaladowac(int i) {
		if (!Mapy.get(i).plik_mapy.equals(rejestracja_nazwa_zamknietej_mapy)) return true;
		long uplynelo = System.currentTimeMillis() / 1000 - rejestracja_czas_ostatniego_zamkniecia;
		return uplynelo >= 300;
	}

	/** Chooses Mapy[i]; c_act_kamap.zaladuj_mape() then opens it. Counts the opening. */
	public static void zaladujMape(int i) {
		wybranaMapa = Mapy.get(i);
		// a centre outside the chosen map moves to its middle; one inside stays the same point
		if (!zawiera(wybranaMapa, mapaDlugosc, mapaSzerokosc)) {
			mapaSzerokosc = (wybranaMapa.szerokosc_minimalna + wybranaMapa.szerokosc_maksymalna) / 2;
			mapaDlugosc = (wybranaMapa.dlugosc_minimalna + wybranaMapa.dlugosc_maksymalna) / 2;
		}
		if (wybranaMapa != bazowaMapa) {
			wybranaMapa.liczba_otwarc++;
			try {
				ustawienia().edit().putInt("liczba_otwarc_" + wybranaMapa.plik_mapy, wybranaMapa.liczba_otwarc).commit();
			} catch (Throwable e) {
			}
		}
		zmianaMapy = true;
		jestWybranaMapa = true;
	}

	/** Loads the calibration of wybranaMapa (new object per map) and, for a new map, its places. */
	public static void zaladuj_dane_kalibracji() {
		c_gps.c_kalibracja k = new c_gps().new c_kalibracja();
		k.czytaj_punkty_kalibracji(wybranaMapa.sciezka + wybranaMapa.plik_kalibracji);
		k.licz_wsp_st();
		dane_kalibracji = k;
		if (miejsca == null || !wybranaMapa.plik_mapy.equals(plik_mapy_tmp)) miejsca = new c_miejsca(wybranaMapa.sciezka);
	}

	/**
	 * Chooses the most detailed map (smallest skala) holding the point, if it is more detailed than
	 * the chosen one or the chosen one does not hold the point. True when the map was changed.
	 */
	public boolean wyszukajMapeNajdokladniejsza(double dlugosc, double szerokosc) {
		int skala = zawiera(wybranaMapa, dlugosc, szerokosc) ? wybranaMapa.skala : Integer.MAX_VALUE;
		int najlepsza = -1;
		for (int i = 0; i < Mapy.size(); i++) {
			Mapa m = Mapy.get(i);
			if (zawiera(m, dlugosc, szerokosc) && m.skala < skala && sprawdz_czy_mozesz_zaladowac(i)) {
				skala = m.skala;
				najlepsza = i;
			}
		}
		if (najlepsza < 0) return false;
		zaladujMape(najlepsza);
		return true;
	}

	private static boolean zawiera(Mapa m, double dlugosc, double szerokosc) {
		return m.szerokosc_minimalna <= szerokosc && szerokosc <= m.szerokosc_maksymalna
				&& m.dlugosc_minimalna <= dlugosc && dlugosc <= m.dlugosc_maksymalna;
	}

	/** One coordinate as text in the format format_polozenia. */
	public static String zwroc_polozenie_string(double wsp) {
		if (format_polozenia == 1) return dane_kalibracji.licz_polozenie_s_m(wsp);
		if (format_polozenia == 2) return dane_kalibracji.licz_polozenie_s_m_s(wsp);
		return String.format("%.6f", wsp);
	}

	/** Inverse of zwroc_polozenie_string; -1 or 0 for text that does not parse. */
	public static double zwroc_polozenie_double(String s) {
		s = s.replace(',', '.');
		if (format_polozenia == 1) return dane_kalibracji.licz_s_m_na_s(s);
		if (format_polozenia == 2) return dane_kalibracji.licz_s_m_s_na_s(s);
		return dane_kalibracji.licz_s_na_s(s);
	}

	/** True once after a set-up that found an unfinished run to restore. */
	public static boolean odtwazanie_sprawdz_czy_odtwarzac() {
		if (!odtwarzanie_odtwarzaj) return false;
		odtwarzanie_odtwarzaj = false;
		return true;
	}

	/** Reloads the temp track, route and waypoints of the unfinished run. */
	public static void wykonaj_odtwazanie() {
		try {
			if (odtwarzanie_liczba_sciezki > 0 && gpsOpcje.sciezka.zobaczCzyJestPlikTemp_zapas())
				gpsOpcje.sciezka.wczytajTempDoPamieci();
		} catch (Throwable e) {
		}
		try {
			if (odtwarzanie_liczba_trasy > 0 && gpsOpcje.trasa.zobaczCzyJestPlikTemp_zapas())
				gpsOpcje.trasa.wczytajTempDoPamieci();
		} catch (Throwable e) {
		}
		try {
			if (odtwarzanie_liczba_punktow > 0 && gpsOpcje.punkty.zobaczCzyJestPlikTempOdtwazaj())
				gpsOpcje.punkty.OtworzIstniejacyPlikKML(gpsOpcje.punkty.zwrocNazweTMP());
		} catch (Throwable e) {
		}
	}

	/** Called by the launcher on each start: a new run is not closing. */
	public static void kasowanie_pierwsze_uruchomienie() {
		zamknij = false;
	}

	/** The external storage holds (or gets) a writable Kamap folder. */
	public static boolean sprawdz_karte() {
		File k = new File(sdcard_location() + "Kamap");
		k.mkdirs();
		return k.isDirectory() && k.canWrite();
	}

	/** Root of the external storage, with a trailing "/" (the folder the code's /Kamap paths use). */
	public static String sdcard_location() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}

	/** The folders named Kamap (any case) in katalog, each with a trailing "/". */
	public static String[] sprawdz_katalog_kamap(String katalog) {
		List<String> wynik = new ArrayList<String>();
		File[] pliki = new File(katalog).listFiles();
		if (pliki != null) {
			Arrays.sort(pliki);
			for (File f : pliki)
				if (f.isDirectory() && f.getName().equalsIgnoreCase("kamap")) wynik.add(f.getPath() + "/");
		}
		return wynik.toArray(new String[0]);
	}
}
