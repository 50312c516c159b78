/*
 * Renders a textured 3D terrain view of the selected map around the camera's look point as a
 * GLSurfaceView.Renderer, together with a position marker, route start and end flags, waypoints
 * and a sky sphere. onSurfaceCreated loads the map and sets up the camera, lighting and fog. It
 * also picks the largest texture size the GPU allows and runs the first
 * ActualizeTerrainInViewArea, which chooses a window of 80-pixel map clusters, builds a
 * triangle-strip mesh from the height source, rasterises the window into one RGB texture and
 * overlays the trace and route. onDrawFrame repeats that rebuild whenever the camera moves or the
 * zoom level changes, animates the camera radius between levels, periodically redraws the trace
 * while GPS has a fix, and draws everything. numerPowiekszenia, a zoom index kept within 0..5,
 * selects entries from most per-level tables, while rendererGoingOut and c_Opcje.widok3Daktywny
 * steer a frame into one of two exit paths that release GL and buffer memory once.
 */
package dalvenor.kamap.d3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import dalvenor.kamap.c_mapa_data;
import dalvenor.kamap.sciezka.c_punkty;
import dalvenor.kamap.sciezka.c_sciezka;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

/**
 * Per-zoom tables are indexed by numerPowiekszenia; the seven-entry ones hold one more slot than
 * the 0..5 range that index takes in this class.
 */
public class EngineRenderer implements GLSurfaceView.Renderer 
{
	public boolean can_play=true;
	Context con;
	/**
	 * Half-width of the cluster window around the camera look point, in clusters; set through
	 * setViewDistance and read on every ActualizeTerrainInViewArea.
	 */
	float vdist;
	/**
	 * Rows-to-columns ratio of the cluster grid at the current zoom level; the Y window bounds are
	 * divided by it.
	 */
	float ASPECT;
	int actualTexSize;
	double lat;
	double lon;
	/**
	 * Image size in pixels at the current zoom level; normalized coordinates become pixels by
	 * multiplying with the width, on both axes.
	 */
	long szerObrPX;
	long wysObrPX;
	/**
	 * Inclusive column and row range of the clusters loaded into the current texture, clamped into
	 * the grid by ActualizeTerrainInViewArea.
	 */
	int texClusterMinX;
	int texClusterMaxX;
	int texClusterMinY;
	int texClusterMaxY;
	c_wysokosci alt;
	/**
	 * MAP_SCALE multiplies normalized map coordinates into world units for vertices and markers
	 * and is recomputed in onSurfaceCreated; BASE_SCALE goes to the camera unchanged.
	 */
	float BASE_SCALE=700.0f;
	float MAP_SCALE=BASE_SCALE;	
	/**
	 * Extra x/y scale folded into the projection each frame, multiplied by freeScale(factor) and
	 * clamped to freeScaleMIN..freeScaleMAX.
	 */
	float freeScale=(float) 0.9;
	float freeScaleMAX=(float) 1.9;
	float freeScaleMIN=(float) 0.4;
	float freeScaleStep=(float) 0.015;
	float proporcje;
	/**
	 * Mesh data: three floats per vertex, a parallel normal per vertex and two texture coordinates
	 * per vertex, sized by setTerrainArea and filled by buildTerrain.
	 */
	float[]vertexArray;
	float[]normalArray;
	float[]coordArray;
	float averageAltitude=10.0f;
	/**
	 * Native-order float views over the direct buffers bBuff, bBuff2 and bBuff3, handed to the GL
	 * pointer calls in drawTerrain.
	 */
	FloatBuffer vertexBuffer;
	FloatBuffer normalBuffer; 
	FloatBuffer coordBuffer;
	/**
	 * At most one of these two markers is created, depending on D3Activity.posMarkerValue.
	 */
	cylinder cylinderObj=null;
	flag flagPosition=null;
	waypoints wp;
	Sphere sphere;
	boolean texturingIsOn=true;
	boolean lightingIsOn=true;
	
	static float flagScaleArray[]={0.8f,1.0f,1.3f,1.4f,2.2f,3.3f,4.4f};
	/**
	 * lineIntervalBase times the per-level factor gives the lineSize passed to drawLineFlipStyle:
	 * 20, 16, 12, 8, 6 and 4 for levels 0 to 5.
	 */
	static float lineIntervalBase=20.0f;
	static float lineIntervalFactorArray[]={1.0f,0.8f,0.6f,0.4f,0.3f,0.2f}; 
	/**
	 * penSizeBase times a factor is truncated to int, so with these tables the pen size is 1 at
	 * every level: 2*0.9=1.8, 2*0.8=1.6 and 2*0.5=1.0 all give 1.
	 */
	static float penSizeBase=2.0f;
	static float penSizeFactorArrayRoute[]={0.9f,0.9f,0.9f,0.8f,0.5f,0.5f};
	static float penSizeFactorArrayTrace[]={0.9f,0.9f,0.9f,0.8f,0.5f,0.5f};
	/**
	 * Camera orbit radius per zoom level; Zooming animates between two of these entries.
	 */
	static float cameraRadiusArray[]={0.1f,0.19f,0.29f,0.4f,0.7f,1.1f};
	static boolean zmOrient=false;
	
	/**
	 * Candidate square texture edge lengths; maxTexSizeINDEX marks the largest the GPU allows,
	 * texSizeINDEX the one chosen for the current window.
	 */
	int textureSize[]={512,1024,2048,4096};
	int maxTexSizeINDEX;
	int texSizeINDEX;
	/**
	 * -1 matches no real index, so the first buildBitmapV2 after surface creation allocates the
	 * pixel array.
	 */
	int prevTexSizeINDEX=-1;
	
	/**
	 * One-element arrays act as out-parameters for alt.szukaj_polozenia, receiving the integer
	 * height-grid range covering the loaded area.
	 */
	int[]X1terrainAreaINT={0};
	int[]X2terrainAreaINT={0};
	int[]Y1terrainAreaINT={0};
	int[]Y2terrainAreaINT={0};	
	float X1terrainAreaFL=0.0f;
	float X2terrainAreaFL=0.0f;
	float Y1terrainAreaFL=0.0f;
	float Y2terrainAreaFL=0.0f;	
	/**
	 * Bounds of the loaded area in normalized units (pixels divided by image width), used for
	 * texture coordinates, camera limits and hiding markers outside the mesh.
	 */
	float unTerrainMinX;
	float unTerrainMaxX;
	float unTerrainMinY;
	float unTerrainMaxY;
	int mapClustersW;
	int mapClustersH;
	/**
	 * Current and previous zoom index; the previous one is where the radius animation in Zooming
	 * starts.
	 */
	int numerPowiekszenia=0;
	int numerPowiekszeniaPoprzedni=0;	
	/**
	 * Out-parameters for alt.zwroc_wysokosc: x and y in normalized units and the raw height w.
	 */
	float[]x={0.0f};
	float[]y={0.0f};
	float[]w={0.0f};	
	/**
	 * Step between sampled height-grid nodes for the current mesh, taken from meshDensityArray.
	 */
	int meshDensity=1;
	
	/**
	 * Grid step per zoom level for the three mesh quality settings, one table picked by meshDens
	 * in onSurfaceCreated; STANDARD samples only every 20th node at level 5.
	 */
	int meshDensityArraySTANDARD[]={1, 2, 2, 6, 12, 20,};
	int meshDensityArrayHIGH[]={1, 1, 2, 2, 3, 5,};
	int meshDensityArrayVERYHIGH[]={1, 1, 1, 1, 2, 2,};
	int meshDens=0; 	
	int meshDensityArray[]=meshDensityArraySTANDARD;	
	/**
	 * Vertical exaggeration applied to raw heights: bazowyModyfikatorWysokości times the per-level
	 * factor.
	 */
	float modyfikatorWysokości=0.0f;
	float angle=0.0f;
	
	float tablicaModyfikatoraWysokości[]={1.0f, 1.1f, 1.2f, 1.5f, 1.6f, 1.6f};
	/**
	 * Given to Camera.SetMoveDiv for the current level on each rebuild.
	 */
	float cameraMoveDividerArray[]={1.6f, 1.4f, 1.2f, 1.1f, 0.7f, 0.6f, 0.0f};
	float cameraUDRadiusModifArray[]={2.0f, 2.0f, 2.0f, 2.0f, 2.0f, 2.0f, 2.0f};
	/**
	 * Sky sphere scale per zoom level, applied by Zooming.
	 */
	float sphereScaleArray[]={1.2f, 1.3f, 1.4f, 1.5f, 2.2f, 3.1f};
		
	/**
	 * Base height exaggeration; onSurfaceCreated replaces it by the entry chosen by
	 * D3Activity.podbicie.
	 */
	float bazowyModyfikatorWysokości=0.015f;
	float bazowyModyfikatorWysokościARRAY[]={0.015f,0.020f,0.028f};
	
	/**
	 * Ambient light presets; setLighting picks one by D3Activity.ambientLightValue.
	 */
	float ambientLightDARK[]={0.4f,0.4f,0.4f,1.0f};
	float ambientLightMEDIUM[]={0.7f,0.7f,0.7f,1.0f};
	float ambientLightLIGHT[]={1.0f,1.0f,1.0f,1.0f};	
	
	float ambientLight[]=ambientLightDARK;
	
	float difusseLight[]={0.9f,0.9f,0.9f,1.f};
	/**
	 * A w of 1 makes LIGHT0 a positional light rather than a directional one.
	 */
	float light0Position[]={4000,1000,3000,1};
	/**
	 * Initial look point given to Camera and Sphere, x and y in normalized map units; also the
	 * start position when GPS has no fix.
	 */
	float pointView[]={0.5f,0.4f,0.03f};
	float vectorUP[]={0.0f,0.0f,1.0f};
	float angleXY=1.5f;
	float angleYZ=0.18f;
	float camR=0.04f;
	public Camera cam=null;
	c_mapa_data map=new c_mapa_data();
	Bitmap bitmap=null;
	/**
	 * RGB texture bytes, textureSize[texSizeINDEX] squared times 3, reused across rebuilds while
	 * the size index stays the same; pixelsBuff wraps it for upload.
	 */
	byte[]pixels=null;
	ByteBuffer pixelsBuff=null;
	/**
	 * Raised when the zoom level changes and consumed once by terrainScaleChanged, which triggers
	 * a rebuild on the next frame.
	 */
	boolean terrainScaled = false;
    /**
     * Marker position in normalized map units, written as out-parameters by
     * licz_polozenie_na_rysunku.
     */
    double polozenieX[] = new double[1];
    double polozenieY[] = new double[1];
    /**
     * False while ActualizeTerrainInViewArea rebuilds mesh and texture, true once it finishes.
     */
    public boolean inputReadAllowed = false;
    Canvas canv = null;
    Paint pen = null;
    Paint pen2 = null;
    Toast start3Dtoast,loadToast,outOfMemory,maksRozmiarMapy,minRozmiarMapy,zmianaOrientacji;
    /**
     * Single GL texture name for the terrain; 0 means none has been generated in the current
     * context.
     */
    int texturesID[];
    /**
     * Direct buffers backing vertexBuffer, normalBuffer and coordBuffer; dropped and reallocated
     * on every buildTerrain.
     */
    ByteBuffer bBuff;
    ByteBuffer bBuff2;
    ByteBuffer bBuff3;  
   
