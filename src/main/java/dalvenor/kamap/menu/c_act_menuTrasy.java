/*
 * Shows the route menu as a seven-row list and turns each tapped row into a route action: opening,
 * importing, saving or deleting a route through child screens, starting a new empty route,
 * switching to route editing, or clearing the shown route. All route state lives in the static
 * c_Opcje.gpsOpcje, which these methods read and replace. Child screens are started with request
 * code 1111; when one returns wyjdz=tak, onActivityResult passes that request up with result code
 * 1 and finishes, so the close travels back through this menu to its caller. GPS is started
 * temporarily in onResume and stopped again in onPause.
 */
package dalvenor.kamap.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import dalvenor.kamap.sciezka.c_act_trasy_komputer;
import dalvenor.kamap.sciezka.c_act_trasy_otworz;
import dalvenor.kamap.sciezka.c_act_trasy_skasuj;
import dalvenor.kamap.sciezka.c_act_trasy_zapisz;
import dalvenor.kamap.sciezka.c_sciezka;
import android.support.v7.widget.DividerItemDecoration;
import dalvenor.kamap.spolecznosciowe.SocialMenuAdapter;
import dalvenor.kamap.spolecznosciowe.SocialMenuItem;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_menuTrasy extends AppCompatActivity
        implements SocialMenuAdapter.OnItemClickListener {

	/**
	 * Holds this activity so the delayed hint Runnable can pass it as the dialog's owner.
	 */
	c_act_menuTrasy ja;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.social_activity);

        ja = this;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

		// The instance is discarded; only the constructor call runs, and it runs before the static
		// c_Opcje members below are read.
		@SuppressWarnings("unused")
		c_Opcje opcje = new c_Opcje(getApplicationContext());
		// When playback is pending, the playback screen is opened on top of this menu while the
		// menu is still built underneath it.
		if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()) {
			startActivity(new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class));			
		}


        // Row order is the contract with onItemClick: position 0 is open and position 6 is end
        // display, so inserting or reordering a row means changing the switch too.
        SocialMenuItem[] menuImageItems = {
                new SocialMenuItem(getString(R.string.trasa_otworz_istniejaca), getString(R.string.trasa_otworz_istniejaca_opis)),
                new SocialMenuItem(getString(R.string.trasa_komputer), getString(R.string.trasa_komputer_opis)),
                new SocialMenuItem(getString(R.string.trasa_nowa_trasa), getString(R.string.trasa_nowa_trasa_opis)),
                new SocialMenuItem(getString(R.string.trasa_zapisz_do_pliku), getString(R.string.trasa_zapisz_do_pliku_opis)),
                new SocialMenuItem(getString(R.string.trasa_skasuj_menu), getString(R.string.trasa_skasuj_menu_opis)),
                new SocialMenuItem(getString(R.string.trasa_edytuj), getString(R.string.trasa_dodawaj_i_usuwaj_punkty)),
                new SocialMenuItem(getString(R.string.trasa_zakoncz_wyswietlanie), getString(R.string.trasa_zakoncz_wyswietlanie_opis)),

        };
        SocialMenuAdapter adapter = new SocialMenuAdapter(menuImageItems);
        adapter.setOnItemClickListener(this);

        RecyclerView socialImageMenu = (RecyclerView)findViewById(R.id.socialImageMenu);
        socialImageMenu.setHasFixedSize(true);
        socialImageMenu.setAdapter(adapter);

        socialImageMenu.addItemDecoration(
                new DividerItemDecoration(this, 1));

        socialImageMenu.setLayoutManager(new LinearLayoutManager(this));

        // Runs once, 500 ms after onCreate, on the handler of the thread that created it, the main
        // thread here.
        Runnable rrr = new Runnable() {
            @Override
            public void run() {

                if (c_Opcje.pokazInfoMenuTrasy) {
                    // The static flag is cleared before the dialog opens, so recreating the
                    // activity in the same process does not show the hint again; the key string is
                    // passed to the dialog by the same name.
                    c_Opcje.pokazInfoMenuTrasy = false;
                    c_dialog.dialogInformacyjnyTytulNiePokazuj(ja, getString(R.string.podpowiedz_tytul), getString(R.string.podpowiedz_InfoMenuTrasy), "pokazInfoMenuTrasy");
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

    /**
     * Maps the tapped row position to its action; a position outside 0..6 does nothing.
     */
    @Override
    public void onItemClick(View itemView, int position) {
        switch (position) {
            case 0:
                otworz_trase();
                break;
            case 1:
                komputer_trasy();
                break;
            case 2:
                nowa_trasa();
                break;
            case 3:
                zapisz_trase();
                break;
            case 4:
                skasuj_trase();
                break;
            case 5:
                edytuj_trase();
                break;
            case 6:
                zakoncz_wyswietlanie();
                break;

        }
    }
    
    /**
     * Uses request code 1111 like the other child screens, so onActivityResult treats their
     * answers the same way.
     */
    public void otworz_trase() {
    	Intent intent = new Intent(getApplicationContext(), c_act_trasy_otworz.class);
    	startActivityForResult(intent, 1111);          			
    }

    public void komputer_trasy() {
        Intent intent = new Intent(getApplicationContext(), c_act_trasy_komputer.class);
        startActivityForResult(intent, 1111);
    }

    public void nowa_trasa() {
    	dialog_nowa_sciezka();
    }

    /**
     * Opens the save screen only when a route exists and its path holds at least one element; a
     * null route and an empty path both show the same no-path toast.
     */
    public void zapisz_trase() {
    	if (c_Opcje.gpsOpcje.trasa != null)  {
    		if (c_Opcje.gpsOpcje.trasa.sciezka.size() > 0) {
    			Intent intent = new Intent(getApplicationContext(), c_act_trasy_zapisz.class);
    			startActivityForResult(intent, 1111);
    		}
    		else {
    			Toast.makeText(getApplicationContext(), R.string.sciezka_brak_sciezki, Toast.LENGTH_SHORT).show();    			    			
    		}
    	}
    	else {
			Toast.makeText(getApplicationContext(), R.string.sciezka_brak_sciezki, Toast.LENGTH_SHORT).show();    			    			
    	}
    }

    public void skasuj_trase() {
    	Intent intent = new Intent(getApplicationContext(), c_act_trasy_skasuj.class);
    	startActivityForResult(intent, 1111);          			
    }

    /**
     * Leaves the menu with result 1111, wyjdz=tak and funkcja=edycja_trasy, handing the edit
     * request to the caller instead of opening an editor here.
     */
    public void edytuj_trase() {
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");
		dane.putExtra("funkcja", "edycja_trasy");
		setResult(1111, dane);
		finish();        				        				    	
    }    
       
    
    public void zakoncz_wyswietlanie() {
    	dialog_zakoncz_wyswietlanie();
    }
    

    /**
     * Asks for confirmation, since the positive button throws away the current route; the dialog
     * cannot be dismissed without choosing a button.
     */
    private void dialog_nowa_sciezka() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.trasa_ostrzezenie).setCancelable(false)
				.setPositiveButton(R.string.utworz, new DialogInterface.OnClickListener() {
           			public void onClick(DialogInterface dialog,
										int id) {
					
					// Replaces the route with a fresh one, deletes its temp data, marks that no
					// temp file exists and starts an empty path, in that order, before clearing
					// the reversed flag and switching to editing.
					c_Opcje.gpsOpcje.trasa = new c_sciezka("road/", "droga1", getApplicationContext());
					c_Opcje.gpsOpcje.trasa.skasujTemp();
					c_Opcje.gpsOpcje.trasa.brakPlikuTemp = true;					
					c_Opcje.gpsOpcje.trasa.NowaSciezka();
					c_Opcje.gpsOpcje.odwrocona_trasa = false;
					edytuj_trase();		
				}
				});
				builder.setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener() {
           			public void onClick(DialogInterface dialog,
										int id) {													
						// Cancelling also closes the menu through wyjdz, returning result 1 with
						// funkcja=nic rather than staying on the list.
						dialog.cancel();
						wyjdz();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
    }   
 
    /**
     * Uses the same reset as a new route, but on confirmation the menu stays open and no edit
     * request is sent.
     */
    private void dialog_zakoncz_wyswietlanie() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.trasa_ostrzezenie_zakoncz_wyswietlac).setCancelable(false)
				.setPositiveButton(R.string.dalej, new DialogInterface.OnClickListener() {
           			public void onClick(DialogInterface dialog,
										int id) {
					
					c_Opcje.gpsOpcje.trasa = new c_sciezka("road/", "droga1", getApplicationContext());
					c_Opcje.gpsOpcje.trasa.skasujTemp();
					c_Opcje.gpsOpcje.trasa.brakPlikuTemp = true;					
					c_Opcje.gpsOpcje.trasa.NowaSciezka();
					c_Opcje.gpsOpcje.odwrocona_trasa = false;
					
				}
				});
				builder.setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener() {
           			public void onClick(DialogInterface dialog,
										int id) {													
						dialog.cancel();
						wyjdz();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
    }    


  	/**
  	 * If data is null, getStringExtra throws, the catch below runs, and the menu closes with
  	 * wyjdz=tak and funkcja=nic.
  	 */
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  	
		super.onActivityResult(requestCode, resultCode, data);
		try {

			if (requestCode == 1111) {
		    	String wyn = data.getStringExtra("wyjdz");
		    	
		    	// Example: a child returns wyjdz=tak and funkcja=edycja_trasy, so this menu
		    	// finishes with result 1, wyjdz=tak, funkcja=edycja_trasy; without a funkcja extra
		    	// it sends nic.
		    	if (wyn != null && wyn.compareTo("tak") == 0) {		    		
		        	Intent dane = new Intent();
		    		dane.putExtra("wyjdz", "tak");
			    	
		    		String funkcja = data.getStringExtra("funkcja");
			    	if (funkcja != null) dane.putExtra("funkcja", funkcja);
			    	else dane.putExtra("funkcja", "nic");

					setResult(1, dane);
	    			finish();        				        				    	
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

		// Back finishes with result 1111 and funkcja=nic but no wyjdz extra, unlike wyjdz, which
		// adds wyjdz=tak and uses result 1.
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
