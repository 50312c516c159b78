package dalvenor.kamap.spolecznosciowe;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * <p>Collection of low level image utilities.</p>
 */
public final class ImageUtils {

	/**
	 * Thumbnail size in dp.
	 */
	public static final float THUMBNAIL_SIZE_DP = 90;

	private enum ParseState {
		NORMAL, ESCAPE, UNICODE_ESCAPE
	}


	/**
	 * Indexed by a 4-bit nibble (0-15). The digits are uppercase; escapeToUnicode accepts either
	 * case, so round trips still work.
	 */
	public static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

	/**
	 * To se nie instancjonuje
	 */
	private ImageUtils() {
	}

	/**
	 * <p>Scans photo directory for image files.</p>
	 *
	 * @return List of {@linkplain Photo} objects (photos list data).
	 */
	public static ArrayList<Photo> getPhotoListData() {
		ArrayList<Photo> photoList = new ArrayList<Photo>();
		try {
			// The directory is created first so that a first run lists an empty folder.
			if (!Constant.PHOTO_DIR.exists()) {
				Constant.PHOTO_DIR.mkdirs();
			}

			FileFilter fileFilter = new FileFilter() {
						@Override
						public boolean accept(File pathname) {
							ExtendedFile fileExt = new ExtendedFile(pathname); 
							// Zero-length files are skipped so that partly written or empty images
							// never become Photo items.
							if (fileExt.length() <= 0) { 
								return false; 
							} 
							// The extension is lowercased before lookup, so the entries in
							// Constant.IMAGE_EXTENSIONS must be lowercase and in the same form
							// that getExtension returns.
							String ext = fileExt.getExtension().toLowerCase(); 
							return Arrays.asList(Constant.IMAGE_EXTENSIONS).contains(ext);
						} }; 
 
			// listFiles returns null when the directory cannot be read or is not a directory,
			// hence the null check below.
			File[] photoDirListing = Constant.PHOTO_DIR.listFiles(fileFilter);

			if (photoDirListing != null) {
				// sortowanie od najnowszych
				Arrays.sort(photoDirListing, new Comparator<File>() {
							public int compare(File f1, File f2) {
								// Arguments are reversed (f2 before f1), giving descending
								// lastModified order: newest first.
								return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
							}
						});

				for (File photoFile : photoDirListing) {
					photoList.add(new Photo(photoFile));
				}
			}
		} catch (Throwable t) {
			// Any failure is swallowed. The caller gets the photos added so far, possibly none,
			// and never null.
			t.printStackTrace();
		}

		return photoList;
	}

	/**
	 * <p>Converts dp units to pixel units.</p>
	 *
	 * @param dp
	 *            Value in dp
	 * @return Value in pixels
	 */
	public static int convertDpToPixels(float dp) {
		Resources resources = Resources.getSystem();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// 160 dpi is the baseline density. At 480 dpi, THUMBNAIL_SIZE_DP 90 gives 90 * 3 = 270 px.
		float px = dp * (metrics.densityDpi / 160f);
		// Adding 0.5 before truncating rounds non-negative values to the nearest pixel: 269.6
		// becomes 270.
		return (int) (px + .5f);
	}