    //Position updateCycle:
   	byte updatePathDelay=120;//INTERVAL DELAY B/W SUCCESIVE FRAME OPERATIONS 
   	/**
   	 * Counts calls down in updatePath; at 0 the trace is checked for movement and, once redrawn,
   	 * the counter restarts at updatePathDelay (120).
   	 */
   	byte updatePathCounter=updatePathDelay;//CYCLE MANAGING COUNTER
   	/**
   	 * Raised when memory or texture size prevents a rebuild; buildTerrain, buildTextureV2,
   	 * buildBitmapV2 and drawTerrain then skip their work and onDrawFrame turns to
   	 * RendererErrorGoOut.
   	 */
   	public boolean rendererGoingOut = false;
    
	/**
	 * Stores the context and height source and prepares the toasts, which use c_Opcje.context
	 * rather than con; mesh arrays stay null until the first rebuild, which keeps drawTerrain from
	 * drawing.
	 */
	public EngineRenderer(Context con,c_wysokosci alt)
    {
		Log.i(null,"MyGlRenderer: MyGlRenderer (constructor)");		
		this.con=con;		
		vertexArray=null;
		normalArray=null;
		coordArray=null;
		this.alt=alt;
		rendererIsOut=false;
		
		start3Dtoast=Toast.makeText(c_Opcje.context, R.string.d3_act_inicjowanie, Toast.LENGTH_LONG);
		loadToast=Toast.makeText(c_Opcje.context, R.string.d3_act_ladowanie_obszaru, Toast.LENGTH_SHORT);
		outOfMemory=Toast.makeText(c_Opcje.context, R.string.d3_act_brak_pamieci, Toast.LENGTH_LONG);
		maksRozmiarMapy=Toast.makeText(c_Opcje.context, R.string.d3_act_maksymalny_rozmiar_mapy, Toast.LENGTH_SHORT);
		minRozmiarMapy=Toast.makeText(c_Opcje.context, R.string.d3_act_minimalny_rozmiar_mapy, Toast.LENGTH_SHORT);		
		zmianaOrientacji=Toast.makeText(c_Opcje.context, "Zmiana orientacji widoku - prosz\u0119 czeka\u0107", Toast.LENGTH_SHORT);
    }

	/**
	 * Replaces the look point array; it reaches the camera and sphere only if called before
	 * onSurfaceCreated, which passes pointView to both.
	 */
	void setCameraPosition(float[]camPos){
		pointView=camPos;
	}
	
	/**
	 * Moves the camera's x and y onto the marker position while keeping its other coordinates; cam
	 * has to exist already.
	 */
	public void centerCameraPosition(){
		float pvTmp[]=cam.GetPosition();
		pvTmp[0]=(float)polozenieX[0];
		pvTmp[1]=(float)polozenieY[0];
		cam.SetPosition(pvTmp);
	}
	
	/**
	 * posMarkerValue is parsed as an integer: 0 creates the flag marker, 1 the cylinder, any other
	 * value neither, and every posMarker method below then does nothing.
	 */
	void posMarkerCreate()
	{
		if((Integer.valueOf(D3Activity.posMarkerValue))==0)
		{
			flagPosition = new flag(0.16f,6.0f,1.6f,2.2f,flag.MAIN);
			flagPosition.setSecondColor(new float[]{1.0f, 0.8f, 0.2f, 1.0f});
		}
		if((Integer.valueOf(D3Activity.posMarkerValue))==1)
		{
			cylinderObj = new cylinder(0.1f,1.0f,4.0f,16);
			cylinderObj.setSecondColor(new float[]{1.0f, 0.8f, 0.2f, 1.0f});
		}
	}	
	
	/**
	 * Rescales the marker for the current level and places it using the freshly built vertexArray;
	 * it is called right after each ActualizeTerrainInViewArea.
	 */
	void posMarkerSetScaleAndPosition()
	{
		if((Integer.valueOf(D3Activity.posMarkerValue))==0)
		{
			flagPosition.setScale(flagScaleArray[numerPowiekszenia]);
			flagPosition.setPosition((float)polozenieX[0]*MAP_SCALE,(float)polozenieY[0]*MAP_SCALE,vertexArray);
		}
		if((Integer.valueOf(D3Activity.posMarkerValue))==1)
		{
			cylinderObj.setScale(flagScaleArray[numerPowiekszenia]);				
			cylinderObj.setPosition((float)polozenieX[0]*MAP_SCALE,(float)polozenieY[0]*MAP_SCALE,vertexArray);	
		}		
	}
	
	/**
	 * Per-frame placement without the mesh array, following the latest polozenieX/polozenieY.
	 */
	void posMarkerSetPosition()
	{
		if((Integer.valueOf(D3Activity.posMarkerValue))==0)flagPosition.setPosition((float)polozenieX[0]*MAP_SCALE,(float)polozenieY[0]*MAP_SCALE);
		if((Integer.valueOf(D3Activity.posMarkerValue))==1)cylinderObj.setPosition((float)polozenieX[0]*MAP_SCALE,(float)polozenieY[0]*MAP_SCALE);		
	}
	
	void posMarkerAnimation()
	{
		if((Integer.valueOf(D3Activity.posMarkerValue))==0)flagPosition.animation();
		if((Integer.valueOf(D3Activity.posMarkerValue))==1)cylinderObj.animation();	
	}
	
	/**
	 * Draws the marker only when its position lies strictly inside the loaded area; the cylinder
	 * is wrapped in a matrix push/pop so its transforms do not leak into later drawing.
	 */
	void posMarkerDraw(GL10 gl)
	{		
		if((Integer.valueOf(D3Activity.posMarkerValue))==0)
		{
			if(((polozenieX[0]>unTerrainMinX)&&(polozenieX[0]<unTerrainMaxX)&&(polozenieY[0]>unTerrainMinY)&&(polozenieY[0]<unTerrainMaxY)))			
			{
				flagPosition.draw(gl);
			}
		}
		
		if((Integer.valueOf(D3Activity.posMarkerValue))==1)
		{
			if(((polozenieX[0]>unTerrainMinX)&&(polozenieX[0]<unTerrainMaxX)&&(polozenieY[0]>unTerrainMinY)&&(polozenieY[0]<unTerrainMaxY)))
			{				
				gl.glPushMatrix();
			    cylinderObj.draw(gl);
			    gl.glPopMatrix();
			}
		}
	}
	
	float pvTmp[];
	
    public void onDrawFrame(GL10 gl) 
	{		
    	// After RendererErrorGoOut clears widok3Daktywny, later frames take the else branch and
    	// call RendererNormalGoOut, which returns at once because rendererIsOut is already true.
    	if (rendererGoingOut && c_Opcje.widok3Daktywny) 
		{
    		RendererErrorGoOut(gl);
    	}
    	else
    	{
	    	if (!c_Opcje.widok3Daktywny) 
	    	{
	    		rendererGoingOut = true;
	    		// After the normal exit the rest of this frame is skipped.
	    		RendererNormalGoOut(gl);
	    		return;
	    	}
	    	
		    // The projection is rebuilt every frame with a 45 degree field and far plane 2000,
		    // replacing the 35 degree, 500 setup from onSurfaceChanged; freeScale and the camera
		    // transform are folded in before the modelview is reset.
		    gl.glMatrixMode(GL10.GL_PROJECTION);
		    gl.glLoadIdentity();
		    GLU.gluPerspective(gl, 45f, proporcje,1.0f,2000f);
		    
		    gl.glScalef(freeScale,freeScale,1.0f);
		    
		    cam.Look(gl);
		    gl.glMatrixMode(GL10.GL_MODELVIEW);
		    gl.glLoadIdentity();
		    gl.glClear(GL10.GL_COLOR_BUFFER_BIT|GL10.GL_DEPTH_BUFFER_BIT);
		            
	        // A camera move rebuilds directly; otherwise terrainScaleChanged reports a pending
	        // zoom change once and clears it, so each change costs one rebuild.
	        if(cam.camMoved())	        
	        {	        	
	        	ActualizeTerrainInViewArea(gl);
	        	posMarkerSetScaleAndPosition();	        	         	
	        }
	        else
	        {
	        	if(terrainScaleChanged())
	        	{
	        		ActualizeTerrainInViewArea(gl);
	        		posMarkerSetScaleAndPosition();
	        		
	        		// Starts the radius animation: the step is a thirtieth of the radius
	        		// difference and subR starts two steps back. From level 0 (0.1) to 1 (0.19):
	        		// step 0.003, subR -0.006, so the first Zooming call sets 0.097 and 0.19 is
	        		// reached after about 33 frames.
	        		zooming=true;
	        		zoomingSpeed=Math.abs(cameraRadiusArray[numerPowiekszenia]-cameraRadiusArray[numerPowiekszeniaPoprzedni]);
	        		zoomingSpeed/=30.0f;
	        		subR=-zoomingSpeed*2.0f;	        		
	        	}	        	
	        }
	        if(zooming)Zooming();
	        // At level 5 the sphere sits 60 units above the camera position; at other levels it
	        // follows the camera except while the zoom animation runs.
	        if(sphere!=null)
	        {
	        	if(numerPowiekszenia==5)
	        	{
	        		float fl3VecTemp[]={cam.GetPosition()[0],cam.GetPosition()[1],cam.GetPosition()[2]};
	        		fl3VecTemp[2]+=60.0f;
	        		sphere.setPosition(fl3VecTemp);
	        	}	        	
	        	else
	        	{
	        		if(!zooming)sphere.setPosition(cam.GetPosition());
	        	}
	        	
	        	sphere.Draw(gl);	        	
	        }

	        drawTerrain(gl);
	           
	        // Uses the position from the previous frame, since polozenieX/Y are recomputed further
	        // down.
	        posMarkerSetPosition();
	        
	    	// With GPS on and a fix, the trace overlay is refreshed first, then lat/lon are
	    	// projected onto the map and the camera follows when cam.posMarkerMoved reports a
	    	// change; the marker animates whenever GPS is on.
	    	if(c_Opcje.gpsOpcje.gpsWlacz)
	        { 
	    		if(c_Opcje.gpsOpcje.gpsUstalonePolozenie())
	            {
	    			updatePath(gl);
	    			
		            lat = c_Opcje.gpsOpcje.sz_gpsOpcje;
		    		lon = c_Opcje.gpsOpcje.dl_gpsOpcje;
		    		
		    		c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku (polozenieX,polozenieY,lat,lon);
		    		 		    		
		            if(cam.posMarkerMoved((float)polozenieX[0], (float)polozenieY[0]))
		            {
		            	pvTmp=cam.GetPosition();
		            	pvTmp[0]=(float) polozenieX[0];
		            	pvTmp[1]=(float) polozenieY[0];
		            	cam.SetPosition(pvTmp);
		            }
	            }
	    		
	    		posMarkerAnimation();
	        }
	        // The flags were positioned by drawPathV2 during the last texture build and are drawn
	        // only when the route has at least two points.
	        if((c_Opcje.rysuj_trase)&&(c_Opcje.gpsOpcje.trasa != null))
	        {
	        	if((c_Opcje.gpsOpcje.trasa.sciezka.size()>1))
	        	{
	        		flagStart.draw(gl);
	        		flagStop.draw(gl);
	        	}
	        }
	        // wp is recreated on each terrain rebuild and filled only when point drawing is
	        // enabled.
	        if((c_Opcje.rysuj_punkty)&&(wp!=null))
		    {
		    	wp.draw(gl);		    	
		    }
	        posMarkerDraw(gl);	             
    	}
	}

