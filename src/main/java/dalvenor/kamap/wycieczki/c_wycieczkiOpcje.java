/*
 * Keeps the trip state in one instance: the trips shown, viewed and being created, the logged-in
 * user, and one set of progress fields shared by the upload and download services. Downloading
 * runs in this order: wyznacz_katalogi_pobierania derives the zip path and the target directory
 * from the address, wlacz_pobieranie_wycieczki starts the download service, wypakujKopiuj unpacks
 * the zip into that directory, and czyscPobraniu deletes the zip. For upload,
 * c_wycieczka.przygotujDoWyslania builds a zip in the cache, which czyscPoWyslaniu deletes.
 * getPhotoList reads every saved info.xml into photoList, which the two sort methods reorder in
 * place.
 */
package dalvenor.kamap.wycieczki;

import android.content.Intent;
import android.os.Environment;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlSerializer;

import dalvenor.kamap.sciezka.c_punkty;
import dalvenor.kamap.sciezka.c_sciezka;
import dalvenor.kamap.wycieczki.lista_wycieczek.Photo;
import dalvenor.kamap.wycieczki.wysli_odbierz.c_wycieczki_pobierz_serwis;
import dalvenor.kamap.wycieczki.wysli_odbierz.c_wycieczki_wyslij_serwis;
import dalvenor.kamap_pro.c_Opcje;

/**
 * Stan wycieczek (c_Opcje.wycieczkiOpcje): wycieczka pokazana na mapie, ogladana i tworzona,
 * uzytkownik portalu, wspolny stan wysylania i pobierania oraz zapisane wycieczki w
 * &lt;karta&gt;/Kamap/trips/&lt;nazwa&gt;/. Konstruktor nic nie robi poza polami, bo wywolujacy
 * tworza instancje tylko po to, by zbudowac obiekt c_wycieczka.
 */
public class c_wycieczkiOpcje {

	public static final int OTWORZ_SZUKANIE_WYCIECZKI = 1;
	public static final int OTWORZ_LOGOWANIE = 2;
	public static final int OTWORZ_MOJE_WYCIECZKI = 3;
	public static final int OTWORZ_KONKRETNA_WYCIECZKE = 4;
	public static final int OTWORZ_INFO_WYCIECZKI = 5;
	public static final int OTWORZ_TWORZENIE = 6;

	/**
	 * przelicz_wycieczki recalculates only this slot after a map change.
	 */
	public c_wycieczka wycieczka = null; // pokazana na mapie
	public c_wycieczka wycieczkaOgladana = null;
	public c_wycieczka wycieczkaTworzona = null;
	public c_wycieczka wycieczkaTMP = null;
	public c_uzytkownik uzytkownik = new c_uzytkownik();

	/**
	 * typy[0] is the default type of every new c_wycieczka.
	 */
	public String[] typy = { "piesza", "rowerowa", "narciarska", "inna" };
	public String[] tagi_piesza = { "górska", "nizinna", "leśna", "nad wodą", "zabytki", "rodzinna", "widokowa" };
	public String[] tagi_rowerowa = { "szosowa", "górska", "terenowa", "ścieżka rowerowa", "rodzinna", "widokowa" };
	public String[] tagi_narciarska = { "zjazdowa", "biegowa", "skiturowa", "rodzinna", "widokowa" };
	public String[] tagi_inna = { "kajakowa", "konna", "samochodowa", "zabytki", "rodzinna", "widokowa" };

	// wspolny stan wysylania i pobierania
	public boolean pobieranie_trwa = false;
	/**
	 * Both services share these fields. wlacz resets przerwij_pobieranie, pobieranie_zakonczone
	 * and the error count, then sets pobieranie_trwa; wylacz sets pobieranie_zakonczone and clears
	 * pobieranie_trwa.
	 */
	public boolean przerwij_pobieranie = false;
	public boolean pobieranie_zakonczone = false;
	public int liczba_bledow_pobierania = 0;
	public String opis_bledow_pobierania = "";
	public long wielkosc_pobrana = 0;
	public long wielkosc_do_pobrania = 0;
	public double start_czasu_pobierania = 0;

	public String adresWyslanejWycieczki = "";
	/**
	 * wyznacz_katalogi_pobierania sets these three together; czyscPobraniu reads
	 * miejsce_zapisu_wycieczki and wypakujKopiuj reads katalogPobranejWycieczki.
	 */
	public String adres_pobieranej_wycieczki = "";
	public String miejsce_zapisu_wycieczki = "";
	public String katalogPobranejWycieczki = "";

