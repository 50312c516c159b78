/*
 * Shows the description of the place or trip currently selected in the shared c_Opcje.miejsca
 * state and lets the user act on it. On creation, and each time the left or right button steps
 * through miejsca_lista_sortowana, the description file is read, byte-swapped, wrapped into an
 * HTML page, written next to the source file and loaded into the WebView. The buttons either
 * centre the map on the item or, for trips, turn the trail into the active GPS route through a
 * confirmation dialog and a background task. Every exit path finishes with result code 1 and
 * "wyjdz"/"funkcja" extras that tell the calling screen what to do next. Static state in c_Opcje
 * (selection, trail lists, map centre, route) is read and written throughout, and GPS is started
 * and stopped with onResume/onPause.
 */
package dalvenor.kamap.miejsca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap.sciezka.c_sciezka;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_miesca_opis_miesca extends Activity {
	/**
	 * Copy of c_Opcje.miejsca.wybrane_miejsce taken in zaladuj_widok_opisu; every button handler
	 * and both background tasks act on this field, so it has to be refreshed whenever the shared
	 * selection changes.
	 */
	c_miejsca.c_miejsce miesce_wybrane;
	/**
	 * Directory prefix from c_Opcje.miejsca.katalog; file names are appended to it directly, with
	 * no separator added.
	 */
	String katalog;
	WebView WebView_text;
	public ProgressDialog progressDialog;
	Button button_nawiguj, button_lewa, button_prawa;
	LinearLayout linearLayout_button_lewa, linearLayout_button_prawa;
	c_act_miesca_opis_miesca ja;			// jestem ja
	/**
	 * Path of the generated HTML file now shown; each load overwrites it, so onDestroy removes
	 * only the file of the last entry viewed.
	 */
	String plik_zaladowany="";
	
	@Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);

        setContentView(R.layout.miesca_miesce_opis);

        //--- sprawdz, czy nalezy wyswietlac ten ekran, czy wlaczyc odtwarzanie
        
        new c_Opcje(this.getApplicationContext());	// na wszelki wypadek ladowanie opcji
        // The playback screen is started on top, but the setup below still runs, so this activity
        // stays underneath it.
        if (c_Opcje.odtwazanie_sprawdz_czy_odtwarzac())					// sprawdzenie, czy uruchomic odtwarzanie
        {
        	startActivity(new Intent(this.getApplicationContext(), c_act_odtwarzanie_widok.class));
        }

		//--- guziki 
        
        linearLayout_button_prawa = (LinearLayout)this.findViewById(R.id.linearLayout_button_prawa);
        linearLayout_button_lewa = (LinearLayout)this.findViewById(R.id.linearLayout_button_lewa);
        button_nawiguj = (Button)this.findViewById(R.id.button_nawiguj);
        
		//--- zaladuj wybrany widok 

		ja=this;
        
        // When nothing is selected zaladuj_widok_opisu finishes the activity and WebView_text
        // stays null, so the early return skips wiring buttons on a screen that is already
        // closing.
        zaladuj_widok_opisu(); 
        if (WebView_text==null)
        	return;
        // Zoom settings are applied once; later entries reuse the same WebView, so they persist
        // when stepping left or right.
        WebSettings webSettings = WebView_text.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        
	    Button button_pokaz_kamap=(Button)this.findViewById(R.id.button_pokaz_kamap);
	    button_pokaz_kamap.setOnClickListener(new View.OnClickListener() 
	    {
	        public void onClick(View v) 
	        {
	        	pokaz_na_mapie();		// zaladuj widok mapy
	        }});   
        // prawa
	    
	    button_prawa=(Button)this.findViewById(R.id.button_prawa);
	    button_prawa.setOnClickListener(new View.OnClickListener() 
	    {
	        public void onClick(View v) 
	        {
				zaladaj_nastepny_prawa();
	        }
	        });
	    // lewa
	    
	    button_lewa=(Button)this.findViewById(R.id.button_lewa);
	    button_lewa.setOnClickListener(new View.OnClickListener() 
	    {
	        public void onClick(View v) 
	        {
				zaladaj_nastepny_lewa();
	        }
	        });
	    
	    // nawiguj

	    button_nawiguj=(Button)this.findViewById(R.id.button_nawiguj);
	    button_nawiguj.setOnClickListener(new View.OnClickListener() 
	    {
	        public void onClick(View v) 
	        {
	        	dialog_przypisz_szlak();
	        }
	        });
	    
	    // Called last because it needs both button layouts, the navigate button and miesce_wybrane
	    // to be set.
	    ustaw_widocznosc_guzikow();
    }

