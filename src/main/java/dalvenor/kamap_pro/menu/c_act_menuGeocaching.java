/*
 * Shows the geocaching submenu as a six-row RecyclerView and starts one screen per row, each with
 * request code 1111 so that onActivityResult treats all their results alike. State shared with
 * other screens lives in static c_Opcje fields: the found and selected cache lists, the one-shot
 * hint flag, and GPS, which is started in onResume and stopped in onPause. When a child returns
 * wyjdz=tak, this activity finishes with result 1 and passes on the child's funkcja, so an exit
 * request travels back up through the menus. A child returning funkcja=zapisane_wroc instead
 * reopens the saved-caches list.
 */
package dalvenor.kamap_pro.menu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import dalvenor.kamap.dialog.c_dialog;
import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import android.support.v7.widget.DividerItemDecoration;
import dalvenor.kamap.spolecznosciowe.SocialMenuAdapter;
import dalvenor.kamap.spolecznosciowe.SocialMenuItem;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;
import dalvenor.kamap_pro.geocaching.c_act_geocaching_info;
import dalvenor.kamap_pro.geocaching.c_act_geocaching_opis_skrzynki;
import dalvenor.kamap_pro.geocaching.c_act_lista_geocache;
import dalvenor.kamap_pro.geocaching.c_act_lista_geocache_zapisane;
import dalvenor.kamap_pro.geocaching.c_act_wyszukaj_kesze;
import dalvenor.kamap_pro.geocaching.c_skrzynka;
import dalvenor.kamap_pro.geocaching.c_skrzynka_zawartosc;

