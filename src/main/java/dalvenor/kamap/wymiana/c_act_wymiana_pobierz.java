/*
 * Downloads a shared track, route or waypoint file by a 4-character code and saves it under the
 * matching Kamap folder. The button first checks the code, pins the screen orientation, builds a
 * query with the code and its MD5 checksum, and runs an AsyncTask. That task parses the reply into
 * a kind, a name, a format and the contents. On success the layout switches to a second panel
 * where the name can be edited, and plik_pobrany turns the same button into save. Every exit sets
 * RESULT_FIRST_USER with "wyjdz" and "funkcja" extras.
 */
package dalvenor.kamap.wymiana;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import dalvenor.kamap.odtwazanie.c_act_odtwarzanie_widok;
import dalvenor.kamap.rejestracja.c_szyfruj;
import dalvenor.kamap.sciezka.c_punkty;
import dalvenor.kamap.sciezka.c_sciezka;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class c_act_wymiana_pobierz extends AppCompatActivity {

/**
 * A fresh instance is created for each background download.
 */
c_Httpwyslij Httpwyslij;
EditText edit_kod,edit_nazwa_pliku;
String kod,nazwa_pliku;
LinearLayout linearLayout_gora,linearLayout_dol;
String wybrana_sceizka,adres;
c_sciezka sc;
c_punkty pt;
TextView textView_typ;
Button button_pobierz;
String wynik;
/**
 * Holds the activity itself; the dialog builder uses it as its context.
 */
c_act_wymiana_pobierz ja;
/**
 * plik_pobrany stays false until a reply parses successfully and decides what the main button
 * does; gpx is set from the extension in the reply.
 */
boolean plik_pobrany,gpx;
/**
 * zawartosc_pliku holds everything after the first "|" in the reply, which is what gets written to
 * disk.
 */
String wynik_pobrania,zawartosc_pliku;
int typ_pliku; //0- sladow, 1- tras, 2- punktow 
public ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wymiana_pobierz); 
		ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ja=this;
        
        wynik=null;
        adres="";
        Httpwyslij=new c_Httpwyslij();
        kod="";
        nazwa_pliku="";
        gpx=true;
        //sprawdzam czy nie trzeba czasem wyjść do okna odtwarzania
		new c_Opcje(getApplicationContext());
		// When playback should be shown, the playback screen is started, but setup here still
		// continues.
		if(c_Opcje.odtwazanie_sprawdz_czy_odtwarzac()){
			Intent i= new Intent(getApplicationContext(),c_act_odtwarzanie_widok.class);
			startActivity(i);
		}

		edit_kod=(EditText) findViewById(R.id.edit_kod);
		edit_nazwa_pliku=(EditText) findViewById(R.id.edit_nazwa_pliku);
		textView_typ=(TextView) findViewById(R.id.textView_typ);
		linearLayout_gora=(LinearLayout) findViewById(R.id.linearLayout_gora);
		linearLayout_dol=(LinearLayout) findViewById(R.id.linearLayout_dol);
		
		button_pobierz=(Button) findViewById(R.id.button_pobierz);
		linearLayout_gora.setVisibility(LinearLayout.VISIBLE);
		linearLayout_dol.setVisibility(LinearLayout.GONE);
	
		button_pobierz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The first tap downloads; once zaladuj_widok_2 has set plik_pobrany, the same
				// button saves instead.
				if(plik_pobrany==false){
					try{
						if(sprawdz_kod()==true){
							stopOrientation();
							
							adres="http://exchange.example/odbierz.php"+przygotuj_argumenty();
							new Watek_asynchroniczny().execute(""); // pobieranie w wątku asynchronicznym
						}
					}catch(Throwable t){
						blad_wysylania(1);
					}
				}else{
					zapisz_plik();
				}
			}
		});	
		
		Button anuluj= (Button) findViewById(R.id.anuluj);
		anuluj.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				wyjdz_cofnij();
			}
		});	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_c_act_wymiana, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean zwroc=true;
        switch (item.getItemId()) {
	        case android.R.id.home:
	        	wyjdz_cofnij();
	        break;
	        default:
	        	zwroc= super.onOptionsItemSelected(item);
        }
    return zwroc;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		c_Opcje.gpsOpcje.startGPSTymczasowo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		c_Opcje.gpsOpcje.stopGPSTymczasowo();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After wyjdz_cofnij has set the result and finished the activity, the key is still passed
		// on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			wyjdz_cofnij();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Differs from wyjdz_cofnij only by "wyjdz" set to "tak" instead of "nie".
	 */
	void wyjdz(){
		Intent dane= new Intent();
        dane.putExtra("wyjdz","tak");
        dane.putExtra("funkcja", "nic");
        setResult(RESULT_FIRST_USER, dane);
        finish();
	}
	
	void wyjdz_cofnij(){
		Intent dane= new Intent();
        dane.putExtra("wyjdz","nie");
        dane.putExtra("funkcja", "nic");
        setResult(RESULT_FIRST_USER, dane);
        finish();
	}

	/**
	 * Pins the current orientation so a rotation during the download does not recreate the
	 * activity while the progress dialog and parsed fields are live. In portrait, rotation 0 or
	 * 270 gives PORTRAIT and any other gives REVERSE_PORTRAIT. Otherwise, rotation 90 or 0 gives
	 * LANDSCAPE and any other gives REVERSE_LANDSCAPE.
	 */
	private void stopOrientation() {
		int tmpOrientation = getResources().getConfiguration().orientation;
		int actOrientation = getWindowManager().getDefaultDisplay().getOrientation();
		if (tmpOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if (actOrientation == Surface.ROTATION_0 || actOrientation == Surface.ROTATION_270) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
		} else {
			if (actOrientation == Surface.ROTATION_90 || actOrientation == Surface.ROTATION_0) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
		}
	}
	
	/**
	 * Lists the saved files of the current kind and extension, then compares each base name with
	 * nazwa_pliku, ignoring case. For example, "/a/Rower.gpx" yields "Rower", which matches
	 * "rower". An unknown typ_pliku leaves the list empty and returns false; any exception returns
	 * true, so the save is refused.
	 */
	boolean sprawdz_istnienie_pliku(){
		boolean wynik=false;
		String pliki[]={};
		try{
			//kml czy gpx
			if(typ_pliku==1){
				sc=c_Opcje.gpsOpcje.trasa;
				if(gpx==true){
					pliki=sc.wyszukaj_sciezki("gpx");
				}else{
					pliki=sc.wyszukaj_sciezki("kml");
				}
			}else{
				if(typ_pliku==0){
					sc=c_Opcje.gpsOpcje.sciezka;
					if(gpx==true){
						pliki=sc.wyszukaj_sciezki("gpx");
					}else{
						pliki=sc.wyszukaj_sciezki("kml");
					}
				}else{
					if(typ_pliku==2){
						pt=c_Opcje.gpsOpcje.punkty;
						if(gpx==true){
							pliki=pt.wyszukaj_punkty("gpx");
						}else{
							pliki=pt.wyszukaj_punkty("kml");
						}
					}
				}
			}
			int index=0;
			for(String plik:pliki){
				int start=plik.lastIndexOf("/")+1;
				int stop=plik.lastIndexOf(".");
				String pom=plik.substring(start, stop);
				if(pom.equalsIgnoreCase(nazwa_pliku)){
					return true;
				}
				index++;
			}
		}catch(Throwable t){return true;}
		return wynik;
	}
	
	private boolean sprawdz_kod() {//tak jeśli kod wygląda dobrze, nie jeśli wygląda źle
		boolean wynik=true;
		// Spaces are stripped before the length check, so "ab cd" becomes "abcd" and is accepted;
		// only the length is checked.
		String str_kod=edit_kod.getText().toString().replace(" ", "");
		if(str_kod.length()!=4){
			wynik=false;
			Toast.makeText(getApplicationContext(),R.string.odbieranie_popraw_kod, Toast.LENGTH_LONG).show();
		}else{
			kod=str_kod;
		}
		str_kod=null;
		return wynik;
	}
	
	private String przygotuj_argumenty(){
		
		c_szyfruj szyfruj=new c_szyfruj(getApplicationContext());
		// The checksum is the MD5 of a fixed prefix joined with the code, sent next to the code as
		// Suma.
		String suma =szyfruj.KR_szyfr.Md5Str("SALT_PLACEHOLDER"+kod);
		String parametry ="?Kod="+kod+"&Suma="+suma;
		
		return parametry;
	}
	
	/**
	 * blad starts at 1, so a failed transfer that never reaches parsing reports the general error.
	 */
	private class Watek_asynchroniczny extends AsyncTask<String, Void, String> {

		boolean rezultat=false;
		String kod="";
		int blad=1;
		
	    @Override
	    protected String doInBackground(String... params) {
	    	// Runs off the UI thread; results stay in rezultat and blad for onPostExecute, which
	    	// runs on the UI thread.
	    	Httpwyslij=new c_Httpwyslij();
	    	Httpwyslij.download_string(adres);
	    	rezultat=Httpwyslij.wynik;
	    	//tutaj analiza wyników
	    	if(rezultat == true){
	    		// The reply is parsed only after a successful transfer, and any nonzero code turns
	    		// the result into a failure.
	    		blad=analizuj_wyniki(Httpwyslij.wynik_pobrania);
	    		if(blad !=0){
	    			rezultat=false;
	    		}
	    	}
	    	
	    	return null;
	    }
	    @Override
	    protected void onPreExecute() {	
	    	stopOrientation();
	        progressDialog = ProgressDialog.show(c_act_wymiana_pobierz.this, "", "Pobieram dane z serwera. Prosz\u0119 czeka\u0107...");
	    }

	    @Override
	    protected void onProgressUpdate(Void... values) {
	    } 
	    
	    @Override
	    protected void onPostExecute(String result) {	
	    	stopOrientation();
	        progressDialog.dismiss();
	        if(rezultat == true){
	        	zaladuj_widok_2();
	    	}else{
	    		blad_wysylania(blad);
	    	}
	    }
	}
	
	/**
	 * Parses "status;prefixName.ext|contents" and returns 0 on success, 2 for status 402 and 1
	 * otherwise. The header before the first "|" must be 1 to 39 characters long. For example,
	 * "200;r_Gory.gpx|..." gives typ_pliku 1, gpx true and name "Gory", and the contents after "|"
	 * must be at least 20 characters. A missing extension or a part shorter than 2 characters
	 * makes substring throw, which results in 1. Fields may be partly set even when the result is
	 * 1.
	 */
	public int analizuj_wyniki(String wynik){
		int blad=1;
		
		try{
			int poz=wynik.indexOf("|");
			if(poz > 0 && poz < 40){
				String sterowanie[]=wynik.substring(0, poz).split(";");
				if(sterowanie.length > 0){
					if(sterowanie[0].equals("200")){
						blad=0;
					}else{
						if(sterowanie[0].equals("402")){
							blad=2;
						}else
							blad=1;
					}
					
					if(blad == 0){
						if(sterowanie.length != 1){
							String s_typ=sterowanie[1].substring(0, 2);
							nazwa_pliku=sterowanie[1].substring(2, sterowanie[1].length());
							
							if(s_typ.equals("p_")){
								typ_pliku=0;
							}else if(s_typ.equals("r_")){
								typ_pliku=1;
							}else if(s_typ.equals("w_")){
								typ_pliku=2;
							}else{
								blad=1;
							}
							
							if(blad == 0){
								String ext=nazwa_pliku.substring( nazwa_pliku.lastIndexOf(".") );
								if(ext.equals(".gpx")){
									gpx=true;
								}else if(ext.equals(".kml")){
									gpx=false;
								}else{
									blad=1;
								}
								
								if(blad==0){
									nazwa_pliku=nazwa_pliku.substring( 0, nazwa_pliku.lastIndexOf(".") );
									
									zawartosc_pliku=wynik.substring( poz+1, wynik.length() );
									if(zawartosc_pliku.length() < 20)
										blad=1;
								}
							}
						}
					}
				}
			}
		}catch(Throwable t){blad =1;}
		
		return blad;
	}

	void pokaz_dialog_wynik(String wiadomosc){
		AlertDialog.Builder builder = new AlertDialog.Builder(ja);
	    builder.setMessage(wiadomosc)
	    .setPositiveButton(R.string.text_dalej, new DialogInterface.OnClickListener() {
 	           public void onClick(DialogInterface dialog, int id) {
 	               dialog.cancel();
 	               wyjdz_cofnij();
 	           }
	    });
	    AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Code 2 shows the code-specific message; every other value shows the general download error.
	 */
	void blad_wysylania(int blad){
		//Wyświetlam komunikat o błędzie
		if(blad == 2)
			Toast.makeText(getApplicationContext(),R.string.odbieranie_blad_pobierania_kod, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(getApplicationContext(),R.string.odbieranie_blad_pobierania_ogolny, Toast.LENGTH_LONG).show();
		
	}
	
	/**
	 * Builds the kind label from typ_pliku and appends gpx or kml. It then marks the file as
	 * downloaded, relabels the button, prefills the editable name and swaps the two panels.
	 */
	void zaladuj_widok_2(){
		String str_typ="";
		if(typ_pliku == 0){
			str_typ=" \u015bladu typu ";
		}else if(typ_pliku == 1){
			str_typ=" trasy typu ";
		}else if(typ_pliku == 2){
			str_typ=" punkt\u00f3w typu ";
		}
		if(gpx == true){
			str_typ+="gpx";
		}else{
			str_typ+="kml";
		}
		plik_pobrany=true;
		
		textView_typ.setText(getString(R.string.odbieranie_pobrany_typ)+str_typ);
		button_pobierz.setText(getString(R.string.odbieranie_guzik_zapisz));
		edit_nazwa_pliku.setText(nazwa_pliku);
		
		linearLayout_gora.setVisibility(LinearLayout.GONE);
		linearLayout_dol.setVisibility(LinearLayout.VISIBLE);
	}

	/**
	 * getCanonicalPath throws for a path the filesystem cannot resolve; any throwable counts as
	 * invalid.
	 */
	public boolean isFilenameValid(String file) {
	    File f = new File(file);
	    try {
	        f.getCanonicalPath();
	        return true;
	    } catch (Throwable e) {
	        return false;
	    }
	}

	/**
	 * Both paths are canonicalized before comparison, so a name that uses ".." to climb out fails.
	 * For example, folder "/k/t" with name "../x.gpx" resolves to "/k/x.gpx", which does not start
	 * with "/k/t/".
	 */
	private boolean isInsideFolder(String folder, String file) {
	    try {
	        String base = new File(folder).getCanonicalPath();
	        String target = new File(file).getCanonicalPath();
	        return target.startsWith(base + File.separator);
	    } catch (Throwable e) {
	        return false;
	    }
	}
	
	/**
	 * The target path is the external storage root plus "/Kamap/", the kind's folder, the name
	 * with spaces removed, and ".gpx" or ".kml". The name is checked against existing files before
	 * the path is validated, and nothing is written unless both checks pass.
	 */
	void zapisz_plik(){
		try{
			String sciezka_pliku=Environment.getExternalStorageDirectory()+"/Kamap/";
			nazwa_pliku=edit_nazwa_pliku.getText().toString().replace(" ", "");
			if(typ_pliku == 1){
				sciezka_pliku+=c_Opcje.gpsOpcje.trasa.folder;
			}else{
				if(typ_pliku == 0){
					sciezka_pliku+=c_Opcje.gpsOpcje.sciezka.folder;
				}else{
					if(typ_pliku == 2){
						sciezka_pliku+=c_Opcje.gpsOpcje.punkty.folder;
					}
				}
			}
			
			if(sprawdz_istnienie_pliku()){
				Toast.makeText(getApplicationContext(),R.string.odbieranie_blad_nazwa_istnieje, Toast.LENGTH_LONG).show();
			}else{
				String folder_pliku=sciezka_pliku;
				sciezka_pliku+=nazwa_pliku;
				//kml vs gpx
				if(gpx==true){
					sciezka_pliku+=".gpx";
				}else{
					sciezka_pliku+=".kml";
				}
				if(isFilenameValid(sciezka_pliku) == false || isInsideFolder(folder_pliku, sciezka_pliku) == false){
					Toast.makeText(getApplicationContext(),R.string.odbieranie_blad_nazwa_nieprawidlowa, Toast.LENGTH_LONG).show();
				}else{
					// The stream opens in append mode, and the writer uses the platform default
					// charset.
					OutputStreamWriter myOutWriter =new OutputStreamWriter(new FileOutputStream(sciezka_pliku,true));
					try{
						myOutWriter.write(zawartosc_pliku);
					}finally{
						// The writer is closed even if the write throws; that exception then
						// reaches the outer catch, which shows the save error and keeps the screen
						// open.
						myOutWriter.close();
					}
					Toast.makeText(getApplicationContext(),R.string.odbieranie_powodzenie_zapisu, Toast.LENGTH_LONG).show();
					wyjdz_cofnij();
				}
			}
			
		}catch(Throwable t){
			Toast.makeText(getApplicationContext(),R.string.odbieranie_blad_blad_zapisu, Toast.LENGTH_LONG).show();
		}
		
		
	}
}