//**************************************************************************************************************
// wylacz wyswietlanie kontrolerek powiekszenia dla webview
//**************************************************************************************************************

    public void setZoomControlGone(View view) 
    {
        Class classType;
        Field ZoomControllF;
        try {
			classType = WebView.class;
	        // Reflection replaces WebView's private zoom-controller field with a controller whose
	        // zoom controls are hidden. If the field does not exist on the running platform,
	        // NoSuchFieldException is caught and printed and the WebView keeps its own controller.
	        ZoomControllF = classType.getDeclaredField("mZoomButtonsController");
	        ZoomControllF.setAccessible(true);
	        ZoomButtonsController zoomCont = new ZoomButtonsController(view);

	        zoomCont.getZoomControls().setVisibility(View.GONE);
	        try {
	            ZoomControllF.set(view, zoomCont);
	        } catch (IllegalArgumentException e) {
	        	e.printStackTrace();
	        } catch (IllegalAccessException e) {
	        	e.printStackTrace();
	        }
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchFieldException e1) 
		{
			e1.printStackTrace();
		}

	}    

//**************************************************************************************************************
//--- zaladuj wybrany widok opisu
//**************************************************************************************************************

	void zaladuj_widok_opisu()
	{
    	miesce_wybrane=c_Opcje.miejsca.wybrane_miejsce;
    	// With no selection the screen closes through wyjdz, which reports "wyjdz"="tak" so the
    	// caller leaves as well.
    	if (miesce_wybrane==null)
    	{
    		wyjdz();
    	}
    	else
    	{
        	katalog=c_Opcje.miejsca.katalog;		// ustal aktualny katalog

            WebView_text=(WebView)c_act_miesca_opis_miesca.this.findViewById(R.id.webView1);
            
            try
            {
    			// Failures here are swallowed; czytaj_plik_opisu already returns "" on its own
    			// errors, and the WebView is given whatever path came back.
    			plik_zaladowany=czytaj_plik_opisu(katalog);									// zaladuj plik z opisem
    			WebView_text.loadUrl("file://"+plik_zaladowany);
            }
            catch (Throwable t)
            {}
    	}
		
	}
	
//**************************************************************************************************************
// pobierz plik opisu miejsca, przekonwertuj na html i zapisz obok jako plik .html
//**************************************************************************************************************

	String czytaj_plik_opisu(String katalog)
	{
		String  plik_wynikowy="", sciezka_opisu="", opis="";
		
  		// The whole file is read into memory at once; its length is cast to int for the array
  		// size.
  		sciezka_opisu=katalog+miesce_wybrane.plik_opisu;				// start
 
  		try
  		{
	  		File plik=new File(sciezka_opisu);
	        byte[] dane = new byte[(int) plik.length()];
	        DataInputStream dis = new DataInputStream(new FileInputStream(plik));
	        dis.readFully(dane);
	        dis.close();
	        
	        // zamien miejscami bajty w kazdej parze
	        byte[] bytes2 = new byte[dane.length];
	        int ii=0;
	        // Swaps each byte pair, e.g. 00 41 becomes 41 00, which decodes below as the single
	        // UTF-16LE character 'A', so in effect the file is read as big-endian UTF-16. An odd
	        // length makes the write at ii+1 for the last byte go past the array; the exception is
	        // swallowed below and "" is returned.
	        for (byte b : dane)
	        {
	        	if ((ii%2)==0)
	        		bytes2[ii+1]=b;
	        	else
	        		bytes2[ii-1]=b;
	        	
	        	ii++;
	        }
	        
	        opis=new String(bytes2, "UTF-16LE");
	        opis=to_html(opis);		// konwertuj na html

			//--- zapisz do pliku tymczasowego
			
        	plik_wynikowy = sciezka_opisu.replace(".kmo",".html");		// zmien rozszerzenie pliku
        	if (plik_wynikowy.equals(sciezka_opisu))
        		plik_wynikowy = sciezka_opisu+".html";
        	File myFile = new File(plik_wynikowy);
        	// Deleting then creating gives a fresh empty file; the writer uses the platform
        	// default charset.
        	myFile.delete();		// jeśli istnieje to skasuj go
        	myFile.createNewFile();
        	FileOutputStream fOut = new FileOutputStream(myFile);
        	OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
        	myOutWriter.append(opis);
        	myOutWriter.close();
        	fOut.close();

  		}
  		catch(Throwable t)
  		{
  		}
		
		// A failure before the output name is chosen returns ""; a failure while writing returns
		// the path of a possibly partial file.
		return(plik_wynikowy);
	}
	
