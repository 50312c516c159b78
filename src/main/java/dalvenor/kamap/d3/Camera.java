/*
 * Keeps an orbit camera for an OpenGL ES scene: an eye point pos circles a pivot pv at radius R,
 * with angleXY turning it around the vertical axis and angleYZ tilting it away from that axis,
 * both in units of half a turn. Touch and button handlers only set byte flags or shift pv through
 * Move. Each frame Look applies every set flag in a fixed order, scales the points and passes eye
 * and pivot to gluLookAt. The helper point moveDirVec sits 0.1 from pv horizontally and gives the
 * heading used for walking and dragging. Border checks tell the caller when pv nears the edge of
 * the current cluster range or of the whole map.
 */
package dalvenor.kamap.d3;

import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL10;

public class Camera {
	private float TangleXY;
	private float TangleYZ;

	float rotateSpeed;
	float rotateSpeedHorizontal;
	float rotateSpeedVertical;

	int scrW;
	int scrH;
	
	float[] tvup;
	float[] vrot;

	/**
	 * Per-step translation, recomputed from pv minus moveDirVec divided by moveDivider.
	 * moveDivider starts at 0, and float division by zero gives infinity or NaN, so SetMoveDiv
	 * needs a nonzero value before any walking or dragging.
	 */
	float[] move = new float[2];
	/**
	 * Divisor used by the Start...Slow methods: a rotateSpeed of 0.03 becomes 0.01 per frame.
	 */
	float rotateSpeedSlowFrac = 3;

	float[] moveVector = new float[2];
	float touchX;
	float touchY;
	public boolean moveStarted;
	/**
	 * Each motion flag is 1 while active and 0 otherwise; Look tests only for 1, so a held action
	 * applies once per frame until its Stop method clears it.
	 */
	byte FWRD = 0;
	byte BCKWRD = 0;
	byte RLFT = 0;
	byte RRGHT = 0;
	byte ZOOM = 0;
	byte ZOOMOUT = 0;
	byte MOVU = 0;
	byte MOVD = 0;
	byte MVLEFT = 0;
	byte MVRIGHT = 0;
	byte ROTUP = 0;
	byte ROTDOWN = 0;
	float moveUpDownFactor = 0.5f;

	/**
	 * Pivot the camera looks at. It is the caller's array itself, not a copy, so Forward, Backward
	 * and Move write into the caller's values and GetPosition hands the live array back.
	 */
	public float[] pv;
	float[] tempPV;

	private float angleXY;
	private float angleYZ;
	/**
	 * R is the current eye-to-pivot distance; BR is the base radius from the constructor or
	 * SetRadius, from which the vertical rotations rebuild R.
	 */
	float R;
	float BR;
	float[] vup;
	float moveDivider;
	float BASE_SCALE;
	float SCALE;
	float zoomSpeed;
	float[] vpos;

	float[] pos;
	float[] tpos;
	public float[] tpv;
	float[] moveDirVec;
	float[] VmoveDirVec;

	public float pvForMove[];

	public float mapGlobalMinX;
	public float mapGlobalMaxX;
	public float mapGlobalMinY;
	public float mapGlobalMaxY;

	/**
	 * Controls how much R shrinks as the camera tilts: R = BR * (1 - angleYZ * udRModif). A value
	 * of 0 keeps R equal to BR apart from the cubic term.
	 */
	float udRModif = 0f;

