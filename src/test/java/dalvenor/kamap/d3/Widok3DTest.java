/*
 * Robolectric tests of the 3D features on a fresh map "gory". When wysokosci.bin is missing, the
 * test downloads the elevation grid from stubs.Serwer through the start screen, the list and
 * c_pobierz_serwis. With the grid present, it opens D3Activity and drives its renderer through a
 * GL10 proxy that records each call. A last test goes through the options list, which writes
 * d3v2.cfg. mapa prepares the static c_Opcje state every test relies on, and otworz builds
 * whichever activity the last started intent names.
 */
package dalvenor.kamap.d3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import dalvenor.kamap_pro.Pomoc;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;
import dalvenor.kamap_pro.c_act_kamap;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** D5-D7: elevation download, the per-map 3D cache and the 3D view, its options. */
@RunWith(RobolectricTestRunner.class)
public class Widok3DTest {
    /**
     * The grid file stubs.Serwer serves; tests that skip the download copy it in directly, and the
     * download test compares lengths with it.
     */
    static final File SIATKA = new File(stubs.Serwer.DANE, "www.maps.example/wysokosci/wys/wysokosci.bin");

    @SuppressWarnings("unchecked")
    static <T extends Activity> T otworz(Activity z) throws Exception {
        Intent i = shadowOf(z).getNextStartedActivity();
        // The activity class is taken from the intent's component name, so one helper opens any
        // screen; the cast to T is unchecked.
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    /** A fresh process with the map Kamap/maps/gory/ (lat 50..50.05, lon 19..19.1) chosen; the grid copied in when z_siatka. */
    static void mapa(boolean z_siatka) throws Exception {
        Pomoc.nowyProces();
        File maps = new File(Pomoc.kamap(), "maps");
        Pomoc.mapa(new File(maps, "gory"), "gory", 50);
        // The grid goes to Kamap/maps/wysokosci.bin, the same place the download test expects it.
        if (z_siatka) Files.copy(SIATKA.toPath(), new File(maps, "wysokosci.bin").toPath());
        new c_Opcje(RuntimeEnvironment.getApplication());
        // The map is looked up by name, so its index in c_Opcje.Mapy does not matter.
        for (int i = 0; i < c_Opcje.Mapy.size(); i++) if (c_Opcje.Mapy.get(i).nazwa.equals("gory")) c_Opcje.zaladujMape(i);
        c_Opcje.zaladuj_dane_kalibracji(); // as the map screen does when it opens the map
    }

    /** D5: button_3d without wysokosci.bin -> elevation start screen -> list -> package 0 downloaded into Kamap/maps/. */
    @Test public void pobranieWysokosci() throws Exception {
        mapa(false);
        stubs.Serwer.start();
        // External storage is given a reported size of 1000 blocks, 500 of them free and
        // available, so StatFs queries on it have an answer.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        c_act_kamap k = Robolectric.buildActivity(c_act_kamap.class).setup().get();
        k.findViewById(R.id.button_3d).performClick();
        dalvenor.kamap.d3.pobierz.c_act_pobierz_start s = otworz(k);
        s.findViewById(R.id.button_pobierz_liste).performClick();
        // The list request takes time to complete, so the test waits up to 20 for the next started
        // activity.
        assertTrue(Pomoc.czekaj(() -> shadowOf(s).peekNextStartedActivity() != null, 20));
        Activity l = otworz(s);
        // Once set up, the list screen is already finishing, having started the download service.
        assertTrue(l.isFinishing());
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // As with any started service under Robolectric, the test creates it and calls
        // onStartCommand itself.
        Robolectric.buildService(dalvenor.kamap.d3.pobierz.c_pobierz_serwis.class, i).create().startCommand(0, 1);
        Activity stan = otworz(l);
        // The download is done when the status screen finishes and serwis_dziala is false.
        assertTrue(Pomoc.czekaj(() -> stan.isFinishing() && !c_Opcje.pobierz_Opcje_wysokosci.serwis_dziala, 20));
        assertEquals("Pobieranie danych wysokości zakończone.", ShadowToast.getTextOfLatestToast());
        assertEquals(SIATKA.length(), new File(Pomoc.kamap(), "maps/wysokosci.bin").length());
        // The working folder download/wys must be gone once the download completes.
        assertFalse(new File(Pomoc.kamap(), "download/wys").exists());
    }

    /** GL10 that records the calls; answers GL_MAX_TEXTURE_SIZE and texture names as a GL surface would. */
    static GL10 gl(List<String> wywolania) {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (p, m, a) -> {
            wywolania.add(m.getName());
            // glGetIntegerv writes 2048 into element 0 of its buffer.
            if (m.getName().equals("glGetIntegerv")) ((IntBuffer) a[1]).put(0, 2048);
            // glGenTextures(n, textures, offset) gets the current call count at the offset, so
            // each generated texture has a distinct nonzero name.
            if (m.getName().equals("glGenTextures")) ((int[]) a[1])[(int) a[2]] = wywolania.size();
            // Calls that return int answer 0; the rest answer null, which suits the void methods.
            return m.getReturnType() == int.class ? 0 : null;
        });
    }