//**************************************************************************************************************
//--- konwertuj tekst KMO na html
//**************************************************************************************************************

public String to_html(String opis)		
{
	String wynik, s_pom, krotki_opis;
	String katalog1=this.katalog;

try
{
	
	// startuj tworzenie pliku html
    
    wynik="<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-16LE\">\n<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />\n</head>\n<body bgcolor=\"#fffbf0\" >";

    // wstaw nazwe miejsca

    if (miesce_wybrane.typ==0)
    	s_pom="Miejsce: ";
	else
		s_pom="Wycieczka: ";
	
    wynik+="\n<div style=\"margin-top: 8px;margin-bottom: 0px; padding: 5px; color: #efefef; background-color:#003f6f;font-family: Calibri ;overflow:auto; text-align: center; font-size: large; \" >"+
    		"<b>"+s_pom+miesce_wybrane.nazwa+"</b></div>";

    // wstaw grafiki

    for (String poz : miesce_wybrane.obrazki) 
    {
    	// Keeps only the text after the first '/', e.g. "img/a.jpg" becomes "a.jpg", so the
    	// relative src resolves in the same directory as the generated HTML file; with no '/'
    	// indexOf gives -1, start index 0, and the name stays whole.
    	poz=poz.substring(poz.indexOf("/")+1, poz.length());   	// usun sciezke, zeby bralo wszystkie w tym samym katalogu
    	
    	wynik+="\n<div style=\"margin_top: 5px; background-color:#ededed;font-family: Calibri ; padding-left: 5px; padding-right: 5px; padding-top:3px; padding-bottom:3px\" >";
    	
    	wynik+="\n"+"<center><img src='"+poz+" 'style=\"width: auto;max-width: 100%; height: auto;\"  /></center></div>";
    }
    
    // wypisz krotki opis pod obrazkiem     

    if (miesce_wybrane.typ==0)
    	s_pom="";
	else
		s_pom="";
    
	krotki_opis="";
	
	if (miesce_wybrane.typ==0)
    	krotki_opis+="<b>Rodzaj:</b> "+c_Opcje.miejsca.rodzaje[miesce_wybrane.rodzaj];
    if (miesce_wybrane.typ==0)
    	{
    		if (miesce_wybrane.podrodzaj.size()>0)
    		{
    			krotki_opis+=" (";
    			for (String tag : miesce_wybrane.podrodzaj) 
    				krotki_opis+=tag+", ";
    			// Drops the trailing ", ": tags a and b build " (a, b, ", trimmed to " (a, b)".
    			krotki_opis=krotki_opis.substring(0, krotki_opis.length()-2)+")";
    		}
    	}
    else    //--- jesli szlak to dopisz tagi
    {
		// For trips the tag line appears only with two or more tags, so a single tag is left out
		// and the summary then starts with the <br> of the distance line.
		if (miesce_wybrane.podrodzaj.size()>1) 
		{
			krotki_opis+="<b>Rodzaj:</b> ";
			for (String tag : miesce_wybrane.podrodzaj) 
				krotki_opis+=tag+", ";
			krotki_opis=krotki_opis.substring(0, krotki_opis.length()-2);
		}
    }    	
     
    // Distance and, for trips, the length in metres go through the entry's own odledlosc_string
    // formatter.
    krotki_opis+="<br><b>Odległość:</b> "+miesce_wybrane.odledlosc_string(miesce_wybrane.odleglosc);
                	
    if (miesce_wybrane.typ==1)
		krotki_opis+="<br><b>Długość:</b> "+miesce_wybrane.odledlosc_string(miesce_wybrane.dlugosc_w_metrach);
                	
    wynik+="\n<div style=\"margin-top: 5px;margin-bottom: 5px; padding: 5px; color: #222222; background-color:#fefefe;font-family: Calibri;font-size: medium; overflow:auto; border-style:solid solid solid solid; border-width: thin; border-color:#aaaaaa;\" >"+krotki_opis+"</div>";
    
    // opis miejsca     

    wynik+="\n<div style=\"margin-top: 5px;margin-bottom: 0px; padding: 5px; color: #222222; background-color:#eeeeee;font-family: Calibri ;overflow:auto; border-style:solid; border-width: thin; border-color:#aaaaaa; text-align: center;\" ><b>Opis "+s_pom+"</b></div>";
    wynik+="\n<div style=\"margin-top: 0px;margin-bottom: 0px; padding: 5px; color: #222222; background-color:#fefefe;font-family: Calibri ;overflow:auto; border-style:none solid solid solid; border-width: thin; border-color:#aaaaaa;\" >"+opis+"</div>";

    wynik+="\n</body>\n</html>";
}
catch (Throwable t)
{
	// Any failure, such as a null tag list or name, yields an empty page rather than partial HTML.
	wynik="";
}

    return(wynik);

}
	
