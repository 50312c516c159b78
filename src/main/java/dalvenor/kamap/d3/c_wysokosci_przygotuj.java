/*
 * Opens the 3D view once its prepared data file exists, and builds that file first when needed.
 * przygotuj_uruchom_widok3d checks wysokosci.plik_wysokosci, and if it is there the view starts at
 * once. If only wysokosci.plik_wysokosci_polska exists, Watek_asynchroniczny reads the selected
 * map, passes its image height-to-width ratio to wysokosci.utworz_plik_wysokosci off the UI thread
 * and opens the view afterwards. Otherwise the download activity starts. While the task runs, the
 * orientation is locked, a progress dialog shows and kamap.stopAktywacjaRunnable stays true.
 */
package dalvenor.kamap.d3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import dalvenor.kamap.c_mapa_data;
import dalvenor.kamap.d3.pobierz.c_act_pobierz_start;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;
import dalvenor.kamap_pro.c_act_kamap;

public class c_wysokosci_przygotuj {

	Activity activity;
	Context context;
	c_act_kamap kamap;
	
	ProgressDialog progressDialog; 
	
	c_wysokosci wysokosci;

	public c_wysokosci_przygotuj(Activity act) {
		
		this.activity = act;
		// The cast requires the passed activity to be a c_act_kamap; any other Activity throws
		// ClassCastException here.
		kamap = (c_act_kamap) activity;
		this.context = c_Opcje.context;		

		wysokosci = new c_wysokosci();
	}
	
	/**
	 * The request code handed back to the activity's onActivityResult is 3331 when
	 * c_Opcje.gpsOpcje.gpsWlacz is set and 3330 otherwise; czyscWidoki runs right after the start
	 * request.
	 */
	public void uruchom_widok_3d(){
		// uruchomienie widoku 3D
		
        if (c_Opcje.gpsOpcje.gpsWlacz){
			activity.startActivityForResult(new Intent(context, dalvenor.kamap.d3.D3Activity.class),3331);
		} else {
			activity.startActivityForResult(new Intent(context, dalvenor.kamap.d3.D3Activity.class),3330);
		}
        kamap.czyscWidoki();
	}
	
	public int przygotuj_uruchom_widok3d(){
		/** Przygotowuje dane dla widoku 3D
		 * 
		 * @return 1 jeśli plik wysokości już istniał i uruchomiono widok 3D
		 * 2 jeśli dane są przygotowywane w osobnym wątku lub wystąpił błąd
		 * 3 jeśli nie ma danych wysokości dla widoku 3D (uruchamiane jest pobieranie)
		 */

		try {

			// plik dla mapy wysokości - utworzony wcześniej
			File plik = new File(wysokosci.plik_wysokosci);

			if (plik.exists()) {

				uruchom_widok_3d();

				return 1;

			} else {
				// plik z danymi wysokości w systemie plików
				File plik_polska = new File(wysokosci.plik_wysokosci_polska);
				if (plik_polska.exists()) {

					// przygotuj dane dla widoku 3D w osobnym wątku
					Watek_asynchroniczny w = new Watek_asynchroniczny(context);
					// Code 2 is returned right after this call, before the file is built, and the
					// view is opened later from onPostExecute; the string argument is ignored.
					w.execute("");

				} else {
					Intent intent = new Intent(context, c_act_pobierz_start.class);
					activity.startActivity(intent);

					return 3; 
				}
			}
			
		} catch (Throwable t) {
			// Any Throwable from the checks above ends with this toast and a return of 2.
			Toast.makeText(c_Opcje.context, R.string.d3_blad_przygotowania_widoku, Toast.LENGTH_LONG).show();
		}
		
		return 2;
	}
	
private class Watek_asynchroniczny extends AsyncTask<String, Void, String> {
		
		/**
		 * Written by doInBackground and read in onPostExecute, which AsyncTask runs on the UI
		 * thread after the background step finishes.
		 */
		int rezultat = 1;
		 
		private Context context;
 
		public Watek_asynchroniczny(Context context) {
			this.context = context;
		}
 
		@Override
		protected String doInBackground(String... params) {
			
			// wczytaj wybraną mapę, aby poznać proporcje jej obrazu

			c_mapa_data mapa = new c_mapa_data();
			// Plain concatenation, so sciezka has to end with a path separator.
			mapa.plik_mapy = c_Opcje.wybranaMapa.sciezka + c_Opcje.wybranaMapa.plik_mapy;
			
			try {
				mapa.wczytaj_mape();
			} catch (IOException e) {

				e.printStackTrace();
			}

			// Uses the zoom entry at index 1; for example, wys_obraz 3000 and szer_obraz 4000 give
			// 0.75.
			float wys_szer_obrazu = (float)mapa.powiekszenia[1].wys_obraz / (float)mapa.powiekszenia[1].szer_obraz;
			rezultat = wysokosci.utworz_plik_wysokosci(wys_szer_obrazu);			
			
			return null; 
		}
 
		@Override
		protected void onPreExecute() {
            // Orientation is locked first so that a rotation cannot recreate the activity while
            // the dialog and the task still refer to it.
            stopOrientation();
            progressDialog = ProgressDialog.show(activity, "",
					"Przygotuj\u0119 dane dla widoku 3D. Prosz\u0119 czeka\u0107...");

            kamap.stopAktywacjaRunnable = true;
            // Returning true consumes every key, so Back never dismisses the dialog; it only sets
            // wysokosci.przerwij and clears the flag, and the dialog closes in onPostExecute.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        wysokosci.przerwij = true;
                        kamap.stopAktywacjaRunnable = false;
                    }
                    return true;
                }
            });

		}
 
		@Override
		protected void onProgressUpdate(Void... values) {
		}
 
		@Override
		protected void onPostExecute(String result) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            progressDialog.dismiss();
            kamap.stopAktywacjaRunnable = false;

			// uruchom widok
            if (rezultat<=2){
            	uruchom_widok_3d();
            }
            else {
            	if (rezultat==3){
            		Toast.makeText(c_Opcje.context, R.string.d3_blad_przygotowania_plikuwidoku, Toast.LENGTH_LONG).show();
            	} else {
            		Toast.makeText(c_Opcje.context, R.string.d3_blad_przygotowania_widoku, Toast.LENGTH_LONG).show();
            	}
            }
		}
 
	}

/**
 * Combines the configuration orientation with the display rotation (0 to 3, as Surface.ROTATION_0
 * to ROTATION_270). Portrait with rotation 0 or 3 gives PORTRAIT, and with 1 or 2 it gives
 * REVERSE_PORTRAIT. Otherwise rotation 0 or 1 gives LANDSCAPE, and 2 or 3 gives REVERSE_LANDSCAPE.
 */
private void stopOrientation(){
    // blokuje orientację ekranu w bieżącym położeniu

    int current_orientation = context.getResources().getConfiguration().orientation;
    int display_orientation = activity.getWindowManager().getDefaultDisplay().getOrientation();

    if(current_orientation == Configuration.ORIENTATION_PORTRAIT){
        if (display_orientation == 0 || display_orientation == 3) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
    } else {
        if (display_orientation == 1 || display_orientation == 0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }
}

}
