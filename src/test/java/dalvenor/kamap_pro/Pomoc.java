package dalvenor.kamap_pro;

import static org.robolectric.Shadows.shadowOf;

import android.compat.Compatibility;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import dalvenor.kamap.gps.c_gpsOpcje;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared test helpers: a fresh process's static state, the Kamap folder, a small map set, waiting. */
public class Pomoc {
    /** c_Opcje's static fields as a new process has them (every test calls nowyProces first, so this is taken before any run). */
    private static final Map<Field, Object> poczatkowe = new HashMap<>();
    static {
        for (Field f : c_Opcje.class.getFields())
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()))
                try { poczatkowe.put(f, f.get(null)); } catch (IllegalAccessException e) { throw new AssertionError(e); }
    }

    /** Drops the static state of c_Opcje and c_gpsOpcje, so the next new c_Opcje(ctx) sets up as a new process. */
    public static void nowyProces() {
        for (Map.Entry<Field, Object> e : poczatkowe.entrySet())
            try { e.getKey().set(null, e.getValue()); } catch (IllegalAccessException x) { throw new AssertionError(x); }
        // the device runs the app at its targetSdk 22, where getGpsStatus works; Robolectric blocks it for every target
        try { Compatibility.clearOverrides(); } catch (IllegalStateException e) { }
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(LocationManager.BLOCK_GPS_STATUS_USAGE)));
        c_gpsOpcje.gps = null;
    }

    public static File kamap() {
        return new File(Environment.getExternalStorageDirectory(), "Kamap");
    }

    /** Runs the main looper and background tasks until w holds, at most s seconds; returns w's value. */
    public static boolean czekaj(BooleanSupplier w, int s) throws InterruptedException {
        for (int i = 0; i < s * 10 && !w.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return w.getAsBoolean();
    }

    /**
     * Writes the map set dir/nazwa.kmp, .klb, .kmd (the layout of ../shared/tools/mkmap.py): two zoom levels of
     * 80-pixel tiles in three colours, four calibration points, bounds lat 50..50.05, lon 19..19.1.
     */
    public static void mapa(File dir, String nazwa, int skala) throws IOException {
        dir.mkdirs();
        int[][] poziomy = {{0, 90, 100}, {1, 45, 50}};
        ByteArrayOutputStream tab = new ByteArrayOutputStream(), dane = new ByteArrayOutputStream();
        int pozycja = 235 + 4 * poziomy.length, dlugoscTab = 0;
        for (int[] p : poziomy) dlugoscTab += 20 + 8 * ((p[1] + 79) / 80) * ((p[2] + 79) / 80);
        int pozycjaDanych = pozycja + dlugoscTab;
        ByteBuffer adresy = le(4 * poziomy.length);
        for (int[] p : poziomy) {
            int w = (p[1] + 79) / 80, k = (p[2] + 79) / 80;
            adresy.putInt(pozycja - 31);
            pozycja += 20 + 8 * w * k;
            tab.write(le(20).putInt(p[0]).putInt(p[1]).putInt(p[2]).putInt(w).putInt(k).array());
            for (int r = 0; r < w; r++)
                for (int c = 0; c < k; c++) {
                    byte[] t = new byte[160];
                    for (int i = 0; i < 80; i++) { t[2 * i] = (byte) ((1 + (r + c) % 3) << 2); t[2 * i + 1] = 80; }
                    tab.write(le(8).putInt(pozycjaDanych - 31).putInt(t.length).array());
                    dane.write(t);
                    pozycjaDanych += t.length;
                }
        }
        byte[] naglowek = new byte[235];
        ByteBuffer.wrap(naglowek).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putInt(0).putInt(poziomy.length);
        for (int i = 0; i < 64; i++) {
            int[] kolor = i == 1 ? new int[]{0, 160, 0} : i == 2 ? new int[]{0, 0, 200} : i == 3 ? new int[]{200, 0, 0} : new int[]{255, 255, 255};
            for (int j = 0; j < 3; j++) naglowek[12 + 3 * i + j] = (byte) kolor[j];
        }
        try (FileOutputStream o = new FileOutputStream(new File(dir, nazwa + ".kmp"))) {
            o.write(naglowek); o.write(adresy.array()); o.write(tab.toByteArray()); o.write(dane.toByteArray());
        }
        double[][] xy = {{0.02, 0.03}, {0.97, 0.05}, {0.05, 0.86}, {0.93, 0.84}};
        ByteBuffer klb = le(32 * xy.length);
        for (double[] p : xy) klb.putDouble(p[0]).putDouble(p[1]).putDouble(50.0 + 0.05 * p[1] / 0.9).putDouble(19.0 + 0.1 * p[0]);
        Files.write(new File(dir, nazwa + ".klb").toPath(), klb.array());
        String kmd = "<mapa>\n<nazwa>" + nazwa + "</nazwa>\n<skala>" + skala + "</skala>\n"
                + "<szerokosc_minimalna>50.0</szerokosc_minimalna>\n<szerokosc_maksymalna>50.05</szerokosc_maksymalna>\n"
                + "<dlugosc_minimalna>19.0</dlugosc_minimalna>\n<dlugosc_maksymalna>19.1</dlugosc_maksymalna>\n"
                + "<klucz_aktywacyjny></klucz_aktywacyjny>\n</mapa>\n";
        Files.write(new File(dir, nazwa + ".kmd").toPath(), kmd.getBytes(StandardCharsets.UTF_8));
    }

    private static ByteBuffer le(int n) { return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN); }
}
