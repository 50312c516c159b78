/*
 * Drives the map-download screens end to end under Robolectric. Each test starts a fresh process
 * through zMenu, which also starts the stubs server and taps a row of the map menu. It then walks
 * from screen to screen by opening the intents each activity started, using otworz. Downloads run
 * on the c_pobierz_serwis service's pobierzTread, so tests either poll with Pomoc.czekaj or join
 * that thread before they check toasts, files under Pomoc.kamap() and the static lists in c_Opcje.
 * Tests share static state (c_Opcje, ShadowToast, ShadowDialog), so each one must begin with
 * zMenu's reset.
 */
package dalvenor.kamap.pobieranie_map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import dalvenor.kamap.menu.c_act_menuMapa;
import dalvenor.kamap_pro.Pomoc;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;
import dalvenor.kamap_pro.c_act_kamap;
import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** D1-D4: map packages from the maps server's stand-in (stubs.SerwerMap). */
@RunWith(RobolectricTestRunner.class)
public class PobieranieMapTest {
    /**
     * Package title that the list's first row must show; D1, D2 and D3 all compare against it.
     */
    static final String PAKIET = "Beskidek 1.0 Wydawnictwo Testowe";

    @SuppressWarnings("unchecked")
    static <T extends Activity> T otworz(Activity z) throws Exception {
        // getNextStartedActivity consumes the recorded intent, so each started screen can be
        // opened only once; setup() runs the lifecycle through resume before the activity is
        // returned.
        Intent i = shadowOf(z).getNextStartedActivity();
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    /** A fresh process with the Kamap folder; the map menu's row n tapped; returns the screen it opens. */
    static <T extends Activity> T zMenu(int n) throws Exception {
        // The order matters: the process reset and the Kamap folder come first, then the card
        // stats and the server, and only then the menu, so the menu is built on the prepared
        // state.
        Pomoc.nowyProces();
        Pomoc.kamap().mkdirs();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500); // the card: 2 MB free
        stubs.Serwer.start();
        c_act_menuMapa m = Robolectric.buildActivity(c_act_menuMapa.class).setup().get();
        RecyclerView rv = m.findViewById(R.id.socialImageMenu);
        // The main looper is idled before the row's holder is looked up; a missing holder would
        // make the itemView access throw NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        // n is the adapter position: the tests use 1 for the download start screen and 3 for the
        // map information screen.
        rv.findViewHolderForAdapterPosition(n).itemView.performClick();
        return otworz(m);
    }

    static c_act_pobierz_lista_map czekajNaListe(Activity start) throws Exception {
        // The list is fetched off the main thread, so the test polls up to the bound of 20;
        // peekNextStartedActivity does not consume the intent, which leaves it for otworz to take.
        assertTrue(Pomoc.czekaj(() -> shadowOf(start).peekNextStartedActivity() != null, 20));
        return otworz(start);
    }

