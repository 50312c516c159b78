/*
 * Static helpers for the photo list. They collect image files from the photo directory, newest
 * first, and convert between dp and pixels using the system display density. They also convert
 * coordinates between decimal degrees and the Exif rational text form, and turn non-ASCII
 * characters into backslash escape sequences and back again. The class cannot be instantiated, and
 * the helpers keep no state beyond the constant hex digit table.
 */
package dalvenor.kamap.wycieczki.lista_wycieczek;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public final class ImageUtils {
    public static final float THUMBNAIL_SIZE_DP = 90;
    /**
     * Uppercase hex digits indexed by a 4-bit value; used by unicodeToEscape.
     */
    public static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    // Suppress default constructor for noninstantiability
    private ImageUtils() { }

    /**
     * Inner static class used for bundling image sizes.
     */
    public static class Dimension {
        private int width;
        private int height;

        public Dimension(int mWidth, int mHeight){
            this.width = mWidth;
            this.height = mHeight;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Creates the photo directory if it is missing, then lists the non-empty files whose
     * lower-cased extension appears in Constant.IMAGE_EXTENSIONS, newest modification time first.
     * A null from listFiles yields an empty list. Any Throwable is printed, and the photos
     * collected so far are returned.
     */
    public static ArrayList<Photo> getPhotoListData(){
        final ArrayList<Photo> photos = new ArrayList<>();

        try{
            if(! Constant.PHOTO_DIR.exists())
            {
                Constant.PHOTO_DIR.mkdirs();
            }
            FileFilter imageFilter = new FileFilter() {
                @Override
                public boolean accept(File file) {
                    final ExtendedFile f = new ExtendedFile(file);

                    if (f.length() <= 0)
                        return false;

                    // Lower-cased before the lookup, and contains uses equals, so IMAGE_EXTENSIONS
                    // entries must be lower case to match.
                    String extension = f.getExtension().toLowerCase();

                    return Arrays.asList(Constant.IMAGE_EXTENSIONS).contains(extension);
                }
            };
            File[] files = Constant.PHOTO_DIR.listFiles(imageFilter);

            if(files != null){
                Arrays.sort(files, new Comparator<File>(){
                    @Override
                    public int compare(File f1, File f2){
                        // The arguments are swapped (f2 against f1) to sort by descending
                        // lastModified.
                        return Long.valueOf(f2.lastModified())
                                   .compareTo(f1.lastModified());
                    }
                });

                for(File file: files)
                    photos.add(new Photo(file));
            }
        }catch(Throwable e){
            e.printStackTrace();
        }

        return photos;
    }

    /**
     * Converts a given value from dp to pixels.
     *
     * @param dp The value as float to convert.
     * @return The calculated pixel value as int.
     */
    public static int convertDpToPixels(float dp){
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Example: a densityDpi of 480 against the default 160 gives a factor of 3, so 90 dp is
        // 270 px. Adding 0.5 before the int cast rounds positive values to the nearest pixel.
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);

        return (int) (0.5f + px);
    }

    /**
     * Converts a given value from pixels to dp.
     *
     * @param px The value as int to convert.
     * @return The calculated dp value as float.
     */
    public static float convertPixelsToDp(int px){
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

        // The inverse of convertDpToPixels, without rounding: 270 px at 480 dpi gives 90.0 dp.
        return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Converts decimal longitude or latitude to Exif representation.
     *
     * @param decimalDegree Longitude or latitude as decimal number.
     * @return Longitude or latitude as Exif format (deg/1,min/1,sec/10^6).
     */
    public static String decimalDegreesToExif(double decimalDegree){
        // The sign is dropped, so the hemisphere must be carried in a separate ref value. Example:
        // 50.5125 gives degree 50, minute 3030 % 60 = 30, and seconds 181845 % 60 = 45, scaled to
        // 45000000. The result is 50/1,30/1,45000000/1000000.
        final double absDecimalDegree = Math.abs(decimalDegree);
        final int degree = (int) absDecimalDegree;
        final int minute = (int) (absDecimalDegree * 60) % 60;
        final long secondDenom = (long) Math.pow(10, 6);
        final long secondNom = Math.round(3600 * absDecimalDegree % 60 * secondDenom);

        return degree + "/1," + minute + "/1," + secondNom + "/" + secondDenom;
    }

    /**
     * Reads rational pairs separated by any non-digit and sums nom/denom with divisors 1, 60 and
     * 3600. Example: ref N with 50/1,30/1,45000000/1000000 gives 50 + 30/60 + 45/3600 = 50.5125. A
     * ref of S or W negates the result, and any other ref throws IllegalArgumentException.
     */
    public static double exifToDecimalDegrees(String ref, String degMinSec){
        int factor;

        if (ref.compareToIgnoreCase("N") == 0 || ref.compareToIgnoreCase("E") == 0)
            factor = 1;
        else if (ref.compareToIgnoreCase("S") == 0 || ref.compareToIgnoreCase("W") == 0)
            factor = -1;
        else
            throw new IllegalArgumentException("Malformed ref string");

        String[] degMinSecs = degMinSec.split("[\\D]");
        double decimalDegree = 0d;
        int timesTen = 1;

        // Pairs are read in order, and an odd trailing piece is ignored. Each piece goes through
        // Integer.parseInt, so it must be a non-empty number that fits in an int.
        for (int i = 0; i < degMinSecs.length / 2; i++){
            int nom = Integer.parseInt(degMinSecs[i * 2]);
            int denom = Integer.parseInt(degMinSecs[i * 2 + 1]);

            decimalDegree += ((double) nom) / denom / timesTen;
            // The divisor grows by a factor of 60 per pair, stepping from degrees to minutes to
            // seconds.
            timesTen *= 60;
        }

        return decimalDegree * factor;
    }

    /**
     * Decodes escapes: a backslash followed by the letter u and four hex digits becomes that
     * single char, and a backslash before any other char is copied along with that char. Example:
     * the chars a, backslash, u, 0, 0, e, 9 decode to a followed by char 0xE9. A non-hex char
     * among the four throws IllegalArgumentException, and an escape cut off by the end of the
     * string is dropped.
     */
    public static String escapeToUnicode(String s){
        ParseState state = ParseState.NORMAL;
        StringBuilder sb = new StringBuilder();
        int lastCodePoint = 0;
        int unicodeChars = 0;
        char c = ' ';

        for (int i = 0; i < s.length(); i++){
            c = s.charAt(i);

            if (state == ParseState.ESCAPE){
                if (c == 'u'){
                    state = ParseState.UNICODE_ESCAPE;
                    lastCodePoint = 0;
                }else{
                    sb.append('\\');
                    sb.append(c);
                    state = ParseState.NORMAL;
                }
            }else if (state == ParseState.UNICODE_ESCAPE){
                // Each hex digit shifts the value four bits left before being added, so the digits
                // 0, 0, e, 9 build 0xE9 = 233.
                if (c >= '0' && c <= '9')
                    lastCodePoint = (lastCodePoint << 4) + (c - '0');
                else if (c >= 'a' && c <= 'f')
                    lastCodePoint = (lastCodePoint << 4) + 10 + (c - 'a');
                else if (c >= 'A' && c <= 'F')
                    lastCodePoint = (lastCodePoint << 4) + 10 + (c - 'A');
                else
                    throw new IllegalArgumentException("Malformed unicode escape");

                unicodeChars++;

                if (unicodeChars == 4){
                    sb.append((char) lastCodePoint);
                    state = ParseState.NORMAL;
                    unicodeChars = 0;
                }
            }else{
                if (c == '\\')
                    state = ParseState.ESCAPE;
                else
                    sb.append(c);
            }
        }

        // A string ending in a lone backslash keeps that backslash, since c still holds the last
        // char read.
        if (state == ParseState.ESCAPE)
            sb.append(c);

        return sb.toString();
    }

    /**
     * Every char above 127 becomes a backslash, the letter u and four uppercase hex digits of its
     * UTF-16 value; for example, 0xE9 gives 00E9. The two chars of a surrogate pair are written
     * separately. Backslashes already in the input are copied unchanged.
     */
    public static String unicodeToEscape(String s){
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < s.length(); i++){
            char c = s.charAt(i);

            // c >> 7 is non-zero exactly for values of 128 and up.
            if (c >> 7 > 0){
                sb.append("\\u");
                sb.append(HEX_ARRAY[(c >> 12) & 0x0F]);
                sb.append(HEX_ARRAY[(c >> 8) & 0x0F]);
                sb.append(HEX_ARRAY[(c >> 4) & 0x0F]);
                sb.append(HEX_ARRAY[c & 0x0F]);
            }else
                sb.append(c);
        }

        return sb.toString();
    }

    /**
     * NORMAL copies chars, ESCAPE follows a backslash, and UNICODE_ESCAPE collects four hex
     * digits.
     */
    private enum ParseState{
        NORMAL, ESCAPE, UNICODE_ESCAPE
    }
}