//**************************************************************************************************************
// zaladuj nastepny opis miejsca w prawo
//**************************************************************************************************************

void zaladaj_nastepny_prawa()
{
	boolean wybrany;
	int k=0;
	wybrany=false;
	
	// ustal indeks wybranego miejsca w liscie miejsc

	for (int i=0; i<c_Opcje.miejsca.miejsca_lista_sortowana.size(); i++) 
	{
	    // Finds miesce_wybrane in the sorted list by equals; k advances together with i, so after
	    // a match it holds the index, and without a match wybrany stays false and nothing changes.
	    if ( c_Opcje.miejsca.miejsca_lista_sortowana.get(k).equals( miesce_wybrane )) 
	    {
	    	wybrany=true;
	    	break;
	    }
	    k++; 
	}
	
	if (wybrany)
	{
		if (k<c_Opcje.miejsca.miejsca_lista_sortowana.size()-1)
		{
	    	// The shared selection is written first because zaladuj_widok_opisu reads it back into
	    	// miesce_wybrane. Example: with 5 entries and the current one at index 4, k<4 fails
	    	// and the step does nothing; the right button is hidden in that case anyway.
	    	c_Opcje.miejsca.wybrane_miejsce=c_Opcje.miejsca.miejsca_lista_sortowana.get(k+1);
    		zaladuj_widok_opisu();
    		ustaw_widocznosc_guzikow();
    		// Clearing the WebView history keeps the back key, handled in onKeyDown, from
    		// returning to the previous entry's page instead of closing the screen.
    		czyscHistorie();
		}
	}
}
    
//**************************************************************************************************************
// zaladuj poprzednie miejsce na liscie
//**************************************************************************************************************

void zaladaj_nastepny_lewa()
{
	// Mirror of the right step: at index 0 nothing happens. Here any exception is swallowed,
	// unlike in the right step.
	try
	{
	boolean wybrany;
	int k=0;
	wybrany=false;
	
	// ustal indeks wybranego miejsca w liscie miejsc

	for (int i=0; i<c_Opcje.miejsca.miejsca_lista_sortowana.size(); i++) 
	{
	    if ( c_Opcje.miejsca.miejsca_lista_sortowana.get(k).equals( miesce_wybrane )) 
	    {
	    	wybrany=true;
	    	break;
	    }
	    k++; 
	}
	
	if (wybrany)
	{
		if (k>0)
		{
	    	c_Opcje.miejsca.wybrane_miejsce=c_Opcje.miejsca.miejsca_lista_sortowana.get(k-1);
    		zaladuj_widok_opisu();
    		ustaw_widocznosc_guzikow();
    		czyscHistorie();
		}
	}
	}
	
	catch(Throwable t)
	{}
}

