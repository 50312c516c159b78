/*
 * Shows a static info screen and, when playback needs resuming, opens the playback view on top of
 * it. Temporary GPS runs only while the screen is in front: it starts in onResume and stops in
 * onPause. Pressing back finishes the screen with result code 1 and the extras "wyjdz"="nie" and
 * "funkcja"="nic".
 */
package dalvenor.kamap.d3.pobierz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_pobierz_info extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pobierz_info);
		
		// The new instance is not kept; it is created before the static members of c_Opcje are
		// read on the next lines.
		new c_Opcje(getApplicationContext());
		// jeżeli nie ma potrzeby ponawiania odtwarzania to idź dalej
		if(c_Opcje.odtwazanie_sprawdz_czy_odtwarzac())
		{
			startActivity(new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class));
		}		
	}
	protected void onResume()
	{
		super.onResume();
		c_Opcje.gpsOpcje.startGPSTymczasowo();
	}
	protected void onPause()
	{
		super.onPause();
		c_Opcje.gpsOpcje.stopGPSTymczasowo();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
		if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
        	//wyjdź
			wyjdz_cofnij();
        }
		return super.onKeyDown(keyCode, event);
        
    }
	
	/**
	 * Gives the same result code and extras as wyjdz_cofnij.
	 */
	void wyjdz()
    {
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "nie");
		dane.putExtra("funkcja", "nic");
		setResult(1, dane);
		finish();
    }
    void wyjdz_cofnij()
    {
    	Intent dane = new Intent();
		dane.putExtra("wyjdz", "nie");
		dane.putExtra("funkcja", "nic");
		setResult(1, dane);
		finish();
    }

}
