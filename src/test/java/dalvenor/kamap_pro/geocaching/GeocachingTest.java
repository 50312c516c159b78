/*
 * Drives the geocaching screens under Robolectric against the server started by stubs.Serwer,
 * whose answers fix the expected cache codes, names and image size. Each test starts from a fresh
 * c_Opcje, so the shared static lists in c_Opcje.geocachingOpcje (found, selected, the open cache)
 * begin empty. Screens are linked through those lists and through intents caught from the shadows,
 * which the tests then build by hand with MenuTest.otworz and feed results back with
 * receiveResult. Files land under Kamap/geocaching: tmp/ for the cache being viewed, and one
 * folder per saved cache code.
 */
package dalvenor.kamap_pro.geocaching;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import dalvenor.kamap_pro.Pomoc;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;
import dalvenor.kamap_pro.menu.MenuTest;
import dalvenor.kamap_pro.menu.c_act_menuGeocaching;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Jobs G1–G6: geocaching menu, OKAPI search (stand-in server), download, saved caches, description, compass, Google view. */
@RunWith(RobolectricTestRunner.class)
public class GeocachingTest {
    /**
     * Robolectric's application, used to read started and stopped services and to get system
     * services.
     */
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Kamap/geocaching, where tmp/ and the per-code cache folders are written.
     */
    File kesze;

    /**
     * nowyProces must come before new c_Opcje(app), so the options are set up as in a new process
     * rather than carrying over the last test's statics.
     */
    @Before public void start() throws Exception {
        Pomoc.nowyProces();
        new c_Opcje(app);
        c_Opcje.sprawdz_karte();  // as the main menu does before it opens the geocaching menu
        kesze = new File(Pomoc.kamap(), "geocaching");
        stubs.Serwer.start();
    }

    /**
     * Same code, name and point as the opis.kgg lines the tests write and expect, and it is the
     * cache the server returns at that point.
     */
    static c_skrzynka dab() { return new c_skrzynka("OP1001", "Pod dębem", "Dostępna", "Tradycyjna", 52.2297, 21.0122); }

    /**
     * setup() takes the activity through create, start and resume, so its views exist on return.
     */
    static c_act_menuGeocaching menu() { return Robolectric.buildActivity(c_act_menuGeocaching.class).setup().get(); }

