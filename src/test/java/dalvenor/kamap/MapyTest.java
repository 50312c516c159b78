/*
 * Robolectric tests of the map menus. Maps written by Pomoc.mapa under Kamap/maps are chosen from
 * the list, deleted through c_act_usunMapa, and a map's legend is opened from the map screen.
 * wybierz builds each screen from the intent its parent started and then passes the results back
 * through MenuTest.oddaj. The tests check what ends up in c_Opcje and on the map screen's views.
 */
package dalvenor.kamap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import dalvenor.kamap.menu.c_act_menuMapa;
import dalvenor.kamap.menu.c_act_spisMap;
import dalvenor.kamap.menu.c_act_usunMapa;
import dalvenor.kamap_pro.Pomoc;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;
import dalvenor.kamap_pro.c_act_kamap;
import dalvenor.kamap_pro.menu.MenuTest;
import dalvenor.kamap_pro.menu.c_act_menuGlowne;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapyTest {
    /** Menu -> Mapy -> Wybierz mapę -> row n of the list; the results go back up to the map screen. */
    static void wybierz(c_act_kamap k, int n) throws Exception {
        k.findViewById(R.id.button_menu).performClick();
        Intent im = shadowOf(k).getNextStartedActivity();
        c_act_menuGlowne m = MenuTest.otworz(im);
        MenuTest.kliknij(m, 0);
        Intent imm = shadowOf(m).getNextStartedActivity();
        c_act_menuMapa mm = MenuTest.otworz(imm);
        MenuTest.kliknij(mm, 0);
        Intent is = shadowOf(mm).getNextStartedActivity();
        c_act_spisMap s = MenuTest.otworz(is);
        // The list has one row for each entry of c_Opcje.Mapy.
        assertEquals(c_Opcje.Mapy.size(), s.getListView().getCount());
        // A null view is passed; position and id are both n.
        s.getListView().performItemClick(null, n, n);
        // Results go back innermost first, so each menu has its child's result before it hands its
        // own up to the map screen.
        MenuTest.oddaj(mm, is, s);
        MenuTest.oddaj(m, imm, mm);
        MenuTest.oddaj(k, im, m);
    }

    /** K1: maps under Kamap/maps/ are listed; the tapped one is loaded on the map screen. */
    @Test public void wybierzMape() throws Exception {
        Pomoc.nowyProces();
        Pomoc.mapa(new File(Pomoc.kamap(), "maps/Tatry"), "tatry", 25);
        c_act_kamap k = MenuTest.kamap();
        // Row 0 is the base map, which usunMape shows being refused as the base, so the one map
        // added here is row 1.
        wybierz(k, 1);
        assertEquals("tatry", c_Opcje.wybranaMapa.nazwa);
        assertEquals("tatry", ((android.widget.Button) k.findViewById(R.id.button_mapa_napis)).getText().toString());
        // The expected centre is the midpoint of the map's bounds, lat (50 + 50.05) / 2 = 50.025
        // and lon (19 + 19.1) / 2 = 19.05.
        assertEquals(50.025, c_Opcje.mapaSzerokosc, 1e-3);
        assertEquals(19.05, c_Opcje.mapaDlugosc, 1e-3);
    }

    /** K2: c_act_usunMapa removes a map's files and folder and re-reads the list; the base and the current map are refused. */
    @Test public void usunMape() throws Exception {
        Pomoc.nowyProces();
        File a = new File(Pomoc.kamap(), "maps/A"), b = new File(Pomoc.kamap(), "maps/B");
        Pomoc.mapa(a, "a", 25);
        Pomoc.mapa(b, "b", 50);
        c_act_kamap k = MenuTest.kamap();
        // Choosing a makes it the map in use, so its deletion is refused later.
        wybierz(k, 1);
        assertEquals("a", c_Opcje.wybranaMapa.nazwa);
        c_act_menuMapa mm = Robolectric.buildActivity(c_act_menuMapa.class).setup().get();
        int[] wiersze = {0, 1, 2};
        // Row 0 (the base) and row 1 (a, in use) are refused with a toast; only b, row 2 of the
        // full list, reaches the confirm dialog.
        for (int n : wiersze) {
            MenuTest.kliknij(mm, 2);
            c_act_usunMapa u = MenuTest.otworz(shadowOf(mm).getNextStartedActivity());
            if (n == 2) { // the list filtered by typing "b": its only row is map b, 3rd of the full list
                u.getListView().setFilterText("b");
                // The filter result is not there at once, so the test waits for the count to drop
                // to 1 with Pomoc.czekaj.
                assertTrue(Pomoc.czekaj(() -> u.getListView().getCount() == 1, 5));
            }
            // The click is at position 0 of the filtered list, while the id stays 2.
            u.getListView().performItemClick(null, n == 2 ? 0 : n, n);
            if (n < 2) {
                assertTrue(u.isFinishing());
                assertEquals(u.getString(n == 0 ? R.string.mapa_skasuj_usun_podstawowa : R.string.mapa_skasuj_usun_uzywana), ShadowToast.getTextOfLatestToast());
                continue;
            }
            ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(u.isFinishing());
        }
        assertFalse(b.exists());
        assertTrue(new File(a, "a.kmp").exists());
        // After b is deleted the list is read again: the base map and a.
        assertEquals(2, c_Opcje.Mapy.size());
    }

    /** K3: a map with legenda.png shows button_legenda; c_act_legenda writes legenda.html beside it and shows it. */
    @Test public void legenda() throws Exception {
        Pomoc.nowyProces();
        File dir = new File(Pomoc.kamap(), "maps/Tatry");
        Pomoc.mapa(dir, "tatry", 25);
        // Only the presence of legenda.png and its name are checked below, so four bytes of a PNG
        // header do.
        Files.write(new File(dir, "legenda.png").toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        c_act_kamap k = MenuTest.kamap();
        // The legend button is hidden until a map with a legend is chosen.
        assertEquals(View.GONE, k.findViewById(R.id.linearLayout_button_legenda).getVisibility());
        wybierz(k, 1);
        assertEquals(View.VISIBLE, k.findViewById(R.id.linearLayout_button_legenda).getVisibility());
        k.findViewById(R.id.button_legenda).performClick();
        Activity l = MenuTest.otworz(shadowOf(k).getNextStartedActivity());
        String html = new String(Files.readAllBytes(new File(dir, "legenda.html").toPath()));
        assertTrue(html.contains("<img src='./legenda.png"));
        // The loaded URL ends in Tatry//legenda.html, with the doubled slash as the screen builds
        // it.
        assertTrue(shadowOf((android.webkit.WebView) l.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("Tatry//legenda.html"));
    }
}
