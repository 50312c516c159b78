/*
 * Lets the user create one named waypoint. The name field is pre-filled with the first unused name
 * of the form p1, p2, and so on, and the coordinate fields with the stored map position; intent
 * extras, when present, replace all three. The OK button parses and range-checks the coordinates
 * and turns them into a drawing position through the calibration data. It then appends and saves
 * the point with DodajZapisz and finishes with a "nowy_punkt" result. Cancel, the up arrow and the
 * back key all finish through wyjdz_cofnij, and GPS is started and stopped temporarily as the
 * activity resumes and pauses.
 */
package dalvenor.kamap.sciezka;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_punkty_nowy extends AppCompatActivity{

	EditText name;
	Spinner spinner;
	EditText dl;
	EditText sz;

	String nazwa;

	@Override
	public void onCreate(Bundle savedInstanceState) {  

		super.onCreate(savedInstanceState);  
		setContentView(R.layout.punkty_nowy);

		ActionBar actionBar=  getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		c_Opcje opcje_ustawienia= new c_Opcje(getApplicationContext());

		// When playback is active, the playback view is launched on top, but setup of this screen
		// still continues below.
		if((opcje_ustawienia.odtwazanie_sprawdz_czy_odtwarzac()==true))
		{
			Intent x=  new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class);
			startActivity(x);
		}

		Double Pozycja_m_x_a= (double) 0;
		Double Pozycja_m_y_a= (double) 0;

		name= (EditText) findViewById(R.id.entry);
		dl= (EditText) findViewById(R.id.dlugosc);
		sz= (EditText) findViewById(R.id.szerokosc);

		dl.setText(opcje_ustawienia.zwroc_polozenie_string(opcje_ustawienia.mapaDlugosc));
		sz.setText(opcje_ustawienia.zwroc_polozenie_string(opcje_ustawienia.mapaSzerokosc));

		// The scan restarts from the first waypoint each time the number goes up: with p1 and p2
		// taken, p1 fails, then p2 fails, then p3 is accepted. If the waypoint list is null, the
		// exception is swallowed and the name field stays empty.
		try{

			name.setText("");
			// szukamy pierwszej wolnej nazwy: p1, p2, ...
			String podstawa= "p";
			int i=1;
			String pl= podstawa + "1";
			boolean jest_ok;
			do
			{
				jest_ok=true;
				for(c_punkty.waypoint punkt_path:  opcje_ustawienia.gpsOpcje.punkty.punkty)
				{

					if(pl.equals(punkt_path.nazwa)) jest_ok=false;

				}

				if(jest_ok!=true) 
				{
					i++;
					pl= podstawa + String.valueOf(i);

				}

			}while(jest_ok!= true);

			name.setText(pl);

		}catch(Throwable e){}

		// Bundle.getDouble returns 0.0 for a missing key, so a missing coordinate extra shows as
		// "0.0" and would then fail the range check on save.
		Bundle extras= getIntent().getExtras();
		if(extras!=null) 
		{
			Double lon= extras.getDouble("dlugosc");
			Double lat= extras.getDouble("szerokosc");

			nazwa= extras.getString("nazwa");
			name.setText(nazwa);
			dl.setText(lon.toString());
			sz.setText(lat.toString());
		}

		Button otworz= (Button) findViewById(R.id.ok);

		otworz.setOnClickListener
		(new View.OnClickListener() {
			public void onClick(View v) {


				Double Pozycja_m_x_a= (double)0;
				Double Pozycja_m_y_a= (double)0;
				double pozycja_m_x_a[]= new double[1];
				double pozycja_m_y_a[]= new double[1];
				try
				{
					nazwa= name.getText().toString();
					// Commas are turned into dots so that decimal-comma input such as "21,5" can
					// be parsed.
					String dlugosc= dl.getText().toString().replace(',', '.');
					String szerokosc= sz.getText().toString().replace(',', '.');

					Double szerokosc_1= opcje_ustawienia.zwroc_polozenie_double(szerokosc);
					Double dlugosc_1=  opcje_ustawienia.zwroc_polozenie_double(dlugosc);

					// Each coordinate must lie strictly between 0 and 180. For example, 52.2 /
					// 21.0 passes, while 0 or any negative value is rejected with the same toast
					// as a bad name.
					if((checkNameCorrect(nazwa)==true) && (szerokosc_1 > 0) && (dlugosc_1 >0) && (szerokosc_1 < 180) && (dlugosc_1 <180))
					{       

						// The one-element arrays act as out-parameters that receive the x and y
						// drawing position for this latitude and longitude.
						opcje_ustawienia.dane_kalibracji.licz_polozenie_na_rysunku(pozycja_m_x_a, pozycja_m_y_a, szerokosc_1, dlugosc_1);				


						// The waypoint list is created on first use, so the first saved point also
						// creates the "punkty" store.
						if(opcje_ustawienia.gpsOpcje.punkty==null)
						{

							opcje_ustawienia.gpsOpcje.punkty= new c_punkty("waypoints/", "punkty", getApplicationContext());
						}

						opcje_ustawienia.gpsOpcje.punkty.DodajZapisz(nazwa, "", dlugosc_1, szerokosc_1, pozycja_m_x_a[0], pozycja_m_y_a[0]);

						Toast.makeText(getApplicationContext(), R.string.punkt_zapisany, Toast.LENGTH_SHORT).show();

						wyjdz_utworz();

					}


					else
					{
						Toast.makeText(getApplicationContext(), R.string.punkt_nieprawidlowa_nazwa, Toast.LENGTH_SHORT).show();
					}
				}
				catch(Throwable t)
				{
					Toast.makeText(getApplicationContext(), R.string.punkt_nieprawidlowa_nazwa, Toast.LENGTH_SHORT).show();
				}
			}



		});

		Button anuluj= (Button) findViewById(R.id.anuluj);
		anuluj.setOnClickListener
		(new View.OnClickListener() {
			public void onClick(View v) {
				wyjdz_cofnij();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater= getMenuInflater();
		inflater.inflate(R.menu.menu_c_act_punkty, menu);

		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		boolean consumed= false;
		switch(item.getItemId())
		{
		case android.R.id.home:

			wyjdz_cofnij();
			consumed= true;	
			break;

		default:
		{

			consumed= super.onOptionsItemSelected(item);

		}
		break;



		}

		return consumed;
	}





	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {


		// The result is set before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{

			wyjdz_cofnij();
		}



		return super.onKeyDown(keyCode, event);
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

	/**
	 * All exit methods use result code 1 and differ only in their "wyjdz" and "funkcja" extras.
	 */
	void wyjdz()
	{
		Intent dane = new Intent();

		dane.putExtra("wyjdz", "tak");
		dane.putExtra("funkcja", "nic");

		setResult(1, dane);
		this.finish();
	}



	void wyjdz_cofnij()
	{
		Intent dane = new Intent();

		dane.putExtra("wyjdz", "nie");
		dane.putExtra("funkcja", "nic");

		setResult(1, dane);
		this.finish();
	}

	void wyjdz_utworz()
	{
		Intent dane = new Intent();

		dane.putExtra("wyjdz", "tak");
		dane.putExtra("funkcja", "nowy_punkt");

		setResult(1, dane);
		this.finish();
	}

	/**
	 * A name is rejected when it is empty or equal to an existing waypoint name. If the shared
	 * list is null, the caught exception leaves the name accepted. c_Opcje.gpsOpcje is the same
	 * static field that the activity also reaches through its options instance.
	 */
	boolean checkNameCorrect(String nazwa_sprawdz)
	{
		boolean wynik=true;

		if(nazwa_sprawdz.length()<1) wynik=false;
		if(wynik)
		{
			try
			{
				for(c_punkty.waypoint punkt_path:    c_Opcje.gpsOpcje.punkty.punkty)
				{
					if(nazwa_sprawdz.equals(punkt_path.nazwa)) 
					{

						wynik=false;
						break;
					}
				}
			}
			catch(Throwable t){}
		}

		return wynik;

	}


}
