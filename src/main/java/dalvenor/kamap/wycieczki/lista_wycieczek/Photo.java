/*
 * Represents one image file on disk and keeps its EXIF metadata in step with it. The constructors
 * cache the file name and the EXIF user comment, but GPS coordinates and orientation are read from
 * the file on every call. Bitmaps are decoded subsampled toward a target size, taken from the
 * embedded EXIF thumbnail when there is one, and can be rotated to the EXIF orientation.
 * Parcelling carries only the path, cached name, description and checked flag, so the order in
 * writeToParcel must match the Parcel constructor.
 */
package dalvenor.kamap.wycieczki.lista_wycieczek;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import dalvenor.kamap.wycieczki.c_wycieczkiOpcje;

public class Photo extends ExtendedFile implements Parcelable  {
	private String nameWithoutExtension;
	private String description;
	public String path;
	/**
	 * Filled by loadCoordinates with latitude and longitude respectively; they stay 0 until then.
	 */
	public double szerokosc = 0;
	public double dlugosc = 0;
	public double polozenie_X = 0;
	public double polozenie_Y = 0;
	public boolean widoczny_na_mapie = false;
	/**
	 * Set only by the constructor that takes it; every other constructor, including the Parcel
	 * one, leaves it null.
	 */
	public c_wycieczkiOpcje.c_wycieczka wycieczka = null;
	
	public Photo(File file) {
		this(file.getAbsolutePath());
	}

	public Photo(String path) {
		super(path);
		init(path);
	}

	public Photo(String dirPath, String name) {
		super(dirPath, name);
		// The two-part constructors have no single path string, so the absolute path comes from
		// the superclass after it has joined them.
		init(getAbsolutePath());
	}

	public Photo(File directory, String name) {
		super(directory, name);
		init(getAbsolutePath());
	}

	public Photo(String path, c_wycieczkiOpcje.c_wycieczka wyc) {
		super(path);
		wycieczka = wyc;
		init(path);
	}

	private boolean isChecked;

	public boolean isChecked() {
		return this.isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * Opens the file's EXIF during construction; if that fails, the stack trace is printed and the
	 * description becomes "".
	 */
	private void init(String path) {
		this.path = path;
		// super is needed because this class overrides getNameWithoutExtension to return this
		// field, which is still null here.
		this.nameWithoutExtension = super.getNameWithoutExtension();
		this.description = this.getExifDescription();
		this.isChecked = false;
	}

	public String getNameWithoutExtension() {
		return this.nameWithoutExtension;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		// The cache is updated even when the EXIF write fails, because setExifDescription swallows
		// its exceptions.
		this.setExifDescription(description);
		this.description = description;
	}

	public double[] getCoordinates () {
		return this.getExifCoordinates();
	}
	
	public void setCoordinates(double[] coordinates) {
		// Index 0 is latitude and index 1 is longitude, so the array needs at least two entries.
		this.setExifCoordinates(coordinates[0], coordinates[1]);
	}

	@Override
	public boolean renameTo(File newPath) {
		if (super.renameTo(newPath)) {
			// path changes only after a successful rename, so later EXIF and bitmap reads follow
			// the file.
			this.path = newPath.getAbsolutePath();
			return true;
		} else {
			return false;	
		}
	}

	// Image
	private int exifRotationToDegrees(int exifOrientation) {

		int degrees = 0;

		switch (exifOrientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
				
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
		}

		return degrees;

	}

	private int degreesToExifRotation(int orientationDegrees) {
		
		// 1 is ExifInterface.ORIENTATION_NORMAL, which is returned for any angle other than 90,
		// 180 or 270.
		int exifOrientation = 1;
		
		switch (orientationDegrees) {
			case 90:
				exifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
				break;
			
			case 180:
				exifOrientation = ExifInterface.ORIENTATION_ROTATE_180;
				break;
			
			case 270:
				exifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
				break;
	
		}
	
		return exifOrientation;
	
	}

	private int getImageOrientationDegrees() throws IOException {

		// A missing orientation tag keeps this default, giving 0 degrees; an unreadable file
		// throws instead.
		int orientation = 1;

		ExifInterface exif = new ExifInterface(this.path);
		orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, orientation);

		return this.exifRotationToDegrees(orientation);

	}

	// GPS
	private double[] getExifCoordinates() {

		double latitude = 0;
		double longitude = 0;
		String latitudeDMS = null;
		String latitudeRef = null;
		String longitudeDMS = null;
		String longitudeRef = null;
	
		try	{
	
			ExifInterface exif = new ExifInterface(this.path);
	
			latitudeDMS = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			latitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);

			longitudeDMS = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			longitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
			
		}	catch (Exception e) {
		
			e.printStackTrace();
	
		}
	
