/*
 * Shows a Google Maps view with a user marker, the selected caches as pins grouped by type, the
 * stored waypoints, the recorded path in red, the route in blue and, when exactly one cache is
 * selected, a green straight line from that cache to the user. onCreate builds all overlays from
 * the shared static state in c_Opcje. A Handler then polls every czas_odswiezenia_kompasu ms: when
 * the GPS reports a fix that differs from the last shown position, the runnable replaces the user
 * marker, recomputes the green line and appends new path points. onResume and onPause start and
 * stop both the temporary GPS use and that polling. The back key, the menu key and the menu button
 * finish the activity with result code 1 and an Intent telling the caller whether to show its
 * menu.
 */
package dalvenor.kamap_pro.geocaching;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap.sciezka.c_punkty;
import dalvenor.kamap.sciezka.c_sciezka;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;
import dalvenor.kamap_pro.rejestraca.c_szyfruj;

public class c_act_geocache__wyswietl_google extends MapActivity {
	c_szyfruj szyfruj;
	Button button_gps;

	private MapView mapView;
	MyLocationOverlay myLoc;
	/**
	 * Overlay that currently holds the user marker; kept so the refresh runnable can remove it
	 * before adding its replacement.
	 */
	punkty_google_tochable temp; 
	final Handler mHandler = new Handler();
    /**
     * Polling period of mUpdateResults in milliseconds.
     */
    int czas_odswiezenia_kompasu=2000;
    /**
     * Last shown user position in degrees. It starts from the saved map centre and is overwritten
     * by each new GPS fix; the position button and idz_do_google read it.
     */
    double szer=0.0,dl=0.0;

