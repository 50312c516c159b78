/*
 * Robolectric test of the exchange menu: three files are sent and then received back by the codes
 * the server hands out. The helpers click a row of the menu list, build and show the screen that
 * row starts, and wait for a dialog that has TextView_wiadomosc. The test first writes the files
 * under Pomoc.kamap(). It then sends each file, reading a four-character code from the dialog.
 * Next it fetches each file by its code and checks the proposed name and the saved content. Last,
 * it checks that an unknown code is refused with a toast.
 */
package dalvenor.kamap.wymiana;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import dalvenor.kamap.menu.c_act_menuWymiana;
import dalvenor.kamap_pro.Pomoc;
import dalvenor.kamap_pro.R;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;


/** Jobs W7-W8: files sent to the exchange get a code; receiving by the code saves them. */
@RunWith(RobolectricTestRunner.class)
public class WymianaTest {

    /** Clicks row i of a menu's list; returns the screen it started (of class c; none if c is null), built and shown. */
    public static <T extends Activity> T wiersz(Activity menu, int i, Class<T> c) {
        RecyclerView rv = menu.findViewById(R.id.socialImageMenu);
        // The list is measured and laid out at a fixed 480 by 2000 size so its rows are bound;
        // without layout, findViewHolderForAdapterPosition returns null for every position.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        // Idling runs the work the click posted, so the started intent is queued before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent n = shadowOf(menu).getNextStartedActivity();
        // The started intent is still taken off the queue when c is null; it just isn't checked or
        // built.
        if (c == null) return null;
        assertEquals(c.getName(), n.getComponent().getClassName());
        T a = Robolectric.buildActivity(c, n).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    public static void klik(View v) { v.performClick(); shadowOf(Looper.getMainLooper()).idle(); }

    public static void karta() {
        Pomoc.kamap().mkdirs();
    }

    public static void zapisz(File f, String s) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
    }

    /** Waits for a shown dialog_2b dialog and returns it. */
    public static Dialog dialog() throws InterruptedException {
        // Only a showing dialog with a TextView_wiadomosc view counts, so another dialog left open
        // does not satisfy the wait.
        assertTrue(Pomoc.czekaj(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.TextView_wiadomosc) != null, 10));
        return ShadowDialog.getLatestDialog();
    }

    @Test public void w7_w8_wyslanieDostajeKodOdbiorZapisujeWeWlasciwymFolderze() throws Exception {
        // A new process and the server stub come first, before any exchange screen is built.
        Pomoc.nowyProces();
        stubs.Serwer.start();
        karta();
        String gpx = "<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><trkseg><trkpt lat=\"50.01\" lon=\"19.02\"/></trkseg></trk></gpx>";
        String kml = "<?xml version=\"1.0\"?><kml><Document><Placemark><LineString><coordinates>19.02,50.01,300</coordinates></LineString></Placemark></Document></kml>";
        // The radio ids are stored as strings and turned back into ints by Integer.parseInt when
        // clicked.
        String[][] pliki = { // type, format, folder, file, name after receiving
                {"" + R.id.rbtrasy, "" + R.id.gpx, "road", "Moja Trasa Nad Morzem.gpx", "mojatrasanadmorze.gpx"},
                {"" + R.id.rbsciezki, "" + R.id.kml, "paths", "Las Wolski.kml", "laswolski.kml"},
                {"" + R.id.rbpunkty, "" + R.id.gpx, "waypoints", "Zrodla Wisly.gpx", "zrodlawisly.gpx"}};
        // Only the paths row ends in kml and gets the KML text; the other two get the GPX text.
        for (String[] p : pliki) zapisz(new File(Pomoc.kamap(), p[2] + "/" + p[3]), p[4].endsWith("kml") ? kml : gpx);
        c_act_menuWymiana menu = Robolectric.buildActivity(c_act_menuWymiana.class).setup().get();
        String[] kody = new String[3];
        for (int i = 0; i < 3; i++) {
            c_act_wymiana_wyslij w = wiersz(menu, 0, c_act_wymiana_wyslij.class);
            klik(w.findViewById(Integer.parseInt(pliki[i][0])));
            klik(w.findViewById(Integer.parseInt(pliki[i][1])));
            Spinner s = w.findViewById(R.id.spinner);
            // Each folder holds a single written file, so the spinner lists exactly that file.
            assertEquals(1, s.getCount());
            s.setSelection(0);
            klik(w.findViewById(R.id.Button_wyslij));
            Dialog d = dialog();
            // The code is the part after the first blank line of the message; the test asserts it
            // has 4 characters.
            kody[i] = ((TextView) d.findViewById(R.id.TextView_wiadomosc)).getText().toString().split("\n\n")[1];
            assertEquals(4, kody[i].length());
            klik(d.findViewById(R.id.button_left));
            assertTrue(w.isFinishing());
        }
        for (int i = 0; i < 3; i++) {
            c_act_wymiana_pobierz o = wiersz(menu, 1, c_act_wymiana_pobierz.class);
            ((EditText) o.findViewById(R.id.edit_kod)).setText(kody[i].substring(0, 2) + " " + kody[i].substring(2));
            klik(o.findViewById(R.id.button_pobierz));
            // The first tap only fetches; the bottom panel becoming visible marks that the file
            // has arrived.
            assertTrue(Pomoc.czekaj(() -> o.findViewById(R.id.linearLayout_dol).getVisibility() == View.VISIBLE, 10));
            // The proposed name is the expected name minus its 4-character extension, e.g.
            // "laswolski.kml" gives "laswolski".
            assertEquals(pliki[i][4].substring(0, pliki[i][4].length() - 4), ((EditText) o.findViewById(R.id.edit_nazwa_pliku)).getText().toString());
            // A second tap on the same button saves the file and closes the screen.
            klik(o.findViewById(R.id.button_pobierz));
            File zapisany = new File(Pomoc.kamap(), pliki[i][2] + "/" + pliki[i][4]);
            // The saved bytes must equal what was sent, compared as UTF-8 text.
            assertEquals(pliki[i][4].endsWith("kml") ? kml : gpx, new String(Files.readAllBytes(zapisany.toPath()), StandardCharsets.UTF_8));
            assertTrue(o.isFinishing());
        }
        // a code the exchange never gave is refused
        c_act_wymiana_pobierz o = wiersz(menu, 1, c_act_wymiana_pobierz.class);
        ((EditText) o.findViewById(R.id.edit_kod)).setText("0000");
        klik(o.findViewById(R.id.button_pobierz));
        // A code the exchange never gave must show the odbieranie_blad_pobierania_kod toast, and
        // the bottom panel stays hidden.
        assertTrue(Pomoc.czekaj(() -> o.getString(R.string.odbieranie_blad_pobierania_kod).equals(ShadowToast.getTextOfLatestToast()), 10));
        assertEquals(View.GONE, o.findViewById(R.id.linearLayout_dol).getVisibility());
    }
}
