/*
 * Shows the progress of sending a trip to the server by polling shared state in
 * c_Opcje.wycieczkiOpcje and never receiving callbacks. A Handler runnable reads the byte counters
 * and flags every 250 ms and maps them onto a 0–100 bar in three phases: 0–20 for preparation,
 * 20–80 for the transfer and 80–98 for server-side processing. It repeats until the finished or
 * abort flag is seen, then leaves through wyjdz. That exit happens at once or after an error
 * dialog. onResume and onPause start and stop both the polling and the temporary GPS.
 */
package dalvenor.kamap.wycieczki.wysli_odbierz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_wycieczki_stan_wysylania extends Activity {

	ProgressBar progressBar_pobieraj;
	/**
	 * Created together with the activity on the main thread, so posted runnables run on the UI
	 * thread and may touch the views directly.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Bar value kept between polls, so the waiting phases keep animating from where the last poll
	 * left off.
	 */
	int progress=0;
	TextView textStatusPobierania;
	String wynik;
	
	c_Opcje opcje;
	public ProgressDialog progressDialog ;
	/**
	 * Used as the dialog context inside the runnable, where this refers to the Runnable and not to
	 * the activity.
	 */
	private c_act_wycieczki_stan_wysylania ja;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wycieczki_utworz_stan_wysylania);
  	   	// Constructed with the application context before any of the static c_Opcje members below
  	   	// are read.
  	   	new c_Opcje(this.getApplicationContext());
	    // When the check is true the playback screen is started on top, and setup of this screen
	    // still continues.
	    if(c_Opcje.odtwazanie_sprawdz_czy_odtwarzac() ){
	    	startActivity(new Intent(this.getApplicationContext(),  c_act_odtwarzanie_widok.class));
	    };
        ja=this;
                
        textStatusPobierania=(TextView)findViewById(R.id.textStatusPobierania);
        textStatusPobierania.setText(new String(""));
       
        progressBar_pobieraj=(ProgressBar)findViewById(R.id.progressBar_pobieraj);
		progressBar_pobieraj.setProgress(0);
		progressBar_pobieraj.setMax(100);
		
        // First poll after half a second; after that the runnable reposts itself for as long as
        // sending is unfinished.
        mHandler.postDelayed(pobierzRunnable,500);
         
        
        Button przerwij_pobieranie=(Button)findViewById(R.id.przerwij_pobieranie);
		przerwij_pobieranie.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				try{
					// Raising the shared abort flag lets the sending side stop; any throwable is
					// swallowed, so the click never crashes the screen.
					c_Opcje.wycieczkiOpcje.przerwij_pobieranie=true;
					c_Opcje.wycieczkiOpcje.wylacz_wysylanie();
			        Toast toast = Toast.makeText(c_act_wycieczki_stan_wysylania.this.getApplicationContext(),R.string.wycieczki_utworz_wysylania_blad, Toast.LENGTH_LONG);
			        toast.show();
					wyjdz();
					
				}
				catch(Throwable e){};
			}
			
		});

        
    }
    @Override
    protected void onResume() {

        super.onResume();
        c_Opcje.gpsOpcje.startGPSTymczasowo();
        // Removing before posting keeps a single polling chain, because onCreate has already
        // posted one before onResume runs.
        mHandler.removeCallbacks(pobierzRunnable);
        mHandler.postDelayed(pobierzRunnable,500);

    }
    @Override
    protected void onPause() {

    	super.onPause();
    	// Stops polling while the screen is hidden, and onResume restarts it.
    	mHandler.removeCallbacks(pobierzRunnable);
       	c_Opcje.gpsOpcje.stopGPSTymczasowo();

    }
    private Runnable pobierzRunnable = new Runnable() {
    	public void run() {
    		try{
    			String s="";
	    		if(!c_Opcje.wycieczkiOpcje.przerwij_pobieranie){
	    			if(!c_Opcje.wycieczkiOpcje.pobieranie_zakonczone){
	    				  // No bytes counted yet: progress cycles 0, 2, …, 20, and the next step
	    				  // (22) resets it to 0.
	    				  if(c_Opcje.wycieczkiOpcje.wielkosc_pobrana==0) {
	    					  progress+=2;
	    					  if (progress>20) progress=0;
	    				  }
	    				  else if(c_Opcje.wycieczkiOpcje.wielkosc_pobrana!=c_Opcje.wycieczkiOpcje.wielkosc_do_pobrania) {
	    					  // Maps the transfer onto 20–80, e.g. 500 of 1000 bytes gives 20 +
	    					  // 60*500/1000 = 50.
	    					  progress=20+(int)(60*c_Opcje.wycieczkiOpcje.wielkosc_pobrana/c_Opcje.wycieczkiOpcje.wielkosc_do_pobrania);
	    				  }
	    				  else
	    				  {
	    					  // All bytes sent and waiting for completion: the value climbs by 2
	    					  // and wraps from 100 to 80, so it stays within 80–98.
	    					  progress+=2;
	    					  if (progress>99) progress=80;
	        			}
	    			    // A value of exactly 20, even during the transfer, still shows the
	    			    // preparation text.
	    			    if (progress<=20) s="Przygotowanie danych do wysłania"; else 
	    			    if (progress<80) s="Wysyłanie danych"; else s="Przetwarzanie wycieczki na serwerze"; 
	    				
	    				progressBar_pobieraj.setProgress(progress);
	    				textStatusPobierania.setText(s);  
	    				// Only the unfinished branch reposts, so once finished the error dialog is
	    				// shown a single time and polling stops.
	    				mHandler.postDelayed(pobierzRunnable,250);

	    			}
	    			else {
	    				// pobrano całą wycieczkę 
	    				// czy nie wystąpiły błędy pobierania
	    				if (c_Opcje.wycieczkiOpcje.liczba_bledow_pobierania==0)
	    				{
	    					wyjdz();
	    				}
	    				else
	    				{
	    					String komunikat=c_Opcje.wycieczkiOpcje.opis_bledow_pobierania;
	    			        // The dialog cannot be cancelled, so the only way out is its button,
	    			        // which closes it and calls wyjdz.
	    			        AlertDialog.Builder builder = new AlertDialog.Builder(ja);
	    			        
	    			        builder.setMessage(komunikat)
	    			        		.setCancelable(false)
	    			        		.setPositiveButton(R.string.text_dalej, new DialogInterface.OnClickListener() {
	    			                public void onClick(DialogInterface dialog, int id) {
		  			                 dialog.cancel();
		  			               wyjdz();
	    			                }
	    			                });
	    			        
	    			        
	    			        AlertDialog alert = builder.create();
	    			        alert.show();
	    				}
	    			}
	    		    	
	    		
	    		}
	    		else
	    		{
   				  // The abort flag, set by the cancel button or elsewhere, ends the screen without
   				  // any dialog.
   				  wyjdz();    	
	    		}    			
    		}
    		   		
    		catch(Throwable e)
    		{
    			// Any throwable during a poll keeps polling 250 ms later instead of ending the
    			// chain.
    			mHandler.postDelayed(pobierzRunnable,250);
    		}
    		
    	}
    };
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	   
		// Not calling super skips the Activity's default key handling, so Back does not close this
		// screen; it closes only through wyjdz.
		return false;
    }
    
    void wyjdz()
    {
    	// The caller receives result code 1 with extras wyjdz=tak and funkcja=nic, and the
    	// activity finishes.
    	Intent wysylanie = new Intent();
    	wysylanie.putExtra("wyjdz", "tak");
    	wysylanie.putExtra("funkcja", "nic");
    	setResult(1,wysylanie);
        finish();
    	

    }

}
