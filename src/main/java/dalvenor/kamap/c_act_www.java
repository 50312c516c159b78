/*
 * Shows a web page in an embedded WebView with back and close buttons. On a fresh start the
 * address comes from the launching Intent's "playURL" extra; otherwise the WebView's history is
 * restored from saved state. onCreate configures the view and schedules startBrowser.
 * onSaveInstanceState stores the WebView state for the next onCreate, and onKeyDown maps the
 * hardware back key onto page history before closing.
 */
package dalvenor.kamap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_www extends Activity {
  
	WebView myWebView;
	/**
	 * Filled from the Intent only on a fresh start; after a restore it stays empty and
	 * startBrowser is not scheduled.
	 */
	String playURL = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.www);
        
        new c_Opcje(getApplicationContext());
        
        // When this check is true, another activity is started on top of this one, while this one
        // still finishes its own setup below.
        if(c_Opcje.odtwazanie_sprawdz_czy_odtwarzac() == true)
        	startActivity(new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class));
        
        myWebView = (WebView) findViewById(R.id.webview_k);
    
        if (savedInstanceState != null)
        {
        	// An empty bundle leaves the WebView blank, since neither restoreState nor
        	// startBrowser runs on this path.
        	if (!savedInstanceState.isEmpty())    	    
        		myWebView.restoreState(savedInstanceState);
        }
        else
        {
            playURL = getIntent().getExtras().getString("playURL");
            // Script and zoom settings are applied only on this fresh-start path.
            WebSettings webSettings = myWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            myWebView.setWebViewClient(new WebViewClient());

            // czekaj 50ms i wystartuj przegladarke
            Runnable rrr = new Runnable()
            {
            	public void run()
                {
            		startBrowser();
                }
            };
            // The load runs 50 ms later on the main thread. By then the client set below has
            // replaced the one set above, so the first page already updates the title.
            new android.os.Handler().postDelayed(rrr, 50);
        }
         
        myWebView.setWebViewClient(new WebViewClient()
        {
            public void onPageStarted(WebView view, String url, Bitmap favicon)            
            {
                setTitle(url);
            }
        });

        final Button button_cofnij = (Button) findViewById(R.id.button_cofnij);
        button_cofnij.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (myWebView.canGoBack())
                	myWebView.goBack();
            }
        }); 
        
        final Button button_zamknij = (Button) findViewById(R.id.button_zamknij);
        button_zamknij.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	finish();
            }
        }); 
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {
    	if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (myWebView.canGoBack())         	
            	myWebView.goBack();
            else
            	finish();
            // Returning true consumes the back key so the default handling does not also close the
            // activity.
            return true;
        }
    	
    	return super.onKeyDown(keyCode, event);
    }  
    
    public void onSaveInstanceState(Bundle outState)     
    {
         myWebView.saveState(outState);
         super.onSaveInstanceState(outState);
    }
     
    private void startBrowser()     
    {
    					
         String page_address;
                  
         page_address = playURL; 
         myWebView.loadUrl(page_address);
    }  
}