//**************************************************************************************************************
// wlacz / wylacz guziki
//**************************************************************************************************************

    void ustaw_widocznosc_guzikow()
    {
		try
		{
		boolean wybrany;
		int k=0;
		wybrany=false;
		
		// ustal indeks wybranego miejsca w liscie miejsc

		for (int i=0; i<c_Opcje.miejsca.miejsca_lista_sortowana.size(); i++) 
		{
		    if ( c_Opcje.miejsca.miejsca_lista_sortowana.get(k).equals( miesce_wybrane )) 
		    {
		    	wybrany=true;
		    	break;
		    }
		    k++; 
		}

		// wlacz prawy guzik

		if ((wybrany) && (k==c_Opcje.miejsca.miejsca_lista_sortowana.size()-1))
				linearLayout_button_prawa.setVisibility(View.INVISIBLE);
			else
				linearLayout_button_prawa.setVisibility(View.VISIBLE);
	
		// wlacz lewy guzik

		if ((wybrany) && (k==0))
    		linearLayout_button_lewa.setVisibility(View.INVISIBLE);
    	else
    		linearLayout_button_lewa.setVisibility(View.VISIBLE);
		
		// wlacz guzik nawiguj

		if (miesce_wybrane.typ==0)
    		button_nawiguj.setVisibility(View.GONE);
    	else
    		button_nawiguj.setVisibility(View.VISIBLE);
    	
		}
		
		
		catch(Throwable t)
		{}
    }
    
