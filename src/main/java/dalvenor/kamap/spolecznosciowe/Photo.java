package dalvenor.kamap.spolecznosciowe;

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

/**
 * <p>Photo item representation.</p>
 */
public class Photo extends ExtendedFile implements Parcelable {

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
    /**
     * szerokosc and dlugosc are filled only by loadCoordinates; until then they stay 0.
     */
    public double szerokosc = 0d;
    public double dlugosc = 0d;
    public double polozenie_X = 0d;
    public double polozenie_Y = 0d;
    public boolean widoczny_na_mapie = false;
    private boolean isChecked;
    /**
     * This holds the current file location. java.io.File is immutable, so after renameTo the
     * inherited path still points at the old name. All EXIF and decode calls use this field.
     */
    public String path;
    private String nameWithoutExtension;
    private String description;

    /**
     * Unparceling does not call init, so no EXIF is read. The name, description and checked state
     * come from the parcel as written.
     */
    public Photo(Parcel in) {
        super(in.readString());
        path = super.getAbsolutePath();
        nameWithoutExtension = in.readString();
        description = in.readString();
        isChecked = in.readInt() != 0;
    }

    public Photo(File dir, String name) {
        super(dir, name);
        init(getAbsolutePath());
    }

    public Photo(String path) {
        super(path);
        init(path);
    }

    public Photo(String dirPath, String name) {
        super(dirPath, name);
        init(getAbsolutePath());
    }

    public Photo(File photoFile) {
        this(photoFile.getAbsolutePath());
    }

    private void init(String photoAbsolutePath) {
        path = photoAbsolutePath;
        nameWithoutExtension = super.getNameWithoutExtension();
        description = getExifDescription();
        isChecked = false;
    }

    /**
     * @return State of selection
     */
    public boolean isChecked() {
        return isChecked;
    }

    /**
     * <p>Sets photo checked state.</p>
     *
     * @param isChecked Checked state
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * @return Photo file name without extension
     */
    @Override
    public String getNameWithoutExtension() {
        // Cached at construction or unparceling. renameTo does not update it.
        return nameWithoutExtension;
    }

    /**
     * @return Photo description
     */
    public String getDescription() {
        return description;
    }

    /**
     * <p>Sets photo description.</p>
     *
     * @param description Description
     */
    public void setDescription(String description) {
        // The cache is updated even when the EXIF write fails, because setExifDescription swallows
        // exceptions.
        setExifDescription(description);
        this.description = description;
    }

    /**
     * @return Latitude and longitude array in decimal degrees
     */
    public double[] getCoordinates() {
        return getExifCoordinates();
    }

    /**
     * <p>Replace geotagged coordinates in exif header.</p>
     *
     * @param coordinates coordinate pair array
     */
    public void setCoordinates(double[] coordinates) {
        // Index 0 is latitude and index 1 is longitude. At least two elements are required.
        setExifCoordinates(coordinates[0], coordinates[1]);
    }

    @Override
    public boolean renameTo(File targetFile) {
        if (super.renameTo(targetFile)) {
            // Only updated when the rename succeeds, so path keeps pointing at an existing file.
            path = targetFile.getAbsolutePath();
            return true;
        }
        return false;
    }

