/*
 * Shows one trip point's photo and details as an HTML page in a WebView. newInstance stores the
 * point's index in the fragment arguments, and onCreate copies it into ResourceId. onCreateView
 * then uses that index to pick the point from the currently viewed trip in the shared
 * c_Opcje.wycieczkiOpcje state, and loads the markup built by to_html. The asset folder is the
 * page's base URL, so the relative placeholder image name resolves there whenever the point's
 * photo file is missing.
 */
package dalvenor.kamap.wycieczki.galeria;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

import dalvenor.kamap.wycieczki.c_wycieczkiOpcje;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public final class c_wycieczki_galeria_TabFragment extends Fragment {
	 
    /**
     * Key under which the point index is kept in the fragment arguments.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
 
    /**
     * Index into the viewed trip's points list; onCreate sets it before onCreateView reads it.
     */
    public int ResourceId=0;
 
  /**
   * The framework needs a public no-argument constructor to re-create the fragment; the index then
   * returns through the saved arguments.
   */
  public c_wycieczki_galeria_TabFragment(){}
 
    /**
     * The index travels through setArguments rather than a constructor parameter, so it survives
     * the fragment being re-created.
     */
    public static c_wycieczki_galeria_TabFragment newInstance(int id_pozycji) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, id_pozycji);
        c_wycieczki_galeria_TabFragment fragment = new c_wycieczki_galeria_TabFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * The page has a photo block, a header with the point name and a box with distance, position
     * and an optional description. Any exception while building it, for example a null
     * description, returns an empty string, so the WebView gets a blank page instead of the
     * fragment failing.
     */
    public String to_html (c_wycieczkiOpcje.c_punkt_wycieczki p)
    {
    	String wynik;
    	try {
    		wynik="<!DOCTYPE html>\n<html>\n" +
    				"<head>\n" +
    				"<meta charset=\"utf-16LE\">\n" +
    				"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />\n" +
    				"</head>\n" +
    				"<body bgcolor=\"#e0e8e7\" >";
    		
        	wynik+="\n<div style=\"margin_top: -5px; background-color:#e0e8e7;font-family: Calibri ; padding-left: 0px; padding-right: 0px; padding-top:0px; padding-bottom:0px\" >";
        	
        	File file = new File(p.plikZdjecia);
           	if(file.exists())
           		wynik+=""+"\n<center><img src=\""+ ("file://" + p.plikZdjecia)+ "\" style=\"width: auto;width: 100%; height: auto;\"  /></center></div>";
           	else
           	     	 wynik+="\n<center><img src=\""+ ("zdjecie_przyklad.jpg")+ "\" style=\"width: auto;width: 100%; height: auto;\"  /></center></div>";
           	
           	String krotki_opis="";
           	krotki_opis+="<b>Odleg\u0142o\u015B\u0107:</b> " + c_Opcje.wycieczkiOpcje.odledlosc_string (p.odleglosc);
            // Latitude comes first, then longitude, with fixed N and E suffixes whatever the sign
            // of the value.
            krotki_opis+="<br><b>Po\u0142o\u017Cenie:</b> " + c_Opcje.zwroc_polozenie_string(p.szerokosc) + "N " + c_Opcje.zwroc_polozenie_string(p.dlugosc) + "E";

             
            // The italic description block is added only when the text is non-empty.
            if (p.opis.length()>0) krotki_opis+="<br><br><i>" + (p.opis) + "</i>";
            
            wynik+="\n<div style=\"margin-top: 2px;margin-bottom: 0px; padding: 5px; color: #222222; background-color:#ccedcc;font-family: Calibri ;overflow:auto; border-style:solid; border-width: thin; border-color:#004f43; text-align: center;\"><b>"+ (p.nazwa) +"</b></div>";
                wynik+="\n<div style=\"margin-top: 0px;margin-bottom: 0px; padding: 5px; color: #222222; background-color:#fefefe;font-family: Calibri ;overflow:auto; border-style:none solid solid solid; border-width: thin; border-color:#004f43;\">"+krotki_opis+"</div>";

        	wynik+="\n</body>\n</html>";
    	}
    	catch (Throwable e)
    	{
    		wynik="";
    	}
    	return wynik;
    }
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Requires creation through newInstance; without arguments getArguments() is null and this
      // line throws.
      ResourceId = getArguments().getInt(ARG_PAGE);
    }

  @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // ResourceId must be a valid index into the viewed trip's points, or get throws.
    c_wycieczkiOpcje.c_punkt_wycieczki p =c_Opcje.wycieczkiOpcje.wycieczkaOgladana.punkty.get(ResourceId);

    	View rootView = inflater.inflate(
        R.layout.wycieczki_galeria_tabfragment, container, false);
    
    	 CookieManager.getInstance();
    	 WebView photoWebView = ((WebView)rootView.findViewById(R.id.photoWebView));
    	 
   	 
	 WebSettings webSettings=photoWebView.getSettings();
	 // Wide viewport together with overview mode scales the page to the screen width.
	 webSettings.setUseWideViewPort(true);  
	 webSettings.setLoadWithOverviewMode(true);  
	 webSettings.setAllowFileAccess(true);
	
	photoWebView.loadDataWithBaseURL("file:///android_asset/", to_html(p), "text/html",  "utf-8", null);
    
	return rootView;
  }
}