    /**
     * Read as UTF-8 because names and states hold Polish letters.
     */
    static String czytaj(File f) throws Exception { return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8); }

    /**
     * Idling the main looper afterwards lets work posted by the click run before the caller's
     * asserts.
     */
    static void kliknijOK() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A click on a search button; returns the codes found once the result list is started. */
    static List<String> szukaj(c_act_wyszukaj_kesze s, int przycisk) throws Exception {
        // The search runs in the background, so the started list activity is what signals that
        // results have arrived.
        s.findViewById(przycisk).performClick();
        assertTrue(Pomoc.czekaj(() -> shadowOf(s).peekNextStartedActivity() != null, 10));
        // getNextStartedActivity consumes the intent, so the next szukaj call cannot be satisfied
        // by this search's leftover intent.
        assertEquals(c_act_lista_geocache.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        List<String> kody = new ArrayList<>();
        // The codes come from the shared static list that the search fills, in that list's order.
        for (c_skrzynka k : c_Opcje.geocachingOpcje.lista_skrzynek) kody.add(k.kod);
        return kody;
    }

    static void wpisz(c_act_wyszukaj_kesze s, int id, String tekst) { ((EditText) s.findViewById(id)).setText(tekst); }

    /** G1: near a point (by real distance), by name, by owner, by code; the result list shows them. */
    @Test public void g1_wyszukiwanie() throws Exception {
        // Menu entry 0 is the search screen.
        c_act_menuGeocaching m = menu();
        MenuTest.kliknij(m, 0);
        c_act_wyszukaj_kesze s = MenuTest.otworz(shadowOf(m).getNextStartedActivity());
        wpisz(s, R.id.EditText_szer, "52.2297");
        wpisz(s, R.id.EditText_dl, "21.0122");
        // OP1001 sits exactly on the entered point, so it comes first.
        assertEquals(List.of("OP1001", "OP1002"), szukaj(s, R.id.Button_szukaj_odleglosc));
        wpisz(s, R.id.EditText_nazwa, "Smocza Jama"); // a space: escaped in the address
        assertEquals(List.of("OP1005"), szukaj(s, R.id.Button_szukaj_nazwa));
        // Clears the name so only the owner field is filled for the next search.
        wpisz(s, R.id.EditText_nazwa, "");
        wpisz(s, R.id.EditText_autor, "Kościuszki"); // a Polish letter
        assertEquals(List.of("OP1005"), szukaj(s, R.id.Button_szukaj_nazwa));
        // Lower case plus a trailing space, yet OP1004 is expected.
        wpisz(s, R.id.EditText_id, "op1004 ");
        assertEquals(List.of("OP1004"), szukaj(s, R.id.Button_szukaj_id));
        // Built with no intent, the list reads the shared lista_skrzynek, which the last search
        // left holding only OP1004.
        c_act_lista_geocache l = Robolectric.buildActivity(c_act_lista_geocache.class).setup().get();
        ListView lv = l.findViewById(R.id.my_list);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Nad Wisłą", ((Model) lv.getAdapter().getItem(0)).getName());
    }

    /** G1 not found: an unknown owner (OKAPI's 400) and a radius without caches start no list and keep the last one. */
    @Test public void g1_nieZnaleziono() throws Exception {
        // Preloaded so that the last assert can show failed searches leave the list alone.
        c_Opcje.geocachingOpcje.lista_skrzynek.add(dab());
        c_act_wyszukaj_kesze s = Robolectric.buildActivity(c_act_wyszukaj_kesze.class).setup().get();
        wpisz(s, R.id.EditText_autor, "Nikt");
        s.findViewById(R.id.Button_szukaj_nazwa).performClick();
        // Polled because the toast appears only when the background search comes back empty.
        assertTrue(Pomoc.czekaj(() -> "Nie została znaleziona żadna skrzynka".equals(ShadowToast.getTextOfLatestToast()), 10));
        // Clears the first toast so the next wait cannot pass on it.
        ShadowToast.reset();
        // 54.5 is far north of the caches' 52.2 latitudes.
        wpisz(s, R.id.EditText_szer, "54.5");
        s.findViewById(R.id.Button_szukaj_odleglosc).performClick();
        assertTrue(Pomoc.czekaj(() -> "Nie została znaleziona żadna skrzynka".equals(ShadowToast.getTextOfLatestToast()), 10));
        // Null means neither search started the result list.
        assertNull(shadowOf(s).getNextStartedActivity());
        assertEquals("OP1001", c_Opcje.geocachingOpcje.lista_skrzynek.get(0).kod);
    }

    /** G2: a tapped result is stored in tmp/ with its images; the selected ones are downloaded by the service. */
    @Test public void g2_pobieranie() throws Exception {
        // The map centre is put on dab's point; item 0 is later expected to be OP1001 even though
        // it is added second.
        c_Opcje.mapaSzerokosc = 52.2297;
        c_Opcje.mapaDlugosc = 21.0122;
        c_Opcje.geocachingOpcje.lista_skrzynek.add(new c_skrzynka("OP1002", "Stary młyn", "Dostępna", "Multi", 52.24, 21.03));
        c_Opcje.geocachingOpcje.lista_skrzynek.add(dab());
        c_act_menuGeocaching m = menu();
        MenuTest.kliknij(m, 2);
        c_act_lista_geocache l = MenuTest.otworz(shadowOf(m).getNextStartedActivity());
        ListView lv = l.findViewById(R.id.my_list);
        // The ListView has no child rows until populated, and performItemClick and getChildAt need
        // them.
        shadowOf(lv).populateItems();
        shadowOf(lv).performItemClick(0);
        // The tap fetches the cache in the background; the description screen opens once it is
        // stored.
        assertTrue(Pomoc.czekaj(() -> shadowOf(l).peekNextStartedActivity() != null, 10));
        assertEquals(c_act_geocaching_opis_skrzynki.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
        File tmp = new File(kesze, "tmp");
        // opis.kgg holds code, name, latitude, longitude, state and type joined by '|'.
        assertEquals("OP1001|Pod dębem|52.2297|21.0122|Dostępna|Tradycyjna", czytaj(new File(tmp, "opis.kgg")));
        String html = czytaj(new File(tmp, "tekst.html"));
        // The image link must point at the local file, with no /uploads/ path left; the HTML is
        // the failure message so its text shows on failure.
        assertTrue(html, html.contains("Jan<br>") && html.contains("pod kamieniem") && html.contains("src=\"dab.png\"") && !html.contains("/uploads/"));
        // 73 bytes is the size of the image the server sends.
        assertEquals(73, new File(tmp, "dab.png").length());

        lv.getChildAt(0).findViewById(R.id.check).performClick();
        lv.getChildAt(1).findViewById(R.id.check).performClick();
        l.findViewById(R.id.button_zapisz_zaznaczone).performClick();
        kliknijOK();
        // Robolectric only records the start, so the service is built and given its start command
        // (flags 0, start id 1) by hand.
        Intent serwis = shadowOf(app).getNextStartedService();
        assertEquals(c_geocaching_pobierz_serwis.class.getName(), serwis.getComponent().getClassName());
        Robolectric.buildService(c_geocaching_pobierz_serwis.class, serwis).create().startCommand(0, 1);
        // The list opens the download status screen alongside the service.
        c_act_geocache_stan_pobierania stan = MenuTest.otworz(shadowOf(l).getNextStartedActivity());
        // The status screen finishes itself when the download ends; up to 15 seconds.
        assertTrue(Pomoc.czekaj(stan::isFinishing, 15));
        assertEquals(app.getString(R.string.pobierz_pobieranie_geocache_zakonczone), ShadowToast.getTextOfLatestToast());
        // Each downloaded cache gets its own folder named by code, with the same opis.kgg layout
        // as tmp/.
        assertEquals("OP1002|Stary młyn|52.24|21.03|Dostępna|Multi", czytaj(new File(kesze, "OP1002/opis.kgg")));
        assertTrue(new File(kesze, "OP1001/dab.png").isFile() && new File(kesze, "OP1002/tekst.html").isFile());
    }

    /** G2 abort: the status screen's button stops the download service and leaves with the "aborted" toast. */
    @Test public void g2_przerwij() throws Exception {
        c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.add(dab());
        // Starts the download service for the one selected cache.
        c_Opcje.geocachingOpcje.wlacz_pobieranie();
        // Consumes that start, so the check at the end can only see a new one.
        shadowOf(app).getNextStartedService();
        c_act_geocache_stan_pobierania stan = Robolectric.buildActivity(c_act_geocache_stan_pobierania.class,
                new Intent(app, c_act_geocache_stan_pobierania.class)).setup().get();
        stan.findViewById(R.id.przerwij_pobieranie).performClick();
        assertTrue(stan.isFinishing());
        assertTrue(c_Opcje.geocachingOpcje.przerwij_pobieranie);
        assertEquals(c_geocaching_pobierz_serwis.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.pobierz_pobieranie_przerwane), ShadowToast.getTextOfLatestToast());
        // A second start after the abort must still launch the service, so the abort does not
        // block later downloads.
        c_Opcje.geocachingOpcje.wlacz_pobieranie();
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    /** G3: the saved caches are listed; a tap opens one through tmp/, deleting removes its folder and reopens the list. */
    @Test public void g3_zapisane() throws Exception {
        // The folder name is the line's first six characters, the code. OP1003's line has only
        // four fields, yet it is still listed.
        for (String k : new String[]{"OP1001|Pod dębem|52.2297|21.0122|Dostępna|Tradycyjna", "OP1003|Wieża ciśnień|52.26|21.05"}) {
            File d = new File(kesze, k.substring(0, 6));
            d.mkdirs();
            Files.write(new File(d, "opis.kgg").toPath(), k.getBytes(StandardCharsets.UTF_8));
            Files.write(new File(d, "tekst.html").toPath(), "<html>opis</html>".getBytes(StandardCharsets.UTF_8));
        }
        // The map centre is placed on OP1001, the cache that row 0 is expected to hold.
        c_Opcje.mapaSzerokosc = 52.2297;
        c_Opcje.mapaDlugosc = 21.0122;
        c_act_menuGeocaching m = menu();
        MenuTest.kliknij(m, 1);
        Intent zi = shadowOf(m).getNextStartedActivity();
        c_act_lista_geocache_zapisane z = MenuTest.otworz(zi);
        ListView lv = z.findViewById(R.id.my_list);
        assertEquals(2, lv.getAdapter().getCount());
        shadowOf(lv).populateItems();
        shadowOf(lv).performItemClick(0);
        assertEquals(c_act_geocaching_opis_skrzynki.class.getName(), shadowOf(z).getNextStartedActivity().getComponent().getClassName());
        // Opening a saved cache copies its opis.kgg into tmp/.
        assertEquals(czytaj(new File(kesze, "OP1001/opis.kgg")), czytaj(new File(kesze, "tmp/opis.kgg")));

        // Row 1 is OP1003, the folder expected to be deleted.
        lv.getChildAt(1).findViewById(R.id.check).performClick();
        z.findViewById(R.id.button_usun_zaznaczone).performClick();
        kliknijOK();
        assertFalse(new File(kesze, "OP1003").exists());
        assertTrue(new File(kesze, "OP1001").exists());
        assertTrue(z.isFinishing());
        // Handing the list's result back to the menu makes the menu reopen the list, which now
        // holds one cache.
        shadowOf(m).receiveResult(zi, shadowOf(z).getResultCode(), shadowOf(z).getResultIntent());
        z = MenuTest.otworz(shadowOf(m).getNextStartedActivity());
        assertEquals(1, ((ListView) z.findViewById(R.id.my_list)).getAdapter().getCount());
    }

    /** G4: the last opened cache shows its HTML and centres the map on it; clear selection; the info page. */
    @Test public void g4_opis() throws Exception {
        File tmp = new File(kesze, "tmp");
        tmp.mkdirs();
        // Only opis.kgg is written, since the WebView shadow just records the URL it is given.
        Files.write(new File(tmp, "opis.kgg").toPath(), "OP1001|Pod dębem|52.2297|21.0122|Dostępna|Tradycyjna".getBytes(StandardCharsets.UTF_8));
        c_act_menuGeocaching m = menu();
        // Menu entry 3 opens the last opened cache from tmp/.
        MenuTest.kliknij(m, 3);
        Intent i = shadowOf(m).getNextStartedActivity();
        c_act_geocaching_opis_skrzynki o = MenuTest.otworz(i);
        assertEquals("file://" + tmp + "/tekst.html", shadowOf((WebView) o.findViewById(R.id.webView1)).getLastLoadedUrl());
        // Showing on the map moves the map centre to the cache, selects it, and returns funkcja
        // "pokaz_punkt".
        o.findViewById(R.id.button_pokaz_kamap).performClick();
        assertEquals("pokaz_punkt", shadowOf(o).getResultIntent().getStringExtra("funkcja"));
        assertEquals(52.2297, c_Opcje.mapaSzerokosc, 1e-9);
        assertEquals(21.0122, c_Opcje.mapaDlugosc, 1e-9);
        assertEquals("OP1001", c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.get(0).kod);
        // The menu passes the same funkcja on to its own caller and finishes.
        shadowOf(m).receiveResult(i, shadowOf(o).getResultCode(), shadowOf(o).getResultIntent());
        assertTrue(m.isFinishing());
        assertEquals("pokaz_punkt", shadowOf(m).getResultIntent().getStringExtra("funkcja"));

        m = menu();
        // Entry 4 clears both the selected list and the open cache.
        MenuTest.kliknij(m, 4);
        assertTrue(c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.isEmpty());
        assertNull(c_Opcje.geocachingOpcje.skrzynka_zaznaczona);
        // Entry 5 is the info page, loaded as data with a base URL.
        MenuTest.kliknij(m, 5);
        c_act_geocaching_info info = MenuTest.otworz(shadowOf(m).getNextStartedActivity());
        assertTrue(shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("Geocaching"));
    }

    /** G5: from the description, the compass shows the distance from the GPS fix and turns its arrow by the heading. */
    @Test @GraphicsMode(GraphicsMode.Mode.LEGACY) public void g5_idzdo() throws Exception {
        // LEGACY graphics mode lets ShadowLegacyCanvas record the lines the compass draws.
        c_Opcje.kompasMagnetyczny = true;
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are registered so the magnetic compass finds them.
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sm).addSensor(acc);
        shadowOf(sm).addSensor(mag);
        // With GPS in the process, the location simulated on LocationManager reaches it directly.
        c_Opcje.gpsOpcje.gpsService = false;   // setting: GPS in-process
        c_Opcje.gpsOpcje.wlaczGPS();
        // The description screen opened next shows this cache.
        c_Opcje.geocachingOpcje.skrzynka_zaznaczona = new c_skrzynka_zawartosc(dab(), true);
        c_act_geocaching_opis_skrzynki o = Robolectric.buildActivity(c_act_geocaching_opis_skrzynki.class).setup().get();
        o.findViewById(R.id.button_idz_do).performClick();
        Intent idz = shadowOf(o).getNextStartedActivity();
        c_act_geocaching_idzdo k = MenuTest.otworz(idz);

        Location l = new Location(LocationManager.GPS_PROVIDER);   // 0.01° of longitude west of the cache: 681 m, bearing 90°
        l.setLatitude(52.2297);
        l.setLongitude(21.0022);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
        // device flat, its top edge to the east: gravity up the z axis, the field's north part along -x
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{0, 0, 9.81f}).build());
        for (int i = 0; i < 30; i++)
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[]{-20, 0, -40}).build());
        // Gives the UI updates posted by the location and sensor events time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("681 m", ((TextView) k.findViewById(R.id.text_odleglosc_do)).getText().toString());
        // Taken from setAccuracy(5) above.
        assertEquals("5 m", ((TextView) k.findViewById(R.id.text_dokladnosc)).getText().toString());

        Canvas c = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        ShadowLegacyCanvas sc = (ShadowLegacyCanvas) shadowOf(c);
        // The shadow is given the same 400×800 size as the bitmap.
        sc.setWidth(400);
        sc.setHeight(800);
        ((FrameLayout) k.findViewById(R.id.kompass)).getChildAt(0).draw(c);
        // The compass draws three lines last, so the third from the end is the shaft.
        var strzalka = sc.getDrawnLine(sc.getLinePaintHistoryCount() - 3);   // the shaft, before the two head lines
        // Start and end x within 3 px means the shaft is vertical; the next check makes it point
        // up by more than 100 px.
        assertEquals(strzalka.startX, strzalka.stopX, 3);                     // heading = bearing: straight up
        assertTrue(strzalka.stopY < strzalka.startY - 100);

        // Back in the go-to screen, then oddaj hands its result to the description, which passes
        // "idzdo_goecache" on as written.
        k.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MenuTest.oddaj(o, idz, k);   // back from go-to hands the go-to on to the map
        assertEquals("idzdo_goecache", shadowOf(o).getResultIntent().getStringExtra("funkcja"));
    }

    /** G6: the Google view (main menu entry) centres on the selected cache and gets its pin, track, route and guide line. */
    @Test public void g6_google() throws Exception {
        c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.add(dab());
        // Asks the view to centre on the selected cache; the flag is cleared once used.
        c_Opcje.geocachingOpcje.srodek_kesz = true;
        // Two points each on the track (sciezka) and the route (trasa), longitude first.
        c_Opcje.gpsOpcje.sciezka.Dodaj(21.00, 52.22, 100, 0, 0, 0);
        c_Opcje.gpsOpcje.sciezka.Dodaj(21.01, 52.225, 100, 0, 0, 1);
        c_Opcje.gpsOpcje.trasa.Dodaj(21.02, 52.23, 100, 0, 0, 0);
        c_Opcje.gpsOpcje.trasa.Dodaj(21.03, 52.24, 100, 0, 0, 1);
        c_act_geocache__wyswietl_google g = Robolectric.buildActivity(c_act_geocache__wyswietl_google.class,
                new Intent(app, c_act_geocache__wyswietl_google.class)).setup().get();
        MapView mv = g.findViewById(R.id.map_view);
        List<Overlay> o = mv.getOverlays();
        // Index 1 holds one pin for the one selected cache, 2 the two-point track, 3 the route
        // drawn blue, and 4 the two-point guide line.
        assertEquals(5, o.size());
        assertEquals(1, ((c_act_geocache__wyswietl_google.punkty_google_tochable) o.get(1)).size());
        assertEquals(2, ((c_act_geocache__wyswietl_google.sciezka_google) o.get(2)).geoPointsArray.size());
        assertEquals(android.graphics.Color.BLUE, ((c_act_geocache__wyswietl_google.sciezka_google) o.get(3)).kolor);
        assertEquals(2, ((c_act_geocache__wyswietl_google.idz_do_google) o.get(4)).geoPointsArray.size());
        // GeoPoint takes microdegrees, so 52.2297° becomes 52229700; the cache projecting to the
        // view's middle x shows the map is centred on it.
        android.graphics.Point p = mv.getProjection().toPixels(new GeoPoint(52229700, 21012200), null);
        assertEquals(mv.getWidth() / 2, p.x);
        assertFalse(c_Opcje.geocachingOpcje.srodek_kesz);
    }
}