	public Camera(float[] pv, float angleXY, float angleYZ, float R,
			float[] vup, float BASE_SCALE, float SCALE) {
		this.pv = pv;
		this.tempPV = new float[3];
		this.angleXY = angleXY;
		this.angleYZ = angleYZ;
		this.R = R;
		this.BR = R;
		this.vup = vup;
		this.moveDivider = 0;
		this.BASE_SCALE = BASE_SCALE;
		this.SCALE = SCALE;
		this.zoomSpeed = 0.08f;
		vpos = new float[3];
		pos = new float[3];
		tpos = new float[3];
		tpv = new float[3];
		moveDirVec = new float[3];
		VmoveDirVec = new float[3];

		// The global bounds start as the single pivot point, so EndOfMap reports true for that
		// point while borderSize is positive, until SetMoveBorderGLOBAL sets real limits.
		mapGlobalMinX = this.pv[0];
		mapGlobalMaxX = this.pv[0];
		mapGlobalMinY = this.pv[1];
		mapGlobalMaxY = this.pv[1];

		// Edge margin for the border tests, growing with the radius: R = 1 gives 0.01 + 2/9, about
		// 0.232. SetRadius later uses a slightly different formula.
		this.borderSize = 0.01f + this.R * 2 / 9;

		// Spherical offset of the eye from the pivot, with both angles multiplied by PI so 1.0 is
		// half a turn; angleYZ = 0.25, angleXY = 0 and R = 1 give about (0.707, 0, 0.707).
		vpos[0] = this.R * (float) Math.sin(this.angleYZ * Math.PI)
				* (float) Math.cos(this.angleXY * Math.PI);
		vpos[1] = this.R * (float) Math.sin(this.angleYZ * Math.PI)
				* (float) Math.sin(this.angleXY * Math.PI);
		vpos[2] = this.R * (float) Math.cos(this.angleYZ * Math.PI);
		pos[0] = this.pv[0] + vpos[0];
		pos[1] = this.pv[1] + vpos[1];
		pos[2] = this.pv[2] + vpos[2];

		// Horizontal vector of length 0.1 at angle angleXY - 1, opposite the eye's horizontal
		// offset. sin(PI/2) is 1 and cos(PI/2) is nearly 0, so z is about 0. For angleXY = 0 it is
		// about (-0.1, 0, 0), making pv - moveDirVec point toward the eye's side.
		VmoveDirVec[0] = 0.1f * (float) Math.sin(Math.PI / 2)
				* (float) Math.cos((this.angleXY - 1) * Math.PI);
		VmoveDirVec[1] = 0.1f * (float) Math.sin(Math.PI / 2)
				* (float) Math.sin((this.angleXY - 1) * Math.PI);
		VmoveDirVec[2] = 0.1f * (float) Math.cos(Math.PI / 2);
		moveDirVec[0] = this.pv[0] + VmoveDirVec[0];
		moveDirVec[1] = this.pv[1] + VmoveDirVec[1];
		moveDirVec[2] = this.pv[2] + VmoveDirVec[2];
	}

	public void setRotateUDRadiusModif(float f) {
		udRModif = f;
	}

	private int numerPow = 0;

	/**
	 * Below 4 the vertical rotations and SetRadius add angleYZ cubed to R; 4 or more leaves that
	 * term out.
	 */
	public void setNumerPowiekszenia(int n) {
		numerPow = n;
	}

	/**
	 * Decreases angleYZ while it is above 0.1, so it can end one step below 0.1. pos is recomputed
	 * from pv, which discards MoveUP, MoveDOWN or SetAltitude height changes. Example: BR = 2,
	 * udRModif = 0.5, angleYZ reaching 0.3 gives R = 2 * 0.85 = 1.7, plus 0.027 when numerPow < 4,
	 * so 1.727.
	 */
	public void RotateUP() {
		if (this.angleYZ > 0.1f) {
			this.angleYZ -= rotateSpeedVertical;
			this.R = this.BR * (1.0f - (float) this.angleYZ * udRModif);
			if (numerPow < 4 && this.angleYZ > 0.1f) {
				this.R += this.angleYZ * this.angleYZ * this.angleYZ;
			}
			vpos[0] = this.R * (float) Math.sin(this.angleYZ * Math.PI)
					* (float) Math.cos(this.angleXY * Math.PI);
			vpos[1] = this.R * (float) Math.sin(this.angleYZ * Math.PI)
					* (float) Math.sin(this.angleXY * Math.PI);
			vpos[2] = this.R * (float) Math.cos(this.angleYZ * Math.PI);
			pos[0] = this.pv[0] + vpos[0];
			pos[1] = this.pv[1] + vpos[1];
			pos[2] = this.pv[2] + vpos[2];
		}
	}

