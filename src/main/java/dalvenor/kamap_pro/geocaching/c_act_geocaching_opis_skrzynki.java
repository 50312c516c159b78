/*
 * Displays the saved HTML description of the cache held in
 * c_Opcje.geocachingOpcje.skrzynka_zaznaczona and lets the user act on it. Each action button does
 * one of three things: it puts that cache alone into the shared selected list and finishes with a
 * result code 1 whose wyjdz and funkcja extras say where to go next; it saves the cache; or it
 * opens the go-to screen under request 1111 and forwards that screen's exit. The caller must set
 * the cache before starting this activity, and with none set it exits at once. A temporary GPS
 * session runs from onResume to onPause.
 */
package dalvenor.kamap_pro.geocaching;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_geocaching_opis_skrzynki extends Activity {

	/**
	 * The cache description picked on the list screen; it is read once in onCreate.
	 */
	c_skrzynka_zawartosc skrzynka_zaznaczona;
	WebView text;
	/**
	 * Self reference used by the click listeners as the Toast context.
	 */
	c_act_geocaching_opis_skrzynki ja;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.geocaching_skrzynka_dialog);
		new c_Opcje(this.getApplicationContext());	// zawsze tu wywołujemy, by inicjalizować opcje
		if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac())	{
			Intent intent = new Intent(this.getApplicationContext(), c_act_odtwarzanie_widok.class);
			this.startActivity(intent);
		}
		
		skrzynka_zaznaczona = c_Opcje.geocachingOpcje.skrzynka_zaznaczona;
		ja = this;
		if (skrzynka_zaznaczona == null)
		{
			wyjdz();
		}
		else {
			text =  (WebView) findViewById(R.id.webView1);
			text.loadUrl("file://" + skrzynka_zaznaczona.plik_html);
			WebSettings webSettings = text.getSettings();
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
			
			Button button_pokaz_kamap = (Button) findViewById(R.id.button_pokaz_kamap);
			button_pokaz_kamap.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.clear();
					c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.add(skrzynka_zaznaczona.skrzynka);
					// The map position is moved to the cache's coordinates so the map opens on it,
					// and funkcja=pokaz_punkt then asks the caller to show that point.
					c_Opcje.mapaSzerokosc = skrzynka_zaznaczona.skrzynka.szer;
					c_Opcje.mapaDlugosc = skrzynka_zaznaczona.skrzynka.dl;
					wyjdz_kamap();
				}
			}); 
			
			Button button_pokaz_google = (Button) findViewById(R.id.button_pokaz_google);
			button_pokaz_google.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.clear();
					c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.add(skrzynka_zaznaczona.skrzynka);
					// The map position is not moved on this path; the srodek_kesz flag is set
					// instead, and funkcja=google tells the caller which view to open.
					c_Opcje.geocachingOpcje.srodek_kesz = true;
					wyjdz_google();
				}
			}); 
			
			Button button_zapisz_skrzynke = (Button) findViewById(R.id.button_zapisz_skrzynke);
			button_zapisz_skrzynke.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0)
				{
					// When rodzaj is false, the cache is reported as saved before and nothing is
					// written. Otherwise a return value of 1 from zapisz_skrzynke means success,
					// and any other value is reported as an error.
					if (skrzynka_zaznaczona.rodzaj) {
						if (skrzynka_zaznaczona.zapisz_skrzynke() == 1) {
								Toast toast = Toast.makeText(ja, "Skrzynka została zapisana", Toast.LENGTH_SHORT);
								toast.show();
						}
						else {
							Toast toast = Toast.makeText(ja, "Błąd zapisu skrzynki", Toast.LENGTH_SHORT);
							toast.show();
						}
					}
					else {
						Toast toast = Toast.makeText(ja, "Skrzynka została zapisan już wcześniej", Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			});
			
			Button button_idz_do = (Button) findViewById(R.id.button_idz_do);
			button_idz_do.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.clear();
					// The single cache is put in the shared selected list before the go-to screen
					// starts under request 1111. Its answer is handled in onActivityResult.
					c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.add(skrzynka_zaznaczona.skrzynka);
					Intent intent = new Intent(getApplicationContext(), c_act_geocaching_idzdo.class);
					startActivityForResult(intent, 1111);
				}
			});
		}
	}
	
    // ---------------------------- obsługa cyklu życia -----------------------
    
    @Override
    protected void onResume() {
    	super.onResume();
		// Started here and stopped in onPause, so GPS runs only while the description is visible.
		c_Opcje.gpsOpcje.startGPSTymczasowo();
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		c_Opcje.gpsOpcje.stopGPSTymczasowo();
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// The go-to screen's "tak" closes this screen towards the map, which opens go-to there.
    	if (requestCode == 1111 && data != null && "tak".equals(data.getStringExtra("wyjdz")))
    		wyjdz_idzdo();
    }
    
 // ---------------------------- przyciski -----------------------------    
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// BACK first walks back through pages opened from the description and leaves only when
			// there is no history. Only BACK is consumed here.
			if (text.canGoBack()) {
				text.goBack();
			}
			else {
				wyjdz_mieko();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
// -------------------------  wyjście z okna --------------------------------
	
	void wyjdz() {
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");	// wychodzimy z kamap do mapy
		dane.putExtra("funkcja", "nic");
		setResult(1, dane);	
		finish();
	}
	
	void wyjdz_mieko() {
		Intent dane = new Intent();
		// wyjdz=nie asks the caller to stay on its own screen. It is sent when BACK leaves with no
		// page history left in the WebView.
		dane.putExtra("wyjdz", "nie");	// nie wychodzimy z kamap do mapy
		dane.putExtra("funkcja", "nic");
		setResult(1, dane);	
		finish();
	}
	
	void wyjdz_kamap() {
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");	// wychodzimy do mapy
		dane.putExtra("funkcja", "pokaz_punkt");
		setResult(1, dane);	
		finish();
	}
	
	void wyjdz_google() {
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");	// wychodzimy do mapy
		dane.putExtra("funkcja", "google");
		setResult(1, dane);	
		finish();
	}
	
	void wyjdz_idzdo() {
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");	// wychodzimy do mapy
		// Sent after the go-to screen answers tak. The list screen passes funkcja unchanged to its
		// own caller, so this value must stay exactly as written.
		dane.putExtra("funkcja", "idzdo_goecache");
		setResult(1, dane);	
		finish();
	}
	
}
