/*
 * Holds GPS settings and the state of the current fix, and decides whether the in-process
 * GpsOnline or GpsTrackerService supplies fixes. Both sources deliver through pobierzLokalizacje.
 * It stores the position, feeds c_kat_predkosc, appends to the recorded path at most every 5 s,
 * and then runs nawiguj. wlaczGPS and wylaczGPS pick the service or the counted start and stop
 * pair according to gpsService. gpsLiczbaUruchomien counts the in-process users. Several methods
 * read c_Opcje.gpsOpcje instead of this, so they assume this object is that shared instance.
 */
package dalvenor.kamap.gps;

import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;

import dalvenor.kamap.sciezka.c_komputer;
import dalvenor.kamap.sciezka.c_punkty;
import dalvenor.kamap.sciezka.c_sciezka;
import dalvenor.kamap_pro.c_Opcje;

public class c_gpsOpcje{
	
	/**
	 * Static and created only by the first constructor. Later instances skip the whole block, so
	 * their context, sciezka, trasa and punkty stay null.
	 */
	public static GpsOnline gps = null;
	/**
	 * Passed as the minimum time to requestLocationUpdates, so 0 asks for updates as often as the
	 * provider gives them.
	 */
	public int czasOdczytuGPS = 0; //w milisekundach
	public int czestosc_odczytu_gps = 0;
	public int odlegloscGPS = 0; //w metrach
	public boolean gpsService = true;
	public boolean nawiguj = true;
	public int odleglosc_do_sciezki_indeks = 2;
	/**
	 * nawiguj compares it with the distance to the route and warns when it is exceeded.
	 */
	public int odleglosc_do_sciezki = 100;
	public int dzwiek = 1;
	public int glosnosc = 1;
	
	public Boolean gpsWlacz = false; 
	public c_sciezka sciezka = null;
	public c_sciezka trasa = null; 
	public c_punkty punkty = null;
	
	public ArrayList<GpsSatellite> list;
	
	public boolean rejestruj_sciezke = false;
	public double rejestruj_sciezke_czas_poczatek = 0;
	public double rejestruj_sciezke_dlugosc_czasu = 0;
	public boolean rejestruj_prezentuj = false;
	public double dokladnosc;
	public Location location = null;
	public c_kat_predkosc kat_predkosc = new c_kat_predkosc();
	public long czasOdczytuPolozenia = 0;
	public long czasPoprzedniegoOdczytuPolozenia = 0;
	long czasPoprzedniejNawigacji = 0l;
	
	public boolean odwrocona_trasa = false;

	public int gpsLiczbaUruchomien = 0;

	/**
	 * Single-element arrays act as output parameters for licz_polozenie_na_rysunku.
	 */
	double[] pozycja_m_x_a = new double[1];
	double[] pozycja_m_y_a = new double[1];
	
    /**
     * These hold initial coordinates until the first fix overwrites them.
     */
    public  double dl_gpsOpcje = 18;
    public  double sz_gpsOpcje = 51;
    public double wysokosc = 0;

	public Context context;
	
	double czas_zapisu_sciezki = 0;
	int licznik_zapisz_sciezke = 4;

	public c_gpsOpcje(Context c){
		super();
		if(gps == null){
			gps = new GpsOnline(c);
			
			gpsLiczbaUruchomien = 0;
			context = c;
		    rejestruj_sciezke = false;
		    sciezka = new c_sciezka("paths/", "sciezka1", c);
		    trasa = new c_sciezka("road/", "droga1", c);
			punkty = new c_punkty("waypoints/", "punkty", c);

		}
	}