	/**
	 * Mirror of RotateUP with the upper bound 0.4, so angleYZ stays roughly between 0.1 and 0.4,
	 * give or take one step; R is rebuilt the same way.
	 */
	public void RotateDOWN() {
		if (this.angleYZ < 0.4f) {
			this.angleYZ += rotateSpeedVertical;
			this.R = this.BR * (1.0f - (float) this.angleYZ * udRModif);
			if (numerPow < 4 && this.angleYZ > 0.1f) {
				this.R += this.angleYZ * this.angleYZ * this.angleYZ;
			}
			vpos[0] = this.R * (float) Math.sin(this.angleYZ * Math.PI)
					* (float) Math.cos(this.angleXY * Math.PI);
			vpos[1] = this.R * (float) Math.sin(this.angleYZ * Math.PI)
					* (float) Math.sin(this.angleXY * Math.PI);
			vpos[2] = this.R * (float) Math.cos(this.angleYZ * Math.PI);
			pos[0] = this.pv[0] + vpos[0];
			pos[1] = this.pv[1] + vpos[1];
			pos[2] = this.pv[2] + vpos[2];
		}
	}

	/**
	 * Shifts pv, pos and moveDirVec by the same vector, so the view angles, R and the heading
	 * helper stay attached to the pivot. The step is 0.1 / moveDivider long and points along the
	 * eye's horizontal offset from pv; z is not touched.
	 */
	private void Forward() {

		move[0] = (pv[0] - moveDirVec[0]) / moveDivider;
		move[1] = (pv[1] - moveDirVec[1]) / moveDivider;

		pv[0] += move[0];
		pv[1] += move[1];

		pos[0] += move[0];
		pos[1] += move[1];

		moveDirVec[0] += move[0];
		moveDirVec[1] += move[1];
	}

	private void Backward() {

		// pv - moveDirVec is read before anything changes, so one Backward exactly reverses one
		// Forward.
		move[0] = (pv[0] - moveDirVec[0]) / moveDivider;
		move[1] = (pv[1] - moveDirVec[1]) / moveDivider;
		pv[0] -= move[0];
		pv[1] -= move[1];

		pos[0] -= move[0];
		pos[1] -= move[1];

		moveDirVec[0] -= move[0];
		moveDirVec[1] -= move[1];
	}

	/**
	 * angleXY has no limit here. The eye offset and heading helper are recomputed around the
	 * unchanged pivot with the current R, so a zoomed distance survives horizontal turns.
	 */
	private void RotateLeft() {
		this.angleXY -= rotateSpeedHorizontal;

		vpos[0] = this.R * (float) Math.sin(this.angleYZ * Math.PI)
				* (float) Math.cos(this.angleXY * Math.PI);
		vpos[1] = this.R * (float) Math.sin(this.angleYZ * Math.PI)
				* (float) Math.sin(this.angleXY * Math.PI);
		vpos[2] = this.R * (float) Math.cos(this.angleYZ * Math.PI);

		pos[0] = this.pv[0] + vpos[0];
		pos[1] = this.pv[1] + vpos[1];
		pos[2] = this.pv[2] + vpos[2];

		VmoveDirVec[0] = 0.1f * (float) Math.sin(Math.PI / 2)
				* (float) Math.cos((this.angleXY - 1) * Math.PI);
		VmoveDirVec[1] = 0.1f * (float) Math.sin(Math.PI / 2)
				* (float) Math.sin((this.angleXY - 1) * Math.PI);
		VmoveDirVec[2] = 0.1f * (float) Math.cos(Math.PI / 2);
		moveDirVec[0] = this.pv[0] + VmoveDirVec[0];
		moveDirVec[1] = this.pv[1] + VmoveDirVec[1];
		moveDirVec[2] = this.pv[2] + VmoveDirVec[2];
	}

