package dalvenor.kamap.spolecznosciowe;

import android.content.Context;

import dalvenor.kamap.sciezka.c_komputer;
import dalvenor.kamap.sciezka.c_sciezka;

/**
 * <p>Base class for trace statistics (distance, duration, average speed).</p>
 */
public class PathStats {

	/**
	 * Kilometre unit
	 */
	public static final String UNIT_KM = "km";
	/**
	 * getDistance and getDuration match units after toLowerCase, so these values must stay
	 * lowercase. "m" means metres for distance but minutes for duration. UNIT_H and UNIT_MS are
	 * accepted by neither method.
	 */
	public static final String UNIT_M = "m";
	public static final String UNIT_S = "s";
	public static final String UNIT_H = "h";
	public static final String UNIT_MS = "m/s";
	private double baseDistanceMeters = 0d;
	private int baseDurationSeconds = 0;

	/**
	 * <p>Constructs new instance with statistics calculated from the given path.</p>
	 *
	 * @param c Context
	 * @param db Path to calculate statistics for
	 */
	public PathStats(Context c, c_sciezka db) {
        c_komputer komputer = new c_komputer(c,db);
        komputer.licz_dlugosc();
        // cala_odleglosc is read after licz_dlugosc(), which is taken as the total path length in
        // metres.
        baseDistanceMeters = komputer.cala_odleglosc;
        
        int wyn = (int) (komputer.czas_koncza - komputer.czas_poczatku);
        // The difference is treated as milliseconds. abs makes the order of the two timestamps
        // irrelevant. Example: 5,430,000 ms gives 5430 s.
        baseDurationSeconds = Math.abs(wyn)/1000;
	}

	/**
	 * <p>Gets distance with specified unit.</p>
	 *
	 * @param unitOfMeasure
	 *            Unit of measure, available units are km and m
	 * @return Value of distance in specified units
	 */
	public double getDistance(String unitOfMeasure) {
		unitOfMeasure = unitOfMeasure.toLowerCase();
		if (unitOfMeasure.equals(UNIT_KM)) {
			return baseDistanceMeters / 1000d;
		} else if (unitOfMeasure.equals(UNIT_M)) {
			return baseDistanceMeters;
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * <p>Gets duration with specified unit.</p>
	 *
	 * @param unitOfMeasure
	 *            Unit of measure, available units are m and s
	 * @return Value of duration in specified units
	 */
	public double getDuration(String unitOfMeasure) {
		unitOfMeasure = unitOfMeasure.toLowerCase();
		if (unitOfMeasure.equals(UNIT_S)) {
			return baseDurationSeconds;
		} else if (unitOfMeasure.equals(UNIT_M)) {
			// Fractional minutes are kept: 5430 s gives 90.5, and 30 s gives 0.5.
			return baseDurationSeconds / 60d;
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * <p>Gets integer part of duration expressed in hours.</p>
	 *
	 * @return Hours part
	 */
	public int getDurationHoursPart() {
		return baseDurationSeconds / 3600;
	}

	/**
	 * <p>Gets integer part of duration expressed in minutes insufficient to make an hour.</p>
	 *
	 * @return Minutes part
	 */
	public int getDurationMinutesPart() {
		// Example: 5430 s gives 1 h, then (5430 - 3600) / 60 = 30 min, and 30 s remain.
		return (baseDurationSeconds - (getDurationHoursPart() * 3600)) / 60;
	}

	/**
	 * <p>Gets integer part of duration expressed in seconds insufficient to make a minute.</p>
	 *
	 * @return Seconds part
	 */
	public int getDurationSecondsPart() {
		return baseDurationSeconds - (getDurationHoursPart() * 3600) - (getDurationMinutesPart() * 60);
	}

	/**
	 * <p>Gets average speed calculated as quotient of total distance to total duration.</p>
	 *
	 * @param distanceUnitOfMeasure
	 *            Unit of measure, see {@linkplain #getDistance(String)}
	 * @param durationUnitOfMeasure
	 *            Unit of measure, see {@linkplain #getDuration(String)}
	 * @return Value of average speed in distanceUnitOfMeasure / durationUnitOfMeasure
	 */
	public double getAverageSpeed(String distanceUnitOfMeasure, String durationUnitOfMeasure) {
		double durationMeasured = getDuration(durationUnitOfMeasure);
		// A zero duration returns 0 instead of dividing by zero.
		if (durationMeasured <= 0d) {
			return 0d;
		}
		return getDistance(distanceUnitOfMeasure) / durationMeasured;
	}
}
