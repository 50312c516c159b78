/*
 * Shows a closing screen, starts c_act_odtwarzanie_widok when c_Opcje asks for it, then finishes
 * after a short background pause. Pressing back saves the 3D settings and finishes at once. GPS
 * runs temporarily only while the screen is resumed.
 */
package dalvenor.kamap.d3;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class ActivityClose extends Activity 
{	
	int major_number=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.close);

		new c_Opcje(getApplicationContext());
		
		if(c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) startActivity(new Intent(getApplicationContext(),c_act_odtwarzanie_widok.class));

		String systemVersion = Build.VERSION.RELEASE; 
		// read all leading digits so that two-digit major versions are parsed correctly
		major_number = 0;
		for(int i=0; i<systemVersion.length() && Character.isDigit(systemVersion.charAt(i)); i++)
			major_number = major_number*10 + systemVersion.charAt(i)-48;
		Log.i("VERSION","System Version: "+systemVersion + " " + "Major number: "+major_number);		

		// The task waits off the UI thread, then calls koniec from onPostExecute on the UI thread.
		new Watek_asynchroniczny().execute("");
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();

		D3Activity.zapiszUstawienia3D();
		
		koniec();
	}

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

	void koniec() 
	{
		Intent dane=new Intent();
		dane.putExtra("funkcja","nic");
		setResult(3333,dane);
		finish();
		// A major number below 3, including 0 when the release string has no leading digit, also
		// ends the process.
		if(major_number<3) System.exit(0);
	}
	
	void Sleep(int czas)
	{
		try{Thread.sleep(czas);}
		catch(InterruptedException ex){}
	}

	private class Watek_asynchroniczny extends AsyncTask<String, Void, String> 
	{  
		@Override
		protected String doInBackground(String...s) 
		{		
			Sleep(1600);
			return null;
		}

		@Override
		protected void onPostExecute(String s) 
		{   
			koniec();
		}
	}
}