//**************************************************************************************************************
// czysc historie surfowania w przegladarce
//**************************************************************************************************************

    private Handler handler= new Handler();
    
    public void czyscHistorie() 
    {
    	 
        // The clear is posted to the main thread with a 10 ms delay, so it runs after the loadUrl
        // just issued rather than inside the current click handler.
        Runnable r = new Runnable() {
                    @Override
                    public void run() 
                    {
                    	try		//  co gdyby WebView znikla?!!
                    	{
                        WebView_text.clearHistory();
                    	}
                    	catch (Throwable t)
                    	{}
                    }
        };
        handler.postDelayed(r, 10);
    }
    


	//**************************************************************************************************************
    // przypisz do trasy szlak
	//**************************************************************************************************************	

		public void przypisz_szlak_do_trasy()		// przypisz dany szlak do trasy
		{
			try
			{
			// A fresh route object is built each time, its temp file deleted and an empty path
			// started, so the trail replaces any previous route instead of being appended to it;
			// the route is marked as not reversed.
			c_Opcje.gpsOpcje.trasa=new c_sciezka("road/", "droga1", this.getApplicationContext());
			c_Opcje.gpsOpcje.trasa.skasujTemp();
			c_Opcje.gpsOpcje.trasa.brakPlikuTemp=true;
			c_Opcje.gpsOpcje.trasa.NowaSciezka();			// zainicjuj nowa sciezke
			c_Opcje.gpsOpcje.odwrocona_trasa=false;

			// 	zaladuj szlak
			
			miesce_wybrane.zaladujTrase();
			
			// przywiazanie punktow szlaku do trasy
			
			for (c_sciezka.punkt_sciezki punkt : miesce_wybrane.trasa.sciezka)
			{
				// zaladujTrase filled miesce_wybrane.trasa; each of its points is copied into the
				// new route with its coordinates, position and recording time.
				c_Opcje.gpsOpcje.trasa.DodajZapisz(punkt.dlugosc, punkt.szerokosc, punkt.wysokosc, punkt.polozenie_X, punkt.polozenie_Y, punkt.czas_rejestracji);
			}
			}
			catch  (Throwable t)
			{
				// Wrapping the failure passes it to the caller; the route task's doInBackground
				// catches it and sets the failure message.
				throw new RuntimeException(t);
			}
			
		}
		
	    //**************************************************************************************************************
	    // dopytaj, czy szlak zaladowac
	    //**************************************************************************************************************	
		
	    private void dialog_przypisz_szlak()
	    {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
	    	// The dialog cannot be dismissed by back or outside taps, so one of its two buttons
	    	// has to be chosen.
	    	builder.setMessage("Po zatwierdzeniu wycieczka stanie się trasą ."+
	    			"\n\nBędzie możliwe nawigowanie po trasie i korzystanie z opcji menu Trasy.")
	    	       .setCancelable(false)
	    	       .setPositiveButton(R.string.dalej, new DialogInterface.OnClickListener() 
	    	       {	// co zrobic, gdy nacisnieto "ok"
	    	           public void onClick(DialogInterface dialog, int id) 
	    	           {
	    	        	   try
	    	        	   {
		    	        	// Confirm starts the route task, whose onPreExecute shows the progress
		    	        	// dialog, and the confirmation dialog is closed right after.
		    	        	new Watek_asynchroniczny_trasa().execute( ""); 		// przypisz szlak do trasy
	    	        	   
		    	        	dialog.cancel();
	    	        	   }
	    	        	   catch (Throwable t)
	    	        	   {}
	    	           }

	    	           
	    	       });
	    	builder.setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener() 
	    	{	// co zrobic, gdy anulowano
	    	           public void onClick(DialogInterface dialog, int id) 
	    	           {
	    	                dialog.cancel();
	    	           }
	    	       });

	    	AlertDialog alert = builder.create();
	    	alert.show();
	    }
	    
	    //**************************************************************************************************************
	    // zamien szlak na trase w watku asynchronicznym
	    //**************************************************************************************************************
	    
	    private class Watek_asynchroniczny_trasa extends  AsyncTask<String, Void, String>
	    {
	    	String wynik;
	     /**
	      * Runs off the UI thread and writes the shared c_Opcje route, lists and map centre. The
	      * trail is taken off the displayed and marked lists because it is now shown as the route.
	      */
	     protected String doInBackground(String... params) 
	     {
	    	 try
	    	 {

	    		 
	    		 // szlak staje się trasą

					przypisz_szlak_do_trasy();

					// szlak znika z ekranu mapy

        			c_Opcje.miejsca.miejsca_lista_wyswietlane_szlaki.remove(miesce_wybrane);
        			c_Opcje.miejsca.miejsca_lista_zaznaczone.remove(miesce_wybrane);        			

        			// ustaw kurs na początek szlaku
        			
        			c_Opcje.mapaSzerokosc=miesce_wybrane.l_szer.get(0);
            		c_Opcje.mapaDlugosc=miesce_wybrane.l_dl.get(0);

	     		 return( null);
	    	 }
	    	 catch (Throwable t)
	    	 {
	    		 wynik="Nie udało się wczytać trasy.";
	    		 return( null);
	    	 }
	     }
	     /**
	      * Always finishes with "pokaz_punkt", also after a failure, so the caller goes back to
	      * the map.
	      */
	     protected void onPostExecute(String result) {
	           stopOrientation();
	           progressDialog.dismiss();
	           
	           // wynik is set only when the background step failed, so the toast then reports it.
	           if (wynik!=null)
	        	   Toast.makeText(getApplicationContext(),wynik, 2000).show();

	           wyjdz_kamap();		// uruchom wyświetlanie mapy
	     }
	     /**
	      * Orientation is locked before the dialog appears, so a rotation cannot recreate the
	      * activity while the task still refers to it and to progressDialog.
	      */
	     protected void onPreExecute() {
	           stopOrientation();
	           progressDialog = ProgressDialog.show(c_act_miesca_opis_miesca.this,"" ,"Wczytuję trasę. Proszę czekać...");
	     }
	     protected void onProgressUpdate(Void... values) {
	     }
	    }
	    
	    //**************************************************************************************************************
	    // uruchom wyświetlanie szlakow (oraz zarejestrowanych miejsc i wybranego miejsca)
		//--- startuj wątek asynchroniczny
	    //**************************************************************************************************************

		 private class Watek_asynchroniczny extends  AsyncTask<String, Void, String>
		 {
		    	String wynik;
		     /**
		      * Adds the trail to the displayed-trail list only if no equal entry is there yet, so
		      * repeated visits do not duplicate it, then loads its points for drawing.
		      */
		     protected String doInBackground(String... params) 
		     {
		    	 boolean wystepuje;
		    	 try
		    	 {
		    		 wystepuje=false;
		    		 
		    		// jeśli zaznaczony jest szlak to dodaj go do wyświetlanych szlakow

	        		for (c_miejsca.c_miejsce miejsce : c_Opcje.miejsca.miejsca_lista_wyswietlane_szlaki) 
	        		{
	        		    if ( miejsce.equals( miesce_wybrane )) 
	        		    {
	        		    	wystepuje=true;
	        		    	break;
	        		    }
	        		}
	        		if (!wystepuje)
	        			c_Opcje.miejsca.miejsca_lista_wyswietlane_szlaki.add(miesce_wybrane);
	        		
		    		
		    		// 	zaladuj szlak
	        		miesce_wybrane.zaladujTrase();

		    		 return( null);
		    	 }
		    	 catch (Throwable t)
		    	 {
		    		 wynik=null;
		    		 return( null);
		    	 }
		     }
		     /**
		      * Same ending as the route task: dismiss the progress dialog and finish towards the
		      * map.
		      */
		     protected void onPostExecute(String result) {
		           stopOrientation();
		           progressDialog.dismiss();
		           
		           if (wynik!=null)
		        	   Toast.makeText(getApplicationContext(),wynik, 2000).show();

		           wyjdz_kamap();		// uruchom wyświetlanie mapy
		     }
		     protected void onPreExecute() {
		           stopOrientation();
		           progressDialog = ProgressDialog.show(c_act_miesca_opis_miesca.this,"" ,"Wczytuję szlak. Proszę czekać...");
		     }
		     protected void onProgressUpdate(Void... values) 
		     {
		     }

		 }
		    
	
