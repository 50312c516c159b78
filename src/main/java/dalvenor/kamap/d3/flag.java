/*
 * Draws a flag: a four-slice pole from cylinder with equal radii, so it has a top cap, plus a red
 * pennant in the y = 0 plane. The pennant is one triangle for BASIC, or two triangles forming a
 * rectangle for MAIN. The vertexArray, bBuff and vertexBuffer fields here hide those of cylinder,
 * so inherited code keeps using the pole mesh while draw uses the pennant.
 */
package dalvenor.kamap.d3;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class flag extends cylinder {

	byte type;
	float[] vertexArray;
	ByteBuffer bBuff;
    FloatBuffer vertexBuffer;
    
    /**
     * Public static but not final, so type is compared against whatever values these hold at the
     * time.
     */
    public static byte BASIC = 0;
    public static byte MAIN = 1;
    public flag(float radius, float height_cylinder, float height_triangle, float triangle_side, byte type) {
        
    	super(radius, radius, height_cylinder, 4);
        this.type = type;
        
        // Any type other than BASIC or MAIN leaves vertexArray null, so the writes below throw
        // NullPointerException.
        if (this.type == BASIC){
        	vertexArray = new float[9];
        }
        else if (this.type == MAIN){
        	vertexArray = new float[18];
            vertexArray[12] = triangle_side;
            vertexArray[13] = 0;
            vertexArray[14] = height_cylinder;     
            
            vertexArray[15] = 0;
            vertexArray[16] = 0;
            vertexArray[17] = height_cylinder;
        }
        
        // x - kierunek flagi, z - wysokość
        vertexArray[0] = 0; // x
        vertexArray[1] = 0; // y
        vertexArray[2] = height_cylinder; // z
        
        // With vertex 0 at the pole top (0, 0, height_cylinder), vertex 1 lies height_triangle
        // below it on the pole.
        vertexArray[3] = 0;
        vertexArray[4] = 0;
        vertexArray[5] = height_cylinder - height_triangle;     
        
        
        // BASIC's tip sits triangle_side out at half the pennant height; for example,
        // height_cylinder 2 and height_triangle 0.5 give z 1.75.
        if (this.type == BASIC){
	        vertexArray[6] = triangle_side;
	        vertexArray[7] = 0;
	        vertexArray[8] = height_cylinder - height_triangle / 2f;
        }
        
        // MAIN's two triangles, (0, 1, 2) and (3, 4, 5), cover the rectangle from the pole out to
        // triangle_side, reaching height_triangle down from the top.
        if (this.type == MAIN){
            vertexArray[6] = triangle_side;
            vertexArray[7] = 0;
            vertexArray[8] = height_cylinder - height_triangle;
            
            vertexArray[9] = triangle_side;
            vertexArray[10] = 0;
            vertexArray[11] = height_cylinder - height_triangle;
        }
        
        bBuff = ByteBuffer.allocateDirect(vertexArray.length * 4);
        bBuff.order(ByteOrder.nativeOrder());
        vertexBuffer = bBuff.asFloatBuffer();
        vertexBuffer.put(vertexArray);
        vertexBuffer.position(0);        
    } 
    
    @Override
    void setPosition(float x, float y, float z){
    	super.setPosition(x, y, z);
    }
    
    @Override
    void setScale(float scale){
    	super.setScale(scale);
    }
    
    @Override
    void animation(){
    	super.animation();
    }
    
    @Override
	void draw(GL10 gl) {
	
		    gl.glMatrixMode(GL10.GL_MODELVIEW); 
		    gl.glPushMatrix();
		    super.drawNoMatrixStackHandling(gl);

			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisable(GL10.GL_LIGHTING);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	    	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
			// A single colour works because drawNoMatrixStackHandling has disabled GL_COLOR_ARRAY;
			// culling is off by then as well, so the pennant shows from both sides.
			gl.glColor4f(1, 0, 0, 1);
			if (type == BASIC){
	            gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 3);
			} 
			else if (type == MAIN){
	            gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
			}
	        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	        
	        gl.glFlush();
	        
	        gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnable(GL10.GL_LIGHTING);        
    
	        gl.glPopMatrix();
	        
		}
}
