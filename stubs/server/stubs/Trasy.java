// Stand-in for the trips portal trasy-portal.example: login page (form; a known user's kamap_login_* markers),
// search and my-trips pages (trips of stubs/data/trasy-portal.example/trips/<id>/ and uploaded ones, each
// linking to wycieczka.php?id=<id>, whose kamap_pobierz_* markers give the zip address and its size),
// trips/<id>.zip (the trip folder zipped) and wyslij_wycieczke.php (keeps the uploaded zip, part "plik",
// under a new id, reply "200;<its page>"). Users: uzytkownicy.txt, lines login;password;surname;name;code.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Trasy implements Serwer.Obsluga {
    static final File DANE = new File(Serwer.DANE, "trasy-portal.example");
    static File przyslane;

    public boolean obsluz(HttpExchange ex) throws IOException {
        String sciezka = ex.getRequestURI().getPath(), adres = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        Map<String, String> q = Wymiana.zapytanie(ex);
        String strona;
        if (sciezka.equals("/logowanie.php")) {
            strona = "<form action=\"logowanie.php\"><input name=\"login\"><input name=\"haslo\" type=\"password\"><input type=\"submit\"></form>";
            for (String u : Files.readAllLines(new File(DANE, "uzytkownicy.txt").toPath())) {
                String[] p = u.split(";");
                if (p.length == 5 && p[0].equals(q.get("login")) && p[1].equals(q.get("haslo")))
                    strona = "Zalogowano: " + p[0] + pole("kamap_login_log", p[0]) + pole("kamap_login_Nazwisko", p[2])
                            + pole("kamap_login_Imie", p[3]) + pole("kamap_login_SKR", p[4]);
            }
        } else if (sciezka.equals("/wyszukaj.php") || sciezka.equals("/moje_wycieczki.php")) {
            String kto = q.get("userCode");
            boolean moje = sciezka.equals("/moje_wycieczki.php");
            String suma = Serwer.md5(kto != null ? kto + q.get("lat") + q.get("lon") + "SUM_SALT_PLACEHOLDER"
                    : q.get("lat") + q.get("lon") + q.get("email") + "SUM_SALT_PLACEHOLDER");
            if (!suma.equals(q.get("sum"))) strona = "Błędne zapytanie";
            else if (moje && kto == null) strona = "Zaloguj się, aby zobaczyć swoje wycieczki.";
            else {
                StringBuilder s = new StringBuilder("<ul>");
                for (String id : wycieczki()) {
                    String info = info(id);
                    if (!moje || kto.equals(znacznik(info, "kodUzytkownika")))
                        s.append("<li><a href=\"").append(adres).append("wycieczka.php?id=").append(id).append("\">")
                                .append(html(znacznik(info, "nazwa"))).append("</a></li>");
                }
                strona = s.append("</ul>").toString();
            }
        } else if (sciezka.equals("/wycieczka.php")) {
            String id = q.getOrDefault("id", "");
            if (!wycieczki().contains(id)) return false;
            strona = "<h1>" + html(znacznik(info(id), "nazwa")) + "</h1><div id=\"kamap_pobierz_wycieczke\" value=\"1\"></div>"
                    + pole("kamap_pobierz_plik", adres + "trips/" + id + ".zip") + pole("kamap_pobierz_wielkosc", "" + zip(id).length);
        } else if (sciezka.startsWith("/trips/") && sciezka.endsWith(".zip") && wycieczki().contains(sciezka.substring(7, sciezka.length() - 4))) {
            Serwer.odpowiedz(ex, 200, zip(sciezka.substring(7, sciezka.length() - 4)));
            return true;
        } else if (sciezka.equals("/wyslij_wycieczke.php")) {
            byte[][] plik = Serwer.czesci(ex).get("plik");
            String odp = "400;";
            if (plik != null && znacznik(info(plik[1]), "nazwa").length() > 0) synchronized (Trasy.class) {
                if (przyslane == null) przyslane = Files.createTempDirectory("trasy").toFile();
                String id = "n" + (przyslane.list().length + 1);
                Files.write(new File(przyslane, id + ".zip").toPath(), plik[1]);
                odp = "200;" + adres + "wycieczka.php?id=" + id;
            }
            Serwer.odpowiedz(ex, 200, odp.getBytes(StandardCharsets.UTF_8));
            return true;
        } else return false;
        Serwer.odpowiedz(ex, 200, ("<html><head><meta charset=\"utf-8\"></head><body>" + strona + "</body></html>").getBytes(StandardCharsets.UTF_8));
        return true;
    }

    static String pole(String id, String wartosc) {
        return "<input type=\"hidden\" id=\"" + id + "\" value=\"" + html(wartosc) + "\">";
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String znacznik(String xml, String nazwa) {
        Matcher m = Pattern.compile("<" + nazwa + ">([^<]*)</" + nazwa + ">").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    /** Ids of the portal's trips: folders of trips/ and uploaded zips. */
    static List<String> wycieczki() {
        List<String> w = new ArrayList<>();
        String[] d = new File(DANE, "trips").list();
        if (d != null) w.addAll(Arrays.asList(d));
        if (przyslane != null) for (String z : przyslane.list()) w.add(z.replace(".zip", ""));
        return w;
    }

    static byte[] zip(String id) throws IOException {
        if (przyslane != null && new File(przyslane, id + ".zip").isFile()) return Files.readAllBytes(new File(przyslane, id + ".zip").toPath());
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            File[] pliki = new File(new File(DANE, "trips"), id).listFiles();
            Arrays.sort(pliki);
            for (File f : pliki) {
                ZipEntry e = new ZipEntry(f.getName());
                e.setTime(0);
                z.putNextEntry(e);
                z.write(Files.readAllBytes(f.toPath()));
                z.closeEntry();
            }
        }
        return b.toByteArray();
    }

    static String info(String id) throws IOException {
        return info(zip(id));
    }

    static String info(byte[] zip) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new java.io.ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; )
                if (e.getName().equals("info.xml")) return new String(z.readAllBytes(), StandardCharsets.UTF_8);
        }
        return "";
    }
}