	public void pobierzLokalizacje(Location location) {
		if(location != null){ 
			try {
				this.location = location ;
			    double dl = this.location.getLongitude();  
			    double sz = this.location.getLatitude();  
			    this.wysokosc = this.location.getAltitude();
			    this.dokladnosc = location.getAccuracy();
			    this.dl_gpsOpcje = dl;
			    this.sz_gpsOpcje = sz;
			    // The previous read time is shifted before the current one is stamped, so both
			    // hold the two most recent fixes.
			    this.czasPoprzedniegoOdczytuPolozenia = this.czasOdczytuPolozenia;
			    this.czasOdczytuPolozenia = System.currentTimeMillis();

			    kat_predkosc.dodaj_dane(sz, dl, 1d); //zapisuj Lokalizacje
			    kat_predkosc.sprawdz_odczyt(sz, dl);  //czy weź do rysowania, pod uwagę, czy odrzuć
			    kat_predkosc.licz_kat_rysuj(dokladnosc);
				if ( this.rejestruj_sciezke) { if ( (kat_predkosc.odczyt_prawidlowy ) && 
						(( this.czasOdczytuPolozenia - czas_zapisu_sciezki ) > 5000l)) {
					    this.czas_zapisu_sciezki = this.czasOdczytuPolozenia ;
					    licznik_zapisz_sciezke = licznik_zapisz_sciezke + 1;
				    	c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku(this.pozycja_m_x_a, this.pozycja_m_y_a, sz, dl);
				    	// The altitude is truncated to whole units when it is saved.
				    	sciezka.DodajZapisz(dl, sz, (int)this.wysokosc, this.pozycja_m_x_a[0], this.pozycja_m_y_a[0], System.currentTimeMillis()); 
				    }
			    }
			  
			    if (this.nawiguj) { nawiguj(); }
			} catch (Throwable e) {
				// Errors are logged and not rethrown, so one bad fix does not stop later
				// callbacks.
				Log.e("c_gpsOpcje", "pobierzLokalizacje failed", e);
			}
		}
	}
	
	/**
	 * True when a fix exists and is no older than twice the read interval, with the interval
	 * raised to at least 2000 ms. Example: czasOdczytuGPS 0 gives a 4000 ms window; 5000 gives
	 * 10000 ms.
	 */
	public Boolean gpsUstalonePolozenie(){
		
		int i = 2000;
		if (czasOdczytuGPS  >= 2000) {i = czasOdczytuGPS; }
		
		if ((System.currentTimeMillis()-czasOdczytuPolozenia) <= (i*2)  && location != null) return true;
		return false;
	}
	
	/**
	 * Used only in in-process mode with GPS on. It stops the GPS when the caller is the last user.
	 * Example: with the count at 2, the first stop leaves 1 and the second calls stopGPS and
	 * leaves 0.
	 */
	public void stopGPSTymczasowo(){
		if (c_Opcje.gpsOpcje.gpsService == false && gpsWlacz == true) {
			if (gpsLiczbaUruchomien <= 1) { this.gps.stopGPS(); }
			gpsLiczbaUruchomien = gpsLiczbaUruchomien - 1;
		}
	}
	public void startGPSTymczasowo(){
		if (c_Opcje.gpsOpcje.gpsService == false && gpsWlacz == true) {
			// Only the first user starts the GPS; later callers just raise the count.
			if (gpsLiczbaUruchomien <= 0) { gps.startGPS();}
			gpsLiczbaUruchomien = gpsLiczbaUruchomien + 1;
		}
	}

	public void stopGPSTymczasowoIntelinentnie(){
		// In mode 3, stopping widens the interval to 5000 ms and the distance to 10 m. The new
		// values take effect only when startGPS next reads them.
		if (czestosc_odczytu_gps == 3)
		{
			czasOdczytuGPS = 5000;
			odlegloscGPS  = 10;
			
			if(gpsWlacz == true && c_Opcje.gpsOpcje.gpsService == false) {
				if (gpsLiczbaUruchomien <= 1) { this.gps.stopGPS(); }
				gpsLiczbaUruchomien = gpsLiczbaUruchomien - 1;
			}
		}
		else{
			if (c_Opcje.gpsOpcje.gpsService == false && gpsWlacz == true) { this.stopGPSTymczasowo();  }
		}
		
	}
	public void startGPSTymczasowoInteligentnie(){
		if (czestosc_odczytu_gps == 3)
		{
			// Resetting to 0 before the possible start makes the restart request updates with no
			// time or distance limit.
			czasOdczytuGPS = 0;
			odlegloscGPS  = 0;
		}
		
		if (c_Opcje.gpsOpcje.gpsService == false && gpsWlacz == true) {
			if (gpsLiczbaUruchomien <= 0) { gps.startGPS();}
			gpsLiczbaUruchomien = gpsLiczbaUruchomien + 1;
		}
	}
	