	private void RotateRight() {
		// Same as RotateLeft with angleXY increasing.
		this.angleXY += rotateSpeedHorizontal;

		vpos[0] = this.R * (float) Math.sin(this.angleYZ * Math.PI)
				* (float) Math.cos(this.angleXY * Math.PI);
		vpos[1] = this.R * (float) Math.sin(this.angleYZ * Math.PI)
				* (float) Math.sin(this.angleXY * Math.PI);
		vpos[2] = this.R * (float) Math.cos(this.angleYZ * Math.PI);

		pos[0] = this.pv[0] + vpos[0];
		pos[1] = this.pv[1] + vpos[1];
		pos[2] = this.pv[2] + vpos[2];

		VmoveDirVec[0] = 0.1f * (float) Math.sin(Math.PI / 2)
				* (float) Math.cos((this.angleXY - 1) * Math.PI);
		VmoveDirVec[1] = 0.1f * (float) Math.sin(Math.PI / 2)
				* (float) Math.sin((this.angleXY - 1) * Math.PI);
		VmoveDirVec[2] = 0.1f * (float) Math.cos(Math.PI / 2);
		moveDirVec[0] = this.pv[0] + VmoveDirVec[0];
		moveDirVec[1] = this.pv[1] + VmoveDirVec[1];
		moveDirVec[2] = this.pv[2] + VmoveDirVec[2];
	}

	private void MoveLeft() {
	}

	private void MoveRight() {
	}

	// returns 1 when the zoom limit has been reached
	private byte ZoomIN() {
		// zoomFactor counts steps rather than measuring distance. From its start of 1, about 65
		// steps of 0.015 reach the 0.03 floor. Each step moves pos by zoomSpeed (8%) of the way
		// toward pv, so the distance shrinks by a factor of 0.92 per step.
		byte stateUnchanged = 0;
		if (zoomFactor > 0.03f) {

			zoomFactor -= 0.015f;
			if (zoomFactor < 0.01) {
				zoomFactor = 0.01f;
			}

			pos[0] += (pv[0] - pos[0]) * zoomSpeed;
			pos[1] += (pv[1] - pos[1]) * zoomSpeed;
			pos[2] += (pv[2] - pos[2]) * zoomSpeed;
			// R is rebuilt from X, Y and Z, so it is the full eye-to-pivot distance. BR is left
			// unchanged, so the next vertical rotation or SetRadius rebuilds R from BR and drops
			// the zoom.
			R = (float) Math.sqrt(Math.pow(pv[0] - pos[0], 2)
					+ Math.pow(pv[1] - pos[1], 2)
					+ Math.pow(pv[2] - pos[2], 2));
		} else {
			stateUnchanged = 1;
		}
		return stateUnchanged;
	}

	// returns 1 when the zoom limit has been reached
	private byte ZoomOUT() {

		// Moves pos away from pv by 8% of the current offset, so the distance grows by a factor of
		// 1.08 per step, until zoomFactor passes 1.5, about 34 steps above the starting 1. Look
		// ignores the returned byte.
		byte stateUnchanged = 0;

		if (zoomFactor < 1.5f) {
			zoomFactor += 0.015f;

			pos[0] -= (pv[0] - pos[0]) * zoomSpeed;
			pos[1] -= (pv[1] - pos[1]) * zoomSpeed;
			pos[2] -= (pv[2] - pos[2]) * zoomSpeed;
			R = (float) Math.sqrt(Math.pow(pv[0] - pos[0], 2)
					+ Math.pow(pv[1] - pos[1], 2)
					+ Math.pow(pv[2] - pos[2], 2));

		} else {
			stateUnchanged = 1;
		}

		return stateUnchanged;
	}

	/**
	 * Shifts only the eye height, leaving pv and R alone. The next rotation, SetPosition or
	 * SetRadius recomputes pos from the pivot and drops this offset.
	 */
	private void MoveUP() {

		pos[2] -= moveUpDownFactor;
	}

	private void MoveDOWN() {
		pos[2] += moveUpDownFactor;
	}

