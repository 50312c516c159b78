/*
 * Runs the app's start under Robolectric. After a fresh process state and stubs.Serwer.start(),
 * c_act_intro must start c_act_kamap within ten seconds. The map activity is then built from that
 * same intent and given three seconds of looper time before the checks on the installed base map's
 * size and the map centre. Finally every visible non-empty text is printed, and the decor view is
 * drawn into a bitmap that is saved as target/start.png.
 */
package dalvenor.kamap_pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start (README's start command): launcher c_act_intro installs the base map and hands over to c_act_kamap. */
@RunWith(RobolectricTestRunner.class) @GraphicsMode(GraphicsMode.Mode.NATIVE) @Config(qualifiers = "w360dp-h640dp")
public class StartTest {
    @Test public void intro() throws Exception {
        Pomoc.nowyProces();
        stubs.Serwer.start();
        c_act_intro intro = Robolectric.buildActivity(c_act_intro.class).setup().get();
        // peekNextStartedActivity leaves the intent queued while polling, so
        // getNextStartedActivity on the next line can still take it.
        assertTrue(Pomoc.czekaj(() -> shadowOf(intro).peekNextStartedActivity() != null, 10));
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(c_act_kamap.class.getName(), next.getComponent().getClassName());
        Activity k = Robolectric.buildActivity(c_act_kamap.class, next).setup().get();
        // Lets tasks that c_act_kamap posts during setup run before its state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Exact byte count of the installed pl_mala.kmp in the app's files folder, so any other
        // base map fails here.
        assertEquals(3706264, k.getFileStreamPath("pl_mala.kmp").length());
        // The centre must lie strictly inside the box lat 49..55, lon 14..24.2.
        assertTrue(c_Opcje.mapaSzerokosc > 49 && c_Opcje.mapaSzerokosc < 55 && c_Opcje.mapaDlugosc > 14 && c_Opcje.mapaDlugosc < 24.2);
        System.out.println("Activity: " + k.getClass().getName());
        teksty(k.getWindow().getDecorView());
        View v = k.getWindow().getDecorView();
        // Uses the size the decor view got from layout under the w360dp-h640dp qualifiers;
        // createBitmap throws if either side is zero.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("target/start.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        System.out.println("Screen: target/start.png " + v.getWidth() + "x" + v.getHeight());
    }

    /**
     * Depth-first walk of the view tree. A view that is not shown ends its branch, because isShown
     * is also false for all of its children.
     */
    static void teksty(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) teksty(((ViewGroup) v).getChildAt(i));
    }
}
