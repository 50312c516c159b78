/*
 * Sends one file as a multipart POST, or fetches a URL with GET, blocking the calling thread, and
 * leaves the outcome in two public fields that each call clears first. Both paths end in
 * czytajOdpowiedz, which sets wynik only after the whole reply body is read. uploadFile calls
 * start once with the file size, then wyslano after each written chunk; a false from wyslano ends
 * the upload before any reply is read, so wynik stays false.
 */
package dalvenor.kamap.wymiana;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Wymiana z serwerem (blokujaco, poza watkiem UI). wynik = true gdy serwer odpowiedzial,
 * wynik_pobrania = tresc odpowiedzi (UTF-8).
 */
public class c_Httpwyslij {
	public boolean wynik = false;
	public String wynik_pobrania = "";

	/** POST multipart/form-data z jedna czescia plikowa "plik" (filename = nazwa pliku). */
	public void uploadFile(String sciezka, String adres) {
		wynik = false;
		wynik_pobrania = "";
		HttpURLConnection polaczenie = null;
		try {
			File plik = new File(sciezka);
			String granica = "----kamap" + System.currentTimeMillis();
			byte[] poczatek = ("--" + granica + "\r\nContent-Disposition: form-data; name=\"plik\"; filename=\""
					+ plik.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
			byte[] koniec = ("\r\n--" + granica + "--\r\n").getBytes("UTF-8");
			polaczenie = (HttpURLConnection) new URL(adres).openConnection();
			polaczenie.setConnectTimeout(15000);
			polaczenie.setReadTimeout(60000);
			polaczenie.setDoOutput(true);
			polaczenie.setRequestMethod("POST");
			polaczenie.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + granica);
			// The declared length must equal the bytes actually written, e.g. a 5000-byte file
			// with a 150-byte header and a 40-byte trailer gives 5190.
			polaczenie.setFixedLengthStreamingMode(poczatek.length + plik.length() + koniec.length);
			start(plik.length());
			OutputStream out = polaczenie.getOutputStream();
			out.write(poczatek);
			InputStream in = new FileInputStream(plik);
			try {
				byte[] bufor = new byte[4096];
				int n;
				while ((n = in.read(bufor)) != -1) {
					out.write(bufor, 0, n);
					// The check runs after the chunk is written, so the chunk that triggers the
					// stop has already been sent.
					if (!wyslano(n)) {
						return;
					}
				}
			} finally {
				in.close();
			}
			out.write(koniec);
			out.close();
			czytajOdpowiedz(polaczenie);
		} catch (Throwable t) {
			// A failure at any step, including a timeout, leaves wynik false and wynik_pobrania as
			// far as it got.
			wynik = false;
		} finally {
			if (polaczenie != null) polaczenie.disconnect();
		}
	}

	/** GET; tresc odpowiedzi trafia do wynik_pobrania. */
	public void download_string(String adres) {
		wynik = false;
		wynik_pobrania = "";
		HttpURLConnection polaczenie = null;
		try {
			polaczenie = (HttpURLConnection) new URL(adres).openConnection();
			polaczenie.setConnectTimeout(15000);
			polaczenie.setReadTimeout(60000);
			czytajOdpowiedz(polaczenie);
		} catch (Throwable t) {
			wynik = false;
		} finally {
			if (polaczenie != null) polaczenie.disconnect();
		}
	}

	void czytajOdpowiedz(HttpURLConnection polaczenie) throws java.io.IOException {
		// A status of 400 or above is read from the error stream, so its body still reaches
		// wynik_pobrania and wynik becomes true. A null error stream gives empty text.
		InputStream in = polaczenie.getResponseCode() >= 400 ? polaczenie.getErrorStream() : polaczenie.getInputStream();
		ByteArrayOutputStream bufor = new ByteArrayOutputStream();
		if (in != null) {
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) bufor.write(b, 0, n);
			in.close();
		}
		wynik_pobrania = bufor.toString("UTF-8");
		wynik = true;
	}

	/** Przed wyslaniem: liczba bajtow pliku. */
	protected void start(long wielkosc) {
	}

	/** Po kazdej porcji; false przerywa wysylanie. */
	protected boolean wyslano(long ile) {
		// The default never stops an upload.
		return true;
	}
}
