/*
 * Turns accelerometer and magnetometer readings into one rotation matrix for the delegate. Each
 * event replaces the stored copy of its own sensor's values. Once both sensors have reported,
 * every later event recomputes the matrix and passes it on. A low or unreliable magnetometer
 * accuracy is reported separately through onAccuracy.
 */
package dalvenor.kamap.d3.rotationvectorcompass;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Registered for TYPE_ACCELEROMETER and TYPE_MAGNETIC_FIELD: keeps the last reading of each and
 * hands their rotation matrix to the delegate.
 */
public class MagAccelListener implements SensorEventListener {
	private RotationUpdateDelegate delegate;
	private float[] grawitacja;
	private float[] pole_magnetyczne;
	/**
	 * The same array is filled and handed to the delegate on every update, so its contents change
	 * with the next event.
	 */
	private float[] macierz = new float[16];

	public MagAccelListener(RotationUpdateDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Events from any other sensor type return here and leave both stored readings untouched.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) grawitacja = event.values.clone();
		else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) pole_magnetyczne = event.values.clone();
		else return;
		// Nothing is sent until both sensors have reported once, or when getRotationMatrix returns
		// false for the current pair.
		if (grawitacja != null && pole_magnetyczne != null
				&& SensorManager.getRotationMatrix(macierz, null, grawitacja, pole_magnetyczne)) {
			delegate.onRotationUpdate(macierz);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD
				&& (accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE || accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW)) {
			delegate.onAccuracy();
		}
	}
}
