/*
 * Starts the elevation-data download flow. A button fetches the package list XML in a background
 * AsyncTask, saves it to external storage, parses it through c_pobierz_Opcje.OtworzPlikListyMap,
 * and then replaces this screen with the package list screen. pobierz_liste makes up to five HTTP
 * attempts and reports errors through the wynik field, which onPostExecute shows as a toast. While
 * the task runs, the orientation is locked and a progress dialog is shown; if a download is
 * already running, the screen opens the status screen instead.
 */
package dalvenor.kamap.d3.pobierz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_pobierz_start extends Activity {
    String adres_listy="";
//------------------------------------------------------------------------------
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pobierz_start_wysokosci);


        // Only static members of c_Opcje are used below; the constructed instance is discarded.
        new c_Opcje(this.getApplicationContext());
        if(c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()){
            Intent ustawienia=new Intent(getApplicationContext(),c_act_odtwarzanie_widok.class);
            startActivity(ustawienia);
        }


        TextView label_opis=(TextView) findViewById(R.id.label_opis);
        if(c_Opcje.pobierz_Opcje_wysokosci.pobieraj_trasa){
           label_opis.setText(R.string.d3_pobierz_start_info_wysokosci);
        }


        Button button_pobierz_liste =(Button)  findViewById(R.id.button_pobierz_liste);
        button_pobierz_liste.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // The address must be set before the task starts, because pobierz_liste reads
                    // adres_listy on the worker thread.
                    adres_listy=getString(R.string.kamap_lista_wysokosci);
                    Watek_asynchroniczny w=new Watek_asynchroniczny();
                    w.execute("");
                }catch(Throwable tr){
                    Toast.makeText(getApplicationContext(),R.string.pobierz_blad_pobrania_indeksu, Toast.LENGTH_LONG).show();
                }
            }        //koniec onclick

        });

        //jesli jest pobieranie, otaz stan pobierania
        if(c_Opcje.pobierz_Opcje_wysokosci.pobieranie_trwa){
          // This check runs after the listeners are set up; finish only schedules closing, so the
          // status screen is still started by the next lines.
          this.finish();
          Intent stan_pobierania=new Intent(getApplicationContext(),c_act_pobierz_stan_pobierania.class);
          startActivity(stan_pobierania);
        }



    }
//------------------------------------------------------------------------------
private void stopOrientation(){
   // Locks the current orientation by combining the configuration orientation with the display
   // rotation, so a rotation cannot recreate the activity while the task and its dialog refer to
   // it. Example: portrait at ROTATION_180 is neither 0 nor 270 and becomes reverse portrait, and
   // landscape at ROTATION_270 becomes reverse landscape.
   int orientation = getResources().getConfiguration().orientation;

   int rotation = getWindowManager().getDefaultDisplay().getOrientation();

   if(orientation == Configuration.ORIENTATION_PORTRAIT) {
       if (rotation == Surface.ROTATION_0
               || rotation == Surface.ROTATION_270) {
           setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       } else {
           setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
       }
   } else {
       if (rotation == Surface.ROTATION_90
               || rotation == Surface.ROTATION_0) {
           setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
       } else {
           setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
       }
   }
}
//------------------------------------------------------------------------------
protected void onResume(){
   super.onResume();
   c_Opcje.gpsOpcje.startGPSTymczasowo();
}

//------------------------------------------------------------------------------
protected void onPause() {
   super.onPause();

   c_Opcje.gpsOpcje.stopGPSTymczasowo();
}

//------------------------------------------------------------------------------
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back returns result 1 with wyjdz=nie, then still passes the key on to the default
            // handling.
            wyjdz_cofnij();
        }
        return super.onKeyDown(keyCode, event);
    }
//------------------------------------------------------------------------------
void  wyjdz(){

  // This differs from wyjdz_cofnij only in the wyjdz extra, tak instead of nie; both use result
  // code 1.
  Intent dane = new Intent();
  dane.putExtra("wyjdz", "tak");
  dane.putExtra("funkcja", "nic");
  setResult(1, dane);
  finish();

}

//------------------------------------------------------------------------------
void  wyjdz_cofnij(){

    Intent dane = new Intent();
    dane.putExtra("wyjdz", "nie");
    dane.putExtra("funkcja", "nic");
    setResult(1, dane);
    finish();

}

//------------------------------------------------------------------------------
String wynik;

/**
 * Downloads the list from adres_listy into Kamap/download/wysokosci_list.xml on external storage.
 * It returns true only when a 200 response arrived and at least 10 bytes were saved. It runs on
 * the AsyncTask worker thread, and the katalog_pobieranie and plik_listy it sets are what
 * OtworzPlikListyMap later reads.
 */