	/**
	 * One list object is cleared, refilled and sorted in place, so anyone holding this reference
	 * sees every change.
	 */
	public ArrayList<Photo> photoList = new ArrayList<Photo>();

	String katalog_wycieczek() {
		// The trailing slash lets a trip name be appended directly, e.g. katalog_wycieczek() +
		// "t42/".
		return Environment.getExternalStorageDirectory() + "/Kamap/trips/";
	}

	public class c_uzytkownik {
		public boolean zalogowany = false;
		public String login = "";
		public String imie = "";
		public String nazwisko = "";
		public String skrut = "";

		/**
		 * Null arguments are stored as empty strings, so autor and kodUzytkownika, written later
		 * by zapiszInfo, never hold null.
		 */
		public void zaloguj(String login, String nazwisko, String imie, String skrot) {
			this.login = login == null ? "" : login;
			this.nazwisko = nazwisko == null ? "" : nazwisko;
			this.imie = imie == null ? "" : imie;
			this.skrut = skrot == null ? "" : skrot;
			zalogowany = true;
		}

		/**
		 * Restores the same values the fields start with.
		 */
		public void wyloguj() {
			zalogowany = false;
			login = "";
			imie = "";
			nazwisko = "";
			skrut = "";
		}
	}

	// tak jak pobieranie_map.c_pobierz_Opcje.wlacz_pobieranie
	public void wlacz_wysylanie() {
		wlacz(c_wycieczki_wyslij_serwis.class);
	}

	public void wylacz_wysylanie() {
		wylacz(c_wycieczki_wyslij_serwis.class);
	}

	public void wlacz_pobieranie_wycieczki() {
		wlacz(c_wycieczki_pobierz_serwis.class);
	}

	public void wylacz_pobieranie_wycieczki() {
		wylacz(c_wycieczki_pobierz_serwis.class);
	}

	/**
	 * The shared flags are reset before startService. pobieranie_trwa becomes true only if
	 * startService returns, so a throw leaves it false. Any throw is swallowed.
	 */
	void wlacz(Class<?> serwis) {
		try {
			przerwij_pobieranie = false;
			pobieranie_zakonczone = false;
			liczba_bledow_pobierania = 0;
			c_Opcje.context.startService(new Intent(c_Opcje.context, serwis));
			pobieranie_trwa = true;
		} catch (Throwable t) {
		}
	}

	/**
	 * The transfer is marked finished even when stopService throws, so pobieranie_zakonczone is
	 * true after every call.
	 */
	void wylacz(Class<?> serwis) {
		try {
			c_Opcje.context.stopService(new Intent(c_Opcje.context, serwis));
		} catch (Throwable t) {
		}
		pobieranie_zakonczone = true;
		pobieranie_trwa = false;
	}

	/**
	 * Z adresu zipa (np. http://host/trips/t42.zip) wyznacza plik pobierania
	 * Kamap/download/trips/t42.zip i katalog wycieczki Kamap/trips/t42/. Zwraca 0 gdy mozna
	 * pobierac, 2 gdy wycieczka jest juz zapisana, 1 przy bledzie.
	 */
	public int wyznacz_katalogi_pobierania(String adres) {
		try {
			String nazwa = adres.replaceAll("[?#].*$", "");
			nazwa = nazwa.substring(nazwa.lastIndexOf('/') + 1);
			// The check ignores case: "T42.ZIP" gives "T42".
			if (nazwa.toLowerCase().endsWith(".zip")) nazwa = nazwa.substring(0, nazwa.length() - 4);
			// An address ending in "/" gives an empty name; that name, "." and ".." would make the
			// trip directory the trips root or its parent, so all three are rejected.
			if (nazwa.length() == 0 || nazwa.equals(".") || nazwa.equals("..")) return 1;
			File pobieranie = new File(Environment.getExternalStorageDirectory() + "/Kamap/download/trips/");
			pobieranie.mkdirs();
			// The fields are set only after validation, so a rejected address leaves the previous
			// values in place.
			adres_pobieranej_wycieczki = adres;
			miejsce_zapisu_wycieczki = pobieranie.getPath() + "/" + nazwa + ".zip";
			katalogPobranejWycieczki = katalog_wycieczek() + nazwa + "/";
			// An existing info.xml is what marks a trip as saved. The fields are still set when 2
			// is returned, so katalogPobranejWycieczki points at the saved trip.
			if (new File(katalogPobranejWycieczki + "info.xml").exists()) return 2;
			return 0;
		} catch (Throwable t) {
			return 1;
		}
	}

