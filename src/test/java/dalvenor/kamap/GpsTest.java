/*
 * Robolectric tests of GPS handling. Simulated fixes are pushed through the shadow
 * LocationManager, with the main looper moved 3 s after each, and the position, altitude, speed
 * and heading left in c_Opcje.gpsOpcje are checked, first with GpsTrackerService and then without
 * it. The second test goes from the map screen's GPS button through the main menu to the compass
 * screen and reads the drawn values. It then switches on the magnetic setting and feeds an
 * orientation sensor event. The state read is static in c_Opcje, so each pass and each test first
 * sets up what it needs.
 */
package dalvenor.kamap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import dalvenor.kamap.gps.GpsTrackerService;
import dalvenor.kamap_pro.Pomoc;
import dalvenor.kamap_pro.c_Opcje;
import java.time.Duration;
import org.junit.Test;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_act_kamap;
import dalvenor.kamap_pro.menu.MenuTest;
import dalvenor.kamap_pro.menu.c_act_menuGlowne;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.annotation.Config;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The GPS classes read System.currentTimeMillis(); instrumented, they read the test's clock, which idleFor moves. */
@RunWith(RobolectricTestRunner.class) @Config(instrumentedPackages = "dalvenor.kamap.gps")
public class GpsTest {
    /** Fixes fed to the location manager every 3 s heading east reach pobierzLokalizacje: service and in-process. */
    @Test public void gpsSerwisIWProcesie() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Simulated fixes are for the GPS provider, so that provider is enabled before GPS is
        // switched on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Both modes run in one test, and each pass begins with Pomoc.nowyProces and a new c_Opcje
        // before gpsService is set.
        for (boolean serwis : new boolean[]{true, false}) {
            Pomoc.nowyProces();
            new c_Opcje(app);
            c_Opcje.gpsOpcje.gpsService = serwis;
            c_Opcje.gpsOpcje.rejestruj_sciezke();
            c_Opcje.gpsOpcje.wlaczGPS();
            // Null here means nothing was started, which the in-process branch asserts.
            Intent s = shadowOf(app).getNextStartedService();
            if (serwis) {
                assertEquals(GpsTrackerService.class.getName(), s.getComponent().getClassName());
                // Robolectric runs no started service on its own, so the test creates the service
                // from the started intent and calls onStartCommand with flags 0 and start id 1.
                Robolectric.buildService(GpsTrackerService.class, s).create().startCommand(0, 1);
            } else assertNull(s);
            for (int i = 0; i < 5; i++) {
                Location l = new Location(LocationManager.GPS_PROVIDER);
                // Longitude grows 0.001 and altitude 1 m per fix, so the fifth fix (i = 4) is at
                // 19.024 and 304 m, which the asserts expect.
                l.setLatitude(50.02); l.setLongitude(19.02 + 0.001 * i); l.setAltitude(300 + i); l.setAccuracy(5);
                // Both timestamps come from the test clock, so consecutive fixes lie 3 s apart,
                // the interval the speed check assumes.
                l.setTime(System.currentTimeMillis()); l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
                shadowOf(lm).simulateLocation(l);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            }
            String tryb = serwis ? "serwis" : "w procesie";
            assertEquals(tryb, 19.024, c_Opcje.gpsOpcje.dl_gpsOpcje, 1e-9);
            assertEquals(tryb, 304, c_Opcje.gpsOpcje.wysokosc, 1e-9);
            // 0.001 deg of longitude at 50.02 N is about 71.5 m, in 3 s: about 86 km/h, heading east
            assertEquals(tryb, 86, c_Opcje.gpsOpcje.kat_predkosc.z_predkosc, 3);
            assertEquals(tryb, 90, c_Opcje.gpsOpcje.kat_predkosc.z_kat, 1);
            // Path recording was switched on before GPS, so at least one fix must have been
            // stored.
            assertTrue(tryb, c_Opcje.gpsOpcje.sciezka.sciezka.size() >= 1);
            // GPS goes off and rejestruj_sciezke is called again, in the reverse order of
            // switching on, before the next pass.
            c_Opcje.gpsOpcje.wylaczGPS();
            c_Opcje.gpsOpcje.rejestruj_sciezke();
        }
    }

    /**
     * Same fix as in the first test but without elapsed realtime; calling it for i = 0..4 ends at
     * 19.024 and 304 m.
     */
    static void fix(LocationManager lm, int i) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(50.02); l.setLongitude(19.02 + 0.001 * i); l.setAltitude(300 + i); l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Main menu "Kompas": with GPS on (the map's button) the dial and values follow the fixes; with the magnetic setting, the orientation sensor. */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) public void kompas() throws Exception {
        c_act_kamap k = MenuTest.kamap();
        k.findViewById(R.id.button_gps).performClick();
        // As in the first test, the service started by the GPS button is created and started by
        // hand.
        Robolectric.buildService(GpsTrackerService.class, shadowOf(k.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        k.findViewById(R.id.button_menu).performClick();
        c_act_menuGlowne m = MenuTest.otworz(shadowOf(k).getNextStartedActivity());
        // Item 3 of the main menu opens the compass screen.
        MenuTest.kliknij(m, 3);
        Intent ik = shadowOf(m).getNextStartedActivity();
        // The intent is kept so the compass screen can be opened a second time with the magnetic
        // setting.
        c_act_kompas ko = MenuTest.otworz(ik);
        LocationManager lm = (LocationManager) k.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < 5; i++) fix(lm, i);
        // 304 m and 90° come from the last fix; speed must lie within 3 of 86.
        assertEquals("304", tekst(ko, R.id.text_npm));
        assertEquals(86, Double.parseDouble(tekst(ko, R.id.text_pr_chwilowa)), 3);
        assertEquals("90\u00b0", tekst(ko, R.id.txtstopnie));
        // Once pending layout has run, the dial must be taller than the table's top padding, which
        // shows it gets room on the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ko.findViewById(R.id.kompass).getHeight() > ko.findViewById(R.id.tableLayout1).getPaddingTop());

        // A static setting, switched on before the screen is reopened and switched back off at the
        // end of the test.
        c_Opcje.kompasMagnetyczny = true;
        SensorManager sm = (SensorManager) k.getSystemService(Context.SENSOR_SERVICE);
        // The orientation sensor is added before the screen is rebuilt, so the new screen can
        // register for it.
        Sensor o = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sm).addSensor(o);
        ko = MenuTest.otworz(ik);
        // An azimuth of 200.4 is expected to show as 200°.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(o).setValues(new float[]{200.4f, 0, 0}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("200\u00b0", tekst(ko, R.id.txtstopnie));
        c_Opcje.kompasMagnetyczny = false;
    }

    /** The text of a view after the screen is drawn (the dial sets the degrees while drawing). */
    static String tekst(android.app.Activity a, int id) {
        android.view.View v = a.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the bitmap is at least 1×1 px even
        // before layout.
        v.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888)));
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }
}