	/**
	 * Adopts the caller's array as the pivot and rebuilds the eye and heading helper around it
	 * with the current R and angles, so later walking writes into that array.
	 */
	public void SetPosition(float[] position) {
		this.pv = position;

		vpos[0] = this.R * (float) Math.sin(this.angleYZ * Math.PI)
				* (float) Math.cos(this.angleXY * Math.PI);
		vpos[1] = this.R * (float) Math.sin(this.angleYZ * Math.PI)
				* (float) Math.sin(this.angleXY * Math.PI);
		vpos[2] = this.R * (float) Math.cos(this.angleYZ * Math.PI);

		pos[0] = this.pv[0] + vpos[0];
		pos[1] = this.pv[1] + vpos[1];
		pos[2] = this.pv[2] + vpos[2];

		VmoveDirVec[0] = 0.1f * (float) Math.sin(Math.PI / 2)
				* (float) Math.cos((this.angleXY - 1) * Math.PI);
		VmoveDirVec[1] = 0.1f * (float) Math.sin(Math.PI / 2)
				* (float) Math.sin((this.angleXY - 1) * Math.PI);
		VmoveDirVec[2] = 0.1f * (float) Math.cos(Math.PI / 2);
		moveDirVec[0] = this.pv[0] + VmoveDirVec[0];
		moveDirVec[1] = this.pv[1] + VmoveDirVec[1];
		moveDirVec[2] = this.pv[2] + VmoveDirVec[2];

	}

	public float[] GetPosition() {
		return this.pv;
	}

	public float getAngleXY() {
		return this.angleXY;
	}
	
	public float getAngleYZ() {
		return this.angleYZ;
	}

	/**
	 * Later Start calls overwrite the per-axis speeds, so the last Start call on an axis sets the
	 * speed for both directions of that axis.
	 */
	public void SetRotateSpeed(float rotate_speed) {
		this.rotateSpeed = rotate_speed;
		rotateSpeedVertical = rotate_speed;
		rotateSpeedHorizontal = rotate_speed;
	}

	public void SetSCALE(float SCALE) {
		this.SCALE = SCALE;
	}

	/**
	 * Call once per frame before drawing. Translation runs before rotation, rotation before zoom,
	 * and zoom before the height shifts. So a rotation rebuilds pos from the already-moved pivot,
	 * and a height shift applied last stays in place until the next rebuild.
	 */
	public void Look(GL10 gl) {
		if (FWRD == 1) {
			Forward();
		}
		if (BCKWRD == 1) {
			Backward();
		}
		if (ROTUP == 1) {
			RotateUP();
		}
		if (ROTDOWN == 1) {
			RotateDOWN();
		}
		if (RLFT == 1) {
			RotateLeft();
		}
		if (RRGHT == 1) {
			RotateRight();
		}

		if (ZOOM == 1) {
			ZoomIN();
		}
		if (ZOOMOUT == 1) {
			ZoomOUT();
		}
		if (MOVU == 1) {
			MoveUP();
		}
		if (MOVD == 1) {
			MoveDOWN();
		}

		if (MVLEFT == 1) {
			MoveLeft();
		}
		if (MVRIGHT == 1) {
			MoveRight();
		}

		// Scaling works on copies so pos and pv stay in map units; x and y use SCALE while z uses
		// BASE_SCALE.
		tpos[0] = pos[0];
		tpos[1] = pos[1];
		tpos[2] = pos[2];

		tpv[0] = pv[0];
		tpv[1] = pv[1];
		tpv[2] = pv[2];

		tpos[0] *= SCALE;
		tpos[1] *= SCALE;
		tpos[2] *= BASE_SCALE;

		tpv[0] *= SCALE;
		tpv[1] *= SCALE;
		tpv[2] *= BASE_SCALE;

		GLU.gluLookAt(gl, this.tpos[0], this.tpos[1], this.tpos[2],
				this.tpv[0], this.tpv[1], this.tpv[2], this.vup[0],
				this.vup[1], this.vup[2]);
	}

	public void SetMoveDiv(float d) {
		moveDivider = d;
	}

