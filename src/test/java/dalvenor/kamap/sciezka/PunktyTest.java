/*
 * Exercises the waypoint menu, c_act_menuPunkty, and the screens it opens, reusing SladyTest's
 * static helpers: wiersz taps a row and returns the started intent, ekran opens it, klik and tak
 * press buttons. t9 adds points, centres the map on one, sets it as the go-to target, draws the
 * compass arrow from a simulated GPS fix and deletes a point. t10 saves the points to KML and GPX,
 * reloads each file and deletes a file. Both tests work on the static c_Opcje.gpsOpcje.punkty list
 * and the Kamap waypoints folder.
 */
package dalvenor.kamap.sciezka;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import dalvenor.kamap.menu.c_act_menuPunkty;
import dalvenor.kamap_pro.Pomoc;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLegacyCanvas;
import static dalvenor.kamap.sciezka.SladyTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;


/** Jobs T9-T10: the waypoints menu and its screens. */
@RunWith(RobolectricTestRunner.class)
public class PunktyTest {

    static String wynik(Activity a, String klucz) {
        // The screen's result intent carries a "funkcja" extra that names the action the screen
        // asks its caller to perform.
        return shadowOf(a).getResultIntent().getStringExtra(klucz);
    }

    /** Selects the spinner row showing nazwa. */
    static void wybierzNazwe(Activity a, String nazwa) {
        Spinner s = a.findViewById(R.id.spinner);
        // Every row is scanned and each match is selected; the assertion that follows fails if no
        // row shows nazwa.
        for (int i = 0; i < s.getCount(); i++) if (nazwa.equals(s.getItemAtPosition(i))) wybierz(a, i);
        assertEquals(nazwa, s.getSelectedItem());
    }

