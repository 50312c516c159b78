/*
 * Builds a textured sphere as one GL_TRIANGLE_STRIP in direct native-order float buffers and draws
 * it with OpenGL ES 1.0 fixed-function calls. The constructor sizes the buffers and fills them
 * through buildGeometry; loadTexture must run on the GL thread before Draw so the "sky" drawable
 * is bound, and textureFree deletes that texture. setPosition and setScale only store values that
 * the next Draw applies.
 */
package dalvenor.kamap.d3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Sphere {
	
	/**
	 * SCALE multiplies the x and y of pos in Draw, while scale sizes the model itself, with z
	 * stretched 1.5 times more.
	 */
	float SCALE = 1.0F;
	float scale = 1.0F;
	Bitmap bitmap = null;
	int vertsNumber;
    int[] texturesID;
    int stack, slices; //3D setting
    int texRepeatU, texRepeatV;
    FloatBuffer vertexBuffer;
    FloatBuffer coordBuffer;
    ByteBuffer bBuff2,bBuff;
    
	float radius;
	float VStart = 0F; //malujemy z góry na dół
	float[] pos = new float[3]; //actual pos
	
	public Sphere(float[] pos,float radius,int stack,int slices,float SCALE,int texRepeatU,int texRepeatV,float VStart){
		
		this.radius = radius;
		this.stack = stack;
		this.slices = slices;
		this.SCALE = SCALE;
		
		this.pos[0] = pos[0];
		this.pos[1] = pos[1];
		this.pos[2] = pos[2];
		
		this.texRepeatU = texRepeatU;
		this.texRepeatV = texRepeatV;
		this.VStart = VStart;
	
		
		// a float has 4 bytes so we allocate for each coordinate 4 bytes
		int vertexBytes = (slices+1)*stack*3*4*2;
		// Each of the stack bands has slices+1 columns of two vertices; for stack=10, slices=20
		// that is 420 vertices, 5040 bytes of xyz and 3360 bytes of uv.
		int coordBytes = (slices+1)*stack*2*4*2;
		bBuff = ByteBuffer.allocateDirect(vertexBytes);
		bBuff.order(ByteOrder.nativeOrder());
		vertexBuffer = bBuff.asFloatBuffer();
		bBuff2 = ByteBuffer.allocateDirect(coordBytes);
		bBuff2.order(ByteOrder.nativeOrder());
		coordBuffer = bBuff2.asFloatBuffer();
		vertsNumber = buildGeometry();
		// Holds 0 until loadTexture generates a name; textureFree skips deletion while it is 0.
		texturesID = new int[]{0};
		
		Log.i("SPHERE","SPHERE vertexBytes: "+vertexBytes);
	}
	//wczytuje textury
	void loadTexture(GL10 gl, Context con) {		

		// These GL calls need the renderer's current context, so this runs on the GL thread.
		gl.glGenTextures(1, texturesID, 0);
		// Nazwa textury z którą ma zostać związana lista display list do następnej komendy
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texturesID[0]);
		// Filtrowanie textury
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
		// No mipmaps are made, so minification uses nearest sampling from level 0 only.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);

		// MODULATE multiplies texel colours by the current colour and lighting.
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV,GL10.GL_TEXTURE_ENV_MODE,GL10.GL_MODULATE);
		
		// Frees a bitmap left from an earlier call before a new one is decoded.
		if(bitmap!=null) bitmap.recycle();
		// The image is looked up by the name "sky" among drawables of the running package.
		InputStream is = con.getResources().openRawResource(con.getResources().getIdentifier("sky","drawable",con.getPackageName()));
		try {
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			try { is.close(); } catch (IOException e) { }
		}
		if(bitmap!=null) GLUtils.texImage2D(GL10.GL_TEXTURE_2D,0,bitmap,0);
		bitmap.recycle();
			}
	void textureFree(GL10 gl) {
		if(texturesID[0]!=0)gl.glDeleteTextures(1, texturesID, 0); 

	}
	/**
	 * Walks stack bands from the bottom pole up; for j from 0 to slices it emits a vertex on the
	 * current ring and one on the next, so the strip zigzags between two rings and j=slices
	 * repeats the j=0 angle to close the seam; it returns stack*(slices+1)*2 vertices.
	 */
	int buildGeometry(){ // "stack" - no. stack cylinders (N + 1 points)
                     // "slices" - no of points per stack

    final double halfangleSTEP = Math.PI / stack;
    final double fullangleSTEP = 2.0 * Math.PI / slices;

    // Integer division: stack=10, texRepeatV=2 gives 1/5 = 0.2 per band, so the image repeats
    // twice from pole to pole.
    final float VSTEP = 1F/(stack/texRepeatV);
    
    // The polar angle runs from -PI to 0, so z = radius*cos goes from -radius to +radius.
    double halfangle = -Math.PI;
    double fullangle;
    int vertexNumber = 0;
    
    float U,V; U=0F;//U is bottom of image
    V=VStart;
    for (int i=0; i<stack; ++i) {// cylinders
    	Log.i("SPHERE","V: "+V);
    	fullangle = 0.0;
    	U=0F;
    	for (int j = 0; j <= slices; ++j) {// cylinder points
    		  
        		vertexBuffer.put(radius * (float)Math.sin(halfangle) * (float)Math.cos(fullangle));
        		vertexBuffer.put(radius * (float)Math.sin(halfangle) * (float)Math.sin(fullangle));
        		vertexBuffer.put(radius * (float)Math.cos(halfangle));
        		coordBuffer.put(U);
        		coordBuffer.put(V);
        		
        		vertexNumber+=1;
                                                    
            vertexBuffer.put(radius * (float)Math.sin(halfangle+halfangleSTEP) * (float)Math.cos(fullangle));
            vertexBuffer.put(radius * (float)Math.sin(halfangle + halfangleSTEP) * (float)Math.sin(fullangle));
            vertexBuffer.put(radius * (float)Math.cos(halfangle + halfangleSTEP));
            coordBuffer.put(U);
            coordBuffer.put((1F/(stack/texRepeatV)+V));
        	vertexNumber+=1;
        	
        	
            fullangle += fullangleSTEP;
            // Same integer step as V: slices=20, texRepeatU=4 adds 0.2 per column, wrapping the
            // image four times around.
            U+=(1F/(slices/texRepeatU));
    	}    	
    	halfangle += halfangleSTEP;
    	V+=VSTEP;
    }  
    // Rewinds both buffers so GL reads them from the first vertex.
    vertexBuffer.position(0);
	coordBuffer.position(0);
	
    return vertexNumber;
}	
	void setPosition(float[] pos){
		this.pos[0] = pos[0];
		this.pos[1] = pos[1];
		// z is stored 1 below the given position.
		this.pos[2] = pos[2]-1F;
	}
	void setScale(float scale){
		this.scale=scale;
	}
	void Draw(GL10 gl){

		gl.glFrontFace(GL10.GL_CCW);
		gl.glCullFace(GL10.GL_BACK);
		gl.glEnable(GL10.GL_CULL_FACE);
		// With depth testing off the sphere neither tests nor writes depth, so anything drawn
		// after it covers it.
		gl.glDisable(GL10.GL_DEPTH_TEST);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();

		// x and y are multiplied by SCALE, z by a fixed 1.1.
		gl.glTranslatef(pos[0]*SCALE,pos[1]*SCALE,pos[2]*1.1F);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		//Id tekstury do ktorej byly dowiązane polygony
		gl.glBindTexture(GL10.GL_TEXTURE_2D,texturesID[0]);
		
		//skaluj
		gl.glScalef(scale,scale,scale*1.5F);
		// wczytaj w wierzchołki w tablicy
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); 
		// wskaż OpenGL-owi skąd ma mieć pobierane współrzędne tekstur i wierzchołki
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,coordBuffer); 
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0,vertexBuffer);       		

		// vertsNumber is the count returned by buildGeometry.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertsNumber); 

		// Wyłącz tablice
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		gl.glPopMatrix();
		
		// Restores depth testing and turns culling off for whatever is drawn next.
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_CULL_FACE);
	
		gl.glFlush(); 
}
}
