/*
 * Shows the object held in c_Opcje.wycieczkiOpcje.wycieczkaOgladana in one of two views, toggled
 * by two buttons: an HTML description page in a WebView, or a tabbed pager with one page per
 * point. The "show on map" button points c_Opcje.wycieczkiOpcje.wycieczka at the same object and
 * recalculates its points. If the route file is set but not yet loaded, the route is loaded in an
 * AsyncTask, and pokazNaMapieZakonczenie then chooses coordinates. Exits write those coordinates
 * into c_Opcje.mapaSzerokosc/mapaDlugosc where needed and finish with result code 1 and
 * "wyjdz"/"funkcja" extras telling the caller what to do next.
 */
package dalvenor.kamap.wycieczki.galeria;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Iterator;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap.sciezka.c_sciezka;
import dalvenor.kamap.wycieczki.c_wycieczkiOpcje;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_wycieczki_galeria extends AppCompatActivity {

	/**
	 * Reference to this activity, used by the inner AsyncTask as the Context for
	 * ProgressDialog.show.
	 */
	c_act_wycieczki_galeria ja;
	Button button_opis;
	Button button_zdjecia;
	Button button_pokaz;
	c_wycieczkiOpcje.c_wycieczka wycieczka;
    LinearLayout linearLayoutOpis;
    ViewPager viewPager;
    PagerSlidingTabStrip tabsStrip;
    /**
     * Index of the selected pager page, kept by the page-change listener; pokazNaMapieZakonczenie
     * reads it when the photo view is active.
     */
    int numerOgladanegoZdjecia=0;
    public ProgressDialog progressDialog;
    /**
     * Coordinates kept from pokazNaMapieZakonczenie until the dialog's OK handler copies them into
     * c_Opcje.
     */
    double pokazywana_szerokosc= 50.0;
    double pokazywana_dlugosc= 19.0;
/*
    onCreate

 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wycieczki_galeria);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		ja=this;
        // Runs before any static c_Opcje field is read below.
        new c_Opcje(getApplicationContext());//inicjacja opcji
        // startActivity does not finish this activity, so onCreate carries on and builds the
        // gallery behind the started screen.
        if(c_Opcje.odtwazanie_sprawdz_czy_odtwarzac())
        {//jesli jestesmy w trybie odtwarzania to przejdź do ekranu odtwarzania
            Intent i = new Intent(getApplicationContext(), c_act_odtwarzanie_widok.class);
            startActivity(i);

        }
        wycieczka=c_Opcje.wycieczkiOpcje.wycieczkaOgladana;
        // Distances are computed from the current map position before the points are sorted; the
        // pager and the map lookups both index punkty after this, so page numbers follow the
        // sorted order.
        c_Opcje.wycieczkiOpcje.wycieczkaOgladana.licz_odleglosc_punktow(c_Opcje.mapaSzerokosc,c_Opcje.mapaDlugosc);
        c_Opcje.wycieczkiOpcje.wycieczkaOgladana.sortuj_punkty_do_galerii();

        linearLayoutOpis= (LinearLayout) findViewById(R.id.linearLayoutOpis);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter reads wycieczkaOgladana.punkty live, so it must be attached after the sort
        // above.
        viewPager.setAdapter(new c_wycieczki_galeria_PagerAdapter(getSupportFragmentManager()));

        tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabsStrip.setViewPager(viewPager);
        tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i2) {}
            @Override
            public void onPageScrollStateChanged(int i) {}
            @Override
            public void onPageSelected(int i) {numerOgladanegoZdjecia = i;}
            });

        // The description is the starting view; the pager and tabs stay hidden until wlaczZdjecia
        // runs.
        viewPager.setVisibility(View.GONE);
        tabsStrip.setVisibility(View.GONE);
        numerOgladanegoZdjecia=0;

        button_opis = (Button)findViewById(R.id.button_opis);
        button_opis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                wlaczOpis();
			}});
        button_opis.setSelected(true);

        button_zdjecia = (Button)findViewById(R.id.button_zdjecia);
		button_zdjecia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                wlaczZdjecia();
			}});

		button_pokaz = (Button)findViewById(R.id.button_pokaz);
		button_pokaz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pokazNaMapie();
			}});

	WebView WebViewOpis = (WebView) findViewById(R.id.WebViewOpis);
    WebViewOpis.loadDataWithBaseURL("",to_html(wycieczka), "text/html", "utf-8", "");

        // otworz galerie na wskazanym punkcie
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle throws on getInt and is swallowed here. A missing key gives -1,
        // and any index outside 0..size-1 (e.g. 5 with 5 points) is ignored, so the screen opens
        // on the description.
        try
        {
            int punkt = extras.getInt("punkt", -1);
            if (c_Opcje.wycieczkiOpcje.wycieczkaOgladana.punkty.size() > punkt && punkt >= 0)
            {
                viewPager.setCurrentItem(punkt);
                wlaczZdjecia();
            }
        }catch(Throwable t){}

        // brak punktow - ukryj gorny pasek
        if(c_Opcje.wycieczkiOpcje.wycieczkaOgladana.punkty.size()==0){
            LinearLayout linearLayoutTop = (LinearLayout)findViewById(R.id.linearLayoutTop);
            linearLayoutTop.setVisibility(View.GONE);
        }

	}//onCreate
	
	/*
	 MENU GORA EKRANU
	*/
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_c_act_wycieczki, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar home arrow exits the same way as the back key.
		switch (item.getItemId()) {	
		case android.R.id.home:
        		wyjdz_cofnij();
            return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
/*
 ZDJECIA -- OPIS
 */
    void wlaczZdjecia()
    {
        viewPager.setVisibility(View.VISIBLE);
        tabsStrip.setVisibility(View.VISIBLE);
        linearLayoutOpis.setVisibility(View.GONE);
        button_opis.setSelected(false);
        button_zdjecia.setSelected(true);
    }
    void wlaczOpis()
    {
        viewPager.setVisibility(View.GONE);
        tabsStrip.setVisibility(View.GONE);
        linearLayoutOpis.setVisibility(View.VISIBLE);
        button_opis.setSelected(true);
        button_zdjecia.setSelected(false);
    }

/*
  to html
*/
    public String to_html(c_wycieczkiOpcje.c_wycieczka wycieczka)
    {
        String wynik="";
        try
        {
            wynik="<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<head>\n" +
                    "<meta charset=\"utf-16LE\">\n" +
                    "<meta name=\"viewport\" content=\"width=100%, initial-scale=1\" />\n" +
                    "</head>\n" +
                    "<body bgcolor=\"#e0e8e7\" >";
            //nazwa
            wynik=wynik+"\n<div style=\"margin-left: 0px; margin-right: 0px; margin-top: 0px;margin-bottom: 0px; padding: 8px; height: 23px; width: 97%; color: #efefef;position: fixed; top: 0px; left: 0px; background-color:#114e00;font-family: Calibri ;overflow:auto; text-align: center; font-size: large; \" ><b><center>"+wycieczka.nazwa+"</center></b></div><div style=\"height: 23px;\"></div>";
            //zdjecie tytułowe
            if (new File(wycieczka.zdjecieTytulowe).exists())
            {
                wynik=wynik+"\n<div style=\"margin_top: 0px; background-color:#e0e8e7;font-family: Calibri ; display:inline-block; padding-left: 0px; padding-right: 0px; padding-top:0px; padding-bottom:0px\" >";
                wynik=wynik+"\n<center><img src=\"file://"+wycieczka.zdjecieTytulowe+"\" style=\"width: auto;max-width: 100%; height: auto;\"  /></center></div>";
            }

            //krotki opis: typ, tagi, ocena, trudnosc, dlugosc
            String krotki_opis="";

            krotki_opis=krotki_opis+"<b>Wycieczka "+wycieczka.typ+" </b> ";
            // Each tag is appended with ", ", and the last two characters are cut off. Tags
            // {"a","b"} give " (a, b, ", which becomes " (a, b" and then " (a, b)".
            if(wycieczka.tagi.size()>0)
            {
                krotki_opis=krotki_opis+" (";
                Iterator<String> it = wycieczka.tagi.iterator();
                while( it.hasNext() )
                {
                    krotki_opis=krotki_opis+it.next()+", ";
                }
                krotki_opis=krotki_opis.substring(0, krotki_opis.length() - 2);
                krotki_opis=krotki_opis+")";
            }
            krotki_opis=krotki_opis+"<br><b>Ocena:</b> "+wycieczka.ocena+"/5";
            krotki_opis=krotki_opis+" ,<b>Trudność:</b> "+wycieczka.trudnosc;
            // Length appears only when the path sciezkaWycieczki exists; "#.#" keeps at most one
            // decimal, e.g. 12.345 -> "12.3" and 12.0 -> "12".
            if (new File(wycieczka.sciezkaWycieczki).exists()){krotki_opis=krotki_opis+",<br><b>Długość:</b> "+new DecimalFormat("#.#").format(wycieczka.dlugosc)+" km";}
            wynik=wynik+"\n<div style=\"margin-top: 1px;margin-bottom: 5px; padding: 5px; color: #222222; background-color:#fefefe;font-family: Calibri;font-size: medium; overflow:auto; border-style:solid; border-width: thin; border-color:#004f43;\" >"+krotki_opis+"</div>";

            wynik=wynik+"\n<div style=\"margin-top: 5px;margin-bottom: 0px; padding: 5px; color: #222222; background-color:#ccedcc;font-family: Calibri ;overflow:auto; border-style:solid; border-width: thin; border-color:#004f43; text-align: center;\" ><b>Opis</b></div>";
            //opis główny
            wynik=wynik+"\n<div style=\"margin-top: -1px;margin-bottom: 0px; padding: 5px; color: #222222; background-color:#fefefe;font-family: Calibri ;overflow:auto; border-style: solid; border-width: thin; border-color:#004f43;\" >"+wycieczka.opis;
            wynik=wynik+"<br><br><b>Data utworzenia: </b>"+wycieczka.dataWydania+"<br><b>Autor: </b>"+wycieczka.autor;
            wynik=wynik+"</div>";

            //wykres wysokosci
            String plik_wysokosci= wycieczka.sciezkaWycieczki+"wykres.png";
            if (new File(plik_wysokosci).exists())
            {
                // krotki_opis is reused here as a buffer for the chart markup, since its earlier
                // content is already in wynik.
                krotki_opis="\n<div style=\"margin_top: 10px; background-color:#ffffff;font-family: Calibri ; display:inline-block; padding-left: 0px; padding-right: 0px; padding-top:0px; padding-bottom:0px\" >";
                krotki_opis=krotki_opis+"\n<center><img src=\"file://"+plik_wysokosci+"\" style=\"width: auto;max-width: 100%; height: auto;\"  /></center></div>";
                wynik=wynik+"\n<div style=\"margin-top: 5px;margin-bottom: 5px; padding: 5px; color: #222222; background-color:#fefefe;font-family: Calibri;font-size: medium; overflow:auto; border-style:solid; border-width: thin; border-color:#004f43;\" >"+krotki_opis+"</div>";
            }

            wynik=wynik+"\n</body>\n</html>";
        }catch(Throwable t){wynik="";}
        return wynik;
    }
/*
	POKAZ NA MAPIE
*/
	public void pokazNaMapie()
	{
        c_Opcje.wycieczkiOpcje.wycieczka=c_Opcje.wycieczkiOpcje.wycieczkaOgladana;
        c_Opcje.wycieczkiOpcje.wycieczka.przeliczPunkty();
        if (c_Opcje.wycieczkiOpcje.wycieczka.plikSciezki.length() < 1)
        {//nie ma sciezki
            pokazNaMapieZakonczenie();
        }else
        {//jesli jest to sprawdzamy czy zaladowana
            if ((c_Opcje.wycieczkiOpcje.wycieczka.sciezka != null) && (c_Opcje.wycieczkiOpcje.wycieczka.sciezka.sciezka.size() != 0))
            {
                //zaladowana juz
                pokazNaMapieZakonczenie();
            }else
            {
                //nie załadowana
                Watek_asynchroniczny_zaladujtrase watek_asynchroniczny_badz=new Watek_asynchroniczny_zaladujtrase();
                watek_asynchroniczny_badz.execute("");
            }
        }


	}//pokazNaMapie

    public void pokazNaMapieZakonczenie()
    {
        double szerokosc_SS=0;
        double dlugosc_EW=0;
        boolean wyswietlMape = false;
        // okreslmy co chemy wyswietlic obecnie
        if(button_opis.isSelected())
        {//sciezka lub punkty wycieczki
            if ((c_Opcje.wycieczkiOpcje.wycieczka.sciezka!=null)&&(c_Opcje.wycieczkiOpcje.wycieczka.sciezka.widocznaNaMapie))
            {
                //pokaz sciezke
                Iterator<c_sciezka.punkt_sciezki> itr;
                itr = c_Opcje.wycieczkiOpcje.wycieczka.sciezka.sciezka.iterator();
                while (itr.hasNext())
                {
                    c_sciezka.punkt_sciezki punkt;
                    punkt = itr.next();

                    szerokosc_SS = punkt.szerokosc;
                    dlugosc_EW = punkt.dlugosc;

                    if (punkt.widoczny_na_danej_mapie)
                    {//jesli widoczny na mapie
                        wyswietlMape = true;
                        break;
                    }
                }
            } else
            {
                //pokaz punkty
                Iterator<c_wycieczkiOpcje.c_punkt_wycieczki> itr;
                itr = c_Opcje.wycieczkiOpcje.wycieczka.punkty.iterator();
                // Stops at the first trip point visible on the current map. If none is visible,
                // the coordinates of the last point are kept.
                while (itr.hasNext())
                {
                    c_wycieczkiOpcje.c_punkt_wycieczki punkt;
                    punkt = itr.next();
                    szerokosc_SS = punkt.szerokosc;
                    dlugosc_EW = punkt.dlugosc;
                    if (punkt.widocznyNaMapie)
                    {//jesli widoczny na mapie
                        wyswietlMape = true;
                        break;
                    }
                }
            }
        }else
        {
            //punkty
            if(c_Opcje.wycieczkiOpcje.wycieczka.punkty.size()>numerOgladanegoZdjecia)
            {
                c_wycieczkiOpcje.c_punkt_wycieczki punkt;
                punkt =  c_Opcje.wycieczkiOpcje.wycieczka.punkty.get(numerOgladanegoZdjecia);
                szerokosc_SS = punkt.szerokosc;
                dlugosc_EW= punkt.dlugosc;

                if (punkt.widocznyNaMapie)
                {//jesli widoczny na mapie
                    wyswietlMape=true;
                }
            }
        }
        // i teraz pokazmy
        if(wyswietlMape)
        {//jesli marker lub sciezka istnieje
            c_Opcje.mapaSzerokosc=szerokosc_SS;
            c_Opcje.mapaDlugosc=dlugosc_EW;
            wyjdz_kamap(false);
        }else
        {
            pokazywana_szerokosc=szerokosc_SS;
            pokazywana_dlugosc=dlugosc_EW;
            // Fails when latitude is outside 48.81209–55.1145 or longitude outside 14.01–24.8283.
            // For example, 0,0 (nothing found) shows the toast, while 52.2,21.0 opens the dialog.
            if( ((pokazywana_szerokosc>55.1145)||(pokazywana_szerokosc<48.81209)) || ((pokazywana_dlugosc<14.01)||(pokazywana_dlugosc>24.8283)))
            {//poza obszarem mapy Polski
                Toast.makeText(getApplicationContext(),R.string.wycieczki_galeria_widocznosc, Toast.LENGTH_LONG).show();
            }else
            {//w obszarze mapy Polski
                dialogWycieczkaPozaMapa();
            }
        }

    }
    /**
     * True when the route is visible on the current map or the points-visible flag of
     * c_Opcje.wycieczkiOpcje.wycieczka is set.
     */
    boolean obecnoscWycieczkiNaMapie()
    {
		return (((c_Opcje.wycieczkiOpcje.wycieczka.sciezka!=null)&&(c_Opcje.wycieczkiOpcje.wycieczka.sciezka.widocznaNaMapie))||(c_Opcje.wycieczkiOpcje.wycieczka.punktyWidoczneNaMapie));
    }

	/**
	 * OK stores pokazywana_szerokosc/dlugosc into c_Opcje and exits with funkcja
	 * "pokaz_punkt_mapa_polski"; cancel only dismisses and leaves the activity open.
	 */
	void dialogWycieczkaPozaMapa()
	{
        Dialog dialog = new Dialog(this,R.style.KZAlertDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.color_dialog_becgroud)));
		dialog.setContentView(R.layout.dialog_2b);
        dialog.setCancelable(true);
        LinearLayout LinearLayout_temat=(LinearLayout) dialog.findViewById(R.id.LinearLayout_temat);
        TextView wiadomość = (TextView) dialog.findViewById(R.id.TextView_wiadomosc);
        wiadomość.setText(R.string.wycieczki_galeria_widocznosc_elementu);
        ImageView img = (ImageView)dialog.findViewById(R.id.ImageView_icon);

        Button button_left = (Button)dialog.findViewById(R.id.button_left);
        button_left.setText(R.string.ok);
		button_left.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v)
        {
		    dialog.dismiss();
            c_Opcje.mapaSzerokosc=pokazywana_szerokosc;
            c_Opcje.mapaDlugosc=pokazywana_dlugosc;
			wyjdz_kamap(true);
		}});


        Button button_right = (Button)dialog.findViewById(R.id.button_right);
        button_right.setText(R.string.anuluj);
        button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }});
        dialog.show();
        // The icon and title row of the shared dialog_2b layout are hidden because this message
        // uses neither.
        img.setVisibility(View.GONE);
        LinearLayout_temat.setVisibility(View.GONE);
	}//dialogWycieczkaPozaMapa
	
	/**
	 * onPreExecute fixes the orientation and shows the progress dialog on the UI thread.
	 * onPostExecute restores free orientation, dismisses progressDialog and continues to
	 * pokazNaMapieZakonczenie. Fixing the orientation keeps a rotation from recreating the
	 * activity while progressDialog belongs to this instance.
	 */
	private class Watek_asynchroniczny_zaladujtrase extends AsyncTask<String, Void, String>
	{
		boolean rezultat = false;
		@Override
		protected String doInBackground(String... params)
		{
            rezultat=true;
            // The route load runs off the UI thread; this method returns nothing useful, and
            // onPostExecute reads the loaded sciezka through c_Opcje.
            c_Opcje.wycieczkiOpcje.wycieczka.zaladujTrase();
			return null;
		}

		@Override
		protected void onPreExecute()
		{
            stopOrientation();
			progressDialog = ProgressDialog.show(ja, "", "Wczytuję...");
		}

		@Override
		protected void onPostExecute(String result)
		{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

			progressDialog.dismiss();
            pokazNaMapieZakonczenie();
		}
	}

    /**
     * Turns the current configuration orientation plus display rotation into a fixed requested
     * orientation. Portrait with ROTATION_180 gives reverse portrait, and landscape with
     * ROTATION_270 gives reverse landscape.
     */
    private void stopOrientation()
    {
        int orientation = this.getResources().getConfiguration().orientation;
        int rotation = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();

        if (orientation == getResources().getConfiguration().ORIENTATION_PORTRAIT)
        {
            if ((rotation == Surface.ROTATION_0)||(rotation== Surface.ROTATION_270))
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        } else
        {
            if ((rotation == Surface.ROTATION_90)||(rotation== Surface.ROTATION_0))
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }
    }//stopOrientation

