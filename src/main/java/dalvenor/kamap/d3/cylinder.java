/*
 * Builds a cylinder or truncated cone as OpenGL ES 1.x vertex, index and color buffers and draws
 * it as a cursor that bobs up and down at a map position. Each constructor fills vertexArray with
 * a bottom ring at z = 0 followed by a top ring at z = height, indexes each side slice as two
 * triangles, and alternates baseColor and secondColor per vertex. The four-argument constructor
 * also builds a top cap fan, which is drawn only when constructor is 2. setPosition fixes
 * posX/posY and the band posZbottom..posZtop, animation steps posZ inside that band, and draw
 * renders the mesh translated and scaled.
 */
package dalvenor.kamap.d3;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class cylinder {
	
    float[] vertexArray;
    ByteBuffer bBuff;
    FloatBuffer vertexBuffer;
    byte facesArray[];
    ByteBuffer facesBuffer;
    
    float[] colorArray;
    ByteBuffer bBuff2;
    FloatBuffer colorBuffer;
    
    /**
     * Write cursor into the current index array; reset to 0 before each fill in the constructors
     * and in buildCap.
     */
    int fi;
    int slices;    
    /**
     * Height given to the constructor; buildCap places the cap centre at this z.
     */
    float h;
    float angle;

    float scale = 1f;
    
    float fullAngle = (float) (2 * java.lang.Math.PI);
    float posX = 0;
    float posY = 0;
    /**
     * Lower and upper turning points for animation; both stay 0 until a setPosition call that
     * takes a z or a terrain array.
     */
    float posZbottom;
    float posZtop;
    /**
     * Current vertical offset used by draw, and also the fallback height when setPosition gets a
     * null terrain array.
     */
    float posZ = 4;
    
    ByteBuffer bBuffCAP;
    ByteBuffer bBuff2CAP;
    FloatBuffer vertexBufferCAP;
    byte facesArrayCAP[];
    ByteBuffer facesBufferCAP;
    FloatBuffer colorBufferCAP;
    float[] vertexArrayCAP;
    float[] colorArrayCAP;
    
    /**
     * Stored by reference, because setBaseColor and setSecondColor keep the caller's array, so
     * later edits to it show up on the next colour rebuild.
     */
    float[] baseColor = {1, 0, 0, 1};
    
    float[] secondColor = {0, 0, 1, 1};
    
    boolean cursorMoveDown = true; // kursor opada (true) lub się wznosi (false)
    
    /**
     * draw and drawNoMatrixStackHandling add the cap only when this is 2.
     */
    byte constructor = 0; // 2 - walec z pokrywą (konstruktor z dwoma promieniami)
    
    public cylinder(float radius, float height, int slices) {
    	
        this.slices = slices;
        this.h = height;
        
        // Two rings of slices vertices with 3 floats each and 4 colour floats per vertex. Indices
        // are unsigned bytes, so the highest index 2 * slices - 1 fits only while slices is at
        // most 128.
        vertexArray = new float[slices * 3 * 2];
        facesArray = new byte[slices * 6];
        colorArray = new float[slices * 2 * 4];
        angle = 0.0f;

        // Vertex k of the bottom ring sits at angle k * 2π / slices with x = sin and y = cos, so
        // the first vertex lies on the +y axis. For example, slices 4 with radius 1 gives (0,1),
        // (1,0), (0,-1), (-1,0), up to float rounding.
        for (int i = 0; i < slices * 3; i += 3) {
            vertexArray[i + 0] = (float) java.lang.Math.sin(angle) * radius; // x
            vertexArray[i + 1] = (float) java.lang.Math.cos(angle) * radius; // y
            vertexArray[i + 2] = 0; // z
            angle += fullAngle / slices;
        }

        angle = 0.0f;

        // The top ring repeats the same angles, so top vertex slices + i lies straight above
        // bottom vertex i.
        for (int i = slices * 3; i < slices * 3 * 2; i += 3) {
            vertexArray[i + 0] = (float) java.lang.Math.sin(angle) * radius; // x
            vertexArray[i + 1] = (float) java.lang.Math.cos(angle) * radius; // y
            vertexArray[i + 2] = height; // z
            angle += fullAngle / slices;
        }

        fi = 0;

        // Slice i becomes triangles (slices+i, i, i+1) and (i+1, slices+i+1, slices+i). The last
        // slice wraps to vertices 0 and slices; for example, slices 4 with i = 3 gives 7,3,0 and
        // 0,4,7.
        for (int i = 0; i < slices; i++) {        	
            if ((i + 1) == slices) {
                facesArray[fi++] = (byte) (slices + i); 
                facesArray[fi++] = (byte) (i); 
                facesArray[fi++] = 0;
                facesArray[fi++] = 0;
                facesArray[fi++] = (byte) (slices);
                facesArray[fi++] = (byte) (slices + i); 
                continue;
            }

            facesArray[fi++] = (byte) (slices + i);  	
            facesArray[fi++] = (byte) (i);            
            facesArray[fi++] = (byte) (i + 1);
            facesArray[fi++] = (byte) (1 + i);      	
            facesArray[fi++] = (byte) (slices + i + 1);  	
            facesArray[fi++] = (byte) (slices + i);
        }

        // colsw toggles 0, 1, 0, ... per vertex, so even vertex indices get baseColor and odd ones
        // get secondColor; with slices 4, vertices 0, 2, 4 and 6 take baseColor.
        int colsw = 0;

        for (int i = 0; i < colorArray.length; i += 4) {
            if (colsw == 0) {
                colorArray[i + 0] = baseColor[0];
                colorArray[i + 1] = baseColor[1];
                colorArray[i + 2] = baseColor[2];
                colorArray[i + 3] = baseColor[3];
            } else {
                colorArray[i + 0] = secondColor[0];
                colorArray[i + 1] = secondColor[1];
                colorArray[i + 2] = secondColor[2];
                colorArray[i + 3] = secondColor[3];
                colsw = -1;
            }
            colsw += 1;
        }
        
        // glColorPointer and glVertexPointer read from direct buffers in native byte order;
        // position is reset to 0 after put so that drawing starts at the first element.
        bBuff2 = ByteBuffer.allocateDirect(colorArray.length * 4);
        bBuff2.order(ByteOrder.nativeOrder());
        colorBuffer = bBuff2.asFloatBuffer();
        colorBuffer.put(colorArray);
        colorBuffer.position(0);
        
        bBuff = ByteBuffer.allocateDirect(vertexArray.length * 4);
        bBuff.order(ByteOrder.nativeOrder());
        vertexBuffer = bBuff.asFloatBuffer();
        vertexBuffer.put(vertexArray);
        vertexBuffer.position(0);
        
        facesBuffer = ByteBuffer.allocateDirect(facesArray.length);
        facesBuffer.order(ByteOrder.nativeOrder());
        facesBuffer.put(facesArray);
        facesBuffer.position(0);
        
    }
    
    /**
     * Same mesh, but with separate bottom and top radii so the side can taper; it also sets
     * constructor to 2 and builds the top cap.
     */
    public cylinder(float bottom_radius, float top_radius, float height, int slices) {

        this.slices = slices;
        this.h = height;
        constructor = 2;
        
        vertexArray = new float[slices * 3 * 2];
        facesArray = new byte[slices * 6];
        colorArray = new float[slices * 2 * 4];
        angle = 0.0f;

        for (int i = 0; i < slices * 3; i += 3) {
            vertexArray[i + 0] = (float) java.lang.Math.sin(angle) * bottom_radius; // x
            vertexArray[i + 1] = (float) java.lang.Math.cos(angle) * bottom_radius; // y
            vertexArray[i + 2] = 0; // z
            angle += fullAngle / slices;
        }

        angle = 0.0f;

        for (int i = slices * 3; i < slices * 3 * 2; i += 3) {
            vertexArray[i + 0] = (float) java.lang.Math.sin(angle) * top_radius; // x
            vertexArray[i + 1] = (float) java.lang.Math.cos(angle) * top_radius; // y
            vertexArray[i + 2] = height; // z
            angle += fullAngle / slices;
        }

        fi = 0;

        for (int i = 0; i < slices; i++) {        	
            if ((i + 1) == slices) {
                facesArray[fi++] = (byte) (slices + i); 
                facesArray[fi++] = (byte) (i); 
                facesArray[fi++] = 0;
                facesArray[fi++] = 0;
                facesArray[fi++] = (byte) (slices);
                facesArray[fi++] = (byte) (slices + i); 
                continue;
            }

            facesArray[fi++] = (byte) (slices + i);  	
            facesArray[fi++] = (byte) (i);            
            facesArray[fi++] = (byte) (i + 1);
            facesArray[fi++] = (byte) (1 + i);      	
            facesArray[fi++] = (byte) (slices + i + 1);  	
            facesArray[fi++] = (byte) (slices + i);
        }

        int colsw = 0;

        for (int i = 0; i < colorArray.length; i += 4) {
            if (colsw == 0) {
                colorArray[i + 0] = baseColor[0];
                colorArray[i + 1] = baseColor[1];
                colorArray[i + 2] = baseColor[2];
                colorArray[i + 3] = baseColor[3];
            } else {
                colorArray[i + 0] = secondColor[0];
                colorArray[i + 1] = secondColor[1];
                colorArray[i + 2] = secondColor[2];
                colorArray[i + 3] = secondColor[3];
                colsw = -1;
            }
            colsw += 1;
        }
        
        bBuff2 = ByteBuffer.allocateDirect(colorArray.length * 4);
        bBuff2.order(ByteOrder.nativeOrder());
        colorBuffer = bBuff2.asFloatBuffer();
        colorBuffer.put(colorArray);
        colorBuffer.position(0);
        
        bBuff = ByteBuffer.allocateDirect(vertexArray.length * 4);
        bBuff.order(ByteOrder.nativeOrder());
        vertexBuffer = bBuff.asFloatBuffer();
        vertexBuffer.put(vertexArray);
        vertexBuffer.position(0);
        
        facesBuffer = ByteBuffer.allocateDirect(facesArray.length);
        facesBuffer.order(ByteOrder.nativeOrder());
        facesBuffer.put(facesArray);
        facesBuffer.position(0);
        
        // Must run after vertexArray is filled, because the cap copies its top ring.
        buildCap();
        
    }    

    /**
     * Rebuilds every side colour and allocates a new direct buffer; the cap colours set in
     * buildCap stay red.
     */
    void setBaseColor(float[] color){
    	
    	baseColor = color;
    	int colsw = 0;
        for (int i = 0; i < colorArray.length; i += 4) {
            if (colsw == 0) {
                colorArray[i + 0] = baseColor[0];
                colorArray[i + 1] = baseColor[1];
                colorArray[i + 2] = baseColor[2];
                colorArray[i + 3] = baseColor[3];
            } else {
                colorArray[i + 0] = secondColor[0];
                colorArray[i + 1] = secondColor[1];
                colorArray[i + 2] = secondColor[2];
                colorArray[i + 3] = secondColor[3];
                colsw = -1;
            }
            colsw += 1;
        }

        bBuff2 = ByteBuffer.allocateDirect(colorArray.length * 4);
        bBuff2.order(ByteOrder.nativeOrder());
        colorBuffer = bBuff2.asFloatBuffer();
        colorBuffer.put(colorArray);
        colorBuffer.position(0);
    	
    }

    /**
     * Same rebuild as setBaseColor, keeping the current baseColor.
     */
    void setSecondColor(float[] color){
    	
    	secondColor = color;
    	int colsw = 0;
        for (int i = 0; i < colorArray.length; i += 4) {
            if (colsw == 0) {
                colorArray[i + 0] = baseColor[0];
                colorArray[i + 1] = baseColor[1];
                colorArray[i + 2] = baseColor[2];
                colorArray[i + 3] = baseColor[3];
            } else {
                colorArray[i + 0] = secondColor[0];
                colorArray[i + 1] = secondColor[1];
                colorArray[i + 2] = secondColor[2];
                colorArray[i + 3] = secondColor[3];
                colsw = -1;
            }
            colsw += 1;
        }

        bBuff2 = ByteBuffer.allocateDirect(colorArray.length * 4);
        bBuff2.order(ByteOrder.nativeOrder());
        colorBuffer = bBuff2.asFloatBuffer();
        colorBuffer.put(colorArray);
        colorBuffer.position(0);
    	
    }
    
    /**
     * The cap holds a centre vertex at (0, 0, h) followed by a copy of the top ring, so top-ring
     * vertex k becomes cap vertex k + 1, and the faces form a fan around vertex 0.
     */
    void buildCap(){
		
		// środek pokrywy i górny pierścień wierzchołków
		vertexArrayCAP = new float[vertexArray.length/2+3];
        facesArrayCAP = new byte[slices * 3];
        colorArrayCAP = new float[(slices + 1) * 4];
        
        vertexArrayCAP[0] = 0; 
        vertexArrayCAP[1] = 0; 
        vertexArrayCAP[2] = h; // z
        int index = 3;

        for (int i = vertexArray.length/2; i < vertexArray.length; i += 1) {
            vertexArrayCAP[index] = vertexArray[i];
            index += 1;
        }
        
        fi = 0;

        // Triangle i is (i, i+1, 0), and the last one wraps back to vertex 1; slices 4 gives 1,2,0
        // then 2,3,0 then 3,4,0 then 4,1,0.
        for (int i = 1; i <= slices; i++) {        	
            if (i == slices)  {
                facesArrayCAP[fi++] = (byte) (i);
                facesArrayCAP[fi++] = (byte) (1);
                facesArrayCAP[fi++] = 0;
                continue;
            } 
            facesArrayCAP[fi++] = (byte) (i);
            facesArrayCAP[fi++] = (byte) (1 + i);
            facesArrayCAP[fi++] = 0;
        }

        // Every cap vertex is opaque red, whatever baseColor holds.
        for (int i = 0; i < colorArrayCAP.length; i += 4) {
            colorArrayCAP[i + 0] = 1;
            colorArrayCAP[i + 1] = 0;
            colorArrayCAP[i + 2] = 0;
            colorArrayCAP[i + 3] = 1;
            
        }

        bBuff2CAP = ByteBuffer.allocateDirect(colorArrayCAP.length * 4);
        bBuff2CAP.order(ByteOrder.nativeOrder());
        colorBufferCAP = bBuff2CAP.asFloatBuffer();
        colorBufferCAP.put(colorArrayCAP);
        colorBufferCAP.position(0);
        
        bBuffCAP = ByteBuffer.allocateDirect(vertexArrayCAP.length * 4);
        bBuffCAP.order(ByteOrder.nativeOrder());
        vertexBufferCAP = bBuffCAP.asFloatBuffer();
        vertexBufferCAP.put(vertexArrayCAP);
        vertexBufferCAP.position(0);
        
        facesBufferCAP = ByteBuffer.allocateDirect(facesArrayCAP.length);
        facesBufferCAP.order(ByteOrder.nativeOrder());
        facesBufferCAP.put(facesArrayCAP);
        facesBufferCAP.position(0);
	}

    /**
     * Relies on the colour and vertex client states and on the transform set up by the draw method
     * that calls it.
     */
    void drawCap(GL10 gl) {
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBufferCAP);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBufferCAP);
        gl.glDrawElements(GL10.GL_TRIANGLES, facesArrayCAP.length, GL10.GL_UNSIGNED_BYTE, facesBufferCAP);
	}

    /**
     * Sets the bobbing band to z..z+2 and starts posZ at its bottom.
     */
    void setPosition(float x, float y, float z){

    	posX = x;
		posY = y;
		posZbottom = z;
		posZtop = z + 2;
		posZ = z;
	}
    
    /**
     * Leaves posZ and the band unchanged, so a running animation carries on at the new x and y.
     */
    void setPosition(float x, float y){
    	
    	posX = x;
		posY = y;
	}

    void setScale(float scale){
    	this.scale = scale;
    }
    
	/**
	 * With a terrain array, the height comes from the nearest vertex, and the cursor starts 0.03
	 * below it and bobs up to 2 units higher. With null, it calls the three-argument form with the
	 * current posZ, which moves the band to start there.
	 */
	void setPosition(float x, float y, float[] vertexArray){

		if (vertexArray != null){		
			
			posX = x;
			posY = y;
			float NewPosZ = searchAltitude(vertexArray, posX, posY);
			posZ = NewPosZ - 0.03f; // nieco poniżej wysokości terenu w najbliższym punkcie
			posZbottom = posZ;
			posZtop = posZ + 2;
		}
		else {
			setPosition(x, y, posZ);
		}
	}
	
	/**
	 * Scans vertices every D = 6 floats, taking x, y, z as the first three of each record, and
	 * keeps the one with the smallest |dx| + |dy|. A strict comparison keeps the first of equal
	 * candidates, and if none scores under 1000 the record at index 0 is used. An array shorter
	 * than 3 floats throws. For example, for the point (1, 1) a vertex at (0, 3) scores 1 + 2 = 3.
	 */
	public float searchAltitude(float[] vertexArray, float posX, float posY) {

		// najbliższy wierzchołek siatki (odległość w metryce taksówkowej)
		int nearestPointIndex = 0;
									
		float distance = 1000;
								
		Log.i("SEARCH_ALT", "Szukany punkt: " + posX + " "
				+ posY + " " + posZ);
		int D = 6;
		for (int i1 = 0; i1 <= vertexArray.length - D; i1 += D) {
			float distanceTmp = Math.abs(vertexArray[i1 + 0] - posX) + Math.abs(vertexArray[i1 + 1] - posY);
			if (distance > distanceTmp) {
				nearestPointIndex = i1;
				distance = distanceTmp;
			}
		}
		Log.i("SEARCH_ALT", "Znaleziony punkt: "
				+ vertexArray[nearestPointIndex + 0] + " "
				+ vertexArray[nearestPointIndex + 1] + " "
				+ vertexArray[nearestPointIndex + 2]);
		return vertexArray[nearestPointIndex + 2];
	
	}
    
	/**
	 * Moves posZ by 0.06 per call and turns only after passing a bound, so it can overshoot by up
	 * to 0.06. For example, with bottom 0 and posZ 0.03 going down, the next value is -0.03; the
	 * direction then flips and the following call gives 0.03.
	 */
	void animation() {
		
		if (cursorMoveDown) {
			posZ = posZ - 0.06f;
		}
		else {
			posZ = posZ + 0.06f;
		}
		
		// odbicie kursora od dolnej i górnej granicy ruchu
		if (posZ < posZbottom) {
			cursorMoveDown = false;
		}
		
		else if (posZ > posZtop) {
			cursorMoveDown = true;
		}
			
	}
	
	void draw(GL10 gl) {
	
		// With counter-clockwise as the front face and GL_FRONT culled, only triangles wound
		// clockwise on screen are drawn.
		gl.glFrontFace(GL10.GL_CCW);
		gl.glCullFace(GL10.GL_FRONT);
		gl.glEnable(GL10.GL_CULL_FACE);
				
	    gl.glMatrixMode(GL10.GL_MODELVIEW); 
	    // The push and pop keep the translate and scale out of the caller's modelview matrix.
	    gl.glPushMatrix();
	    
		gl.glTranslatef(posX, posY, posZ);
		gl.glScalef(scale, scale, scale);

		// Texture and lighting are off so that the per-vertex colours show unchanged.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_LIGHTING);
		
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glDrawElements(GL10.GL_TRIANGLES, facesArray.length, GL10.GL_UNSIGNED_BYTE, facesBuffer);
        
        if (constructor==2){
            drawCap(gl);
        }
        gl.glPopMatrix();

		gl.glDisable(GL10.GL_CULL_FACE);
        
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        
        gl.glFlush();
        
        // Texture and lighting are switched back on whatever their state was before draw, and
        // culling ends disabled.
        gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_LIGHTING);        
        gl.glDisable(GL10.GL_CULL_FACE);
 
	}

	// jak draw, ale bez push/pop macierzy - wywołujący sam zarządza stosem
	void drawNoMatrixStackHandling(GL10 gl) {
		
		// Same steps as draw, except that the translate and scale stay on the current matrix after
		// return. flag.draw wraps this in its own push/pop, so its pennant is drawn in the same
		// space.
		gl.glFrontFace(GL10.GL_CCW);
		gl.glCullFace(GL10.GL_FRONT);
		gl.glEnable(GL10.GL_CULL_FACE);
		    
	    gl.glTranslatef(posX, posY, posZ);
	    gl.glScalef(scale, scale, scale);
	    
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_LIGHTING);
			
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
	    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
	    
	    gl.glEnable(GL10.GL_CULL_FACE);
	    gl.glDrawElements(GL10.GL_TRIANGLES, facesArray.length, GL10.GL_UNSIGNED_BYTE, facesBuffer);
	    if (constructor==2){
		    drawCap(gl);
	    }
	    
		gl.glDisable(GL10.GL_CULL_FACE);
	    
	    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	    
	    gl.glFlush();
	    
	    gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_LIGHTING);        
	    gl.glDisable(GL10.GL_CULL_FACE);
 
		}
	
}
