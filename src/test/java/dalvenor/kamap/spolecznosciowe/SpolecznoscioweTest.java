/*
 * Exercises the photo and sharing features in Robolectric: taking a geotagged photo from the map,
 * photo icons on the map, the photo gallery, the social menu, publishing photos and a recorded
 * track through FacebookActivity, and sharing a photo from GooglePlusActivity. A @Before step
 * gives each test a fresh process, a map file and an emptied Constant.PHOTO_DIR. Results between
 * screens are passed by hand. The test takes the intent a screen started for a result and builds
 * that target with otworz. It acts on the target, then hands the result code and intent back with
 * receiveResult. It calls idle after each step so that posted main-thread work runs before the
 * asserts.
 */
package dalvenor.kamap.spolecznosciowe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.common.SignInResolutionActivity;
import dalvenor.kamap.spolecznosciowe.gallery.GalleryActivity;
import dalvenor.kamap_pro.Pomoc;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;
import dalvenor.kamap_pro.c_act_kamap;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs S1-S7: photos from the map, the gallery, the social screens, Facebook (Graph stand-in) and Google+. */
@RunWith(RobolectricTestRunner.class)
public class SpolecznoscioweTest {
    /**
     * The Robolectric application of the running test, used for package manager, services, strings
     * and broadcasts.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Before public void proces() throws Exception {
        Pomoc.nowyProces();
        // Every test starts from nowyProces and a map named pl_mala in the app's files folder, so
        // the map screen has something to open.
        Pomoc.mapa(app.getFilesDir(), "pl_mala", 500000);
        // the photo folder is fixed when Constant loads; a photo of an earlier test would stay in it
        File[] stare = Constant.PHOTO_DIR.listFiles();
        // listFiles returns null while the folder does not exist yet, so the loop is skipped on
        // the first run.
        if (stare != null) for (File f : stare) f.delete();
    }

    /**
     * Runs every task now due on the main looper, so clicks, dialogs and results posted by the
     * code take effect before the next assert.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Clicks a view of the activity and then idles, so handlers that post work finish first.
     */
    static void klik(Activity a, int id) { a.findViewById(id).performClick(); idle(); }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T otworz(Intent i) throws Exception {
        // Builds the class named in the intent's component with that intent and runs it to
        // resumed. The unchecked cast means the caller's declared type must match, or the
        // assignment throws ClassCastException.
        T a = Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
        idle();
        return a;
    }

    /** What the camera app writes: a real JPEG. */
    static void jpeg(File f) throws Exception {
        f.getParentFile().mkdirs();
        // A 64 by 48 all-black RGB image. TYPE_INT_RGB carries no alpha, so the JPEG writer
        // accepts it.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
    }

    /** A photo of DCIM/Kamap, geotagged unless sz is 0, modified `wiek` minutes ago. */
    static Photo zdjecie(String nazwa, double sz, double dl, String opis, int wiek) throws Exception {
        File f = new File(Constant.PHOTO_DIR, nazwa + ".jpg");
        jpeg(f);
        Photo p = new Photo(f);
        // A latitude of 0 is taken as "no position", so such a photo gets no coordinates.
        if (sz != 0) p.setCoordinates(new double[]{sz, dl});
        p.setDescription(opis);
        // The time is set last, after setCoordinates and setDescription, which write to the file
        // (S3 reads a description back from a fresh Photo) and would move its time. For example,
        // wiek 5 gives now minus 300000 ms. The long literal keeps the product in long arithmetic.
        f.setLastModified(System.currentTimeMillis() - wiek * 60000L);
        return p;
    }

    static c_act_kamap mapa(double sz, double dl) throws Exception {
        // The map screen starts from these preference values, so they must be committed before the
        // activity is built. The centre is stored as strings.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile3", 0).edit()
                .putString("mapaSzerokosc", "" + sz).putString("mapaDlugosc", "" + dl).commit();
        c_act_kamap k = Robolectric.buildActivity(c_act_kamap.class).setup().get();
        idle();
        return k;
    }

