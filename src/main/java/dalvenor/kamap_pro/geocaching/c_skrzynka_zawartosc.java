/*
 * Downloads one geocache's details from the opencaching OKAPI service and writes them as a local
 * HTML page with its images, plus a one-line summary file. The constructor picks the working
 * directory: a shared "tmp" directory when rodzaj is true, otherwise one named after the cache
 * code. pobierz_zapisz_kesz does the whole job: it wipes and recreates that directory, builds the
 * HTML in tekst, downloads each referenced image through pobierz_obrazek, points the img tags at
 * the saved copies, and writes tekst.html and opis.kgg. The shared flag
 * c_Opcje.geocachingOpcje.przerwij_pobieranie is checked between steps, and a set flag deletes the
 * directory. zapisz_skrzynke and zapisz_skrzynke_do_tmp copy a finished directory between "tmp"
 * and the per-code location.
 */
package dalvenor.kamap_pro.geocaching;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import dalvenor.kamap_pro.c_Opcje;

public class c_skrzynka_zawartosc
{
	c_skrzynka skrzynka;
	String katalog_skrzynki;
	String katalog_skrzynek;
	String plik_html;
	/**
	 * True means this instance works in the shared "tmp" directory; false means it works in the
	 * directory named after skrzynka.kod.
	 */
	boolean rodzaj;
	/**
	 * Image URLs from the response's "images" array, used to build the picture section; cleared at
	 * the start of each section build.
	 */
	private ArrayList<String> linkiObrazkow = new ArrayList<String>();
	private ArrayList<String> ObrazkiDoZapisu = new ArrayList<String>();
	/**
	 * HTML built up step by step by pobierz_zapisz_kesz and written to plik_html at the end.
	 */
	String tekst = "";
	
	public c_skrzynka_zawartosc(c_skrzynka sk, boolean rd)
	{
		skrzynka = sk;
		rodzaj = rd;
		katalog_skrzynek = Environment.getExternalStorageDirectory() + "/Kamap/geocaching";
		if(rodzaj)
			katalog_skrzynki = katalog_skrzynek + "/tmp";
		else
			katalog_skrzynki = katalog_skrzynek + "/" + skrzynka.kod;

		// For a cache with code ABC and rodzaj false, this gives <external
		// storage>/Kamap/geocaching/ABC/tekst.html.
		plik_html = katalog_skrzynki + "/tekst.html";
	}
	
