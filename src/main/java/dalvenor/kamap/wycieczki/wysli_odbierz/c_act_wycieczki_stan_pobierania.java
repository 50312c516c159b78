/*
 * Shows the progress of a trip transfer whose state lives in the shared c_Opcje.wycieczkiOpcje
 * object, which this screen polls but does not drive. pobierzRunnable reruns every 500 ms on the
 * main-thread Handler, updating the label and bar until the completion or abort flag is set. On
 * completion it shows either a success dialog that can open the trip gallery, or an error dialog.
 * onResume restarts polling (and temporary GPS) unless a result has already been shown, and
 * onPause stops both. Every exit returns result code 1 with "wyjdz"/"funkcja" extras to the
 * caller.
 */
package dalvenor.kamap.wycieczki.wysli_odbierz;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dalvenor.kamap.dialog.c_dialog;
import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap.wycieczki.c_wycieczkiOpcje;
import dalvenor.kamap.wycieczki.galeria.c_act_wycieczki_galeria;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_wycieczki_stan_pobierania extends Activity {
  /**
   * Lets the anonymous listeners and the runnable use the activity as a Context.
   */
  private c_act_wycieczki_stan_pobierania ja;  
	public ProgressDialog progressDialog;
  private Handler mHandler = new Handler();  	
  ProgressBar progressBar_pobieraj; 
  
  TextView textStatusPobierania;
  String wynik;
  c_Opcje opcje;
  /**
   * Set once the final dialog is shown, so a later onResume does not restart polling and show it
   * again.
   */
  private boolean wynikPokazany = false;
  
  public void onCreate(Bundle savedInstanceState) {
  	super.onCreate(savedInstanceState);
  	setContentView(R.layout.wycieczki_utworz_stan_pobierania);
  	new c_Opcje(getApplicationContext());
  	if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) {
  		startActivity(new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class));
  	}
    ja = this;
    
    textStatusPobierania = (TextView) findViewById(R.id.textStatusPobierania);
    textStatusPobierania.setText("");
  	progressBar_pobieraj = (ProgressBar) findViewById(R.id.progressBar_pobieraj);
  	progressBar_pobieraj.setProgress(0);
  	progressBar_pobieraj.setMax(100);
  	// The first poll runs after 500 ms; onResume removes and re-posts it, so only one poll is ever
  	// pending.
  	mHandler.postDelayed(pobierzRunnable,500);  	
  	Button przerwij_pobieranie = (Button) findViewById(R.id.przerwij_pobieranie);
  	przerwij_pobieranie.setOnClickListener(new View.OnClickListener()  	{public void onClick(View arg1) {
  		try {
  		  // The abort flag is also read by the poll, which exits as well if it runs before finish
  		  // takes effect.
  		  c_Opcje.wycieczkiOpcje.przerwij_pobieranie = true;
  		  c_Opcje.wycieczkiOpcje.wylacz_pobieranie_wycieczki();
    		Toast.makeText(getApplicationContext(), R.string.wycieczki_utworz_wysylania_blad,Toast.LENGTH_LONG).show();
    		wyjdz();  	  		
  		} catch (Throwable  e) {
  		}
  	}
  	});
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode,Intent data) 	{
    Intent dane;
    String funkcja;
  	super.onActivityResult(requestCode, resultCode, data);
    try {
    	// If the child activity returns without an Intent, data is null, and the resulting
    	// exception leads to the catch block's exit result.
    	String wyn = data.getStringExtra("wyjdz");
    	if (wyn != null) {
    		dane = new Intent();
    		if (wyn.compareTo("tak")==0) {
    			dane.putExtra("wyjdz", "tak");
    		}
    		funkcja = data.getStringExtra("funkcja");
    		if (funkcja != null) {
    			dane.putExtra("funkcja",funkcja);
    		} else {
    			// The caller always gets a "funkcja" extra, with "nic" as the fallback.
    			dane.putExtra("funkcja","nic");
    		}
    		setResult(1, dane);
    		finish();
    	}
    	if (resultCode == 1122) {
    		funkcja = data.getStringExtra("funkcja");
    		if (funkcja != null) {
      		if (funkcja.compareTo("wycieczka")==0) {
      		}
    		}
    	}
    } catch (Throwable e) {
  		dane = new Intent();
  		dane.putExtra("wyjdz", "tak");
  		dane.putExtra("funkcja","nic");
  		setResult(1,dane);
  		finish();    	
    }
  }
  
  protected void onResume() {
    super.onResume();
    c_Opcje.gpsOpcje.startGPSTymczasowo();
    // Removing first keeps one chain of polls even when onCreate has already posted one.
    mHandler.removeCallbacks(pobierzRunnable);
    if (!wynikPokazany) {
      mHandler.postDelayed(pobierzRunnable,500);
    }
  }

  protected void onPause() {
    super.onPause();
    mHandler.removeCallbacks(pobierzRunnable);
    c_Opcje.gpsOpcje.stopGPSTymczasowo();
  }  

	private Runnable pobierzRunnable = new Runnable() {
		public void run() {
			try {
			  if (!c_Opcje.wycieczkiOpcje.przerwij_pobieranie) {
			  	if (!c_Opcje.wycieczkiOpcje.pobieranie_zakonczone) {
			  		String s;
			  		// With 2,500,000 of 10,000,000 bytes done, the label reads "2.5MB z 10.0MB"
			  		// (decimal megabytes) and the bar shows 25.
			  		if (c_Opcje.wycieczkiOpcje.wielkosc_pobrana!=0 && c_Opcje.wycieczkiOpcje.wielkosc_do_pobrania!=0) {
			  			s = "Wysłano danych: " + String.format("%.1fMB z",(double)c_Opcje.wycieczkiOpcje.wielkosc_pobrana/1000000.0);
			  			s += String.format(" %.1fMB",(double)c_Opcje.wycieczkiOpcje.wielkosc_do_pobrania/1000000.0);
			  		} else {
			  			s = "Pobrano: " + String.format("%.1fMB z",(double)c_Opcje.wycieczkiOpcje.wielkosc_pobrana/1000000.0);
			  			s += String.format(" %.1fMB",(double)c_Opcje.wycieczkiOpcje.wielkosc_do_pobrania/1000000.0);
			  			progressBar_pobieraj.setProgress(0);
			  		}
				    	textStatusPobierania.setText(s);
				    	progressBar_pobieraj.setProgress((int) (100 * c_Opcje.wycieczkiOpcje.wielkosc_pobrana / c_Opcje.wycieczkiOpcje.wielkosc_do_pobrania));
						// Polling continues only while the transfer is neither aborted nor
						// finished.
						mHandler.postDelayed(pobierzRunnable,500);
			  	} else {
						mHandler.removeCallbacks(pobierzRunnable);
						wynikPokazany = true;
						// With no errors the success dialog is shown; otherwise the accumulated
						// error text is shown, and the activity stays open.
						if (c_Opcje.wycieczkiOpcje.liczba_bledow_pobierania==0) {
	    				dialogPobrania();
						} else {
							String tekst = c_Opcje.wycieczkiOpcje.opis_bledow_pobierania;    					
		   		    c_dialog.dialogInformacyjnyTytul(ja,getString(R.string.wycieczki_utworz_zaloguj_tytul), tekst);
		   		  }						
				  }
			  } else {
	    		Toast.makeText(getApplicationContext(), c_Opcje.wycieczkiOpcje.opis_bledow_pobierania, Toast.LENGTH_LONG).show();	  	  	
		  	  wyjdz();	  	  	
			  }
			} catch  (Throwable e) {
				// Any exception in a poll is ignored and the next poll is scheduled anyway.
				mHandler.postDelayed(pobierzRunnable,500);
			}
		}
	};
	
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	  		// Not calling super skips the activity's default key handling, so the Back key does
	  		// not close this screen.
	  		return false;
	  }   
  	
    /**
     * This is the same result as the fallback in onActivityResult, so the caller sees one exit
     * format.
     */
    void wyjdz() {
    	Intent dane = new Intent();
  		dane.putExtra("wyjdz", "tak");
  		dane.putExtra("funkcja","nic");
  		setResult(1,dane);
  		finish();
    }
 	
  	void dialogPobrania() {
  		final Dialog dialog = new Dialog(ja,R.style.KZAlertDialogTheme);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ja.getResources().getColor(R.color.color_dialog_becgroud)));
  		dialog.setContentView(R.layout.dialog_2b);
  		dialog.setCancelable(true);
  		
  		LinearLayout LinearLayout_temat = (LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);  			
  		
  		TextView TextView_temat = (TextView) dialog.findViewById(R.id.TextView_temat);
  		TextView_temat.setText(R.string.wycieczki_wycieczka_pobrana_temat);
  		
  		TextView TextView_wiadomosc = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
  		TextView_wiadomosc.setText(R.string.wycieczki_wycieczka_pobrana_opis);  		

  		
  		ImageView img = (ImageView) dialog.findViewById(R.id.ImageView_icon);
  		
  		Button button_left = (Button) dialog.findViewById(R.id.button_left);
  		button_left.setText(R.string.ok);
  		button_left.setOnClickListener(new Button.OnClickListener() {
  			public void onClick(View v) {
  				dialog.dismiss();
  				  // The trip is read from info.xml in the download directory; on success it
  				  // becomes the viewed trip, and the gallery's result comes back through
  				  // onActivityResult with request 1111.
  				  c_wycieczkiOpcje.c_wycieczka wycieczka = (new c_wycieczkiOpcje()).new c_wycieczka();
  				  if (wycieczka.czytaj_z_pliku(c_Opcje.wycieczkiOpcje.katalogPobranejWycieczki + "info.xml")) {
    					c_Opcje.wycieczkiOpcje.wycieczkaOgladana = wycieczka;
      				Intent intent = new Intent(getApplicationContext(), c_act_wycieczki_galeria.class);
      				startActivityForResult(intent, 1111);
  				  } else {
  				  	Toast.makeText(getApplicationContext(),"Wystąpił bład przy otwieraniu wycieczki", Toast.LENGTH_LONG).show();
    			  	dialog.dismiss();
    			  	wyjdz();  	  		
  				  }
  			}
  		});
  		
  		
  		Button button_right = (Button) dialog.findViewById(R.id.button_right);
  		button_right.setText(R.string.anuluj);
  		button_right.setOnClickListener(new Button.OnClickListener() {
  			public void onClick(View v) {
  			  dialog.dismiss();
  			  wyjdz();
   			}
  		});
  		
  		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      	public boolean onKey(DialogInterface arg0,int keyCode,KeyEvent event) {
  		    // Back closes the dialog and this screen; returning true for every key means no other
  		    // key reaches the dialog.
  		    if (keyCode == KeyEvent.KEYCODE_BACK) {
  			    dialog.dismiss();
  			  wyjdz();
  		    }   
        	return true;
        }
      });
      dialog.show();
      // The icon is hidden only after show, once the dialog's views are displayed.
      img.setVisibility(View.GONE);

		}
  	
}
