package dalvenor.kamap.d3.rotationvectorcompass;

/** A 4x4 matrix of 16 floats, row by row as SensorManager gives it. */
public class Matrix4 {
	public float[] m = new float[16];

	public void set(float[] wartosci) {
		System.arraycopy(wartosci, 0, m, 0, 16);
	}
}
