/*
 * Groups app-wide constants: intent extra keys, request codes, formatting patterns, photo sizes
 * and the photo directory. The private constructor prevents instances.
 */
package dalvenor.kamap.wycieczki.lista_wycieczek;

import android.os.Environment;

import java.io.File;

public final class Constant {

    public static final String PACKAGE_KEY = "dalvenor.kamap.wycieczki.lista_wycieczek";
    public static final String EXTRA_SELECTED_TYPE = "SelectedType";
    public static final String EXTRA_SELECTED_PHOTOS = "SelectedPhotos";
    public static final String EXTRA_PORTAL_NAME = "PortalName";
    public static final String EXTRA_CONNECTION_PARAMS = "ConnectionParams";
    public static final String EXTRA_FILE_PARAMS = "FileParams";
    public static final String EXTRA_SERVICE_PARAMS = "ServiceParams";
    public static final String EXTRA_SELECTED_ROUTE = "SelectedRoute";
    public static final String EXTRA_PHOTO_RETURN = "PhotoReturn";
    public static final String EXTRA_PHOTO = "Photo";
    /**
     * Date pattern with day first and a 24-hour clock.
     */
    public static final String FORMAT_FILE_DATE = "dd.MM.yyyy HH:mm";
    /**
     * DecimalFormat pattern with at most two decimal places, for example 1.5 stays 1.5 and 2.345
     * becomes 2.35.
     */
    public static final String FORMAT_FILE_SIZE = "#.##";
    public static final String PHOTO_DIR_NAME = "Kamap";
    public static final String BROADCAST_FINISH_UPLOAD = "FinishUpload";
    public static final String EXTRA_COMPLETED_UPLOADS = "SuccessfulPhotoNumber";
    public static final String EXTRA_UPLOAD_BOOL = "SuccessfulPhotoUpload";
    public static final String EXTRA_PHOTOS_LENGTH = "PhotosLength";
    public static final String EXTRA_PHOTO_EDITED = "PhotoEdited";
    public static final String EXTRA_PHOTO_DELETED = "PhotoDeleted";
    public static final String EXTRA_GALLERY_FRAGMENT_INDEX = "GalleryFragmentIndex";
    public final static String PHOTO_EXTENSION = "jpg";
    /**
     * Lower-case extensions without the dot; the first entry is PHOTO_EXTENSION.
     */
    public final static String[] IMAGE_EXTENSIONS = {
            PHOTO_EXTENSION,
            "jpeg",
            "jpe"
    };
    public static final int PHOTO_QUALITY = 60;
    public static final int UPLOAD_PHOTO_WIDTH = 800;
    public static final int UPLOAD_PHOTO_HEIGHT = 600;
    /**
     * Request codes are distinct, so onActivityResult can tell which started screen is returning.
     */
    public static final int REQUEST_SELECT_PHOTOS = 20;
    public static final int REQUEST_LOGIN = 30;
    public static final int REQUEST_SHARE_PHOTOS = 40;
    public static final int REQUEST_SELECT_ROUTE = 50;
    public static final int REQUEST_SINGLE_PHOTO = 60;
    /**
     * Computed once at class initialisation as the Kamap folder inside the public DCIM directory;
     * later storage changes are not picked up.
     */
    public static final File PHOTO_DIR =
            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    PHOTO_DIR_NAME);
    public static final int MAX_ROUTE_POINTS = 200;

    /**
     * Private constructor: the class only holds static values.
     */
    private Constant() {}
}