    sciezka_google myoverlay_sciezka;
    sciezka_google myoverlay_trasa;
    /**
     * The green line and a second reference to the same object are set together in onCreate. Both
     * stay null unless exactly one cache is selected, and the runnable skips the line update while
     * id_do_rysuj is null.
     */
    idz_do_google id_do_rysuj=null;
    idz_do_google id_do_rysuj_tmp=null;
    int liczba_punkow_sciezki=0;
    /**
     * Reference to the activity for use inside anonymous and inner classes, where this would mean
     * the inner object.
     */
    c_act_geocache__wyswietl_google ja;
    List<GeoPoint> geoPointsArray = new ArrayList<GeoPoint>();
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {   
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            wyjdz();
            };
       if (keyCode == KeyEvent.KEYCODE_MENU) {
    	   wyjdz_menu();
           };
         return super.onKeyDown(keyCode, event);   
    }
    
    @Override
    protected boolean isRouteDisplayed() {   return false;   }   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geocaching_wyswietl_google);
        ja=this;
        new c_Opcje(getApplicationContext());
        // When c_Opcje.odtwazanie_sprawdz_czy_odtwarzac returns true, c_act_odtwarzanie_widok is
        // started over this activity; the map setup below still runs.
        if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac())
        {
        	startActivity(new Intent(getApplicationContext(),c_act_odtwarzanie_widok.class));
        };        
	mapView = (MapView) findViewById(R.id.map_view);
	mapView.setBuiltInZoomControls(true);
	mapView.setSatellite(true);
	szyfruj=new c_szyfruj(getApplicationContext());
	Button mySatelliteButton = (Button) findViewById(R.id.button_satelite);
            mySatelliteButton.setOnClickListener(new View.OnClickListener() {
    	public void onClick(View v) {
    		SetSatellite();
    		}	        	
    });
            Button button_pozycja = (Button) findViewById(R.id.button_pozycja);
            button_pozycja.setOnClickListener(new View.OnClickListener() {
    	public void onClick(View v) {
    		MapController mc = mapView.getController();  
    		// Converts the last shown position from degrees to the integer microdegrees that
    		// GeoPoint expects; for example 52.2297 becomes 52229700, and the cast drops any
    		// remaining fraction.
    		GeoPoint point = new GeoPoint((int) (szer * 1E6),  
    				(int) (dl * 1E6));  
    		mc.animateTo(point);
			}
    	
    });
            Button button_menu = (Button) findViewById(R.id.button_menu);
            button_menu.setOnClickListener(new View.OnClickListener() {
    	public void onClick(View v) {
    		wyjdz_menu();
    		}	        	
    });
        button_gps = (Button) findViewById(R.id.button_gps);
		button_gps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stop_start_GPS();
			}	        	
		});        
            

    MapController mc = mapView.getController();    
    szer=c_Opcje.mapaSzerokosc;
    dl=c_Opcje.mapaDlugosc;
    GeoPoint point_uzytkownik = new GeoPoint((int) (szer * 1E6),  
                                             (int) (dl * 1E6)); 
    List<Overlay> mapOverlays = mapView.getOverlays();  
    Drawable drawable = this.getResources().getDrawable(R.drawable.man);  
    // The user marker is the first overlay and is not tappable (nacisnij false); it is remembered
    // in temp so later position updates can swap it.
    punkty_google_tochable itemizedOverlay = new punkty_google_tochable(drawable,ja,false);  
    OverlayItem overlayitem = new OverlayItem(point_uzytkownik, "", "");  
    itemizedOverlay.addOverlay(overlayitem);
    mapOverlays.add(itemizedOverlay);	  
    temp = itemizedOverlay;
    
    // Overlays are drawn in list order. Caches and waypoints therefore sit above the user marker,
    // and the red path, blue route and green line, added after them, are drawn on top.
    wyswietlskrzynki();
    wyswietlwaypointy();

    myoverlay_sciezka = new sciezka_google (c_Opcje.gpsOpcje.sciezka,Color.RED);
    mapOverlays.add(myoverlay_sciezka);

    myoverlay_trasa = new sciezka_google (c_Opcje.gpsOpcje.trasa,Color.BLUE);
    mapOverlays.add(myoverlay_trasa);
    
    
    // The green line is created only for exactly one selected cache; with zero or several it stays
    // null and the runnable never touches it.
    if (c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.size()==1)
    {
        id_do_rysuj = new idz_do_google (c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.get(0),Color.GREEN);
        mapOverlays.add(id_do_rysuj);
        id_do_rysuj_tmp=id_do_rysuj;
    };    
    // The map centres on the cache only when srodek_kesz is set and exactly one cache is selected;
    // every other case centres on the user. The flag is then cleared, so cache centring happens
    // once per request.
    if (c_Opcje.geocachingOpcje.srodek_kesz == true)
    {
    if (c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.size()==1)
    {
    	c_skrzynka skrzynka = c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.get(0);
    	GeoPoint point_tymczasowy = new GeoPoint((int) (skrzynka.szer * 1E6),  
                (int) (skrzynka.dl * 1E6)); 
        mc.animateTo(point_tymczasowy); 	
    } else
    {
    mc.animateTo(point_uzytkownik); 
    }
    }
    else
    {
    mc.animateTo(point_uzytkownik); 	
    };
    c_Opcje.geocachingOpcje.srodek_kesz=false;
    mc.setZoom(16);
    mapView.invalidate();
    // Starts the polling chain. onResume also posts it, and onPause removes every pending post of
    // mUpdateResults.
    mHandler.postDelayed(mUpdateResults, czas_odswiezenia_kompasu);
    }

        /**
         * Toggles between satellite and map view.
         */
        private void SetSatellite() 
        {	
        	if (mapView.isSatellite() == true)
        	{mapView.setSatellite(false);}
        else {
        	mapView.setSatellite(true);	
        };
        }
        
        private void sprawdz_aktywacje_aplikacji_wlacz () {
            if (szyfruj.KR_szyfr.aktywacja_aplikacji() == true)
            {
            } else
            {
        };
        }
        
        /**
         * Toggles the shared GPS state and the button label. When starting, a dialog appears if
         * the GPS provider is off, but wlaczGPS is called at once without waiting for the user's
         * answer.
         */
        public void stop_start_GPS()
		{
			
			if (c_Opcje.gpsOpcje.gpsWlacz==true)
			{
				c_Opcje.gpsOpcje.wylaczGPS();
				button_gps.setText("GPS START");				
			} else
			{
				gpsCheckStart();
				c_Opcje.gpsOpcje.wlaczGPS();
				button_gps.setText("GPS STOP");	
				
			}
		}
        
        /**
         * Sets the button label from the shared GPS state; called from onResume so the label
         * matches that state each time the map returns.
         */
        public void sprawdz_GPS()
		{			
			if (c_Opcje.gpsOpcje.gpsWlacz==true)
			{
				button_gps.setText("GPS STOP");	
				
			} else {
				button_gps.setText("GPS START");				
			};
		}
		
	    public void gpsCheckStart() {

	        if (checkGpsStatus() == 0 )
	        {
	            createGpsDisabledAlert();

	        }
	                }

	    /**
	     * Returns 1 when the system GPS provider is enabled and 0 otherwise; gpsCheckStart only
	     * tests for 0.
	     */
	    public int checkGpsStatus() {
	                  LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	                  if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
	                                 return 1;
	                  }else {
	                                 return 0;
	                  }
	    }

	    /**
	     * The dialog cannot be dismissed with the back key. The positive button opens the system
	     * location settings and the negative one only closes the dialog.
	     */
	    private void createGpsDisabledAlert(){
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage(R.string.gps_jest_wylaczony)
	           .setCancelable(false)
	           .setPositiveButton(R.string.wlacz_gps, new DialogInterface.OnClickListener(){
	               public void onClick(DialogInterface dialog, int id){
	                    showGpsOptions();
	               }
	                    });
	    	builder.setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface dialog, int id){
	                 dialog.cancel();
	            }
	    	});
	     
	    	AlertDialog alert = builder.create();
	    	alert.show();
	    }

	    private void showGpsOptions()
	    {
	               Intent gpsOptionsIntent = new Intent(
	               android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	               startActivity(gpsOptionsIntent);
	    }
        
	    /**
	     * Finishes with result code 1 and the extras wyjdz=tak and funkcja=nic, and clears
	     * pokaz_google.
	     */
	    void wyjdz()
	    {
	    	Intent dane = new Intent();
	    	dane.putExtra("wyjdz", "tak");
	    	dane.putExtra("funkcja","nic");
	    	c_Opcje.pokaz_google=false;
	    	setResult(1, dane);
	        finish();;
	    }

	    /**
	     * Works like wyjdz, but sets pokaz_google and asks the caller, through funkcja=pokaz_menu,
	     * to show its menu.
	     */
	    void wyjdz_menu()
	    {
	    	c_Opcje.pokaz_google=true;
	    	Intent dane = new Intent();
	    	dane.putExtra("wyjdz", "tak");
	    	dane.putExtra("funkcja","pokaz_menu");
	    	setResult(1, dane);
	        finish();
	    }
	    

	    /**
	     * Adds the selected caches as tappable pins, with one overlay and drawable per typ_int
	     * value from 0 to 5 and a shared pin_i overlay for any other value; for example typ_int 7
	     * or -1 goes to the pin_i overlay. Nothing is added when the list is empty or rysuj_punkty
	     * is off.
	     */
	    private void wyswietlskrzynki () {
	        if (c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.size() >0 && c_Opcje.rysuj_punkty)
	        {
	        	// Any exception here is swallowed. One thrown while building items leaves no cache
	        	// overlay on the map, because overlays are only added after the loop.
	        	try
	        	{
	        List<Overlay> mapOverlays = mapView.getOverlays();     
	        Drawable drawable_0 = this.getResources().getDrawable(R.drawable.pin_t);
	        Drawable drawable_1 = this.getResources().getDrawable(R.drawable.pin_s);
	        Drawable drawable_2 = this.getResources().getDrawable(R.drawable.pin_w);
	        Drawable drawable_3 = this.getResources().getDrawable(R.drawable.pin_m);
	        Drawable drawable_4 = this.getResources().getDrawable(R.drawable.pin_q);
	        Drawable drawable_5 = this.getResources().getDrawable(R.drawable.pin_wir);
	        Drawable drawable_101 = this.getResources().getDrawable(R.drawable.pin_i);
	        punkty_google_tochable itemizedOverlay_0 = new punkty_google_tochable(drawable_0,ja,true);  
	        punkty_google_tochable itemizedOverlay_1 = new punkty_google_tochable(drawable_1,ja,true);  
	        punkty_google_tochable itemizedOverlay_2 = new punkty_google_tochable(drawable_2,ja,true);  
	        punkty_google_tochable itemizedOverlay_3 = new punkty_google_tochable(drawable_3,ja,true);  
	        punkty_google_tochable itemizedOverlay_4 = new punkty_google_tochable(drawable_4,ja,true);
	        punkty_google_tochable itemizedOverlay_5 = new punkty_google_tochable(drawable_5,ja,true);
	        punkty_google_tochable itemizedOverlay_101 = new punkty_google_tochable(drawable_101,ja,true);
	        for (c_skrzynka skrzynka : c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych) {
	             GeoPoint point = new GeoPoint((int) (skrzynka.szer * 1E6),  
	                     (int) (skrzynka.dl * 1E6)); 
	             // The tap dialog shows the cache name as title and this line, with type, code and
	             // both coordinates, as text.
	             String detale = "Typ: "+skrzynka.typ+" Identyfikator: "+skrzynka.kod+"  Położenie: "+c_Opcje.zwroc_polozenie_string(skrzynka.szer)+" "+c_Opcje.zwroc_polozenie_string(skrzynka.dl);
	             OverlayItem overlayitem = new OverlayItem(point, skrzynka.nazwa, detale);  
	             if (skrzynka.typ_int==0)
	             {
	                 itemizedOverlay_0.addOverlay(overlayitem);
	             } else if (skrzynka.typ_int==1)
	             {
	                 itemizedOverlay_1.addOverlay(overlayitem);
	             } else if (skrzynka.typ_int==2)
	             {
	                 itemizedOverlay_2.addOverlay(overlayitem);
	             } else if (skrzynka.typ_int==3)
	             {
	                 itemizedOverlay_3.addOverlay(overlayitem);
	             } else if (skrzynka.typ_int==4)
	             {
	                 itemizedOverlay_4.addOverlay(overlayitem);
	             } else if (skrzynka.typ_int==5)
	             {
	                 itemizedOverlay_5.addOverlay(overlayitem);
	             } else
	             {
	                 itemizedOverlay_101.addOverlay(overlayitem);
	             };
	             
	             
	        }
	        // Only overlays that received at least one item are added, in the fixed order 0 to 5
	        // then 101, so later types are drawn above earlier ones.
	        if (itemizedOverlay_0.size()>0)
	        {
	            mapOverlays.add(itemizedOverlay_0);
	        };
	        if (itemizedOverlay_1.size()>0)
	        {
	            mapOverlays.add(itemizedOverlay_1);
	        };
	        if (itemizedOverlay_2.size()>0)
	        {
	            mapOverlays.add(itemizedOverlay_2);
	        };
	        if (itemizedOverlay_3.size()>0)
	        {
	            mapOverlays.add(itemizedOverlay_3);
	        };
	        if (itemizedOverlay_4.size()>0)
	        {
	            mapOverlays.add(itemizedOverlay_4);
	        };
	        if (itemizedOverlay_5.size()>0)
	        {
	            mapOverlays.add(itemizedOverlay_5);
	        };
	        if (itemizedOverlay_101.size()>0)
	        {
	            mapOverlays.add(itemizedOverlay_101);
	        };
	        } catch(Throwable e){};
	        
	        };
	    }
	    
	    /**
	     * Puts every stored waypoint into one tappable overlay, using name and description as
	     * dialog title and text, with null values replaced by empty strings. Skipped when there
	     * are no waypoints or rysuj_punkty is off; exceptions are swallowed.
	     */
	    private void wyswietlwaypointy () {
	        if (c_Opcje.gpsOpcje.punkty.punkty.size()>0 && c_Opcje.rysuj_punkty)
	        {
	        	try
	        	{
	        List<Overlay> mapOverlays = mapView.getOverlays();     
	        Drawable drawable = this.getResources().getDrawable(R.drawable.pin);
	        punkty_google_tochable itemizedOverlay = new punkty_google_tochable(drawable,ja,true);  
	        for (c_punkty.waypoint punkt : c_Opcje.gpsOpcje.punkty.punkty) {
	             GeoPoint point = new GeoPoint((int) (punkt.szerokosc * 1E6),  
	                     (int) (punkt.dlugosc * 1E6)); 
	             String opis="";
	             String nazwa="";
	             if (punkt.opis!=null)
	             { opis=punkt.opis; };
	             if (punkt.nazwa!=null)
	             { nazwa=punkt.nazwa; };
	             OverlayItem overlayitem = new OverlayItem(point, nazwa,opis);
	             itemizedOverlay.addOverlay(overlayitem);  
	        }
	        if (itemizedOverlay.size()>0)
	        {
	            mapOverlays.add(itemizedOverlay);
	        };
	        } catch(Throwable e){};
	        };
	    }
	    
	    
	    @Override
	    protected void onResume()
	    {
	                super.onResume();
	                // Resumes the temporary GPS use, refreshes the button label and restarts
	                // polling; onPause undoes the first and last of these steps.
	                c_Opcje.gpsOpcje.startGPSTymczasowo();
	    	    	sprawdz_GPS();
	                mHandler.postDelayed(mUpdateResults, czas_odswiezenia_kompasu);
	    }
	    
	    @Override
	    protected void onPause()
	    {
	                super.onPause();
	                c_Opcje.gpsOpcje.stopGPSTymczasowo();
	                mHandler.removeCallbacks(mUpdateResults);
	    }
          
	    
	    /**
	     * Polling step run on the main thread through mHandler. It redraws only when the GPS
	     * reports a fix whose coordinates differ from szer or dl. It always reposts itself, so
	     * polling continues until onPause removes it.
	     */
	    final Runnable mUpdateResults = new Runnable() {
	        public void run() {
	        	if (c_Opcje.gpsOpcje.gpsUstalonePolozenie())
	        	{
	        		if ((c_Opcje.gpsOpcje.sz_gpsOpcje!=szer) || (c_Opcje.gpsOpcje.dl_gpsOpcje!=dl))
		        	{
		        	List<Overlay> mapOverlays = mapView.getOverlays();  
		            Drawable drawable = ja.getResources().getDrawable(R.drawable.man);  
		            // szer and dl must be updated before przepisz_sciezke below, because
		            // idz_do_google reads them as the user end of the line.
		            szer=c_Opcje.gpsOpcje.sz_gpsOpcje;
		            dl=c_Opcje.gpsOpcje.dl_gpsOpcje;
		            GeoPoint point_uzytkownik = new GeoPoint((int) (szer * 1E6), (int) (dl * 1E6)); 
		            punkty_google_tochable itemizedOverlay = new punkty_google_tochable(drawable,ja,false);  
		        	OverlayItem overlayitem = new OverlayItem(point_uzytkownik, "", "");
		        	// Removing and re-adding moves the green line to the end of the overlay list.
		        	// The user marker added next ends up above it, and the red path, if it grew,
		        	// ends up above both.
		        	if (id_do_rysuj!=null)
		        	{
		        		mapOverlays.remove(id_do_rysuj_tmp);
		        		id_do_rysuj.przepisz_sciezke();
		        		mapOverlays.add(id_do_rysuj);	
		        	};
		            itemizedOverlay.addOverlay(overlayitem);
		            // The previous user-marker overlay is replaced by a new one instead of moving
		            // its item; temp then tracks the new one for the next update.
		            mapOverlays.remove(temp);
		            mapOverlays.add(itemizedOverlay);
		            temp=itemizedOverlay;
		            // dopisz_sciezke converts only the path points added since the last call, and
		            // the path moves to the top of the list only when it grew. The blue route is
		            // never refreshed here.
		            if (myoverlay_sciezka.dopisz_sciezke())
		            {
		               mapOverlays.remove(myoverlay_sciezka);
		               mapOverlays.add(myoverlay_sciezka);
		            };
	        
	                mapView.invalidate();   
		        	
		        	
		        	};  
	        	}
	        	 mHandler.postDelayed(mUpdateResults, czas_odswiezenia_kompasu);
	        }
	      };      
	      /**
	       * Marker overlay backed by its own item list. When nacisnij is true, a tap opens a
	       * dialog with the item's title and snippet, built on the Context passed to the
	       * three-argument constructor.
	       */
	      public class punkty_google_tochable extends ItemizedOverlay<OverlayItem> {  
		 
		      private ArrayList<OverlayItem> mapOverlays = new ArrayList<OverlayItem>();  
		      private Context context;  
                    public boolean nacisnij;
                  
		      public punkty_google_tochable(Drawable defaultMarker, boolean nacisnij) {  
		         // boundCenterBottom sets the marker bounds so that the bottom centre sits on the
		         // GeoPoint, like a pin tip.
		         super(boundCenterBottom(defaultMarker));  
		         this.nacisnij=nacisnij;
		      }
		      public punkty_google_tochable(Drawable defaultMarker, Context context, boolean nacisnij) {  
		         this(defaultMarker,nacisnij);  
		         this.context = context; this.nacisnij=nacisnij;
		      }
		 
		      @Override  
		      protected OverlayItem createItem(int i) {  
		         return mapOverlays.get(i);  
		      }
		      @Override  
		      public int size() {  
		         return mapOverlays.size();  
		      }
		  
		      @Override  
		      protected boolean onTap(int index) {  
		         try  
		         {
                           if (nacisnij==true)
                             {
                             OverlayItem item = mapOverlays.get(index);  
		             AlertDialog.Builder dialog = new AlertDialog.Builder(context);  
		             dialog.setTitle(item.getTitle());  
		             dialog.setMessage(item.getSnippet());  
		             dialog.show();  
                          }
		         } catch(Throwable e)
		         {};
		         // Returns true even when nacisnij is false or the dialog fails, so a tap on a
		         // marker always counts as handled.
		         return true;  
		      }  
		  
		      /**
		       * populate must follow each addition so that ItemizedOverlay reads the new size and
		       * items through size and createItem before drawing or tapping.
		       */
		      public void addOverlay(OverlayItem overlay) {  
		         mapOverlays.add(overlay);  
		         this.populate();  
		      }  
     		  } 
	      
	      
	      /**
	       * Draws a c_sciezka as line segments in one colour. It keeps the points already
	       * converted to GeoPoints, so later calls convert only new ones.
	       */
	      class sciezka_google extends Overlay
	      {
	    	  List<GeoPoint> geoPointsArray = new ArrayList<GeoPoint>();
	    	  int kolor=Color.RED;
	    	  c_sciezka sciezka;
	    	  
	    	     public sciezka_google(c_sciezka sciezka, int kolor)
	    	     {   
	    	         super();
	    	         this.sciezka=sciezka;
	    	         this.kolor=kolor;
	    	         przepisz_sciezke();
	    	     }
	    	     
	    	     /**
	    	      * Appends every path point without clearing first and stores the path length in
	    	      * the activity field liczba_punkow_sciezki; with a null path nothing happens. It
	    	      * is called only from the constructor, where the list is still empty.
	    	      */
	    	     public void przepisz_sciezke ()
	    	     {
	    	    	 if (sciezka!=null)
	    	    	 {
	    	    		 for (c_sciezka.punkt_sciezki punkt: sciezka.sciezka)
	    	    		 {
	    	    			 geoPointsArray.add(new GeoPoint((int) (punkt.szerokosc * 1E6),  
								  (int) (punkt.dlugosc * 1E6)));
	    	    		 };
	    	    		 liczba_punkow_sciezki=sciezka.sciezka.size();
	    	    	 };
	    	     };
	    	     
	    	     /**
	    	      * Converts only the points past those already held, which relies on the path only
	    	      * growing. For example, with 10 points held and 13 in the path it adds indexes 10
	    	      * to 12 and returns true; it returns false when the path is null or not longer.
	    	      */
	    	     public boolean dopisz_sciezke ()
	    	     {
	    	    	 boolean wynik=false;
	    	    	 if (sciezka!=null)
	    	    	 {
	    	    		 if (sciezka.sciezka.size()>geoPointsArray.size())
	    	    		 {
	    	    		 for (int i=geoPointsArray.size();i<sciezka.sciezka.size();i++)
	    	    		 {
	    	    			 geoPointsArray.add(new GeoPoint((int) (sciezka.sciezka.get(i).szerokosc* 1E6),  
	                                  (int) (sciezka.sciezka.get(i).dlugosc * 1E6)));
	    	    		 };
	    	    		 wynik=true;
	    	    		 };
	    	    	 };
	    	    	 return wynik;
	    	     };
	    	 

	    	     @Override
	    	     public void draw(Canvas canvas, MapView mapv, boolean shadow) {
	    		 
	    	    super.draw(canvas, mapv, shadow);
	    	    // With no points nothing is drawn; with one point the loop below runs zero times.
	    	    if (geoPointsArray.size()>0)
	    	    {
	    	    	try {
	    	       // The projection comes from the activity's mapView, not from the mapv argument.
	    	       // It is fetched on each draw, so the segments follow panning and zoom.
	    	       Projection projection = mapView.getProjection();
	    	       // create a Path
	    	       Path p = new Path();
	    	       
	    	       
	    	       // The condition makes i run from 0 to size-2, and each pass adds a separate
	    	       // segment from point i to point i+1; for example, 4 points give segments 0-1,
	    	       // 1-2 and 2-3.
	    	       for (int i  = 0; i < geoPointsArray.size() && i != geoPointsArray.size() -1; i++) {  
	    	    	
	    	          // get a "projection" of the coordinates on the map
	    	          // this gives you the coordinates on the view from
	    	          // the geocoordinates
	    	          Point from = new Point();    
	    	          Point to = new Point(); 
	    	          projection.toPixels(geoPointsArray.get(i), from);    
	    	          projection.toPixels(geoPointsArray.get(i+1), to);
	    	             
	    	          p.moveTo(from.x, from.y);
	    	          p.lineTo(to.x, to.y);
	    	   
	    	       }
	    	       
	    	       // The stroke uses the default width, which Android draws as a one-pixel
	    	       // hairline. The map calls draw for both the shadow pass and the normal pass,
	    	       // and shadow is not checked here, so the path is painted in both.
	    	       Paint mPaint = new Paint();
	    	       mPaint.setStyle(Paint.Style.STROKE);
	    	       mPaint.setColor(kolor);
	    	       mPaint.setAntiAlias(true);
	    	 
	    	       canvas.drawPath(p, mPaint);
	    	       
	    	       super.draw(canvas, mapView, shadow);
	    	       } catch (Throwable e) {};
	    	       };
	    	    };
	      };
	      
	      
	      /**
	       * Straight line from the selected cache to the last shown user position, drawn with the
	       * same segment steps as sciezka_google.
	       */
	      class idz_do_google extends Overlay
	      {
	    	  List<GeoPoint> geoPointsArray = new ArrayList<GeoPoint>();
	    	  int kolor=Color.GREEN;
	    	  c_skrzynka skrzynka;
	    	  
	    	     public idz_do_google(c_skrzynka skrzynka, int kolor)
	    	     {   
	    	         super();
	    	         this.skrzynka=skrzynka;
	    	         this.kolor=kolor;
	    	         przepisz_sciezke();
	    	     }
	    	     
	    	     /**
	    	      * Clears the list first so that it always holds exactly two points, cache then
	    	      * user, which gives one segment. The user end comes from the activity's szer and
	    	      * dl, so those must be current before this is called.
	    	      */
	    	     public void przepisz_sciezke ()
	    	     {
	    	    	 if (skrzynka!=null)
	    	    	 {
	    	    		 geoPointsArray.clear();
	    	    		 geoPointsArray.add(new GeoPoint((int) (skrzynka.szer * 1E6),  
								  (int) (skrzynka.dl * 1E6)));
	    	    		 geoPointsArray.add(new GeoPoint((int) (szer * 1E6),  
								  (int) (dl * 1E6)));
	    	    	 };
	    	     };
	    	 

	    	     @Override
	    	     public void draw(Canvas canvas, MapView mapv, boolean shadow) {
	    		 
	    	    super.draw(canvas, mapv, shadow);
	    	    if (geoPointsArray.size()>0)
	    	    {
	    	    	try {
	    	       Projection projection = mapView.getProjection();
	    	       // create a Path
	    	       Path p = new Path();
	    	       
	    	       
	    	       // With the two points from przepisz_sciezke, this loop runs once and draws the
	    	       // single cache-to-user segment.
	    	       for (int i  = 0; i < geoPointsArray.size() && i != geoPointsArray.size() -1; i++) {  
	    	    	
	    	          // get a "projection" of the coordinates on the map
	    	          // this gives you the coordinates on the view from
	    	          // the geocoordinates
	    	          Point from = new Point();    
	    	          Point to = new Point(); 
	    	          projection.toPixels(geoPointsArray.get(i), from);    
	    	          projection.toPixels(geoPointsArray.get(i+1), to);
	    	             
	    	          p.moveTo(from.x, from.y);
	    	          p.lineTo(to.x, to.y);
	    	   
	    	       }
	    	       
	    	       Paint mPaint = new Paint();
	    	       mPaint.setStyle(Paint.Style.STROKE);
	    	       mPaint.setColor(kolor);
	    	       mPaint.setAntiAlias(true);
	    	 
	    	       canvas.drawPath(p, mPaint);
	    	       
	    	       super.draw(canvas, mapView, shadow);
	    	       } catch (Throwable e) {};
	    	       };
	    	    };
	      };
}
