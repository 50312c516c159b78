/*
 * Shows the legend of the selected map, c_Opcje.wybranaMapa, from files in that map's directory.
 * onCreate calls zaladuj_legende, which needs legenda.png and writes a legenda.html wrapper
 * through utworz_html when none exists. It then loads the HTML into a zoomable WebView, or the PNG
 * if the wrapper could not be written. Temporary GPS runs between onResume and onPause, and both
 * the Up button and the back key leave through wyjdz.
 */
package dalvenor.kamap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_legenda extends AppCompatActivity  
{
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.legenda);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		new c_Opcje(getApplicationContext());
		if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) {startActivity( new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class));}
		zaladuj_legende();
	}	
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_c_act_wycieczki, menu);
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
    
    void zaladuj_legende(){
    	
		// With no legenda.png the method does nothing and the WebView stays empty.
		File plik = new File(c_Opcje.wybranaMapa.sciezka+"/legenda.png");
		if(plik.exists())
		{
			File plik_html = new File(c_Opcje.wybranaMapa.sciezka+"/legenda.html");
			if(!plik_html.exists()){utworz_html();}
			

			WebView legenda = (WebView) findViewById(R.id.webView);		
			// Checked again after utworz_html, because that method deletes the file when writing
			// fails.
			String adres = plik_html.exists() ? "/legenda.html" : "/legenda.png";
			legenda.loadUrl("file:///"+c_Opcje.wybranaMapa.sciezka+adres);
	        WebSettings webSettings = legenda.getSettings();
	        webSettings.setBuiltInZoomControls(true);
	        webSettings.setSupportZoom(true);	        
		}
	}	
    
    void utworz_html(){
		try{
			String plik_wynikowy = c_Opcje.wybranaMapa.sciezka+"/legenda.html";

			// The page embeds ./legenda.png relative to the HTML file, under a header bar. The
			// image is scaled to at most the page width with its aspect ratio kept.
			String wynik = "<!DOCTYPE html>\n<html>\n<head>\n";
			wynik += "<meta charset=\"utf-16LE\">\n";
			wynik += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />\n";
			wynik += "</head>\n";
			wynik += "<body bgcolor=\"#fffbf0\" >";
			
			
			wynik += "\n<div style=\"margin-top: 0px;margin-bottom: 0px; padding: 0px; color: #efefef; background-color:#003f6f;font-family: Calibri ;overflow:auto; text-align: center; font-size: large; \" ><b>Legenda</b></div>";
			wynik += "\n<div style=\"margin_top: 5px; background-color:#ededed;font-family: Calibri ; padding-left: 0px; padding-right: 0px; padding-top:3px; padding-bottom:3px\" >";
			wynik += "\n<center><img src='./legenda.png 'style=\"width: auto;max-width: 100%; height: auto;\"  /></center></div>";

			wynik += "\n</body>\n</html>";
			

			plik_wynikowy= plik_wynikowy.replace(".png",".html");
			
			File myFile = new File(plik_wynikowy);	
			// Any old file is removed before writing. On failure the partial file is removed, and
			// zaladuj_legende then shows legenda.png directly.
			myFile.delete();
			myFile.createNewFile(); 
			FileOutputStream fOut = new FileOutputStream(myFile); 
			// No charset is passed, so the writer encodes with the platform default charset.
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			myOutWriter.append(wynik);
			// Closing the writer flushes the buffered text into fOut.
			myOutWriter.close();
			fOut.close();
		}
		catch (Throwable e) 
		{
			new File(c_Opcje.wybranaMapa.sciezka+"/legenda.html").delete();
		}			
    }	    
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
        super.onWindowFocusChanged(hasFocus);
    }
    
 	@Override
	protected void onStart() { super.onStart(); }	
    
    @Override
    protected void onResume() 
    {
            super.onResume();
    		c_Opcje.gpsOpcje.startGPSTymczasowo();
    }

    @Override
    protected void onPause()
    {
            super.onPause();
    		c_Opcje.gpsOpcje.stopGPSTymczasowo();
    }
    
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode==KeyEvent.KEYCODE_BACK)       {
				wyjdz();				
		}
		return super.onKeyDown(keyCode, event);
	}

	void wyjdz(){
		Intent dane = new Intent();
		// Unlike the other screens, this result carries "wyjdz"="nie", together with
		// "funkcja"="nic" and result code 1.
		dane.putExtra("wyjdz", "nie");
		dane.putExtra("funkcja","nic");
		setResult(1, dane);
		finish();
	}	
    
}//class
