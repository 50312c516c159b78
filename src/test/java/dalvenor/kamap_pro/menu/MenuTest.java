/*
 * Robolectric tests that drive the map app's menus from the launcher onward, using four helpers.
 * kamap() reaches the map screen through the intro. otworz() builds whatever screen an intent
 * names. kliknij() taps a row of a menu list. oddaj() hands a finished screen's result back to the
 * screen that started it. Several tests also set or read static fields of c_Opcje and its nested
 * option groups, so each test enters through kamap(), which calls Pomoc.nowyProces() first.
 */
package dalvenor.kamap_pro.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import dalvenor.kamap.c_act_info;
import dalvenor.kamap.c_act_kompas;
import dalvenor.kamap.menu.*;
import dalvenor.kamap.spolecznosciowe.SocialActivity;
import dalvenor.kamap_pro.Pomoc;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;
import dalvenor.kamap_pro.c_act_intro;
import dalvenor.kamap_pro.c_act_kamap;
import dalvenor.kamap_pro.geocaching.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /** The launcher's way to the map screen: c_act_intro installs the base map and starts c_act_kamap. */
    public static c_act_kamap kamap() throws Exception {
        // Runs before any activity is built, so every test starts from Pomoc's reset of the shared
        // static options rather than from what an earlier test left behind.
        Pomoc.nowyProces();
        c_act_intro intro = Robolectric.buildActivity(c_act_intro.class).setup().get();
        // The intro may start the map screen after setup() returns, so the test polls with
        // Pomoc.czekaj (limit 10) instead of reading the intent at once; a false result fails the
        // test.
        assertTrue(Pomoc.czekaj(() -> shadowOf(intro).peekNextStartedActivity() != null, 10));
        // peekNextStartedActivity leaves the intent queued, while getNextStartedActivity removes
        // it, so later checks on this screen see only intents started afterwards.
        return Robolectric.buildActivity(c_act_kamap.class, shadowOf(intro).getNextStartedActivity()).setup().get();
    }

    /** Builds the screen a started intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T otworz(Intent i) throws Exception {
        // The class comes from the intent's component name, so only explicit intents work here.
        // The unchecked cast means the caller's variable type must match the named class, or the
        // assignment throws ClassCastException.
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    /** A tap on row i of a menu screen's list (SocialMenuAdapter's listener). */
    public static void kliknij(Activity a, int i) {
        RecyclerView rv = a.findViewById(R.id.socialImageMenu);
        // Rows outside the visible area have no view holder until laid out. The scroll plus idle
        // lays row i out, because findViewHolderForAdapterPosition returns null for rows that are
        // not laid out.
        rv.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        // Lets work posted by the click handler run before the caller checks started intents or
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Map screen's button_menu opens the main menu; its 13 entries open their screens, the last closes with zakoncz_program. */
    @Test public void menuGlowne() throws Exception {
        c_act_kamap k = kamap();
        k.findViewById(R.id.button_menu).performClick();
        Intent i = shadowOf(k).getNextStartedActivity();
        assertEquals(c_act_menuGlowne.class.getName(), i.getComponent().getClassName());
        c_act_menuGlowne m = otworz(i);
        // The array index is the list row: row 0 opens c_act_menuMapa and row 11 opens c_act_info.
        // Row 12 starts no screen and is checked after the loop.
        Class<?>[] ekrany = {c_act_menuMapa.class, SocialActivity.class, c_act_menuWycieczki.class, c_act_kompas.class,
                c_MenuOpcje.class, c_act_menuTrasy.class, c_act_menuSciezki.class, c_act_menuPunkty.class,
                c_act_menuWymiana.class, c_act_menuGeocaching.class, c_act_geocache__wyswietl_google.class, c_act_info.class};
        for (int n = 0; n < ekrany.length; n++) {
            kliknij(m, n);
            Intent e = shadowOf(m).getNextStartedActivity();
            assertEquals("pozycja " + n, ekrany[n].getName(), e.getComponent().getClassName());
            Activity a = otworz(e);
            // A screen that closed itself in onCreate, for example for lack of data, would be
            // finishing here.
            assertFalse(ekrany[n].getName(), a.isFinishing());
        }
        // Row 12 sets a result and finishes the menu instead of opening a screen.
        kliknij(m, 12);
        assertTrue(m.isFinishing());
        // The expected result code is compared as a raw number.
        assertEquals(1111, shadowOf(m).getResultCode());
        assertEquals("zakoncz_program", shadowOf(m).getResultIntent().getStringExtra("funkcja"));
    }

    /** Passes the finished screen's result back to the screen that started it with i. */
    public static void oddaj(Activity rodzic, Intent i, Activity dziecko) {
        shadowOf(rodzic).receiveResult(i, shadowOf(dziecko).getResultCode(), shadowOf(dziecko).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Main menu entry 9: the geocaching submenu's entries open their screens or, with nothing to show, refuse. */
    @Test public void menuGeocaching() throws Exception {
        c_act_kamap k = kamap();
        k.findViewById(R.id.button_menu).performClick();
        c_act_menuGlowne m = otworz(shadowOf(k).getNextStartedActivity());
        kliknij(m, 9);
        c_act_menuGeocaching g = otworz(shadowOf(m).getNextStartedActivity());
        // A null entry marks a row (2, 3 and 4) where the tap must start nothing; the loop asserts
        // a null intent for those rows.
        Class<?>[] ekrany = {c_act_wyszukaj_kesze.class, c_act_lista_geocache_zapisane.class, null, null, null, c_act_geocaching_info.class};
        // A selected cache is placed in the shared geocaching options before the taps; after the
        // loop the test checks that the taps left it null.
        dalvenor.kamap_pro.c_Opcje.geocachingOpcje.skrzynka_zaznaczona = new c_skrzynka_zawartosc(new c_skrzynka("OP0001", "a", "", "", 50, 19), true);
        for (int n = 0; n < ekrany.length; n++) {
            kliknij(g, n);
            Intent e = shadowOf(g).getNextStartedActivity();
            if (ekrany[n] == null) { assertNull("pozycja " + n, e); continue; }
            assertEquals("pozycja " + n, ekrany[n].getName(), e.getComponent().getClassName());
            assertFalse(otworz(e).isFinishing());
        }
        assertNull(dalvenor.kamap_pro.c_Opcje.geocachingOpcje.skrzynka_zaznaczona);
        // Row 2 started nothing while lista_skrzynek was empty; with one cache added, the same row
        // must open c_act_lista_geocache.
        dalvenor.kamap_pro.c_Opcje.geocachingOpcje.lista_skrzynek.add(new c_skrzynka("OP0001", "a", "", "", 50, 19));
        kliknij(g, 2);
        assertEquals(c_act_lista_geocache.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
    }

    /** Main menu "Trasy" -> "Edytuj": funkcja edycja_trasy comes back through the menus and the map enters route editing. */
    @Test public void funkcjaDoMapy() throws Exception {
        c_act_kamap k = kamap();
        k.findViewById(R.id.button_menu).performClick();
        Intent im = shadowOf(k).getNextStartedActivity();
        c_act_menuGlowne m = otworz(im);
        kliknij(m, 5);
        // The request intent is kept because oddaj must pass the same intent the menu started it
        // with.
        Intent it = shadowOf(m).getNextStartedActivity();
        c_act_menuTrasy t = otworz(it);
        kliknij(t, 5);
        // The result travels in two hops: Trasy to the main menu, whose own result must then carry
        // funkcja edycja_trasy, and then the main menu to the map.
        oddaj(m, it, t);
        assertEquals("edycja_trasy", shadowOf(m).getResultIntent().getStringExtra("funkcja"));
        oddaj(k, im, m);
        // In route editing the map hides the menu button and shows the pencil button.
        assertEquals(android.view.View.GONE, k.findViewById(R.id.button_menu).getVisibility());
        assertEquals(android.view.View.VISIBLE, k.findViewById(R.id.button_olowek).getVisibility());
    }

    /** Main menu "Opcje": a tapped checkbox and a list choice change c_Opcje, are saved and survive a new process. */
    @Test public void opcje() throws Exception {
        c_act_kamap k = kamap();
        k.findViewById(R.id.button_menu).performClick();
        c_act_menuGlowne m = otworz(shadowOf(k).getNextStartedActivity());
        kliknij(m, 4);
        // The controller is kept so the options screen can later be paused and stopped before the
        // reset.
        org.robolectric.android.controller.ActivityController<c_MenuOpcje> oc =
                Robolectric.buildActivity(c_MenuOpcje.class, shadowOf(m).getNextStartedActivity()).setup();
        c_MenuOpcje o = oc.get();
        assertTrue(c_Opcje.rysuj_skale);
        android.widget.ListView lv = o.getListView();
        // Position 8 of the options list toggles rysuj_skale, which the preceding line asserts
        // starts as true.
        lv.performItemClick(null, 8, 8);
        assertFalse(c_Opcje.rysuj_skale);
        lv.performItemClick(null, 13, 13);
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Choice 2 in the dialog of list row 13 must become format_polozenia 2.
        shadowOf(d).clickOnItem(2);
        d.dismiss(); // what the list's posted dismiss does; the dialog's window is not attached here
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, c_Opcje.format_polozenia);
        // Pausing and stopping happen before the reset, so anything the options screen does in
        // onPause or onStop runs first.
        oc.pause().stop();
        Pomoc.nowyProces();
        // The statics are overwritten with other values, so the asserts pass only if the new
        // c_Opcje reads the saved values back.
        c_Opcje.rysuj_skale = true; c_Opcje.format_polozenia = 0;
        new c_Opcje(o.getApplicationContext());
        assertFalse(c_Opcje.rysuj_skale);
        assertEquals(2, c_Opcje.format_polozenia);
    }

    /** Menu "Koniec" (and the Back key) ask first; the confirm stops GPS and downloads, saves the options, closes the map. */
    @Test public void koniec() throws Exception {
        c_act_kamap k = kamap();
        // GPS is switched on and serwis_dziala is set, so the confirm has both to turn off.
        k.findViewById(R.id.button_gps).performClick();
        assertTrue(c_Opcje.gpsOpcje.gpsWlacz);
        c_Opcje.pobierz_Opcje.serwis_dziala = true;
        // Key code 4 is the Back key; a down and up pair is dispatched. The result must be a
        // question dialog, with the map still open.
        k.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, 4));
        k.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, 4));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertFalse(k.isFinishing());
        // Dismissed so that the later getLatestDialog returns the dialog opened from the menu.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        k.findViewById(R.id.button_menu).performClick();
        Intent im = shadowOf(k).getNextStartedActivity();
        c_act_menuGlowne m = otworz(im);
        kliknij(m, 12);
        // Forwarding the menu's zakoncz_program result to the map opens the confirm dialog.
        oddaj(k, im, m);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // button_left is the confirming button of this dialog.
        d.findViewById(R.id.button_left).performClick();
        assertTrue(k.isFinishing());
        assertFalse(c_Opcje.gpsOpcje.gpsWlacz);
        assertFalse(c_Opcje.pobierz_Opcje.serwis_dziala);
        android.app.Application app = k.getApplication();
        // The first stopped service must be the GPS tracker service.
        assertEquals(dalvenor.kamap.gps.GpsTrackerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Mode 0 is MODE_PRIVATE; the flag defaults to false, so only a saved true passes.
        assertTrue(app.getSharedPreferences("MyPrefsFile3", 0).getBoolean("prawidlowo_wylaczony", false));
    }

    /** Only the base map: 1.5 s after the map opens a dialog offers a download and opens c_act_pobierz_start. */
    @Test public void pobierzMape() throws Exception {
        c_act_kamap k = kamap();
        // The offer is tested with only the map that the intro installed.
        assertEquals(1, c_Opcje.Mapy.size());
        // Advancing 1600 ms passes the 1.5 s delay with a margin.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.button_left).performClick();
        assertEquals(dalvenor.kamap.pobieranie_map.c_act_pobierz_start.class.getName(),
                shadowOf(k).getNextStartedActivity().getComponent().getClassName());
        assertFalse(d.isShowing());
    }

    /** Main menu "O programie": c_act_info shows the version; its link opens c_act_www with playURL, which loads it. */
    @Test public void oProgramie() throws Exception {
        c_act_kamap k = kamap();
        k.findViewById(R.id.button_menu).performClick();
        c_act_menuGlowne m = otworz(shadowOf(k).getNextStartedActivity());
        kliknij(m, 11);
        c_act_info info = otworz(shadowOf(m).getNextStartedActivity());
        assertEquals("1.0", ((android.widget.TextView) info.findViewById(R.id.text_wersja)).getText().toString());
        // The local server is started before the links are tapped, so the final HTTP check gets an
        // answer.
        stubs.Serwer.start();
        for (int id : new int[]{R.id.textlicencja, R.id.textinstrukcja_m}) {
            info.findViewById(id).performClick();
            Intent w = shadowOf(info).getNextStartedActivity();
            String url = w.getStringExtra("playURL");
            // Both links are expected to share the same shop address prefix.
            assertTrue(url.startsWith("http://www.sklep.example/zakup/"));
            dalvenor.kamap.c_act_www www = otworz(w);
            // Gives the screen's posted load time to run before the last loaded URL is read.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            assertEquals(url, shadowOf((android.webkit.WebView) www.findViewById(R.id.webview_k)).getLastLoadedUrl());
            // the WebView's part: the page it loads is there
            assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());
        }
    }
}