public class c_act_menuGeocaching extends AppCompatActivity implements SocialMenuAdapter.OnItemClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    // The layout must contain the RecyclerView with id socialImageMenu that is looked up
	    // below.
	    setContentView(R.layout.social_activity);

	    // Kept in a field so the delayed Runnable can pass this activity to c_dialog, since inside
	    // the anonymous class this refers to the Runnable.
	    activity=this;
        
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) 
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}

		// The instance is discarded; only static c_Opcje members are read afterwards, and this
		// call runs before any of them.
		new c_Opcje(getApplicationContext());
		
		// When this returns true, the playback view is started on top, but the menu below is still
		// built in full.
		if(c_Opcje.odtwazanie_sprawdz_czy_odtwarzac())
		{
			Intent odtwarzanie_widok=new Intent(getApplicationContext(),c_act_odtwarzanie_widok.class);
    		startActivity(odtwarzanie_widok);
		}
		
		// The array order defines the positions that onItemClick switches on: index 0 runs
		// wyszukaj and index 5 runs wyswietl_info. Inserting or reordering an item needs the same
		// change in that switch.
		SocialMenuItem[] menuImageItems = new SocialMenuItem[] {
				new SocialMenuItem(getString(R.string.geocaching_szukaj),getString(R.string.geocaching_szukaj_opis)),
				new SocialMenuItem(getString(R.string.geocaching_wyswietl_zapisane),getString(R.string.geocaching_wyswietl_zapisane_opis)),
				new SocialMenuItem(getString(R.string.geocaching_wyswietl_wyszukane),getString(R.string.geocaching_wyswietl_wyszukane_opis)),
				new SocialMenuItem(getString(R.string.geocaching_wyswietl_ostatni),getString(R.string.geocaching_wyswietl_ostatni_opis)),
				new SocialMenuItem(getString(R.string.geocaching_usun_zaznaczenie),getString(R.string.geocaching_usun_zaznaczenie_opis)),
				new SocialMenuItem(getString(R.string.geocaching_informacje),getString(R.string.geocaching_informacje_opis)),
				
				};
		SocialMenuAdapter adapter = new SocialMenuAdapter(menuImageItems);
		adapter.setOnItemClickListener(this);
		RecyclerView socialImageMenu = (RecyclerView) findViewById(R.id.socialImageMenu);
		socialImageMenu.setHasFixedSize(true);
		socialImageMenu.setAdapter(adapter);
		socialImageMenu.addItemDecoration(new DividerItemDecoration(this,1));
		socialImageMenu.setLayoutManager(new LinearLayoutManager(this));
		
		

    	// The flag is cleared before the dialog opens, so the hint shows once each time the flag
    	// is set to true. c_act_menuGlowne.geocache sets it before every launch of this screen.
    	Runnable rrr = new Runnable()
    	{
    		@Override
    		public void run()
    		{
    			if(c_Opcje.pokazInfoMenuGeocaching==true)
    			{
    				c_Opcje.pokazInfoMenuGeocaching=false;
    				c_dialog.dialogInformacyjnyTytulNiePokazuj(
    						activity,
   						 	getString(R.string.podpowiedz_tytul),
   						 	getString(R.string.podpowiedz_InfoMenuGeocaching),
   						 	"pokazInfoMenuGeocaching");					    				
    			}				
							
    		}
    	};    	
    	
        // A Handler created on the main thread posts to its looper, so run() executes about 500 ms
        // after onCreate has returned.
        new Handler().postDelayed(rrr,500);    	

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_c_act_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean rv=false;
		// Only the Up arrow is handled here. Every other item, including those inflated from
		// R.menu.menu_c_act_menu, goes to the superclass.
		switch (item.getItemId()) 
		{
		case android.R.id.home:
			// Up behaves like Back and finishes with result 1111 and funkcja=nic.
			wyjdz_cofnij();
			rv=true;
			break;
		default:
			rv=super.onOptionsItemSelected(item);
		}
		return(rv);
	}
	
	@Override
	public void onItemClick(View itemView, int position) 
	{
		// Positions outside 0..5 do nothing.
		switch(position)
		{
			case 0:
				wyszukaj();
				break;
			case 1:
				otworz_zapisane();	
				break;
			case 2:
				pokaz_wyszukane();	
				break;
			case 3:
				ostatnio_otwarty();	
				break;	
			case 4:
				odznacz_skrzynki();	
				break;
			case 5:
				wyswietl_info();	
				break;				
		}					
	}	
  
    public void wyszukaj()
    {
    	Intent intent = new Intent(getApplicationContext(), c_act_wyszukaj_kesze.class);			
		startActivityForResult(intent,1111);
    }
    
    public void odznacz_skrzynki()
    {       
        // Both the list of marked caches and the single selected cache are reset, so neither is
        // left behind.
        c_Opcje.geocachingOpcje.lista_skrzynek_zaznaczonych.clear();
        c_Opcje.geocachingOpcje.skrzynka_zaznaczona=null;
        Toast.makeText(getApplicationContext(),  "Wybrane wsze\u015bniej skrzynki przestan\u0119 by\u0107 wy\u015bwietlane na mapie",Toast.LENGTH_SHORT).show();
    }    
    
    public void otworz_zapisane()
    {       
		Intent intent = new Intent(getApplicationContext(), c_act_lista_geocache_zapisane.class);							
		startActivityForResult(intent,1111);       	
    }
    
    public void pokaz_wyszukane()
    {
    	// The found-caches list opens only when the shared list has at least one entry; with zero
    	// entries a toast is shown instead.
    	if(c_Opcje.geocachingOpcje.lista_skrzynek.size()>0)
    	{
    		Intent intent = new Intent(getApplicationContext(), c_act_lista_geocache.class);							
    		startActivityForResult(intent,1111);
    	}
    	else
    		Toast.makeText(getApplicationContext(),  "Brak skrzynek do wy\u015bwietlenia",Toast.LENGTH_SHORT).show();
    }
    
    public void ostatnio_otwarty()
    {
		// For example, if katalog_skrzynek is "/sd/kesze", the file read is
		// "/sd/kesze/tmp/opis.kgg". A null return leads to the toast in the else branch.
		c_skrzynka nowa_skrzynka=c_Opcje.geocachingOpcje.pobierz_z_pliku_tmp(c_Opcje.geocachingOpcje.katalog_skrzynek+"/tmp/opis.kgg",c_Opcje.geocachingOpcje.katalog_skrzynek);		
		if(nowa_skrzynka!=null)
		{
			// The cache is stored in the shared static field before the description screen starts,
			// and it replaces any earlier selection.
			c_Opcje.geocachingOpcje.skrzynka_zaznaczona=new c_skrzynka_zawartosc(nowa_skrzynka,true);
			
			Intent intent = new Intent(getApplicationContext(), c_act_geocaching_opis_skrzynki.class);							
    		startActivityForResult(intent,1111);     				
		}
		else
			Toast.makeText(getApplicationContext(),  "Brak skrzynki do wy\u015bwietlenia",Toast.LENGTH_SHORT).show();  	
    }
    
    public void wyswietl_info()
    {
		Intent intent = new Intent(getApplicationContext(), c_act_geocaching_info.class);							
		startActivityForResult(intent,1111);        	    	
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
		 	if (requestCode == 1111) 
		 	{
		 		// If the child finished without a result Intent, data is null and this throws a
		 		// NullPointerException. The catch below then also finishes with wyjdz=tak and
		 		// funkcja=nic.
		 		String wyn=data.getStringExtra("wyjdz");
		 		if(wyn!=null)
		 		{
			 		if(wyn.compareTo("tak")==0)
			 		{
			 			Intent intent1 = new Intent();
			 			intent1.putExtra("wyjdz","tak");
			 			String funkcja=data.getStringExtra("funkcja");
			 			if(funkcja!=null)
			 				intent1.putExtra("funkcja",funkcja);
			 			else
			 				intent1.putExtra("funkcja","nic"); 
			 			// Result code 1 is used here rather than 1111. c_act_menuGlowne checks
			 			// only requestCode and the extras, so it still acts on this result.
			 			setResult(1, intent1);        
			 			finish();
			 		}
			 		else
			 		{
			 			// Any wyjdz value other than "tak" keeps this menu open, and only
			 			// funkcja=zapisane_wroc triggers an action.
			 			String funkcja=data.getStringExtra("funkcja");
			 			if(funkcja!=null)
			 				if(funkcja.compareTo("zapisane_wroc")==0)
			 					otworz_zapisane();			 					
			 		}
		 		}
		 	}		 		 	
		}
		catch (Throwable t)
		{
			// Any failure while reading the result closes this menu as if the child had asked to
			// exit.
			Intent intent1 = new Intent();
			intent1.putExtra("wyjdz","tak");
			intent1.putExtra("funkcja","nic");		
			setResult(1, intent1);        
			finish();
		}
	}

  	@Override
    protected void onResume() 
    {    	    	
    	super.onResume();
		// GPS runs only while this screen is in the foreground, and onPause stops it.
		c_Opcje.gpsOpcje.startGPSTymczasowo();
    }
    
    @Override
    protected void onPause() 
    {    	
        super.onPause();
    	c_Opcje.gpsOpcje.stopGPSTymczasowo();
    }  	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back sets result 1111 with funkcja=nic and finishes, and the key event is still passed
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
    	{
			Intent intent = new Intent();
			intent.putExtra("funkcja","nic");
    		setResult(1111, intent);
    		finish();
    	}
		return super.onKeyDown(keyCode, event);
	}
	
	void wyjdz_cofnij()
	{
		Intent intent = new Intent();
		intent.putExtra("funkcja","nic");
		setResult(1111, intent);
		finish();		
	}	
	
	c_act_menuGeocaching activity;
		
}