    static String wiersz(c_act_pobierz_lista_map l, int id) {
        ListView lv = l.getListView();
        // The adapter builds row 0 afresh (no convertView), so this reads only the first package
        // and does not depend on what the ListView has laid out.
        return ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(id)).getText().toString();
    }

    /** D1: map menu "Pobierz mapę" -> start screen -> list fetched -> list screen shows the package. */
    @Test public void listaPakietow() throws Exception {
        c_act_pobierz_start s = zMenu(1);
        s.findViewById(R.id.button_pobierz_liste).performClick();
        c_act_pobierz_lista_map l = czekajNaListe(s);
        assertEquals(1, l.getListView().getCount());
        assertEquals(PAKIET, wiersz(l, R.id.title));
        // Only the prefix up to "wielko" is compared, so the size shown in the rest of the detail
        // text is not fixed by this test.
        assertTrue(wiersz(l, R.id.detail).startsWith("Liczba map w pakiecie: 1, wielko"));
    }

    /** D2: the serial dialog gets the serial's list; an unknown serial and one without an installer show the server's refusal. */
    @Test public void numerSeryjny() throws Exception {
        c_act_pobierz_start s = zMenu(1);
        // The valid serial comes last because it is the only case that starts the list screen; the
        // null message marks it as not expecting a refusal toast.
        String[][] przypadki = {{"BSK-9999", "Nieprawidłowy numer seryjny."}, {"BSK-1002", "Brak instalatora tej mapy na serwerze."}, {"BSK-1001", null}};
        for (String[] p : przypadki) {
            s.findViewById(R.id.button_pobierz_liste_numer_seryjny).performClick();
            // Each button press opens a new dialog, so the latest dialog is the one belonging to
            // this case.
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.editText_sn)).setText(p[0]);
            d.findViewById(R.id.button_szukaj_mape).performClick();
            if (p[1] != null) {
                assertTrue(Pomoc.czekaj(() -> p[1].equals(ShadowToast.getTextOfLatestToast()), 20));
                // After a refusal the start screen must stay open, so the user can enter another
                // serial.
                assertFalse(s.isFinishing());
            }
        }
        // The list screen opened here was started by the BSK-1001 search alone.
        assertEquals(PAKIET, wiersz(czekajNaListe(s), R.id.title));
    }

    /** D3: the package tapped and confirmed; the service downloads it into Kamap/maps/beskidek/; c_Opcje lists it; the map screen loads it. */
    @Test public void pobranieIInstalacja() throws Exception {
        c_act_pobierz_start s = zMenu(1);
        s.findViewById(R.id.button_pobierz_liste).performClick();
        c_act_pobierz_lista_map l = czekajNaListe(s);
        // Confirming the package both requests the service and starts the status screen; the
        // status screen is opened before startCommand so it is already watching when the download
        // begins.
        ServiceController<c_pobierz_serwis> serwis = potwierdz(l);
        c_act_pobierz_stan_pobierania stan = otworz(l);
        assertEquals(PAKIET, ((TextView) stan.findViewById(R.id.textNazwaMapy)).getText().toString());
        // startCommand delivers the intent to onStartCommand; the join is bounded at 20000 ms, so
        // a hung download fails the checks that follow instead of blocking the test run.
        serwis.startCommand(0, 1);
        serwis.get().pobierzTread.join(20000);
        // The status screen finishes itself once the download ends; the poll allows up to 3 for
        // that to be posted.
        assertTrue(Pomoc.czekaj(stan::isFinishing, 3));
        assertEquals("Pobieranie mapy zakończone.", ShadowToast.getTextOfLatestToast());
        serwis.destroy();
        File m = new File(Pomoc.kamap(), "maps/beskidek");
        for (String n : new String[]{"beskidek.kmd", "beskidek.kmp", "beskidek.klb", "info.gpx"}) assertTrue(n, new File(m, n).isFile());
        assertFalse(new File(Pomoc.kamap(), "download/beskidek").exists());
        // The newly installed map is taken as the last entry of c_Opcje.Mapy.
        int i = c_Opcje.Mapy.size() - 1;
        assertEquals("Beskidek", c_Opcje.Mapy.get(i).nazwa);
        // The map is loaded before c_act_kamap is built, so the map screen's label and
        // c_Opcje.miejsca already reflect Beskidek when they are checked.
        c_Opcje.zaladujMape(i);
        c_act_kamap k = Robolectric.buildActivity(c_act_kamap.class).setup().get();
        assertEquals("Beskidek", ((TextView) k.findViewById(R.id.button_mapa_napis)).getText().toString());
        assertEquals("Schronisko", c_Opcje.miejsca.miejsca_lista.get(0).nazwa);
    }

    /** Taps the list's package, confirms the dialog; returns the created download service. */
    static ServiceController<c_pobierz_serwis> potwierdz(c_act_pobierz_lista_map l) {
        ListView lv = l.getListView();
        // This clicks row 0 with position 0 and id 0, the same row that wiersz reads.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
        // getNextStartedService consumes the recorded start; the class check keeps a wrong service
        // from being built in its place.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(c_pobierz_serwis.class.getName(), i.getComponent().getClassName());
        // Only onCreate runs here; callers send startCommand themselves, which lets
        // przerwaniePobierania occupy the server first.
        return Robolectric.buildService(c_pobierz_serwis.class, i).create();
    }

    /** D3: the status screen's abort while the server has not answered yet: nothing is left in download/ or maps/. */
    @Test public void przerwaniePobierania() throws Exception {
        c_act_pobierz_start s = zMenu(1);
        s.findViewById(R.id.button_pobierz_liste).performClick();
        c_act_pobierz_lista_map l = czekajNaListe(s);
        ServiceController<c_pobierz_serwis> serwis = potwierdz(l);
        c_act_pobierz_stan_pobierania stan = otworz(l);
        // a slow network: the stand-in server (one request at a time) is kept busy by an unfinished request
        URL u = new URL(c_Opcje.pobierz_Opcje.adres_serwisu_z_mapami);
        // The socket goes to port 80 of the host in adres_serwisu_z_mapami and stays open until
        // the try block ends.
        try (Socket zajety = new Socket(u.getHost(), 80)) {
            OutputStream o = zajety.getOutputStream();
            // Only a request line is sent, never the blank line that ends the headers, so the
            // request stays incomplete and the server is kept waiting on it.
            o.write("GET / HTTP/1.1\r\n".getBytes());
            o.flush();
            serwis.startCommand(0, 1);
            // start_czasu_pobierania above zero shows that the service has begun its download
            // attempt.
            assertTrue(Pomoc.czekaj(() -> c_Opcje.pobierz_Opcje.start_czasu_pobierania > 0, 10));
            // A condition that is never true turns czekaj into a plain pause; its result is
            // ignored.
            Pomoc.czekaj(() -> false, 1);
            assertTrue(((TextView) stan.findViewById(R.id.textStatusPobierania)).getText().toString().startsWith("Pobrano: 0"));
            // The abort is pressed while the socket is still held, so the service has received no
            // bytes; leaving the try block then frees the server.
            stan.findViewById(R.id.przerwij_pobieranie).performClick();
        }
        // The abort both finishes the status screen and stops c_pobierz_serwis, which is checked
        // through the recorded stopped service.
        assertTrue(stan.isFinishing());
        assertEquals(c_pobierz_serwis.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // The thread is joined before the file checks, so any cleanup it does on abort has
        // finished by then.
        serwis.get().pobierzTread.join(20000);
        serwis.destroy();
        assertFalse(new File(Pomoc.kamap(), "download/beskidek").exists());
        assertFalse(new File(Pomoc.kamap(), "maps/beskidek").exists());
        // The map list keeps its single entry, so nothing was registered for the aborted package.
        assertEquals(1, c_Opcje.Mapy.size());
    }

    /** D4: map menu "Informacje o mapach" -> c_act_pobierz_info with the two shop links. */
    @Test public void informacjeSklep() throws Exception {
        c_act_pobierz_info a = zMenu(3);
        for (int id : new int[]{R.id.text_link_mapy, R.id.text_link_sklepy}) {
            TextView t = a.findViewById(id);
            // Links are read as URLSpan spans of the Spanned text; l[0] throws if a view has no
            // link.
            URLSpan[] l = ((android.text.Spanned) t.getText()).getSpans(0, t.length(), URLSpan.class);
            assertTrue(l[0].getURL().startsWith("http://www.shop.example/zakup/"));
        }
    }
}
