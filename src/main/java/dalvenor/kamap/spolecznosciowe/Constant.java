/*
 * Shared settings for the photo and sharing module: image format and storage place, upload size
 * and quality, display formats, intent extra keys and activity request codes. All values are
 * compile-time constants or static finals, and a private constructor keeps the class from being
 * instantiated.
 */
package dalvenor.kamap.spolecznosciowe;

import android.os.Environment;

import java.io.File;

//Stałe do podłączenia modułu
public final class Constant
{
	public static final int MAX_ROUTE_POINTS = 200;

	public static final int PHOTO_QUALITY = 60;
	public static final int UPLOAD_PHOTO_WIDTH = 800;
	public static final int UPLOAD_PHOTO_HEIGHT = 600;

	public static final String PHOTO_EXTENSION = "jpg";
	public static final String PHOTO_DIR_NAME = "Kamap";
	/**
	 * Photos live in a folder named by PHOTO_DIR_NAME inside the public DCIM directory, which
	 * CameraModule creates on demand.
	 */
	public static final File PHOTO_DIR = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), PHOTO_DIR_NAME);
	/**
	 * File extensions that count as images, with the saved extension first.
	 */
	public static final String[] IMAGE_EXTENSIONS = new String[]{PHOTO_EXTENSION, "jpeg", "jpe"};

	/**
	 * SimpleDateFormat-style pattern: day.month.year, then 24-hour time.
	 */
	public static final String FORMAT_FILE_DATE = "dd.MM.yyyy HH:mm";
	/**
	 * DecimalFormat-style pattern with at most two decimals, e.g. 2.456 gives "2.46" and 1.5 gives
	 * "1.5".
	 */
	public static final String FORMAT_FILE_SIZE = "#.##";

	/**
	 * Prefix for the bundle and fragment keys in CameraModule.
	 */
	public static final String PACKAGE_KEY = "dalvenor.kamap.spolecznosciowe";

	public static final String BROADCAST_FINISH_UPLOAD = "FinishUpload";

	public static final String EXTRA_PHOTO = "Photo";
	public static final String EXTRA_PORTAL_NAME = "PortalName";
	public static final String EXTRA_PHOTO_RETURN = "PhotoReturn";
	public static final String EXTRA_PHOTO_EDITED = "PhotoEdited";
	public static final String EXTRA_PHOTO_DELETED = "PhotoDeleted";
	public static final String EXTRA_SELECTED_ROUTE = "SelectedRoute";
	public static final String EXTRA_GALLERY_FRAGMENT_INDEX = "GalleryFragmentIndex";
	public static final String EXTRA_SELECTED_PHOTOS = "SelectedPhotos";
	public static final String EXTRA_PHOTOS_LENGTH = "PhotosLength";
	public static final String EXTRA_COMPLETED_UPLOADS = "SuccessfulPhotoNumber";
	public static final String EXTRA_SELECTED_TYPE = "SelectedType";
	public static final String EXTRA_CONNECTION_PARAMS = "ConnectionParams";
	public static final String EXTRA_FILE_PARAMS = "FileParams";
	public static final String EXTRA_SERVICE_PARAMS = "ServiceParams";
	public static final String EXTRA_UPLOAD_BOOL = "SuccessfulPhotoUpload";

	/**
	 * The request codes 20 to 60 differ from each other and from CameraModule's 10, so each result
	 * can be matched to its request.
	 */
	public static final int REQUEST_LOGIN = 30;
	public static final int REQUEST_SHARE_PHOTOS = 40;
	public static final int REQUEST_SELECT_ROUTE = 50;
	public static final int REQUEST_SELECT_PHOTOS = 20;
	public static final int REQUEST_SINGLE_PHOTO = 60;

	private Constant() {}
}
