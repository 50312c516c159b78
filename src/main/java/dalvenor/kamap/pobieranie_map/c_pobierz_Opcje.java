/*
 * Keeps the shared state of one map download and turns the map list XML into packages with their
 * files. Set plik_listy, then call OtworzPlikListyMap to fill pakiety and adres_serwisu_z_mapami.
 * pakiet_do_pobrania must be set before wlacz_pobieranie, because the c_pobierz_serwis service it
 * starts reads that package straight away. The service and other callers read and write the
 * progress and stop flags while the service runs. wylacz_pobieranie stops the service, and the
 * service calls it when it finishes.
 */
package dalvenor.kamap.pobieranie_map;

import android.content.Intent;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import dalvenor.kamap_pro.c_Opcje;

public class c_pobierz_Opcje {
	public int wybrany_pakiet;
	public String katalog_pobieranie = "";
	public String plik_listy = "";
	public c_pakiet pakiet_do_pobrania = null;
	/**
	 * Guards against starting a second service. wylacz_pobieranie clears it, and so does the
	 * service's onDestroy.
	 */
	public boolean serwis_dziala = false;
	public String adres_serwisu_z_mapami = "";
	public long wielkosc_do_pobrania = 0;
	/**
	 * The service resets this to 0 when a download starts, then adds each chunk it writes, summed
	 * over all files of the package.
	 */
	public long wielkosc_pobrana = 0;
	/**
	 * Holds System.currentTimeMillis() from the download start, stored as a double.
	 */
	public double start_czasu_pobierania = 0;
	/**
	 * The service checks this before and after each chunk it writes and stops the current file
	 * when it is true. The service also sets it on any failure.
	 */
	public boolean przerwij_pobieranie = false;
	public boolean pobieranie_zakonczone = false;
	public boolean pobieranie_trwa = false;

	public void wlacz_pobieranie() {
		// nazwa serwisu do pobrania mapy
		String sBroadcastFilename = "pobieranie";
		// Nothing changes when the service is already marked as running. If startService throws,
		// the exception is swallowed and the flags keep their old values.
		if (!serwis_dziala)
			try {
				Intent intent = new Intent(c_Opcje.context,
						c_pobierz_serwis.class);
				intent.putExtra(c_pobierz_serwis.KEY_STRING_DESCRIPTION,
						sBroadcastFilename);
				c_Opcje.context.startService(intent);
				serwis_dziala = true;
				pobieranie_zakonczone = false;
				pobieranie_trwa = true;
			} catch (Throwable t) {

			}

	}

	public void wylacz_pobieranie() {

		// Flags are changed only if stopService did not throw. Calling this twice is harmless,
		// because the second call sees serwis_dziala false.
		if (serwis_dziala) {
			try {
				c_Opcje.context.stopService(new Intent(c_Opcje.context,
						c_pobierz_serwis.class));
				serwis_dziala = false;
				pobieranie_zakonczone = true;
				pobieranie_trwa = false;
			} catch (Throwable e) {
			}

		}

	}

	/**
	 * Size keeps the package size as raw text from the XML. wielkosc is computed by adding up the
	 * Size of each file.
	 */
	public class c_pakiet {
		public String Name = "";
		public String Description = "";
		public String Size = "";
		public String Version = "";
		public String Publisher = "";
		public String PackagePath = "";
		public long wielkosc = 0;
		public ArrayList<c_file> pliki = new ArrayList<c_file>();
	}

	public class c_file {
		public String FileName = "";
		public long Size = 0;
	}

	/**
	 * Cleared at the start of every parse, so it reflects only the most recent list file.
	 */
	ArrayList<c_pakiet> pakiety = new ArrayList();

