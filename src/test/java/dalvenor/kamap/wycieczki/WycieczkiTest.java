/*
 * Runs the trips features in Robolectric against the server started by stubs.Serwer, whose portal
 * data sits under Serwer.DANE. It covers logging in to the portal, searching and listing one's own
 * trips, downloading and unpacking a trip, building and uploading a new trip, the saved-trips list
 * with sorting and deleting, and showing a saved trip on the map. Pages are never rendered. strona
 * fetches the URL the WebView was last asked to load and hands the HTML to the screen's HtmlViewer
 * JavaScript interface, which is how the screens read the portal's answers. Services are run by
 * hand with buildService and startCommand, results are handed back with receiveResult, and state
 * is read from the static c_Opcje.wycieczkiOpcje.
 */
package dalvenor.kamap.wycieczki;

import static dalvenor.kamap.wymiana.WymianaTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import dalvenor.kamap.menu.c_act_menuWycieczki;
import dalvenor.kamap.spolecznosciowe.Photo;
import dalvenor.kamap.wycieczki.galeria.c_act_wycieczki_galeria;
import dalvenor.kamap.wycieczki.lista_wycieczek.GalleryActivity;
import dalvenor.kamap.wycieczki.wysli_odbierz.c_act_wycieczki_stan_pobierania;
import dalvenor.kamap.wycieczki.wysli_odbierz.c_act_wycieczki_stan_wysylania;
import dalvenor.kamap.wycieczki.wysli_odbierz.c_wycieczki_pobierz_serwis;
import dalvenor.kamap.wycieczki.wysli_odbierz.c_wycieczki_wyslij_serwis;
import dalvenor.kamap_pro.Pomoc;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;
import dalvenor.kamap_pro.c_act_intro;
import dalvenor.kamap_pro.c_act_kamap;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Jobs W1-W6: the trips portal, downloading, viewing, creating and uploading trips, the saved-trips list. */
@RunWith(RobolectricTestRunner.class)
public class WycieczkiTest {
    /**
     * The portal's trip data, one folder per trip id, which zapisana copies as a download would
     * leave it.
     */
    static final File TRASY = new File(stubs.Serwer.DANE, "trasy-portal.example/trips");

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static String strona(String adres) throws Exception {
        // Reads the whole response as UTF-8. The stream is closed by try-with-resources.
        try (InputStream in = new URL(adres).openStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    /**
     * The WebView's part: fetches the page the code asked the WebView to open (or the one the user went to,
     * if given) and hands its HTML to the code's JavaScript interface, as the page-finished hook does.
     */
    static String strona(c_act_wycieczki_web w, String przejscie) throws Exception {
        // Lets delayed main-thread work run for 100 ms first, so the screen has issued its
        // loadUrl.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        WebView wv = w.findViewById(R.id.webview);
        if (przejscie != null) wv.loadUrl(przejscie);
        // getLastLoadedUrl gives the navigated address when one was passed, or else the one the
        // code loaded.
        String html = strona(shadowOf(wv).getLastLoadedUrl());
        ((c_act_wycieczki_web.MyJavaScriptInterface) shadowOf(wv).getJavascriptInterface("HtmlViewer")).showHTML(html);
        idle();
        return html;
    }

    static String adres(c_act_wycieczki_web w) { return shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl(); }

    static <T extends Activity> T ekran(Intent i, Class<T> c) {
        // Checks the intent's target before building, so a wrong screen fails with both class
        // names.
        assertEquals(c.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    static c_act_menuWycieczki menu() throws Exception {
        Pomoc.nowyProces();
        stubs.Serwer.start();
        // Every test that uses this gets a fresh process and a running server before the trips
        // menu is built.
        return Robolectric.buildActivity(c_act_menuWycieczki.class).setup().get();
    }

    /** A trip of the portal's data as a download leaves it in Kamap/trips/. */
    static void zapisana(String id) throws Exception {
        // Each file is copied as UTF-8 text through zapisz into Kamap/trips/<id>/. The id folder
        // must exist, or listFiles returns null and the loop throws.
        for (File f : new File(TRASY, id).listFiles()) zapisz(new File(Pomoc.kamap(), "trips/" + id + "/" + f.getName()), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Marks a user as logged in with the code u123, which the portal addresses below must then
     * carry.
     */
    static void zalogowany() { c_Opcje.wycieczkiOpcje.uzytkownik.zaloguj("jan", "Kowalski", "Jan", "u123"); }

    static View rzad(Activity a, int i) {
        RecyclerView rv = a.findViewById(R.id.galleryRecyclerView);
        // The list binds no rows until it is measured and laid out. Rows outside the 480 by 2000
        // frame have no holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static String nazwa(Activity a, int i) { return ((TextView) rzad(a, i).findViewById(R.id.galleryItemName)).getText().toString(); }

    @Test public void w1_logowanieZapamietujeUzytkownikaWylogowanieGoCzysci() throws Exception {
        c_act_menuWycieczki m = menu();
        // The create screen is built from the intent of menu row 2, so its controller can be
        // paused and resumed later.
        ActivityController<c_act_wycieczki_utworz> uc = Robolectric.buildActivity(c_act_wycieczki_utworz.class, wiersz(m, 2, c_act_wycieczki_utworz.class).getIntent()).setup();
        klik(uc.get().findViewById(R.id.button_loguj_do_wycieczek));
        c_act_wycieczki_web w = ekran(shadowOf(uc.get()).getNextStartedActivity(), c_act_wycieczki_web.class);
        assertTrue(strona(w, null).contains("name=\"haslo\""));
        // The login page is opened with mob=y and the map position.
        assertTrue(adres(w).startsWith("http://trasy-portal.example/logowanie.php?mob=y&lat="));
        assertFalse(c_Opcje.wycieczkiOpcje.uzytkownik.zalogowany);
        // Logging in only happens once the portal's answer to the sent form comes back. The screen
        // then stores the user and finishes.
        strona(w, "http://trasy-portal.example/logowanie.php?login=jan&haslo=tajne"); // the user sends the portal's form
        assertTrue(c_Opcje.wycieczkiOpcje.uzytkownik.zalogowany);
        assertEquals("u123", c_Opcje.wycieczkiOpcje.uzytkownik.skrut);
        assertEquals("Kowalski", c_Opcje.wycieczkiOpcje.uzytkownik.nazwisko);
        assertTrue(w.isFinishing());
        // The labels are refreshed on resume, so pause and resume must show the stored login and
        // full name.
        uc.pause().resume();
        assertEquals("Login: jan", ((TextView) uc.get().findViewById(R.id.textviewLogin)).getText().toString());
        assertEquals("Jan Kowalski", ((TextView) uc.get().findViewById(R.id.textviewNazwaUzytkownika)).getText().toString());
        // The same button logs out when a user is logged in. The code is cleared to "" and the
        // login label is hidden.
        klik(uc.get().findViewById(R.id.button_loguj_do_wycieczek));
        assertFalse(c_Opcje.wycieczkiOpcje.uzytkownik.zalogowany);
        assertEquals("", c_Opcje.wycieczkiOpcje.uzytkownik.skrut);
        assertEquals(View.GONE, uc.get().findViewById(R.id.textviewLogin).getVisibility());
    }

    @Test public void w2_szukanieIMojeWycieczkiZZapytaniemProgramu() throws Exception {
        c_act_menuWycieczki m = menu();
        c_act_wycieczki_web w = wiersz(m, 0, c_act_wycieczki_web.class);
        String html = strona(w, null);
        // The search address carries the position with exactly seven decimals, an empty email and
        // a sum of 32 lowercase hex digits.
        assertTrue(adres(w).matches("http://trasy-portal\\.example/wyszukaj\\.php\\?mob=y&lat=\\d+\\.\\d{7}&lon=\\d+\\.\\d{7}&email=&sum=[0-9a-f]{32}"));
        assertTrue(html.contains("Skałki nad Wisłą") && html.contains("Aleja lipowa"));
        strona(w, "http://trasy-portal.example/wycieczka.php?id=t1"); // the user taps a trip
        // A tap on a trip first shows the download terms dialog.
        assertEquals(w.getString(R.string.wycieczki_pobierania_regulamin_tytul), ((TextView) dialog().findViewById(R.id.TextView_temat)).getText().toString());
        zalogowany();
        w = wiersz(m, 3, c_act_wycieczki_web.class);
        html = strona(w, null);
        // My trips needs a logged-in user: the address carries userCode=u123, and only that user's
        // trip must be listed.
        assertTrue(adres(w).matches("http://trasy-portal\\.example/moje_wycieczki\\.php\\?mob=y&userCode=u123&lat=.*&sum=[0-9a-f]{32}"));
        assertTrue(html.contains("Skałki nad Wisłą") && !html.contains("Aleja lipowa"));
    }

    @Test public void w3_pobranaWycieczkaRozpakowanaIOtwarta() throws Exception {
        c_act_menuWycieczki m = menu();
        c_act_wycieczki_web w = wiersz(m, 0, c_act_wycieczki_web.class);
        strona(w, null);
        strona(w, "http://trasy-portal.example/wycieczka.php?id=t1");
        klik(dialog().findViewById(R.id.button_right)); // accepts the portal's terms
        Application app = RuntimeEnvironment.getApplication();
        // Accepting the terms starts the download service. It is built from that start intent and
        // given one start command.
        ServiceController<c_wycieczki_pobierz_serwis> s = Robolectric.buildService(c_wycieczki_pobierz_serwis.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        c_act_wycieczki_stan_pobierania st = ekran(shadowOf(w).getNextStartedActivity(), c_act_wycieczki_stan_pobierania.class);
        Dialog d = dialog();
        assertEquals(st.getString(R.string.wycieczki_wycieczka_pobrana_temat), ((TextView) d.findViewById(R.id.TextView_temat)).getText().toString());
        // The service must stop itself once done. After that the zip is unpacked into trips/t1 and
        // removed from download/trips.
        assertNotNull(shadowOf(app).getNextStoppedService());
        s.destroy();
        assertTrue(new File(Pomoc.kamap(), "trips/t1/trasa.kml").isFile());
        assertFalse(new File(Pomoc.kamap(), "download/trips/t1.zip").exists());
        // The left button of the "downloaded" dialog loads the trip, with its name and two points,
        // into wycieczkaOgladana and opens the trip's gallery screen.
        klik(d.findViewById(R.id.button_left));
        assertEquals("Skałki nad Wisłą", c_Opcje.wycieczkiOpcje.wycieczkaOgladana.nazwa);
        assertEquals(2, c_Opcje.wycieczkiOpcje.wycieczkaOgladana.punkty.size());
        ekran(shadowOf(st).getNextStartedActivity(), c_act_wycieczki_galeria.class);
    }

    @Test public void w4_utworzonaWycieczkaWyslanaJejStronaOtwarta() throws Exception {
        c_act_menuWycieczki m = menu();
        karta();
        zalogowany();
        zapisz(new File(Pomoc.kamap(), "paths/Wawoz.gpx"), "<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><trkseg><trkpt lat=\"50.01\" lon=\"19.04\"><ele>300</ele></trkpt><trkpt lat=\"50.02\" lon=\"19.05\"><ele>320</ele></trkpt></trkseg></trk></gpx>");
        zapisz(new File(Pomoc.kamap(), "waypoints/Zrodlo.gpx"), "<?xml version=\"1.0\"?><gpx version=\"1.1\"><wpt lat=\"50.015\" lon=\"19.045\"><name>Źródło</name><desc>Zimna woda</desc></wpt></gpx>");
        // The photo goes into Constant.PHOTO_DIR, so the gallery picker below lists it.
        File foto = new File(dalvenor.kamap.spolecznosciowe.Constant.PHOTO_DIR, "Brama.jpg"); // the folder the picker fixed when it loaded
        foto.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", foto);
        new Photo(foto).setCoordinates(new double[]{50.02, 19.05});
        // left at once: no hint on the closed screen, and its receiver goes with it
        ActivityController<c_act_wycieczki_utworz> c = Robolectric.buildActivity(c_act_wycieczki_utworz.class).setup();
        c.get().finish();
        // The first create screen is finished at once, and two seconds pass: no delayed hint may
        // show on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        c.pause().stop().destroy();
        // Once destroyed, the screen must leave no broadcast receiver registered under its class
        // name.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().noneMatch(r -> r.getBroadcastReceiver().getClass().getName().contains("c_act_wycieczki_utworz")));
        c_act_wycieczki_utworz u = wiersz(m, 2, c_act_wycieczki_utworz.class);

        klik(u.findViewById(R.id.button_wprowadz_nazwe));
        IntentForResult z = shadowOf(u).getNextStartedActivityForResult();
        c_act_wycieczki_utworz_dodaj_opis o = ekran(z.intent, c_act_wycieczki_utworz_dodaj_opis.class);
        ((EditText) o.findViewById(R.id.EditText_nazwa)).setText("Wąwóz pod Bramą");
        ((EditText) o.findViewById(R.id.EditText_opis)).setText("Ścieżka wąwozem do bramy skalnej.");
        ListView lv = o.findViewById(R.id.my_list);
        // Picks the first entry of the list on the name and description screen.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        klik(o.findViewById(R.id.Button_ok));
        shadowOf(u).receiveResult(z.intent, shadowOf(o).getResultCode(), shadowOf(o).getResultIntent());

        klik(u.findViewById(R.id.button_dodaj_sciezke));
        z = shadowOf(u).getNextStartedActivityForResult();
        c_act_wycieczki_utworz_dodaj_sciezke sc = ekran(z.intent, c_act_wycieczki_utworz_dodaj_sciezke.class);
        klik(sc.findViewById(R.id.rbpunkty));
        klik(sc.findViewById(R.id.Button_dalej));
        // Reopened with the same intent, the path screen must show the points choice and the
        // Zrodlo file that the first pass saved.
        sc = ekran(z.intent, c_act_wycieczki_utworz_dodaj_sciezke.class); // opened again, it shows the points file saved
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(((android.widget.RadioButton) sc.findViewById(R.id.rbpunkty)).isChecked());
        assertEquals("Zrodlo", ((Spinner) sc.findViewById(R.id.spinner)).getSelectedItem());
        klik(sc.findViewById(R.id.rbsciezki));
        ((Spinner) sc.findViewById(R.id.spinner)).setSelection(0);
        idle();
        klik(sc.findViewById(R.id.Button_dalej));
        shadowOf(u).receiveResult(z.intent, shadowOf(sc).getResultCode(), shadowOf(sc).getResultIntent());

        klik(u.findViewById(R.id.button_dodaj_punkty));
        z = shadowOf(u).getNextStartedActivityForResult();
        c_act_wycieczki_utworz_dodaj_punkty p = ekran(z.intent, c_act_wycieczki_utworz_dodaj_punkty.class);
        lv = p.findViewById(R.id.my_list);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        klik(p.findViewById(R.id.Button_dalej));
        shadowOf(u).receiveResult(z.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());

        klik(u.findViewById(R.id.button_dodaj_zdjecia));
        z = shadowOf(u).getNextStartedActivityForResult();
        dalvenor.kamap.spolecznosciowe.gallery.GalleryActivity g = ekran(z.intent, dalvenor.kamap.spolecznosciowe.gallery.GalleryActivity.class);
        rzad(g, 0).findViewById(R.id.galleryItemCheckBox).performClick();
        assertTrue(shadowOf(g).clickMenuItem(R.id.galleryApply));
        shadowOf(u).receiveResult(z.intent, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
        // wycieczkaTworzona now holds the name, the path file and one file each of points and
        // photos.
        c_wycieczkiOpcje.c_wycieczka t = c_Opcje.wycieczkiOpcje.wycieczkaTworzona;
        assertEquals("Wąwóz pod Bramą", t.nazwa);
        assertTrue(t.plikSciezki.endsWith("/paths/Wawoz.gpx"));
        assertEquals(1, t.plikiPunktow.size());
        assertEquals(1, t.plikiZdjec.size());

        klik(u.findViewById(R.id.button_wyslij_wycieczke));
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<c_wycieczki_wyslij_serwis> s = Robolectric.buildService(c_wycieczki_wyslij_serwis.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ekran(shadowOf(u).getNextStartedActivity(), c_act_wycieczki_stan_wysylania.class);
        // The upload reports its end through pobieranie_zakonczone, which must be set within 10
        // with no errors counted.
        assertTrue(Pomoc.czekaj(() -> c_Opcje.wycieczkiOpcje.pobieranie_zakonczone, 10));
        assertEquals(0, c_Opcje.wycieczkiOpcje.liczba_bledow_pobierania);
        assertNotNull(shadowOf(app).getNextStoppedService());
        s.destroy();
        Dialog d = dialog();
        assertEquals(u.getString(R.string.wycieczki_utworz_dodano_tytul), ((TextView) d.findViewById(R.id.TextView_temat)).getText().toString());
        klik(d.findViewById(R.id.button_left));
        // The finished create screen's result goes back to the menu, which opens the web screen at
        // the uploaded trip's address plus mob=y and userCode.
        shadowOf(m).receiveResult(u.getIntent(), shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
        c_act_wycieczki_web w = ekran(shadowOf(m).getNextStartedActivity(), c_act_wycieczki_web.class);
        String html = strona(w, null);
        assertTrue(adres(w).startsWith(c_Opcje.wycieczkiOpcje.adresWyslanejWycieczki + "&mob=y&userCode=u123&"));
        assertTrue(html.contains("<h1>Wąwóz pod Bramą</h1>") && html.contains("kamap_pobierz_wycieczke"));
        // the portal's copy holds the trip as it was built
        String plik = html.replaceAll("(?s).*id=\"kamap_pobierz_plik\" value=\"([^\"]*)\".*", "$1");
        java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new URL(plik).openStream());
        StringBuilder nazwy = new StringBuilder();
        for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null; ) nazwy.append(e.getName()).append(' ');
        // The zip must hold info.xml, the path as trasa.kml, the points file and the photo, in
        // that order.
        assertEquals("info.xml trasa.kml Zrodlo.gpx Brama.jpg ", nazwy.toString());
    }

    /**
     * Native graphics make BitmapFactory decode for real, so a loaded thumbnail becomes a
     * BitmapDrawable.
     */
    @Test @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) public void w5_listaZapisanychSortowanaIKasowanie() throws Exception {
        c_act_menuWycieczki m = menu();
        zapisana("t1");
        zapisana("t2");
        c_Opcje.mapaSzerokosc = 50.02; // the map centre, at the first trip
        c_Opcje.mapaDlugosc = 19.05;
        GalleryActivity g = wiersz(m, 1, GalleryActivity.class);
        assertTrue(shadowOf(g).clickMenuItem(R.id.gallerySortName));
        // Sorted by name, Aleja lipowa comes before Skałki nad Wisłą.
        assertEquals("Aleja lipowa", nazwa(g, 0));
        assertEquals("Skałki nad Wisłą", nazwa(g, 1));
        assertTrue(shadowOf(g).clickMenuItem(R.id.gallerySortDistance));
        // Sorted by distance from the map centre set above, Skałki nad Wisłą (t1) comes first, so
        // row 1 is t2.
        assertEquals("Skałki nad Wisłą", nazwa(g, 0));
        android.widget.ImageView obraz = rzad(g, 0).findViewById(R.id.galleryItemImage); // a trip without photos: the example photo
        assertTrue(Pomoc.czekaj(() -> obraz.getDrawable().getClass() == android.graphics.drawable.BitmapDrawable.class, 10));
        rzad(g, 1).findViewById(R.id.galleryItemCheckBox).performClick();
        assertTrue(shadowOf(g).clickMenuItem(R.id.galleryDeleteMultiple));
        klik(dialog().findViewById(R.id.button_left));
        // Deleting the ticked row removes the t2 folder only. t1 stays, and the list shows one
        // trip.
        assertFalse(new File(Pomoc.kamap(), "trips/t2").exists());
        assertTrue(new File(Pomoc.kamap(), "trips/t1/info.xml").exists());
        assertEquals(1, ((RecyclerView) g.findViewById(R.id.galleryRecyclerView)).getAdapter().getItemCount());
    }

    @Test public void w6_wycieczkaWGaleriiNaMapieIKoniecPokazywania() throws Exception {
        File dir = new File(Pomoc.kamap(), "maps/Test");
        Pomoc.mapa(dir, "test", 25);
        // The chosen map and centre are committed before the intro screen runs, so it opens this
        // map.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile3", 0).edit().putString("wybranaMapa", dir.getPath() + "/test.kmp")
                .putString("mapaSzerokosc", "50.025").putString("mapaDlugosc", "19.05").commit();
        Pomoc.nowyProces();
        c_act_intro intro = Robolectric.buildActivity(c_act_intro.class).setup().get();
        // The intro screen starts the map screen asynchronously, so the test waits up to 10 for it
        // before building the map screen from that intent.
        assertTrue(Pomoc.czekaj(() -> shadowOf(intro).peekNextStartedActivity() != null, 10));
        Robolectric.buildActivity(c_act_kamap.class, shadowOf(intro).getNextStartedActivity()).setup();
        idle();
        zapisana("t1");
        stubs.Serwer.start();
        c_act_menuWycieczki m = Robolectric.buildActivity(c_act_menuWycieczki.class).setup().get();
        GalleryActivity lista = wiersz(m, 1, GalleryActivity.class);
        klik(rzad(lista, 0));
        c_act_wycieczki_galeria g = ekran(shadowOf(lista).getNextStartedActivity(), c_act_wycieczki_galeria.class);
        // The description is loaded with loadDataWithBaseURL. It must name the trip, its type and
        // a rating of 4/5.
        String opis = shadowOf((WebView) g.findViewById(R.id.WebViewOpis)).getLastLoadDataWithBaseURL().data;
        assertTrue(opis.contains("Skałki nad Wisłą") && opis.contains("Wycieczka piesza") && opis.contains("Ocena:</b> 4/5"));
        klik(g.findViewById(R.id.button_zdjecia));
        assertEquals(View.VISIBLE, g.findViewById(R.id.viewpager).getVisibility());
        // The photos button shows the pager with one page per photo of the trip, 2 here.
        assertEquals(2, ((ViewPager) g.findViewById(R.id.viewpager)).getAdapter().getCount());
        klik(g.findViewById(R.id.button_opis));
        klik(g.findViewById(R.id.button_pokaz));
        assertTrue(Pomoc.czekaj(g::isFinishing, 10));
        // The show button finishes with funkcja set to pokaz_punkt, after making the trip's path
        // and points visible.
        assertEquals("pokaz_punkt", shadowOf(g).getResultIntent().getStringExtra("funkcja"));
        c_wycieczkiOpcje.c_wycieczka t = c_Opcje.wycieczkiOpcje.wycieczka;
        assertEquals("Skałki nad Wisłą", t.nazwa);
        assertTrue(t.sciezka.widocznaNaMapie && t.punktyWidoczneNaMapie && t.punkty.get(0).widocznyNaMapie);
        assertEquals(3, t.sciezka.sciezka.size());
        // The map must be moved near the trip: a latitude within 0.021 of 50.01, that is between
        // 49.989 and 50.031.
        assertEquals(50.01, c_Opcje.mapaSzerokosc, 0.021);
        wiersz(m, 5, null);
        // Menu row 5 ends the showing: wycieczka becomes null and a toast says so.
        assertNull(c_Opcje.wycieczkiOpcje.wycieczka);
        assertEquals(m.getString(R.string.wycieczki_koniec_wyswietlania), ShadowToast.getTextOfLatestToast());
    }
}
