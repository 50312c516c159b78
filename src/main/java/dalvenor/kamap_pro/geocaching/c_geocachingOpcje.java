/*
 * Holds the geocaching state in one object: the caches loaded from disk, the caches picked for
 * download, and the progress and error fields that the download service writes while it runs.
 * pobierz_skrzynki_zapisane walks the cache directory, turns the header line of each opis.kgg file
 * into a c_skrzynka through pobierz_z_pliku, and sorts the result by name. wlacz_pobieranie and
 * wylacz_pobieranie start and stop c_geocaching_pobierz_serwis and keep serwis_dziala and the
 * progress flags in step with it. przelicz_skrzynki recomputes map positions from the current
 * calibration, and FileUtils supplies recursive filtered listing and gzip-compressed serialized
 * string lists.
 */
package dalvenor.kamap_pro.geocaching;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import dalvenor.kamap_pro.c_Opcje;

public class c_geocachingOpcje   
{
	
	/**
	 * Filled by pobierz_skrzynki_zapisane, which appends to it without clearing it first, so
	 * calling it twice duplicates entries.
	 */
	public ArrayList<c_skrzynka> lista_skrzynek = new ArrayList<c_skrzynka>();
	/**
	 * The service downloads exactly these entries, in this order, and uses their count as the
	 * progress total.
	 */
	public ArrayList<c_skrzynka> lista_skrzynek_zaznaczonych = new ArrayList<c_skrzynka>();
	public boolean[] skrzynki_zaznaczone = new boolean[0];
	public boolean srodek_kesz = false;
	
	/**
	 * Progress counters that pobieraj_pliki writes: the number of caches to download and the
	 * number handled so far, failed ones included.
	 */
	public long wielkosc_do_pobrania = 0;
	public long wielkosc_pobrana = 0;
	/**
	 * Start time in milliseconds from System.currentTimeMillis, stored as a double.
	 */
	public double start_czasu_pobierania = 0;
	public boolean przerwij_pobieranie= false;
	public boolean pobieranie_zakonczone = false;
	public boolean pobieranie_trwa = false;
	public boolean serwis_dziala  = false;
	
	/**
	 * Codes of the caches that failed, each followed by a space, with liczba_bledow_pobierania
	 * counting them; for example, failures of A and B give "A B " and 2.
	 */
	public String opis_bledow_pobierania = "";
	public int liczba_bledow_pobierania = 0;
	
	public c_skrzynka_zawartosc skrzynka_zaznaczona = null;
	
	 /**
	  * Sorts caches by name, ignoring case.
	  */
	 Comparator<c_skrzynka> comparator_nazwa = new Comparator<c_skrzynka> () 
	 {
			public int compare(c_skrzynka object1, c_skrzynka object2)
			{
				return object1.nazwa.compareToIgnoreCase(object2.nazwa);
			}
	 };
	
	//------------------------------------------------------------------
	public String katalog_skrzynek = Environment.getExternalStorageDirectory() + "/Kamap/geocaching";
	//------------------------------------------------------------------
	public c_geocachingOpcje()
	{
	}
	
	//------------------------------------------------------------------
	public void wylacz_pobieranie()
	{
		// Only acts while the service is marked as running; if stopService throws, the exception
		// is swallowed and the flags stay unchanged.
		if ( serwis_dziala) 
		{
			try
			{
				c_Opcje.context.stopService(new Intent(c_Opcje.context, c_geocaching_pobierz_serwis.class));
				serwis_dziala = false;
				pobieranie_zakonczone = true;
				pobieranie_trwa = false;
                
			}
			catch (Throwable e) {}
		}
	}
	
