/*
 * Shows live progress of the elevation-data download by polling the counters and flags in
 * c_Opcje.pobierz_Opcje_wysokosci once a second. onCreate binds the selected package's name and
 * the views, then posts pobierzRunnable. onResume re-posts the runnable and onPause cancels it, so
 * polling runs only while the screen is in the foreground. Each tick either closes the screen,
 * when the user interrupted or the download finished, or updates the megabyte text, the
 * remaining-time estimate and the percent bar.
 */
package dalvenor.kamap.d3.pobierz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

//------------------------------------------------------------------------------
public class c_act_pobierz_stan_pobierania extends Activity {
    c_Opcje opcje;
    c_pobierz_Opcje.c_pakiet pakiet;
    public ProgressDialog progressDialog;
    String wynik;
//------------------------------------------------------------------------------
public void onCreate(Bundle savedInstanceState){
   super.onCreate(savedInstanceState);
   this.setContentView(R.layout.pobierz_stan_pobierania);
   
   // The new instance is not stored; everything below reads static members of c_Opcje.
   new c_Opcje(this.getApplicationContext());
   if(c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()){
      Intent ustawienia=new Intent(getApplicationContext(),c_act_odtwarzanie_widok.class);
      startActivity(ustawienia);
   }

  
  // With no selected package there is nothing to show, so the activity returns result 1 with
  // wyjdz=tak before any view is bound or the runnable is posted.
  if(c_Opcje.pobierz_Opcje_wysokosci.pakiet_do_pobrania==null){
     Log.d("c_Opcje","stan_pobieranie FALSE pakiet do pobrania ");
     wyjdz();
     return;
  }
  Log.d("c_Opcje","stan_pobieranie TRUE pakiet do pobrania ");
  
  pakiet= c_Opcje.pobierz_Opcje_wysokosci.pakiet_do_pobrania;
  TextView textNazwaMapy =(TextView)findViewById(R.id.textNazwaMapy);
  textNazwaMapy .setText(pakiet.Name+" "+pakiet.Version+" "+pakiet.Publisher);
  textStatusPobierania=(TextView)findViewById(R.id.textStatusPobierania);
  textStatusPobierania.setText("");
  
  progressBar_pobieraj =(ProgressBar)findViewById(R.id.progressBar_pobieraj);
  progressBar_pobieraj.setProgress(0);
  progressBar_pobieraj.setMax(100);
  // The first poll runs one second from now; onResume removes and re-posts it, so only one
  // callback stays queued.
  mHandler.postDelayed(pobierzRunnable,1000);
  
  Button przerwij_pobieranie =(Button)  findViewById(R.id.przerwij_pobieranie);
  przerwij_pobieranie.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
          try{
           // The flag is set before the service is stopped, so the polling runnable, which checks
           // this flag before the finished flag that wylacz_pobieranie sets, also treats the stop
           // as an interruption.
           c_Opcje.pobierz_Opcje_wysokosci.przerwij_pobieranie=true;    //przerywanie pobierania
           c_Opcje.pobierz_Opcje_wysokosci.wylacz_pobieranie();
           Toast.makeText(getApplicationContext(),R.string.pobierz_pobieranie_przerwane, Toast.LENGTH_LONG).show();
           wyjdz();
           return;
          }catch(Throwable tr){    }
         }
      });

  }
//------------------------------------------------------------------------------
protected void onResume(){
   super.onResume();
   c_Opcje.gpsOpcje.startGPSTymczasowo();
   mHandler.removeCallbacks(pobierzRunnable);
   mHandler.postDelayed(pobierzRunnable,1000);
}

//------------------------------------------------------------------------------
protected void onPause() {
   super.onPause();
   mHandler.removeCallbacks(pobierzRunnable);
   c_Opcje.gpsOpcje.stopGPSTymczasowo();
}

//------------------------------------------------------------------------------
public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	   Intent dane = new Intent();
	   dane.putExtra("funkcja", "nic");
	   // Back returns result code 1111 without the wyjdz extra, unlike wyjdz, which returns 1 with
	   // wyjdz=tak.
	   setResult(1111,dane);
	   finish();
	}
		return super.onKeyDown(keyCode, event);
}

