// Stand-in for the servers the app calls (maps, registration, exchange, trips portal, OKAPI, Graph API):
// one HTTP server on 127.0.0.1:80; stubs/hosts sends their host names here. Requests are dispatched by the
// Host header to the handler registered for that host; a host without one (or a path its handler leaves)
// gets the file stubs/data/<host>/<path>, or 404. -Dstubs.adres binds another loopback address (stubs/hosts must agree).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Serwer {
    public interface Obsluga { boolean obsluz(HttpExchange ex) throws IOException; }

    public static final File DANE = new File(System.getProperty("stubs.dane", "stubs/data")).getAbsoluteFile();
    static final Map<String, Obsluga> hosty = new HashMap<>();
    static HttpServer serwer;

    public static synchronized void start() throws IOException {
        if (serwer != null) return;
        try {
            serwer = HttpServer.create(new InetSocketAddress(System.getProperty("stubs.adres", "127.0.0.1"), 80), 0);
        } catch (BindException e) {
            return; // already served in this JVM, by this class as another class loader (Robolectric's sandbox) loaded it
        }
        // obsługa hostów (each area registers its hosts here):
        hosty.put("wymiana.trackshare.example", new Wymiana());
        hosty.put("exchange.example", new Wymiana());
        hosty.put("trasy-portal.example", new Trasy());
        hosty.put("www.maps.example", new SerwerMap(false));
        hosty.put("register.maps.example", new SerwerMap(true));
        hosty.put("opencaching.pl", new Opencaching());
        hosty.put("graph.facebook.com", new Graph());
        serwer.createContext("/", ex -> {
            try {
                String host = ex.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "");
                Obsluga o = hosty.get(host);
                if (o == null || !o.obsluz(ex)) plik(ex, new File(new File(DANE, host), ex.getRequestURI().getPath()));
            } catch (Exception e) {
                e.printStackTrace();
                odpowiedz(ex, 500, new byte[0]);
            } finally {
                ex.close();
            }
        });
        serwer.start();
    }

    public static void plik(HttpExchange ex, File f) throws IOException {
        if (!f.isFile()) odpowiedz(ex, 404, new byte[0]);
        else odpowiedz(ex, 200, Files.readAllBytes(f.toPath()));
    }

    public static void odpowiedz(HttpExchange ex, int kod, byte[] tresc) throws IOException {
        ex.sendResponseHeaders(kod, tresc.length == 0 ? -1 : tresc.length);
        if (tresc.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(tresc); }
    }

    /** The parts of a multipart/form-data request body, by name: {file name in UTF-8 ("" for none), content}. */
    public static Map<String, byte[][]> czesci(HttpExchange ex) throws IOException {
        Map<String, byte[][]> czesci = new HashMap<>();
        String typ = ex.getRequestHeaders().getFirst("Content-Type");
        if (typ == null || !typ.contains("boundary=")) return czesci;
        byte[] cialo = ex.getRequestBody().readAllBytes();
        byte[] granica = ("--" + typ.substring(typ.indexOf("boundary=") + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        for (int p = indeks(cialo, granica, 0); p >= 0; ) {
            int start = p + granica.length + 2, koniec = indeks(cialo, granica, start);
            if (koniec < 0) break;
            int h = indeks(cialo, "\r\n\r\n".getBytes(), start);
            if (h > 0 && h < koniec) {
                String naglowek = new String(cialo, start, h - start, StandardCharsets.UTF_8);
                String nazwa = atrybut(naglowek, "name"), plik = atrybut(naglowek, "filename");
                if (nazwa != null) czesci.put(nazwa, new byte[][]{(plik == null ? "" : plik).getBytes(StandardCharsets.UTF_8),
                        Arrays.copyOfRange(cialo, h + 4, koniec - 2)});
            }
            p = koniec;
        }
        return czesci;
    }

    static String atrybut(String naglowek, String nazwa) {
        Matcher m = Pattern.compile("[; ]" + nazwa + "=\"([^\"]*)\"").matcher(naglowek);
        return m.find() ? m.group(1) : null;
    }

    static int indeks(byte[] t, byte[] w, int od) {
        outer:
        for (int i = od; i <= t.length - w.length; i++) {
            for (int j = 0; j < w.length; j++) if (t[i + j] != w[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** MD5 in lower-case hex, as the app computes its sums. */
    public static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] a) throws Exception { start(); }
}
