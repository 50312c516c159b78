/*
 * Robolectric tests of the places screen for a map whose info.gpx lists two places on the map, one
 * off it and one trail. mapaZMiejscami writes the map folder, the UTF-16BE descriptions and a
 * binary trail, saves the folder as the last used map and fixes the map centre. The tests read
 * list rows, search and sort them, mark the trail for display, open the descriptions, show a place
 * on the map and make the trail the route. uklad lays the list out before rows are read or
 * clicked, because a ListView creates its child views only during layout.
 */
package dalvenor.kamap.miejsca;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import dalvenor.kamap_pro.Pomoc;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs T11-T12: the places of the map, their descriptions and trails. */
@RunWith(RobolectricTestRunner.class)
public class MiejscaTest {

    /**
     * Zamek has type 1, two subtypes, a description and a photo link; Wieza has type 5 and the tag
     * widok. "Poza mapa" lies at lat 51.5, beyond the map, and the trail has two points. The paths
     * mix backslash and slash.
     */
    static final String INFO = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx>\n"
            + "<wpt lat=\"50.02\" lon=\"19.05\">\n<name>Zamek</name>\n<type>1</type>\n<desc>opisy\\zamek.kmo</desc>\n"
            + "<desc_short>Krotki opis</desc_short>\n<subtype>muzeum</subtype>\n<subtype>zamki</subtype>\n<link>foto\\zamek.jpg</link>\n</wpt>\n"
            + "<wpt lat=\"50.04\" lon=\"19.08\">\n<name>Wieza</name>\n<type>5</type>\n<subtype>widok</subtype>\n</wpt>\n"
            + "<wpt lat=\"51.5\" lon=\"19.05\">\n<name>Poza mapa</name>\n<type>0</type>\n</wpt>\n"
            + "<trk>\n<name>Szlak</name>\n<type>0</type>\n<desc>opisy/szlak.kmo</desc>\n<src>trasy/szlak.bin</src>\n<length>1500</length>\n"
            + "<trkseg>\n<trkpt lat=\"50.01\" lon=\"19.02\"/>\n<trkpt lat=\"50.03\" lon=\"19.04\"/>\n</trkseg></trk>\n</gpx>\n";