	/**
	 * Overwrites the eye height directly; this lasts only until the next rebuild of pos from the
	 * pivot.
	 */
	public void SetAltitude(float alt) {
		pos[2] = alt;
	}

	/**
	 * Bounds of the current area in map units, plus the cluster index range it covers and the
	 * total cluster counts; camMoved and posMarkerMoved test against these.
	 */
	float mbMinX;
	float mbMinY;
	float mbMaxX;
	float mbMaxY;
	int mbTclMinX;
	int mbTclMinY;
	int mbTclMaxX;
	int mbTclMaxY;
	int mbClustersW;
	int mbClustersH;

	float borderSize = 0;

	public void SetMoveBorder(float miX, float miY, float maX, float maY,
			int mitcMinX, int mitcMinY, int mitcMaxX, int mitcMaxY, int mbClW,
			int mbClH) {
		mbMinX = miX;
		mbMinY = miY;
		mbMaxX = maX;
		mbMaxY = maY;
		mbTclMinX = mitcMinX;
		mbTclMinY = mitcMinY;
		mbTclMaxX = mitcMaxX;
		mbTclMaxY = mitcMaxY;
		mbClustersW = mbClW;
		mbClustersH = mbClH;
	}

	public void SetMoveBorderGLOBAL(float miX, float miY, float maX, float maY) {
		// Insets each bound by 7% of the maximum, not of the span: miX = 10 and maX = 100 give 17
		// to 93.
		mapGlobalMinX = miX + maX * 0.07f;
		mapGlobalMaxX = maX - maX * 0.07f;
		mapGlobalMinY = miY + maY * 0.07f;
		mapGlobalMaxY = maY - maY * 0.07f;
	}

	/**
	 * Sets BR, then applies the same tilt adjustment as the vertical rotations, so R often differs
	 * from radius. For example, radius 2, udRModif 0, angleYZ 0.3 and numerPow < 4 give R = 2.027.
	 */
	public void SetRadius(float radius) {
		this.R = radius;
		this.BR = this.R;
		this.R = this.BR * (1.0f - (float) this.angleYZ * udRModif);
		if (numerPow < 4 && this.angleYZ > 0.1f)
			this.R += this.angleYZ * this.angleYZ * this.angleYZ;
		vpos[0] = this.R * (float) Math.sin(this.angleYZ * Math.PI)
				* (float) Math.cos(this.angleXY * Math.PI);
		vpos[1] = this.R * (float) Math.sin(this.angleYZ * Math.PI)
				* (float) Math.sin(this.angleXY * Math.PI);
		vpos[2] = this.R * (float) Math.cos(this.angleYZ * Math.PI);
		pos[0] = this.pv[0] + vpos[0];
		pos[1] = this.pv[1] + vpos[1];
		pos[2] = this.pv[2] + vpos[2];

		VmoveDirVec[0] = (float) Math.sin(Math.PI / 2) * 0.1f
				* (float) Math.cos((this.angleXY - 1) * Math.PI);
		VmoveDirVec[1] = (float) Math.sin(Math.PI / 2) * 0.1f
				* (float) Math.sin((this.angleXY - 1) * Math.PI);
		VmoveDirVec[2] = (float) Math.cos(Math.PI / 2) * 0.1f;
		moveDirVec[0] = this.pv[0] + VmoveDirVec[0];
		moveDirVec[1] = this.pv[1] + VmoveDirVec[1];
		moveDirVec[2] = this.pv[2] + VmoveDirVec[2];

		// Uses the adjusted R: R = 1 gives 0.006 + 0.2 = 0.206.
		this.borderSize = 0.006f + this.R * 2 / 10;

	}

	private boolean camMoved = false;