//**************************************************************************************************************
	// wyswietlanie wybranego miejsca na mapie
//**************************************************************************************************************
	
	public void pokaz_na_mapie()		
	{
		try
		{
		// Places centre the map on their own coordinates and exit at once; trips centre on their
		// last point when they have one, then exit from the task's onPostExecute once the trail is
		// loaded.
		if (miesce_wybrane.typ==0)
		{
			c_Opcje.mapaSzerokosc=miesce_wybrane.szerokosc; 
			c_Opcje.mapaDlugosc=miesce_wybrane.dlugosc; 
			
			// 	wyjdz i pokaz na mapie
			
			wyjdz_kamap();
		}
		else
		{
			//--- wyslij do mapy pozycje ostatniego punktu na trasie

			if (miesce_wybrane.l_szer.size()>0)
			{
				c_Opcje.mapaSzerokosc=miesce_wybrane.l_szer.get(miesce_wybrane.l_szer.size()-1);
				c_Opcje.mapaDlugosc=miesce_wybrane.l_dl.get(miesce_wybrane.l_dl.size()-1);
			}

			//--- dodaj biezacy szlak do listy szlakow podgladanych
			
			new Watek_asynchroniczny().execute( ""); 		// uruchom wyświetlanie szlakow (oraz zarejestrowanych miejsc i wybranego miejsca)
		}
		}
		catch (Throwable t)
		{}
	}
    
//**************************************************************************************************************
	// zablokuj biezaca orientacje ekranu
//**************************************************************************************************************
    
    private void stopOrientation() 
    {
        // Configuration orientation and display rotation together choose the fixed orientation
        // matching the current screen. Example: portrait with rotation 180 locks REVERSE_PORTRAIT;
        // landscape with rotation 270 locks REVERSE_LANDSCAPE.
        final int orientation = getResources().getConfiguration().orientation;

        final int rotation = getWindowManager().getDefaultDisplay().getOrientation();

        if (orientation == Configuration.ORIENTATION_PORTRAIT) 
        {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) 
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } 
            else 
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        } 
        else 
        {
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_0) 
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } 
            else 
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }
    }