    /**
     * LEGACY graphics mode is needed because the canvas shadow is cast to ShadowLegacyCanvas to
     * read back the lines that were drawn.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.LEGACY) public void t9_dodajPrzegladajIdzDo() throws Exception {
        Pomoc.nowyProces();
        c_act_menuPunkty m = Robolectric.buildActivity(c_act_menuPunkty.class).setup().get();
        // The map centre is set after the menu exists and before the new-point screen opens,
        // because that screen prefills the centre's longitude as "19.020000".
        c_Opcje.mapaSzerokosc = 50.01;
        c_Opcje.mapaDlugosc = 19.02;
        // a point at the map centre, under the offered name
        c_act_punkty_nowy n = ekran(c_act_punkty_nowy.class, wiersz(m, 0));
        assertEquals("p1", tekst(n, R.id.entry));
        assertEquals("19.020000", tekst(n, R.id.dlugosc));
        klik(n, R.id.ok);
        assertEquals("nowy_punkt", wynik(n, "funkcja"));
        // a point typed in
        n = ekran(c_act_punkty_nowy.class, wiersz(m, 0));
        ((EditText) n.findViewById(R.id.entry)).setText("Schron");
        ((EditText) n.findViewById(R.id.dlugosc)).setText("19,03");
        klik(n, R.id.ok);
        assertEquals(2, c_Opcje.gpsOpcje.punkty.punkty.size());
        String tmp = new String(Files.readAllBytes(new File(Pomoc.kamap(), "waypoints/punkty_tymczasowe.kml").toPath()));
        // KML coordinates are written as longitude, latitude, which is why the check looks for
        // "19.03,50.01".
        assertTrue(tmp, tmp.contains("<name>Schron</name>") && tmp.contains("19.03,50.01"));

        c_act_punkty_przegladaj p = ekran(c_act_punkty_przegladaj.class, wiersz(m, 1));
        wybierzNazwe(p, "Schron");
        klik(p, R.id.pokaz);
        assertEquals("pokaz_punkt", wynik(p, "funkcja"));
        // "Pokaz" moves the map centre to the selected point.
        assertEquals(19.03, c_Opcje.mapaDlugosc, 1e-9);

        p = ekran(c_act_punkty_przegladaj.class, wiersz(m, 1));
        wybierzNazwe(p, "Schron");
        klik(p, R.id.prowadz);
        assertTrue(c_Opcje.wyswietlaj_idz_do);
        // Schron is the second point, so its index is 1.
        assertEquals(1, c_Opcje.numer_punktu_idz_do);

        // the go-to compass, from a GPS fix 0.01 deg of longitude west of the point
        shadowOf(m.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // GPS is switched on with gpsService false, as in SladyTest t1, before the go-to screen
        // opens.
        c_Opcje.gpsOpcje.gpsService = false;
        c_Opcje.gpsOpcje.wlaczGPS();
        p = ekran(c_act_punkty_przegladaj.class, wiersz(m, 1));
        wybierzNazwe(p, "Schron");
        klik(p, R.id.idzDo);
        // The compass screen is started by the browse screen, not by the menu, so its intent is
        // taken from p.
        c_act_punkty_idzdo k = ekran(c_act_punkty_idzdo.class, shadowOf(p).getNextStartedActivity());
        pozycja(fix(50.01, 19.02));
        // Idling 1100 ms of main-looper time lets the screen's timed refresh show the fix.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        // 0.01 deg of longitude at 50.01 deg north is about 111320 m × cos(50.01°) × 0.01 ≈ 715 m;
        // the 5 m accuracy comes from fix().
        assertEquals("715 m", tekst(k, R.id.text_odleglosc_do));
        assertEquals("5 m", tekst(k, R.id.text_dokladnosc));
        // The shadow canvas is given the bitmap's 400×800 size explicitly before the compass view
        // draws on it.
        Canvas c = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        ShadowLegacyCanvas sc = (ShadowLegacyCanvas) shadowOf(c);
        sc.setWidth(400);
        sc.setHeight(800);
        ((FrameLayout) k.findViewById(R.id.kompass)).getChildAt(0).draw(c);
        var strzalka = sc.getDrawnLine(sc.getLinePaintHistoryCount() - 3); // the shaft, before the two head lines
        assertEquals(strzalka.startY, strzalka.stopY, 3); // no heading yet: the point lies east, to the right
        assertTrue(strzalka.stopX > strzalka.startX + 100);

        // delete the first point
        p = ekran(c_act_punkty_przegladaj.class, wiersz(m, 1));
        wybierzNazwe(p, "p1");
        // Deleting asks for confirmation; the list shrinks only afterwards, so the test polls
        // until one point remains.
        klik(p, R.id.usun);
        tak();
        assertTrue(Pomoc.czekaj(() -> c_Opcje.gpsOpcje.punkty.punkty.size() == 1, 10));
        assertEquals("Schron", c_Opcje.gpsOpcje.punkty.punkty.get(0).nazwa);
    }

    @Test public void t10_plikiPunktow() throws Exception {
        Pomoc.nowyProces();
        Pomoc.kamap().mkdirs();
        c_act_menuPunkty m = Robolectric.buildActivity(c_act_menuPunkty.class).setup().get();
        // DodajZapisz both appends a point and saves, giving two points whose fields can be
        // checked after a reload; B carries a description, A has none.
        c_Opcje.gpsOpcje.punkty.DodajZapisz("A", "", 19.01, 50.01, 0, 0);
        c_Opcje.gpsOpcje.punkty.DodajZapisz("B", "opis", 19.02, 50.02, 0, 0);
        File wp = new File(Pomoc.kamap(), "waypoints");
        for (int id : new int[]{R.id.kml, R.id.gpx}) {
            c_act_punkty_zapisz z = ekran(c_act_punkty_zapisz.class, wiersz(m, 3));
            // The format button is pressed before the name is typed; the same name "pk" then
            // yields pk.kml and pk.gpx.
            klik(z, id);
            ((EditText) z.findViewById(R.id.entry)).setText("pk");
            klik(z, R.id.ok);
            assertTrue(Pomoc.czekaj(z::isFinishing, 10));
        }
        String kml = new String(Files.readAllBytes(new File(wp, "pk.kml").toPath()));
        assertTrue(kml, kml.contains("<name>B</name>") && kml.contains("19.02,50.02"));
        String gpx = new String(Files.readAllBytes(new File(wp, "pk.gpx").toPath()));
        // GPX stores lat before lon in attributes, which is the reverse of the KML order.
        assertTrue(gpx, gpx.contains("<wpt lat=\"50.01\" lon=\"19.01\"><name>A</name>"));

        for (int id : new int[]{R.id.gpx, R.id.kml}) {
            // The list is cleared before each load, so a count of 2 proves the file alone supplied
            // both points with B's description intact.
            c_Opcje.gpsOpcje.punkty.punkty.clear();
            c_act_punkty_otworz o = ekran(c_act_punkty_otworz.class, wiersz(m, 2));
            klik(o, id);
            // The spinner shows file names without their extension, filtered by the format chosen
            // just before.
            wybierzNazwe(o, "pk");
            klik(o, R.id.otworz);
            assertTrue(Pomoc.czekaj(o::isFinishing, 10));
            assertEquals(2, c_Opcje.gpsOpcje.punkty.punkty.size());
            assertEquals("B", c_Opcje.gpsOpcje.punkty.punkty.get(1).nazwa);
            assertEquals("opis", c_Opcje.gpsOpcje.punkty.punkty.get(1).opis);
        }

        c_act_punkty_skasuj s = ekran(c_act_punkty_skasuj.class, wiersz(m, 4));
        wybierzNazwe(s, "pk");
        klik(s, R.id.otworz);
        tak();
        // Only pk.gpx is checked after the delete; pk.kml is not asserted either way.
        assertFalse(new File(wp, "pk.gpx").exists());
    }
}
