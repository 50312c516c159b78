/*
 * Starts c_act_facebook_ser and shows a progress bar for as long as c_Opcje.trwa_odtwarzanie stays
 * 2. A runnable advances the bar by 10 every 300 ms. When the value changes, the runnable calls
 * wyjdz, which returns result 1 and finishes. The back key instead sets
 * c_Opcje.pobierz_Opcje.przerwij_pobieranie and returns result 1111. The runnable runs only
 * between onResume and onPause.
 */
package dalvenor.kamap.spolecznosciowe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_facebook_ser_wid extends Activity 
{
	// progresbar
	ProgressBar progressBar_pobieraj;

	private Handler mHandler = new Handler();

	int stan_odtwazania=0;
	int takt=300;
	
	String wynik;


	// runable
	private Runnable pobierzRunnable=new Runnable()
	{
		public void run()
		{
			try
			{
				// tu wykonywania akcji
				if (c_Opcje.trwa_odtwarzanie == 2)
				{
					// Example: 100 becomes 110, which is over 100, so it wraps to 0. A full cycle
					// 10, 20, …, 100, 0 takes 11 ticks, about 3.3 s.
					stan_odtwazania += 10;

					if (stan_odtwazania > 100)
					{
						stan_odtwazania = 0;
					}
					progressBar_pobieraj.setProgress(stan_odtwazania);
					// restart pobierzRunnable
					mHandler.postDelayed(pobierzRunnable, takt);
				} else
				{
					// wyjscie zakonczono
					wyjdz();
				}
			} catch (Throwable e)
			{
				// restart pobierzRunnable
				mHandler.postDelayed(pobierzRunnable, takt);
			}

		}
	};





	public c_act_facebook_ser_wid()
    {
        super();
    }

    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
       
 	   setContentView(R.layout.odtwarzanie_widok);
        
 	   // pasek progresu
	     progressBar_pobieraj = (ProgressBar) findViewById(R.id.progressBar_pobieraj);
	     progressBar_pobieraj.setProgress(0);
	     progressBar_pobieraj.setMax(100);
 	   
	     // The service is started through c_Opcje.context rather than this activity.
	     Intent i = new Intent(c_Opcje.context, c_act_facebook_ser.class);
	     c_Opcje.context.startService(i);

	     
	     
	     // The first tick comes 300 ms after creation.
	     mHandler.postDelayed(pobierzRunnable,takt);
     
    }
   
       
         
     
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	// Removing first means the copies posted by onCreate and onResume cannot run side by side.
    	mHandler.removeCallbacks(pobierzRunnable);
    	mHandler.postDelayed(pobierzRunnable, takt);
    }
    

    @Override
    protected void onPause() 
    {
        super.onPause();
        mHandler.removeCallbacks(pobierzRunnable);  
        // Also stops the temporary GPS while this screen is not in front.
        c_Opcje.gpsOpcje.stopGPSTymczasowo();
    }


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
     	if(keyCode == KeyEvent.KEYCODE_BACK )
		{
     		// The flag is read outside this class.
     		c_Opcje.pobierz_Opcje.przerwij_pobieranie=true;
            Intent i = new Intent();
            i.putExtra("funkcja", "nic");
    	    setResult(1111, i);
    	    finish(); 
		}
		// The key event still goes to super after the activity is set to finish.
		return super.onKeyDown(keyCode, event);
	}	

	
	
	 /**
	  * Called once the service's state leaves 2. The caller receives result code 1 with "wyjdz"
	  * set to "tak".
	  */
	 void wyjdz()
	 {
		 	Intent i = new Intent();
		 	i.putExtra("wyjdz", "tak");
	        i.putExtra("funkcja", "nic");
		    setResult(1, i);
		    finish();  
	 }
   
}
