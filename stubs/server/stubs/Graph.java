// Stand-in for the Facebook Graph API photo upload: POST https://graph.facebook.com/v2.4/me/photos (multipart
// parts "source" = the photo file, "caption", "privacy"), with header "Authorization: OAuth <token>". The photo is
// stored as <id>.jpg with <id>.json (token, file name, caption, privacy) in Graph.ZDJECIA (target/graph.facebook.com,
// outside the repo); reply {"id":"<id>"}. No token: 401. The app calls it over HTTPS, so this class also listens on
// port 443 (certificate for graph.facebook.com made by keytool into target/, which this JVM is set to trust) and passes
// the decrypted requests on to Serwer's port 80.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.json.JSONObject;

public class Graph implements Serwer.Obsluga {
    public static final File ZDJECIA = new File(System.getProperty("stubs.graph", "target/graph.facebook.com")).getAbsoluteFile();

    Graph() throws IOException {
        try { https(); } catch (java.security.GeneralSecurityException | InterruptedException e) { throw new IOException(e); }
    }

    void https() throws IOException, java.security.GeneralSecurityException, InterruptedException {
        File ks = new File(ZDJECIA.getParentFile(), "graph.p12");
        char[] haslo = "kamapstub".toCharArray();
        ks.getParentFile().mkdirs();
        if (!ks.isFile() && new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "graph",
                "-keyalg", "RSA", "-dname", "CN=graph.facebook.com", "-ext", "SAN=dns:graph.facebook.com", "-validity", "3650",
                "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "kamapstub").inheritIO().start().waitFor() != 0)
            throw new IOException("keytool");
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) { k.load(in, haslo); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(k, haslo);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(k);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        // TLS is ended here and the plain request passed on to Serwer's port 80 (blocking sockets: under Robolectric
        // the provider is Conscrypt, whose SSLEngine stalls com.sun.net.httpserver.HttpsServer)
        String adres = System.getProperty("stubs.adres", "127.0.0.1");
        ServerSocket s = ssl.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName(adres));
        watek(() -> {
            while (true) {
                Socket tls = s.accept(), http = new Socket(adres, 80);
                watek(() -> tls.getInputStream().transferTo(http.getOutputStream()), tls, http);
                watek(() -> http.getInputStream().transferTo(tls.getOutputStream()), tls, http);
            }
        }, s);
    }

    interface Praca { void rob() throws IOException; }

    static void watek(Praca p, Closeable... zamknij) {
        Thread t = new Thread(() -> {
            try { p.rob(); } catch (IOException e) { } finally { for (Closeable c : zamknij) try { c.close(); } catch (IOException e) { } }
        });
        t.setDaemon(true);
        t.start();
    }

    public boolean obsluz(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/v2.4/me/photos") || !ex.getRequestMethod().equals("POST")) return false;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("OAuth ") ? auth.substring(6).trim() : "";
        if (token.isEmpty() || token.equals("null")) {
            Serwer.odpowiedz(ex, 401, "{\"error\":{\"message\":\"An active access token must be used\",\"type\":\"OAuthException\",\"code\":2500}}".getBytes());
            return true;
        }
        Map<String, String> pola = new HashMap<>();
        byte[] zdjecie = null;
        for (Map.Entry<String, byte[][]> c : Serwer.czesci(ex).entrySet()) {
            if ("source".equals(c.getKey())) { zdjecie = c.getValue()[1]; pola.put("filename", new String(c.getValue()[0], StandardCharsets.UTF_8)); }
            else pola.put(c.getKey(), new String(c.getValue()[1], StandardCharsets.UTF_8).strip());
        }
        if (zdjecie == null || zdjecie.length == 0) {
            Serwer.odpowiedz(ex, 400, "{\"error\":{\"message\":\"(#324) Requires upload file\",\"type\":\"OAuthException\",\"code\":324}}".getBytes());
            return true;
        }
        String id;
        synchronized (Graph.class) {
            ZDJECIA.mkdirs();
            String[] jest = ZDJECIA.list((d, n) -> n.endsWith(".jpg"));
            id = Long.toString(100000000000000L + jest.length + 1);
            Files.write(new File(ZDJECIA, id + ".jpg").toPath(), zdjecie);
            JSONObject o = new JSONObject(pola);
            try { o.put("token", token); } catch (Exception e) { throw new IOException(e); }
            Files.write(new File(ZDJECIA, id + ".json").toPath(), o.toString().getBytes(StandardCharsets.UTF_8));
        }
        Serwer.odpowiedz(ex, 200, ("{\"id\":\"" + id + "\"}").getBytes());
        return true;
    }
}