boolean pobierz_liste(){
   try{
      String path=adres_listy;
      c_Opcje.pobierz_Opcje_wysokosci.katalog_pobieranie= Environment.getExternalStorageDirectory()+"/Kamap/download";
      c_Opcje.pobierz_Opcje_wysokosci.plik_listy=c_Opcje.pobierz_Opcje_wysokosci.katalog_pobieranie+"/wysokosci_list.xml";
      File plik=new File(c_Opcje.pobierz_Opcje_wysokosci.katalog_pobieranie+"/");
      if(!plik.isDirectory()){
         plik.mkdir();
      }

      // Connection setup and each read wait at most 5 seconds; with five attempts, an unreachable
      // server costs up to about 25 seconds of connect waits.
      int timeoutConnection = 5000;
      HttpParams httpParameters = new BasicHttpParams();
      HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

      int timeoutSocket = 5000;
      HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

      HttpClient client=new DefaultHttpClient(httpParameters);
      HttpGet httpget=new HttpGet(path);

      InputStream   in=null;
      boolean pobrano=false;
      // A non-200 status or any exception moves on to the next attempt; the first 200 response
      // ends the loop and leaves its stream in in.
      for(int i=0;i<5;i++) {
         try{
            HttpResponse response=client.execute(httpget);
            HttpEntity ent=response.getEntity();
            in=ent.getContent();

            StatusLine   status=response.getStatusLine();
            int code=status.getStatusCode();
            if (code != 200) {
               continue;
            }
            else{
               pobrano=true;
               break;
            }
         }
         catch (Throwable th) {
            continue;
         }
      }
      // When every attempt fails, false is returned without setting wynik, so no toast appears
      // unless wynik still holds a message from an earlier click.
      if(!pobrano) {
         return false;
      }

      try(FileOutputStream   f=new FileOutputStream(new File(c_Opcje.pobierz_Opcje_wysokosci.plik_listy))){
         byte[] buffer = new byte[1024];
         int len1 = 0;
         // The copy runs in 1 KB chunks until read returns -1 at the end of the stream.
         // Try-with-resources closes the file, and finally closes the response stream even if a
         // write fails.
         while ((len1 = in.read(buffer)) > 0){
            f.write(buffer,0, len1);
         }
      }finally{
         in.close();
      }
      File plik_listy=new File(c_Opcje.pobierz_Opcje_wysokosci.plik_listy);
      // A file under 10 bytes counts as a bad download and is reported as a failure, again without
      // a message.
      if(plik_listy.length()<10){
         //jesli wielkosv pliku jest mniejgsza niz 10 bajtow tzn. bledy plik
         return false;
      }
      return true;
   }
   catch(Throwable tr){
      // Any other exception, including a failed directory or file write, yields the index-download
      // error text for the toast.
      wynik=getString(R.string.pobierz_blad_pobrania_indeksu);
      return false;
   }
}



//------------------------------------------------------------------------------
public ProgressDialog progressDialog;


//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
private class Watek_asynchroniczny extends AsyncTask<String, Void, String> {
  /**
   * rezultat is written in doInBackground on the worker thread and read in onPostExecute, and
   * AsyncTask makes that value visible on the UI thread.
   */
  boolean rezultat=false;
  @Override
  protected String doInBackground(String... param) {
     rezultat=pobierz_liste();
     if(rezultat){
        // Parsing runs only after a successful download, so rezultat is true only when both steps
        // succeed.
        rezultat=c_Opcje.pobierz_Opcje_wysokosci.OtworzPlikListyMap();
     }
     return null;

  }


  @Override
  protected void onPreExecute() {
    stopOrientation();
    progressDialog = ProgressDialog.show(c_act_pobierz_start.this, "", "Pobieram informacje z Internetu. Proszę czekać...");
  }


  @Override
  protected void onProgressUpdate(Void... values) {


  }
  @Override
  protected void onPostExecute(final String result) {
     stopOrientation();
    progressDialog.dismiss();
    // On success this screen closes and the package list screen opens; the parsed packages are
    // held in c_Opcje.pobierz_Opcje_wysokosci.
    if(rezultat==true){
       c_act_pobierz_start.this.finish();

       Intent nowa_aktywnosc=new Intent(getApplicationContext(),c_act_pobierz_lista_map.class);
       startActivity(nowa_aktywnosc);
    } else{
       if(wynik!=null)
          Toast.makeText(getApplicationContext(),wynik, Toast.LENGTH_LONG).show();
    }
  }

}

}
