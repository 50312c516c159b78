/*
 * Exercises the track menu, c_act_menuSciezki, and the screens it opens, and holds static helpers
 * that PunktyTest also imports. Each test resets with Pomoc.nowyProces, builds the menu, taps a
 * row with wiersz, opens the started screen with ekran and drives it with klik, wybierz and tak.
 * Results are read from c_Opcje.gpsOpcje.sciezka and from files under Kamap/paths or the app's
 * private files. GPS fixes are built by fix and delivered by pozycja through the shadow
 * LocationManager, with the main looper idled after each step so that posted work has run before
 * the asserts.
 */
package dalvenor.kamap.sciezka;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import dalvenor.kamap.menu.c_act_menuSciezki;
import dalvenor.kamap_pro.Pomoc;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;


/** Jobs T1-T5: the track menu and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SladyTest {

    /** Clicks row i of a menu's list and returns the intent of the screen it started (or null). */
    static Intent wiersz(Activity menu, int i) {
        RecyclerView rv = menu.findViewById(R.id.socialImageMenu);
        // The RecyclerView is measured and laid out at 480×2000 first; without a layout pass it
        // has no view holders and findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This returns null when the row acts in place instead of starting a screen, as the
        // recording toggle in t1 does.
        return shadowOf(menu).getNextStartedActivity();
    }

    static <T extends Activity> T ekran(Class<T> c, Intent i) {
        // The target class is checked first, so a row that opens the wrong screen fails here
        // rather than later inside the screen.
        assertEquals(c.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(c, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static Location fix(double sz, double dl) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        // Altitude 300 and accuracy 5 are what t1 and t9 look for in the KML and on the compass
        // screen; the current time keeps the fix recent.
        l.setLatitude(sz); l.setLongitude(dl); l.setAltitude(300); l.setAccuracy(5); l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * A GPS fix through the LocationManager.
     */
    static void pozycja(Location l) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation hands the fix to the registered listeners; the idle that follows runs
        // any work they post.
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void klik(Activity a, int id) { a.findViewById(id).performClick(); shadowOf(Looper.getMainLooper()).idle(); }

    static void tak() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void zapisz(File f, String s) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
    }

    static void wybierz(Activity a, int poz) {
        Spinner s = a.findViewById(R.id.spinner);
        // Idling after setSelection lets the spinner's selection listener run before the next
        // click.
        s.setSelection(poz);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void t1_rejestracjaZPolozeniamiINowySlad() throws Exception {
        Pomoc.nowyProces();
        c_act_menuSciezki m = Robolectric.buildActivity(c_act_menuSciezki.class).setup().get();
        shadowOf(m.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION); // given at install (target 22)
        c_Opcje.gpsOpcje.gpsService = false;
        c_Opcje.gpsOpcje.wlaczGPS();
        // Row 0 toggles recording without opening a screen, hence the null intent.
        assertNull(wiersz(m, 0));
        assertTrue(c_Opcje.gpsOpcje.rejestruj_sciezke);
        Thread.sleep(1100); // the reading filter compares whole seconds since its start
        // The same fix is delivered twice, but only one point is expected in the track.
        for (int i = 0; i < 2; i++) pozycja(fix(50.02, 19.05));
        assertEquals(1, c_Opcje.gpsOpcje.sciezka.sciezka.size());
        File tmp = m.getFileStreamPath("sciezka1.kml");
        assertTrue(new String(Files.readAllBytes(tmp.toPath())).contains("<coordinates> 19.05,50.02,300,"));
        // stop: the menu offers to save the track
        assertNull(wiersz(m, 0));
        assertFalse(c_Opcje.gpsOpcje.rejestruj_sciezke);
        // On stop, button_left of the offered dialog leads to the save screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
        assertEquals(c_act_sciezka_zapisz.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        // new track: the temp is moved away and the track emptied
        wiersz(m, 1);
        tak();
        assertEquals(0, c_Opcje.gpsOpcje.sciezka.sciezka.size());
        assertFalse(tmp.exists());
        assertTrue(m.isFinishing());
    }

    @Test public void t2_komputerSladuIWykres() throws Exception {
        Pomoc.nowyProces();
        c_act_menuSciezki m = Robolectric.buildActivity(c_act_menuSciezki.class).setup().get();
        // 46 points 0.0001 deg apart on a meridian, one every 2 s, rising 1 m each
        for (int i = 0; i < 46; i++)
            c_Opcje.gpsOpcje.sciezka.Dodaj(19.05, 50.0 + i * 0.0001, 200 + i, 0, 0, 1.7e12 + i * 2000);
        c_act_sciezka_komputer k = ekran(c_act_sciezka_komputer.class, wiersz(m, 2));
                // 45 gaps of 0.0001 deg of latitude at about 11.13 m each give ≈ 500.9 m, shown in
                // km as "0.501".
                assertEquals("0.501", tekst(k, R.id.text_dl_sciezki));
        // 45 gaps of 2 s make 90 s, which is shown as "0:01".
        assertEquals("0:01", tekst(k, R.id.text_czas_podrozy));
        // 500.9 m in 90 s is about 5.57 m/s, or roughly 20 km/h; each 2 s step covers the same
        // distance, so the maximum is also about 20.
        assertEquals("20.03", tekst(k, R.id.text_pr_srednia));
        assertEquals("20.0", tekst(k, R.id.text_max_predkosc));
        assertEquals("30", tekst(k, R.id.text_suma_przewyzszen));
        View wykres = ((LinearLayout) k.findViewById(R.id.LinearLayout_wykres)).getChildAt(0);
        Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // The chart is drawn before its labels are read; 245 and 200 are the highest and lowest
        // heights of the track.
        wykres.draw(new Canvas(b));
        assertEquals("245", tekst(k, R.id.tvmax));
        assertEquals("200", tekst(k, R.id.tvmin));
    }

    static String tekst(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    @Test public void t3_otworzGpxKmlITemp() throws Exception {
        Pomoc.nowyProces();
        Pomoc.kamap().mkdirs();
        File paths = new File(Pomoc.kamap(), "paths");
        zapisz(new File(paths, "a.gpx"), "<gpx><trk><trkseg><trkpt lat=\"50.01\" lon=\"19.01\"><ele>200</ele><time>2023-11-14T10:00:00Z</time></trkpt>"
                + "<trkpt lat=\"50.02\" lon=\"19.02\"><ele>230.7</ele></trkpt></trkseg></trk></gpx>");
        // KML coordinates are longitude,latitude,altitude triples separated by spaces, so the
        // first point's longitude is 19.03.
        zapisz(new File(paths, "b.kml"), "<kml><coordinates>19.03,50.03,100.5 19.04,50.04,120 19.05,50.05,140</coordinates></kml>");
        c_act_menuSciezki m = Robolectric.buildActivity(c_act_menuSciezki.class).setup().get();
        c_act_sciezka_otworz o = ekran(c_act_sciezka_otworz.class, wiersz(m, 3));
        // The screen starts on the GPX list, so "a" is preselected; the KML button then switches
        // the list to "b".
        assertEquals("a", ((Spinner) o.findViewById(R.id.spinner)).getSelectedItem());
        klik(o, R.id.otworz);
        assertTrue(Pomoc.czekaj(o::isFinishing, 10));
        c_sciezka s = c_Opcje.gpsOpcje.sciezka;
        assertEquals(2, s.sciezka.size());
        assertEquals(50.01, s.sciezka.get(0).szerokosc, 1e-9);
        assertEquals(230, s.sciezka.get(1).wysokosc);

        o = ekran(c_act_sciezka_otworz.class, wiersz(m, 3));
        klik(o, R.id.kml);
        assertEquals("b", ((Spinner) o.findViewById(R.id.spinner)).getSelectedItem());
        klik(o, R.id.otworz);
        assertTrue(Pomoc.czekaj(o::isFinishing, 10));
        s = c_Opcje.gpsOpcje.sciezka;
        assertEquals(3, s.sciezka.size());
        assertEquals(19.03, s.sciezka.get(0).dlugosc, 1e-9);

        // the temp of a recording, reloaded after a restart
        s.DodajZapisz(19.06, 50.06, 150, 0, 0, 1.7e12);
        Pomoc.nowyProces();
        o = ekran(c_act_sciezka_otworz.class, wiersz(Robolectric.buildActivity(c_act_menuSciezki.class).setup().get(), 3));
        assertEquals(View.VISIBLE, o.findViewById(R.id.button_otworz_tmp).getVisibility());
        klik(o, R.id.button_otworz_tmp);
        assertTrue(Pomoc.czekaj(o::isFinishing, 10));
        assertEquals(4, c_Opcje.gpsOpcje.sciezka.sciezka.size());
    }

    @Test public void t4_zapiszGpxIKml() throws Exception {
        Pomoc.nowyProces();
        c_act_menuSciezki m = Robolectric.buildActivity(c_act_menuSciezki.class).setup().get();
        c_Opcje.gpsOpcje.sciezka.Dodaj(19.01, 50.01, 200, 0, 0, 1.7e12);
        // The two points are a minute apart, with heights 200 and 210 written unchanged into the
        // KML.
        c_Opcje.gpsOpcje.sciezka.Dodaj(19.02, 50.02, 210, 0, 0, 1.7e12 + 60000);
        File paths = new File(Pomoc.kamap(), "paths");
        for (String typ : new String[]{"gpx", "kml"}) {
            c_act_sciezka_zapisz z = ekran(c_act_sciezka_zapisz.class, wiersz(m, 4));
            klik(z, typ.equals("gpx") ? R.id.gpx : R.id.kml);
            ((EditText) z.findViewById(R.id.entry)).setText("slad_1");
            klik(z, R.id.zapisz_sciezka);
            // Saving shows a dialog, possibly after a delay, so the test polls until its
            // button_left exists and then presses it to finish the screen.
            assertTrue(Pomoc.czekaj(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.button_left) != null, 10));
            ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
            assertTrue(z.isFinishing());
        }
        String gpx = new String(Files.readAllBytes(new File(paths, "slad_1.gpx").toPath()));
        assertTrue(gpx, gpx.contains("<trkpt lat=\"50.01\" lon=\"19.01\">") && gpx.indexOf("50.01") < gpx.indexOf("50.02"));
        String kml = new String(Files.readAllBytes(new File(paths, "slad_1.kml").toPath()));
        // Both points appear in order inside one coordinates element, each as lon,lat,height.
        assertTrue(kml, kml.contains(" 19.01,50.01,200 19.02,50.02,210</coordinates>"));
        // a name outside [A-Za-z0-9_-] is refused
        c_act_sciezka_zapisz z = ekran(c_act_sciezka_zapisz.class, wiersz(m, 4));
        ((EditText) z.findViewById(R.id.entry)).setText("zła nazwa");
        klik(z, R.id.zapisz_sciezka);
        assertFalse(z.isFinishing());
    }

    @Test public void t5_skasuj() throws Exception {
        Pomoc.nowyProces();
        Pomoc.kamap().mkdirs();
        File plik = new File(Pomoc.kamap(), "paths/stary.gpx");
        // stary.gpx is the only file in paths, so position 0 selects it.
        zapisz(plik, "<gpx/>");
        c_act_menuSciezki m = Robolectric.buildActivity(c_act_menuSciezki.class).setup().get();
        c_act_sciezka_skasuj s = ekran(c_act_sciezka_skasuj.class, wiersz(m, 5));
        wybierz(s, 0);
        klik(s, R.id.otworz);
        tak();
        assertFalse(plik.exists());
    }
}
