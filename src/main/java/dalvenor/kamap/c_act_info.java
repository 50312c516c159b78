/*
 * Shows an about screen with two tappable links and the installed package's version name and
 * version code. Each link opens c_act_www with its page address in the "playURL" extra. onCreate
 * first builds c_Opcje and may push the playback screen. onResume and onPause start and stop
 * temporary GPS through c_Opcje.gpsOpcje. The Up button and the back key both leave through wyjdz,
 * which hands the caller a result.
 */
package dalvenor.kamap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_info extends AppCompatActivity  {
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		// The instance is not kept; it is created before any static member of c_Opcje is read,
		// including gpsOpcje in onResume. When the playback check is true, c_act_odtwarzanie_widok
		// is started over this screen.
		new c_Opcje(getApplicationContext());
		if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) {startActivity( new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class));}

		TextView text_link = (TextView) findViewById(R.id.textlicencja);
		// The anchor only gives the text link styling, since no movement method is set on the
		// view; the tap is handled by the listener below, which opens the same address in
		// c_act_www.
		text_link.setText(Html.fromHtml("<a href=\"http://www.sklep.example/zakup/licencja_program.html\">licencja</a>"));
	    text_link.setOnClickListener(new View.OnClickListener()
	    {
	    	@Override
	        public void onClick(View v) {
	    		Bundle bundle = new Bundle();
				bundle.putString("playURL","http://www.sklep.example/zakup/licencja_program.html");
				Intent intent = new Intent(getApplicationContext(),  c_act_www.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
	    });
		
		TextView textinstrukcja_m = (TextView) findViewById(R.id.textinstrukcja_m);
		textinstrukcja_m.setText(Html.fromHtml("<a href=\"http://www.sklep.example/zakup/instrukcja.html\">instrukcja</a>"));
        textinstrukcja_m.setOnClickListener(new View.OnClickListener()
	    {
	        @Override
	        public void onClick(View v) {
	    		Bundle bundle = new Bundle();
				bundle.putString("playURL","http://www.sklep.example/zakup/instrukcja.html");
				Intent intent = new Intent(getApplicationContext(),  c_act_www.class);
				intent.putExtras(bundle);
				startActivity(intent);
	    	}
	    });        
        
    TextView text_wersja = (TextView) findViewById(R.id.text_wersja);
    TextView text_kompilaca = (TextView) findViewById(R.id.text_kompilaca);
        
		// Any failure, such as getPackageInfo throwing NameNotFoundException, is swallowed and
		// leaves both fields with their layout text.
		try {
			String s1 = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			int s2 = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			text_wersja.setText(s1);
			text_kompilaca.setText(Integer.toString(s2));			
		}
		catch (Throwable e) 
		{			
		}	    	
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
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
	protected void onResume() {
		super.onResume();
		c_Opcje.gpsOpcje.startGPSTymczasowo();
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
		c_Opcje.gpsOpcje.stopGPSTymczasowo();
	}		

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes through wyjdz first, so the result is already set when super handles the
		// key.
		if (keyCode==KeyEvent.KEYCODE_BACK)       {
				wyjdz();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns result code 1 with extras "wyjdz"="tak" and "funkcja"="nic"; the calling activity
	 * reads these from the result intent.
	 */
	void wyjdz(){
		
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");
		dane.putExtra("funkcja","nic");
		setResult(1, dane);
		finish();
		
	}	
	
}
