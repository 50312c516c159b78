package dalvenor.kamap.d3.rotationvectorcompass;

import android.hardware.SensorManager;
import android.view.Surface;

/**
 * The matrix is first remapped to the screen's rotation (x right, y up the screen, z out of it).
 * out[0]: heading in degrees (-180..180, 0 north, 90 east) of the screen's top edge when the
 * device lies flat, turning smoothly into the direction the back of the device faces when it is
 * held upright (the horizontal part of y - z).
 * out[1]: pitch in degrees of the direction the back of the device faces, with the sign of
 * SensorManager.getOrientation: 0 at the horizon, -90 looking straight down (device flat, screen
 * up), so -out[1] is 0..90 as D3Activity reads it.
 */
public class OrientationCalculatorImpl implements OrientationCalculator {
	private float[] macierz = new float[16];

	@Override
	public void getOrientation(Matrix4 rotationMatrix, int displayRotation, float[] out) {
		int osX = SensorManager.AXIS_X, osY = SensorManager.AXIS_Y;
		switch (displayRotation) {
		case Surface.ROTATION_90:
			osX = SensorManager.AXIS_Y; osY = SensorManager.AXIS_MINUS_X;
			break;
		case Surface.ROTATION_180:
			osX = SensorManager.AXIS_MINUS_X; osY = SensorManager.AXIS_MINUS_Y;
			break;
		case Surface.ROTATION_270:
			osX = SensorManager.AXIS_MINUS_Y; osY = SensorManager.AXIS_X;
			break;
		}
		SensorManager.remapCoordinateSystem(rotationMatrix.m, osX, osY, macierz);
		// rows: east, north, up; columns: the screen's x, y, z
		out[0] = (float) Math.toDegrees(Math.atan2(macierz[1] - macierz[2], macierz[5] - macierz[6]));
		out[1] = (float) -Math.toDegrees(Math.asin(Math.max(-1f, Math.min(1f, macierz[10]))));
	}
}
