// Stand-in for the track exchange servers: wymiana.trackshare.example/wymiana.php (a route, track or waypoint
// file sent as multipart part "plik" is kept under a new 4-character code, reply "200;<code>") and
// exchange.example/odbierz.php (reply "200;<t>_<name>|<content>" for a kept code, "402;|" for an unknown one).
// Sums are checked as the app computes them (MD5 of its salt string and the parameters).
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Wymiana implements Serwer.Obsluga {
    static final Map<String, String> pliki = new HashMap<>(); // kod -> "<t>_<name>|<content>"
    static final Random los = new Random();

    public boolean obsluz(HttpExchange ex) throws IOException {
        String sciezka = ex.getRequestURI().getPath();
        Map<String, String> q = zapytanie(ex);
        String wynik;
        if (sciezka.equals("/wymiana.php")) {
            String typ = q.getOrDefault("Typ", ""), nazwa = null;
            byte[][] plik = czesc(ex, "plik");
            if (plik != null) {
                nazwa = new String(plik[0], StandardCharsets.UTF_8);
                int kropka = nazwa.lastIndexOf('.');
                String podstawa = kropka < 0 ? nazwa : nazwa.substring(0, kropka);
                if (podstawa.length() > 20) podstawa = podstawa.substring(0, 20);
                nazwa = (podstawa + (kropka < 0 ? "" : nazwa.substring(kropka))).toLowerCase().replace(" ", "");
            }
            if (plik == null || !"rpw".contains(typ) || typ.length() != 1 || !md5("SUM_SALT_PLACEHOLDER" + typ + nazwa).equals(q.get("Sum")))
                wynik = "400;";
            else synchronized (pliki) {
                String kod;
                do {
                    StringBuilder k = new StringBuilder();
                    for (int i = 0; i < 4; i++) k.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(los.nextInt(32)));
                    kod = k.toString();
                } while (pliki.containsKey(kod));
                pliki.put(kod, typ + "_" + nazwa + "|" + new String(plik[1], StandardCharsets.UTF_8));
                wynik = "200;" + kod;
            }
        } else if (sciezka.equals("/odbierz.php")) {
            String kod = q.getOrDefault("Kod", "");
            if (!md5("SALT_PLACEHOLDER" + kod).equals(q.get("Suma"))) wynik = "401;|";
            else synchronized (pliki) {
                wynik = pliki.containsKey(kod) ? "200;" + pliki.get(kod) : "402;|";
            }
        } else return false;
        Serwer.odpowiedz(ex, 200, wynik.getBytes(StandardCharsets.UTF_8));
        return true;
    }

    static Map<String, String> zapytanie(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String s = ex.getRequestURI().getRawQuery();
        if (s != null) for (String para : s.split("&")) {
            int r = para.indexOf('=');
            if (r > 0) q.put(URLDecoder.decode(para.substring(0, r), StandardCharsets.UTF_8), URLDecoder.decode(para.substring(r + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** The multipart/form-data part of that name: {filename, content}, or null. */
    static byte[][] czesc(HttpExchange ex, String nazwa) throws IOException {
        String typ = ex.getRequestHeaders().getFirst("Content-Type");
        if (typ == null || !typ.contains("boundary=")) return null;
        byte[] granica = ("\r\n--" + typ.substring(typ.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] cialo = ex.getRequestBody().readAllBytes();
        String tekst = "\r\n" + new String(cialo, StandardCharsets.ISO_8859_1);
        byte[] dane = tekst.getBytes(StandardCharsets.ISO_8859_1);
        for (int p = tekst.indexOf(new String(granica, StandardCharsets.ISO_8859_1)); p >= 0; ) {
            int naglowki = p + granica.length, koniecNaglowkow = tekst.indexOf("\r\n\r\n", naglowki);
            int nastepna = tekst.indexOf(new String(granica, StandardCharsets.ISO_8859_1), naglowki);
            if (koniecNaglowkow < 0 || nastepna < 0) return null;
            String n = tekst.substring(naglowki, koniecNaglowkow);
            if (n.contains("name=\"" + nazwa + "\"")) {
                int f = n.indexOf("filename=\"");
                String plik = f < 0 ? "" : n.substring(f + 10, n.indexOf('"', f + 10));
                byte[] tresc = java.util.Arrays.copyOfRange(dane, koniecNaglowkow + 4, nastepna);
                return new byte[][]{plik.getBytes(StandardCharsets.ISO_8859_1), tresc};
            }
            p = nastepna;
        }
        return null;
    }

    static String md5(String s) {
        try {
            StringBuilder h = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) h.append(String.format("%02x", b));
            return h.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