    /**
     * <p>Convert image rotation from exif code to degrees.</p>
     *
     * @param rotation Rotation in EXIF specified code
     * @return Rotation in degrees
     */
    private int exifRotationToDegrees(int rotation) {
        // Only pure rotations are mapped. Flipped or transposed orientations, and a missing tag,
        // give 0.
        switch (rotation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * <p>Convert image rotation from degrees to exif code.</p>
     *
     * @param degrees Rotation in degrees
     * @return Rotation in EXIF specified code
     */
    private int degreesToExifRotation(int degrees) {
        switch (degrees) {
            case 0:
            case 360:
                return ExifInterface.ORIENTATION_NORMAL;
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * <p>Gets image orientation in degrees from EXIF header information.</p>
     *
     * @return Orientation in degrees
     * @throws IOException Exception to throw
     */
    private int getImageOrientationDegrees() throws IOException {
        ExifInterface exif = new ExifInterface(path);

        return exifRotationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
    }

    /**
     * <p>Gets geotagged coordinates in exif header.</p>
     *
     * @return coordinate pair array
     */
    private double[] getExifCoordinates() {
        String latitude = null;
        String latitudeRef = null;
        String longitude = null;
        String longitudeRef = null;
        try {
            ExifInterface exif = new ExifInterface(path);
            latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            latitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            longitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            longitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
        } catch (Exception e) {
            e.printStackTrace();
        }

        double latvalue = 0d;
        double longval = 0d;
        // Any read failure leaves these null, giving {0, 0}. A result of 0,0 therefore cannot be
        // told apart from a real location at 0,0.
        if (latitude != null && latitudeRef != null && longitude != null && longitudeRef != null) {
            // A ref other than N/S/E/W throws IllegalArgumentException here, uncaught.
            latvalue = ImageUtils.exifToDecimalDegrees(latitudeRef, latitude);
            longval = ImageUtils.exifToDecimalDegrees(longitudeRef, longitude);

        }
        return new double[]{latvalue, longval};

    }

    /**
     * Ladowanie wspolrzednych ze zdjecia
     */
    public void loadCoordinates() {
        // Catches the exception a malformed ref can throw. On failure the previous
        // szerokosc/dlugosc are kept.
        try {
            double[] miejsce = getExifCoordinates();
            this.szerokosc = miejsce[0];  // szerokosc
            this.dlugosc = miejsce[1];    // dlugosc
        } catch (Throwable t) {
        }
    }

    /**
     * <p>Replace geotagged coordinates in exif header.</p>
     *
     * @param _szerokosc Latitude in decimal degrees
     * @param _dlugosc   Longitude in decimal degrees
     */
    private void setExifCoordinates(double _szerokosc, double _dlugosc) {
        // The hemisphere comes from the sign; decimalDegreesToExif writes only the magnitude.
        // Example: -33.5 gives "S" and 33/1,30/1,0/1000000.
        String latitudeRef = (_szerokosc >= 0d) ? "N" : "S";
        String longitudeRef = (_dlugosc >= 0d) ? "E" : "W";

        String latitude = ImageUtils.decimalDegreesToExif(_szerokosc);
        String longitude = ImageUtils.decimalDegreesToExif(_dlugosc);
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitude);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitudeRef);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitude);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitudeRef);
            // saveAttributes rewrites the file. Nothing is stored until this call.
            exif.saveAttributes();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * <p>Gets user comments in exif header.</p>
     *
     * @return User comments
     */
    private String getExifDescription() {
        String description = null;
        try {
            ExifInterface exif = new ExifInterface(path);
            description = exif.getAttribute(ExifInterface.TAG_USER_COMMENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // "User comments" is treated as no description, matched ignoring case. The result is never
        // null.
        if (description == null || description.equalsIgnoreCase("User comments")) {
            return "";
        } else {
            return ImageUtils.escapeToUnicode(description);
        }
    }

    /**
     * <p>Sets user comments in exif header.</p>
     *
     * @param description User comments
     */
    private void setExifDescription(String description) {
        // Non-ASCII text is escaped so the tag holds only ASCII. getExifDescription reverses this.
        String escapedDescription = ImageUtils.unicodeToEscape(description);
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_USER_COMMENT, escapedDescription);
            exif.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>Creates thumbnail from stored thumbnail in exif header.</p>
     *
     * @return Exif thumbnail stored in photo file.
     * @throws IOException Exceptionto throw
     */
    private Bitmap getExifThumbnail(int reqWidth, int reqHeight) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        // Only reached after hasThumbnail() returned true, so the thumbnail bytes are expected to
        // be present.
        byte[] thumbnail = exif.getThumbnail();
        ImageUtils.Dimension d = getDimensions(thumbnail);
        int scaleFactor = getScaleFactor(d.getWidth(), d.getHeight(), reqWidth, reqHeight);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The decoder treats values of 1 or less as no scaling. Larger values are rounded down to
        // a power of two.
        options.inSampleSize = scaleFactor;
        return BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length, options);
    }

    /**
     * <p>Creates thumbnail from stored thumbnail in exif header and rotates it.</p>
     *
     * @param reqWidth  Output bitmap width
     * @param reqHeight Output bitmap height
     * @return Rotated exif thumbnail stored in photo file.
     * @throws IOException Exceptionto throw
     */
    private Bitmap getRotatedExifThumbnail(int reqWidth, int reqHeight) throws IOException {
        // The orientation of the main image is applied to the embedded thumbnail as well.
        int deg = getImageOrientationDegrees();
        Bitmap b = getExifThumbnail(reqWidth, reqHeight);
        return rotateBitmap(deg, b);
    }

    /**
     * <p>Creates bitmap from existing photo file.</p>
     *
     * @return Bitmap from photo file.
     */
    public Bitmap getBitmap() {
        // Full resolution, with no EXIF rotation applied.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * <p>Creates rotated bitmap from existing photo file.</p>
     *
     * @return Rotated bitmap from photo file.
     * @throws IOException Exceptionto throw
     */
    public Bitmap getRotatedBitmap() throws IOException {
        int deg = getImageOrientationDegrees();
        Bitmap b = BitmapFactory.decodeFile(path);
        return rotateBitmap(deg, b);
    }

    /**
     * <p>Creates scalled bitmap from existing photo file.</p>
     *
     * @param reqWidth  Output bitmap width
     * @param reqHeight Output bitmap height
     * @return Bitmap from scalled photo file.
     */
    public Bitmap getBitmap(int reqWidth, int reqHeight) {
        int scaleFactor = getScaleFactor(reqWidth, reqHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scaleFactor;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * <p>Creates rotated scalled bitmap from existing photo file.</p>
     *
     * @param reqWidth  Output bitmap width
     * @param reqHeight Output bitmap height
     * @return Bitmap from scalled photo file.
     * @throws IOException Exceptionto throw
     */
    public Bitmap getRotatedBitmap(int reqWidth, int reqHeight) throws IOException {
        int deg = getImageOrientationDegrees();
        Bitmap b = getBitmap(reqWidth, reqHeight);
        return rotateBitmap(deg, b);
    }

    /**
     * <p>Creates thumbnail from stored thumbnail in exif header or just load scalled photo file.</p>
     *
     * @param reqWidth  Output bitmap width
     * @param reqHeight Output bitmap height
     * @return Exif thumbnail stored in photo file or scalled photo file.
     * @throws IOException Exceptionto throw
     */
    public Bitmap getThumbnail(int reqWidth, int reqHeight) throws IOException {
        // Not rotated; see getRotatedThumbnail.
        return hasThumbnail()
                ? getExifThumbnail(reqWidth, reqHeight)
                : getBitmap(reqWidth, reqHeight);
    }

    /**
     * <p>Creates rotated thumbnail from stored thumbnail in exif header or just load scalled photo file.</p>
     *
     * @param reqWidth  Output bitmap width
     * @param reqHeight Output bitmap height
     * @return Rotated exif thumbnail stored in photo file or rotated scalled photo file.
     * @throws IOException Exceptionto throw
     */
    public Bitmap getRotatedThumbnail(int reqWidth, int reqHeight) throws IOException {
        return hasThumbnail()
                ? getRotatedExifThumbnail(reqWidth, reqHeight)
                : getRotatedBitmap(reqWidth, reqHeight);
    }

    /**
     * <p>Chechs if exif header have thumbnail tag.</p>
     *
     * @return True if attached thumbnail exists
     * @throws IOException Exceptionto throw
     */
    public boolean hasThumbnail() throws IOException {
        ExifInterface exif = new ExifInterface(path);
        return exif.hasThumbnail();
    }

    /**
     * <p>Saves bitmap in photo file.</p>
     *
     * @param bmp     Bitmap
     * @param quality Quality of output jpeg image
     * @throws IOException Exceptionto throw
     */
    public void setBitmap(Bitmap bmp, int quality) throws IOException {
        OutputStream fOut = new FileOutputStream(path);
        // JPEG quality ranges from 0 to 100. The file at path is overwritten.
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
        fOut.close();
    }

    /**
     * <p>Gets dimension from image file.</p>
     *
     * @return Photo file dimension
     */
    public ImageUtils.Dimension getDimensions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new ImageUtils.Dimension(options.outWidth, options.outHeight);
    }

    /**
     * <p>Gets dimension from image data.</p>
     *
     * @param image Input Image
     * @return Image dimension
     */
    private ImageUtils.Dimension getDimensions(byte[] image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, options);
        return new ImageUtils.Dimension(options.outWidth, options.outHeight);
    }

    /**
     * <p>Creates rotated bitmap.</p>
     *
     * @param degrees Rotation in degrees
     * @param bmp     Source image
     * @return Rotated bitmap
     */
    private Bitmap rotateBitmap(int degrees, Bitmap bmp) {
        Matrix m = new Matrix();
        m.preRotate(degrees);
        // For 90 or 270 degrees, width and height of the result are swapped. The true argument
        // enables filtering when transforming.
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
    }

    /**
     * <p>Gets scale factor from desired output bitmap dimensions.</p>
     *
     * @param imgWidth  Source image width
     * @param imgHeight Source image height
     * @param reqWidth  Output bitmap width
     * @param reqHeight Output bitmap height
     * @return Calculated scale factor
     */
    private int getScaleFactor(int imgWidth, int imgHeight, int reqWidth, int reqHeight) {
        // The smaller ratio keeps both decoded sides close to at least the requested size.
        // Example: 4000x3000 requested at 270x270 gives min(14, 11) = 11, which the decoder
        // reduces to 8 (500x375). reqWidth and reqHeight must be non-zero.
        return Math.min(imgWidth / reqWidth, imgHeight / reqHeight);
    }

    /**
     * <p>Gets scale factor from desired output bitmap dimensions.</p>
     *
     * @param reqWidth  Output bitmap width
     * @param reqHeight Output bitmap height
     * @return Calculated scale factor
     */
    private int getScaleFactor(int reqWidth, int reqHeight) {
        ImageUtils.Dimension d = getDimensions();
        return getScaleFactor(d.getWidth(), d.getHeight(), reqWidth, reqHeight);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order must match Photo(Parcel): path, name, description, checked flag.
        out.writeString(path);
        out.writeString(nameWithoutExtension);
        out.writeString(description);
        out.writeInt(isChecked ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
