/*
 * Converts each rotation-vector reading straight into a rotation matrix for the delegate; accuracy
 * changes are ignored, so this path never calls onAccuracy.
 */
package dalvenor.kamap.d3.rotationvectorcompass;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** For TYPE_ROTATION_VECTOR: hands the rotation matrix of each reading to the delegate. */
public class RotationVectorListener implements SensorEventListener {
	private RotationUpdateDelegate delegate;
	/**
	 * One 16-float array is reused for every reading, so the matrix the delegate receives is
	 * overwritten by the next event.
	 */
	private float[] macierz = new float[16];

	public RotationVectorListener(RotationUpdateDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
			SensorManager.getRotationMatrixFromVector(macierz, event.values);
			delegate.onRotationUpdate(macierz);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