	/**
	 * A true result from the flag set by setCamMoved is returned only once, because reading it
	 * clears the flag. Otherwise the result is true when pv is within borderSize of an edge and
	 * more clusters exist on that side. Example: mbMaxX = 10, borderSize 0.2, pv x = 9.9,
	 * mbTclMaxX = 3 with 6 clusters gives true.
	 */
	public boolean camMoved() {
		boolean b = false;
		if (camMoved) {
			camMoved = false;
			b = true;
		} else if (((pv[0] > (mbMaxX - borderSize)) && (mbTclMaxX < mbClustersW - 1))
				|| ((pv[0] < (mbMinX + borderSize)) && (mbTclMinX > 0))
				|| ((pv[1] > (mbMaxY - borderSize)) && (mbTclMaxY < mbClustersH - 1))
				|| ((pv[1] < (mbMinY + borderSize)) && (mbTclMinY > 0))) {
			b = true;
		}

		return b;
	}

	public void setCamMoved() {
		camMoved = true;
	}

	/**
	 * Same edge test as camMoved, applied to any point and leaving the one-shot flag untouched.
	 */
	public boolean posMarkerMoved(float pMX, float pMY) {
		boolean b = false;

		if (((pMX > (mbMaxX - borderSize)) && (mbTclMaxX < mbClustersW - 1))
				|| ((pMX < (mbMinX + borderSize)) && (mbTclMinX > 0))
				|| ((pMY > (mbMaxY - borderSize)) && (mbTclMaxY < mbClustersH - 1))
				|| ((pMY < (mbMinY + borderSize)) && (mbTclMinY > 0))) {
			b = true;
		}

		return b;
	}

	/**
	 * Seeds the drag origin. Move measures each delta from it and then replaces it, so StartMove
	 * must come before the first Move of a drag.
	 */
	public void StartMove(float x, float y) {
		touchX = x;
		touchY = y;
	}

	public void SetScreenDimensions(int w, int h) {
		scrW = w;
		scrH = h;
	}

	/**
	 * Edge zones are 40 px at the top and bottom and 30 px at the left and right; a corner touch
	 * starts two rotations. scrW and scrH stay 0 until SetScreenDimensions, and then any
	 * non-negative x and y fall in the bottom and right zones.
	 */
	public void StartRotate(float x, float y) {
		if (y < 40) {
			this.StartRotateUP();
		}
		if (y > (scrH - 40)) {
			this.StartRotateDOWN();
		}
		if (x < 30) {
			this.StartRotateLeft();
		}
		if (x > (scrW - 30)) {
			this.StartRotateRight();
		}
	}
	
	public void StopRotate(){
		this.StopRotateUP();
		this.StopRotateDOWN();
		this.StopRotateLeft();
		this.StopRotateRight();
	}

	/**
	 * Turns a screen drag into a pivot shift in the heading's frame. Screen x moves along move
	 * turned a quarter turn, and screen y along move itself. The shift is pixels * 0.1 / (SCALE *
	 * moveDivider^2). Example: angleXY = 0, SCALE = 1, moveDivider = 1, finger 10 px left gives
	 * moveVector x = -10 and move = (0.1, 0), so pv y grows by 1.
	 */
	public void Move(float x, float y) {
		moveVector[0] = touchX - x;
		moveVector[1] = touchY - y;

		moveVector[0] /= (-1 * (SCALE * moveDivider));
		moveVector[1] /= (1 * (SCALE * moveDivider));

		move[0] = (pv[0] - moveDirVec[0]) / moveDivider;
		move[1] = (pv[1] - moveDirVec[1]) / moveDivider;

		tempPV[0] = pv[0];
		tempPV[1] = pv[1];

		tempPV[0] += (move[1] * moveVector[0]);
		tempPV[1] += (-move[0] * moveVector[0]);
		tempPV[0] += (move[0] * moveVector[1]);
		tempPV[1] += (move[1] * moveVector[1]);

		pv[0] = tempPV[0];
		pv[1] = tempPV[1];

		pv[1] = tempPV[1];

		// The same shift goes to pos and moveDirVec, so the angles and distance are kept.
		pos[0] += (move[1] * moveVector[0]);
		pos[1] += (-move[0] * moveVector[0]);

		pos[0] += (move[0] * moveVector[1]);
		pos[1] += (move[1] * moveVector[1]);

		moveDirVec[0] += (move[1] * moveVector[0]);
		moveDirVec[1] += (-move[0] * moveVector[0]);

		moveDirVec[0] += (move[0] * moveVector[1]);
		moveDirVec[1] += (move[1] * moveVector[1]);

		touchX = x;
		touchY = y;
	}

