// Stand-in for the track exchange servers: wymiana.trackshare.example/wymiana.php (a route, track or waypoint
// file sent as multipart part "plik" is kept under a new 4-character code, reply "200;<code>") and
// exchange.example/odbierz.php (reply "200;<t>_<name>|<content>" for a kept code, "402;|" for an unknown one).
// Sums are checked as the app computes them (MD5 of its salt string and the parameters).
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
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
            byte[][] plik = Serwer.czesci(ex).get("plik");
            if (plik != null) {
                nazwa = new String(plik[0], StandardCharsets.UTF_8);
                int kropka = nazwa.lastIndexOf('.');
                String podstawa = kropka < 0 ? nazwa : nazwa.substring(0, kropka);
                if (podstawa.length() > 20) podstawa = podstawa.substring(0, 20);
                nazwa = (podstawa + (kropka < 0 ? "" : nazwa.substring(kropka))).toLowerCase().replace(" ", "");
            }
            if (plik == null || !"rpw".contains(typ) || typ.length() != 1 || !Serwer.md5("SUM_SALT_PLACEHOLDER" + typ + nazwa).equals(q.get("Sum")))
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
            if (!Serwer.md5("SALT_PLACEHOLDER" + kod).equals(q.get("Suma"))) wynik = "401;|";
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
}
