/*
 * Keeps waypoints in map units, with each altitude looked up once when the point is added, and
 * draws one shared cylinder at every point inside the terrain bounds. setMapScale must come before
 * addWaypoint, since the altitude lookup uses scaled coordinates. setTerrainArea must come before
 * draw: the bounds start at 0, and then no point passes the test.
 */
package dalvenor.kamap.d3;

import java.util.List;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class waypoints {

	cylinder cyl;
	class point{
		float x,y,z;
		public point(float _x, float _y, float _z){
			x=_x;y=_y;z=_z;
		}
	}
	List <point> points = new Vector<point>();
	
	float unTerrainMaxX;
	float unTerrainMinX;
	float unTerrainMaxY;
	float unTerrainMinY;
	float MAP_SCALE;
	
	public waypoints(float height1, float oradius, float iradius)
	{
		cyl=new cylinder(height1, oradius, iradius, 4);
	    // Base colour is opaque yellow, second colour opaque black, as RGBA components.
	    cyl.setBaseColor(new float[]{1,1,0,1});
	    cyl.setSecondColor(new float[]{0,0,0,1});

	}
	public void setScale(float scale)
	{
		cyl.setScale(scale);
	}
	
	public void addWaypoint(float x, float y,float [] Land)
	{
		points.add(new point(x,y,cyl.searchAltitude(Land,MAP_SCALE*x,MAP_SCALE*y)));
	}
	public void setTerrainArea(float minx, float maxx,float miny, float maxy)
	{
		unTerrainMinX=minx;
		unTerrainMaxX=maxx;
		unTerrainMinY=miny;
		unTerrainMaxY=maxy;
	}
	public void setMapScale(float SCALE)
	{
		MAP_SCALE=SCALE;
	}
	
	public void draw(GL10 gl)
	{
		for(point p:points)
		{
			// Strict comparisons on unscaled coordinates: a point exactly on a bound edge is not
			// drawn. Only x and y are scaled for drawing; z is the altitude stored at addition.
			if(p.x>unTerrainMinX && p.x<unTerrainMaxX)
			if(p.y>unTerrainMinY && p.y<unTerrainMaxY)
			{
				cyl.setPosition(p.x * MAP_SCALE,p.y * MAP_SCALE, p.z);
				cyl.draw(gl);
			}
		}
	}
}