	/**
	 * Returns true only when the whole file was parsed. On any exception it returns false, and
	 * pakiety may hold the packages read before the error.
	 */
	public boolean OtworzPlikListyMap() {
		boolean wynik = false;
		try {
			pakiety.clear();
			File lista_map = new File(plik_listy);
			DocumentBuilderFactory docFactory = DocumentBuilderFactory
					.newInstance();
			// wylaczamy zewnetrzne encje XML, jesli parser to obsluguje
			try {
				// Each feature is set in its own try, so a parser that rejects one still parses
				// the file with its defaults.
				docFactory.setFeature(
						"http://xml.org/sax/features/external-general-entities",
						false);
			} catch (Throwable t) {
			}
			try {
				docFactory.setFeature(
						"http://xml.org/sax/features/external-parameter-entities",
						false);
			} catch (Throwable t) {
			}
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			// parse using builder to get DOM representation of the XML file
			Document doc = docBuilder.parse(lista_map);

			// pobieram path
			NodeList path_xml_list = doc.getElementsByTagName("Path");
			// With no Path element, item(0) is null. The exception is caught and the method
			// returns false.
			Node path = path_xml_list.item(0);
			if (path.getNodeName().contains("Path")) {
				if (path.getTextContent() != null) {
					adres_serwisu_z_mapami = path.getTextContent();
				}
			}

			// pobieram dane package
			NodeList pakiety_xml = doc.getElementsByTagName("Package");
			for (int i = 0; i < pakiety_xml.getLength(); i++) {
				Node pakiet_xml = pakiety_xml.item(i);
				NodeList dane_pakiet_xml = pakiet_xml.getChildNodes();
				c_pakiet pakiet = new c_pakiet();

				for (int j = 0; j < dane_pakiet_xml.getLength(); j++) {
					Node dana_xml = dane_pakiet_xml.item(j);

					// Whitespace between elements comes as text nodes named "#text". That name
					// contains none of the keys below, so those nodes fall through every branch.
					if (dana_xml.getNodeName() == null
							|| dana_xml.getNodeName().equals(""))
						continue;

					// Tag names are matched by substring, and the first branch that matches wins.
					// A tag such as "FileSize" would go into Size, because Size is tested before
					// File.
					if (dana_xml.getNodeName().contains("Name")) {
						if (dana_xml.getTextContent() != null) {
							pakiet.Name = dana_xml.getTextContent();
						}
					} else if (dana_xml.getNodeName().contains("Description")) {
						if (dana_xml.getTextContent() != null) {
							pakiet.Description = dana_xml.getTextContent();
						}
					} else if (dana_xml.getNodeName().contains("Version")) {
						if (dana_xml.getTextContent() != null) {
							pakiet.Version = dana_xml.getTextContent();
						}
					} else if (dana_xml.getNodeName().contains("Size")) {
						if (dana_xml.getTextContent() != null) {
							pakiet.Size = dana_xml.getTextContent();
						}
					} else if (dana_xml.getNodeName().contains("Publisher")) {
						if (dana_xml.getTextContent() != null) {
							pakiet.Publisher = dana_xml.getTextContent();
						}
					} else if (dana_xml.getNodeName().contains("PackagePath")) {
						if (dana_xml.getTextContent() != null) {
							pakiet.PackagePath = dana_xml.getTextContent();
						}
					} else if (dana_xml.getNodeName().contains("File")) { // pobieram
																			// dane
																			// o
																			// pliku
						c_file plik = new c_file();
						NodeList dane_pliki_xml = dana_xml.getChildNodes();
						for (int k = 0; k < dane_pliki_xml.getLength(); k++) {
							// pobieram FileName, Size
							Node dane_pliku_xml = dane_pliki_xml.item(k);
							if (dane_pliku_xml.getNodeName() == null
									|| dane_pliku_xml.getNodeName().equals(""))
								continue;

							if (dane_pliku_xml.getNodeName()
									.contains("FileName")) {
								if (dane_pliku_xml.getTextContent() != null) {
									plik.FileName = dane_pliku_xml
											.getTextContent();
								}
							} else if (dane_pliku_xml.getNodeName().contains(
									"Size")) {
								if (dane_pliku_xml.getTextContent() != null) {
									String tekst = dane_pliku_xml
											.getTextContent();
									try {
										// Surrounding whitespace is trimmed, so " 2048 " becomes
										// 2048. Non-numeric text gives 0.
										plik.Size = (long) Long.parseLong(tekst
												.trim());
									} catch (Throwable t) {
										plik.Size = 0;
									}
								}
							}
						}
						pakiet.pliki.add(plik);
					}
				}
				// A package with files of 1000 and 2500 bytes gets wielkosc 3500.
				pakiet.wielkosc = 0;
				for (int k = 0; k < pakiet.pliki.size(); k++) {
					pakiet.wielkosc += pakiet.pliki.get(k).Size;
				}
				pakiety.add(pakiet);
			}
			wynik = true;
		} catch (Throwable t) {
		}
		return wynik;
	}

}
