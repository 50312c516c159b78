/*
 * Opens the kompas layout without an action bar. It registers for orientation sensor events while
 * resumed, and keeps temporary GPS running through c_Opcje.gpsOpcje between onResume and onPause.
 * onSensorChanged is empty, so no reading reaches any view.
 */
package dalvenor.kamap;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_kompas_kalibracja extends Activity implements SensorEventListener 
{
	SensorManager mSensorManager;
	Sensor mSensor;
    
    @Override
    public void onCreate( Bundle savedInstanceState ) 
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.kompas );
		// Built before c_Opcje statics are read; if the playback check is true,
		// c_act_odtwarzanie_widok opens over this screen.
		new c_Opcje(getApplicationContext());
		if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) {startActivity( new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class));}
                // zapytanie do systemu o uslugi obslugujace czujniki
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor( Sensor.TYPE_ORIENTATION );
     }

    @Override
    public void onAccuracyChanged( Sensor sensor, int accuracy )
    { 
    }    

    @Override
    public void onSensorChanged( SensorEvent event )
    {
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back returns result code 1 with only "wyjdz"="tak", and then super still handles the
		// key.
		if (keyCode==KeyEvent.KEYCODE_BACK)       {
					Intent dane = new Intent();
					dane.putExtra("wyjdz", "tak");
					setResult(1, dane);
					finish();
		}
		return super.onKeyDown(keyCode, event);
	}	
    
    @Override
    protected void onStop()
    {
            super.onStop();
            // brak nasluchu sensora
    }
    @Override
    protected void onResume()
    {
            super.onResume();
            
            mSensorManager.registerListener( this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL );
    		c_Opcje.gpsOpcje.startGPSTymczasowo();
    }

    @Override
    protected void onPause()
    {
            super.onPause();
            // Pairs with registerListener in onResume, so events stop while the screen is not in
            // front.
            mSensorManager.unregisterListener(this);
    		c_Opcje.gpsOpcje.stopGPSTymczasowo();
    }
}
