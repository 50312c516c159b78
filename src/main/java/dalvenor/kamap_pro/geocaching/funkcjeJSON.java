package dalvenor.kamap_pro.geocaching;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON over HTTP for the opencaching.pl (OKAPI) requests.
 */
public class funkcjeJSON {

	/**
	 * HTTP GET of url; the reply body becomes a JSONObject. Returns null when the server answers
	 * with an error status (OKAPI answers so for an unknown user or cache): the callers take null
	 * as "nothing found". A failed connection or a body that is not JSON throws.
	 */
	public static JSONObject getJSONfromURL(String url) throws IOException, JSONException {
		HttpURLConnection polaczenie = (HttpURLConnection) new URL(zakoduj(url)).openConnection();
		polaczenie.setConnectTimeout(5000);
		polaczenie.setReadTimeout(30000);
		try {
			if (polaczenie.getResponseCode() / 100 != 2)
				return null;
			InputStream wejscie = polaczenie.getInputStream();
			ByteArrayOutputStream tresc = new ByteArrayOutputStream();
			byte[] bufor = new byte[8192];
			int ile;
			while ((ile = wejscie.read(bufor)) != -1)
				tresc.write(bufor, 0, ile);
			wejscie.close();
			return new JSONObject(tresc.toString("UTF-8"));
		} finally {
			polaczenie.disconnect();
		}
	}

	/** Spaces and non-ASCII letters of the address as %XX of their UTF-8 bytes; the rest (escapes too) as it is. */
	private static String zakoduj(String url) throws IOException {
		StringBuilder wynik = new StringBuilder();
		for (byte b : url.getBytes("UTF-8"))
			if (b == ' ' || b < 0) wynik.append(String.format("%%%02X", b & 0xff));
			else wynik.append((char) b);
		return wynik.toString();
	}
}
