/*
 * Draws a compass dial whose N/E/S/W letters and tick marks turn with the current heading, adds a
 * degree readout, and shows GPS average speed, current speed and altitude below it. The heading
 * comes from the orientation sensor when c_Opcje.kompasMagnetyczny is set, and from the GPS course
 * otherwise. Either way it is stored first in mojestopnie_p. A Handler runnable copies it into
 * mojestopnie every czas_aktywacji ms, refreshes the GPS texts and invalidates kompasview, whose
 * onDraw renders from mojestopnie. onResume starts the sensor listener, the timer and temporary
 * GPS, and onPause stops all three.
 */
package dalvenor.kamap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_kompas extends AppCompatActivity  implements SensorEventListener 
{
	SensorManager mSensorManager;
	Sensor mSensor;
    TableLayout tl1;
    TextView txtstopnie;
    TextView kruchu;
	kompasview kv;
    float [] mValues; 
    /**
     * Paints shared with the inner kompasview and configured in its constructor: okrag and okragz
     * are the outer rings, kierunkit the direction letters, kreski the disc fill.
     */
    public final Paint okrag = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint okragz = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint kierunkit = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint kreski = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView text_pr_srednia;
    private TextView text_pr_chwilowa;
    private TextView text_npm;
    
	/**
	 * Created on the main thread with the activity, so czytajKompasRunnable runs there and may
	 * update views.
	 */
	private Handler mHandler_kompas = new Handler();		
	/**
	 * Tick period in ms; the 500 default is replaced in onCreate before onResume first posts the
	 * runnable.
	 */
	private int czas_aktywacji = 500;		

	/**
	 * Heading in degrees used for drawing; only the runnable writes it.
	 */
	private float mojestopnie = 0;
	/**
	 * Pending heading, written by onSensorChanged or by the runnable's GPS branch and published to
	 * mojestopnie on each tick.
	 */
	private float mojestopnie_p = 0;

    String n = "N";
    String s = "S";
    String e = "E";
    String w = "W";
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kompas);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		new c_Opcje(getApplicationContext());
		if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) {startActivity( new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class));}
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // mSensor is looked up here, but onResume asks the manager for the orientation sensor
        // again when it registers.
        mSensor = mSensorManager.getDefaultSensor( Sensor.TYPE_ORIENTATION );
        
        tl1 = (TableLayout) findViewById(R.id.tableLayout1);
        
        // Added by code to the FrameLayout, whose default layout params make it fill that frame.
        kv = new kompasview(getApplicationContext());
        
        FrameLayout fl = (FrameLayout) findViewById(R.id.kompass);
        fl.addView(kv);
        
		text_pr_srednia = (TextView) findViewById(R.id.text_pr_srednia);
		text_pr_chwilowa = (TextView) findViewById(R.id.text_pr_chwilowa);
		text_npm = (TextView) findViewById(R.id.text_npm);
		
        txtstopnie = (TextView) findViewById(R.id.txtstopnie);
        kruchu = (TextView) findViewById(R.id.kruchu);

		// Sensor mode ticks every 20 ms; GPS mode ticks every 1000 ms.
		if (c_Opcje.kompasMagnetyczny) {czas_aktywacji = 20 ;} else {czas_aktywacji = 1000;}
 
     }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_c_act_wymiana, menu);
        return true;
    }	
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                wyjdz();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onAccuracyChanged( Sensor sensor, int accuracy )
    { 
    }  
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode==KeyEvent.KEYCODE_BACK)       {
				wyjdz();
		}
		return super.onKeyDown(keyCode, event);
	}
  
	
	/**
	 * Returns result code 1 with only "wyjdz"="tak"; unlike the info screen, no "funkcja" extra is
	 * set.
	 */
	void wyjdz(){
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");
		setResult(1, dane);
		finish();
	}
	
	  @Override
	  protected void onStop()	 
	  { 
			super.onStop(); 
			// onPause also removes it; removing a callback that is not queued does nothing.
			mHandler_kompas.removeCallbacks(czytajKompasRunnable);
	 }
	  @Override
	  protected void onResume() 
	  {
		super.onResume();
		mSensorManager.registerListener( this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL );	    
		// Starts the self-reposting tick loop; onPause removes it, so successive resumes do not
		// stack loops.
		mHandler_kompas.postDelayed( czytajKompasRunnable,czas_aktywacji);
		c_Opcje.gpsOpcje.startGPSTymczasowo();
	  }

	  @Override
	  protected void onPause() 
	  {
		super.onPause();
		    mSensorManager.unregisterListener(this);
	    	mHandler_kompas.removeCallbacks(czytajKompasRunnable);
	    	c_Opcje.gpsOpcje.stopGPSTymczasowo();
	  }
	  
	  public Runnable czytajKompasRunnable = new Runnable() 
	  {
		  public void run() 
			{
			  	// In GPS mode the heading is the course in kat_predkosc.z_kat once a position is
			  	// fixed, and 0 (north up) without a fix.
			  	if(!c_Opcje.kompasMagnetyczny)
			  	{
					if ((c_Opcje.gpsOpcje.gpsUstalonePolozenie())) {
						mojestopnie_p = (float) c_Opcje.gpsOpcje.kat_predkosc.z_kat;
					} else {
						 mojestopnie_p = 0;				
					}
			  	}

				// Without a fix, only the average speed keeps a real value; current speed and
				// altitude are shown as zeros.
				if ((c_Opcje.gpsOpcje.gpsUstalonePolozenie()))
				{
					text_pr_srednia.setText(String.format("%.1f",c_Opcje.gpsOpcje.kat_predkosc.srednia_predkosc()));
					text_pr_chwilowa.setText(String.format("%.1f",c_Opcje.gpsOpcje.kat_predkosc.z_predkosc));
					text_npm.setText(String.format("%.0f",c_Opcje.gpsOpcje.wysokosc));
				}
				else
				{
					if ((c_Opcje.gpsOpcje.gpsWlacz)) 
						{text_pr_srednia.setText(String.format("%.1f",c_Opcje.gpsOpcje.kat_predkosc.srednia_predkosc()));}
						else
						{text_pr_srednia.setText(String.format("%.1f",c_Opcje.gpsOpcje.kat_predkosc.srednia_predkosc()));}
					
					text_pr_chwilowa.setText(String.format("%.1f",0.0));
					text_npm.setText(String.format("%.0f",0.0));
				}				

				// Publishes the pending heading in one step, so onDraw sees a single value per
				// tick.
				mojestopnie = mojestopnie_p;
				
		        // Reposts itself before redrawing, so the loop continues until onPause or onStop
		        // removes the callback.
		        mHandler_kompas.postDelayed( czytajKompasRunnable,czas_aktywacji);
		        kv.invalidate();
			}
	  };

	  @Override
	  public void onSensorChanged(SensorEvent event) {
			// Only sensor mode takes readings. values[0] of the orientation sensor is the azimuth
			// in degrees, rounded to whole degrees; for example, 123.6 becomes 124.
			if(c_Opcje.kompasMagnetyczny)
			{
				mojestopnie_p = Math.round(event.values[0]);					
			}
	  }	

	  /**
	   * Inner view that reads the activity's paints, tl1 and txtstopnie, and positions tl1 and
	   * txtstopnie while it draws.
	   */
	  public class kompasview extends View
	  {  

			/**
			 * Maps a compass bearing (clockwise from north) to a screen point. The bearing becomes
			 * a maths angle counter-clockwise from east: 90 - angle up to 90, and 450 - angle
			 * above that. y is negated because screen y grows downward. Example: bearing 90 gives
			 * 0 radians, a point r to the right of centre; bearing 180 gives 270°, where cos is 0
			 * and sin is -1, a point r below centre. Bearings above 360 still work because cos and
			 * sin repeat.
			 */
			private Point punktNaOkregu( Point center, double radius, double angle ) 
			{
				double angle_temp;
				
				if(angle <= 90)
					angle_temp = 90 - angle;
				else
					angle_temp =  (360 - angle) + 90;					
				
		        angle_temp = angle_temp * (Math.PI/180.0d);				
					
				float x =(float) (radius * Math.cos(angle_temp) );
				float y =(float) (radius * Math.sin(angle_temp) );
				
		        return new Point( (int)(center.x + x), (int)(-y + center.y) );
			} 
			
			int tl1h;
			  @Override
			    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld){
			        tl1.getHeight();
			}			
	        
			
			public kompasview( Context kontekst )
	     { 
            super(kontekst);
            
            okrag.setColor(0xAE003153);
            okrag.setStyle(Paint.Style.STROKE);
            okrag.setStrokeWidth(4);
            
            okragz.setColor(0x9E002143);
            okragz.setStyle(Paint.Style.STROKE);
            okragz.setStrokeWidth(2);

            kierunkit.setColor( Color.WHITE );
            kierunkit.setTypeface(Typeface.SANS_SERIF);
            kierunkit.setTypeface(Typeface.DEFAULT_BOLD);
            
            kreski.setColor( 0x6E000A23 );
            kreski.setTypeface(Typeface.DEFAULT_BOLD);
           }             

          @Override
          protected void onDraw(Canvas canvas) 
          {
				super.onDraw(canvas);	
				rysuj_kompas(mojestopnie,canvas);
          }
        
          /**
           * drawText puts the left end of the baseline at (x, y), so moving left and down by 0.4
           * of the text size roughly centres a capital letter on the point.
           */
          public void pisz_text(String s, int x, int y, Paint p,Canvas c) 
          {
        	  float przes = (float) (p.getTextSize()*0.4);
        	  c.drawText(s,x-przes,y+przes,p);
          }
          
          /**
           * kat is the heading in degrees, and d = 360 - kat turns the dial the opposite way, with
           * N drawn at bearing d. Example: heading 90 gives d 270, so N is on the left and E at
           * the top. tl1h reserves 40% of the smaller canvas side for the table, and the radius
           * fits the space left above it.
           */
          public void rysuj_kompas(double kat,Canvas canvas) 
          {
			        int r; 
			        double d=360-kat; 
			        int szer = canvas.getWidth(); 
			        int wys = canvas.getHeight(); 
			        if(szer<wys) {tl1h = (int) (0.400*szer);}
			        else
			        {tl1h = (int) (0.400*wys);};
			        
			        // Example for a 1080×1920 canvas: tl1h = 432 and r = 1488/2.7 = 551; 2.4*551 =
			        // 1322 is at least 1080, so r becomes 1080/2.4 = 450.
			        r=(int) ((wys-tl1h)/2.7);
			        
			        // w pionie promień nie może przekroczyć szerokości ekranu
			        if(szer<wys)
			        	{
			        	int wysokosc_przy_pelnym_kole = (int) (r*2.4);
			        	if (wysokosc_przy_pelnym_kole >= szer) {r = (int) ((szer/2.4));} 
			        	}        	
			        
			        int wolne = (int) (0.10*szer);
					
					// The table's top padding is 0.3r above the reserved strip. With r 450 that is
					// 1920-432-135 = 1353, just below the circle. Left and right padding split the
					// 10% width margin.
					tl1.setPadding(wolne/2, (int) (wys-tl1h-(r*0.3)), wolne/2, 0);
					tl1.setVisibility(View.VISIBLE);
			        
			        Point tmp; 
                    // The centre sits 1.4r above the strip; with r 450 it is at y 858, so the
                    // circle ends at 1308.
                    Point srodek = new Point(  szer / 2, (int) (wys-tl1h-(r*1.4) )); 
                    
			        Path kierunki = new Path(); 
			        
			       kierunki.addCircle(srodek.x, srodek.y ,r, Path.Direction.CCW); 
			       
			       // kreski has no style set, so it uses the default fill and paints the
			       // translucent disc; the stroked rings are drawn over its edge, the outer one 3
			       // px further out.
			       canvas.drawCircle(srodek.x, srodek.y,r,kreski);
			       
			       canvas.drawCircle(srodek.x, srodek.y,r,okrag);
			       canvas.drawCircle(srodek.x, srodek.y,r+3,okragz);

			       // Letter size and inset scale with r: r 450 gives 90 px text placed on a circle
			       // of radius 450 - 108 = 342.
			       kierunkit.setTextSize((int) (r*0.2));
			       
			        int rt = (int) (r- (1.2* kierunkit.getTextSize())); 

			        tmp=punktNaOkregu(srodek,rt,d);
          			pisz_text(n,tmp.x,tmp.y,kierunkit,canvas);
			        tmp=punktNaOkregu(srodek,rt,d+90);
          			pisz_text(e,tmp.x,tmp.y, kierunkit,canvas);
			        tmp=punktNaOkregu(srodek,rt,d+180);
          			pisz_text(s,tmp.x,tmp.y, kierunkit,canvas);
			        tmp=punktNaOkregu(srodek,rt,d+270);
          			pisz_text(w,tmp.x,tmp.y, kierunkit,canvas);
          			
          			txtstopnie.setPadding(10, srodek.y,0,0);
          			txtstopnie.bringToFront();
          			txtstopnie.setVisibility(View.VISIBLE);
          			// 360 - d gives back kat, truncated to whole degrees.
          			txtstopnie.setText((int) (360-d)+"°");
          			
          			
          			
  	              Paint pen2 = new Paint(Paint.ANTI_ALIAS_FLAG); 
			        	  pen2.setColor(0xFFCCCCCC); 
			          pen2.setAntiAlias(true); 
			          Point centerk = new Point(srodek.x,srodek.y); 
			          double kat2;
			            
			         // Tick marks run from 0.95r to 0.88r. The first loop marks the four cardinal
			         // bearings; the second marks every 30°, which includes those four again.
			         int rp1 = r - ((int)(r*0.05)); 
			         int rp2 = r - ((int)(r*0.12)); 
			
			        for(int z=0;z<4;z++) 
			        { 
			                kat2 = d+ z*90; 
			                Point point1 = punktNaOkregu(centerk,rp1,kat2); 
			                Point point2 = punktNaOkregu(centerk,rp2,kat2); 
			                canvas.drawLine(point1.x,point1.y,point2.x,point2.y,pen2);
			        } 
			        
			        for(int z=0;z<12;z++) 
			        { 
			        	kat2 = d+ z*30; 
		                Point point1 = punktNaOkregu(centerk,rp1,kat2); 
		                Point point2 = punktNaOkregu(centerk,rp2,kat2); 
			                canvas.drawLine(point1.x,point1.y,point2.x,point2.y,pen2); 
			        
			        } 		                		       
              
        }//void		

          
          
 }//class kompasview          	

	  
	  
}//class
