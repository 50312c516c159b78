/*
 * Checks that once stubs.Serwer.start() has run, an address on an example host is answered with
 * the fixed shop page, compared as the exact string.
 */
package dalvenor.kamap_pro;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.URL;
import org.junit.Test;

public class SerwerTest {
    @Test public void hostyPrzykladoweTrafiajaDoSerwera() throws Exception {
        stubs.Serwer.start();
        try (InputStream in = new URL("http://www.sklep.example/index.html").openStream()) {
            assertEquals("<html><body>Sklep</body></html>\n", new String(in.readAllBytes()));
        }
    }
}