	public boolean pobierz_zapisz_kesz()
	{
		// Starts from an empty directory so files from an earlier download cannot remain next to
		// the new ones.
		usun_skrzynke();
		if (! stworz_katalogi())
			return false;
		String kod = skrzynka.kod;
		
		String nazwa;
		String wlasciciel;
		String typ;
		String status;
		String ocena;
		String liczba_rek;
		String liczba_zn;
		String trudnosc;
		String czas_ostatni;
		String atryb;
		String opis;
		String hint;
		
		JSONArray images = new JSONArray();
		JSONArray logi = new JSONArray();
		JSONObject json;
		
		try
		{
			// The requested field names are joined with %7C, the URL-encoded "|" separator.
			json = funkcjeJSON.getJSONfromURL("http://opencaching.pl/okapi/services/caches/geocache?cache_code=" + kod
					+ "&langpref=pl"
					+ "&fields=code"
					+ "%7Cname"
					+ "%7Clocation"
					+ "%7Ctype"
					+ "%7Cstatus"
					+ "%7Chint"
					+ "%7Clast_found"
					+ "%7Cdescription"
					+ "%7Cowner"
					+ "%7Cattrnames"
					+ "%7Clatest_logs"
					+ "%7Crating"
					+ "%7Cfounds"
					+ "%7Crecommendations"
					+ "%7Cimages"
					+ "%7Cdifficulty"
					+ "%7Clatest_logs"
					+ "&consumer_key=YOUR_CONSUMER_KEY");
			
			// A null result means the request or parse failed, so the partly created directory is
			// removed.
			if (json == null)
			{
				usun_skrzynke();
				return false;
			}

			// Each field defaults to empty, so a missing or malformed field shows as blank in the
			// page instead of failing the whole download.
			nazwa = "";
			wlasciciel = "";
			typ = "";
			status = "";
			ocena = "";
			liczba_rek = "";
			liczba_zn = "";
			trudnosc = "";
			czas_ostatni = "";
			atryb = "";
			opis = "";
			hint = "";
			
			try
			{
				nazwa = json.getString("name");
			} catch (Throwable t)
			{
			}
			
			try
			{
				wlasciciel = json.getString("owner");
				// Parses the owner object's serialized text. For
				// {"uuid":"x","username":"abc","profile_url":"y"}, trimming two characters at each
				// end and splitting on "," gives the pieces uuid":"x, username":"abc and
				// profile_url":"y. Taking the second piece and removing "username" and ":" leaves
				// abc. This works only when username is the second key in the serialized text.
				String sub1 = wlasciciel.substring(2, wlasciciel.length()-2);
				String wl = sub1.split("\",\"")[1];
				wl = wl.replaceFirst("username", "");
				wlasciciel = wl.replaceAll("\":\"", "");
			} catch (Throwable t)
			{
			}
			
			try
			{
				typ = json.getString("type");
				// Known English type names become Polish labels; any other type is shown as
				// received.
				if(typ.compareTo("Traditional") == 0)
					typ = "Tradycyjna";
				else if(typ.compareTo("Virtual") == 0)
					typ = "Witrualna";
				else if(typ.compareTo("Event") == 0)
					typ = "Spotkanie";
				else if(typ.compareTo("Other") == 0)
					typ = "Inna";
				else if(typ.compareTo("Own") == 0)
					typ = "Własny";
			} catch (Throwable t)
			{
			}

			try
			{
				status = json.getString("status");
				if(status.compareTo("Available") == 0)
					status = "Dostępna";
				else if(status.compareTo("Temporarily unavailable") == 0)
					status = "Czasowo niedostępna";
				else if(status.compareTo("Archived") == 0)
					status = "Zarchiwizowana";
			} catch (Throwable t)
			{
			}

			try
			{
				ocena = "" + json.getDouble("rating");
			} catch (Throwable t)
			{
			}
			
			try
			{
				liczba_rek = "" + json.getInt("recommendations");
			} catch (Throwable t)
			{
			}
			
			try
			{
				liczba_zn = "" + json.getInt("founds");
			} catch (Throwable t)
			{
			}
			
			try
			{
				trudnosc = "" + json.getDouble("difficulty");
			} catch (Throwable t)
			{
			}
			
			try
			{
				// Keeps the first ten characters, the YYYY-MM-DD part of an ISO 8601 timestamp.
				czas_ostatni = "" + json.getString("last_found").substring(0, 10);
			} catch (Throwable t)
			{
			}
			
			try
			{
				JSONArray atrybuty = json.getJSONArray("attrnames");
				// Joins the names with ", ", so [A, B, C] becomes "A, B, C" with no trailing
				// separator.
				for(int i = 0; i < atrybuty.length(); i++)
				{
					atryb += atrybuty.getString(i);
					if (i < atrybuty.length() - 1)
						atryb += ", ";
				}
			} catch (Throwable t)
			{
			}
			
			try
			{
				opis = json.getString("description");
			} catch (Throwable t)
			{
			}
			
			try
			{
				images = json.getJSONArray("images");
			} catch (Throwable t)
			{
			}
			
			try
			{
				logi = json.getJSONArray("latest_logs");
			} catch (Throwable t)
			{
			}
			
			try
			{
				hint = json.getString("hint");
			} catch (Throwable t)
			{
			}
			
			tekst = "";
			tekst += "<div style=\"margin-top: 8px;margin-bottom: 0px; padding=0 px; color: #efefef; background-color:#1d1d1d;font-family: Calibri ;overflow:auto; \" ><h3 align=\"center\">";
			// Name, owner, type, status and attributes are HTML-escaped; the description and hint
			// below are inserted unescaped, so their markup renders.
			tekst += TextUtils.htmlEncode(nazwa);
			tekst += "</h3></div>";
			tekst += "<div style=\"margin_top: 0px; color: #0900C4; background-color:#e0e0e0;font-family: Calibri ; padding-left: 8px; padding-top:15; padding-bottom:15; overflow:auto\" >";
			tekst += "<b><font color=\"#000000\">Nazwa kodowa: </font></b>" + kod + "<br>";
			tekst += "<b><font color=\"#000000\">Właściciel: </font></b>" + TextUtils.htmlEncode(wlasciciel) + "<br>";
			tekst += "<b><font color=\"#000000\">Typ: </font></b>" + TextUtils.htmlEncode(typ) + "<br>";
			tekst += "<b><font color=\"#000000\">Status: </font></b>" + TextUtils.htmlEncode(status) + "<br>";
			tekst += "<b><font color=\"#000000\">Ocena: </font></b>" + ocena + "<br>";
			tekst += "<b><font color=\"#000000\">Liczba rekomendacji: </font></b>" + liczba_rek + "<br>";
			tekst += "<b><font color=\"#000000\">Znaleziona: </font></b>" + liczba_zn + "<br>";
			tekst += "<b><font color=\"#000000\">Stopien trudności: </font></b>" + trudnosc + "<br>";
			tekst += "<b><font color=\"#000000\">Ostatnio znaleziona: </font></b>" + czas_ostatni + "<br><br>";
			tekst += "<b><font color=\"#000000\">Atrybuty: </font></b>" + TextUtils.htmlEncode(atryb) + "<br>";
			tekst += "</div>";
			tekst += "<div style=\"margin-top: 0px;margin-bottom: 8px; padding=0 px; color: #efefef; background-color:#888888;font-family: Calibri ;overflow:auto; \" ><h3 align=\"center\">";
			tekst += "Opis</h3></div>";
			tekst += opis;
		} catch (Throwable t)
		{
			// Any error not caught by the per-field handlers removes the directory and reports
			// failure.
			usun_skrzynke();
			return false;
		}

		try
		{
			// The extra-information section is added only when a hint exists.
			if(hint.length() > 0)
			{
				tekst += "<div style=\"margin-top: 8px;margin-bottom: 0px; padding=0 px; color: #efefef; background-color:#888888;font-family: Calibri ;overflow:auto; \" ><h3 align=\"center\">";
				tekst += "Dodatkowe informacje</h3></div>";
				tekst += "<div style=\"margin_top: 0px; background-color:#e0e0e0;font-family: Calibri ; padding-left: 8px; padding-top:25; padding-bottom:25\" >";
				tekst += hint + "</div>";
			}
		} catch (Throwable t)
		{
		}
		
		if(c_Opcje.geocachingOpcje.przerwij_pobieranie)
		{
			usun_skrzynke();
			return false;
		}
		linkiObrazkow.clear();
		try
		{
		// If an entry lacks "url", collection stops there, and the URLs gathered up to that point
		// are kept.
		for(int i = 0; i < images.length(); i++)
		{
			JSONObject pom = images.getJSONObject(i);
			linkiObrazkow.add(pom.getString("url"));
			ObrazkiDoZapisu.add(pom.getString("url"));
		}
		} catch (Throwable t)
		{
		}
		
		try
		{
			if(c_Opcje.geocachingOpcje.przerwij_pobieranie)
			{
				usun_skrzynke();
				return false;
			}
		} catch (Throwable t)
		{
		}
		
		
		
		if(linkiObrazkow.size() > 0)
		{
			tekst += "<div style=\"margin-top: 0px;margin-bottom: 0px; padding=0 px; color: #efefef; background-color:#888888;font-family: Calibri ;overflow:auto; \" ><h3 align=\"center\">";
			tekst += "Obrazki należące do opisu</h3></div>";
			tekst += "<div style=\"margin_top: 0px; background-color:#ededed;font-family: Calibri ; padding-left: 5px; padding-right: 5px; padding-top:0px; padding-bottom:0px\" >";
			for( Object url : linkiObrazkow )
			{
				String adres_url = url.toString();
				// Each image links to its own URL and is scaled to at most the page width.
				adres_url = "<center><a href='" + adres_url + "'>"+"<img src='" + adres_url + "'" + "style=\"width: auto;max-width: 100%; height: auto;\" "
						+ " /></a></center>";

				if(linkiObrazkow.size() > 0)
					tekst += "<br>" + adres_url;
			}
			tekst += "<br></div>";
		}
		
		tekst += "<div style=\"margin-top: 0px;margin-bottom: 0px; padding=0 px; color: #efefef; background-color:#888888;font-family: Calibri ;overflow:auto; \" ><h3 align=\"center\">";
		tekst += "Ostatnie komentarze</h3></div>";
		try
		{
		for(int i = 0; i < logi.length(); i++)
		{
			JSONObject pom = logi.getJSONObject(i);
			// Comments alternate between two background colours by even and odd index.
			if(i % 2 == 0)
				tekst += "<div style=\"margin_top: 0px; background-color:#ededed;font-family: Calibri ; padding-left: 8px; padding-top:15; padding-bottom:15\" >";
			else
				tekst += "<div style=\"margin_top: 0px; background-color:#d4d4d4;font-family: Calibri ; padding-left: 8px; padding-top:15; padding-bottom:15\" >";
			tekst += pom.getString("comment") + "</div>";
		}
		} catch (Throwable t)
		{
		}
		
		// Wraps the fragments in a full document that declares UTF-8, so the Polish labels display
		// correctly.
		tekst = "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"pl-pl\" lang=\"pl-pl\" >"
				+"<head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /></head>" + "<body>" + tekst + "</body></html>";

		
		//pobierz obrazki z tekstu
		ArrayList<String> obrazki = new ArrayList<String>();
		try
		{
			// Captures the src of every img tag in the whole page, including those inside the
			// description, not only the picture section. A URL that appears in both places is
			// captured twice and downloaded twice.
			Pattern p = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
			Matcher m = p.matcher(tekst);
			while (m.find())
			{
				try
				{
					obrazki.add(m.group(1));
				} catch(Throwable t)
				{
				}
			}
		}
		catch(Throwable t)
		{
			Log.e("log_tag", "Tak działać nie będzie " + t.toString());
		}
		for( Object ob : obrazki)
		{
			String adres_obrazka = ob.toString();
			if (c_Opcje.geocachingOpcje.przerwij_pobieranie)
			{
				usun_skrzynke();
				return false;
			}
			// The src is rewritten only when the download succeeded, so a failed image keeps its
			// remote URL. String.replace rewrites every occurrence to the bare file name, which
			// resolves next to tekst.html, where the image was saved.
			if (pobierz_obrazek(adres_obrazka))
			{
				String pp = nazwa_pliku_z_url(adres_obrazka);
				tekst = tekst.replace(adres_obrazka, pp);
			}
		}
		
		//zapisz opis skrzynki
		try
		{
		    File outputFile = new File(plik_html);
		    Writer writer = new BufferedWriter(new FileWriter(outputFile));
			writer.write(tekst);
			writer.close();
			// The summary file is written only after the HTML file has been written.
			zapisz_opis_skrzynki();
			return true;
		} catch (Throwable t)
		{
			Log.e("log_tag", "Tak działać nie będzie " + t.toString());
			return false;
		}
	}
	
