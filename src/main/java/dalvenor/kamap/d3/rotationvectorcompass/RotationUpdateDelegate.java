package dalvenor.kamap.d3.rotationvectorcompass;

/** Receives the rotation matrix from MagAccelListener / RotationVectorListener. */
public interface RotationUpdateDelegate {
	/** newMatrix: 16 values, the rotation matrix of SensorManager.getRotationMatrix. */
	void onRotationUpdate(float[] newMatrix);

	/** The magnetometer reports low or unreliable accuracy: the compass needs calibration. */
	void onAccuracy();
}
