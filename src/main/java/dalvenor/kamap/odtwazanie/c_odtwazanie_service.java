/*
 * Service that runs one pass of c_Opcje.wykonaj_odtwazanie on a worker thread and reports its
 * state through c_Opcje.trwa_odtwarzanie: 2 from creation, 3 when done. The work turns GPS off
 * first and turns it back on afterwards only if c_Opcje.odtwarzanie_wlaczony_gps is set. The
 * service then stops itself.
 */
package dalvenor.kamap.odtwazanie;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import dalvenor.kamap_pro.c_Opcje;

public class c_odtwazanie_service extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	
	
	@Override
	public void onCreate() {
		super.onCreate();
		c_Opcje.trwa_odtwarzanie = 2;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A Thread can be started only once, so a second onStart makes start() throw
		// IllegalThreadStateException, which is swallowed here; the work is not run again.
		try{
  			 //startuj watek
			odtworzTread.start();
  		 }
  		 catch(Throwable e){
  		 }
	}

	Thread odtworzTread = new Thread() {
	   public void run() {
		   try{
			   odtwarzaj();
		   }
		   catch(Throwable e){
		   }
	   }
	};
	
	private void odtwarzaj(){
		Log.d("c_Opcje", "odtwarzanie servis start");
		
		try{
		c_Opcje.gpsOpcje.wylaczGPS();
		
		c_Opcje.wykonaj_odtwazanie();
		}
		finally{
		// The nested finally blocks make sure the flag becomes 3 and the service stops even if the
		// work or the GPS restart throws. Without this, the progress screen would poll forever.
		try{
		if (c_Opcje.odtwarzanie_wlaczony_gps)
			c_Opcje.gpsOpcje.wlaczGPS();
		}
		finally{
		c_Opcje.trwa_odtwarzanie = 3;
		
		c_Opcje.context.stopService(
				new Intent(c_Opcje.context, c_odtwazanie_service.class));
		}
		}

	}
	
	
	
}