	/**
	 * Saves the URL's content under its last path segment inside katalog_skrzynki, with
	 * five-second connect and read timeouts. Returns false on any exception. Two URLs ending in
	 * the same file name write to the same file, and the later one overwrites the earlier.
	 */
	private boolean pobierz_obrazek(String src)
	{
		try
		{
			if (! stworz_katalogi())
				return false;
			String obrazek = nazwa_pliku_z_url(src);
			URL u = new URL(src);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setDoOutput(true);
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			c.connect();
			FileOutputStream f = new FileOutputStream(new File(katalog_skrzynki + "/" + obrazek));

			InputStream in = c.getInputStream();

			byte[] buffer = new byte[1024];
			int len1 = 0;
			while ((len1 = in.read(buffer)) > 0)
			{
				f.write(buffer, 0, len1);
			}
			f.close();
			return true;
		} catch (Throwable t)
		{
			return false;
		}
	}
	
	/**
	 * mkdir creates one level only, so the parent geocaching directory must be created before the
	 * cache directory. Returns true unless an exception is thrown, because the mkdir results are
	 * not checked.
	 */
	public boolean stworz_katalogi()
	{
		try
		{
			File plik = new File(katalog_skrzynek + "/");
			if (!plik.isDirectory())
				plik.mkdir();
			File plik1 = new File(katalog_skrzynki + "/");
			if (!plik1.isDirectory())
				plik1.mkdir();
			return true;
		}
		catch(Throwable t)
		{
		}
		return false;
	}