    /** Lays out the gallery's list and returns row i. */
    static View wiersz(Activity a, int i) {
        RecyclerView rv = a.findViewById(R.id.galleryRecyclerView);
        // A RecyclerView binds no rows until it is measured and laid out. A fixed 480 by 2000
        // frame makes the first rows exist, so findViewHolderForAdapterPosition returns a holder
        // for them and null for rows outside it.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Ticks rows of GalleryActivity and applies: the selection goes back to the screen that asked for it. */
    static void wybierzZdjecia(AppCompatActivity rodzic, int... wiersze) throws Exception {
        IntentForResult z = shadowOf(rodzic).getNextStartedActivityForResult();
        // Both sharing screens ask for photos with request code 20.
        assertEquals(20, z.requestCode);
        GalleryActivity g = otworz(z.intent);
        for (int i : wiersze) wiersz(g, i).findViewById(R.id.galleryItemCheckBox).performClick();
        assertTrue(shadowOf(g).clickMenuItem(R.id.galleryApply));
        assertTrue(g.isFinishing());
        // Robolectric does not deliver results between activities built separately, so the
        // gallery's code and data are passed to the asking screen here.
        shadowOf(rodzic).receiveResult(z.intent, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
        idle();
    }

    /** A new user's way: the LoginButton, then the publish button asks for publish_actions; each login screen answers, then it publishes. */
    static void zalogujFacebook(FacebookActivity f, int przycisk) {
        AccessToken.setCurrentAccessToken(null); // a new user (the SDK's token outlives a test)
        klik(f, R.id.button_zaloguj);
        odpowiedzLogowania(f);
        // After the first login the token must hold public_profile alone, so the next click of the
        // publish button has to ask for more.
        assertEquals(Arrays.asList("public_profile"), new ArrayList<>(AccessToken.getCurrentAccessToken().getPermissions()));
        klik(f, przycisk);
        // The second click of the publish button starts a further login, which is answered as
        // well. Only the third click publishes.
        odpowiedzLogowania(f);
        klik(f, przycisk);
    }

    /** The SDK's login screen's part: the result for the login intent the screen started. */
    static void odpowiedzLogowania(FacebookActivity f) {
        IntentForResult z = shadowOf(f).getNextStartedActivityForResult();
        assertEquals(com.facebook.FacebookActivity.class.getName(), z.intent.getComponent().getClassName());
        // The answer carries the token "token-testu", which S5 later finds in the upload record.
        shadowOf(f).receiveResult(z.intent, Activity.RESULT_OK, com.facebook.login.EkranLogowania.odpowiedz(z.intent, "token-testu", "1001"));
        // Later checks need a profile, so the current Profile is set at once rather than fetched.
        Profile.setCurrentProfile(new Profile("1001", "Jan", null, "Kowalski", "Jan Kowalski", null)); // what the SDK then fetches from the Graph's "me"
        idle();
    }

    /** The device's media provider: for a targetSdk < 30 app the platform turns the camera's file:// output into a content Uri by MediaStore.scanFile. */
    public static class Media extends ContentProvider {
        /**
         * Static, so it holds the argument of the last call across tests. S1 reads it right after
         * the camera button as the path of the file handed to the camera.
         */
        static String plik;
        @Override public Bundle call(String metoda, String arg, Bundle extras) {
            plik = arg;
            Bundle b = new Bundle();
            // Every call answers with the same content Uri under EXTRA_STREAM.
            b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return b;
        }
        @Override public boolean onCreate() { return true; }
        /**
         * The other provider methods do nothing, returning null or 0, as the photo flow only uses
         * call.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** S1: map button_aparat -> camera app (request 10) -> name/description dialog -> geotagged JPEG in DCIM/Kamap. */
    @Test public void s1_zdjecieZMapy() throws Exception {
        c_act_kamap k = mapa(50.025, 19.05);
        PackageManager pm = app.getPackageManager();
        // The device must report a camera, and an activity must resolve ACTION_IMAGE_CAPTURE, or
        // the camera button would have nothing to start.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo aparat = new ResolveInfo();
        aparat.activityInfo = new ActivityInfo();
        aparat.activityInfo.packageName = "com.android.camera";
        aparat.activityInfo.name = "com.android.camera.Camera";
        shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), aparat);
        // Registered under MediaStore.AUTHORITY, so the code's media scan reaches the Media class
        // above.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        klik(k, R.id.button_gps);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.0123);
        fix.setLongitude(19.0456);
        // The fix goes straight into the GPS options. The EXIF position checked below must match
        // this fix, 50.0123/19.0456, not the map centre 50.025/19.05.
        c_Opcje.gpsOpcje.pobierzLokalizacje(fix);

        klik(k, R.id.button_aparat);
        IntentForResult z = shadowOf(k).getNextStartedActivityForResult();
        assertEquals(10, z.requestCode);
        File plik = new File(Media.plik); // the file the code passed as EXTRA_OUTPUT
        // The test plays the camera: it writes a real JPEG at the output path and returns
        // RESULT_OK with no data, as a camera given an output file does.
        jpeg(plik);
        shadowOf(k).receiveResult(z.intent, Activity.RESULT_OK, null);
        idle();
        // The save dialog is the DialogFragment tagged CameraModule.PHOTO_SAVE_KEY. Its left
        // button saves under the typed name.
        Dialog d = ((DialogFragment) k.getSupportFragmentManager().findFragmentByTag(CameraModule.PHOTO_SAVE_KEY)).getDialog();
        ((EditText) d.findViewById(R.id.photoName)).setText("Szczyt");
        ((EditText) d.findViewById(R.id.photoDescription)).setText("Widok z góry");
        d.findViewById(R.id.button_left).performClick();
        idle();

        File f = new File(Constant.PHOTO_DIR, "Szczyt.jpg"); // DCIM/Kamap of the first test's storage: fixed when Constant loads
        assertTrue(f.getPath().endsWith("/DCIM/Kamap/Szczyt.jpg"));
        assertTrue(f.isFile());
        // The camera's output file is moved, not copied: after saving only the named file in
        // DCIM/Kamap remains.
        assertFalse(plik.exists());
        ExifInterface exif = new ExifInterface(f.getPath());
        assertEquals("Widok z g\\u00F3ry", exif.getAttribute(ExifInterface.TAG_USER_COMMENT));
        float[] ll = new float[2];
        assertTrue(exif.getLatLong(ll));
        // EXIF stores degrees as rationals, so the positions are compared to within 1e-5.
        assertEquals(50.0123, ll[0], 1e-5);
        assertEquals(19.0456, ll[1], 1e-5);
        // The new photo must head the gallery's list.
        assertEquals(f.getPath(), c_Opcje.galeryOpcje.photoList.get(0).path);
    }

    /** S2: photos on the map; button_aparat_wyswietlanie hides/shows them; a tap on one opens the gallery at it. */
    @Test public void s2_zdjecieNaMapie() throws Exception {
        zdjecie("bez_gps", 0, 0, "", 1);
        zdjecie("wieza", 50.025, 19.05, "Wieża", 5);
        c_act_kamap k = mapa(50.025, 19.05);
        // The list fills off the main thread, so the test waits until both photos are in it. Only
        // the geotagged one, at index 1, is marked to show on the map.
        assertTrue(Pomoc.czekaj(() -> c_Opcje.galeryOpcje.photoList.size() == 2, 5));
        assertTrue(c_Opcje.galeryOpcje.photoList.get(1).widoczny_na_mapie);
        c_act_kamap.WidokMapa w = (c_act_kamap.WidokMapa) ((ViewGroup) k.findViewById(R.id.WidokMapa)).getChildAt(0);
        // The map is drawn once onto a bitmap so that the view has laid out its photo icon before
        // any tap.
        w.draw(new Canvas(Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888))); // the screen draws the map
        // The photo sits exactly at the map centre, so the tap lands half an icon width right of
        // and above the view's centre, inside the icon.
        int x = w.getWidth() / 2 + w.oblicz_szerokosc_ikony_foto() / 2, y = w.getHeight() / 2 - w.oblicz_szerokosc_ikony_foto() / 2;

        klik(k, R.id.button_aparat_wyswietlanie);
        assertFalse(c_Opcje.wyswietlaj_zdjecia);
        stuknij(w, x, y);
        // While photos are hidden, a tap on the icon's place starts nothing.
        assertNull(shadowOf(k).getNextStartedActivity());
        klik(k, R.id.button_aparat_wyswietlanie);
        stuknij(w, x, y);
        Intent g = shadowOf(k).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), g.getComponent().getClassName());
        // The gallery opens at the tapped photo's index in photoList, 1 here, and its title shows
        // that photo's name.
        assertEquals(1, g.getIntExtra("GalleryFragmentIndex", -1));
        GalleryActivity ga = otworz(g);
        assertEquals("wieza", ga.getSupportActionBar().getTitle());
    }

    static void stuknij(View w, int x, int y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at one point, 50 ms apart, make a tap. Both events go straight to the
        // map view.
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** S3: the gallery: list, grid, ticks, multiple delete, one photo's edit (rename + description). */
    @Test @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) public void s3_galeria() throws Exception {
        zdjecie("a", 50.01, 19.01, "", 1);
        zdjecie("b", 50.02, 19.02, "", 2);
        zdjecie("c", 50.03, 19.03, "Stare", 3);
        new c_Opcje(app);
        GalleryActivity g = otworz(new Intent(app, GalleryActivity.class));
        // Row 0 is "a", the photo changed most recently (1 minute ago against 2 and 3).
        assertEquals("a", ((TextView) wiersz(g, 0).findViewById(R.id.galleryItemName)).getText().toString());
        android.widget.ImageView obraz = wiersz(g, 0).findViewById(R.id.galleryItemImage); // the thumbnail decoded
        // Thumbnails load asynchronously, so the test waits up to 10 for a decoded bitmap to
        // replace the placeholder.
        assertTrue(Pomoc.czekaj(() -> obraz.getDrawable().getClass() == android.graphics.drawable.BitmapDrawable.class, 10));
        assertTrue(shadowOf(g).clickMenuItem(R.id.gallerySetViewGrid));
        RecyclerView rv = g.findViewById(R.id.galleryRecyclerView);
        assertTrue(rv.getLayoutManager() instanceof GridLayoutManager);

        wiersz(g, 0).findViewById(R.id.galleryItemCheckBox).performClick();
        wiersz(g, 1).findViewById(R.id.galleryItemCheckBox).performClick();
        assertTrue(shadowOf(g).clickMenuItem(R.id.galleryDeleteMultiple));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
        idle();
        // Deleting the ticked rows 0 and 1 (a and b) after confirming leaves only c.jpg on disk
        // and one row in the adapter.
        assertEquals(Arrays.asList("c.jpg"), Arrays.asList(Constant.PHOTO_DIR.list()));
        assertEquals(1, rv.getAdapter().getItemCount());

        wiersz(g, 0).performClick();
        idle();
        assertTrue(shadowOf(g).clickMenuItem(R.id.galleryEdit));
        idle();
        // The edit dialog is found by this fragment tag and must open with the photo's stored
        // description.
        Dialog d = ((DialogFragment) g.getSupportFragmentManager().findFragmentByTag("dalvenor.kamap.spolecznosciowe:PhotoEdit")).getDialog();
        assertEquals("Stare", ((EditText) d.findViewById(R.id.photoDescription)).getText().toString());
        ((EditText) d.findViewById(R.id.photoName)).setText("Dolina");
        ((EditText) d.findViewById(R.id.photoDescription)).setText("Nowy opis");
        d.findViewById(R.id.button_left).performClick();
        idle();
        // Saving renames the file to the new name and writes the description into it, where a new
        // Photo read from disk finds it. The title follows the name.
        assertEquals(Arrays.asList("Dolina.jpg"), Arrays.asList(Constant.PHOTO_DIR.list()));
        assertEquals("Nowy opis", new Photo(new File(Constant.PHOTO_DIR, "Dolina.jpg")).getDescription());
        assertEquals("Dolina", g.getSupportActionBar().getTitle());
    }

    /** S4: the social screen (main menu entry 1) opens the Facebook and Google+ screens. */
    @Test public void s4_spolecznosciowe() throws Exception {
        SocialActivity s = otworz(new Intent(app, SocialActivity.class));
        Class<?>[] ekrany = {FacebookActivity.class, GooglePlusActivity.class};
        RecyclerView rv = s.findViewById(R.id.socialImageMenu);
        for (int i = 0; i < 2; i++) {
            // Layout is redone on each pass, since starting the previous screen may have changed
            // the list's state.
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 2000);
            rv.findViewHolderForAdapterPosition(i).itemView.performClick();
            idle();
            Intent e = shadowOf(s).getNextStartedActivity();
            assertEquals(ekrany[i].getName(), e.getComponent().getClassName());
            // Each opened screen must stay open after setup, not finish at once.
            assertFalse(otworz(e).isFinishing());
        }
    }

    /** S5: Facebook: gallery selection -> caption/privacy dialog -> PhotoUploadService -> Graph stand-in; UploadResultActivity. */
    @Test public void s5_facebookZdjecia() throws Exception {
        stubs.Serwer.start();
        File[] stare = stubs.Graph.ZDJECIA.listFiles();
        // Old upload records are cleared, so exactly one .json file must appear below.
        if (stare != null) for (File f : stare) f.delete();
        zdjecie("jezioro", 50.02, 19.02, "Jezioro o świcie", 1);
        FacebookActivity f = otworz(new Intent(app, FacebookActivity.class));
        zalogujFacebook(f, R.id.button_publikuj_zdjecia);
        wybierzZdjecia(f, 0);
        AlertDialog d = (AlertDialog) ((DialogFragment) f.getSupportFragmentManager().findFragmentByTag(FacebookActivity.PHOTO_SHARE_KEY)).getDialog();
        // Choosing the friends scope must turn into the privacy value ALL_FRIENDS in the upload.
        d.findViewById(R.id.friendsScope).performClick();
        // Earlier service starts are cleared, so the next started service is the upload itself.
        shadowOf(app).clearStartedServices();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent zlecenie = shadowOf(f).getNextStartedService();
        assertEquals(PhotoUploadService.class.getName(), zlecenie.getComponent().getClassName());
        IntentServiceController<PhotoUploadService> s = Robolectric.buildIntentService(PhotoUploadService.class, zlecenie).create();
        shadowOf(app).clearNextStartedActivities();
        // onHandleIntent blocks while it uploads, so it runs on its own thread and leaves the main
        // looper to the test.
        Thread watek = new Thread(() -> s.get().onHandleIntent(zlecenie)); // the service's worker thread
        ActivityController<UploadResultActivity> wynik;
        // Holding the lock on stubs.Graph makes the upload wait, so the result screen can be
        // checked mid-upload.
        synchronized (stubs.Graph.class) { // the stand-in keeps the photo until the result screen is up
            watek.start();
            // The upload must start UploadResultActivity within 5.
            assertTrue(Pomoc.czekaj(() -> shadowOf(app).peekNextStartedActivity() != null, 5));
            // created, read, paused: under Robolectric its endless progress animation would never let the looper idle
            wynik = Robolectric.buildActivity(UploadResultActivity.class, shadowOf(app).getNextStartedActivity()).create();
            // The text must read as photo 1 of 1 being uploaded to Facebook, using the app's own
            // string resources.
            assertEquals(app.getString(R.string.uploading_photos_message, 1, 1, app.getString(R.string.facebook)),
                    ((TextView) wynik.get().findViewById(R.id.uploadText)).getText().toString());
            wynik.pause();
            wynik.resume();   // back on the screen, it follows the upload again
            // A synchronous "Progress" broadcast with SuccessfulPhotoNumber 1, all photos of 1,
            // must make the resumed screen finish.
            LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("Progress").putExtra("SuccessfulPhotoNumber", 1));
            assertTrue(wynik.get().isFinishing());
            wynik.pause();
        }
        // The lock is released, so the upload can end. The join waits at most 20 seconds before
        // the service is destroyed.
        watek.join(20000);
        s.destroy();
        idle();
        // The success toast must name 1 of 1 photos.
        assertEquals(app.getString(R.string.photo_upload_success, 1, 1, app.getString(R.string.facebook)), ShadowToast.getTextOfLatestToast());

        File[] json = stubs.Graph.ZDJECIA.listFiles((k, n) -> n.endsWith(".json"));
        assertEquals(1, json.length);
        JSONObject o = new JSONObject(new String(Files.readAllBytes(json[0].toPath()), StandardCharsets.UTF_8));
        assertEquals("token-testu", o.getString("token"));
        assertEquals("jezioro.jpg", o.getString("filename"));
        assertEquals("Jezioro o świcie", o.getString("caption"));
        // The privacy field is itself a JSON string, so it is parsed a second time.
        assertEquals("ALL_FRIENDS", new JSONObject(o.getString("privacy")).getString("value"));
        // The stored .jpg next to the record must be byte for byte the photo in DCIM/Kamap.
        assertArrayEquals(Files.readAllBytes(new File(Constant.PHOTO_DIR, "jezioro.jpg").toPath()),
                Files.readAllBytes(new File(json[0].getPath().replace(".json", ".jpg")).toPath()));
    }

    /** S6: Facebook -> RouteActivity: a recorded track (GPX) becomes the Open Graph walk handed to the share dialog. */
    @Test public void s6_trasaOpenGraph() throws Exception {
        Pomoc.kamap().mkdirs();
        File gpx = new File(Pomoc.kamap(), "paths/las.gpx");
        gpx.getParentFile().mkdirs();
        // Three points 0.01 deg of latitude apart and 20 minutes apart: about 2.226 km in 40
        // minutes.
        Files.write(gpx.toPath(), ("<?xml version=\"1.0\"?><gpx><trk><trkseg>"
                + "<trkpt lat=\"50.0100\" lon=\"19.0100\"><ele>300</ele><time>2015-06-01T10:00:00Z</time></trkpt>"
                + "<trkpt lat=\"50.0200\" lon=\"19.0100\"><ele>310</ele><time>2015-06-01T10:20:00Z</time></trkpt>"
                + "<trkpt lat=\"50.0300\" lon=\"19.0100\"><ele>320</ele><time>2015-06-01T10:40:00Z</time></trkpt>"
                + "</trkseg></trk></gpx>").getBytes(StandardCharsets.UTF_8));
        // Granted here because the app's targetSdk 22 grants it at install.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET); // granted at install (targetSdk 22)
        FacebookActivity f = otworz(new Intent(app, FacebookActivity.class));
        zalogujFacebook(f, R.id.button_publikuj_slady);
        IntentForResult z = shadowOf(f).getNextStartedActivityForResult();
        // The track picker opens with request code 50. Choosing rbsciezki and pressing select
        // returns the chosen file under SelectedRoute.
        assertEquals(50, z.requestCode);
        RouteActivity r = otworz(z.intent);
        klik(r, R.id.rbsciezki);
        klik(r, R.id.selectButton);
        // Both sides are canonicalised, since the returned path and the test's may be written
        // differently.
        assertEquals(gpx.getCanonicalPath(), new File(shadowOf(r).getResultIntent().getStringExtra("SelectedRoute")).getCanonicalPath());
        shadowOf(f).receiveResult(z.intent, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        idle();

        // The SDK's share dialog is started for a result. Its arguments are read from the intent
        // rather than by showing it.
        Bundle b = shadowOf(f).getNextStartedActivityForResult().intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertEquals("share_open_graph", b.getString("action"));
        Bundle p = b.getBundle("params");
        assertEquals("fitness.walk", p.getString("action_type"));
        JSONObject kurs = new JSONObject(p.getString("action_properties")).getJSONObject("course");
        assertEquals("fitness.course", kurs.getString("type"));
        // The title rounds the distance to two places: 2.226 km gives "Trasa 2.23 km".
        assertEquals("Trasa 2.23 km", kurs.getString("title"));
        JSONObject dane = kurs.getJSONObject("data");
        assertEquals(2.226, dane.getDouble("distance:value"), 0.001);
        // The duration is in seconds: 40 minutes from the first to the last point is 2400.
        assertEquals(2400, dane.getDouble("duration:value"), 0);
        assertEquals(50.01, dane.getDouble("metrics[0]:location:latitude"), 0);
        // The metrics follow the track's points in order: index 0 is the first point and index 2
        // the last.
        assertEquals(50.03, dane.getDouble("metrics[2]:location:latitude"), 0);
    }

    /** S7: Google+: sign in (the resolution screen returns OK), share intent with the chosen photos, sign out. */
    @Test public void s7_googlePlus() throws Exception {
        stubs.Serwer.start();
        zdjecie("szlak", 50.02, 19.02, "", 1);
        GooglePlusActivity g = otworz(new Intent(app, GooglePlusActivity.class));
        assertEquals(View.VISIBLE, g.findViewById(R.id.signInButton).getVisibility());
        klik(g, R.id.signInButton);
        IntentForResult z = shadowOf(g).getNextStartedActivityForResult();
        // Signing in starts SignInResolutionActivity with request code 30. A click on its content
        // view ends it with OK, which is passed back.
        assertEquals(30, z.requestCode);
        SignInResolutionActivity rozw = otworz(z.intent);
        ((ViewGroup) rozw.findViewById(android.R.id.content)).getChildAt(0).performClick();
        shadowOf(g).receiveResult(z.intent, shadowOf(rozw).getResultCode(), null);
        idle();
        assertEquals("Test User", ((TextView) g.findViewById(R.id.profileName)).getText().toString());
        android.widget.ImageView obraz = g.findViewById(R.id.profileImage); // the profile picture from its address
        // The profile picture loads asynchronously, so the test waits up to 10 for a drawable.
        assertTrue(Pomoc.czekaj(() -> obraz.getDrawable() != null, 10));
        assertEquals(View.VISIBLE, g.findViewById(R.id.signOutButton).getVisibility());

        klik(g, R.id.button_publikuj_zdjecia);
        wybierzZdjecia(g, 0);
        IntentForResult u = shadowOf(g).getNextStartedActivityForResult();
        assertEquals(40, u.requestCode);
        assertEquals(Intent.ACTION_SEND, u.intent.getAction());
        assertEquals("image/jpeg", u.intent.getType());
        assertEquals(Uri.fromFile(new File(Constant.PHOTO_DIR, "szlak.jpg")), u.intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(app.getString(R.string.google_plus_photo_description), u.intent.getStringExtra(Intent.EXTRA_TEXT));

        klik(g, R.id.signOutButton);
        // After signing out, the sign-in button shows again and the profile name is hidden.
        assertEquals(View.VISIBLE, g.findViewById(R.id.signInButton).getVisibility());
        assertEquals(View.GONE, g.findViewById(R.id.profileName).getVisibility());
    }
}