    /** A map folder with its info.gpx, descriptions and trail, chosen as the last used map; the map centre at 50, 19. */
    static Application mapaZMiejscami() throws Exception {
        Pomoc.nowyProces();
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(Pomoc.kamap(), "maps/gory");
        Pomoc.mapa(dir, "gory", 25000);
        Files.write(new File(dir, "info.gpx").toPath(), INFO.getBytes(StandardCharsets.UTF_8));
        new File(dir, "opisy").mkdirs();
        // Descriptions are stored as UTF-16BE; t12 expects Zamek's text, markup included, in the
        // generated HTML.
        Files.write(new File(dir, "opisy/zamek.kmo").toPath(), "Opis <b>zamku</b>".getBytes(StandardCharsets.UTF_16BE));
        Files.write(new File(dir, "opisy/szlak.kmo").toPath(), "Szlak przez las".getBytes(StandardCharsets.UTF_16BE));
        // 48 bytes hold two points of three little-endian doubles (lat, lon, height), the same two
        // points as the trail's trkpt entries.
        ByteBuffer b = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN);
        b.putDouble(50.01).putDouble(19.02).putDouble(210).putDouble(50.03).putDouble(19.04).putDouble(215.9);
        new File(dir, "trasy").mkdirs();
        Files.write(new File(dir, "trasy/szlak.bin").toPath(), b.array());
        // The saved last map (preferences MyPrefsFile3, key wybranaMapa) points at gory.kmp, for
        // the new c_Opcje to load.
        app.getSharedPreferences("MyPrefsFile3", 0).edit().putString("wybranaMapa", dir.getPath() + "/gory.kmp").commit();
        // Places are cleared before the new c_Opcje, so those checked afterwards belong to this
        // map.
        c_Opcje.miejsca = null;
        new c_Opcje(app);
        // The centre is set after c_Opcje is built, so distances are measured from 50, 19. For
        // Zamek: 0.02° of latitude is about 2.22 km and 0.05° of longitude at lat 50 about 3.58
        // km, together about 4.21 km.
        c_Opcje.mapaSzerokosc = 50.0;
        c_Opcje.mapaDlugosc = 19.0;
        return app;
    }

    /** The places screen as the map's button_info starts it. */
    static c_act_miesca_lista_miejsc lista(Application app) {
        c_act_miesca_lista_miejsc l = Robolectric.buildActivity(c_act_miesca_lista_miejsc.class,
                new Intent(app, c_act_miesca_lista_miejsc.class)).setup().get();
        uklad(l);
        return l;
    }

    static ListView uklad(c_act_miesca_lista_miejsc l) {
        ListView lv = l.findViewById(R.id.my_list);
        // The list is measured and laid out at 480×2000 px, tall enough that every row gets a
        // child view.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 2000);
        return lv;
    }

    static String wiersze(c_act_miesca_lista_miejsc l) {
        ListView lv = uklad(l);
        StringBuilder s = new StringBuilder();
        // The row names are joined with ";" in list order.
        for (int i = 0; i < lv.getCount(); i++) s.append(((Model) lv.getItemAtPosition(i)).getName()).append(';');
        return s.toString();
    }

    /** Opens the search dialog, picks a type (or types a name) and presses its button. */
    static void szukaj(c_act_miesca_lista_miejsc l, int rodzaj, String nazwa, boolean wgNazwy) {
        l.findViewById(R.id.button_wyszukaj).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.spinner_lista_tagow)).setSelection(rodzaj);
        // The looper runs so the spinner's selection is handled before the sort and search buttons
        // are pressed.
        shadowOf(Looper.getMainLooper()).idle();
        d.findViewById(wgNazwy ? R.id.rb_nazwa : R.id.rb_odleglosc).performClick();
        if (nazwa != null) ((EditText) d.findViewById(R.id.editText_nazwa)).setText(nazwa);
        // The name search button is pressed when a name is given, otherwise the tag search button.
        d.findViewById(nazwa != null ? R.id.button_szukaj_nazwa : R.id.button_szukaj_tagi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void t11_listaSzukajSortujZaznaczSzlak() throws Exception {
        Application app = mapaZMiejscami();
        assertTrue(c_Opcje.miejsca.dostepne);
        c_act_miesca_lista_miejsc l = lista(app);
        assertEquals("Wycieczka: Szlak;Miejsce: Zamek;Miejsce: Wieza;", wiersze(l)); // by distance; the place off the map is left out
        String zamek = ((Model) uklad(l).getItemAtPosition(1)).getDetail();
        // Type 1 shows as "zabytek" with its subtypes in brackets; the distance of about 4.21 km
        // appears as "4km 2".
        assertTrue(zamek, zamek.startsWith("Rodzaj: zabytek (muzeum, zamki)\nOdległość: 4km 2"));

        // "ZAM" finds Zamek although the letters' case differs.
        szukaj(l, 0, "ZAM", false);
        assertEquals("Miejsce: Zamek;", wiersze(l));
        szukaj(l, 0, "BRAK", false); // nothing found: the rows go back to all places by distance
        assertEquals("Wycieczka: Szlak;Miejsce: Zamek;Miejsce: Wieza;", wiersze(l));
        szukaj(l, 13, null, false); // the tag "widok"
        assertEquals("Miejsce: Wieza;", wiersze(l));
        szukaj(l, 0, null, true);   // all, by name
        assertEquals("Wycieczka: Szlak;Miejsce: Wieza;Miejsce: Zamek;", wiersze(l));

        ListView lv = uklad(l);
        // In name order row 0 is Szlak and row 1 Wieza; the place's check box is hidden, while the
        // trail's is clicked.
        assertEquals(View.INVISIBLE, lv.getChildAt(1).findViewById(R.id.check).getVisibility());
        lv.getChildAt(0).findViewById(R.id.check).performClick();
        l.findViewById(R.id.button_wyswietlaj).performClick();
        // The screen does not finish at once, so the test waits for it.
        assertTrue(Pomoc.czekaj(l::isFinishing, 10));
        assertEquals("tak", shadowOf(l).getResultIntent().getStringExtra("wyjdz"));
        assertEquals(1, c_Opcje.miejsca.miejsca_lista_wyswietlane_szlaki.size());
        c_miejsca.c_miejsce szlak = c_Opcje.miejsca.miejsca_lista_wyswietlane_szlaki.get(0);
        assertEquals("Szlak", szlak.nazwa);
        assertEquals(2, szlak.trasa.sciezka.size()); // the trail the map draws
    }

    @Test public void t12_opisPokazNaMapieSzlakJakoTrasa() throws Exception {
        Application app = mapaZMiejscami();
        c_act_miesca_lista_miejsc l = lista(app);
        ListView lv = uklad(l);
        // Row 1 by distance is Zamek.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent i = shadowOf(l).getNextStartedActivity();
        assertEquals(c_act_miesca_opis_miesca.class.getName(), i.getComponent().getClassName());
        c_act_miesca_opis_miesca o = Robolectric.buildActivity(c_act_miesca_opis_miesca.class, i).setup().get();
        String url = shadowOf((WebView) o.findViewById(R.id.webView1)).getLastLoadedUrl();
        File html = new File(Pomoc.kamap(), "maps/gory/opisy/zamek.html");
        // The description is written as zamek.html next to zamek.kmo and loaded as a file URL.
        assertEquals("file://" + html.getPath(), url);
        String s = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
        // The photo link foto\zamek.jpg shows as an img tag holding only the file name.
        assertTrue(s, s.contains("<b>Miejsce: Zamek</b>") && s.contains("Opis <b>zamku</b>") && s.contains("<img src='zamek.jpg '"));
        // The navigate button is hidden for a place; the trail's screen shows it.
        assertEquals(View.GONE, o.findViewById(R.id.button_nawiguj).getVisibility());
        o.findViewById(R.id.button_pokaz_kamap).performClick();
        assertEquals("pokaz_punkt", shadowOf(o).getResultIntent().getStringExtra("funkcja"));
        // "Show on map" moves the map centre to Zamek's coordinates.
        assertEquals(50.02, c_Opcje.mapaSzerokosc, 1e-9);
        assertEquals(19.05, c_Opcje.mapaDlugosc, 1e-9);

        // the trail, from the first row: its description, then made the route
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // Row 0 by distance is the trail.
        o = Robolectric.buildActivity(c_act_miesca_opis_miesca.class, shadowOf(l).getNextStartedActivity()).setup().get();
        o.findViewById(R.id.button_nawiguj).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        c_act_miesca_opis_miesca o2 = o;
        assertTrue(Pomoc.czekaj(o2::isFinishing, 10));
        // The route gets the trail's two points, and the centre moves to its first point, lat
        // 50.01.
        assertEquals(2, c_Opcje.gpsOpcje.trasa.sciezka.size());
        assertEquals(50.01, c_Opcje.mapaSzerokosc, 1e-9);
        assertEquals("pokaz_punkt", shadowOf(o).getResultIntent().getStringExtra("funkcja"));
    }
}