//**************************************************************************************************************
	// wznow / wstrzymaj GPS przy powrocie do ekranu i wyjsciu z niego
//**************************************************************************************************************
    
    @Override 
    protected void onResume() 
    { 
           super.onResume(); 
   		// GPS runs only while this screen is in front; onPause stops it again, so the two calls
   		// stay paired.
   		c_Opcje.gpsOpcje.startGPSTymczasowo();		// uruchom GPS tymczasowo
    }        

    @Override 
    protected void onPause() 
    { 
           super.onPause(); 
   		c_Opcje.gpsOpcje.stopGPSTymczasowo();		// zatrzymaj gps TYMCZASOWO
    }

//**************************************************************************************************************
// skasuj tymczasowy plik html
//**************************************************************************************************************

    @Override 
    public void onDestroy()
    {
    	// Only the generated HTML file is removed; the source description file stays.
    	new File(plik_zaladowany).delete();
    	super.onDestroy();
    }
    
//--- co sie dzieje, gdy nacisnieto guzik powrot w telefonie
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first walks the WebView's own history, e.g. after following a link in the
			// description; only with no history left does the screen close through wyjdz_mieko.
			if (WebView_text.canGoBack()) {
				WebView_text.goBack();
			} else {
				wyjdz_mieko();
			}
			return true;
		}
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

//**************************************************************************************************************
// wyjdz do menu
//**************************************************************************************************************

    void wyjdz()
    {
    	// Every exit returns result code 1 with "wyjdz" and "funkcja" extras for the caller to act
    	// on; here "tak" with "nic" means leave without any map action.
    	Intent dane = new Intent(); 
    	dane.putExtra("wyjdz", "tak");
    	dane.putExtra("funkcja", "nic");
	  	
    	setResult(1,dane); 
        finish(); 
    }
    
//**************************************************************************************************************
//--- wyjdz do menu miejsc
//**************************************************************************************************************

void wyjdz_mieko()		// wyjdz
{
	Intent dane = new Intent(); 
  	// "nie" differs from wyjdz only in this extra, telling the caller not to leave as well.
  	dane.putExtra("wyjdz", "nie");
	dane.putExtra("funkcja", "nic");
  	
  	setResult(1,dane); 
    finish(); 
}

//**************************************************************************************************************
// wyjdz do Kamapu i lec z napisem do mapy
//**************************************************************************************************************

    void wyjdz_kamap()		// wyjdz i wroc do ekranu mapy
    {
    	Intent dane = new Intent(); 
    	dane.putExtra("wyjdz", "tak");
    	// "pokaz_punkt" goes with the map centre that pokaz_na_mapie and the route task store in
    	// c_Opcje before calling this.
    	dane.putExtra("funkcja", "pokaz_punkt");
	  	
    	setResult(1,dane); 
        finish(); 
    }

    //**************************************************************************************************************
    // wyjdz do Google i lec z napisem do mapy
    //**************************************************************************************************************

        void wyjdz_google()		// wyjdz i wroc do ekranu mapy
        {
        	Intent dane = new Intent(); 
        	dane.putExtra("wyjdz", "tak");
        	// Same result shape as the other exits, with "google" as the requested function.
        	dane.putExtra("funkcja", "google");
    		  	
        	setResult(1,dane); 
            finish(); 
        }
                
//**************************************************************************************************************
// wyjdz do Kamapu i lec z napisem "idz do"
//**************************************************************************************************************
    
        void wyjdz_idzdo()		// wyjdz i wroc do ekranu mapy
        {
        	Intent dane = new Intent(); 
        	dane.putExtra("wyjdz", "tak");
        	// Same result shape, with "idzdo_goecache" as the requested function.
        	dane.putExtra("funkcja", "idzdo_goecache");
    		  	
        	setResult(1,dane); 
            finish(); 
        }
    
}
