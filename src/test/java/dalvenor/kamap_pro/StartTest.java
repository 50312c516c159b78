package dalvenor.kamap_pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test public void intro() throws Exception {
        c_act_intro intro = Robolectric.buildActivity(c_act_intro.class).setup().get();
        for (int i = 0; i < 50 && shadowOf(intro).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); Robolectric.flushBackgroundThreadScheduler();
        }
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertNotNull(next);
        ActivityController<c_act_kamap> k = Robolectric.buildActivity(c_act_kamap.class, next).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(c_Opcje.mapaSzerokosc > 49 && c_Opcje.mapaSzerokosc < 55 && c_Opcje.mapaDlugosc > 14 && c_Opcje.mapaDlugosc < 24.2);
    }
}
