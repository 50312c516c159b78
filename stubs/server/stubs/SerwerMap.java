// Stand-in for the maps server www.maps.example and the registration server register.maps.example.
// www.maps.example: map_list.xml (packages not marked Stara=tak) and map_list_cala.xml (all packages) built from the
// package folders stubs/data/www.maps.example/mapy/<package>/, wysokosci_list.xml from .../wysokosci/<package>/;
// each package file (all but pakiet.properties, which holds Name/Description/Version/Publisher) with its real size;
// the files themselves are served by Serwer from the folder (<Path><PackagePath><FileName>).
// register.maps.example/wyszukaj_mape_numer.php?sr=&md=: md must be the MD5 of the code's salt + sr, else 3;
// serial not in stubs/data/register.maps.example/numery.txt: 4; a package of the serial not on the maps server: 5;
// else 2 followed by the list of the serial's packages.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

public class SerwerMap implements Serwer.Obsluga {
    /** The salt string pobieranie_map.c_act_pobierz_start puts before the serial. */
    static final String SOL = "SALT_PLACEHOLDER";
    static final File WWW = new File(Serwer.DANE, "www.maps.example");
    final boolean rejestracja;

    SerwerMap(boolean rejestracja) { this.rejestracja = rejestracja; }

    public boolean obsluz(HttpExchange ex) throws IOException {
        String p = ex.getRequestURI().getPath();
        String odp;
        if (rejestracja && p.equals("/wyszukaj_mape_numer.php")) odp = numer(ex.getRequestURI().getQuery());
        else if (!rejestracja && p.matches("/map_list(_cala)?\\.xml")) odp = lista("mapy", pakiety("mapy", p.contains("cala")), true);
        else if (!rejestracja && p.equals("/wysokosci_list.xml")) odp = lista("wysokosci", pakiety("wysokosci", true), true);
        else return false;
        Serwer.odpowiedz(ex, 200, odp.getBytes(StandardCharsets.UTF_8));
        return true;
    }

    static List<File> pakiety(String katalog, boolean stare) throws IOException {
        List<File> l = new ArrayList<>();
        File[] k = new File(WWW, katalog).listFiles(File::isDirectory);
        if (k != null) for (File f : k) if (stare || !"tak".equals(opis(f).getProperty("Stara"))) l.add(f);
        l.sort(Comparator.comparing(File::getName));
        return l;
    }

    static Properties opis(File pakiet) throws IOException {
        Properties p = new Properties();
        try (FileReader r = new FileReader(new File(pakiet, "pakiet.properties"), StandardCharsets.UTF_8)) { p.load(r); }
        return p;
    }

    /** The list in the format c_pobierz_Opcje.OtworzPlikListyMap reads; map files first (calibration, map, description). */
    static String lista(String katalog, List<File> pakiety, boolean deklaracja) throws IOException {
        StringBuilder s = new StringBuilder(deklaracja ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" : "");
        s.append("<MapList>\n<Path>http://www.maps.example/").append(katalog).append("</Path>\n");
        for (File d : pakiety) {
            Properties o = opis(d);
            File[] pliki = d.listFiles(f -> f.isFile() && !f.getName().equals("pakiet.properties"));
            Arrays.sort(pliki, Comparator.comparing((File f) -> !f.getName().matches(".*\\.(klb|kmp|kmd)")).thenComparing(File::getName));
            long suma = 0;
            StringBuilder sp = new StringBuilder();
            for (File f : pliki) {
                suma += f.length();
                sp.append("<File>\n<FileName>/").append(f.getName()).append("</FileName>\n<Size>").append(f.length()).append("</Size>\n</File>\n");
            }
            s.append("<Package>\n<Name>").append(o.getProperty("Name", d.getName())).append("</Name>\n<Description>")
                    .append(o.getProperty("Description", "")).append("</Description>\n<Version>").append(o.getProperty("Version", ""))
                    .append("</Version>\n<Size>").append(suma).append("</Size>\n<Publisher>").append(o.getProperty("Publisher", ""))
                    .append("</Publisher>\n<PackagePath>/").append(d.getName()).append("</PackagePath>\n").append(sp).append("</Package>\n");
        }
        return s.append("</MapList>\n").toString();
    }

    static String numer(String zapytanie) throws IOException {
        String sr = "", md = "";
        for (String a : zapytanie == null ? new String[0] : zapytanie.split("&")) {
            if (a.startsWith("sr=")) sr = a.substring(3);
            if (a.startsWith("md=")) md = a.substring(3);
        }
        if (!Serwer.md5(SOL + sr).equals(md)) return "3";
        for (String w : Files.readAllLines(new File(Serwer.DANE, "register.maps.example/numery.txt").toPath())) {
            String[] c = w.trim().split("\\s+");
            if (c.length < 2 || !c[0].equals(sr)) continue;
            List<File> l = new ArrayList<>();
            for (String n : c[1].split(",")) {
                File f = new File(WWW, "mapy/" + n);
                if (!new File(f, "pakiet.properties").isFile()) return "5";
                l.add(f);
            }
            return "2" + lista("mapy", l, false);
        }
        return "4";
    }
}