	boolean EndOfMap(float[] testXY) {
		boolean b = false;

		// True when the point is within borderSize of any side of the inset global bounds; only
		// the first two slots of testXY are read.
		if ((testXY[0] < (mapGlobalMinX + borderSize))
				|| (testXY[1] < (mapGlobalMinY + borderSize))
				|| (testXY[0] > (mapGlobalMaxX - borderSize))
				|| (testXY[1] > (mapGlobalMaxY - borderSize))) {
			b = true;
		}

		return b;
	}

	public void StartForward() {
		FWRD = 1;
	}

	public void StartBackward() {
		BCKWRD = 1;
	}

	public void StartRotateLeft() {

		RLFT = 1;
		rotateSpeedHorizontal = this.rotateSpeed;
	}
	
	/**
	 * Slow variants share the flag with the normal ones and only lower the axis speed, which stays
	 * lowered until a normal Start call or SetRotateSpeed.
	 */
	public void StartRotateLeftSlow() {
		RLFT = 1;
		rotateSpeedHorizontal = this.rotateSpeed/rotateSpeedSlowFrac;
	}
	
	public void StartRotateUP() {
		ROTUP = 1;
		rotateSpeedVertical = this.rotateSpeed;
	}
	
	public void StartRotateUPSlow(){
		ROTUP = 1;
		rotateSpeedVertical = this.rotateSpeed/rotateSpeedSlowFrac;
	}
	
	public boolean StateRotateUP(){
		return ROTUP==1;		
	}

	public void StartRotateDOWN() {
		ROTDOWN = 1;
		rotateSpeedVertical = this.rotateSpeed;
	}
	
	public void StartRotateDOWNSlow(){
		ROTDOWN = 1;
		rotateSpeedVertical= this.rotateSpeed/rotateSpeedSlowFrac;
	}
	
	public boolean StateRotateDOWN(){
		return ROTDOWN==1;		
	}

	public void StartRotateRight() {
		RRGHT = 1;
		rotateSpeedHorizontal = this.rotateSpeed;
	}
	
	public void StartRotateRightSlow(){
		RRGHT = 1;
		rotateSpeedHorizontal = this.rotateSpeed/rotateSpeedSlowFrac;
	}

	public void StartMoveLeft() {
		MVLEFT = 1;
	}

	public void StopMoveLeft() {
		MVLEFT = 0;
	}

	public void StartMoveRight() {
		MVRIGHT = 1;
	}

	public void StopMoveRight() {
		MVRIGHT = 0;
	}

	public void StopForward() {
		FWRD = 0;
	}

	public void StopBackward() {
		BCKWRD = 0;
	}

	public void StopRotateUP() {
		ROTUP = 0;
	}

	public void StopRotateDOWN() {
		ROTDOWN = 0;
	}

	public void StopRotateLeft() {
		RLFT = 0;
	}

	public void StopRotateRight() {
		RRGHT = 0;
	}

	float setZoomFactor = 0;

	public void SetZoom(float z) {
		setZoomFactor = z;
	}

	/**
	 * Zoom step counter starting at 1, kept by ZoomIN and ZoomOUT between about 0.025 and 1.51.
	 */
	float zoomFactor = 1;

	public void StartZoom() {
		ZOOM = 1;
	}

	public void StopZoom() {
		ZOOM = 0;
	}

	public void StartOutZoom() {
		ZOOMOUT = 1;
	}

	public void StopOutZoom() {
		ZOOMOUT = 0;
	}

	public void StartMoveDOWN() {
		MOVD = 1;
	}

	public void StopMoveDOWN() {
		MOVD = 0;
	}

	public void StartMoveUP() {
		MOVU = 1;
	}

	public void StopMoveUP() {
		MOVU = 0;
	}

}