	/**
	 * Returns everything after the last "/", so a/b/c.jpg gives c.jpg; any query string stays part
	 * of the name.
	 */
	public String nazwa_pliku_z_url(String src)
	{
		String name;

		int indexname = src.lastIndexOf("/");

		if (indexname == src.length())
		{
			src = src.substring(1, indexname);
		}

		name = src.substring(src.lastIndexOf("/") + 1, src.length());
		return name;
	}
	
	public void zapisz_opis_skrzynki()
	{
		String opis_plik = katalog_skrzynki + "/opis.kgg";
		
		// Pipes in the name become spaces so the line always splits into exactly six "|" fields:
		// code, name, latitude, longitude, status and type.
		String nazwa = skrzynka.nazwa.replace("|", " "); 
		
		String zawartosc = skrzynka.kod + "|" + nazwa + "|"
				+ Double.toString(skrzynka.szer) + "|" + Double.toString(skrzynka.dl) + "|" + skrzynka.status + "|" + skrzynka.typ;
		
		try
		{
				File outputFile = new File(opis_plik);
				Writer writer = new BufferedWriter(new FileWriter(outputFile));
				writer.write(zawartosc);
				writer.close();
		}
		catch(Throwable t)
		{
			Log.e("log_tag", "Tak działać nie będzie " + t.toString());
		}
	}
	

