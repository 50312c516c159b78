/*
 * Shows a fixed HTML introduction to geocaching in a WebView. Pressing BACK returns a result that
 * tells the caller to go on to the map. On creation it loads the shared options and may first put
 * the playback screen on top. A temporary GPS session runs from onResume to onPause.
 */
package dalvenor.kamap_pro.geocaching;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_geocaching_info extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.geocaching_info);
		new c_Opcje(this.getApplicationContext());	// zawsze tu wywołujemy, by inicjalizować opcje
		// When the options say playback is active, the playback view is started on top, but this
		// screen still finishes its own setup below.
		if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac())	{
			Intent intent = new Intent(this.getApplicationContext(), c_act_odtwarzanie_widok.class);
			this.startActivity(intent);
		}
		WebView text =  (WebView) findViewById(R.id.webView);
		try {
			// A null base URL is passed because the HTML holds only absolute links. Any failure
			// during loading is swallowed and leaves the view blank.
			text.loadDataWithBaseURL(null, pokaz_tekst(), "text/html", "UTF-8", null);		
		} catch (Throwable e)	{};

    }
    
    // ---------------------------- obsługa cyklu życia -----------------------
    
    @Override
    protected void onResume() {
    	super.onResume();
		// Paired with stopGPSTymczasowo in onPause, so the temporary GPS use lasts only while this
		// screen is visible.
		c_Opcje.gpsOpcje.startGPSTymczasowo();
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		c_Opcje.gpsOpcje.stopGPSTymczasowo();
	}
    
 // ---------------------------- przyciski -----------------------------    
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			wyjdz();
		}
		return super.onKeyDown(keyCode, event);
	}
	
// -------------------------  wyjście z okna --------------------------------
	
	void wyjdz() {
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");	// wychodzimy z kamap do mapy
		dane.putExtra("funkcja", "nic");
		// Result code 1 with wyjdz=tak and funkcja=nic tells the caller to leave to the map and
		// perform no extra action.
		setResult(1, dane);	
		finish();
	}

	String pokaz_tekst() {
		String s = "<b>Co to jest Geocaching?</b> <br><br> Geocaching to gra terenowa " + 
		"użytkowników GPS polegająca na poszukiwaniu \"skarbów\" ukrytych przez jej innych " +
		"uczestników.<br><br> Poszukiwane skarby, tzw. skrzynki to odpowiednio zabezpieczone, " +  
		"wodoszczelne pojemniki zawierające drobne upominki oraz dziennik, w którym kolejni " +
		"znalazcy odnotowują swoje odkrycia.<br> <br>Współrzędne miejsc, w których ukryte są skrzynki, " + 
		"ich opisy oraz instrukcje niezbędne do ich znalezienia dostępne są w najpopularniejszej " + 
		"w Polsce internetowej bazie skrzynek prowadzonej przez serwis OpenCaching PL. " + 
		"Skrzynki wyszukać można i przeczytać ich opis w programie KaMap.<br> <br>" + 
		"W celu rozpoczęcia w pełni zabawy w geocaching polecemy utworzenie konta w serwisie <a href=" + 
		"\"http://opencaching.pl\">www.opencaching.pl</a>. Na tej stronie znajdziesz również wszystko, to co dotyczy geocachingu w Polsce -" +
		" począwszy od <a href=\"http://wiki.opencaching.pl\">ABC Geocachingu</a> do forum, gdzie możesz prowadzić dyskusje z innymi geocacherami.<br> <br>"; 
		return s;
	}
	
}
