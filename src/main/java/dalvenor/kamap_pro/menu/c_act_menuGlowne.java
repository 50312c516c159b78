/*
 * Builds the main menu as thirteen image rows in a RecyclerView; onItemClick maps each position to
 * a method that starts a submenu, a tool or an info screen, or that ends with
 * funkcja=zakoncz_program. Before opening most submenus it sets that submenu's static c_Opcje
 * show-hint flag to true, and the submenu reads and clears the flag, as c_act_menuGeocaching does.
 * Six entries are gated by c_Opcje.sprawdz_karte(). Children started with request code 1111 can
 * make this menu close too: a returned wyjdz=tak finishes it with result 1111 and the child's
 * funkcja, or nic if that is missing.
 */
package dalvenor.kamap_pro.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import dalvenor.kamap.c_act_info;
import dalvenor.kamap.c_act_kompas;
import dalvenor.kamap.menu.c_act_menuMapa;
import dalvenor.kamap.menu.c_act_menuPunkty;
import dalvenor.kamap.menu.c_act_menuSciezki;
import dalvenor.kamap.menu.c_act_menuTrasy;
import dalvenor.kamap.menu.c_act_menuWycieczki;
import dalvenor.kamap.menu.c_act_menuWymiana;
import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import android.support.v7.widget.DividerItemDecoration;
import dalvenor.kamap.spolecznosciowe.SocialActivity;
import dalvenor.kamap.spolecznosciowe.SocialMenuAdapter;
import dalvenor.kamap.spolecznosciowe.SocialMenuImageAdapter;
import dalvenor.kamap.spolecznosciowe.SocialMenuImageItem;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;
import dalvenor.kamap_pro.geocaching.c_act_geocache__wyswietl_google;

