package dalvenor.kamap.d3;

import android.util.Log;

//ta klasa zawiera ślad mieszczący się w obszarze GL_SURFACE

public class Surface2Draw{
	
	private int w,h; //szerokość i wysokość GL_SURFACE
	private int[] penSize; //normalnie i flip  .. bool
	private int draw_border_x, draw_border_y ; //granice rysowania (o wielkości trochę mniejsze od w,h)

	private int activePen = 1;
	private int flipCounter = 0; 
	
	/**
	 * Packed RGB with 3 bytes per pixel, row-major, w pixels per row. Pixel (x,y) starts at
	 * (y*w+x)*3; for example, w=256 and (10,2) starts at 1566.
	 */
	private byte[] pixels;

	private int[] penColorRGB; //normalnie i flip .. R,G,B
	
	public Surface2Draw(byte[] pixels,int w, int h, int draw_border_x, int draw_border_y){
		this.w = w; this.h = h;
		this.draw_border_x = draw_border_x;
		this.draw_border_y = draw_border_y;
		this.pixels = pixels;
		//gdy w tworzeniu obiektu odpowiednio ustawią kolor
		penSize = new int[2];
		penSize[0]= 1; //rozmiar piksela
		penSize[1]= 1;
		
		// Both pens start black: entries 0-2 are pen 0 and entries 3-5 are pen 1.
		penColorRGB = new int[]{0,0,0,0,0,0};
	}
	
	public void drawDot(int x,int y,int penIndex){ //x,y - współrzędne
		Log.i("METHODS","Surface2Draw->drawDot size 1 ");
		
		// Indices above 1 are clamped to 1, since only pens 0 and 1 exist.
		if(penIndex>1)penIndex=1;
		if(penSize[penIndex]>0){
			pixels[w*y*3+x*3+0] = (byte)penColorRGB[penIndex*3+0];
			pixels[w*y*3+x*3+1] = (byte)penColorRGB[penIndex*3+1];
			pixels[w*y*3+x*3+2] = (byte)penColorRGB[penIndex*3+2];
		}
		Log.i("METHODS","Surface2Draw->drawDot size < 1 ");
		//=1, piksel-kwadrat, przy none=0 nie rysuje
		for(int j=-penSize[penIndex]; j < penSize[penIndex]; j++){
			for(int i=-penSize[penIndex]; i < penSize[penIndex]; i++){
				if(x+i<0 || x+i>=w || y+j<0 || y+j>=h) continue;
				pixels[(y+j)*w*3+(x+i)*3+0] = (byte)penColorRGB[penIndex*3+0];
				pixels[(y+j)*w*3+(x+i)*3+1] = (byte)penColorRGB[penIndex*3+1];
				pixels[(y+j)*w*3+(x+i)*3+2] = (byte)penColorRGB[penIndex*3+2];
			}//for i
		}//for j
	}
	public void setPenColor(int penIndex, int[] RGB){
		if(penIndex>1)penIndex=1;
		penColorRGB[penIndex*3+0] = RGB[0];
		penColorRGB[penIndex*3+1] = RGB[1];
		penColorRGB[penIndex*3+2] = RGB[2];
	}
	public void setPenSize(int penIndex, int size){
		if(penIndex>1)penIndex=1;
		penSize[penIndex] = size;
	}
	public void drawLine(int penIndex,int ax, int ay,int bx, int by){
		//sprawdza czy obie współrzędne mieszczą się w limitach obszaru rysowania
		if (ax>=0 && ay>=0 && bx>=0 && by>=0 && ax<w && ay<h && bx<w && by<h){
			int Length;
			float DX,DY;
			//ostatni piksel punktu 'a', i pierwszy - punktu 'b'
			//każdy z nich ma połowę piksela szerokości (wysokości) ekranu
			if (Math.abs(bx-ax) >= Math.abs(by-ay)) {
				Length = Math.abs(bx-ax);
			}else{
				Length = Math.abs(by-ay);
			}
			DX = ((float)bx-(float)ax)/(float)Length; // PRZYROST na kolumnę
			DY = ((float)by-(float)ay)/(float)Length; // i wiersz
			float j= ay, i=ax;
			for(int l=0; l<Length; l++){
				j+=DY;
				i+=DX; //i przesun się o krok do przodu
				drawDot((int)i,(int)j,penIndex);
			}//for l   
		}//if else_limits
	}
	
	public void drawLineFlipStyle(int penIndex0,int penIndex1,int flipInterval,int ax,int ay,int bx,int by){ //2xPenIndex
		
		//sprawdza czy obie współrzędne mieszczą się w limitach obszaru rysowania
		if (ax>=0 && ay>=0 && bx>=0 && by>=0 && ax<w && ay<h && bx<w && by<h){
			int Length;
			float DX,DY;
			//ostatni piksel punktu 'a', i pierwszy - punktu 'b'
			//każdy z nich ma połowę piksela szerokości (wysokości) ekranu
			if (Math.abs(bx-ax) >= Math.abs(by-ay)) {
				Length = Math.abs(bx-ax);
			}else{
				Length = Math.abs(by-ay);
			}
			DX = ((float)bx-(float)ax)/(float)Length; // PRZYROST na kolumnę
			DY = ((float)by-(float)ay)/(float)Length; // i wiersz
			
			float j= ay, i=ax;
			for(int l=0; l < Length; l++){
				j += DY;
				i += DX; //i przesun się o krok do przodu
				
				// flipCounter and activePen persist across calls, so the dash pattern continues
				// from one segment into the next. The pen switches every flipInterval dots. If
				// activePen is neither index, it never changes.
				if(flipCounter==0){
					flipCounter=flipInterval;
					if(activePen==penIndex0){ 
						activePen=penIndex1;
					}else if(activePen==penIndex1){
						activePen=penIndex0; 
					} //if
				} //if
				drawDot((int)i,(int)j,(int)activePen);
				flipCounter--; 
			}//for l   
		}//if else limits
	}//drawLineFlipStyle
}