	/**
	 * Rozpakowuje zip do katalogPobranejWycieczki, pomijajac wpisy wychodzace poza ten katalog.
	 * Bez info.xml w wyniku katalog jest kasowany i zwracane jest false.
	 */
	public boolean wypakujKopiuj(String plikZip) {
		File katalog = new File(katalogPobranejWycieczki);
		try {
			katalog.mkdirs();
			// The separator at the end keeps a sibling directory such as trips/t42x from passing
			// the prefix test meant for trips/t42.
			String cel = katalog.getCanonicalPath() + File.separator;
			try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(plikZip)))) {
				ZipEntry ze;
				while ((ze = zis.getNextEntry()) != null) {
					File plik = new File(katalog, ze.getName());
					// An entry whose path resolves outside the directory, such as "../x", is
					// skipped without an error.
					if (!plik.getCanonicalPath().startsWith(cel)) continue;
					if (ze.isDirectory()) {
						plik.mkdirs();
						continue;
					}
					// Parent directories are created here, because a zip may hold file entries
					// without entries for their directories.
					plik.getParentFile().mkdirs();
					try (FileOutputStream fout = new FileOutputStream(plik)) {
						kopiuj(zis, fout);
					}
				}
			}
			// Success requires info.xml after extraction. A missing info.xml or any exception
			// falls through to usun, which removes the whole directory, including anything that
			// was in it before.
			if (new File(katalog, "info.xml").exists()) return true;
		} catch (Throwable t) {
		}
		usun(katalog);
		return false;
	}

	public void czyscPobraniu() {
		try {
			new File(miejsce_zapisu_wycieczki).delete();
		} catch (Throwable t) {
		}
	}

	public boolean sprawdzCzySaZapisaneWycieczki() {
		// listFiles returns null when the directory is missing or unreadable; that case gives
		// false.
		File[] katalogi = new File(katalog_wycieczek()).listFiles();
		if (katalogi != null)
			for (File k : katalogi)
				if (new File(k, "info.xml").isFile()) return true;
		return false;
	}

	/**
	 * Napelnia ta sama liste photoList: jedno Photo na zapisana wycieczke, ze zdjeciem tytulowym
	 * albo (gdy go brak) z pierwszym istniejacym zdjeciem punktu, a bez zdjec z zdjecie_przyklad.jpg.
	 */
	public void getPhotoList() {
		photoList.clear();
		File[] katalogi = new File(katalog_wycieczek()).listFiles();
		if (katalogi == null) return;
		// Sorting by path gives a stable order before either sort method is applied.
		Arrays.sort(katalogi);
		for (File k : katalogi) {
			c_wycieczka w = new c_wycieczka();
			// czytaj_z_pliku returns false on any exception, so directories without a readable
			// info.xml are skipped.
			if (w.czytaj_z_pliku(k.getPath() + "/info.xml")) {
				// The route is loaded only when the trip has no points, because
				// licz_odleglosc_punktow falls back to route points only then; otherwise sciezka
				// stays null, as czytaj_z_pliku left it.
				if (w.punkty.isEmpty()) w.zaladujTrase();
				// The distance is measured from c_Opcje.mapaSzerokosc and c_Opcje.mapaDlugosc and
				// stored in w.odleglosc, which sortuj_po_odleglosci compares.
				w.licz_odleglosc_punktow(c_Opcje.mapaSzerokosc, c_Opcje.mapaDlugosc);
				// A title photo whose file does not exist counts as absent.
				String obraz = new File(w.zdjecieTytulowe).isFile() ? w.zdjecieTytulowe : null;
				// The fallback is the first point, in info.xml order, whose photo file exists.
				for (c_punkt_wycieczki p : w.punkty)
					if (obraz == null && new File(p.plikZdjecia).isFile()) obraz = p.plikZdjecia;
				photoList.add(new Photo(obraz != null ? obraz : zdjeciePrzykladowe(), w));
			}
		}
	}

	/** Zasob zdjecie_przyklad.jpg jako plik (raz skopiowany do cache). */
	private static String zdjeciePrzykladowe() {
		// Once the file exists in the cache it is reused. On an IOException the partly written
		// file is deleted, so the next call copies it again.
		File plik = new File(c_Opcje.context.getCacheDir(), "zdjecie_przyklad.jpg");
		if (!plik.isFile())
			try (InputStream in = c_Opcje.context.getAssets().open("zdjecie_przyklad.jpg");
					OutputStream out = new FileOutputStream(plik)) {
				kopiuj(in, out);
			} catch (java.io.IOException e) {
				plik.delete();
			}
		return plik.getPath();
	}

	public void sortuj_po_nazwie() {
		Collections.sort(photoList, new Comparator<Photo>() {
			public int compare(Photo a, Photo b) {
				// Trips are ordered by name, ignoring case.
				return a.wycieczka.nazwa.compareToIgnoreCase(b.wycieczka.nazwa);
			}
		});
	}

	public void sortuj_po_odleglosci() {
		Collections.sort(photoList, new Comparator<Photo>() {
			public int compare(Photo a, Photo b) {
				// Trips are ordered by ascending distance, as computed by licz_odleglosc_punktow
				// in getPhotoList.
				return Double.compare(a.wycieczka.odleglosc, b.wycieczka.odleglosc);
			}
		});
	}

	/** 1 = katalog wycieczki skasowany, -1 = blad. */
	public int skasujWycieczke(c_wycieczka w) {
		// An empty sciezkaWycieczki means the trip was never read by czytaj_z_pliku, which is what
		// sets it.
		if (w == null || w.sciezkaWycieczki.length() == 0) return -1;
		File katalog = new File(w.sciezkaWycieczki);
		usun(katalog);
		// usun ignores failed deletes, so the result checks whether the directory is really gone.
		return katalog.exists() ? -1 : 1;
	}

	/** Po zmianie mapy: polozenia i widocznosc punktow i sciezki wycieczki pokazanej na mapie. */
	public void przelicz_wycieczki() {
		// Nothing happens when no trip is shown on the map.
		if (wycieczka != null) wycieczka.przeliczPunkty();
	}

	/** 2350 daje "2km 350m", 1000 daje "1000m". */
	public String odledlosc_string(double metry) {
		// The value is rounded to whole metres first: 999.6 becomes 1000 and gives "1000m".
		int odleglosc = (int) Math.round(metry);
		String wyn = "";
		// The comparison is strict, so exactly 1000 stays "1000m" while 1001 gives "1km 1m". The
		// remainder is not zero-padded: 2050 gives "2km 50m".
		if (odleglosc > 1000) {
			wyn = Integer.toString(odleglosc / 1000) + "km ";
			odleglosc = odleglosc % 1000;
		}
		return wyn + Integer.toString(odleglosc) + "m";
	}

	/**
	 * Haversine great-circle distance in metres on a sphere of radius 6371000 m; one degree of
	 * latitude gives about 111195 m.
	 */
	static double odleglosc(double szer1, double dl1, double szer2, double dl2) {
		double dLat = Math.toRadians(szer2 - szer1);
		double dLon = Math.toRadians(dl2 - dl1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(szer1))
				* Math.cos(Math.toRadians(szer2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * Copies until end of stream and closes neither stream; callers own both and close them in
	 * try-with-resources.
	 */
	static void kopiuj(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] bufor = new byte[8192];
		int n;
		while ((n = in.read(bufor)) != -1) out.write(bufor, 0, n);
	}

	/**
	 * Deletes depth-first; listFiles is null for a plain file, so only directories recurse. Failed
	 * deletes are ignored.
	 */
	static void usun(File plik) {
		File[] dzieci = plik.listFiles();
		if (dzieci != null) for (File d : dzieci) usun(d);
		plik.delete();
	}

	/**
	 * Wycieczka. Jej plik zip (budowany przez przygotujDoWyslania, pobierany z portalu i
	 * rozpakowywany do Kamap/trips/&lt;nazwa&gt;/) zawiera w katalogu glownym:
	 * <pre>
	 * info.xml          opis wycieczki (ponizej)
	 * trasa.kml         sciezka: &lt;kml&gt;&lt;Document&gt;&lt;Placemark&gt;&lt;LineString&gt;&lt;coordinates&gt;
	 *                   "dl,szer,wysokosc(int)" oddzielone spacjami (czyta ja
	 *                   c_sciezka.OtworzIstniejacyPlikWycieczki); brak gdy wycieczka nie ma sciezki
	 * *.gpx / *.kml     pliki punktow w postaci oryginalnej
	 * *.jpg             zdjecia
	 * wykres.png        (opcjonalnie, od serwera) wykres wysokosci
	 * </pre>
	 * info.xml (UTF-8), nazwy plikow bez katalogow, wzgledem katalogu info.xml:
	 * <pre>
	 * &lt;wycieczka&gt;
	 *   &lt;nazwa/&gt; &lt;opis/&gt; &lt;typ/&gt; &lt;trudnosc/&gt; &lt;tag/&gt;* &lt;ocena/&gt;(0-5)
	 *   &lt;dataWydania/&gt;(rrrr-mm-dd) &lt;autor/&gt;(login) &lt;kodUzytkownika/&gt;(skrut z portalu)
	 *   &lt;dlugosc/&gt;(km, kropka dziesietna) &lt;zdjecieTytulowe/&gt; &lt;plikSciezki/&gt; &lt;plikPunktow/&gt;*
	 *   &lt;punkt typ="0|1"&gt;   (0 = punkt widokowy z pliku punktow, 1 = zdjecie)
	 *     &lt;nazwa/&gt; &lt;opis/&gt; &lt;szerokosc/&gt; &lt;dlugosc/&gt; &lt;plikZdjecia/&gt;
	 *   &lt;/punkt&gt;*
	 * &lt;/wycieczka&gt;
	 * </pre>
	 */
	public class c_wycieczka {
		public String nazwa = "";
		public String opis = "";
		public String trudnosc = "łatwa";
		public String typ = typy[0];
		public ArrayList<String> tagi = new ArrayList<String>();
		public String plikSciezki = "";
		public int rodzajSciezki = 0;
		public ArrayList<String> plikiPunktow = new ArrayList<String>();
		public int rodzajPunktow = 0;
		/**
		 * Full paths of the photos that przygotujDoWyslania turns into type-1 points and zip
		 * entries.
		 */
		public List<String> plikiZdjec = new ArrayList<String>();
		/**
		 * Empty until przygotujDoWyslania runs, and while it is empty czyscPoWyslaniu does
		 * nothing.
		 */
		public String plikZip = "";
		public ArrayList<c_punkt_wycieczki> punkty = new ArrayList<c_punkt_wycieczki>();
		/**
		 * Null unless zaladujTrase succeeded; czytaj_z_pliku resets it to null.
		 */
		public c_sciezka sciezka = null;
		public boolean punktyWidoczneNaMapie = false;
		public String zdjecieTytulowe = "";
		public int ocena = 0;
		public String dataWydania = "";
		public String autor = "";
		/**
		 * The directory of info.xml with a trailing "/", set only by a successful czytaj_z_pliku.
		 */
		public String sciezkaWycieczki = "";
		public double dlugosc = 0; // km
		public double odleglosc = 0; // m

		/**
		 * Buduje plikZip (format w opisie klasy). Sciezka jest przepisywana do trasa.kml, punkty
		 * powstaja z plikow punktow (typ 0) i ze zdjec z ich EXIF (typ 1).
		 */
		public boolean przygotujDoWyslania() {
			try {
				// Derived state is cleared first, so calling this again does not duplicate points
				// or add to the length.
				punkty.clear();
				zdjecieTytulowe = "";
				dlugosc = 0;
				String trasa = null;
				if (plikSciezki.length() > 0) {
					c_sciezka s = new c_sciezka("paths/", "wycieczka", c_Opcje.context);
					boolean ok = plikSciezki.toLowerCase().endsWith(".kml") ? s.OtworzPlikKMLNiezaleznie(plikSciezki)
							: s.OtworzPlikGPXNiezaleznie(plikSciezki);
					if (!ok) return false;
					// wczytanie odwraca kolejnosc, wiec zapis idzie od konca
					StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Placemark><LineString><coordinates>");
					for (int i = s.sciezka.size() - 1; i >= 0; i--) {
						c_sciezka.punkt_sciezki p = s.sciezka.get(i);
						sb.append(" " + p.dlugosc + "," + p.szerokosc + "," + p.wysokosc);
						// The length adds the haversine distances between consecutive points, in
						// km; two points 0.01° of latitude apart add about 1.112.
						if (i > 0) dlugosc += odleglosc(p.szerokosc, p.dlugosc, s.sciezka.get(i - 1).szerokosc, s.sciezka.get(i - 1).dlugosc) / 1000.0;
					}
					sb.append("</coordinates></LineString></Placemark></Document></kml>");
					// A path file with no points produces no trasa.kml, and zapiszInfo then writes
					// an empty plikSciezki.
					if (s.sciezka.size() > 0) trasa = sb.toString();
				}
				for (String plik : plikiPunktow) {
					c_punkty pk = new c_punkty("waypoints/", "punkty", c_Opcje.context);
					boolean ok = plik.toLowerCase().endsWith(".kml") ? pk.OtworzIstniejacyPlikKML_tymczasowo(plik)
							: pk.OtworzIstniejacyPlikGPX_tymczasowo(plik);
					if (!ok) return false;
					for (c_punkty.waypoint w : pk.punkty)
						dodajPunkt(w.nazwa, w.opis, w.szerokosc, w.dlugosc, "", 0);
				}
				for (String plik : plikiZdjec) {
					Photo ph = new Photo(plik);
					// wsp[0] is used as latitude and wsp[1] as longitude.
					double[] wsp = ph.getCoordinates();
					String opisZdjecia = ph.getDescription();
					dodajPunkt(ph.getNameWithoutExtension(), opisZdjecia == null ? "" : opisZdjecia, wsp[0], wsp[1], ph.getName(), 1);
					// The first photo in plikiZdjec becomes the title photo. It is stored as a
					// bare name, because names in info.xml are relative to its directory.
					if (zdjecieTytulowe.length() == 0) zdjecieTytulowe = ph.getName();
				}
				dataWydania = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
				// The author is the current login, which is empty when no one is logged in.
				autor = c_Opcje.wycieczkiOpcje.uzytkownik.login;

				// The same cache file name is used every time, so each build overwrites the
				// previous zip.
				File zip = new File(c_Opcje.context.getCacheDir(), "wycieczka.zip");
				plikZip = zip.getPath();
				try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
					HashSet<String> nazwy = new HashSet<String>();
					zos.putNextEntry(new ZipEntry("info.xml"));
					// zapiszInfo flushes the serializer without closing the stream, so the zip
					// stays open for the later entries.
					zapiszInfo(zos, trasa != null);
					zos.closeEntry();
					if (trasa != null) {
						zos.putNextEntry(new ZipEntry("trasa.kml"));
						zos.write(trasa.getBytes("UTF-8"));
						zos.closeEntry();
					}
					ArrayList<String> pliki = new ArrayList<String>(plikiPunktow);
					pliki.addAll(plikiZdjec);
					for (String plik : pliki) {
						File f = new File(plik);
						// Point files and photos share one set of names, so of two files with the
						// same base name only the first is stored. Files named info.xml or
						// trasa.kml are skipped so they cannot replace those entries.
						if (!nazwy.add(f.getName()) || f.getName().equals("info.xml") || f.getName().equals("trasa.kml")) continue;
						zos.putNextEntry(new ZipEntry(f.getName()));
						try (FileInputStream in = new FileInputStream(f)) {
							kopiuj(in, zos);
						}
						zos.closeEntry();
					}
				}
				return true;
			} catch (Throwable t) {
				// Any failure deletes the partly written zip and reports false.
				czyscPoWyslaniu();
				return false;
			}
		}

		/**
		 * Null names and descriptions become empty strings; type-0 points get an empty
		 * plikZdjecia.
		 */
		void dodajPunkt(String nazwa, String opis, double szerokosc, double dlugosc, String plikZdjecia, int typ) {
			c_punkt_wycieczki p = new c_punkt_wycieczki();
			p.nazwa = nazwa == null ? "" : nazwa;
			p.opis = opis == null ? "" : opis;
			p.szerokosc = szerokosc;
			p.dlugosc = dlugosc;
			p.plikZdjecia = plikZdjecia;
			p.typ = typ;
			punkty.add(p);
		}

		void zapiszInfo(OutputStream out, boolean jestTrasa) throws java.io.IOException {
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(out, "UTF-8");
			xml.startDocument("UTF-8", true);
			xml.startTag(null, "wycieczka");
			pole(xml, "nazwa", nazwa);
			pole(xml, "opis", opis);
			pole(xml, "typ", typ);
			pole(xml, "trudnosc", trudnosc);
			for (String tag : tagi) pole(xml, "tag", tag);
			pole(xml, "ocena", Integer.toString(ocena));
			pole(xml, "dataWydania", dataWydania);
			pole(xml, "autor", autor);
			pole(xml, "kodUzytkownika", c_Opcje.wycieczkiOpcje.uzytkownik.skrut);
			// Double.toString always uses a dot as the decimal separator, whatever the locale,
			// matching the format of dlugosc.
			pole(xml, "dlugosc", Double.toString(dlugosc));
			pole(xml, "zdjecieTytulowe", zdjecieTytulowe);
			// Only the fixed entry name is written, never the original path, and only when
			// trasa.kml was built.
			pole(xml, "plikSciezki", jestTrasa ? "trasa.kml" : "");
			// Only base names are written, matching the zip entry names.
			for (String plik : plikiPunktow) pole(xml, "plikPunktow", new File(plik).getName());
			for (c_punkt_wycieczki p : punkty) {
				xml.startTag(null, "punkt");
				xml.attribute(null, "typ", Integer.toString(p.typ));
				pole(xml, "nazwa", p.nazwa);
				pole(xml, "opis", p.opis);
				pole(xml, "szerokosc", Double.toString(p.szerokosc));
				pole(xml, "dlugosc", Double.toString(p.dlugosc));
				pole(xml, "plikZdjecia", p.plikZdjecia);
				xml.endTag(null, "punkt");
			}
			xml.endTag(null, "wycieczka");
			xml.endDocument();
			xml.flush();
		}

		void pole(XmlSerializer xml, String nazwa, String wartosc) throws java.io.IOException {
			xml.startTag(null, nazwa);
			// A null value is written as an empty element, so the serializer never receives null
			// text.
			xml.text(wartosc == null ? "" : wartosc);
			xml.endTag(null, nazwa);
		}

		public void czyscPoWyslaniu() {
			if (plikZip.length() > 0) new File(plikZip).delete();
		}

		/** Czyta info.xml (format w opisie klasy); sciezki plikow staja sie pelne. */
		public boolean czytaj_z_pliku(String plikInfo) {
			try {
				File info = new File(plikInfo);
				// The directory with a trailing "/" is the base that plik() joins file names to.
				String katalog = info.getParentFile().getPath() + "/";
				Element wyc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(info).getDocumentElement();
				// A document whose root is not wycieczka is rejected before any field is changed.
				if (!wyc.getTagName().equals("wycieczka")) return false;
				// Only the lists are cleared; scalar fields whose tags are missing from the file
				// keep their previous values.
				tagi.clear();
				plikiPunktow.clear();
				punkty.clear();
				for (Node n = wyc.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (!(n instanceof Element)) continue;
					String tag = n.getNodeName();
					// A malformed ocena, dlugosc or point coordinate throws, which ends in the
					// catch and returns false for the whole file.
					String t = n.getTextContent().trim();
					if (tag.equals("nazwa")) nazwa = t;
					else if (tag.equals("opis")) opis = t;
					else if (tag.equals("typ")) typ = t;
					else if (tag.equals("trudnosc")) trudnosc = t;
					else if (tag.equals("tag")) tagi.add(t);
					else if (tag.equals("ocena")) ocena = Integer.parseInt(t);
					else if (tag.equals("dataWydania")) dataWydania = t;
					else if (tag.equals("autor")) autor = t;
					else if (tag.equals("dlugosc")) dlugosc = Double.parseDouble(t);
					else if (tag.equals("zdjecieTytulowe")) zdjecieTytulowe = plik(katalog, t);
					else if (tag.equals("plikSciezki")) plikSciezki = plik(katalog, t);
					else if (tag.equals("plikPunktow")) plikiPunktow.add(plik(katalog, t));
					else if (tag.equals("punkt")) {
						c_punkt_wycieczki p = new c_punkt_wycieczki();
						// A missing typ attribute reads as "", and parseInt then throws, so the
						// whole read fails.
						p.typ = Integer.parseInt(((Element) n).getAttribute("typ"));
						for (Node m = n.getFirstChild(); m != null; m = m.getNextSibling()) {
							// Whitespace text nodes match none of the names below, so they are
							// ignored.
							String tm = m.getTextContent().trim();
							if (m.getNodeName().equals("nazwa")) p.nazwa = tm;
							else if (m.getNodeName().equals("opis")) p.opis = tm;
							else if (m.getNodeName().equals("szerokosc")) p.szerokosc = Double.parseDouble(tm);
							else if (m.getNodeName().equals("dlugosc")) p.dlugosc = Double.parseDouble(tm);
							else if (m.getNodeName().equals("plikZdjecia")) p.plikZdjecia = plik(katalog, tm);
						}
						punkty.add(p);
					}
				}
				sciezkaWycieczki = katalog;
				// The route is dropped here, so zaladujTrase must run again to load it for this
				// file.
				sciezka = null;
				return true;
			} catch (Throwable t) {
				return false;
			}
		}

		String plik(String katalog, String nazwa) {
			// Only the base name is kept: "a/b.jpg" resolves to katalog + "b.jpg", and an empty
			// name stays empty.
			return nazwa.length() == 0 ? "" : katalog + new File(nazwa).getName();
		}

		/** Polozenia na mapie i widocznosc punktow oraz wczytanej sciezki. */
		public void przeliczPunkty() {
			double[] x = new double[1];
			double[] y = new double[1];
			punktyWidoczneNaMapie = false;
			for (c_punkt_wycieczki p : punkty) {
				try {
					// The map position is returned through the one-element arrays x and y.
					c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku(x, y, p.szerokosc, p.dlugosc);
					p.polozenie_X = x[0];
					p.polozenie_Y = y[0];
					// A point is visible when it lies within the selected map's latitude and
					// longitude bounds, edges included.
					p.widocznyNaMapie = c_Opcje.wybranaMapa.szerokosc_minimalna <= p.szerokosc
							&& c_Opcje.wybranaMapa.szerokosc_maksymalna >= p.szerokosc
							&& c_Opcje.wybranaMapa.dlugosc_minimalna <= p.dlugosc
							&& c_Opcje.wybranaMapa.dlugosc_maksymalna >= p.dlugosc;
					// A point whose calculation throws is skipped and keeps its old position and
					// visibility.
					if (p.widocznyNaMapie) punktyWidoczneNaMapie = true;
				} catch (Throwable t) {
				}
			}
			if (sciezka != null) {
				// After przelicz_sciezke, the route counts as visible if any of its points is
				// flagged widoczny_na_danej_mapie.
				sciezka.przelicz_sciezke();
				sciezka.widocznaNaMapie = false;
				for (c_sciezka.punkt_sciezki p : sciezka.sciezka)
					if (p.widoczny_na_danej_mapie) sciezka.widocznaNaMapie = true;
			}
		}

		public void zaladujTrase() {
			if (plikSciezki.length() == 0) return;
			c_sciezka s = new c_sciezka("paths/", "wycieczka", c_Opcje.context);
			// sciezka is replaced only when the file opens; otherwise it keeps its earlier value.
			if (s.OtworzIstniejacyPlikWycieczki(plikSciezki)) sciezka = s;
		}

		/** Odleglosc (m) kazdego punktu od podanego miejsca; wycieczki: do najblizszego punktu. */
		public void licz_odleglosc_punktow(double szerokosc, double dlugosc) {
			boolean pierwszy = true;
			// odleglosc ends as the smallest point distance: points at 300 m and 1200 m give 300.
			// With no points and no route it stays 0.
			odleglosc = 0;
			for (c_punkt_wycieczki p : punkty) {
				p.odleglosc = odleglosc(szerokosc, dlugosc, p.szerokosc, p.dlugosc);
				if (pierwszy || p.odleglosc < odleglosc) odleglosc = p.odleglosc;
				pierwszy = false;
			}
			// pierwszy is still true here only when punkty is empty, so route points are used only
			// for trips without points.
			if (pierwszy && sciezka != null)
				for (c_sciezka.punkt_sciezki p : sciezka.sciezka) {
					double o = odleglosc(szerokosc, dlugosc, p.szerokosc, p.dlugosc);
					if (pierwszy || o < odleglosc) odleglosc = o;
					pierwszy = false;
				}
		}

		/** Najblizsze punkty najpierw. */
		public void sortuj_punkty_do_galerii() {
			// The distances come from the last licz_odleglosc_punktow call, so that method must
			// run first for the order to match the current position.
			Collections.sort(punkty, new Comparator<c_punkt_wycieczki>() {
				public int compare(c_punkt_wycieczki a, c_punkt_wycieczki b) {
					return Double.compare(a.odleglosc, b.odleglosc);
				}
			});
		}
	}

	/**
	 * polozenie_X, polozenie_Y and widocznyNaMapie are filled by przeliczPunkty, and odleglosc by
	 * licz_odleglosc_punktow.
	 */
	public class c_punkt_wycieczki {
		public String nazwa = "";
		public String opis = "";
		public String plikZdjecia = "";
		public double odleglosc = 0;
		public double szerokosc = 0;
		public double dlugosc = 0;
		public double polozenie_X = 0;
		public double polozenie_Y = 0;
		public boolean widocznyNaMapie = false;
		public int typ = 0; // 0 = punkt widokowy, 1 = zdjecie
	}
}
