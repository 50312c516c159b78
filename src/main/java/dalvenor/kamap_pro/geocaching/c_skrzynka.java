/*
 * Represents one geocache: its code, name, status and type from the cache file, its latitude and
 * longitude, its position on the calibrated map, and a distance in meters filled in by
 * licz_odleglosc.
 */
package dalvenor.kamap_pro.geocaching;

import dalvenor.kamap_pro.c_Opcje;

public class c_skrzynka 
{

	public String kod="", nazwa = "", status = "";
	public String typ = "";
	public int typ_int = 0;
	public double szer = 0, dl = 0;
	public double polozenie_X, polozenie_Y;
	public int odleglosc;
	
	public c_skrzynka(String k, String n, String stat, String ty, double s, double d)
	{
		double pozycja_m_x_a[] = new double[1];
		double pozycja_m_y_a[] = new double[1];
		
		kod=k; 
		nazwa = n; 
		status =stat;
		typ = ty;
		// Maps the type text to a code from 0 to 5; any other text, such as the " " used when the
		// file has no type, gives 101.
		if ( typ.compareTo("Tradycyjna") == 0 )
		{
			typ_int = 0;
		}
		else
			if ( typ.compareTo("Spotkanie") == 0 )
			{
				typ_int = 1;
			}
			else
				if ( typ.compareTo("Witrualna") == 0 )
				{
					typ_int = 2;
				}
				else
					if ( typ.compareTo("Multi") == 0 )
					{
						typ_int = 3;
					}
					else
						if ( typ.compareTo("Quiz") == 0 )
						{
							typ_int = 4;
						}
						else
							if ( typ.compareTo("Własny") == 0 )
							{
								typ_int = 5;
							}
							else
								typ_int = 101;
		szer = s; dl = d;
		// The map position is computed when the object is built, so c_Opcje.dane_kalibracji must
		// already be set by then.
		c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku(pozycja_m_x_a, pozycja_m_y_a, szer, dl);
		polozenie_X = pozycja_m_x_a[0];
		polozenie_Y = pozycja_m_y_a[0];	
	}
	
	/**
	 * Stores in odleglosc the great-circle distance in meters from the given point to this cache,
	 * using the haversine formula; for example, one degree of latitude apart at the same longitude
	 * gives c ≈ 0.017453 and about 111195 m.
	 */
	public void licz_odleglosc(double szer1, double dl1)
	{
		double szer2 = szer;
    	double dl2 = dl;
 
    	double Radius = 6371;// przybliżony promień Ziemi w kilometrach
    	double odl = 0;
    	double lat2 = szer2;
    	double lon2 = dl2;
    	double lat1 = szer1;
    	double lon1 = dl1;

    	// wzór haversine
    	double dLat = Math.toRadians(lat2-lat1);
    	double dLon = Math.toRadians(lon2-lon1);

    	double a =	Math.sin(dLat/2) * Math.sin(dLat/2) +
    	    				Math.sin(dLon/2) * Math.sin(dLon/2) *	Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
    	double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));  	
    	// Multiplying by 1000 turns the radius in kilometers into a result in meters.
    	double d = 1000 * Radius * c;
    				
    	odl = d;
    				
		// The cast truncates toward zero, dropping the fraction of a meter.
		odleglosc = (int)odl;
		
	}
	
}