		// All four tags must be present. Otherwise, or if reading failed, the result is {0, 0},
		// which cannot be told apart from a real position at 0, 0.
		if (latitudeDMS != null && latitudeRef != null && longitudeDMS != null && longitudeRef != null) {
	
			latitude = ImageUtils.exifToDecimalDegrees(latitudeRef, latitudeDMS);
			longitude = ImageUtils.exifToDecimalDegrees(longitudeRef, longitudeDMS);
		}	
	
		return new double[] {latitude, longitude};
	}

	/**
	 * Any failure leaves szerokosc and dlugosc at their previous values.
	 */
	public void loadCoordinates() {
		try {
			double[] cor = getExifCoordinates();
			this.szerokosc = cor[0];
			this.dlugosc = cor[1];
		} catch (Throwable e) {
			
		}
	}
	
	private void setExifCoordinates(double latitude, double longitude) {

		String latitudeRef;
		
		// A value of exactly 0 is written as N (or E below).
		if (latitude >= 0) {
			latitudeRef = "N";
		}	else {
			latitudeRef = "S";
		}
		
		String longitudeRef;
		
		if (longitude >= 0) {
			longitudeRef = "E";
		}	else	{
			longitudeRef = "W";
		}
		
		String latitudeDMS = ImageUtils.decimalDegreesToExif(latitude);
		String longitudeDMS =	ImageUtils.decimalDegreesToExif(longitude);
		
		try {
			
			ExifInterface exif = new ExifInterface(this.path);
			
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitudeDMS);
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitudeRef);
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitudeDMS);
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitudeRef);
			
			// The tags are only buffered until this call rewrites the file.
			exif.saveAttributes();
			
		}	catch (Exception e) {
		
			e.printStackTrace();
		
		}
    }

	// Description
	private String getExifDescription() {

		String description = null;

		try {

			ExifInterface exif = new ExifInterface(this.path);
			description = exif.getAttribute(ExifInterface.TAG_USER_COMMENT);

		} catch (Exception e) {

			e.printStackTrace();

		}

		// A stored comment equal to "User comments" in any case is treated as no description, so
		// it reads back as "".
		if (description != null && !description.equalsIgnoreCase("User comments")) {
			description = ImageUtils.escapeToUnicode(description);
		}	else {
			description = "";
		}

		return description;

	}

	private void setExifDescription(String description) {

		String unicodeDescription = ImageUtils.unicodeToEscape(description);
	
		try {
			
			ExifInterface exif = new ExifInterface(this.path);
			
			exif.setAttribute(ExifInterface.TAG_USER_COMMENT, unicodeDescription);
			exif.saveAttributes();
			
		} catch (Exception e) {
		
			e.printStackTrace();
		
		}
	
	}

	// Thumbnail
	private Bitmap getExifThumbnail(int targetWidth, int targetHeight) throws IOException {

		ExifInterface exif = new ExifInterface(this.path);

		// The thumbnail bytes may be null when none is embedded; the public callers first check
		// hasThumbnail.
		byte[] thumbnailData = exif.getThumbnail();

		ImageUtils.Dimension thumbnailDimension = this.getDimensions(thumbnailData);

		// For example, a 160x120 thumbnail with a target of 80x60 gives min(2, 2) = 2, which
		// decodes at 80x60.
		int scaleFactor = this.getScaleFactor(thumbnailDimension.getWidth(), thumbnailDimension.getHeight(), targetWidth, targetHeight);

    BitmapFactory.Options options = new BitmapFactory.Options();

		options.inSampleSize = scaleFactor;

		return BitmapFactory.decodeByteArray(thumbnailData, 0, thumbnailData.length, options);

	}

	// Rotated Thumbnail Bitmap - Exif - Image
	private Bitmap getRotatedExifThumbnail(int targetWidth, int targetHeight) throws IOException {
		
		int orientation = this.getImageOrientationDegrees();
			
				Bitmap bitmap = this.getExifThumbnail(targetWidth, targetHeight);
			
				return this.rotateBitmap(orientation,	bitmap);
			
		}
		
		// Bitmap
		public Bitmap getBitmap() {
		
				// Full resolution with no rotation applied.
				return BitmapFactory.decodeFile(this.path);
		
		}
		
		// Rotated Bitmap
		public Bitmap getRotatedBitmap() throws IOException {
		
				int orientation = this.getImageOrientationDegrees();
			
				Bitmap bitmap = BitmapFactory.decodeFile(this.path);
			
				return this.rotateBitmap(orientation, bitmap);
			
		}
	
	// Bitmap - Image
	public Bitmap getBitmap(int targetWidth, int targetHeight) {

		int scaleFactor = this.getScaleFactor(targetWidth, targetHeight);

    BitmapFactory.Options options = new BitmapFactory.Options();

		options.inSampleSize = scaleFactor;

		return BitmapFactory.decodeFile(this.path, options);

	}

	// Rotated Bitmap - Image
	public Bitmap getRotatedBitmap(int targetWidth, int targetHeight) throws IOException {
		
				int orientation = this.getImageOrientationDegrees();
			
				Bitmap bitmap = this.getBitmap(targetWidth, targetHeight);
				
				return this.rotateBitmap(orientation,	bitmap);
			
		}

		// Thumbnail - Exif & Image
	public Bitmap getThumbnail(int targetWidth, int targetHeight) throws IOException {
	
			// Uses the embedded EXIF thumbnail when there is one; otherwise it subsamples the full
			// image toward the same target.
			return this.hasThumbnail()
				? this.getExifThumbnail(targetWidth, targetHeight)
				: this.getBitmap(targetWidth, targetHeight);
	
	}
	
	// Rotated Thumbnail - Exif - Image
	public Bitmap getRotatedThumbnail(int targetWidth, int targetHeight) throws IOException {
	
			return this.hasThumbnail()
				? this.getRotatedExifThumbnail(targetWidth, targetHeight)
				: this.getRotatedBitmap(targetWidth, targetHeight);
		
	}

	// Thumbnail
	public boolean hasThumbnail() throws IOException {
		
				ExifInterface exif = new ExifInterface(this.path);
			
				return exif.hasThumbnail();
			
		}
		
		// Save Bitmap
		public void setBitmap(Bitmap bitmap, int quality) throws IOException {
		
				OutputStream stream = new FileOutputStream(this.path);
			
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
			
				stream.close();
			
		}
	
		// Dimension
		public ImageUtils.Dimension getDimensions() {
	
			BitmapFactory.Options options = new BitmapFactory.Options();
		
			// Only the header is read, and no pixels are allocated; outWidth and outHeight become
			// -1 if the file cannot be decoded.
			options.inJustDecodeBounds = true;
		
			BitmapFactory.decodeFile(this.path, options);
		
			return new ImageUtils.Dimension(options.outWidth, options.outHeight);
		}
	
		private ImageUtils.Dimension getDimensions(byte[] data) {
		
			BitmapFactory.Options options = new BitmapFactory.Options();
		
			options.inJustDecodeBounds = true;
		
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
		
			return new ImageUtils.Dimension(options.outWidth, options.outHeight);
		
		}
	
		// Other
		private Bitmap rotateBitmap(int orientation, Bitmap bitmap) {
		
			Matrix matrix = new Matrix();
		
			matrix.preRotate(orientation);
		
			// With filtering on, a 90 or 270 degree rotation returns a new bitmap whose width and
			// height are swapped.
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
	
		private int getScaleFactor(int imageWidth, int imageHeight, int targetWidth, int targetHeight) {
	
			// Integer division rounds down. Example: 4000x3000 to 1000x1000 gives min(4, 3) = 3,
			// which BitmapFactory rounds down to 2; a result below 1 (image smaller than target)
			// decodes at full size.
			int scaleFactor =	Math.min((int) (imageWidth / targetWidth), (int) (imageHeight / targetHeight));

			return scaleFactor;

		}

		private int getScaleFactor(int targetWidth, int targetHeight) {
	
			ImageUtils.Dimension imageDimension = this.getDimensions();
			
			return this.getScaleFactor(imageDimension.getWidth(), imageDimension.getHeight(), targetWidth, targetHeight);
	
	}
	
	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public Photo(Parcel in) {
        // The first string is the path, as written first in writeToParcel; EXIF is not reread, and
        // the coordinate fields and wycieczka keep their defaults.
        super(in.readString());
        this.path = super.getAbsolutePath();
        this.nameWithoutExtension = in.readString();
        this.description = in.readString();
        this.isChecked = in.readInt() != 0;
    }
    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
		dest.writeString(this.nameWithoutExtension);
        dest.writeString(this.description);
        dest.writeInt(this.isChecked ? 1 : 0);
	}

}
