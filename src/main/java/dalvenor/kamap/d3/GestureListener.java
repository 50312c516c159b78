package dalvenor.kamap.d3;

import android.view.ScaleGestureDetector;

//odpowiedzialna za wykrywanie multi touch
class GestureListener implements ScaleGestureDetector.OnScaleGestureListener {

	float scaleDirection;
	boolean freeScale = false; //pozwala na wolne skalowanie (a nie : "na wielokrotność")
	MyGlSurfaceView mGlSV; 

	public GestureListener(MyGlSurfaceView mGlSV){
		this.mGlSV = mGlSV; 
	}
	
    /**
     * Passes the incremental factor for this event straight to the renderer. For example, 1.05
     * means the fingers spread 5 percent since the previous event.
     */
    @Override public boolean onScale(ScaleGestureDetector detector){
		mGlSV.renderer.freeScale(detector.getScaleFactor());
	    return true;
	}
	@Override public boolean onScaleBegin(ScaleGestureDetector detector) {
		//kamera w tym momencie nie ma się poruszać w onTouchEvent
		mGlSV.renderer.cam.moveStarted = false;
		scaleDirection = 1.0F;
	    return true;
	}
	@Override public void  onScaleEnd (ScaleGestureDetector detector){
		freeScale = false;
	}
}
