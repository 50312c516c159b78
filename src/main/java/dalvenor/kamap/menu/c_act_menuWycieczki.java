/*
 * Shows the trips menu as a list and turns each tapped row into a trip action: searching, browsing
 * saved trips, creating a trip, listing the user's own trips, reopening the last viewed trip or
 * ending the trip display. Actions that reach the web service first check connectivity with
 * InternetUtils.isOnline and show a toast instead when offline. Shared trip state is read from and
 * cleared in the static c_Opcje.wycieczkiOpcje. Every child result passes through
 * onActivityResult, which forwards a wyjdz=tak request upward with result code 1, and opens a sent
 * trip's page when a child returns result code 1122 with funkcja=wycieczka.
 */
package dalvenor.kamap.menu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import dalvenor.kamap.dialog.c_dialog;
import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import android.support.v7.widget.DividerItemDecoration;
import dalvenor.kamap.spolecznosciowe.SocialMenuAdapter;
import dalvenor.kamap.spolecznosciowe.SocialMenuItem;
import dalvenor.kamap.wycieczki.c_act_wycieczki_utworz;
import dalvenor.kamap.wycieczki.c_act_wycieczki_web;
import dalvenor.kamap.wycieczki.galeria.c_act_wycieczki_galeria;
import dalvenor.kamap.wycieczki.lista_wycieczek.GalleryActivity;
import dalvenor.kamap.wycieczki.lista_wycieczek.InternetUtils;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_menuWycieczki extends AppCompatActivity
        implements SocialMenuAdapter.OnItemClickListener  {
	
	/**
	 * Holds this activity so the delayed hint Runnable can pass it as the dialog's owner.
	 */
	c_act_menuWycieczki ja;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.social_activity);

        ja = this;

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

		// The instance is discarded; only the constructor call runs, and it runs before the static
		// c_Opcje members below are read.
		@SuppressWarnings("unused")
		c_Opcje opcje = new c_Opcje(getApplicationContext());
		if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) {
			startActivity(new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class));			
		}
		
		
        // Row order is the contract with onItemClick: positions 0 to 5 follow this array, so
        // reordering rows means changing the switch as well.
        SocialMenuItem[] menuImageItems = {
                new SocialMenuItem(getString(R.string.wycieczki_menu_wyszukaj_tytul), getString(R.string.wycieczki_menu_wyszukaj_opis)),
                new SocialMenuItem(getString(R.string.wycieczki_menu_zapisane_tytul), getString(R.string.wycieczki_menu_zapisane_opis)),
                new SocialMenuItem(getString(R.string.wycieczki_menu_utworz_tytul), getString(R.string.wycieczki_menu_utworz_opis)),
                new SocialMenuItem(getString(R.string.wycieczki_menu_mojewycieczki_tytul), getString(R.string.wycieczki_menu_mojewycieczki_opis)),
                new SocialMenuItem(getString(R.string.wycieczki_menu_ostatnie_tytul), getString(R.string.wycieczki_menu_ostatnie_opis)),
                new SocialMenuItem(getString(R.string.wycieczki_menu_zakoncz_tytul), getString(R.string.wycieczki_menu_zakoncz_opis)),
        };
        SocialMenuAdapter adapter = new SocialMenuAdapter(menuImageItems);
        adapter.setOnItemClickListener(this);

        RecyclerView socialImageMenu = (RecyclerView)findViewById(R.id.socialImageMenu);
        socialImageMenu.setHasFixedSize(true);
        socialImageMenu.setAdapter(adapter);

        socialImageMenu.addItemDecoration(
                new DividerItemDecoration(this, 1));

        socialImageMenu.setLayoutManager(new LinearLayoutManager(this));


        // Runs 500 ms after onCreate and shows the trips hint once, clearing the static flag
        // before the dialog opens.
        Runnable rrr = new Runnable() {
            @Override
            public void run() {

                if (c_Opcje.pokazInfoMenuWycieczka) {
                    c_Opcje.pokazInfoMenuWycieczka = false;
                    c_dialog.dialogInformacyjnyTytulNiePokazuj(ja, getString(R.string.podpowiedz_tytul), getString(R.string.podpowiedz_InfoMenuWycieczka), "pokazInfoMenuWycieczka");
                }


			}
		};
		new Handler().postDelayed(rrr, 500); 

		
    }



    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.menu_c_act_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {


            case android.R.id.home:
                wyjdz_cofnij();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onItemClick(View itemView, int position) {
        switch (position) {
            case 0:
                wyszukaj_wycieczki();
                break;
            case 1:
                zapisane_wycieczki();
                break;
            case 2:
                tworz_wycieczke();
                break;
            case 3:
                moje_wycieczki();
                break;
            case 4:
                ostatnio_wyswietlana();
                break;
            case 5:
                zakoncz_wyswietlanie();
                break;
            case 6:
                informacje_o_wycieczkach();
                break;

        }
    }

    /**
     * Creating a trip needs the service, so offline taps only show the connection toast.
     */
    public void tworz_wycieczke() {
    	if (!InternetUtils.isOnline(this)) {
	        Toast.makeText(getApplicationContext(), R.string.wycieczki_serwis_polaczenie, Toast.LENGTH_LONG).show();
    	}
		else {			
	    	Intent intent = new Intent(getApplicationContext(), c_act_wycieczki_utworz.class);
	    	startActivityForResult(intent, 1111);          			
		}
    }
    
    /**
     * Search uses request code 1123 and passes the mode to the web screen as the int extra
     * funkcja.
     */
    public void wyszukaj_wycieczki() {
    	//+++ sprawdza czy dostepny Internet /serwer
    	if (!InternetUtils.isOnline(this)) {
	        Toast.makeText(getApplicationContext(), R.string.wycieczki_serwis_polaczenie, Toast.LENGTH_LONG).show();
    	}
		else {			    	
	    	Bundle bundle=new Bundle();
	    	bundle.putInt("funkcja", c_Opcje.wycieczkiOpcje.OTWORZ_SZUKANIE_WYCIECZKI);	        		            		            	
	    	Intent intent = new Intent(getApplicationContext(), c_act_wycieczki_web.class);
	    	intent.putExtras(bundle);
	    	startActivityForResult(intent, 1123);          			
		}
    }

    /**
     * Same web screen as search, but in the own-trips mode and with request code 1111.
     */
    public void moje_wycieczki() {
    	//+++ sprawdza czy dostepny Internet /serwer
    	if (!InternetUtils.isOnline(this)) {
	        Toast.makeText(getApplicationContext(), R.string.wycieczki_serwis_polaczenie, Toast.LENGTH_LONG).show();
    	}
		else {			    	
			Bundle bundle=new Bundle();
	    	bundle.putInt("funkcja", c_Opcje.wycieczkiOpcje.OTWORZ_MOJE_WYCIECZKI);	        		            		            	
	    	Intent intent = new Intent(getApplicationContext(), c_act_wycieczki_web.class);
	    	intent.putExtras(bundle);
	    	startActivityForResult(intent, 1111);          			
		}
    }
    
    /**
     * Needs both saved trips and a trip marked as viewed; a missing viewed trip and having no
     * saved trips show different toasts.
     */
    public void ostatnio_wyswietlana() {
		//+++ sprawdza czy sa zapisane wycieczki
		if (c_Opcje.wycieczkiOpcje.sprawdzCzySaZapisaneWycieczki()) {
			if (c_Opcje.wycieczkiOpcje.wycieczkaOgladana == null) {
				Toast.makeText(getApplicationContext(), R.string.wycieczki_brak_wycieczki, 2000).show();					
			}
			else {
				Intent intent = new Intent(getApplicationContext(), c_act_wycieczki_galeria.class);
		    	startActivityForResult(intent, 1111);	
			}
		}
		else {
			Toast.makeText(getApplicationContext(), R.string.wycieczki_lista_brak_wycieczki, 2000).show();
		}			     		            		            	     			      	    		       
    }

    /**
     * Works offline since it only checks locally saved trips; the gallery is started with request
     * code 20.
     */
    public void zapisane_wycieczki() {
		//+++ sprawdza czy sa zapisane wycieczki
		if (c_Opcje.wycieczkiOpcje.sprawdzCzySaZapisaneWycieczki()) {
			Intent intent = new Intent(this, GalleryActivity.class);     			
			startActivityForResult(intent, 20); 
        } else {
			Toast.makeText(getApplicationContext(), R.string.wycieczki_lista_brak_wycieczki, 2000).show();
        }			     		            		            	     			      	    		       
    }
    
    public void informacje_o_wycieczkach() {
    	//+++ sprawdza czy dostepny Internet /serwer
    	if (!InternetUtils.isOnline(this)) {
	        Toast.makeText(getApplicationContext(), R.string.wycieczki_serwis_polaczenie, Toast.LENGTH_LONG).show();
    	}
		else {			    	
	    	Bundle bundle=new Bundle();
	    	bundle.putInt("funkcja", c_Opcje.wycieczkiOpcje.OTWORZ_INFO_WYCIECZKI);	        		            		            	
	    	Intent intent = new Intent(getApplicationContext(), c_act_wycieczki_web.class);
	    	intent.putExtras(bundle);
	    	startActivityForResult(intent, 1111);          			
		}
    }
    
    /**
     * Only clears the trip reference; the toast tells whether a trip was actually being shown.
     */
    public void zakoncz_wyswietlanie() {
		if (c_Opcje.wycieczkiOpcje.wycieczka != null) {
			c_Opcje.wycieczkiOpcje.wycieczka = null;
	        Toast.makeText(getApplicationContext(), R.string.wycieczki_koniec_wyswietlania, Toast.LENGTH_LONG).show();			
		}
		else {
	        Toast.makeText(getApplicationContext(), R.string.wycieczki_koniec_wyswietlania_brak_wycieczki, Toast.LENGTH_LONG).show();			
		}        	
    	
    }
   
	
    /**
     * Reached only from onActivityResult, after a child reports a sent trip; opens the web screen
     * in the specific-trip mode.
     */
    public void otworzOknoWyslanejWycieczki() {
		Bundle bundle=new Bundle();
		bundle.putInt("funkcja", c_Opcje.wycieczkiOpcje.OTWORZ_KONKRETNA_WYCIECZKE);
		Intent intent = new Intent(getApplicationContext(), c_act_wycieczki_web.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1123);
    }
    
  	/**
  	 * Unlike the route menu, results are handled for every request code; a null data makes
  	 * getStringExtra throw, and the catch closes the menu with funkcja=nic.
  	 */
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 

		super.onActivityResult(requestCode, resultCode, data);
		try {
	    	String wyn = data.getStringExtra("wyjdz");

			// Example: a child returns wyjdz=tak and funkcja=X, so this menu finishes with result
			// 1, wyjdz=tak, funkcja=X, or funkcja=nic when no funkcja came back.
			if (wyn != null && wyn.compareTo("tak") == 0)  {
	        	Intent dane = new Intent();
	    		dane.putExtra("wyjdz", "tak");
		    	
	    		String funkcja = data.getStringExtra("funkcja");
		    	if (funkcja != null) dane.putExtra("funkcja", funkcja);
		    	else dane.putExtra("funkcja", "nic");

				setResult(1, dane);
    			finish();        				        				    	
			}

			// This check is independent of the one above, so both can run for the same result.
			if (resultCode==1122) {
				   String funkcja = data.getStringExtra("funkcja");
				    if (funkcja != null) {
				        if (funkcja.compareTo("wycieczka") == 0) {
				            otworzOknoWyslanejWycieczki();
				        }
				    }
			}  			
		}
		catch (Throwable e) {
			Intent dane = new Intent();
    		dane.putExtra("wyjdz", "tak");
    		dane.putExtra("funkcja", "nic");
			setResult(1, dane);
			finish();        				        				    				
		}
  	}        
    

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so temporary GPS runs only while this menu is in the foreground.
		c_Opcje.gpsOpcje.startGPSTymczasowo();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    c_Opcje.gpsOpcje.stopGPSTymczasowo();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with result 1111 and funkcja=nic, without the wyjdz extra that wyjdz adds.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
    		Intent dane = new Intent();
    		dane.putExtra("funkcja", "nic");
    		setResult(1111, dane);
    		finish(); 
        }
		return super.onKeyDown(keyCode, event);
	}   
	
	
    void wyjdz() {
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");
		dane.putExtra("funkcja", "nic");
		setResult(1, dane);
		finish();
    }
    
    /**
     * Same result as the back key, used for the action bar's up arrow.
     */
    void wyjdz_cofnij() {
		Intent dane = new Intent();
		dane.putExtra("funkcja", "nic");
		setResult(1111, dane);
		finish();    	
    }


}
