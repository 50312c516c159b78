package dalvenor.kamap_pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap.odtwazanie.c_odtwazanie_service;
import dalvenor.kamap.rejestracja.c_rejestracjaMap;
import dalvenor.kamap.sciezka.c_act_punkty_nowy;
import dalvenor.kamap.sciezka.c_act_punkty_zapisz;
import dalvenor.kamap.sciezka.c_act_sciezka_zapisz;
import dalvenor.kamap.sciezka.c_act_trasy_zapisz;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** The map screen's jobs (JOBS.md M2-M8, M13, M14), each from the launcher as a user runs it. */
@RunWith(RobolectricTestRunner.class) @GraphicsMode(GraphicsMode.Mode.NATIVE) @Config(qualifiers = "w360dp-h640dp")
public class MapaTest {
    /** The settings c_Opcje reads at set-up (what earlier runs saved). */
    static SharedPreferences.Editor ustawienia() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile3", 0).edit();
    }

    /** A map set Kamap/maps/Test/test.* chosen in an earlier run, centred on it. */
    static File mapa() throws Exception {
        File dir = new File(Pomoc.kamap(), "maps/Test");
        Pomoc.mapa(dir, "test", 25);
        ustawienia().putString("wybranaMapa", dir.getPath() + "/test.kmp").putString("mapaSzerokosc", "50.025")
                .putString("mapaDlugosc", "19.05").commit();
        return dir;
    }

    /** A new process started from the launcher: c_act_intro, then the c_act_kamap it starts. */
    static ActivityController<c_act_kamap> start() throws Exception {
        Pomoc.nowyProces();
        c_act_intro intro = Robolectric.buildActivity(c_act_intro.class).setup().get();
        assertTrue(Pomoc.czekaj(() -> shadowOf(intro).peekNextStartedActivity() != null, 10));
        return Robolectric.buildActivity(c_act_kamap.class, shadowOf(intro).getNextStartedActivity()).setup();
    }

    static c_act_kamap kamap() throws Exception {
        return start().get();
    }

    static void dotknij(c_act_kamap k, int akcja, float x, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), akcja, x, y, 0);
        k.getWindow().getDecorView().dispatchTouchEvent(e);
    }

    static void kliknij(c_act_kamap k, int id) {
        k.findViewById(id).performClick();
    }

    /** A tap on the left button (save) of the prompt the map screen shows last; the screen it starts. */
    static String zapisz(c_act_kamap k) {
        ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
        return shadowOf(k).getNextStartedActivity().getComponent().getClassName();
    }

    /** A GPS fix as the location manager hands it on. */
    static void fix(c_act_kamap k, double sz, double dl, double wys) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(sz); l.setLongitude(dl); l.setAltitude(wys); l.setAccuracy(5); l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) k.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String tekst(c_act_kamap k, int id) {
        return ((TextView) k.findViewById(id)).getText().toString();
    }

    /** M2: the tiles of the map set are drawn; +/- walk the zoom ladder; a drag moves the centre in c_Opcje. */
    @Test public void mapaWidok() throws Exception {
        mapa();
        c_act_kamap k = kamap();
        assertEquals("test", c_Opcje.wybranaMapa.nazwa);
        Bitmap b = Bitmap.createBitmap(k.widok.getWidth(), k.widok.getHeight(), Bitmap.Config.ARGB_8888);
        k.widok.draw(new Canvas(b));
        boolean czerwony = false, niebieski = false;
        for (int x = 0; x < b.getWidth(); x += 4)
            for (int y = 0; y < b.getHeight(); y += 4) {
                int c = b.getPixel(x, y);
                czerwony |= Color.red(c) > 150 && Color.green(c) < 60 && Color.blue(c) < 60;
                niebieski |= Color.blue(c) > 150 && Color.red(c) < 60 && Color.green(c) < 60;
            }
        assertTrue(czerwony && niebieski);
        assertEquals(50.025, c_Opcje.mapaSzerokosc, 1e-3);
        double[] sz0 = new double[1], dl0 = new double[1];   // a place 150 map widths east of this small map
        c_Opcje.dane_kalibracji.licz_polozenie_w_stopniach(150, 0.5, sz0, dl0);
        assertEquals(34.0, dl0[0], 1.5);

        kliknij(k, R.id.button_plus);
        assertEquals(120, k.powiekszenie);
        kliknij(k, R.id.button_minus);
        kliknij(k, R.id.button_minus);
        assertEquals(70, k.powiekszenie);
        assertEquals(1, k.nr_zoom);

        double dl = c_Opcje.mapaDlugosc, sz = c_Opcje.mapaSzerokosc;
        dotknij(k, MotionEvent.ACTION_DOWN, 180, 300);
        dotknij(k, MotionEvent.ACTION_MOVE, 230, 340);
        dotknij(k, MotionEvent.ACTION_UP, 230, 340);
        assertTrue(c_Opcje.mapaDlugosc < dl - 1e-4);
        assertTrue(c_Opcje.mapaSzerokosc > sz + 1e-4);
    }

    /** M3: with GPS in-process (setting sposobobslugigps), a fix after button_gps reaches pobierzLokalizacje; centre and panels follow. */
    @Test public void gps() throws Exception {
        ustawienia().putBoolean("gpsService", false).commit();
        c_act_kamap k = kamap();
        kliknij(k, R.id.button_gps);
        assertEquals("GPS STOP", tekst(k, R.id.button_gps));
        fix(k, 50.061, 19.937, 219);
        assertEquals(50.061, c_Opcje.gpsOpcje.sz_gpsOpcje, 1e-9);
        assertTrue(Pomoc.czekaj(() -> tekst(k, R.id.text_wysokosc_wartosc).equals("219"), 4));
        assertEquals(50.061, c_Opcje.mapaSzerokosc, 1e-6);
        assertEquals(19.937, c_Opcje.mapaDlugosc, 1e-6);
        assertEquals("50.061000", tekst(k, R.id.text_wysokosc_plozenie_szer).replace(',', '.'));
    }

    /** M4: with the compass on (sposobobrotu) and map turning, accelerometer + magnetometer events turn the map to the heading. */
    @Test public void kompas() throws Exception {
        ustawienia().putBoolean("gpsService", false).putBoolean("kompasWlacz", true).putBoolean("ObracajMape", true).commit();
        c_act_kamap k = kamap();
        SensorManager sm = (SensorManager) k.getSystemService(Context.SENSOR_SERVICE);
        Sensor a = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), m = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sm).addSensor(a);
        shadowOf(sm).addSensor(m);
        kliknij(k, R.id.button_gps);
        for (int i = 0; i < 10; i++) { // lying flat, top to the east: north on the left
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(a).setValues(new float[]{0, 0, 9.81f}).build());
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(m).setValues(new float[]{-20, 0, -40}).build());
        }
        assertEquals(90, k.kat_kompas, 1);
        Pomoc.czekaj(() -> false, 2); // the map turns from 1.5 s after the screen resumed
        assertEquals(90, k.kat_kompas_rysuj, 10);
        k.widok.draw(new Canvas(Bitmap.createBitmap(360, 500, Bitmap.Config.ARGB_8888)));
        assertEquals(-90 - c_Opcje.dane_kalibracji.kat_odchylenie_mapy, k.kat_obrotu_mapy, 10);
        for (int i = 0; i < 10; i++) // top to the south: the readings fall either side of the wrap
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(m).setValues(new float[]{i % 2 == 0 ? 1 : -1, -20, -40}).build());
        assertEquals(180, k.kat_kompas, 5);
    }

    /** M5: button_zapis_sladu records the fixes; stopping asks to save and opens c_act_sciezka_zapisz. */
    @Test public void zapisSladu() throws Exception {
        ustawienia().putBoolean("gpsService", false).commit();
        c_act_kamap k = kamap();
        kliknij(k, R.id.button_gps);
        kliknij(k, R.id.button_pokaz_slider);
        kliknij(k, R.id.button_zapis_sladu);
        assertTrue(c_Opcje.gpsOpcje.rejestruj_sciezke);
        fix(k, 50.061, 19.937, 219);
        Pomoc.czekaj(() -> false, 1);
        fix(k, 50.061, 19.937, 219);
        assertEquals(1, c_Opcje.gpsOpcje.sciezka.sciezka.size());
        assertTrue(c_Opcje.gpsOpcje.sciezka.zobaczCzyJestPlikTemp());
        kliknij(k, R.id.button_zapis_sladu);
        assertFalse(c_Opcje.gpsOpcje.rejestruj_sciezke);
        assertEquals(c_act_sciezka_zapisz.class.getName(), zapisz(k));
    }

    /** Route editing: button_edycja_trasy, the pencil, two taps on the map (the first also adds a helper point). */
    static void trasa(c_act_kamap k) {
        kliknij(k, R.id.button_pokaz_slider);
        kliknij(k, R.id.button_edycja_trasy);
        kliknij(k, R.id.button_olowek);
        for (int[] p : new int[][]{{100, 200}, {250, 400}}) {
            dotknij(k, MotionEvent.ACTION_DOWN, p[0], p[1]);
            dotknij(k, MotionEvent.ACTION_UP, p[0], p[1]);
        }
        assertEquals(3, c_Opcje.gpsOpcje.trasa.sciezka.size());
    }

    /** M6: button_edycja_trasy, pencil, taps add route points, eraser removes one, finish asks to save -> c_act_trasy_zapisz. */
    @Test public void edycjaTrasy() throws Exception {
        c_act_kamap k = kamap();
        trasa(k);
        kliknij(k, R.id.button_gumka);
        assertEquals(2, c_Opcje.gpsOpcje.trasa.sciezka.size());
        kliknij(k, R.id.button_komiec);
        assertFalse(k.wlaczona_edycja_trasy);
        assertEquals(c_act_trasy_zapisz.class.getName(), zapisz(k));
    }

    /** M7: button_nowy_pukt -> c_act_punkty_nowy; its result funkcja=nowy_punkt brings the save prompt -> c_act_punkty_zapisz. */
    @Test public void nowyPunkt() throws Exception {
        c_act_kamap k = kamap();
        kliknij(k, R.id.button_pokaz_slider);
        kliknij(k, R.id.button_nowy_pukt);
        Intent i = shadowOf(k).getNextStartedActivity();
        c_act_punkty_nowy n = Robolectric.buildActivity(c_act_punkty_nowy.class, i).setup().get();
        ((EditText) n.findViewById(R.id.entry)).setText("Szczyt");
        n.findViewById(R.id.ok).performClick();
        assertTrue(n.isFinishing());
        shadowOf(k).receiveResult(i, shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
        assertEquals("Szczyt", c_Opcje.gpsOpcje.punkty.punkty.get(c_Opcje.gpsOpcje.punkty.punkty.size() - 1).nazwa);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(c_act_punkty_zapisz.class.getName(), zapisz(k));
    }

    /** M8: button_sloneczko sets and clears FLAG_KEEP_SCREEN_ON. */
    @Test public void ekranWlaczony() throws Exception {
        c_act_kamap k = kamap();
        kliknij(k, R.id.button_pokaz_slider);
        kliknij(k, R.id.button_sloneczko);
        assertTrue((k.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        kliknij(k, R.id.button_sloneczko);
        assertEquals(0, k.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** M13: a run killed with a track, route and waypoint; the next process opens c_act_odtwarzanie_widok and its service reloads them. */
    @Test public void odtwarzanie() throws Exception {
        ActivityController<c_act_kamap> run = start();
        c_Opcje.gpsOpcje.sciezka.DodajZapisz(19.9, 50.1, 200, 0.5, 0.5, 1000); // a recorded fix (as pobierzLokalizacje)
        c_Opcje.gpsOpcje.punkty.DodajZapisz("p1", "", 19.9, 50.1, 0.5, 0.5); // a waypoint (as c_act_punkty_nowy)
        trasa(run.get()); // a route drawn by taps
        kliknij(run.get(), R.id.button_komiec);
        run.pause().saveInstanceState(new Bundle()).stop(); // the process is killed in the background

        c_act_kamap k = kamap();
        assertEquals(0, c_Opcje.gpsOpcje.trasa.sciezka.size());
        Intent i = shadowOf(k).getNextStartedActivity();
        assertEquals(c_act_odtwarzanie_widok.class.getName(), i.getComponent().getClassName());
        c_act_odtwarzanie_widok w = Robolectric.buildActivity(c_act_odtwarzanie_widok.class, i).setup().get();
        Intent s = shadowOf(w).getNextStartedService();
        Robolectric.buildService(c_odtwazanie_service.class, s).create().startCommand(0, 1);
        assertTrue(Pomoc.czekaj(() -> w.isFinishing(), 5));
        assertEquals(1, c_Opcje.gpsOpcje.sciezka.sciezka.size());
        assertEquals(2, c_Opcje.gpsOpcje.trasa.sciezka.size()); // the tapped points; the helper point only heads the temp file
        assertEquals("p1", c_Opcje.gpsOpcje.punkty.punkty.get(0).nazwa);
    }

    /** M14: 6 s after the map opens, an unactivated map opens c_rejestracjaMap; the typed key lands in the .kmd, is refused, and the map past its openings falls back to the base map. */
    @Test public void aktywacjaMapy() throws Exception {
        File dir = mapa();
        ustawienia().putInt("liczba_otwarc_test.kmp", c_Opcje.mapa_otwierana_blokowana_max_liczba - 1).commit();
        c_act_kamap k = kamap();
        assertEquals("test", tekst(k, R.id.button_mapa_napis));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertNull(shadowOf(k).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent i = shadowOf(k).getNextStartedActivity();
        assertEquals(c_rejestracjaMap.class.getName(), i.getComponent().getClassName());
        c_rejestracjaMap r = Robolectric.buildActivity(c_rejestracjaMap.class, i).setup().get();
        ((EditText) r.findViewById(R.id.rejestracja_mapy_klucz)).setText("12345-678901-2345");
        r.findViewById(R.id.rejestracja_mapy_zapisz).performClick();
        assertTrue(new String(Files.readAllBytes(new File(dir, "test.kmd").toPath())).contains("<klucz_aktywacyjny>12345-678901-2345</klucz_aktywacyjny>"));
        shadowOf(k).receiveResult(i, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        assertSame(c_Opcje.bazowaMapa, c_Opcje.wybranaMapa);
        assertEquals(c_Opcje.bazowaMapa.nazwa, tekst(k, R.id.button_mapa_napis));
        assertEquals("test.kmp", c_Opcje.rejestracja_nazwa_zamknietej_mapy);
        assertFalse(c_Opcje.sprawdz_czy_mozesz_zaladowac(1));
    }
}