/*
	 * ZWROTNA WYJSCIE
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only request 1111 is handled. If the child returned "wyjdz"="tak", that exit is passed
		// up with the child's funkcja, or "nic" if it has none. Null data throws and takes the
		// catch path, which also exits with "tak"/"nic".
		switch(requestCode){
		case 1111:
    		try
    		{
    		String wyjdz = data.getStringExtra("wyjdz");
	   		if (wyjdz != null)
	   		{
	   		if (wyjdz.compareTo("tak") == 0)
	   		 {  
	    		Intent dane = new Intent();
				dane.putExtra("wyjdz", "tak");
			    String funkcja = data.getStringExtra("funkcja");
			    if (funkcja != null)
					dane.putExtra("funkcja", funkcja);
				else
				dane.putExtra("funkcja", "nic");	
				setResult(1,dane);
		    	finish(); //WYJDZ WSZYSTKO JEST OK
	   		 }
	   		}
    		}catch(Throwable t){Intent dane = new Intent(); dane.putExtra("wyjdz", "tak"); dane.putExtra("funkcja", "nic"); setResult(1,dane); finish(); }
    		break;
		}
	
	}
	
/*
 * OBSLUGA JEZELI PRZECHODZIMY DO NOWEJ ACTIVITY I WRACAMY
 */

	@Override
	protected void onResume()
	{
        // GPS is started on resume and stopped on pause, so it runs only while this screen is in
        // front.
        c_Opcje.gpsOpcje.startGPSTymczasowo();
		super.onResume();
	}//onResume

	@Override
	protected void onPause()
	{
        c_Opcje.gpsOpcje.stopGPSTymczasowo();
		super.onPause();
	}//onPause
	