    /**
     * Landscape views shrink the aspect by 0.8, so 1280x720 gives 1.778*0.8 = 1.422. The
     * projection set here is replaced in every onDrawFrame; the viewport and the camera's screen
     * size are what persist.
     */
    public void onSurfaceChanged(GL10 gl, int w, int h) 
    {
        Log.i("METHODS","MyGlRenderer: onSurfaceChanged");
    	proporcje=(float) w/h; 
        if(w>h)proporcje*=0.8f;
        gl.glViewport(0, 0, w, h);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, 35f, proporcje,1f,500f);     
        cam.SetScreenDimensions(w, h);
    }
    
    /**
     * Route start and end flags, created in onSurfaceCreated and positioned by drawPathV2 or
     * drawPath.
     */
    flag flagStart,flagStop;
    
    public void onSurfaceCreated(GL10 gl, EGLConfig config) 
    {
           Log.i("METHODS","MyGlRenderer: onSurfaceCreated");
    	   
    	   // A new context has no valid texture names, and resetting prevTexSizeINDEX forces a
    	   // fresh pixel array on the first texture build.
    	   texturesID=new int[1];
           texturesID[0]=0;
           prevTexSizeINDEX=-1; 
           
	       // Map scale times 10, at least 200, then pulled toward 400..500: above 500 it is
	       // multiplied by 0.7, below 400 by 1.4. Scale 25 gives 250 then 350; scale 100 gives
	       // 1000 then 700; the floor 200 becomes 280.
	       MAP_SCALE=c_Opcje.wybranaMapa.skala*10>200?(c_Opcje.wybranaMapa.skala*10):200.0f;
           
           if(MAP_SCALE>500.0f)MAP_SCALE*=0.7f;
           if(MAP_SCALE<400.0f)MAP_SCALE*=1.4;           

           Log.i("SCALE","SKala mapy: "+c_Opcje.wybranaMapa.skala+"MAP_SCALE = "+MAP_SCALE);            
           
    	   posMarkerCreate();
	       
           flagStart = new flag(0.14f,5.0f,2.0f,2.0f,flag.BASIC);
           flagStop = new flag(0.14f,5.0f,2.0f,2.0f,flag.BASIC);
           // D3Activity.podbicie is parsed as an index 0..2 into the base height factors.
           bazowyModyfikatorWysokości=bazowyModyfikatorWysokościARRAY[Integer.valueOf(D3Activity.podbicie)];
           // meshDens values other than 0, 1 and 2 keep the table already assigned.
           switch(meshDens){
           case 0:
        	   meshDensityArray=meshDensityArraySTANDARD;
        	   break;
           case 1:
        	   meshDensityArray=meshDensityArrayHIGH;
        	   break;
           case 2:
        	   meshDensityArray=meshDensityArrayVERYHIGH;
        	   break;	   
           }
           // The camera starts at pointView with the radius and up/down modifier of the current
           // zoom level.
           cam=new Camera(pointView,angleXY,angleYZ,camR,vectorUP,BASE_SCALE,MAP_SCALE);
           cam.SetMoveDiv(1.3f);
           cam.SetRotateSpeed(0.0047f);
           cam.setRotateUDRadiusModif(cameraUDRadiusModifArray[numerPowiekszenia]);
           cam.SetRadius(cameraRadiusArray[numerPowiekszenia]); 
           // If the 3D view was already active, the saved camera position is restored; otherwise
           // the view is marked active here, which onDrawFrame checks every frame.
           if(c_Opcje.widok3Daktywny)
           {           	
        	   cam.SetPosition(c_Opcje.cameraPosition); 
           }
           else
           {
        	   c_Opcje.widok3Daktywny = true;
           }
           
           gl.glClearColor(0.0f,0.0f,0.4f,1.0f);
           gl.glEnable(GL10.GL_DEPTH_TEST);
           if(texturingIsOn)gl.glEnable(GL10.GL_TEXTURE_2D);
           
           if(lightingIsOn)setLighting(gl);
           setFOG(gl);
           
           sphere=new Sphere(pointView,130.0f,12,12,MAP_SCALE,1,3,0.0f);
           sphere.loadTexture(gl, con);           

           // Only the winding and the face to cull are chosen; GL_CULL_FACE itself is not enabled
           // in this method.
           gl.glFrontFace(GL10.GL_CCW);
           gl.glCullFace(GL10.GL_FRONT);          

           // A failed map load is only printed, and setup continues with whatever state map holds.
           map.plik_mapy=c_Opcje.wybranaMapa.sciezka+c_Opcje.wybranaMapa.plik_mapy;
		try
		{
			map.wczytaj_mape();
		}
		catch(IOException e){e.printStackTrace();}
		
		float mapAspect=((float)map.powiekszenia[1].wys_obraz)/(map.powiekszenia[1].szer_obraz);
		
    	c_Opcje.progressDialog.dismiss();    	
        
		// Finds GL_MAX_TEXTURE_SIZE among textureSize: an exact match picks its index (2048 gives
		// 2) and a limit above 4096 is capped at index 3 (16384 gives 3).
		IntBuffer maxTexSize = IntBuffer.allocate(1);
		gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxTexSize);
		int mts=maxTexSize.get();
		Log.i("METHODS","MTS: "+mts);
		
		maxTexSizeINDEX=0;
		while(maxTexSizeINDEX<4)
		{
			if(textureSize[maxTexSizeINDEX]==mts)break;
			maxTexSizeINDEX++;
		}
		
		if(textureSize[3]<mts)maxTexSizeINDEX=3;
		
		Log.i("METHODS","textureSize[maxTexSizeINDEX]: "+textureSize[maxTexSizeINDEX]);
		
    	// The first position comes from GPS when it has a fix, otherwise from pointView, and the
    	// camera is moved onto it.
    	if(c_Opcje.gpsOpcje.gpsWlacz && c_Opcje.gpsOpcje.gpsUstalonePolozenie())
        { 
	            lat = c_Opcje.gpsOpcje.sz_gpsOpcje;
	    		lon = c_Opcje.gpsOpcje.dl_gpsOpcje;
	    		
	    		c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku (polozenieX,polozenieY,lat,lon);
        }
        else
        {
        	polozenieX[0]=pointView[0];
        	polozenieY[0]=pointView[1];
        	pvTmp=cam.GetPosition();
        	pvTmp[0]=(float) polozenieX[0];
        	pvTmp[1]=(float) polozenieY[0];
        	cam.SetPosition(pvTmp);
        }
		ActualizeTerrainInViewArea(gl);
		posMarkerSetScaleAndPosition();
       	// Clearing the flag after the first build drops any zoom change already folded into it, so
       	// the first frame does not rebuild again.
       	terrainScaled=false;
    }
    
    /**
     * Moves the camera radius one zoomingSpeed step per frame from the previous level's radius
     * toward the new one; once past the target it snaps to the exact radius, tells the camera the
     * new level and ends the animation. The sphere is rescaled at the end when the index falls, at
     * every step when it rises.
     */
    void Zooming()
    {
    	if(numerPowiekszeniaPoprzedni>numerPowiekszenia)
    	{    		    		    		
    		subR+=zoomingSpeed;
    		cam.SetRadius(cameraRadiusArray[numerPowiekszeniaPoprzedni]-subR);
    		if((cameraRadiusArray[numerPowiekszeniaPoprzedni]-subR)<cameraRadiusArray[numerPowiekszenia])
    		{
    			zooming=false;
    			cam.setNumerPowiekszenia(numerPowiekszenia);
    			cam.SetRadius(cameraRadiusArray[numerPowiekszenia]);
    			sphere.setScale(sphereScaleArray[numerPowiekszenia]);    			
    		}    		
    	}
    	else
    	{
    		sphere.setScale(sphereScaleArray[numerPowiekszenia]);
    		subR+=zoomingSpeed;
    		cam.SetRadius(cameraRadiusArray[numerPowiekszeniaPoprzedni]+subR);
    		if((cameraRadiusArray[numerPowiekszeniaPoprzedni]+subR)>cameraRadiusArray[numerPowiekszenia])
    		{
    			zooming=false;
    			cam.setNumerPowiekszenia(numerPowiekszenia);
    			cam.SetRadius(cameraRadiusArray[numerPowiekszenia]);
    		}
    	}
    }
    
    /**
     * Animation state: the active flag, the accumulated radius offset and the per-frame step.
     */
    boolean zooming=false;
    float subR=0.0f;
    float zoomingSpeed=0.0f;
    /**
     * Texture-pixel position of the trace end at the last accepted redraw, compared by
     * checkDistance.
     */
    int px1=0,py1=0;
    
    void setAppContext(Context inCon)
    {
    	con=inCon;
    }
    
    void setTextureState(boolean state)
    {
    	texturingIsOn=state;
    }
    
    void setLightingState(boolean state)
    {
    	lightingIsOn=state;
    }
    
    public int getZoomLevel()
    {
    	return numerPowiekszenia;
    }
    
    /**
     * Out-of-range levels only show a toast, the minimum-size one above 5 and the maximum-size one
     * below 0. A valid level is stored at once; the rebuild flag is raised only when the camera
     * exists, so before onSurfaceCreated the level simply feeds the first build.
     */
    public void setZoomLevel(int zoom)
    {
    	if(zoom>5)
    	{
    		minRozmiarMapy.show();
    	}
    	else
    	if(zoom<0)
    	{
    		maksRozmiarMapy.show();
    	}
    	else
    	{
    		numerPowiekszeniaPoprzedni=numerPowiekszenia;
    		numerPowiekszenia=zoom;
    		if(cam!=null)
    		{
    			terrainScaled=true;
    		}
    	}
    }
    
    /**
     * Kept as float and used from the next ActualizeTerrainInViewArea on.
     */
    void setViewDistance(int vdist)
    {
    	this.vdist=vdist;
    }
    
    /**
     * Takes effect at the next onSurfaceCreated, where meshDens selects the density table.
     */
    void setMeshDensity(int meshDens)
    {
    	this.meshDens=meshDens;
    }
    
    /**
     * ambientLightValue is parsed as 0..2 to pick a preset; other values keep the current one.
     * Smooth shading blends the per-vertex normals from buildTerrain across triangles.
     */
    private void setLighting(GL10 gl)
    {
    	 switch(Integer.valueOf(D3Activity.ambientLightValue))
	     { 
	       case 0: ambientLight=ambientLightDARK;
	               break; 
	       case 1: ambientLight=ambientLightMEDIUM;
	               break;
	       case 2: ambientLight=ambientLightLIGHT;
	               break; 
         }  	
    	
    	gl.glShadeModel(GL10.GL_SMOOTH);
    	gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, ambientLight,0);
    	gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, difusseLight,0);
    	gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, light0Position,0);
    	gl.glEnable(GL10.GL_LIGHT0);
    	gl.glEnable(GL10.GL_LIGHTING);
    }
    
    /**
     * Linear fog between eye distances 50 and 140; in GL_LINEAR mode OpenGL does not use the
     * density.
     */
    float fog_color[]={0.5f,0.5f,0.5f,1.0f};
    float fog_density=0.005f;
    float fog_start=50.0f;
    float fog_end=140.0f;
    int fog_mode=GL10.GL_LINEAR;
    
    void setFOG(GL10 gl)
    {
    	gl.glEnable(GL10.GL_FOG);
        gl.glFogfv(GL10.GL_FOG_COLOR, FloatBuffer.wrap(fog_color));
        gl.glFogx(GL10.GL_FOG_MODE, fog_mode);
        gl.glFogf(GL10.GL_FOG_DENSITY, fog_density);
        gl.glFogf(GL10.GL_FOG_START, fog_start);
        gl.glFogf(GL10.GL_FOG_END, fog_end);
    }
    
    /**
     * Multiplies then clamps: 0.9*1.5 = 1.35, and 1.35*1.5 = 2.025 is clamped to 1.9.
     */
    void freeScale(float factor)
    {
    	freeScale*=factor;
    	if(freeScale>freeScaleMAX)freeScale=freeScaleMAX;
    	if(freeScale<freeScaleMIN)freeScale=freeScaleMIN;
    }
    
    /**
     * Steps one level toward index 0, setting the camera radius and up/down modifier right away;
     * the rebuild and radius animation follow on the next frame. At level 0 only a toast is shown.
     */
    void TerrainScaleIN()
	{
		if(numerPowiekszenia>0)
		{
			numerPowiekszeniaPoprzedni=numerPowiekszenia;			
			terrainScaled=true;
			numerPowiekszenia--;
			cam.setRotateUDRadiusModif(cameraUDRadiusModifArray[numerPowiekszenia]);
			cam.SetRadius(cameraRadiusArray[numerPowiekszenia]);			
		}
		else
		{
			maksRozmiarMapy.show();
		}
	}	
	
	/**
	 * Mirror of TerrainScaleIN toward index 5, showing the other toast at the limit.
	 */
	void TerrainScaleOUT()
	{
		if(numerPowiekszenia<5)
		{
			numerPowiekszeniaPoprzedni=numerPowiekszenia;
			terrainScaled=true;			
			numerPowiekszenia++;				
			cam.setRotateUDRadiusModif(cameraUDRadiusModifArray[numerPowiekszenia]);
			cam.SetRadius(cameraRadiusArray[numerPowiekszenia]);			
		}
		else
		{
			minRozmiarMapy.show();
		}
	}
	
	/**
	 * Reads and clears the zoom flag in one call, so it returns true once per change.
	 */
	boolean terrainScaleChanged()
	{
		boolean changed=false;
		
		if(terrainScaled)
		{
			terrainScaled=false;
			changed=true;
		}		
		
		return changed;
	}
	
	/**
	 * True when the cluster window reaches beyond the grid on any side; the upper bounds are
	 * compared with the column and row counts, not the last index.
	 */
	public boolean outOfTexGlobalBorder()
	{
		boolean outted=false;
		
		if(texClusterMinX < 0) outted = true;
		if(texClusterMinY < 0) outted = true;
		if(texClusterMaxX > mapClustersW) outted = true;
		if(texClusterMaxY > mapClustersH) outted = true;	
		
		return outted;
	}
    
    /**
     * Chooses the cluster window around cam.pv, settles the texture size (moving to coarser levels
     * while the window is too big for the GPU), then sets camera limits and height scale and
     * rebuilds mesh, texture and waypoints in that order. It returns true in every case.
     */
    boolean ActualizeTerrainInViewArea(GL10 gl)
	{
    	inputReadAllowed = false;    	
    	Log.i("METHODS","MyGlRenderer: ActualizeTerrainInViewArea");
    	
    	loadToast.show();
		float offsetY;
		
		do
		{		
			mapClustersW=(int) map.powiekszenia[numerPowiekszenia].l_kol;//szerokosc mapy w klastrach
			mapClustersH=(int) map.powiekszenia[numerPowiekszenia].l_wier;//wysokosc mapy w klastrach		
			szerObrPX=map.powiekszenia[numerPowiekszenia].szer_obraz;//szerokosc obrazu w px
			wysObrPX=map.powiekszenia[numerPowiekszenia].wys_obraz;//wysokosc obrazu w px		
			
			// Rows of padding by which the cluster grid exceeds the image height, in clusters: 10
			// rows over a 750 px image give (800-750)/80 = 0.625.
			offsetY=(mapClustersH*80-wysObrPX)/80.0f;
			
			ASPECT=((float)mapClustersH)/mapClustersW;
			
			// cam.pv is normalized, so times the column count it becomes a cluster column; the
			// window spans vdist each way, clamped to 0..W-1. The Y span is divided by ASPECT:
			// with W=20, H=10, pv[1]=0.2, vdist=3 it runs from (2-3)/0.5=-2, clamped to 0, to
			// (2+3)/0.5=10, clamped to 9.
			texClusterMinX=(int)((cam.pv[0]*mapClustersW-vdist)<0.0f?0.0f:(cam.pv[0]*mapClustersW-vdist));//cam.pv okresla polozenie kamery jako punktu gdzie ta jest skierowana
			texClusterMaxX=(int)((cam.pv[0]*mapClustersW+vdist)>(mapClustersW-1)?(mapClustersW-1):(cam.pv[0]*mapClustersW+vdist));
			texClusterMinY=(int)(((cam.pv[1]*mapClustersH-vdist)/ASPECT)<0.0f?0.0f:((cam.pv[1]*mapClustersH-vdist)/ASPECT));
			texClusterMaxY=(int)(((cam.pv[1]*mapClustersH+vdist)/ASPECT)>(mapClustersH-1)?(mapClustersH-1):((cam.pv[1]*mapClustersH+vdist)/ASPECT));			
			
			// Fallbacks when the look point lies off the grid, placing the window vdist clusters
			// from the far edge.
			if(texClusterMinX>=mapClustersW) texClusterMinX=(int) (mapClustersW-vdist);
			if(texClusterMaxX<=0)  texClusterMaxX= (int) (0+vdist);		
			if(texClusterMinY>=mapClustersH) texClusterMinY=(int) (mapClustersH-vdist);
			if(texClusterMaxY<=0)  texClusterMaxY= (int) (0+vdist);
			
			// Window size in pixels at 80 per cluster, both ends included: columns 2..8 give 7*80
			// = 560.
			bitmapW=(texClusterMaxX-(texClusterMinX-1))*80;
			bitmapH=(texClusterMaxY-(texClusterMinY-1))*80;
			
			// The square texture has to hold the larger side.
			actualTexSize=bitmapW>bitmapH?bitmapW:bitmapH;
			
			Log.i("TEXSIZE","MyGlRenderer: ActualizeTerrainInViewArea -> set Texture SIZE");
			Log.i("TEXSIZE","actualTexSize: "+actualTexSize);
			Log.i("TEXSIZE","maxTexSize: "+textureSize[maxTexSizeINDEX]);
			
			// If the window does not fit the largest texture the GPU accepts, step to the next
			// zoom level and repeat the computation; at the last level the loop stops.
			// rendererGoingOut is also set, which makes buildTerrain and buildTextureV2 skip
			// their work.
			if(((actualTexSize>textureSize[maxTexSizeINDEX])&(numerPowiekszenia<5)))
			{
				numerPowiekszenia++;
				rendererGoingOut=true;
			}
			else if(actualTexSize>textureSize[maxTexSizeINDEX])
			{
				rendererGoingOut=true;
				break;
			}
			else 
			{
				// Picks the smallest size that still holds the window: scanning down from the
				// maximum, the first size below actualTexSize is passed and the index steps back
				// up. With 560 and a 2048 limit, 1024 fits and 512 does not, so index 1; 512 or
				// less stops at index 0.
				for(texSizeINDEX=maxTexSizeINDEX;texSizeINDEX>=0;texSizeINDEX--)
				{
					if(actualTexSize>textureSize[texSizeINDEX])
					{
						texSizeINDEX++;
						break;
					}
					else
					{
						if(texSizeINDEX==0)break;						
					}
				}
			}
		}while(actualTexSize>textureSize[maxTexSizeINDEX]);
		Log.i("METHODS","MyGlRenderer: ActualizeTerrainInViewArea -> set Texture SIZE PASSED OK!");
		
		// Fraction of the texture the window fills, e.g. 560/1024 = 0.547; texture coordinates are
		// scaled by it.
		bitmapScaleW=((float)bitmapW)/textureSize[texSizeINDEX];
		bitmapScaleH=((float)bitmapH)/textureSize[texSizeINDEX];		
		
		// Cluster edges times 80 divided by the image width, with Y shifted by the padding
		// offsetY; column 2 on a 1600 px wide image gives 160/1600 = 0.1.
		unTerrainMinX=((float)(texClusterMinX*80))/szerObrPX;//Ograniczenie x: <0 , max>
        unTerrainMaxX=((float)((texClusterMaxX+1)*80))/szerObrPX;
		unTerrainMinY=((float)((texClusterMinY-offsetY)*80))/szerObrPX;
		unTerrainMaxY=((float)((texClusterMaxY+1-offsetY)*80))/szerObrPX;		
		
		Log.i("TEX_SIZE","MyGlRenderer: textureSize[texSizeINDEX] = "+textureSize[texSizeINDEX]);
         
		// Limits the camera to the loaded area and applies the move divider of the possibly raised
		// zoom level.
		cam.SetMoveBorder(unTerrainMinX,unTerrainMinY,unTerrainMaxX,unTerrainMaxY,texClusterMinX,texClusterMinY,texClusterMaxX,texClusterMaxY,mapClustersW,mapClustersH);
		cam.SetMoveDiv(cameraMoveDividerArray[numerPowiekszenia]);
		
		// Base 0.015 at level 3 gives 0.015*1.5 = 0.0225 per raw height unit.
		modyfikatorWysokości=bazowyModyfikatorWysokości*tablicaModyfikatoraWysokości[numerPowiekszenia];
		
		// The arrays have to be sized for the new grid range before buildTerrain writes into them.
		setTerrainArea();//wpierw
		buildTerrain();//potem
		
		System.gc();
		
		// The texture comes after the mesh because drawPathV2 places the route flags on
		// vertexArray.
		if(texturingIsOn)
		{
			buildTextureV2(gl);
		}
		
		// Recreated on every rebuild so waypoints take the new mesh, scale and area bounds.
		wp=new waypoints(0.6f,0.0f,3.0f);		 
		 
		if(c_Opcje.rysuj_punkty)
	    {
	    	wp.setMapScale(MAP_SCALE);
	    	for(c_punkty.waypoint p:c_Opcje.gpsOpcje.punkty.punkty)wp.addWaypoint((float)p.polozenie_X,(float)p.polozenie_Y,vertexArray);
	    	wp.setScale(flagScaleArray[numerPowiekszenia]);
	    	wp.setTerrainArea(unTerrainMinX,unTerrainMaxX,unTerrainMinY,unTerrainMaxY);
	    }		 
		 
         System.gc();
         
         inputReadAllowed = true;
         
         return true;		 
	}
    
    
    /**
     * alt.szukaj_polozenia turns the normalized bounds into an inclusive height-grid range. Each
     * node can yield two vertices of three floats and two texture coordinates each; totals are
     * divided once by the mesh step, so 51 by 41 nodes at step 2 give 6*51*41/2 = 6273 floats.
     * OutOfMemoryError raises rendererGoingOut, which makes buildTerrain skip.
     */
    void setTerrainArea()
	{
		Log.i("SET_TER","MyGlRenderer: setTerrainArea");
		
    	alt.szukaj_polozenia(unTerrainMaxX,unTerrainMinX,unTerrainMaxY,unTerrainMinY,X2terrainAreaINT,X1terrainAreaINT,Y2terrainAreaINT,Y1terrainAreaINT);
		int vertexArrayLength=3*2*(X2terrainAreaINT[0]-X1terrainAreaINT[0]+1)*(Y2terrainAreaINT[0]-Y1terrainAreaINT[0]+1);
		int coordArrayLength=2*2*(X2terrainAreaINT[0]-X1terrainAreaINT[0]+1)*(Y2terrainAreaINT[0]-Y1terrainAreaINT[0]+1);
		
		//Zmniejszenie rozmiaru tablicy
		vertexArrayLength/=meshDensityArray[numerPowiekszenia]; 
		coordArrayLength/=meshDensityArray[numerPowiekszenia];
		
		try
		{
			vertexArray=new float[vertexArrayLength];
		    normalArray=new float[vertexArrayLength];
		    coordArray=new float[coordArrayLength];
		}
	    	catch(OutOfMemoryError e) {this.rendererGoingOut=true;}			
		
	}	
	
	/**
	 * Unit normal of triangle V1,V2,V3, each an offset of an x,y,z triple, from the cross product
	 * of V2→V1 and V2→V3. For the first vertex V1start is -3, so the vertex after V3 stands in. A
	 * normal with negative z is flipped upward, so the alternating strip winding does not change
	 * the lighting.
	 */
	float[] calculateNormalVector(float[] vertexArray,int V1start,int V2start,int V3start) 
	{		
		float[] normalVector={0.0f,0.0f,1.0f};
		float[] V2V1=new float[3];
		float[] V2V3=new float[3];
			
		// premitives vertex correction
		if(V1start< 0) { V1start=V3start+3; }  

		// find vectors
		V2V1[0] = vertexArray[V1start+0] - vertexArray[V2start+0];
		V2V1[1] = vertexArray[V1start+1] - vertexArray[V2start+1];
		V2V1[2] = vertexArray[V1start+2] - vertexArray[V2start+2];
			 
		V2V3[0] = vertexArray[V3start+0] - vertexArray[V2start+0];
		V2V3[1] = vertexArray[V3start+1] - vertexArray[V2start+1];
		V2V3[2] = vertexArray[V3start+2] - vertexArray[V2start+2];
			 
		// vector multiplication
		normalVector[0] = V2V1[1] * V2V3[2] - V2V3[1] * V2V1[2];
		normalVector[1] = V2V1[2] * V2V3[0] - V2V3[2] * V2V1[0];
		normalVector[2] = V2V1[0] * V2V3[1] - V2V3[0] * V2V1[1];
		// normalize
		double L = Math.sqrt(normalVector[0]*normalVector[0]+normalVector[1]*normalVector[1]+normalVector[2]*normalVector[2]);      
		normalVector[0] = (float) (normalVector[0] / L);
		normalVector[1] = (float) (normalVector[1] / L);
		normalVector[2] = (float) (normalVector[2] / L);
			 
		if (normalVector[2]<0.0f)
		{
			//korekta (tylko dla orientacji z lub -z)
			normalVector[0]*=-1.0f;
			normalVector[1]*=-1.0f;
			normalVector[2]*=-1.0f;
		}
			 
		return normalVector;
	}	
	
	 /**
	  * Offsets into the vertex and normal arrays of the pair a strip pass emits for one grid
	  * column: firstVertex on upper row j, secondVertex on the row one step lower; -1 marks unset.
	  */
	 class IndexPair
	{
		// indexes of normal vectors
		int firstVertex; 
		int secondVertex;

		IndexPair()
		{ 
			firstVertex=-1; 
			secondVertex=-1; 
		} 
	}	
	
	 /**
	  * The lower vertex of pass j and the upper vertex of pass j+1 are the same grid node emitted
	  * twice; their normals are averaged and written to both so shading stays continuous across
	  * passes. JN counts grid rows, giving JN-1 passes and JN-2 neighbouring pairs; IN is the
	  * column count.
	  */
	 void normalsInterpolation(float[] nArray, IndexPair[][] nMap, int JN, int IN)
	 {
		 float[] vNormal = new float[3]; 

		 for(int j=0;j<JN-2;j++)
		 {
			 for(int i=0;i<IN;i++) 
			 { 
				 // One temporary array is reused; each iteration writes all three entries before
				 // reading them.
				 float[] vNormal0=vNormal; 
 			 
				 // interpolate
				 vNormal0[0]=(nArray[nMap[j][i].secondVertex+0]+nArray[nMap[j+1][i].firstVertex+0])/2.0f;
				 vNormal0[1]=(nArray[nMap[j][i].secondVertex+1]+nArray[nMap[j+1][i].firstVertex+1])/2.0f;
				 vNormal0[2]=(nArray[nMap[j][i].secondVertex+2]+nArray[nMap[j+1][i].firstVertex+2])/2.0f; 

				 // set interpolated normals
				 nArray[nMap[j][i].secondVertex+0]=nArray[nMap[j+1][i].firstVertex+0]=vNormal0[0];
				 nArray[nMap[j][i].secondVertex+1]=nArray[nMap[j+1][i].firstVertex+1]=vNormal0[1];
				 nArray[nMap[j][i].secondVertex+2]=nArray[nMap[j+1][i].firstVertex+2]=vNormal0[2];
 
			 } 
		 } 
	 } 
    
    /**
     * Bitmap counterpart of buildBitmapV2, called from buildTexture: copies each 80x80 cluster of
     * the window into bitmap pixels, then strokes trace and route through a Canvas; returns null
     * while rendererGoingOut is set.
     */
    Bitmap buildBitmap(int tclMinX,int tclMaxX,int tclMinY,int tclMaxY,GL10 gl)
	{
    	Log.i("METHODS","MyGlRenderer: buildBitmap");
    	Log.i("METHODS","MyGlRenderer: buildTMPMAP: OK");
    	
		int ai,aj,bi,bj,i,j;
		
		Bitmap b;		
		
		if(rendererGoingOut)
		{
			b = null;
		}		
		else
		{
				// A change of texture size recycles the old bitmap and drops its canvas.
				if(prevTexSizeINDEX!=texSizeINDEX)	
				{
	            	prevTexSizeINDEX=texSizeINDEX;
	            	Log.i("REALLOCBITMAP","Bitmap Reallocation !");
	            	
	            	if(bitmap!=null)
	            	{
	            		canv=null;
	            		bitmap.recycle();
	            		bitmap=null;
	            	}
	            }
				
	    		for(aj=tclMinY,j=0;aj<=tclMaxY;aj++,j++)
	    		{
	    		 	for(ai=tclMinX,i=0;ai<=tclMaxX;ai++,i++)
	    		 	{
	    		     	try{map.zwroc_kwadrat(ai,aj,numerPowiekszenia);}
	    		     	catch(IOException e){e.printStackTrace();}
	    		    	
	    		    	for(bj=0;bj<80;bj++)
	    		    	{
	    		     		for(bi=0;bi<80;bi++)
	    		     		{
	    		     			// Window cluster (i,j) and pixel (bi,bj) land at x = i*80+bi and y
	    		     			// = bitmapH-1-(j*80+bj), so window row 0 fills the bottom of the
	    		     			// bitmap.
	    		     			bitmap.setPixel((i*80)+bi,(bitmapH-1)-((j*80)+bj),Color.argb(255,map.paleta[map.powierzchnia[bi][bj]][0],map.paleta[map.powierzchnia[bi][bj]][1],map.paleta[map.powierzchnia[bi][bj]][2]));
	    		     		}
	    		    	} 	                    	
	    		    }
	    		}
		            	                
	            Log.i("MEMORY","MEM info - memory used by app: "+((float)Runtime.getRuntime().totalMemory())/1024/1024);
	            Log.i("MEMORY","MEM info - JVM memory limit : "+((float)Runtime.getRuntime().maxMemory())/1024/1024);
	            System.gc();
		            
				if(c_Opcje.rysuj_sciezke)
				{				
					if(c_Opcje.gpsOpcje.sciezka!=null)
					{
						if(canv==null)canv = new Canvas(bitmap);
						drawPath(bitmap,canv,c_Opcje.gpsOpcje.sciezka,c_Opcje.kolor_sciezki,c_Opcje.rysuj_sciezke,(byte) 1);
					}
	
					if(c_Opcje.gpsOpcje.trasa!=null)
					{
						if(canv==null)canv = new Canvas(bitmap);
						drawPath(bitmap,canv,c_Opcje.gpsOpcje.trasa,c_Opcje.kolor_trasy,c_Opcje.rysuj_sciezke,(byte) 1);	
					}						            
					System.gc();
				}				
	            
	            b = bitmap;
	    }
		return b;
	}
    
    /**
     * Fills the RGB pixel array for the window: after zwroc_kwadrat for each cluster, the palette
     * indices in map.powierzchnia are turned into colours through map.paleta. The array is
     * allocated only when the texture size index changed; OutOfMemoryError raises rendererGoingOut
     * and returns early.
     */
    void buildBitmapV2(int tclMinX,int tclMaxX,int tclMinY,int tclMaxY,GL10 gl)
   	{
       	Log.i("METHODS","MyGlRenderer: buildBitmapV2 - BEGIN");
       	
   		int ai,aj,bi,bj,i;
   		
   		if(rendererGoingOut)
   		{
   			pixels=null;
   		}		
   		else
   		{
   			if(prevTexSizeINDEX!=texSizeINDEX)	
			{
	        	prevTexSizeINDEX=texSizeINDEX;
	        	Log.i("REALLOCBITMAP","Bitmap Reallocation !");
	        	
	        	pixels=null;
	   	        System.gc();
	        	Log.i("METHODS","MyGlRenderer: Allokacja oamieci");
	        	int bytesNeeded=textureSize[texSizeINDEX]*textureSize[texSizeINDEX]*3;
	            Log.i("MEMORY","MEM info - memory used by app: "+((float)Runtime.getRuntime().totalMemory())/1024/1024);
	            Log.i("MEMORY","MEM info - JVM memory limit : "+((float)Runtime.getRuntime().maxMemory())/1024/1024);	        	
	        	
	        	try
	        	{
	        		pixels = new byte[textureSize[texSizeINDEX]*textureSize[texSizeINDEX]*3];
	        	}
	    		catch(OutOfMemoryError ome)
	    		{
	    			rendererGoingOut=true;
	    			return;
	    		}	        	
	        	
	        }			
   		    
   		    Log.i("METHODS","MyGlRenderer: Ustawianie pixeli");
   		    if(pixels!=null)
   		    {
	   		    // Bytes outside the window keep whatever an earlier build left in the reused
	   		    // array.
	   		    for(aj=tclMinY;aj<=tclMaxY;aj++)
	   		    {
	    		 	for(ai=tclMinX,i=0;ai<=tclMaxX;ai++,i++)
	    		 	{
	    		     	try{map.zwroc_kwadrat(ai,aj,numerPowiekszenia);}
	    		     	catch(IOException e){e.printStackTrace();}
	    		    	
	    		    	for(bj=0;bj<80;bj++)
	    		    	{
	    		     		for(bi=0;bi<80;bi++)
	    		     		{
	    		     			// Row-major with a stride of textureSize*3 bytes, rows flipped so
	    		     			// the cluster at tclMaxY fills rows 0..79 with bj=79 on row 0.
	    		     			// With size 1024, aj=tclMaxY and bj=i=bi=0 the offset is 79*1024*3
	    		     			// = 242688.
	    		     			int pixelsIndex=((79-bj)+(tclMaxY-aj)*80)*textureSize[texSizeINDEX]*3+((i*80)+bi)*3;
	    		     			pixels[pixelsIndex+0]=(byte) map.paleta[map.powierzchnia[bi][bj]][0];
	    		     			pixels[pixelsIndex+1]=(byte) map.paleta[map.powierzchnia[bi][bj]][1];
	    		     			pixels[pixelsIndex+2]=(byte) map.paleta[map.powierzchnia[bi][bj]][2];
	    		     		}
	    		    	}                 	
	    		    }
	    		} 
   		    }
		    // Trace first, then route, so the route is painted over the trace where they cross;
		    // cursor 1 also repositions the flags.
		    if(c_Opcje.rysuj_sciezke)
			{
	   	    	  
			    if(c_Opcje.gpsOpcje.sciezka!=null)
				{
					drawPathV2(pixels,c_Opcje.gpsOpcje.sciezka,c_Opcje.kolor_sciezki,c_Opcje.rysuj_sciezke,(byte) 1,penSizeFactorArrayTrace);
				}
	
				if(c_Opcje.gpsOpcje.trasa!=null)
				{
					drawPathV2(pixels,c_Opcje.gpsOpcje.trasa,c_Opcje.kolor_trasy,c_Opcje.rysuj_sciezke,(byte) 1,penSizeFactorArrayRoute);
				}
	            
			    System.gc();
			}			   			
   			    		    
	        System.gc();
   		   
   		   Log.i("METHODS","MyGlRenderer: buildBitmapV2 - END");
  	    }		    
		
	}
    
    float unHMap;
    c_sciezka.punkt_sciezki punkt;
    int pathPointCount;
    /**
     * Window size in pixels and the used fraction of the texture per axis, set by
     * ActualizeTerrainInViewArea.
     */
    int bitmapW,bitmapH;
    float bitmapScaleW,bitmapScaleH;

    /**
     * Rasterises a path into the pixel array through Surface2Draw: each point becomes texture
     * pixels relative to the window and consecutive points are joined with drawLineFlipStyle using
     * pens 0 and 1. With cursor 1 it also places the start and end flags; fewer than two points
     * draw nothing.
     */
    void drawPathV2(byte[]pixels, c_sciezka sciezka,int kolor,boolean rysuj_sciezke,byte cursor,float penSizeFactorArray[])
  	{
  		Log.i("METHODS","MyGlRenderer: drawPath");
  		
  		int color=0,color2=0;
    	Surface2Draw drawSurf;
    	int RGB0 []=new int[3];
    	int RGB1 []=new int[3];
  		
  		if(rysuj_sciezke)
  		{
  			if(sciezka!=null)
  			{ 
  				Log.i("METHODS","MyGlRenderer: drawPath -> Surface2Draw SET");
  				drawSurf=new Surface2Draw(pixels,textureSize[texSizeINDEX],textureSize[texSizeINDEX],0,0);
  				
  				int penSize=(int)(penSizeBase*penSizeFactorArray[numerPowiekszenia]);
  				drawSurf.setPenSize(0, penSize);
  				drawSurf.setPenSize(1, penSize);
  				
  	  	    	Log.i("METHODS","MyGlRenderer: drawPathV2 -> Set pen Color:"+kolor);
  	  	    	// kolor picks two packed ARGB colours, split into RGB triples for pens 0 and 1;
  	  	    	// values outside 0..5 leave both at 0, which splits into all-zero channels.
  	  	    	if(kolor==0)
  	  	    	{
  	  	    		color=-16776961;
  	  	    		color2=-16777216;
  	  	    	}
  	  	    	else if(kolor==1)
  	  	    	{
  	  	    		color=-16711936;
  	  	    		color2=-16776961;	    		
  	  	    	}
  	  	    	else if(kolor==2)
  	  	    	{
  	  	    		color=-16776961;
  	  	    		color2=-65536;
  	  	    	}
  	  	    	
  	  	    	if(kolor==3)
  	  	    	{
  	  	    		color=-1;
  	  	    		color2=-16711936;
  	  	    	}
  	  	    	else if(kolor==4)
  	  	    	{
  	  	    		color=-16711936;
  	  	    		color2=-16776961;	    		
  	  	    	}
  	  	    	else if(kolor==5)
  	  	    	{
  	  	    		color=-65536;
  	  	    		color2=-65536;
  	  	    	}
  	  	    	
  	  	    	RGB0[0]=Color.red(color);RGB0[1]=Color.green(color);RGB0[2]=Color.blue(color);
  	  	    	RGB1[0]=Color.red(color2);RGB1[1]=Color.green(color2);RGB1[2]=Color.blue(color2);
  	  	    	Log.i("METHODS","MyGlRenderer: drawPath -> Set pen Color");  				
  				drawSurf.setPenColor(0, RGB0);
  				drawSurf.setPenColor(1, RGB1);
  				
  				if(sciezka.sciezka.size()>1)
  		        {    	        	
  					
  					int px1,py1,i;
  					// Point to texture pixel: x = polozenie_X*szerObrPX - texClusterMinX*80, so
  					// 0.25 on a 1600 px image with the window from column 2 gives 400-160 = 240. Y
  					// is also scaled by the image width and shifted by wysObrPX minus
  					// (mapClustersH-texClusterMinY)*80.
  					int view_area_min_Xpx=texClusterMinX*80;//real POZYCJA u pierwszego punktu!!
  		    		int view_area_max_Ypx=(mapClustersH-texClusterMinY)*80;
  		    		
  		    		punkt=sciezka.sciezka.get(0);    
  		    		px1=(int)(punkt.polozenie_X*szerObrPX-view_area_min_Xpx);
  		    		py1=(int)(punkt.polozenie_Y*szerObrPX-(wysObrPX-view_area_max_Ypx));
  		                       
  		    		
	    		    //FLAGI NA POCZATKU I KONCU
  		    		Log.i("METHODS","MyGlRenderer->drawPath: FLAGS");	    		
	    			// Flags are repositioned only on full texture builds (cursor 1); an end point
	    			// outside the loaded area parks its flag at 20 normalized units on both axes,
	    			// since onDrawFrame draws the flags without a bounds test.
	    			if(cursor==1)
	    			{
		    			c_sciezka.punkt_sciezki pStart,pStop;
		    			
		    			pStart=sciezka.sciezka.get(0);
						pStop=sciezka.sciezka.get((sciezka.sciezka.size())-1);
						
	    				flagStart.setScale(flagScaleArray[numerPowiekszenia]);
						if(((pStart.polozenie_X>unTerrainMinX)&&(pStart.polozenie_X<unTerrainMaxX)&&(pStart.polozenie_Y>unTerrainMinY)&&(pStart.polozenie_Y<unTerrainMaxY)))
						{
							flagStart.setPosition((float)pStart.polozenie_X*MAP_SCALE,(float)pStart.polozenie_Y*MAP_SCALE,vertexArray);
						}
						else
						{
							flagStart.setPosition(20.0f*MAP_SCALE,20.0f*MAP_SCALE,vertexArray);
						}
						
						flagStop.setScale(flagScaleArray[numerPowiekszenia]);
						if(((pStop.polozenie_X>unTerrainMinX)&&(pStop.polozenie_X<unTerrainMaxX)&&(pStop.polozenie_Y>unTerrainMinY)&&(pStop.polozenie_Y<unTerrainMaxY)))
						{
							flagStop.setPosition((float)pStop.polozenie_X*MAP_SCALE,(float)pStop.polozenie_Y*MAP_SCALE,vertexArray);
						}
						else
						{
							flagStop.setPosition(20.0f*MAP_SCALE,20.0f*MAP_SCALE,vertexArray);
						}	    			
	    			}	    		
		    		Log.i("METHODS","MyGlRenderer->drawPath: FLAGS - OK!");	
		    		//FLAGI OK
		    		
  		    		Log.i("METHODS","MyGlRenderer->drawPath: PATH");	    		
		    		pathPointCount=sciezka.sciezka.size();
		    		
		    		int lineSize=(int)(lineIntervalBase*lineIntervalFactorArray[numerPowiekszenia]);
		    		
					for(i=0;i<pathPointCount;i++)
					{
						punkt=sciezka.sciezka.get(i);
						
						int px2=(int)(punkt.polozenie_X*szerObrPX-view_area_min_Xpx);
			            int py2=(int)(punkt.polozenie_Y*szerObrPX-(wysObrPX-view_area_max_Ypx));
			            			            																		            	
			            // A segment is drawn only when all four coordinates are below the texture
			            // size; the first iteration joins point 0 to itself.
			            if((px1<textureSize[texSizeINDEX])&&(py1<textureSize[texSizeINDEX])&&(px2<textureSize[texSizeINDEX])&&(py2<textureSize[texSizeINDEX]))
			            {			            	
			            	drawSurf.drawLineFlipStyle(0, 1, lineSize, px1, py1, px2, py2);
			            }
			            px1=px2;
						py1=py2;
					}
		    		Log.i("METHODS","MyGlRenderer->drawPath: PATH - OK!");
  		        }  				
  			}
  		}   		
  	}
    
   /**
    * Canvas counterpart of drawPathV2: pen2 is a 5 px translucent stroke and pen a 1.5 px line
    * drawn over it, both created lazily and reused. For kolor 3..5 only pen2 is restyled, so pen
    * keeps its earlier settings. Zero-length segments are skipped.
    */
   void drawPath(Bitmap bitmap,Canvas canv,c_sciezka sciezka,int kolor,boolean rysuj_sciezke,byte cursor)
   {
   		Log.i("METHODS","MyGlRenderer: drawPath");
   		if(rysuj_sciezke)
   		{
   			if(sciezka!=null)
   			{
   				if(pen==null)pen=new Paint(Paint.ANTI_ALIAS_FLAG);					
   				if(pen2==null)pen2=new Paint(Paint.ANTI_ALIAS_FLAG);					

   				if(kolor==0)
   				{
   					pen.setColor(Color.BLACK);
   					pen2.setColor(Color.BLUE);
   				}
   				else if(kolor==1)
   				{
   					pen.setColor(Color.GREEN);
   					pen2.setColor(Color.BLUE);	    		
   				}
   				else if(kolor==2)
   				{
   					pen.setColor(Color.BLUE);
   					pen2.setColor(Color.RED);
   				}
   				
   				if(kolor==3)
   				{
   					pen2.setColor(Color.GREEN);
   				}
   				else if(kolor==4)
   				{
   					pen2.setColor(Color.BLUE);	    		
   				}
   				else if(kolor==5)
   				{
   					pen2.setColor(Color.RED);
   				}   				
   				
   				if(kolor<3)
   				{
	   				pen.setStyle(Paint.Style.STROKE);
	   				pen2.setStyle(Paint.Style.STROKE);
	   				pen.setStrokeWidth(1.5f);
	   				pen2.setStrokeWidth(5.0f);
	   				pen.setAntiAlias(true);
	   				pen2.setAntiAlias(true);
	   				pen2.setAlpha(120);
   				}
   				else
   				{
	   				pen2.setStyle(Paint.Style.STROKE);
	   				pen2.setStrokeWidth(5.0f);
	   				pen2.setAntiAlias(true);
	   				pen2.setAlpha(170);
   				}
   				if(sciezka.sciezka.size()>1)
   		        {    	        	
   					
   					int px1,py1,i;
   					int view_area_min_Xpx=texClusterMinX*80;//real POZYCJA u pierwszego punktu!!
   		    		int view_area_max_Ypx=(mapClustersH-texClusterMinY)*80;
   		    		
   		    		punkt=sciezka.sciezka.get(0);    
   		    		px1=(int)(punkt.polozenie_X*szerObrPX-view_area_min_Xpx);
   		    		py1=(int)(punkt.polozenie_Y*szerObrPX-(wysObrPX-view_area_max_Ypx));
   		                       
   		    		
	    		    //FLAGI NA POCZATKU I KONCU
   		    		Log.i("METHODS","MyGlRenderer->drawPath: FLAGS");	    		
	    			if(cursor==1)
	    			{
		    			c_sciezka.punkt_sciezki pStart,pStop;
		    			
		    			pStart=sciezka.sciezka.get(0);
						pStop=sciezka.sciezka.get((sciezka.sciezka.size())-1);
						
	    				flagStart.setScale(flagScaleArray[numerPowiekszenia]);
						if(((pStart.polozenie_X>unTerrainMinX)&&(pStart.polozenie_X<unTerrainMaxX)&&(pStart.polozenie_Y>unTerrainMinY)&&(pStart.polozenie_Y<unTerrainMaxY)))
						{
							flagStart.setPosition((float)pStart.polozenie_X*MAP_SCALE,(float)pStart.polozenie_Y*MAP_SCALE,vertexArray);
						}
						else
						{
							flagStart.setPosition(20.0f*MAP_SCALE,20.0f*MAP_SCALE,vertexArray);
						}
						
						flagStop.setScale(flagScaleArray[numerPowiekszenia]);
						if(((pStop.polozenie_X>unTerrainMinX)&&(pStop.polozenie_X<unTerrainMaxX)&&(pStop.polozenie_Y>unTerrainMinY)&&(pStop.polozenie_Y<unTerrainMaxY)))
						{
							flagStop.setPosition((float)pStop.polozenie_X*MAP_SCALE,(float)pStop.polozenie_Y*MAP_SCALE,vertexArray);
						}
						else
						{
							flagStop.setPosition(20.0f*MAP_SCALE,20.0f*MAP_SCALE,vertexArray);
						}	    			
	    			}	    		
		    		Log.i("METHODS","MyGlRenderer->drawPath: FLAGS - OK!");	
		    		//FLAGI OK
		    		
   		    		Log.i("METHODS","MyGlRenderer->drawPath: PATH");	    		
		    		pathPointCount=sciezka.sciezka.size();
					for(i=0;i<pathPointCount;i++)
					{
						punkt=sciezka.sciezka.get(i);
						
						int px2=(int)(punkt.polozenie_X*szerObrPX-view_area_min_Xpx);
			            int py2=(int)(punkt.polozenie_Y*szerObrPX-(wysObrPX-view_area_max_Ypx));
			            			            
			            if((px1<textureSize[texSizeINDEX])&&(py1<textureSize[texSizeINDEX])&&(px2<textureSize[texSizeINDEX])&&(py2<textureSize[texSizeINDEX]))
			            {
			                if((canv!=null)&&(pen!=null)&&(pen2!=null)&&((px1!=px2)|(py1!=py2)))
			                {
			                	canv.drawLine(px1,py1,px2,py2, pen2);
			                	canv.drawLine(px1,py1,px2,py2, pen);
			                }
			            }    	            		            	            	                
			            px1=px2;
						py1=py2;
					}
		    		Log.i("METHODS","MyGlRenderer->drawPath: PATH - OK!");
   		        }	   		 			
	   		}
	    }    	
   }
   
   /**
    * Converts the newest trace point to texture pixels and compares it with px1/py1; a move of 3
    * px or more on either axis returns true and stores the new position, e.g. (100,100) to
    * (102,103). An empty trace gives false. The trace has to be non-null, which updatePath checks
    * first.
    */
   Boolean checkDistance()
   {
       Boolean retVal;
       
       int px2,py2,odl,odl2;
       int view_area_min_Xpx=texClusterMinX*80;//real POZYCJA u pierwszego punktu!!
		int view_area_max_Ypx=(mapClustersH-texClusterMinY)*80;

		pathPointCount=c_Opcje.gpsOpcje.sciezka.sciezka.size();
		if(pathPointCount<1)
		{
			retVal=false;
		}
		else
		{
			c_sciezka.punkt_sciezki punkt=c_Opcje.gpsOpcje.sciezka.sciezka.get(pathPointCount-1);
				
			px2=(int)(punkt.polozenie_X*szerObrPX-view_area_min_Xpx);
			py2=(int)(punkt.polozenie_Y*szerObrPX-(wysObrPX-view_area_max_Ypx));
			
			odl=Math.abs(px1-px2);
			odl2=Math.abs(py1-py2);
			if((odl<3)&&(odl2<3))retVal=false;
			else {retVal=true;px1=px2;py1=py2;}
		}
		return retVal;    	   
   }

   
    /**
     * Bitmap route to the terrain texture: builds the bitmap for the Y-flipped cluster rows,
     * replaces any previous texture name and uploads with GLUtils.texImage2D.
     */
    void buildTexture(GL10 gl)
    {
    	bitmap=buildBitmap(texClusterMinX,texClusterMaxX,(mapClustersH-1)-texClusterMaxY,(mapClustersH-1)-texClusterMinY,gl);
        
        if(bitmap!=null)
        {
            // delete previous texture
        	if(texturesID[0]!=0)
               	gl.glDeleteTextures(1, texturesID, 0);
        	
            gl.glGenTextures(1, texturesID, 0);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texturesID[0]);
            
            gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,GL10.GL_MODULATE);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);            
        }
    	
    	System.gc();
    }
    
    /**
     * Builds the pixel array and uploads it as an RGB texture of textureSize[texSizeINDEX]
     * squared, replacing any previous name; pixelsBuff keeps wrapping the same array so
     * refreshTexture can re-upload it after trace redraws.
     */
    void buildTextureV2(GL10 gl)
    {
    	Log.i("METHODS","MyGlRenderer: buildTextureV2 - BEGIN");
    	
    	if(rendererGoingOut==false)
    	{
    		pixelsBuff=null;
	    	// Cluster rows are passed counted from the bottom of the grid: with 10 rows and window
	    	// rows 2..6 the call receives 3..7.
	    	buildBitmapV2(texClusterMinX,texClusterMaxX,(mapClustersH-1)-texClusterMaxY,(mapClustersH-1)-texClusterMinY,gl);
	                
	        if(pixels!=null)
	        {
	        	pixelsBuff=ByteBuffer.wrap(pixels);	        	
	        	if(texturesID[0]!=0)
	               	gl.glDeleteTextures(1, texturesID, 0);
	        	
	            gl.glGenTextures(1, texturesID, 0);
	            gl.glBindTexture(GL10.GL_TEXTURE_2D, texturesID[0]);
	    		
	    		// GL_NEAREST replaces the default mipmap minification filter, which would leave a
	    		// single-level texture incomplete.
	    		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
	            
	            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,GL10.GL_MODULATE);
	            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGB, textureSize[texSizeINDEX], textureSize[texSizeINDEX], 0, GL10.GL_RGB, GL10.GL_UNSIGNED_BYTE, pixelsBuff);
	        }        
	    	System.gc();
	    	Log.i("METHODS","MyGlRenderer: buildTextureV2 - END");
    	}
    }
    
    /**
     * Runs each frame while GPS has a fix. After 120 calls checkDistance is tried on every call
     * until the trace end has moved; only then is the trace redrawn into the pixel array (cursor
     * 0, flags untouched), the texture re-uploaded and the wait restarted.
     */
    void updatePath(GL10 gl)
    {    	    						
    	if(updatePathCounter>0)
    	{
    		updatePathCounter--;
   		}
    	else
    	{        		    		
    		if((c_Opcje.gpsOpcje.sciezka!=null)&&checkDistance())
    		{
    			updatePathCounter = updatePathDelay;
				if(c_Opcje.gpsOpcje.sciezka!=null)
					drawPathV2(pixels,c_Opcje.gpsOpcje.sciezka,c_Opcje.kolor_sciezki,c_Opcje.rysuj_sciezke,(byte) 0,penSizeFactorArrayTrace);
				refreshTexture(gl);
    		}
   		}    	
    }
    
    /**
     * Re-uploads the whole pixel array into the currently bound texture, the terrain one since
     * drawTerrain binds it every frame; with pixels null it does nothing.
     */
    void refreshTexture(GL10 gl)
	{
    	Log.i("METHODS","MyGlRenderer: refreshTexture: Enter");
    	if(pixels!=null)
        {
            gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,GL10.GL_MODULATE);
            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGB, textureSize[texSizeINDEX], textureSize[texSizeINDEX], 0, GL10.GL_RGB, GL10.GL_UNSIGNED_BYTE, pixelsBuff);
        }
    	Log.i("METHODS","MyGlRenderer: refreshTexture: Out - OK !");
	}
    
    void downscaleMap(float scale, int vArraySize) {}
    
    int vertexIndex;
    
    /**
     * Builds one serpentine triangle strip over the height grid from row Y2 down toward Y1 in
     * steps of meshDensity. Each pass covers rows j and j-step with one vertex pair per column,
     * alternating left-to-right and right-to-left; a bridge vertex repeating the next pass's first
     * vertex lets the strip turn through degenerate triangles. Normals, their smoothing and the
     * direct GL buffers follow.
     */
    void buildTerrain()
    {
    	if(!rendererGoingOut)
    	{
    		boolean lewoprawo=true;
    		
    		int i=0,j,j0=0,i0,normalIndex=0,coordIndex=0;
    		vertexIndex=0;
    		meshDensity=meshDensityArray[numerPowiekszenia];
    		
    		// One IndexPair per pass and sampled column, read later by normalsInterpolation.
    		IndexPair[][] normalMap=new IndexPair[(Y2terrainAreaINT[0]-Y1terrainAreaINT[0])/meshDensity+1][(X2terrainAreaINT[0]-X1terrainAreaINT[0])/meshDensity+1];
    		averageAltitude=0.0f;
    		
    		for(j=Y2terrainAreaINT[0],i0=0;j>=Y1terrainAreaINT[0]+meshDensity;j+=-meshDensity,i0++)
    		{
    			if(lewoprawo)
    			{
    				lewoprawo=false;    	
    			
	    			for(i=X1terrainAreaINT[0],j0=0;i<=X2terrainAreaINT[0];i+=meshDensity,j0++)
					{	    					
	    				normalMap[i0][j0]=new IndexPair();
							
	    				normalMap[i0][j0].firstVertex=vertexIndex;	    					
	    				alt.zwroc_wysokosc(i,j,x,y,w);
	    				vertexArray[vertexIndex++]=x[0]*MAP_SCALE;
	    				vertexArray[vertexIndex++]=y[0]*MAP_SCALE;vertexArray[vertexIndex++]=w[0]*modyfikatorWysokości;
	    				// Position inside the loaded area times the used texture fraction: x=0.3
	    				// in 0.2..0.55 with bitmapScaleW 0.547 gives 0.2857*0.547 = 0.156.
	    				coordArray[coordIndex++]=((((x[0]-unTerrainMinX))/(unTerrainMaxX-unTerrainMinX))*bitmapScaleW);coordArray[coordIndex++]=((((y[0]-unTerrainMinY))/(unTerrainMaxY-unTerrainMinY))*bitmapScaleH);
	    				averageAltitude+=vertexArray[vertexIndex-1];
	    				// 2nd vertex of normal 
	    				normalMap[i0][j0].secondVertex=vertexIndex; 

	    				alt.zwroc_wysokosc(i,j-meshDensity,x,y,w);
	    				vertexArray[vertexIndex++]=x[0]*MAP_SCALE;
	    				vertexArray[vertexIndex++]=y[0]*MAP_SCALE;vertexArray[vertexIndex++]=w[0]*modyfikatorWysokości;		    				
	    				coordArray[coordIndex++]=(((x[0]-unTerrainMinX))/(unTerrainMaxX-unTerrainMinX))*bitmapScaleW;coordArray[coordIndex++]=((((y[0]-unTerrainMinY))/(unTerrainMaxY-unTerrainMinY))*bitmapScaleH);
	    				averageAltitude+=vertexArray[vertexIndex-1];	    					
	    			}
					// The loop overshoots by one step; stepping back leaves i and j0 on the last
					// column, where the reverse pass starts.
					i-=meshDensity;
					j0--;
					
					
					//Mostek: START ##############################
					
					if(j>Y1terrainAreaINT[0]+meshDensity)
    				{						
						// Bridge after a forward pass: the node two steps down in the last column,
						// which the next reverse pass emits first.
						alt.zwroc_wysokosc(i,j-meshDensity*2,x,y,w);
	    				vertexArray[vertexIndex++]=x[0]*MAP_SCALE;		    				
	    				vertexArray[vertexIndex++]=y[0]*MAP_SCALE;
	    				vertexArray[vertexIndex++]=w[0]*modyfikatorWysokości;		    				
	    				coordArray[coordIndex++]=((x[0]-unTerrainMinX)/(unTerrainMaxX-unTerrainMinX))*bitmapScaleW;
	    				coordArray[coordIndex++]=((((y[0]-unTerrainMinY))/(unTerrainMaxY-unTerrainMinY))*bitmapScaleH);
	    				averageAltitude+=vertexArray[vertexIndex-1];
    				}	
					
					//Mostek: STOP  ##############################
					
    			}
	    		else
	    		{   				
	    			lewoprawo=true;
	    			// The reverse pass emits each column's lower node before its upper one,
	    			// mirroring the forward pass.
	    			for(;i>=X1terrainAreaINT[0];i+=-meshDensity,j0--)
					{
						normalMap[i0][j0]=new IndexPair();
						// 2nd vertex of normal 
						normalMap[i0][j0].secondVertex=vertexIndex;
						
						alt.zwroc_wysokosc(i,j-meshDensity,x,y,w);
	    				vertexArray[vertexIndex++]=x[0]*MAP_SCALE;
	    				vertexArray[vertexIndex++]=y[0]*MAP_SCALE;vertexArray[vertexIndex++]=w[0]*modyfikatorWysokości;
	    				coordArray[coordIndex++]=((x[0]-unTerrainMinX)/(unTerrainMaxX-unTerrainMinX))*bitmapScaleW;coordArray[coordIndex++]=((((y[0]-unTerrainMinY))/(unTerrainMaxY-unTerrainMinY))*bitmapScaleH);
	    				averageAltitude+=vertexArray[vertexIndex-1];
						// 1st vertex of normal 
						normalMap[i0][j0].firstVertex=vertexIndex;
	    					
						alt.zwroc_wysokosc(i,j,x,y,w);
	    				vertexArray[vertexIndex++]=x[0]*MAP_SCALE;vertexArray[vertexIndex++]=y[0]*MAP_SCALE;vertexArray[vertexIndex++]=w[0]*modyfikatorWysokości;
	    				coordArray[coordIndex++]=(((x[0]-unTerrainMinX))/(unTerrainMaxX-unTerrainMinX))*bitmapScaleW;coordArray[coordIndex++]=(((y[0]-unTerrainMinY))/(unTerrainMaxY-unTerrainMinY))*bitmapScaleH;
	    				averageAltitude+=vertexArray[vertexIndex-1];			    				
					}
					// Back from the overshoot to the first column.
					i+=meshDensity;
					
					//Mostek: START ##############################
						
					if(j>Y1terrainAreaINT[0]+meshDensity)
    				{
						// Bridge after a reverse pass: the lower node of the first column, which
						// starts the next forward pass.
						alt.zwroc_wysokosc(i,j-meshDensity,x,y,w);
	    				vertexArray[vertexIndex++]=x[0]*MAP_SCALE;
	    				vertexArray[vertexIndex++]=y[0]*MAP_SCALE;
	    				vertexArray[vertexIndex++]=w[0]*modyfikatorWysokości;		    				
	    				coordArray[coordIndex++]=((x[0]-unTerrainMinX)/(unTerrainMaxX-unTerrainMinX))*bitmapScaleW;
	    				coordArray[coordIndex++]=((((y[0]-unTerrainMinY))/(unTerrainMaxY-unTerrainMinY))*bitmapScaleH);
	    				averageAltitude+=vertexArray[vertexIndex-1];
    				}
					
					//Mostek: STOP  ##############################
						
	    		}
    		}
    		// Averaged over the emitted vertex count, bridges and repeated nodes included.
    		averageAltitude/=(vertexIndex/3);
    		
    		Log.i("WYS_TER","Srednia wysokosc terenu: "+averageAltitude);
    		
    		// Each vertex takes the normal of the triangle it forms with its strip neighbours
    		// before and after it.
    		for(i=0;i<vertexIndex;i+=3)
    		{ 
    			float[] vNormal=calculateNormalVector(vertexArray,i-3,i,i+3);    		
    			normalArray[normalIndex++]=vNormal[0];
    			normalArray[normalIndex++]=vNormal[1];
    			normalArray[normalIndex++]=vNormal[2];    			
    		} 

    		normalsInterpolation(normalArray, normalMap, (Y2terrainAreaINT[0]-Y1terrainAreaINT[0])/meshDensity+1, (X2terrainAreaINT[0]-X1terrainAreaINT[0])/meshDensity+1);
    		   		
    		Log.i("METHODS","Poczatek allokacji buforow");
    		
    		try
    		{
    		
    		// Each old direct buffer is dropped with a GC hint before its replacement is
    		// allocated, lowering the peak of native memory; 4 bytes per float in native order, as
    		// the GL pointer calls read them.
    		if(bBuff!=null)
    		{
    			bBuff.clear();
    			bBuff=null;
    			System.gc();
    		}		
    		bBuff=ByteBuffer.allocateDirect(vertexArray.length*4);
    		bBuff.order(ByteOrder.nativeOrder());
    		vertexBuffer=bBuff.asFloatBuffer();
    		vertexBuffer.put(vertexArray);
    		vertexBuffer.position(0);

    		if(bBuff2!=null)
    		{
    			bBuff2.clear();
    			bBuff2=null;
    			System.gc();
    		}
    		bBuff2=ByteBuffer.allocateDirect(normalArray.length*4);
    		bBuff2.order(ByteOrder.nativeOrder());
    		normalBuffer=bBuff2.asFloatBuffer();
    		normalBuffer.put(normalArray);
    		normalBuffer.position(0);

    		if(bBuff3!=null)
    		{
    			bBuff3.clear();
    			bBuff3=null;
    			System.gc();
    		}
    		bBuff3=ByteBuffer.allocateDirect(coordArray.length*4);
    		bBuff3.order(ByteOrder.nativeOrder());
    		coordBuffer=bBuff3.asFloatBuffer();
    		coordBuffer.put(coordArray);
    		coordBuffer.position(0);
    		}
    		catch(OutOfMemoryError e){rendererGoingOut=true;return;}
    		Log.i("METHODS","Koniec allokacji buforow");
    	}
    }
    
    /**
     * Draws vertexIndex/3 strip vertices with vertex, normal and texture coordinate arrays on the
     * terrain texture; white colour under GL_MODULATE leaves the texture colours shaded by
     * lighting only. Returns whether anything was drawn.
     */
    boolean drawTerrain(GL10 gl)
    {
    	boolean status = false;
    	
    	if(!rendererGoingOut)
    	{
    		if(vertexArray!=null)
    		{
    			gl.glColor4f(1.0f,1.0f,1.0f,1.0f);
    	        gl.glBindTexture(GL10.GL_TEXTURE_2D, texturesID[0]);
    		    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
    		    gl.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer);
    		    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coordBuffer);
    		    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); 
    		    gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
    		    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    		    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertexIndex/3);
    		    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    		    gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
    		    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    		    gl.glFlush();
    		    status = true;
    		}
    	}
    	
    	return status;
    }
    
    /**
     * One-shot guard so either exit path releases resources once.
     */
    boolean rendererIsOut;
    
    void Sleep(int time)
    {
    	try
    	{
    		Thread.sleep(time);
    	}
    	catch (InterruptedException e)
    	{}
    }
    
    /**
     * Error exit: marks the 3D view inactive, starts the Break activity, waits half a second on
     * the GL thread and frees the texture and mesh buffers.
     */
    void RendererErrorGoOut(GL10 gl)
    {
    	if(!rendererIsOut)
		{ 
        	c_Opcje.widok3Daktywny = false;
        	Log.i("METHODS","MyGlRenderer: RendererGoOut !!!");
        	con.startActivity(new Intent(con,Break.class));
        	Sleep(500);
			if(texturesID[0]!=0)
            	gl.glDeleteTextures(1, texturesID, 0);
			if(bBuff!=null)
			{
				vertexArray=null;
				bBuff.clear();
        		bBuff=null;
			}
			if(bBuff2!=null)
			{
				normalArray=null;
				bBuff2.clear();
				bBuff2=null;
			}
			if(bBuff3!=null)
			{
				coordArray=null;
				bBuff3.clear();
				bBuff3=null;
			}
	        System.gc();
	        
	        rendererIsOut = true;
		}
    }
    
    /**
     * Normal exit: starts ActivityClose, switches the surface to render only on request so frames
     * stop arriving continuously, then frees texture, mesh buffers, pixel array, map, sphere
     * texture and waypoints; con has to be a D3Activity for the cast.
     */
    void RendererNormalGoOut(GL10 gl)
    {
    	if(!rendererIsOut)
		{   			
			con.startActivity(new Intent(con,ActivityClose.class));
			((D3Activity) con).myGlSurf.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			Sleep(500);
			if(texturesID[0]!=0)
            	gl.glDeleteTextures(1, texturesID, 0);
			if(bBuff!=null)
			{
				vertexArray=null;
				bBuff.clear();
        		bBuff=null;
			}
			if(bBuff2!=null)
			{
				normalArray=null;
				bBuff2.clear();
				bBuff2=null;
			}
			if(bBuff3!=null)
			{
				coordArray=null;
				bBuff3.clear();
				bBuff3=null;
			}
	        System.gc();
	        
	        pixels=null;
	        map=null;
	        if(sphere!=null)
	        {
	        	sphere.textureFree(gl);
	        	sphere=null;
	        }
	        wp=null;
	        System.gc();
        	
	        rendererIsOut = true;
		}
    }
    	 	
}
