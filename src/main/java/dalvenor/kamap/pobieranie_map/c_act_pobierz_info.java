/*
 * Info screen with two tappable shop links. On creation it constructs c_Opcje with the application
 * context. If c_Opcje.odtwazanie_sprawdz_czy_odtwarzac returns true, it opens
 * c_act_odtwarzanie_widok on top. Temporary GPS is started in onResume and stopped in onPause.
 * Back finishes the screen with result 1 and "wyjdz"="nie".
 */
package dalvenor.kamap.pobieranie_map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.widget.TextView;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;


public class c_act_pobierz_info extends Activity {
	
	
	@Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.pobierz_info);
        

		// The new instance is thrown away; the call is made for its constructor's effect before
		// the static c_Opcje members below are used.
		new c_Opcje(getApplicationContext());
		
		
		if( c_Opcje.odtwazanie_sprawdz_czy_odtwarzac() ){
			Intent i = new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class);
			startActivity(i);
		}
        
       
        
        //linki do stron sklepu
        
        TextView text_link_mapy = (TextView) findViewById(R.id.text_link_mapy);
        text_link_mapy.setText(Html.fromHtml(
				  "<a href=\"http://www.shop.example/zakup/zasiegi_map.html\">"+"mapy"+"</a>"));
        // Without LinkMovementMethod the anchor from Html.fromHtml is shown as styled text but
        // does not open on tap.
        text_link_mapy.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView text_link_sklepy = (TextView) findViewById(R.id.text_link_sklepy);
        text_link_sklepy.setText(Html.fromHtml(
				  "<a href=\"http://www.shop.example/zakup/sklep_pozostale_sklepy.html\">"+"zakupy"+"</a>"));
        text_link_sklepy.setMovementMethod(LinkMovementMethod.getInstance());
        
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		c_Opcje.gpsOpcje.startGPSTymczasowo();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		
		c_Opcje.gpsOpcje.stopGPSTymczasowo();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
        switch (keyCode){
        case KeyEvent.KEYCODE_BACK:
   			   // The key is still passed to super after this screen has finished itself.
   			   wyjdz_cofnij();
        break;
        }
        return super.onKeyDown(keyCode, event);
        }
	
	/**
	 * Gives exactly the same result as wyjdz_cofnij: code 1 with "wyjdz"="nie".
	 */
	void wyjdz(){
    	Intent dane = new Intent();
    	dane.putExtra("wyjdz", "nie");
    	dane.putExtra("funkcja", "nic");
    	setResult(1, dane);
    	finish();
    }
	
    void wyjdz_cofnij(){
    	Intent dane = new Intent();
    	dane.putExtra("wyjdz", "nie");
    	dane.putExtra("funkcja", "nic");
    	setResult(1, dane);
    	finish();
    }
    

}