//------------------------------------------------------------------------------
 void  wyjdz(){
    Intent dane = new Intent();
    dane.putExtra("wyjdz", "tak");
    dane.putExtra("funkcja", "nic");
    setResult(1,dane);
    finish();
  }

//------------------------------------------------------------------------------
TextView textStatusPobierania;
private Handler mHandler = new Handler();
ProgressBar progressBar_pobieraj;
private Runnable pobierzRunnable = new Runnable() {
    public void run() {

       try{

         // The interrupt check comes first, so a download the user stopped, which
         // wylacz_pobieranie also marks as finished, is reported as interrupted rather than
         // completed.
         if(c_Opcje.pobierz_Opcje_wysokosci.przerwij_pobieranie==true){
            //przerwij pobieranie
            Toast.makeText(getApplicationContext(),R.string.d3_pobierz_pobieranie_przerwane, Toast.LENGTH_LONG).show();
            wyjdz();
            return;
         }
         if(c_Opcje.pobierz_Opcje_wysokosci.pobieranie_zakonczone){
            Toast.makeText(getApplicationContext(),R.string.d3_pobierz_pobieranie_zakonczone_wysokosci, Toast.LENGTH_LONG).show();
            wyjdz();
            return;
         }else{
           //jesli jeszcze pobiera, aktualizuj status

           //wlacz obliczanie pozostalego czasu pobierania
           double taktowanie=(System.currentTimeMillis()-c_Opcje.pobierz_Opcje_wysokosci.start_czasu_pobierania);
           taktowanie/=1000;
           // Speed is in megabits per second: bytes times 8 over one million, divided by the
           // elapsed seconds. Example: 5,000,000 bytes after 10 s gives 40 Mb / 10 s = 4 Mb/s;
           // with a package total of 25,000,000 bytes, the remaining 160 Mb take 40 s.
           double predkosc=(((long)(c_Opcje.pobierz_Opcje_wysokosci.wielkosc_pobrana*8))/1000000.0d)/taktowanie;
           // The remaining amount uses the package's summed file size, while the text and the bar
           // below use wielkosc_do_pobrania.
           taktowanie=(c_Opcje.pobierz_Opcje_wysokosci.pakiet_do_pobrania.wielkosc-c_Opcje.pobierz_Opcje_wysokosci.wielkosc_pobrana)*8.0/1000000;
           double czas_pobierania=taktowanie/predkosc;
            //obliczono czas pobierania
           if(czas_pobierania> 10000.0){
              // When nothing has been downloaded yet the speed is 0 and the estimate is infinite,
              // so anything above 10000 s is shown as 0min 0s.
              czas_pobierania=0;
           }
           int min=0;
           int sek=0;
           // The integer split gives minutes and seconds: 135 s gives 2min 15s.
           min=(int )czas_pobierania/60;
           sek=(int )czas_pobierania-min*60;
           String czas_pozostaly=Integer.toString(min) +"min "+Integer.toString(sek) +"s";
           //zamien na MB
           String wypisz="Pobrano: ";

           wypisz+=String.format("%.1fMB z",((double)c_Opcje.pobierz_Opcje_wysokosci.wielkosc_pobrana/1000000));
           wypisz+=String.format(" %.1fMB",((double)c_Opcje.pobierz_Opcje_wysokosci.wielkosc_do_pobrania/1000000));
           wypisz+="\nPozostały czas pobierania: "+czas_pozostaly;

           //wypisz postep pobierania
           textStatusPobierania.setText(wypisz);
           //oblicz procent postepu
           double x=(double)c_Opcje.pobierz_Opcje_wysokosci.wielkosc_pobrana/(double)c_Opcje.pobierz_Opcje_wysokosci.wielkosc_do_pobrania;
               x*=100;
           // The percent is downloaded bytes over total bytes, truncated: 5,000,000 of 25,000,000
           // gives 20.
           int procent=(int)x;

           progressBar_pobieraj.setProgress(procent);
           // The runnable re-schedules itself only while the download is still running; both exit
           // branches return without posting.
           mHandler.postDelayed(pobierzRunnable,1000);
         }

      }catch(Throwable tr){
          // An exception during a tick is swallowed and the next tick is still scheduled, so an
          // error does not end the polling.
          mHandler.postDelayed(pobierzRunnable,1000);
      }
    }
  };


} //end class
