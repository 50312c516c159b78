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
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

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

    public static void main(String[] a) throws Exception { start(); }
}