	/**
	 * The guard keeps a second start request from being sent while the service is marked as
	 * running; the flags are set right after startService, before the service thread has begun.
	 */
	public void wlacz_pobieranie()
	{
		if ( ! serwis_dziala )
		{
			try
			{
					String name = "pobieranie";
					Intent intent2 = new Intent(c_Opcje.context, c_geocaching_pobierz_serwis.class);
					intent2.putExtra(c_geocaching_pobierz_serwis.KEY_STRING_DESCRIPTION, name);
					c_Opcje.context.startService(intent2);
					serwis_dziala = true;
					pobieranie_zakonczone = false;
	                pobieranie_trwa = true;
			}
			catch (Throwable e) {}		
		}
	}
	//------------------------------------------------------------------
	public int pobierz_skrzynki_zapisane()
	{
		// Counts only the caches added in this call, not the size of the list.
		int dodane = 0;
		try
		{
			String type = "kgg";
			
			// create a java FilenameFilter
			FilenameFilter[] filter = new FilenameFilter[1];
			int i = 0;

			    // --- anonymous inner class
			    filter[i] = new FilenameFilter() 
			    {
			      public boolean accept(File dir, String name) 
			      {
			        // Matches on the name only, so a directory whose name ends in .kgg would also
			        // pass.
			        return name.endsWith("." + type);
			      }
			    };
			    i++;
			 
			  // returns an array of files
			  FileUtils fileUtils = new FileUtils();
			  // A depth of -1 makes the listing descend through every level below the cache
			  // directory.
			  for (File f : fileUtils.listFilesAsArray(new File(katalog_skrzynek), filter, -1)) 
			  {
			      String sciezka = f.getAbsolutePath();
			      // The temporary description is read separately by pobierz_z_pliku_tmp and must
			      // not appear as a saved cache.
			      if ( sciezka.contains("tmp/opis.kgg") ) continue;
			      c_skrzynka skrzynka = pobierz_z_pliku( sciezka , katalog_skrzynek);
			      if ( skrzynka != null)
			      {
			    	  lista_skrzynek.add(skrzynka);
			    	  dodane++;
			      }

			  }
			  
			// Sorting runs only if the whole scan finished; an exception anywhere leaves the list
			// unsorted and returns the count reached so far.
			Collections.sort(lista_skrzynek, comparator_nazwa);
	    	  
		}
		catch (Throwable e) {}
		return dodane;
	}
	
	//------------------------------------------------------------------
	public c_skrzynka pobierz_z_pliku(String sciezka, String katalog_skrzynek)
	{
		c_skrzynka skrzynka = null;
		try ( BufferedReader br = new BufferedReader(new FileReader( sciezka )) )
		{
		    String readString = br.readLine();
		    String[] daneA = readString.split("\\|");
		    double szer_tmp, dl_tmp ;
		    // The first line must split on '|' into 4 or 6 fields: code, name, latitude,
		    // longitude, and optionally status and type; for example, "X1|Name|52.1|21.0" gives 4
		    // fields and a cache whose status and type are a single space.
		    if ( daneA.length != 4 && daneA.length != 6 ) return skrzynka;
		    else{
		    	// The file counts only if it sits at katalog/<code>/opis.kgg with the code from
		    	// its own first field; otherwise null is returned.
		    	if ( sciezka.contains(katalog_skrzynek + "/" + daneA[0] + "/opis.kgg") )
		    	{
		    		szer_tmp = Double.parseDouble( daneA[2] );
		    		dl_tmp = Double.parseDouble( daneA[3] );
		    		
		    		// With 4 fields the type is " ", which the c_skrzynka constructor maps to 101.
		    		if ( daneA.length == 4)
		    			skrzynka = new c_skrzynka(daneA[0], daneA[1]," "," ", szer_tmp, dl_tmp );
		    		else
		    			skrzynka = new c_skrzynka(daneA[0], daneA[1], daneA[4],daneA[5], szer_tmp, dl_tmp );
		    	}
		    }
		}
		catch (Throwable e) {}
		return skrzynka;	
	}
	
	public c_skrzynka pobierz_z_pliku_tmp(String sciezka, String katalog_skrzynek)
	{
		c_skrzynka skrzynka = null;
		try ( BufferedReader br = new BufferedReader(new FileReader( sciezka )) )
		{
		    String readString = br.readLine();
		    String[] daneA = readString.split("\\|");
		    double szer_tmp, dl_tmp ;
		    if ( daneA.length != 4 && daneA.length != 6 ) return skrzynka;
		    else{
		    	// Same format as pobierz_z_pliku, but the file must be katalog/tmp/opis.kgg,
		    	// whatever code it contains.
		    	if ( sciezka.contains(katalog_skrzynek + "/tmp/opis.kgg") )
		    	{
		    		szer_tmp = Double.parseDouble( daneA[2] );
		    		dl_tmp = Double.parseDouble( daneA[3] );
		    		
		    		if ( daneA.length == 4)
		    			skrzynka = new c_skrzynka(daneA[0], daneA[1]," "," ", szer_tmp, dl_tmp );
		    		else
		    			skrzynka = new c_skrzynka(daneA[0], daneA[1], daneA[4],daneA[5], szer_tmp, dl_tmp );
		    	}
		    }
		}
		catch (Throwable e) {}
		return skrzynka;	
	}
	
	
	/**
	 * Recomputes every cache's map position from c_Opcje.dane_kalibracji; the one-element arrays
	 * act as output parameters and are reused for each cache.
	 */
	public void przelicz_skrzynki()
	{
		if ( lista_skrzynek != null )
		{
			double pozycja_m_x_a[] = new double[1];
			double pozycja_m_y_a[] = new double[1];
			for ( c_skrzynka skrzynka : lista_skrzynek)
			{
				c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku(pozycja_m_x_a, pozycja_m_y_a, skrzynka.szer, skrzynka.dl  );
				skrzynka.polozenie_X = pozycja_m_x_a[0];
				skrzynka.polozenie_Y = pozycja_m_y_a[0];
			}
		}
	}
	//------------------------------------------------------------------
	public static class FileUtils 
	{
	      	 