/*
 * GUZIK TYLNY WYJSCIA
 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // wyjdz_cofnij already calls finish(), and the key is still passed to super afterwards;
	    // other keys reach only super.
	    switch (keyCode)
	    {
	        case KeyEvent.KEYCODE_BACK:
	        	wyjdz_cofnij();
	    }
	    return super.onKeyDown(keyCode, event);
	}

	/*
	 ZAKONCZENIE ACTIVITY
	*/

	void wyjdz_kamap(boolean opcja) {
			Intent dane = new Intent();
			dane.putExtra("wyjdz", "tak");
            if(!opcja) {
                dane.putExtra("funkcja", "pokaz_punkt");
            }
            else {
                dane.putExtra("funkcja", "pokaz_punkt_mapa_polski");
            }
			setResult(1, dane);
			finish();
	}
	
	void wyjdz() {
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "tak");
		dane.putExtra("funkcja", "nic");
		setResult(1, dane);
		finish();
	}
	
	/**
	 * Differs from wyjdz only in "wyjdz"="nie", which the onActivityResult logic above would not
	 * pass further up.
	 */
	void wyjdz_cofnij() {
		Intent dane = new Intent();
		dane.putExtra("wyjdz", "nie");
		dane.putExtra("funkcja", "nic");
		setResult(1, dane);
		finish();
	}

}//c_act_wycieczki_galeria