public class c_act_menuGlowne extends AppCompatActivity implements SocialMenuAdapter.OnItemClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.social_activity);

		// Only static c_Opcje members are used afterwards; this constructor call runs before any
		// of them is read.
		new c_Opcje(getApplicationContext());
		
		// The playback view is started on top when requested, and the menu is still built
		// underneath.
		if(c_Opcje.odtwazanie_sprawdz_czy_odtwarzac())
		{
			Intent odtwarzanie_widok=new Intent(getApplicationContext(),c_act_odtwarzanie_widok.class);
    		startActivity(odtwarzanie_widok);
		}
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		
		
		// The array order must match the switch in onItemClick: index 9 opens geocaching and index
		// 12 exits.
		SocialMenuImageItem[] menuImageItems = new SocialMenuImageItem[] 
				{
					new SocialMenuImageItem(getResources().getString(R.string.menu_mapy),getResources().getString(R.string.menu_obejrzyj_i_pobierz_mape),R.drawable.mapy),
					new SocialMenuImageItem(getString(R.string.menu_spolecznosciowe),getString(R.string.menu_udostepnij_spolecznosciowe),R.drawable.share),
					new SocialMenuImageItem(getString(R.string.wycieczki_tytul),getString(R.string.wycieczki_opis),R.drawable.wycieczki),
					new SocialMenuImageItem(getString(R.string.menu_kompas),getString(R.string.menu_wlacz_kompas),R.drawable.kompas),
					new SocialMenuImageItem(getString(R.string.menu_opcje),getString(R.string.menu_wlacz_opcje),R.drawable.opcje),
					new SocialMenuImageItem(getString(R.string.menu_trasy),getString(R.string.menu_zarzadzaj_danymi_narysowanych_tras),R.drawable.trasa),
					new SocialMenuImageItem(getString(R.string.menu_sciezki),getString(R.string.menu_zarzadzaj_danymi_zapisanych_sciezek),R.drawable.sciezka),
					new SocialMenuImageItem(getString(R.string.menu_punkty),getString(R.string.menu_zarzadzaj_danymi_punktow_uzytkownika),R.drawable.punkty),
					new SocialMenuImageItem(getString(R.string.menu_wymiana_danych),getString(R.string.menu_wymieniaj_dane),R.drawable.wymiana),
					new SocialMenuImageItem(getString(R.string.menu_geocaching),getString(R.string.menu_geocaching_info),R.drawable.geocaching),
					new SocialMenuImageItem(getString(R.string.menu_google),getString(R.string.menu_google_info),R.drawable.google),
					new SocialMenuImageItem(getString(R.string.menu_o_programie),getString(R.string.menu_informacje_o_wersji),R.drawable.o_programie),
					new SocialMenuImageItem(getString(R.string.menu_koniec),getString(R.string.menu_wyjdz_z_programu),R.drawable.koniec)
					};
		// The image adapter receives this activity as its listener, the same
		// SocialMenuAdapter.OnItemClickListener type that c_act_menuGeocaching uses.
		SocialMenuImageAdapter adapter = new SocialMenuImageAdapter(menuImageItems);
		adapter.setOnItemClickListener(this);
		RecyclerView socialImageMenu = (RecyclerView) findViewById(R.id.socialImageMenu);
		socialImageMenu.setHasFixedSize(true);
		socialImageMenu.setAdapter(adapter);
		socialImageMenu.addItemDecoration(new DividerItemDecoration(this,1));
		socialImageMenu.setLayoutManager(new LinearLayoutManager(this));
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
		switch (item.getItemId()) 
		{
		case android.R.id.home:
			wyjdz_cofnij();
			rv=true;
			break;
		default:
			rv=super.onOptionsItemSelected(item);
		}
		return(rv);
	}
	
	/**
	 * The Up arrow ends the menu the same way as Back, with result 1111 and funkcja=nic.
	 */
	void wyjdz_cofnij()
	{
		Intent intent = new Intent();
		intent.putExtra("funkcja","nic");
		setResult(1111, intent);
		finish();				
	}	

	
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {   	
        super.onSaveInstanceState(outState);
    }
 
    
    @Override
    protected void onStart() 
    {
    	super.onStart();
    }
   

  	@Override
    protected void onResume() 
    {    	
    	super.onResume();
    	// Any Throwable from starting GPS is swallowed, so a GPS failure cannot abort onResume.
    	try
    	{			
    		c_Opcje.gpsOpcje.startGPSTymczasowo();
    	}
    	catch (Throwable ex)
    	{
    	}
    }
    
    @Override
    protected void onPause() 
    {    	
        super.onPause();
    	try
    	{			
    		// Any failure is swallowed here as well; onPause always stops GPS, and onResume starts
    		// it again.
    		c_Opcje.gpsOpcje.stopGPSTymczasowo();
    	}
    	catch (Throwable ex)
    	{
    	}
    }  	
	
    
	
	@Override
	public void onItemClick(View itemView, int position) 
	{
		// Positions outside 0..12 are ignored.
		switch(position)
		{
			case 0:
				opcje_mapy();
				break;
			case 1:
				spolecznosciowe();	
				break;
			case 2:
				wycieczki();	
				break;
			case 3:
				opcje_kompasu();	
				break;
			case 4:
				wlacz_opcje();	
				break;
			case 5:
				trasy();	
				break;
			case 6:
				sciezki();	
				break;
			case 7:
				punkty();	
			break;	
			case 8:
				wymiana();	
			break;	
			case 9:
				geocache();	
			break;	
			case 10:
				google_maps();	
			break;	
			case 11:
				informacje();	
			break;	
			case 12:
				wyjdz_z_programu();	
			break;					
		}					
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
		 	// Only wyjdz=tak has an effect. Null data throws inside the try, and the empty catch
		 	// leaves the menu open.
		 	if (requestCode == 1111) 
		 	{
		 		String wyn=data.getStringExtra("wyjdz");
		 		if(wyn!=null)
		 		{
			 		if(wyn.compareTo("tak")==0)
			 		{
			 			Intent intent1 = new Intent();
			 			String funkcja=data.getStringExtra("funkcja");
			 			if(funkcja!=null)
			 				intent1.putExtra("funkcja",funkcja);
			 			else
			 				intent1.putExtra("funkcja","nic"); 
			 			// The result carries only funkcja and no wyjdz. For example, a child
			 			// returning wyjdz=tak without funkcja makes this menu finish with
			 			// funkcja=nic.
			 			setResult(1111, intent1);        
			 			finish();
			 		}
		 		}
		 	}		 		 	
		}
		catch (Throwable t)
		{
		}
	}		

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
    	{
			Intent intent = new Intent();
			intent.putExtra("funkcja","nic");
    		setResult(1111, intent);
    		finish();
    	}
		return super.onKeyDown(keyCode, event);
	}
	
    public void opcje_mapy()
    {
		// The hint flag is set only when the check passes; otherwise a toast is shown and nothing
		// starts.
		if(c_Opcje.sprawdz_karte())
		{
			c_Opcje.pokazInfoMenuMapa=true;
			Intent intent = new Intent(getApplicationContext(), c_act_menuMapa.class);			
			startActivityForResult(intent, 1111);
		}
		else
			Toast.makeText(getApplicationContext(),  R.string.blad_karty_sciezki_punkt, Toast.LENGTH_SHORT).show();	    	
    }
    
    public void opcje_kompasu()
    {
        Intent kompas = new Intent(getApplicationContext(), c_act_kompas.class);                
        startActivityForResult(kompas,1111);
    }
    
    public void wlacz_opcje()
    {
    	// This screen is started without a request code, so its result never reaches
    	// onActivityResult and it cannot close this menu through wyjdz.
    	Intent intent = new Intent(getApplicationContext(), c_MenuOpcje.class);
		startActivity(intent);        	    	
    	
    }
    
    public void trasy()
    {
		if(c_Opcje.sprawdz_karte())
		{
			c_Opcje.pokazInfoMenuTrasy=true;
			Intent intent = new Intent(getApplicationContext(), c_act_menuTrasy.class);			
			startActivityForResult(intent, 1111);
		}
		else
			Toast.makeText(getApplicationContext(),  R.string.blad_karty_sciezki_punkt, Toast.LENGTH_SHORT).show();    	
    }
    
    public void sciezki()
    {
		if(c_Opcje.sprawdz_karte())
		{
			c_Opcje.pokazInfoMenuSladu=true;
			Intent intent = new Intent(getApplicationContext(), c_act_menuSciezki.class);			
			startActivityForResult(intent, 1111);
		}
		else
			Toast.makeText(getApplicationContext(),  R.string.blad_karty_sciezki_punkt, Toast.LENGTH_SHORT).show();    	    	
    }    

    public void punkty()
    {
		if(c_Opcje.sprawdz_karte())
		{
			c_Opcje.pokazInfoMenuPunktu=true;
			Intent intent = new Intent(getApplicationContext(), c_act_menuPunkty.class);			
			startActivityForResult(intent, 1111);
		}
		else
			Toast.makeText(getApplicationContext(), R.string.blad_karty_sciezki_punkt, Toast.LENGTH_SHORT).show(); 
    }     
    
    public void wymiana()
    {
    	// Wymiana is not gated by sprawdz_karte; it only sets its hint flag.
    	c_Opcje.pokazInfoMenuWymiana=true;
		Intent intent = new Intent(getApplicationContext(), c_act_menuWymiana.class);			
		startActivityForResult(intent, 1111);	    	
    }     
    
    public void spolecznosciowe()
    {
    	c_Opcje.pokazInfoMenuSpolecznosciowe=true;
		// This is also started without a request code, so onActivityResult never sees its result.
		Intent intent = new Intent(getApplicationContext(), SocialActivity.class);
		startActivity(intent);
    }    

    public void geocache()
    {
		if(c_Opcje.sprawdz_karte())
		{
			// The flag set here is read and cleared by c_act_menuGeocaching's delayed Runnable,
			// which shows the hint dialog.
			c_Opcje.pokazInfoMenuGeocaching=true;
			Intent intent = new Intent(getApplicationContext(), c_act_menuGeocaching.class);			
			startActivityForResult(intent, 1111);
		}
		else
			Toast.makeText(getApplicationContext(), R.string.blad_karty_sciezki_punkt, Toast.LENGTH_SHORT).show(); 
    }
    
    public void google_maps()
    {
		// This entry is not gated by sprawdz_karte and sets no hint flag.
		Intent intent = new Intent(getApplicationContext(), c_act_geocache__wyswietl_google.class);			
		startActivityForResult(intent, 1111);	    	
    }    
    
    public void wycieczki()
    {
		if(c_Opcje.sprawdz_karte())
		{
			c_Opcje.pokazInfoMenuWycieczka=true;
			Intent intent = new Intent(getApplicationContext(), c_act_menuWycieczki.class);			
			startActivityForResult(intent, 1111);
		}
		else
			Toast.makeText(getApplicationContext(), R.string.blad_karty_sciezki_punkt, Toast.LENGTH_SHORT).show(); 
    }     
    
    public void informacje()
    {
		Intent intent = new Intent(getApplicationContext(), c_act_info.class);			
		startActivityForResult(intent, 1111);	    	
    }
    
    public void wyjdz_z_programu()
    {
		Intent intent = new Intent();
		// zakoncz_program sets this apart from Back and Up, which send funkcja=nic; all of them
		// use result 1111.
		intent.putExtra("funkcja","zakoncz_program");
		setResult(1111, intent);
		finish();
    }        
}
