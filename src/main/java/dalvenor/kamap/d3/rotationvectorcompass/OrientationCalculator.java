package dalvenor.kamap.d3.rotationvectorcompass;

/** Turns a rotation matrix into the heading and pitch of the device, in degrees. */
public interface OrientationCalculator {
	/**
	 * displayRotation: Display.getRotation() (Surface.ROTATION_*). out[0] heading, out[1] pitch,
	 * in degrees; see OrientationCalculatorImpl.
	 */
	void getOrientation(Matrix4 rotationMatrix, int displayRotation, float[] out);
}
