/*
 * Keeps the gallery's photo list and works out where each photo sits on the selected map. Photos
 * come from ImageUtils, each loads its own coordinates, and then c_Opcje.dane_kalibracji turns
 * those coordinates into drawing positions. Each photo is flagged visible when it lies inside the
 * bounds of c_Opcje.wybranaMapa. Coordinates must be loaded before positions are calculated,
 * because the calculation reads szerokosc and dlugosc.
 */
package dalvenor.kamap.spolecznosciowe.gallery;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

import dalvenor.kamap.spolecznosciowe.ImageUtils;
import dalvenor.kamap.spolecznosciowe.Photo;
import dalvenor.kamap_pro.c_Opcje;

public class c_galeryOpcje {
	public ArrayList <Photo> photoList= new ArrayList<Photo>();
	
	
	/**
	 * Replaces the whole list, so photos added earlier through addPhoto are dropped.
	 */
	public void getPhotoList(){
		photoList=ImageUtils.getPhotoListData();
		for(Photo ph:photoList)
		  ph.loadCoordinates();
		calculateLocations();
	}

	public void calculateLocations(){
		Log.i("Zdjecia", "Wszedl do calculateLocation");
		// A null or empty list is skipped. Each photo has its own try block, so one failing photo
		// does not stop the others.
		if(photoList!=null && photoList.size()>0)	  
	      for(Photo ph:photoList)
	        try{
	    	  Log.i("Zdjecia", "liczy lokacje");
	    	  calculateLocationSingle(ph);
	        }catch(Throwable t){
	    	t.printStackTrace();
	    }
	
			
	}
	
	
	
	public void calculateLocationSingle(Photo ph){
		if(ph==null) return;
		// One-element arrays serve as out-parameters that licz_polozenie_na_rysunku fills in.
		double []pozycja_m_x_a=new double[1];	
		double []pozycja_m_y_a=new double[1];
		
		try{
  	      Log.i("Zdjecia", "liczy lokacje");

		// A szerokosc of 0 means no position, so polozenie_X, polozenie_Y and widoczny_na_mapie
		// keep their earlier values.
		if(ph.szerokosc!=0){																
			c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku(pozycja_m_x_a,  pozycja_m_y_a,  ph.szerokosc, ph.dlugosc);
			ph.polozenie_X=pozycja_m_x_a[0];
			ph.polozenie_Y=pozycja_m_y_a[0];
			
			// The bounds are inclusive. For example, with szerokosc_minimalna 50 and
			// szerokosc_maksymalna 51, a szerokosc of exactly 50 still counts as visible.
			if(c_Opcje.wybranaMapa.szerokosc_minimalna <=ph.szerokosc && 
					c_Opcje.wybranaMapa.szerokosc_maksymalna >= ph.szerokosc &&
					c_Opcje.wybranaMapa.dlugosc_minimalna <=ph.dlugosc &&
					c_Opcje.wybranaMapa.dlugosc_maksymalna>=ph.dlugosc	)
				ph.widoczny_na_mapie =true;
			else
				ph.widoczny_na_mapie=false;			
		}
		}catch(Throwable t){
	    	t.printStackTrace();
	    }		
		
	}

	public void addPhoto(File photoFile){
		try{
	    	  Photo ph = new Photo(photoFile);
	    	  ph.loadCoordinates();
	    	  calculateLocationSingle(ph);
	    	  // Inserting at index 0 puts the newest photo first.
	    	  photoList.add(0,ph);
		}catch(Throwable t){
	    	t.printStackTrace();
	    }
		
	}
	
	
	/**
	 * Returns true at the first visible photo. An empty list gives false.
	 */
	public boolean isFotoOnMap(){
      	try{	
      		
	      for(Photo ph:photoList)			  
  			if(ph.widoczny_na_mapie)
  				return true;		

	        }catch(Throwable t){
	    	t.printStackTrace();
	    }

	       return false;
		}
	
	/**
	 * Compares fot2 to fot1, so files modified most recently sort first. With fot1 at 100 and fot2
	 * at 200, the result is positive and fot1 goes after fot2.
	 */
	Comparator<Photo> comparator_czasu_modyfikacji= new Comparator <Photo>() {
		public int compare(Photo fot1, Photo fot2){
			return Long.valueOf(new File(fot2.path).lastModified()).compareTo(new File(fot1.path).lastModified())	;	
		}
	};	
	
	
	
}