	public void wlaczGPS(){
		// Acts only when GPS is off, so repeated calls do not start the GPS or the service twice.
		if (gpsWlacz == false) {
			this.gpsWlacz = true; 
			
			final String strDesc = "gpsmapa";
			
			if (this.gpsService == false) {
				// Resetting the count to 0 guarantees that the following start actually starts the
				// GPS.
				gpsLiczbaUruchomien = 0;
				this.startGPSTymczasowo();
			}
			else { 
				Intent mServiceIntent = new Intent(c_Opcje.context, GpsTrackerService.class);
				mServiceIntent.putExtra(GpsTrackerService.KEY_STRING_DESCRIPTION, strDesc);
				c_Opcje.context.startService(mServiceIntent);
					
			}
			}
	}
	
	public void wylaczGPS(){
		if (gpsWlacz == true) {
			if (this.gpsService == false) {
				// Forcing the count to 1 makes stopGPSTymczasowo stop the GPS whatever users
				// remain. gpsWlacz must still be true here because that method checks it, which is
				// why the flag is cleared only afterwards.
				gpsLiczbaUruchomien = 1;
				this.stopGPSTymczasowo();
			}
			else {
				c_Opcje.context.stopService(new Intent(c_Opcje.context, GpsTrackerService.class));
			}
		}
		gpsWlacz = false;
		
		// The average speed is reset even when GPS was already off.
		kat_predkosc.zeruj_sredna_predkosc();
	}
	
	public void nawiguj() {
		long czas = System.currentTimeMillis();
				// Route checks run at most every 10 s. The timestamp advances only when navigation
				// is active, so an inactive call does not delay the next check.
				if( (czas - czasPoprzedniejNawigacji) > 10000 ) {
					if (nawiguj && trasa!=null && gpsWlacz) {
						// A route needs at least two points before a distance to it is computed.
						if (trasa.sciezka.size() > 1) {
							c_komputer komputer = new c_komputer(this.context, this.trasa);
							double odleglosc = komputer.licz_odleglosc_punkt_trasa_gps(); 
							if (odleglosc > odleglosc_do_sciezki) {
								komputer.ostrzegaj(dzwiek, glosnosc);
							}
							
						}	
						czasPoprzedniejNawigacji = czas;
					}
				}
	}

	/**
	 * Toggles path recording. Starting creates the path if it is missing and begins a new one when
	 * it is empty. Stopping adds the elapsed time to the total. Example: a start at 1000 and a
	 * stop at 61000 add 60000 ms.
	 */
	public void rejestruj_sciezke (){
		if ( c_Opcje.gpsOpcje.rejestruj_sciezke == false) {

			if ( c_Opcje.gpsOpcje.sciezka == null) {
				c_Opcje.gpsOpcje.sciezka = new c_sciezka("paths/", "sciezka1", c_Opcje.context);
			}
			c_Opcje.gpsOpcje.rejestruj_sciezke = true;
			if ( c_Opcje.gpsOpcje.sciezka.sciezka.size() < 1 ) {
				c_Opcje.gpsOpcje.sciezka.skasujTemp();
				c_Opcje.gpsOpcje.sciezka.brakPlikuTemp = true;
				c_Opcje.gpsOpcje.sciezka.NowaSciezka();
			}
			c_Opcje.gpsOpcje.rejestruj_sciezke_czas_poczatek = System.currentTimeMillis(); 
			c_Opcje.gpsOpcje.rejestruj_prezentuj = true;
		}
		else {
			c_Opcje.gpsOpcje.rejestruj_sciezke = false;
			c_Opcje.gpsOpcje.rejestruj_sciezke_dlugosc_czasu = c_Opcje.gpsOpcje.rejestruj_sciezke_dlugosc_czasu + (System.currentTimeMillis() - c_Opcje.gpsOpcje.rejestruj_sciezke_czas_poczatek);
			c_Opcje.gpsOpcje.rejestruj_sciezke_czas_poczatek = 0;
		}
	}//fcja rejestruj_sciezke
}
