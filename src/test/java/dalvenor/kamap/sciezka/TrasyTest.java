/*
 * Drives the route menu c_act_menuTrasy in Robolectric through three cases. The first opens a KML
 * route, saves it as GPX and deletes the saved file. The second checks the route computer's
 * distance and time figures, forward and reversed. The third checks the sound played when a GPS
 * fix lands away from the route. Each test starts with Pomoc.nowyProces(), reaches screens through
 * menu rows with helpers statically imported from SladyTest, and shares state with the screens
 * only through the static c_Opcje fields, which it sets directly and reads back.
 */
package dalvenor.kamap.sciezka;

import android.widget.EditText;
import dalvenor.kamap.menu.c_act_menuTrasy;
import dalvenor.kamap_pro.Pomoc;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import static dalvenor.kamap.sciezka.SladyTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;


/** Jobs T6-T8: the route menu, its screens, the route computer and the off-route warning. */
@RunWith(RobolectricTestRunner.class)
public class TrasyTest {

    @Test public void t6_trasaOtworzZapiszSkasuj() throws Exception {
        Pomoc.nowyProces();
        Pomoc.kamap().mkdirs();
        File road = new File(Pomoc.kamap(), "road");
        // KML lists each coordinate as longitude,latitude,elevation, so the first point's dlugosc
        // field must come back as 19.03.
        zapisz(new File(road, "r.kml"), "<kml><coordinates>19.03,50.03,100 19.04,50.04,120</coordinates></kml>");
        c_act_menuTrasy m = Robolectric.buildActivity(c_act_menuTrasy.class).setup().get();
        c_act_trasy_otworz o = ekran(c_act_trasy_otworz.class, wiersz(m, 0));
        klik(o, R.id.kml);
        klik(o, R.id.otworz);
        // The route is in place only once the open screen finishes itself, and czekaj must see
        // that within its limit of 10.
        assertTrue(Pomoc.czekaj(o::isFinishing, 10));
        assertEquals(2, c_Opcje.gpsOpcje.trasa.sciezka.size());
        assertEquals(19.03, c_Opcje.gpsOpcje.trasa.sciezka.get(0).dlugosc, 1e-9);

        c_act_trasy_zapisz z = ekran(c_act_trasy_zapisz.class, wiersz(m, 3));
        ((EditText) z.findViewById(R.id.entry)).setText("r2");
        klik(z, R.id.zapisz_sciezka);
        assertTrue(Pomoc.czekaj(z::isFinishing, 10));
        File r2 = new File(road, "r2.gpx");
        String gpx = new String(Files.readAllBytes(r2.toPath()));
        // The saved GPX must keep the route's order: the 50.03/19.03 trkpt has to come before the
        // 50.04/19.04 one, with latitude written as lat and longitude as lon.
        assertTrue(gpx, gpx.indexOf("<trkpt lat=\"50.03\" lon=\"19.03\">") < gpx.indexOf("<trkpt lat=\"50.04\" lon=\"19.04\">"));

        c_act_trasy_skasuj s = ekran(c_act_trasy_skasuj.class, wiersz(m, 4));
        klik(s, R.id.otworz);
        tak();
        // After the delete screen's open button and the tak() answer, the GPX saved above must be
        // gone from road/.
        assertFalse(r2.exists());
    }

    @Test public void t7_komputerTrasy() throws Exception {
        Pomoc.nowyProces();
        c_act_menuTrasy m = Robolectric.buildActivity(c_act_menuTrasy.class).setup().get();
        // Three points on one meridian, 19.05, at latitudes 50.00, 50.01 and 50.02.
        for (int i = 0; i < 3; i++) c_Opcje.gpsOpcje.trasa.Dodaj(19.05, 50.0 + i * 0.01, 200, 0, 0, 0);
        // A map centre of 50.012 lies between the second and third points, 0.008 deg from the last
        // and 0.012 deg from the first.
        c_Opcje.mapaSzerokosc = 50.012;
        c_Opcje.mapaDlugosc = 19.05;
        c_Opcje.predkosc_srednia = 4.0;
        c_act_trasy_komputer k = ekran(c_act_trasy_komputer.class, wiersz(m, 1));
        klik(k, R.id.Button_plus); // GPS off: the set speed, 4.0 -> 4.1 km/h
        assertEquals(4.1, c_Opcje.predkosc_srednia, 1e-9);
        // 2 x 0.01 deg of latitude; 0.008 deg left to the last point; at 4.1 km/h
        assertEquals("2.226 0.890 0:32 0:13", wyniki(k));
        // Worked through: 0.01 deg of latitude is about 1.113 km, so the route is 2.226 km and
        // 0.890 km remain. At 4.1 km/h these take about 32.6 and 13.0 minutes, shown as 0:32 and
        // 0:13, so part minutes are dropped. Reversed, 0.012 deg is about 1.336 km, or 19.5
        // minutes, shown as 0:19.
        klik(k, R.id.odwroc_trase);
        assertTrue(c_Opcje.gpsOpcje.odwrocona_trasa);
        assertEquals("2.226 1.336 0:32 0:19", wyniki(k)); // reversed: 0.012 deg left to the first point
    }

    /**
     * Joins the four read-outs, route length, distance to go, route time and time to go, with
     * single spaces so that one assertEquals checks them all.
     */
    static String wyniki(c_act_trasy_komputer k) {
        return tekst(k, R.id.text_dl_trasy) + " " + tekst(k, R.id.text_poz_odleglosc) + " " + tekst(k, R.id.text_czas_trasy) + " " + tekst(k, R.id.text_poz_czas);
    }

    @Test public void t8_ostrzezenieZejsciaZTrasy() throws Exception {
        Pomoc.nowyProces();
        List<ShadowMediaPlayer> gracze = new ArrayList<>();
        // Every data source reports a 500 ms clip with no preparation delay. Robolectric's shadow
        // player fails when a source has no MediaInfo.
        ShadowMediaPlayer.setMediaInfoProvider(zrodlo -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Collects the shadow of each MediaPlayer the code creates, so the test can count them and
        // check which raw resource played.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> gracze.add(shadow));
        c_act_menuTrasy m = Robolectric.buildActivity(c_act_menuTrasy.class).setup().get();
        shadowOf(m.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        for (int i = 0; i < 3; i++) c_Opcje.gpsOpcje.trasa.Dodaj(19.05, 50.0 + i * 0.01, 200, 0, 0, 0);
        c_Opcje.gpsOpcje.gpsService = false;
        // GPS is switched on with gpsService off, and nawiguj must then be true with the
        // three-point route loaded above.
        c_Opcje.gpsOpcje.wlaczGPS();
        assertTrue(c_Opcje.gpsOpcje.nawiguj);
        pozycja(fix(50.01, 19.06)); // about 700 m east of the route, the limit is 100 m
        // The single off-route fix must create exactly one player, playing R.raw.d2 and left in
        // STARTED.
        assertEquals(1, gracze.size());
        assertEquals(R.raw.d2, gracze.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, gracze.get(0).getState());
    }
}
