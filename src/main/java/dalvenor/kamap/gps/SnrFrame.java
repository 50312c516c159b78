package dalvenor.kamap.gps;

import android.location.GpsSatellite;
import android.location.Location;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The satellite-and-fix frame of GpsOnline and GpsTrackerService (extra KEY_BYTE_ARRAY_DATA of
 * ACTION_NEW_DATA): time (long ms), latitude, longitude (double degrees), number of satellites
 * (int), then for each satellite its PRN (int) and SNR (float).
 */
public class SnrFrame {
	public static byte[] marshalSnrChangeFrame(ArrayList<GpsSatellite> satelity, Location polozenie, long czas) {
		ByteBuffer ramka = ByteBuffer.allocate(8 + 8 + 8 + 4 + satelity.size() * 8);
		ramka.putLong(czas);
		ramka.putDouble(polozenie.getLatitude());
		ramka.putDouble(polozenie.getLongitude());
		ramka.putInt(satelity.size());
		for (GpsSatellite s : satelity) {
			ramka.putInt(s.getPrn());
			ramka.putFloat(s.getSnr());
		}
		return ramka.array();
	}
}