	public void usun_skrzynke()
	{
		try
		{
			DeleteRecursive(new File(katalog_skrzynki));
		} catch(Throwable t)
		{
		}
	}
	
	
	/**
	 * Deletes children before their directory, because File.delete cannot remove a non-empty
	 * directory.
	 */
	void DeleteRecursive(File fileOrDirectory) 
	{
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            DeleteRecursive(child);
	    fileOrDirectory.delete();
	}
	
	/**
	 * Copies the tmp directory into the per-code directory. Returns 1 on success, or at once for
	 * an instance that already works in the per-code directory. Returns 0 when the source is
	 * missing or the copy throws. The tmp copy is left in place.
	 */
	public int zapisz_skrzynke()
	{
		int wynik = 0;
		
		if(!rodzaj)
			return 1;
		
		File f_kat = new File(katalog_skrzynki);
		if(f_kat.exists())
		{
			try
			{
				String nowy_katalog_skrzynki = katalog_skrzynek + "/" + skrzynka.kod;
				copyFolder(f_kat, new File(nowy_katalog_skrzynki));
				wynik = 1;
			} catch (Throwable t)
			{
				wynik = 0;
			}
		}
		else
			wynik = 0;
		return wynik;
	}
	
	/**
	 * Reverse of zapisz_skrzynke: copies the per-code directory into tmp and returns 1 at once for
	 * an instance that already works in tmp.
	 */
	public int zapisz_skrzynke_do_tmp()
	{
		int wynik = 0;
		
		if(rodzaj)
			return 1;
		
		File f_kat = new File(katalog_skrzynki);
		if(f_kat.exists())
		{
			try
			{
				// Clears tmp first so files from the cache shown before cannot mix with this one.
				usun_skrzynke_tmp();
				String nowy_katalog_skrzynki = katalog_skrzynek + "/tmp";
				copyFolder(f_kat, new File(nowy_katalog_skrzynki));
				wynik = 1;
			} catch (Throwable t)
			{
				wynik = 0;
			}
		}
		else
			wynik = 0;
		return wynik;
	}

	public void usun_skrzynke_tmp()
	{
		try
		{
			DeleteRecursive(new File(katalog_skrzynek + "/tmp"));
		} catch(Throwable t)
		{
			
		}
	}
	
	/**
	 * Recursively mirrors src into dest with one level of mkdir per directory. Existing
	 * destination files are overwritten, and destination files missing from src are kept.
	 */
	public static void copyFolder(File src, File dest)
	        throws IOException
	{
	 
	    if (src.isDirectory())
	    {
	 
	        // if directory not exists, create it
	        if (!dest.exists())
	        {
	            dest.mkdir();
	        }
	 
	        // list all the directory contents
	        String files[] = src.list();
	 
	        for (String file : files)
	        {
	            // construct the src and dest file structure
	            File srcFile = new File(src, file);
	            File destFile = new File(dest, file);
	 
	            copyFolder(srcFile, destFile);
	        }
	    }
	    else
	    {
	        // if file, then copy it
	        // Use bytes stream to support all file types
	        InputStream in = new FileInputStream(src);
	        OutputStream out = new FileOutputStream(dest);
	 
	        byte[] buffer = new byte[1024];
	 
	        int length;
	        // copy the file content in bytes
	        while ((length = in.read(buffer)) > 0)
	        {
	            out.write(buffer, 0, length);
	        }
	 
	        in.close();
	        out.close();
	        System.out.println("File copied from " + src + " to " + dest);
	    }
	}

}
