/*
 * Hosts an EngineRenderer built from c_wysokosci data and static settings in c_Opcje and
 * D3Activity, and turns touches into camera moves. Each touch goes first to a ScaleGestureDetector
 * wired to GestureListener; one-finger presses and drags reach the camera only while no pinch is
 * in progress.
 */
package dalvenor.kamap.d3;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import dalvenor.kamap_pro.c_Opcje;

public class MyGlSurfaceView extends GLSurfaceView{ 
	public EngineRenderer renderer = null;
	int zoom = 1; //startowe powiększenie
	int viewDistance = 5;
	
	boolean textureState = true;
	boolean lightingState = true;
	//przeciąganie i palce
	ScaleGestureDetector multiGestures;
    
	public MyGlSurfaceView(Context appContext,c_wysokosci alt){
		super(appContext);
		
		// Any Throwable during setup is caught and logged, so the view can exist with renderer or
		// multiGestures still null.
		try{ 
			Log.i(null, "MyGlSurfaceView: MyGlSurfaceView (constructor)");
			
			// zoom stays 1 unless the 3D view was already active, then the saved
			// c_Opcje.numerPowiekszenia3D is reused.
			if (c_Opcje.widok3Daktywny) zoom = c_Opcje.numerPowiekszenia3D;
			
			//startowe ustawienie ogólne parametrów
			renderer = new EngineRenderer(appContext,alt);
			renderer.setTextureState(textureState);
			renderer.setLightingState(lightingState);
			renderer.setZoomLevel(zoom);
			renderer.setCameraPosition(new float[]{c_Opcje.pozycja_m_x, c_Opcje.pozycja_m_y, 0.004F});
			// The settings are strings; a value that is not an integer throws here, which the
			// catch below logs, and setRenderer and the gesture detector are then skipped.
			renderer.setViewDistance(Integer.valueOf(D3Activity.vDistanceValue));
			renderer.setMeshDensity(Integer.valueOf(D3Activity.meshDensity));
			
			setRenderer(renderer);
			Log.i(null, "MyGlSurfaceView: setRenderer(renderer);");

			GestureListener gListener = new GestureListener(this);
			multiGestures = new ScaleGestureDetector(appContext,gListener);
			Log.i(null, "MyGlSurfaceView:  MyGlSurfaceView (constructor) PASS OK!");
		}catch(Throwable e){
			Log.e(null, "MyGlSurfaceView: MyGlSurfaceView (constructor) FAILED", e);
		}
	}
	public void setZoomLevel(int zoom){
		if(renderer!=null)renderer.setZoomLevel(zoom);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		
		// Touches are ignored until the renderer allows input, but the event is still consumed by
		// the return below.
		if(renderer!=null && multiGestures!=null && renderer.cam!=null && renderer.inputReadAllowed){
			
			//patrzy czy przez cały czas jest wciśnięty
			multiGestures.onTouchEvent(e);
			if(!multiGestures.isInProgress()){

				switch (e.getAction()) {
					// GestureListener.onScaleBegin clears moveStarted, so after a pinch the camera
					// moves again only after a new ACTION_DOWN.
					case MotionEvent.ACTION_DOWN: 
						//odpowiednio ustawiona prędkość ruchu dla kamery
						renderer.cam.moveStarted = true;
						renderer.cam.StartMove(e.getX(), e.getY());
					break;
					case MotionEvent.ACTION_MOVE:
						if(renderer.cam.moveStarted) renderer.cam.Move(e.getX(), e.getY());
					break;
				}
			}
		}
		return true;
	} 
}