	/**
	 * <p>Converts pixel units to dp units.</p>
	 *
	 * @param px
	 *            Value in pixels
	 * @return Value in dp
	 */
	public static float convertPixelsToDp(int px) {
		Resources resources = Resources.getSystem();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// No rounding here. At 480 dpi, 270 px gives 90.0 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * <p>Converts decimal degrees to EXIF gps coordinate strings.</p>
	 *
	 * @param decimal
	 *            Value in decimal degrees
	 * @return Value in EXIF format
	 */
	public static String decimalDegreesToExif(double decimal) {
		// The sign is dropped. Callers write the hemisphere separately as an N/S/E/W ref.
		double positive = Math.abs(decimal);
		int degrees = (int) positive;
		int minutes = (int) (positive * 60) % 60;
		long denominator = (long) Math.pow(10, 6);
		// Seconds carry 6 decimals as a rational. Example: 52.2297 gives
		// 52/1,13/1,46920000/1000000 (46.92 s).
		long seconds = Math.round(positive * 3600 % 60 * denominator);
		return degrees + "/1," + minutes + "/1," + seconds + "/" + denominator;
	}

	/**
	 * <p>Converts EXIF gps coordinate string ref to numeric value.</p>
	 *
	 * @param ref
	 *            Value of ref
	 * @param gps
	 *            Value of gps coordinate
	 * @return Value of ref and gps in a single number
	 */
	public static double exifToDecimalDegrees(String ref, String gps) {
		double decimal = 0d;
		int factor = 0;

		// Only N, E, S and W are accepted, in any case. Anything else throws.
		if (ref.compareToIgnoreCase("N") == 0 ||
				ref.compareToIgnoreCase("E") == 0) {
			factor = 1;
		} else if (ref.compareToIgnoreCase("S") == 0 ||
				ref.compareToIgnoreCase("W") == 0) {
			factor = -1;
		} else {
			throw new IllegalArgumentException("Malformed ref string");
		}

		// Splitting on every non-digit turns "52/1,13/1,46920000/1000000" into
		// numerator/denominator pairs. The divisors are 1, 60 and 3600, so the result is 52 +
		// 13/60 + 46.92/3600 = 52.2297.
		String[] parts = gps.split("[\\D]");
		int nominator, denominator;
		int multiplier = 1;

		// Pairs are read two parts at a time. A trailing unpaired part is ignored.
		for (int i = 0; i < parts.length / 2; i++) {
			nominator = Integer.parseInt(parts[i * 2]);
			denominator = Integer.parseInt(parts[i * 2 + 1]);
			decimal += (double) nominator / (double) denominator / multiplier;
			multiplier *= 60;
		}

		decimal *= factor;
		return decimal;
	}

	/**
	 * <p>Replace from escape sequences to unicode characters.</p>
	 *
	 * @param input
	 *            String with escaped sequences
	 * @return Converted string
	 */
	public static String escapeToUnicode(String input) {
		char[] resultBuffer = new char[input.length()];
		char ch = ' ';
		ParseState state = ParseState.NORMAL;
		int codepoint = 0;
		int codepointCount = 0;
		int copyPosition = 0;
		for (int i = 0; i < input.length(); i++) {
			ch = input.charAt(i);

			if (state == ParseState.ESCAPE) {
				if (ch == 'u') {
					state = ParseState.UNICODE_ESCAPE;
					codepoint = 0;
				} else // an unhandled escape sequence, just copy what we
						// already have
				{
					state = ParseState.NORMAL;
					resultBuffer[copyPosition++] = '\\';
					resultBuffer[copyPosition++] = ch;
				}
			} else if (state == ParseState.UNICODE_ESCAPE) {
				if (ch >= '0' && ch <= '9') {
					codepoint = (codepoint << 4) + ch - '0';
				} else if (ch >= 'a' && ch <= 'f') {
					codepoint = (codepoint << 4) + 10 + ch - 'a';
				} else if (ch >= 'A' && ch <= 'F') {
					codepoint = (codepoint << 4) + 10 + ch - 'A';
				} else {
					throw new IllegalArgumentException("Malformed unicode escape");
				}

				// After exactly four hex digits the char is emitted. An escape cut short at the
				// end of input emits nothing.
				if (++codepointCount == 4) {
					state = ParseState.NORMAL;
					resultBuffer[copyPosition++] = (char) codepoint;
					codepointCount = 0;
				}
			} else {
				if (ch == '\\') {
					state = ParseState.ESCAPE;
				} else {
					resultBuffer[copyPosition++] = ch;
				}
			}
		}

		if (state == ParseState.ESCAPE) {
			// a lone backslash at the end of the string is copied as is
			resultBuffer[copyPosition++] = ch;
		}

		// convert to a string, any unicode characters will now display properly
		return new String(resultBuffer, 0, copyPosition);
	}

	/**
	 * <p>Replace from unicode characters to escape sequences.</p>
	 *
	 * @param input
	 *            String with unicode characters
	 * @return Converted string
	 */
	public static String unicodeToEscape(String input) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char ch = (char) input.charAt(i);
			if (ch >> 7 > 0) {
				sb.append("\\u");
				sb.append(HEX_ARRAY[ch >> 12 & 0x0F]);
				sb.append(HEX_ARRAY[ch >> 8 & 0x0F]);
				sb.append(HEX_ARRAY[ch >> 4 & 0x0F]);
				sb.append(HEX_ARRAY[ch & 0x0F]);
			} else {
				sb.append(ch);
			}
		}

		return sb.toString();
	}

	/**
	 * <p>Class for dimension.</p>
	 */
	public static class Dimension {
		/**
		 * Immutable once constructed; no setters.
		 */
		private int width;
		private int height;

		public Dimension(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return this.width;
		}

		public int getHeight() {
			return this.height;
		}
	}
}
