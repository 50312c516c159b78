/*
 * Screen with two buttons that, like the other screens here, first opens the playback window when
 * c_Opcje asks for it. A c_sciezka is created with "punkty/" and "nazwaPliku". The create button
 * calls NowaSciezka on it, while the cancel button's handler does nothing.
 */
package dalvenor.kamap.sciezka;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

/**
 * Okno tworzenia nowej ścieżki
 */
public class c_act_sciezka_nowa extends Activity
 {

c_sciezka sc;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
   		super.onCreate(savedInstanceState);
   		setContentView(R.layout.sciezka_nowa);

		/*
		 * Jeśli trzeba odtwarzać, uruchom okno odtwarzania
		 */
		c_Opcje opcje = new c_Opcje(getApplicationContext());
		// startActivity returns at once, so the setup below still runs whether or not the playback
		// window opens.
		if(opcje.odtwazanie_sprawdz_czy_odtwarzac())
		{
			Intent intent = new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class);
			startActivity(intent);
		}

   		// Created once per activity, so repeated presses of the create button all act on this same
   		// object.
   		sc = new c_sciezka("punkty/","nazwaPliku",getApplicationContext());
   		
		Button nowa  = (Button) findViewById(R.id.utworz);
		nowa.setOnClickListener(new OnClickListener()
		{
		    @Override
		    public void onClick(View v)
		    {	

		        sc.NowaSciezka();

	   		}							  

		});
		Button anuluj  = (Button) findViewById(R.id.anuluj);
		anuluj.setOnClickListener(new OnClickListener()
		{
		    @Override
		    public void onClick(View v)
		    {
		    	
		    }							  
		});
 	}
}