    /** D6: button_3d with the grid writes gory.kal and opens D3Activity; the renderer, handed a GL10, builds the mesh from the heights. */
    @Test public void widok3d() throws Exception {
        mapa(true);
        c_act_kamap k = Robolectric.buildActivity(c_act_kamap.class).setup().get();
        k.findViewById(R.id.button_3d).performClick();
        assertTrue(Pomoc.czekaj(() -> shadowOf(k).peekNextStartedActivity() != null, 20));
        assertTrue(new File(Pomoc.kamap(), "maps/gory/gory.kal").isFile());
        // D3Activity is started for a result with request code 3330.
        assertEquals(3330, shadowOf(k).peekNextStartedActivityForResult().requestCode);
        D3Activity d = otworz(k);
        // myGlSurf is not set at once, so the test waits for it.
        assertTrue(Pomoc.czekaj(() -> d.myGlSurf != null, 20));
        EngineRenderer r = d.myGlSurf.renderer;
        List<String> wywolania = new ArrayList<>();
        GL10 gl = gl(wywolania);
        // The calls follow the order a GL surface uses: created, then sized to 800×480, then one
        // frame drawn.
        r.onSurfaceCreated(gl, null);
        r.onSurfaceChanged(gl, 800, 480);
        r.onDrawFrame(gl);
        assertTrue(wywolania.contains("glTexImage2D") && wywolania.contains("glDrawArrays"));
        float[] x = new float[1], y = new float[1], w = new float[1];
        // The first vertex's z must equal the grid height at the first terrain area corner times
        // modyfikatorWysokości.
        r.alt.zwroc_wysokosc(r.X1terrainAreaINT[0], r.Y2terrainAreaINT[0], x, y, w);
        assertEquals(w[0] * r.modyfikatorWysokości, r.vertexArray[2], 1e-6);
        java.util.Set<Float> z = new java.util.HashSet<>();
        // The array holds x, y, z per vertex, so every third element from index 2 is a height.
        for (int i = 2; i < r.vertexArray.length; i += 3) z.add(r.vertexArray[i]);
        assertTrue(z.size() > 100); // the grid's relief, not a flat sheet
    }

    /** D7: D3Activity's options button -> MyPreferenceList; a chosen value goes into D3Activity and Kamap/d3v2.cfg. */
    @Test public void opcje3d() throws Exception {
        mapa(true);
        D3Activity d = Robolectric.buildActivity(D3Activity.class).setup().get();
        assertTrue(Pomoc.czekaj(() -> d.myGlSurf != null, 20));
        d.findViewById(R.id.button_d3_opcje).performClick();
        // The options button finishes D3Activity.
        assertTrue(d.isFinishing());
        org.robolectric.android.controller.ActivityController<MyPreferenceList> c =
                Robolectric.buildActivity(MyPreferenceList.class, shadowOf(d).getNextStartedActivity()).setup();
        android.widget.ListView lv = c.get().getListView();
        // Row 4 is "Przewyższenie terenu", and its choice dialog opens.
        lv.performItemClick(null, 4, 0); // "Przewyższenie terenu"
        android.app.AlertDialog a = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        assertTrue(Pomoc.czekaj(() -> a.getWindow().getDecorView().isAttachedToWindow(), 2)); // drawn before the tap
        // The third choice (index 2) sets D3Activity.podbicie to "2".
        a.getListView().performItemClick(null, 2, 2);
        assertTrue(Pomoc.czekaj(() -> !a.isShowing(), 1));
        assertEquals("2", D3Activity.podbicie);
        // d3v2.cfg is read only after pause and stop, and its last line is the value chosen.
        c.pause().stop();
        assertEquals(List.of("5", "1", "0", "1", "2"), Files.readAllLines(new File(Pomoc.kamap(), "d3v2.cfg").toPath()));
    }
}