		 /**
		  * Writes the list through ObjectOutputStream into a gzip stream; closing the object
		  * stream also finishes the gzip trailer, and write failures are caught without being
		  * reported.
		  */
		 public void saveArray(String filename,  List<String> output_field) 
		 {
		        try ( FileOutputStream fos = new FileOutputStream(filename) )
		        {
		             GZIPOutputStream gzos = new GZIPOutputStream(fos);
		             ObjectOutputStream out = new ObjectOutputStream(gzos);
		             out.writeObject(output_field);

		             out.flush();
		             out.close();
		        } 
		        catch(IOException e)
		        {
		        	e.getStackTrace();
		        }
		  }
		  
		 /**
		  * Reverses saveArray; returns null if the file is missing, is not gzip, or holds no
		  * deserializable object.
		  */
		 public List<String> loadArray(String filename) 
		 {
			 List<String> input_field = null;
			 try ( FileInputStream fis = new FileInputStream(filename) )
			 { 
			     GZIPInputStream gzis = new GZIPInputStream(fis);
			     ObjectInputStream in = new ObjectInputStream(gzis);
			     // The cast is unchecked, so a file holding another type of List passes here and
			     // only fails when an element is used as a String.
			     input_field = (List<String>) in.readObject();
			     in.close();
			 }
			 catch(Exception e)
			 { 
				 e.getStackTrace(); 
			 }
			 
			 return input_field;
		 }

		public  File[] listFilesAsArray(File directory, FilenameFilter[] filter, int recurse) 
		{
		    Collection<File> files = listFiles(directory, filter, recurse);

		    File[] arr = new File[files.size()];
		    return files.toArray(arr);
		}
		  
		/**
		 * Returns matching entries from this directory and, depending on recurse, from the levels
		 * below it; a negative value means unlimited depth, and a positive value limits how many
		 * directory levels are entered.
		 */
		public  Collection<File> listFiles(File directory, FilenameFilter[] filter, int recurse) 
		{
			      // List of files / directories
			      Vector<File> files = new Vector<File>();

			      // Get files / directories in the directory
			      File[] entries = directory.listFiles();

			      // Go over entries
			      if  ( entries != null)
			     {
				      // A directory that cannot be listed yields null and is treated as empty.
				      for (File entry : entries) 
				      {
				    	 for (FilenameFilter filefilter : filter) 
				    	 {
					        // If there is no filter or the filter accepts the 
					        // file / directory, add it to the list
					        if (filter == null || filefilter.accept(directory, entry.getName())) 
					        {
					          // An entry is added once for each filter that accepts it; with the
					          // single filter used here, that is at most once.
					          files.add(entry);
					          Log.v("FileUtils", "Added: " + entry.getName());
					        }
				    	 }
					
				        // Recurse without limit when the flag is negative,
				        // otherwise only into directories while the depth remains
				        if ((recurse <= -1) || (recurse > 0 && entry.isDirectory())) 
				        {
				          // Lowers the depth for the nested call and then restores it, so sibling
				          // entries see the same value; a negative value stays negative, so the
				          // descent never stops, and calling it on a plain file just returns an
				          // empty result.
				          recurse--;
				          files.addAll(listFiles(entry, filter, recurse));
				          recurse++;
				        }
				      }
			     }
			      
			      return files;
		}
	     
	}
	
	
}
