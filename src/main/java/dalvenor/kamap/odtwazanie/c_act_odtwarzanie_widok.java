/*
 * Shows a progress bar that loops while a background service runs, and closes itself when that
 * service reports it has finished. onCreate starts c_odtwazanie_service through c_Opcje.context
 * and schedules pobierzRunnable every takt milliseconds. The runnable reads the shared flag
 * c_Opcje.trwa_odtwarzanie. While the flag is 2 it moves the bar on and reschedules itself; for
 * any other value it calls wyjdz, which returns result 1 with "wyjdz"="tak". onPause cancels the
 * polling and onResume starts it again, so the bar only moves while the screen is visible.
 */
package dalvenor.kamap.odtwazanie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_odtwarzanie_widok extends Activity {
    
	private Handler mHandler = new Handler();
	
	int stan_odtwazania = 0;
	/**
	 * Delay in milliseconds between two runs of pobierzRunnable.
	 */
	int takt=300;
	
	ProgressBar progressBar_pobieraj;
	
	String wynik;
	
	
	@Override public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.odtwarzanie_widok);
        
        
        progressBar_pobieraj = (ProgressBar) findViewById(R.id.progressBar_pobieraj);
        progressBar_pobieraj.setProgress(0);
        progressBar_pobieraj.setMax(100);
        
        Intent i = new Intent(c_Opcje.context,c_odtwazanie_service.class);
		c_Opcje.context.startService(i);
        
        mHandler.postDelayed(pobierzRunnable,takt);

	
	}
    
    protected void onResume(){
    	super.onResume();
    	// Pending posts are removed first, so only one chain of the runnable exists at a time;
    	// onCreate has already posted one.
    	mHandler.removeCallbacks(pobierzRunnable);
    	mHandler.postDelayed(pobierzRunnable,takt);
    }
    
    protected void onPause(){
    	super.onPause();
    	mHandler.removeCallbacks(pobierzRunnable);
    	c_Opcje.gpsOpcje.stopGPSTymczasowo();
    }
	
	
	
	private Runnable pobierzRunnable = new Runnable() {

    	
        public void run() {
        	 
             try{
          		//odtwarzanie trwa - przesun pasek postepu
          	  if(c_Opcje.trwa_odtwarzanie == 2){
          		  
          		stan_odtwazania=stan_odtwazania+10;  
          		
          		// Wraps the bar: after 100 the next step gives 110, which resets it to 0, so the
          		// bar keeps cycling instead of ending at full.
          		if(stan_odtwazania > 100 )
	       			stan_odtwazania=0;
	            	
	            progressBar_pobieraj.setProgress(stan_odtwazania);
              
          		
          		mHandler.postDelayed(pobierzRunnable,takt);
          	  }
          	  else{
          		  wyjdz();
          		  
          	  }
             }
             catch(Throwable e){
            	 // Any failure, for example if the flag cannot be read, keeps the polling alive
            	 // rather than ending it.
            	 mHandler.postDelayed(pobierzRunnable,takt);
             }
        }
    };
    
    
    
    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch (keyCode){
        case KeyEvent.KEYCODE_BACK:
  			   
  			   // Back sets the shared stop flag and returns code 1111 with no "wyjdz" extra,
  			   // unlike wyjdz, which returns code 1.
  			   c_Opcje.pobierz_Opcje.przerwij_pobieranie = true;
  			   
   			   Intent dane = new Intent();
   			   dane.putExtra("funkcja", "nic");
   			   setResult(1111, dane);
   			   finish();
        break;
        }
        return super.onKeyDown(keyCode, event);
        }
    
    void wyjdz(){
    	Intent dane = new Intent();
    	dane.putExtra("wyjdz", "tak");
    	dane.putExtra("funkcja", "nic");
    	setResult(1, dane);
    	finish();
    }
	
}
