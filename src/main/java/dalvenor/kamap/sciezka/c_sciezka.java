/*
 * Keeps a recorded GPS track as an in-memory list of points, each holding latitude, longitude,
 * altitude, a time value, a position on the current map image and whether it lies inside the
 * selected map's bounds. While recording, points are also appended as KML coordinate text to a
 * temp file in the app's private storage; that file can be read back into memory, or moved aside
 * to a ".kml1" backup and restored from it. Tracks can be exported to KML or GPX in a folder
 * derived from the selected map's path, and imported from KML, GPX or a binary file of
 * little-endian doubles. Every loader reverses the list once it has read all points.
 */
package dalvenor.kamap.sciezka;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import dalvenor.kamap_pro.geocaching.c_geocachingOpcje.FileUtils;
import dalvenor.kamap_pro.c_Opcje;

public class c_sciezka {

	/**
	 * Last DOM parsed by the KML loaders; the GPX loaders parse into a local variable instead.
	 */
	Document doc=null;
	/**
	 * Base name of the temp file; the live file is this name plus ".kml" and its backup this name
	 * plus ".kml1".
	 */
	String nazwaPliku;
	/**
	 * File last opened, either the temp file (set by otworzPlikTempKML, later read by
	 * wczytajTempDoPamieci) or a KML chosen for import.
	 */
	File kml=null;
	/**
	 * Static, so it is shared by every instance and each constructor call replaces it.
	 */
	public static Context context;
	/**
	 * Append writer on the temp file; null until otworzPlikTempKML runs, and set back to null by
	 * ZapisTempZPamieci so DodajZapisz reopens it.
	 */
	OutputStreamWriter bW=null;
	/**
	 * Single-element arrays used as output parameters for licz_polozenie_na_rysunku: element 0
	 * receives the map X or Y position.
	 */
	double pozycja_m_x_a[]=new double[1];
	double pozycja_m_y_a[]=new double[1];
	public ArrayList<punkt_sciezki> sciezka;
	/**
	 * True means the next DodajZapisz must first create the temp file and copy the points already
	 * in memory into it.
	 */
	public boolean brakPlikuTemp=true;
	/**
	 * Set to true by Dodaj when a point falls inside the selected map; nothing in this class sets
	 * it back to false.
	 */
	public boolean widocznaNaMapie=false;
	public String folder;
	String katalog;

	/**
	 * folder must be assigned before sprawdzCzyKatalogToKartaSD runs, because that method builds
	 * the output directory from it.
	 */
	public c_sciezka(String katalog, String nazwaPliku, Context c) // wyznaczenie
																	// sciezki
	{
		context=c;
		folder=katalog;
		sprawdzCzyKatalogToKartaSD();
		this.nazwaPliku=nazwaPliku;
		sciezka= new ArrayList<c_sciezka.punkt_sciezki>();
	}
	
	 /**
	  * Sets katalog to the export directory and creates it. If the selected map path does not
	  * contain the base map path, the directory is that path up to and including "/kamap/"
	  * (matched case-insensitively, original case kept) plus folder. Example:
	  * "/mnt/ext/KaMap/m/x.map" with folder "F" gives "/mnt/ext/KaMap/F". Otherwise it is external
	  * storage plus "/Kamap/" plus folder.
	  */
	 private void sprawdzCzyKatalogToKartaSD()
	 {
		 String prefix="";
		 try
		 {
			 if(!c_Opcje.wybranaMapa.sciezka.contains(c_Opcje.bazowaMapa.sciezka)) // zapisujac na zewnetrznej karcie pamieci
			 {
				 String sc=c_Opcje.wybranaMapa.sciezka;
				 int i= sc.toLowerCase().lastIndexOf("/kamap/");
				 String pom=c_Opcje.wybranaMapa.sciezka;
				 String gdzie=pom.substring(0,i+7)+folder;
				 File sciezka= new File(gdzie);
				 // mkdir creates only the last level, so the parent ending in "/kamap/" must
				 // already exist.
				 if(!sciezka.isDirectory()) new File(gdzie).mkdir(); 
				 prefix=gdzie;
	
			 }
			 else // zapisujac na wewnetrznej karcie pamieci
			 {	 
				 String temp=Environment.getExternalStorageDirectory()+"/Kamap/"+folder;
				 File temp2= new File(temp);
				 temp2.mkdirs();
				 prefix= temp.toString();  
			 }	
		 katalog=prefix;
		}
		catch(Throwable e)
		{
			
		}
		 // Repeated after the catch so that any Throwable leaves katalog as the empty string,
		 // because prefix is assigned last in both branches.
		 katalog=prefix;	
	 }


	
	
	
	
	/**
	 * Reports only whether the live ".kml" temp file exists; the backup is not checked.
	 */
	public Boolean zobaczCzyJestPlikTemp()
	{
		File test =context.getFileStreamPath(nazwaPliku+".kml");
		if(test.exists()){ return true;}
		else return false;
	}

	
	/**
	 * If the live temp file is missing, tries to restore the ".kml1" backup by renaming it, and
	 * returns true only if that rename succeeded.
	 */
	public Boolean zobaczCzyJestPlikTemp_zapas()
	{
		File test =context.getFileStreamPath(nazwaPliku+".kml");
		if(test.exists()){ return true;}
		else if(przesun_drugi_do_tmp()) {return true;}  // sprawdzam czy jest plik temp.1, jesli jest, to go przepisuje do temp
		else return false;
	}
	
	/**
	 * Moves the temp file to its backup rather than removing it; any Throwable gives false.
	 */
	public Boolean skasujTemp()
	{
		try
		{
		return (usun_przesun_tmp()); 
		}
		catch(Throwable e)
		{
			return false;
		}		
	}
	
	

	

	/**
	 * Sets kml to the temp file and opens it for appending, so existing content is kept. Any
	 * earlier writer is closed first so only one stays open. An IOException leaves bW in whatever
	 * state it reached.
	 */
	void otworzPlikTempKML()
	{
		try 
		{
			kml= context.getFileStreamPath(nazwaPliku+".kml");
			 if(bW!=null) try{bW.close();}catch(IOException e){}
			 bW = new OutputStreamWriter(new FileOutputStream(kml,true));
		
		} catch (IOException ioe){ioe.printStackTrace();}
	}
	
	

	/**
	 * Takes longitude before latitude, while the punkt_sciezki constructor takes latitude first.
	 * Visibility is computed from the selected map's bounds at the time of the call.
	 */
	public void Dodaj(double dlugosc, double szerokosc , int wysokosc , double polozenie_X, double polozenie_Y, double czas)
	{
		boolean widoczny=widocznyNaMapie(szerokosc,dlugosc);
		if(widoczny) widocznaNaMapie=true;
		sciezka.add(new punkt_sciezki(szerokosc,dlugosc,polozenie_X,polozenie_Y, widoczny, wysokosc,czas));
	}
	
 /**
  * Records a point both in memory and in the temp file. Each point is written as "
  * lon,lat,alt,time", for example " 19.5,50.1,230,1.5E12", and flushed at once so it reaches the
  * file without waiting in the writer's buffer.
  */
 public void DodajZapisz(double dlugosc, double szerokosc,int wysokosc, double polozenie_X, double polozenie_Y, double czas)
 {
	 // On the first call after brakPlikuTemp is set, the file is created or truncated with this
	 // point's position in the header, then the points already in memory are copied in before the
	 // new point is added.
	 if(brakPlikuTemp) {stworzPlikTymczasowy_usupelnienie(dlugosc, szerokosc,wysokosc); brakPlikuTemp=false;
	 otworzPlikTempKML();
	 wpisz_do_pliku_tmp_pamiec_sciezki();} // wpisuje poczatek, przepisujac punkty z pamieci
	 // Reopens the writer after ZapisTempZPamieci has closed it and set it to null.
	 if(bW==null) otworzPlikTempKML();
	  // Added with visibility false and without updating widocznaNaMapie, unlike Dodaj.
	  sciezka.add(new punkt_sciezki(szerokosc,dlugosc,polozenie_X,polozenie_Y, false, wysokosc, czas));	
	  String dl=Double.toString(dlugosc);
	  String sz=Double.toString(szerokosc);
	  String wys=Integer.toString(wysokosc);
	  String s_czas=Double.toString(czas);
	  String nowyPunkt=" "+dl+","+sz+","+wys+","+s_czas;
		try 
		{
		 bW.write(nowyPunkt);
		 bW.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}	   
 }
 
/**
 * Appends every point currently in memory to the open temp writer. If the list is non-empty, the
 * text header from naglowek_kml goes first, built from the first point. Tokens are written in
 * batches of 11: with 25 points, writes happen after the 11th and 22nd points, and the last 3 are
 * written after the loop. Any Throwable stops the copy silently.
 */
private void wpisz_do_pliku_tmp_pamiec_sciezki()
{
	try
	{
		StringBuilder sb=new StringBuilder();
		int i=0;
		 Boolean pierwszyPunkt=true;
		 for (punkt_sciezki punkt : sciezka) 
	      {
	    	 i++;
	    	 if(pierwszyPunkt) {pierwszyPunkt=false; bW.write(naglowek_kml(punkt.dlugosc, punkt.szerokosc, punkt.wysokosc));}
	    	 sb.append(" " + punkt.dlugosc + "," + punkt.szerokosc +"," + Integer.toString(punkt.wysokosc)+ "," + Double.toString(punkt.czas_rejestracji));
	    	 if(i==11) {bW.write(sb.toString());sb.setLength(0); i=0;}
	      }
		 if(i>0) bW.write(sb.toString());
		 bW.flush();
	}
	catch(Throwable e)
	{}
}

/**
 * Rebuilds the temp file from memory. The first point creates or truncates the file and supplies
 * the header position, opens the append writer, and is skipped by continue. The remaining points
 * are then appended in four-field form. An empty list leaves the file untouched.
 */
public void ZapisTempZPamieci()
{
try
	{
	  if(sciezka.size()>0)
	  {
	 String dl, sz,wys,czas;
     Boolean pierwszyPunkt=true;
	 for (punkt_sciezki punktSciezki : sciezka) 
      {
    	  dl=Double.toString(punktSciezki.dlugosc);
    	  sz=Double.toString(punktSciezki.szerokosc);
    	  wys=Integer.toString(punktSciezki.wysokosc);
    	  czas=Double.toString(punktSciezki.czas_rejestracji);
    	  if(pierwszyPunkt){pierwszyPunkt=false; stworzPlikTymczasowy(punktSciezki.dlugosc, punktSciezki.szerokosc, punktSciezki.wysokosc);otworzPlikTempKML(); continue;}
    	  String nowePunkty=" "+dl+","+sz+","+wys+","+czas;
    	  bW.write(nowePunkty);
      }
	 
	 bW.flush();
	 bW.close();
	 // Nulling the writer makes the next DodajZapisz call open a fresh one.
	 bW=null;
	  }
	}
	catch(Throwable e)
	{}
}

 
 /**
  * Copies src over dst through file channels; both channels are closed in finally even if the
  * transfer throws.
  */
 public static void copyFile(File src, File dst) throws IOException 
 {
	    FileChannel inChannel = new FileInputStream(src).getChannel();
	    FileChannel outChannel = new FileOutputStream(dst).getChannel();
	    try
	    {
	        inChannel.transferTo(0, inChannel.size(), outChannel);
	    } 
	    finally
	    {
	        if (inChannel != null)
	            inChannel.close();
	        if (outChannel != null)
	            outChannel.close();
	    }
}

 /**
  * Closes the writer, deletes any earlier ".kml1" backup, and renames the live temp file to that
  * backup. brakPlikuTemp is set before the rename, so the next DodajZapisz starts a new temp file
  * even if the rename fails. Returns the rename result.
  */
 public  boolean usun_przesun_tmp()
 {
	 boolean wynik=false;
	 try{bW.close();}
	 catch(Throwable e){}
	 try
	 {
	 File plk_tmp=  context.getFileStreamPath(nazwaPliku+".kml");
	 // getPath() plus "1" gives the same ".kml1" name that przesun_drugi_do_tmp looks for.
	 File zapas = new File(plk_tmp.getPath()+"1");
	 zapas.delete();
	 brakPlikuTemp=true;
	 wynik= plk_tmp.renameTo(zapas);
	 }
	 catch(Throwable e ){}
	 return wynik;
 }

 /**
  * Reverse of usun_przesun_tmp: renames ".kml1" back to ".kml" if the backup exists; false if
  * there is no backup or the rename fails.
  */
 public boolean przesun_drugi_do_tmp()
 {
	 boolean wynik=false;
	 try
	 {
	 File zapas =context.getFileStreamPath(nazwaPliku+".kml1");
	 if(zapas.exists())
	 {
		 File pom=context.getFileStreamPath(nazwaPliku+".kml");
		 wynik= zapas.renameTo(pom);
	 }
	 }
	 catch(Throwable e)
	 {
		 int aa=1;
		 aa++;
	 }
	 return wynik;
 }	

	
	
	/**
	 * Writes the in-memory list to katalog plus nazwa plus ".kml". No separator is inserted, so
	 * the slash must come from nazwa. Points are written with three fields and no time. GPS is
	 * switched off during the write and restored if it was on. On success the temp file is moved
	 * to its backup; on any Throwable the partial file is deleted and false is returned.
	 */
	public boolean ZapiszJakoKML(String nazwa)
	{
		sprawdzCzyKatalogToKartaSD();
		File plk = new File(katalog+nazwa+".kml");
		boolean gpsWlacz = c_Opcje.gpsOpcje.gpsWlacz;
		try 
		{   if(gpsWlacz)	c_Opcje.gpsOpcje.wylaczGPS();
			plk.createNewFile();
			FileOutputStream fOut = new FileOutputStream(plk);
			OutputStreamWriter  os  = new OutputStreamWriter(fOut);
			StringBuilder sb=new StringBuilder();
			int i=0;
			Boolean pierwszyPunkt=true;
			for (punkt_sciezki punkt : sciezka) 
		      { 
		    	 i++; 
		    	 if(pierwszyPunkt){pierwszyPunkt=false;os.write(naglowek_kml(punkt.dlugosc, punkt.szerokosc, punkt.wysokosc));}
		    	 sb.append(" "+ punkt.dlugosc+ "," + punkt.szerokosc + "," +Integer.toString(punkt.wysokosc));
		    	 // Flushes the builder to the writer every 2000 points to keep memory use bounded;
		    	 // the remainder is written after the loop.
		    	 if(i==2000){os.write(sb.toString());sb.setLength(0);i=0;}
		    	 
		      }
			if(i>0) os.write(sb.toString());
			// Closes the tags that naglowek_kml leaves open. With an empty list no header is
			// written, so the file holds only these closing tags.
			os.write("</coordinates></LineString></Placemark></Document></kml>");
			os.flush();
			os.close();		    
			usun_przesun_tmp();
			if(gpsWlacz) c_Opcje.gpsOpcje.wlaczGPS();
		} 
		catch (Throwable e)
   	 	{
		 try
		 {
			 if(gpsWlacz) c_Opcje.gpsOpcje.wlaczGPS();
			 plk.delete();
		 }
		 catch(Throwable e1)
		 {}
		 return false;
   	 	}
		return true;
	}
	

	
	/**
	 * Writes the list as a GPX 1.0 document with one track segment. Each point becomes a trkpt
	 * with lat from szerokosc, lon from dlugosc, ele from the integer altitude, and time formatted
	 * from czas_rejestracji. GPS toggling, temp backup and failure cleanup work the same as in
	 * ZapiszJakoKML.
	 */
	public boolean ZapiszJakoGPX(String nazwa)
	{
		sprawdzCzyKatalogToKartaSD();
		File gpx = new File(katalog + nazwa + ".gpx");
		boolean gpsWlacz = c_Opcje.gpsOpcje.gpsWlacz;
		try 
		{   
			if(gpsWlacz) c_Opcje.gpsOpcje.wylaczGPS();
			gpx.createNewFile();
			FileOutputStream fOut = new FileOutputStream(gpx);
			OutputStreamWriter  os  = new OutputStreamWriter(fOut);
			StringBuilder sb=new StringBuilder();
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><gpx version=\"1.0\" creator=\"KaMap - http://www.trackapp.example\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://www.topografix.com/GPX/1/0\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/0 http://www.topografix.com/GPX/1/0/gpx.xsd\"><trk><trkseg>");
			int i=0;
			for (punkt_sciezki punkt : sciezka) 
		      { 
		    	 i++; 
		    	 sb.append("\n<trkpt lat=\""+punkt.szerokosc+"\" lon=\""+punkt.dlugosc+"\"> <ele>"+punkt.wysokosc+"</ele><time>"+gpx_miliseconds_to_str(punkt.czas_rejestracji)+"</time></trkpt>");
		    	 // Flushes every 1000 points; the closing tags are appended to whatever remains in
		    	 // the builder and written once.
		    	 if(i==1000){os.write(sb.toString());sb.setLength(0);i=0;}
		    	 
		      }
			sb.append("\n</trkseg></trk></gpx>");
			os.write(sb.toString());
			os.flush();
			os.close();
			usun_przesun_tmp();  
			if(gpsWlacz) c_Opcje.gpsOpcje.wlaczGPS();
		} 
		catch (Throwable e) 
		{
			try
			{
				if(gpsWlacz) c_Opcje.gpsOpcje.wlaczGPS();
				gpx.delete();
			}
			catch(Throwable e1)
			{}
			
			 return false;
		} 
		return true;
	}
	
		
	/**
	 * Removes the last element of the list; on an empty list remove(-1) throws
	 * IndexOutOfBoundsException.
	 */
	public void Usun()
	{
		int index = sciezka.size();
		sciezka.remove(index-1);
		
	}
	
	/**
	 * Resumes an existing temp file by opening it for appending and clearing brakPlikuTemp, so
	 * DodajZapisz appends instead of truncating. Without a file, the next DodajZapisz creates one.
	 */
	public void NowaSciezka()
	{
		File nowykml =context.getFileStreamPath(nazwaPliku+".kml");
		if(nowykml.exists())
		{
			otworzPlikTempKML();
			brakPlikuTemp=false;
			}	
		else brakPlikuTemp=true;
	
	}
	
	
	/**
	 * Replaces the in-memory list with the points in the temp file. Each point is placed on the
	 * map through calibration and visibility is recomputed. GPS is paused during the load, and any
	 * Throwable gives false.
	 */
	public boolean wczytajTempDoPamieci()
	{
		boolean gpsWlacz = c_Opcje.gpsOpcje.gpsWlacz;
		try
		{
			if(gpsWlacz) c_Opcje.gpsOpcje.wylaczGPS();
			// Called to set kml to the temp file's path; as a side effect the append writer is
			// (re)opened.
			otworzPlikTempKML();
			FileInputStream fin = new FileInputStream(kml);
			byte[] buffer;
			try { buffer = new byte[fin.available()]; fin.read(buffer); } finally { fin.close(); }
			String temp = new String(buffer); // tresc pliku
			// 13 is the length of "<coordinates>". Leading whitespace yields an empty first token,
			// which the four-field check then skips.
			String[] punkty= temp.substring(temp.lastIndexOf("<coordinates>")+13).split("\\s+"); // wspolrzedne po ostatnim znaczniku <coordinates>
			sciezka.clear();
		  for(int i=0; i<punkty.length; i++)
		  {
			 String[] dane= punkty[i].split(",");
			 // Only four-field tokens, with time, are accepted. Three-field tokens from an
			 // exported KML are ignored here.
			 if(dane.length==4)
			 { 
				 double dl=Double.parseDouble(dane[0]);
				 double sz=Double.parseDouble(dane[1]);
				 int wys=Integer.parseInt(dane[2]);
				 double czas=Double.parseDouble(dane[3]);
				 c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku(pozycja_m_x_a,pozycja_m_y_a,sz,dl);
				 Dodaj(dl,sz,wys,pozycja_m_x_a[0],pozycja_m_y_a[0], czas);
			 }
		  }
		  this.odwroc_sciezke();
		  if(gpsWlacz) c_Opcje.gpsOpcje.wlaczGPS();
	}	
    catch(Throwable e)
    {
    	if(gpsWlacz ) try{c_Opcje.gpsOpcje.wlaczGPS();}catch(Throwable e1){}
    	return false;
    }
	 return true;
	}
	
	
	/**
	 * Builds as plain text the same header the serializer methods write, ending with an open
	 * coordinates element so point tokens can follow directly. The name is the current local date
	 * string, and LookAt uses the given point with a 5000 range.
	 */
	private String naglowek_kml(double dlugosc, double szerokosc, int wysokosc )
	{
		String dl=Double.toString(dlugosc);
		String sz=Double.toString(szerokosc);
	    Date currentDate = new Date(System.currentTimeMillis());
	    String date = currentDate.toLocaleString();
		String wyn="<?xml version='1.0' encoding='UTF-8' standalone='no' ?>\n"
		+"<kml xmlns=\"http://earth.google.com/kml/2.2\">\n"
		+"<Document>";
		wyn+= "<name>"+date+ "</name>\n"
		+ "<description />\n"
		+ "<LookAt>\n"
		+ "<longitude>"+dl+"</longitude>\n"
		+ "<latitude>"+sz+"</latitude>\n";
		wyn+=	"<range>5000</range>\n"
		+"<altitudeMode>relativeToGround</altitudeMode>\n"
		+"</LookAt>\n"
		+"<Placemark>\n"
		+"<LineString>\n"
		+"<tessellate>1</tessellate>\n"
		+"<coordinates>";				
		return wyn;
	}
	
	
	
	/**
	 * Creates or truncates the temp file in private storage (MODE_PRIVATE) and writes the KML
	 * header through the XML serializer, stopping inside an open coordinates element. The file is
	 * closed afterwards, so points are added through a separate append writer. Any Throwable is
	 * ignored.
	 */
	private void stworzPlikTymczasowy(double dlugosc, double szerokosc, int wysokosc)  // stworzyc plik kml
	{
		try
		{
    	String FILENAME =nazwaPliku+".kml";
    	
    	FileOutputStream fileos=null;    	
    	fileos= context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
    	
    	String dl=Double.toString(dlugosc);
  	    String sz=Double.toString(szerokosc);
		 String wys= Integer.toString(wysokosc);
		Date currentDate = new Date(System.currentTimeMillis());
	    String date = currentDate.toLocaleString();
      XmlSerializer serializer = Xml.newSerializer();
      serializer.setOutput(fileos, "UTF-8");
      serializer.startDocument(null, false);
      serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
      serializer.startTag(null, "kml");
      serializer.attribute(null, "xmlns", "http://earth.google.com/kml/2.2");
      serializer.startTag(null, "Document");
      serializer.startTag(null, "name");
	  serializer.text(date);
	  serializer.endTag(null, "name");
  
      serializer.startTag(null, "description");
      serializer.endTag(null, "description");
      
      serializer.startTag(null, "LookAt");

		serializer.startTag(null, "longitude");
		serializer.text(dl);
		serializer.endTag(null, "longitude");
		
		serializer.startTag(null, "latitude");
		serializer.text(sz);
		serializer.endTag(null, "latitude");
		
		serializer.startTag(null, "range");
		serializer.text("5000");
		serializer.endTag(null, "range");
		
		serializer.startTag(null, "altitudeMode");
		serializer.text("relativeToGround");
		serializer.endTag(null, "altitudeMode");
      
      serializer.endTag(null, "LookAt");
      
      serializer.startTag(null, "Placemark");
      serializer.startTag(null, "LineString");
      serializer.startTag(null, "tessellate");
      serializer.text("1");
      serializer.endTag(null, "tessellate");
      // No end tags are written, so the file remains open-ended and point text can be appended
      // directly.
      serializer.startTag(null, "coordinates");
      serializer.flush();
      fileos.close();
		}
		catch(Throwable e)
		{}	
	}
	
	
     /**
      * Writes the same header as stworzPlikTymczasowy, with the same truncation and silent
      * failure; used by DodajZapisz when it starts a new temp file.
      */
     private void stworzPlikTymczasowy_usupelnienie(double dlugosc, double szerokosc, int wysokosc)  // stworzyc plik kml
		{
			try
			{
	    	String FILENAME =nazwaPliku+".kml";
	    	
	    	FileOutputStream fileos=null;    	
	    	fileos= context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
	    	
	    	String dl=Double.toString(dlugosc);
	  	    String sz=Double.toString(szerokosc);
			String wys= Integer.toString(wysokosc);
			Date currentDate = new Date(System.currentTimeMillis());
		    String date = currentDate.toLocaleString();
	    XmlSerializer serializer = Xml.newSerializer();
	      serializer.setOutput(fileos, "UTF-8");
	      serializer.startDocument(null, false);
	      serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
	      serializer.startTag(null, "kml");
	      serializer.attribute(null, "xmlns", "http://earth.google.com/kml/2.2");
	      serializer.startTag(null, "Document");
	      serializer.startTag(null, "name");
		  serializer.text(date);
		  serializer.endTag(null, "name");
	  
	      serializer.startTag(null, "description");
	      serializer.endTag(null, "description");
	      
	      serializer.startTag(null, "LookAt");

			serializer.startTag(null, "longitude");
			serializer.text(dl);
			serializer.endTag(null, "longitude");
			
			serializer.startTag(null, "latitude");
			serializer.text(sz);
			serializer.endTag(null, "latitude");
			
			serializer.startTag(null, "range");
			serializer.text("5000");
			serializer.endTag(null, "range");
			
			serializer.startTag(null, "altitudeMode");
			serializer.text("relativeToGround");
			serializer.endTag(null, "altitudeMode");
	      
	      serializer.endTag(null, "LookAt");
	      
	      serializer.startTag(null, "Placemark");
	      serializer.startTag(null, "LineString");
	      serializer.startTag(null, "tessellate");
	      serializer.text("1");
	      serializer.endTag(null, "tessellate");
	      serializer.startTag(null, "coordinates");
	      serializer.flush();
	      fileos.close();
			}
			catch(Throwable e)
			{}	
		}
	

	/**
	 * Imports the first coordinates element of a KML file. Only three-field tokens are accepted,
	 * and each point goes through DodajZapisz, so it is also appended to the temp file (created if
	 * brakPlikuTemp is set). A file with no coordinates element makes item(0) null, which ends in
	 * false with GPS restored.
	 */
	public boolean OtworzIstniejacyPlikKML(String nazwa)
	{
		boolean gpsWlacz = c_Opcje.gpsOpcje.gpsWlacz;
		try
		{
			if(gpsWlacz) c_Opcje.gpsOpcje.wylaczGPS();
			kml=new File(nazwa);
			
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			doc = docBuilder.parse(kml);
			Node coordinates= doc.getElementsByTagName("coordinates").item(0);
			String[] punkty= coordinates.getTextContent().split("\\s+");
			sciezka.clear();
			
			// Every imported point gets the same timestamp, the load time, because these KML
			// tokens carry no time.
			double czas=System.currentTimeMillis();
		  for(int i=0; i<punkty.length; i++)
		  {
			 String[] dane= punkty[i].split(",");
			 if(dane.length==3)
			 { 
				 double dl=Double.parseDouble(dane[0]);
				 double sz=Double.parseDouble(dane[1]);
				 // Altitude is parsed as double and truncated toward zero, so "230.9" becomes 230.
				 int wys=(int)Double.parseDouble(dane[2]);
				 c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku(pozycja_m_x_a,pozycja_m_y_a,sz,dl);
				 DodajZapisz(dl,sz,wys,pozycja_m_x_a[0],pozycja_m_y_a[0], czas); // bedziemy to zapisywac w pliku temp
			 }
		  }
		  this.odwroc_sciezke();
		  if(gpsWlacz) c_Opcje.gpsOpcje.wlaczGPS();
			
	}	
    catch(Throwable e)
    {
    	if(gpsWlacz ) try{c_Opcje.gpsOpcje.wlaczGPS();}catch(Throwable e1){}
    	return false;
    }
	 return true;
	}
	
	
	
	/**
	 * Reads a binary track made of 24-byte records: latitude, longitude and altitude, each an
	 * 8-byte little-endian double. Every point gets the load time. Any Throwable inside the loop,
	 * including the EOFException at end of file, ends reading and returns true with the points
	 * read so far. Only a failure while opening the file returns false.
	 */
	public boolean OtworzIstniejacyPlikSzlaku(String nazwa)
	{
		boolean gpsWlacz = c_Opcje.gpsOpcje.gpsWlacz;
		try
		{
			if(gpsWlacz) c_Opcje.gpsOpcje.wylaczGPS();
			File plik_sciezki=new File(nazwa);
			FileInputStream fs_r = new FileInputStream(plik_sciezki);
			BufferedInputStream bin = new BufferedInputStream(fs_r);
			DataInputStream din = new DataInputStream(bin);
			sciezka.clear();
			double czas=System.currentTimeMillis();
			try
			{
			while(true)
			{
				 double sz=readBytesLittle2Big(din,8);
				 double dl=readBytesLittle2Big(din,8);
				 // The altitude double is truncated to int.
				 int wys= (int) readBytesLittle2Big(din,8);
				 c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku(pozycja_m_x_a,pozycja_m_y_a,sz,dl);
				 Dodaj(dl,sz,wys,pozycja_m_x_a[0],pozycja_m_y_a[0], czas);
			}
			}
			catch(Throwable e)
			{
				try{din.close();}catch(Throwable e1){}
				// koniec pliku konczy wczytywanie
				this.odwroc_sciezke();
				if(gpsWlacz) c_Opcje.gpsOpcje.wlaczGPS();
				return true;
			}
		}
    catch(Throwable e)
    {
    	if(gpsWlacz ) try{c_Opcje.gpsOpcje.wlaczGPS();}catch(Throwable e1){}
    	return false;
    }
	}
	
	 /**
	  * Reads iHowmany bytes and stores them in reverse order into a big-endian ByteBuffer, so
	  * getDouble decodes a little-endian value. Byte b[0] lands at index iHowmany-1. Values below
	  * 8 make getDouble throw BufferUnderflowException; values above 8 decode from the reversed
	  * buffer's first 8 bytes, which are the last 8 bytes read.
	  */
	 public static double readBytesLittle2Big(DataInputStream d,int iHowmany)throws IOException
	  {
	  byte[] b= new byte[iHowmany]; 
	    ByteBuffer bb = ByteBuffer.allocate(iHowmany);
	    for(int x=0;x<iHowmany;x++) 
	    	{b[x]= d.readByte();}
	    for(int x=0;x<iHowmany;x++) 
	    	{bb.put(iHowmany-1-x,b[x]);}
	    ((Buffer) bb).rewind();
	    return bb.getDouble();
	 
	  }
	
	
	
	
	/**
	 * Same KML parsing as OtworzIstniejacyPlikKML, but it uses Dodaj, so nothing is written to the
	 * temp file, and GPS is left as it is.
	 */
	public boolean OtworzIstniejacyPlikWycieczki(String nazwa)
	{
		try
		{
			kml=new File(nazwa);
			
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			doc = docBuilder.parse(kml);
			Node coordinates= doc.getElementsByTagName("coordinates").item(0);
			String[] punkty= coordinates.getTextContent().split("\\s+");
			sciezka.clear();
			
			double czas=System.currentTimeMillis();
		  for(int i=0; i<punkty.length; i++)
		  {
			 String[] dane= punkty[i].split(",");
			 if(dane.length==3)
			 { 
				 double dl=Double.parseDouble(dane[0]);
				 double sz=Double.parseDouble(dane[1]);
				 int wys=(int)Double.parseDouble(dane[2]);
				 c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku(pozycja_m_x_a,pozycja_m_y_a,sz,dl);
				 Dodaj(dl,sz,wys,pozycja_m_x_a[0],pozycja_m_y_a[0], czas);
			 }
		  }
		  this.odwroc_sciezke();
	}	
    catch(Throwable e)
    {
    	return false;
    }
	 return true;
	}
	
	
	/**
	 * Replaces sciezka with a new reversed list instead of reversing in place. Any outside
	 * reference to the old list keeps the old order and stops seeing later additions.
	 */
	public void odwroc_sciezke()
	{
		ArrayList<punkt_sciezki> scodw = sciezka;
		sciezka= new ArrayList<c_sciezka.punkt_sciezki>();
		for(int i=scodw.size()-1; i>=0  ; i-- )
		{
		sciezka.add(scodw.get(i));
		}
	}	
	
	/**
	 * Imports every trkpt element. A missing lat or lon attribute throws and gives false. A
	 * missing ele gives altitude 0, and a missing or unparseable time gives 0. Points are also
	 * appended to the temp file through DodajZapisz.
	 */
	public boolean OtworzIstniejacyPlikGPX(String nazwa)
	{
		boolean gpsWlacz =c_Opcje.gpsOpcje.gpsWlacz;
		try
		{
			if(gpsWlacz) c_Opcje.gpsOpcje.wylaczGPS();
			File gpx=new File(nazwa);
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(gpx);
			NodeList coordinates= doc.getElementsByTagName("trkpt");
			sciezka.clear();
			
	          for(int i=0;i<coordinates.getLength();i++)
	          {
	        	  Node temp=coordinates.item(i);
	        	  NamedNodeMap atr=temp.getAttributes();
	        	  Node lat=atr.getNamedItem("lat");
	        	  Node lon=atr.getNamedItem("lon");
	        	  NodeList wys=temp.getChildNodes();
	        	  Node node_czas=null;
	        	  Node prawdziwaWysokosc=null;
	        	  for(int j=0; j<wys.getLength(); j++)
	        	  {
	        		  Node wysokosc= wys.item(j);
	        		  // contains() also matches prefixed names such as "gpx:ele"; if several
	        		  // children match, the last one wins.
	        		  if(wysokosc.getNodeName().contains("ele")){prawdziwaWysokosc=wysokosc;}
	        		  if(wysokosc.getNodeName().contains("time")){node_czas=wysokosc;}
	        	  }
	        	 
	        	  double dl=Double.parseDouble(lon.getTextContent());
				 double sz=Double.parseDouble(lat.getTextContent());
				 int wy=0;
				 if(prawdziwaWysokosc!=null) wy=(int)Double.parseDouble(prawdziwaWysokosc.getTextContent());
				double czas=0;
				if(node_czas!=null) czas=gpx_str_to_miliseconds(node_czas.getTextContent());
				 c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku(pozycja_m_x_a,pozycja_m_y_a,sz,dl);
				 DodajZapisz(dl,sz,wy,pozycja_m_x_a[0],pozycja_m_y_a[0], czas); // bedziemy to zapisywac w pliku temp
	          	}
	          odwroc_sciezke();
			  if(gpsWlacz) c_Opcje.gpsOpcje.wlaczGPS();
		}	
    catch(Throwable e)
    {
    	try{if(gpsWlacz) c_Opcje.gpsOpcje.wlaczGPS();}catch(Throwable e1){}
    	return false;
    }
	
	 return true;
	}
    
	

	
	/**
	 * Loads a KML with map positions fixed at 0,0 and no calibration or temp file; visibility is
	 * still checked against the selected map.
	 */
	public boolean OtworzPlikKMLNiezaleznie(String nazwa)
	{
		boolean gpsWlacz =c_Opcje.gpsOpcje.gpsWlacz;
		try
		{
			if(gpsWlacz) c_Opcje.gpsOpcje.wylaczGPS();
			kml=new File(nazwa);
			
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			doc = docBuilder.parse(kml);
			Node coordinates= doc.getElementsByTagName("coordinates").item(0);
			String[] punkty= coordinates.getTextContent().split("\\s+");
			sciezka.clear();
			
			double czas=System.currentTimeMillis();
		  for(int i=0; i<punkty.length; i++)
		  {
			 String[] dane= punkty[i].split(",");
			 if(dane.length==3)
			 { 
				 double dl=Double.parseDouble(dane[0]);
				 double sz=Double.parseDouble(dane[1]);
				 int wys=(int)Double.parseDouble(dane[2]);
				 Dodaj(dl,sz,wys,0,0,czas);
			 }
		  }
		  odwroc_sciezke();
		  if(gpsWlacz) c_Opcje.gpsOpcje.wlaczGPS();
	}	
    catch(Throwable e)
    {
    	try{if(gpsWlacz) c_Opcje.gpsOpcje.wlaczGPS();}catch(Throwable e1){}
    	return false;
    }
	
	 return true;
	}
	
	/**
	 * GPX counterpart of OtworzPlikKMLNiezaleznie: same parsing as OtworzIstniejacyPlikGPX, but
	 * through Dodaj with positions 0,0 and no temp file.
	 */
	public boolean OtworzPlikGPXNiezaleznie(String nazwa)
	{
		boolean gpsWlacz =c_Opcje.gpsOpcje.gpsWlacz;
		try
		{
			if(gpsWlacz) c_Opcje.gpsOpcje.wylaczGPS();
			File gpx=new File(nazwa);
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(gpx);
			NodeList coordinates= doc.getElementsByTagName("trkpt");
			sciezka.clear();
			
	          for(int i=0;i<coordinates.getLength();i++)
	          {
	        	  Node temp=coordinates.item(i);
	        	  NamedNodeMap atr=temp.getAttributes();
	        	  Node lat=atr.getNamedItem("lat");
	        	  Node lon=atr.getNamedItem("lon");
	        	  NodeList wys=temp.getChildNodes();
	        	  Node node_czas=null;
	        	  Node prawdziwaWysokosc=null;
	        	  for(int j=0; j<wys.getLength(); j++)
	        	  {
	        		  Node wysokosc= wys.item(j);
	        		  if(wysokosc.getNodeName().contains("ele")){prawdziwaWysokosc=wysokosc;}
	        		  if(wysokosc.getNodeName().contains("time")){node_czas=wysokosc;}
	        	  }
	        	 
	        	  double dl=Double.parseDouble(lon.getTextContent());
				 double sz=Double.parseDouble(lat.getTextContent());
				 int wy=0;
				 if(prawdziwaWysokosc!=null) wy=(int)Double.parseDouble(prawdziwaWysokosc.getTextContent());
				double czas=0;
				if(node_czas!=null) czas=gpx_str_to_miliseconds(node_czas.getTextContent());
				 Dodaj(dl,sz,wy,0,0,czas);
	          	}
	          odwroc_sciezke();
			  if(gpsWlacz) c_Opcje.gpsOpcje.wlaczGPS();
	}	
    catch(Throwable e)
    {
    	try{if(gpsWlacz) c_Opcje.gpsOpcje.wlaczGPS();  }catch(Throwable e1){}
    	
    	return false;
    }
	
	 return true;
	}
	
	
	/**
	 * Parses a GPX timestamp as UTC milliseconds by turning "T" into a space and dropping "Z".
	 * DateFormat.parse ignores text after the matched seconds, so fractional seconds or a trailing
	 * offset are dropped and the time is still read as UTC. Any failure returns 0.
	 */
	public double gpx_str_to_miliseconds(String gpx_date)
	{
		double d_miliseconds=0;
		try
		{
			String s= gpx_date.replace("T", " ");
			s=s.replace("Z", "");
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date d_date =f.parse(s);
			d_miliseconds=d_date.getTime();
		}
		catch(Throwable e)
		{}
		return d_miliseconds;
	}
	
	
	/**
	 * Formats milliseconds, truncated to long, as date "T" time "Z" in UTC with whole seconds. If
	 * formatting throws, the current time is used instead, and "0" is returned only if that also
	 * fails.
	 */
	public String gpx_miliseconds_to_str(double czas)
	{
		String s;
		try
		{
			Date d_date= new Date( (long) czas);
			SimpleDateFormat df_data = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat df_czas = new SimpleDateFormat("HH:mm:ss");
			df_data.setTimeZone(TimeZone.getTimeZone("UTC"));
			df_czas.setTimeZone(TimeZone.getTimeZone("UTC"));
			s = df_data.format(d_date)+ "T"+ df_czas.format(d_date)+"Z";  
		}
		catch(Throwable e)
		{
			try
			{
				Date d_date= new Date();
				SimpleDateFormat df_data = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat df_czas = new SimpleDateFormat("HH:mm:ss");
				df_data.setTimeZone(TimeZone.getTimeZone("UTC"));
				df_czas.setTimeZone(TimeZone.getTimeZone("UTC"));
				s = df_data.format(d_date)+ "T"+ df_czas.format(d_date)+"Z";  
			}
			catch(Throwable e1)
			{
				s="0";
			}
		}
		return s;
	}
	
	
	
	
	
	
	
	/**
	 * Recomputes every point's map position and visibility; needed after the selected map or its
	 * calibration changes, because positions are stored per point. Uses local output arrays rather
	 * than the shared fields.
	 */
	public void przelicz_sciezke()
	{
		if(sciezka.size()>0)
		{
		double pozycja_m_x_a[]=new double[1];
		double pozycja_m_y_a[]=new double[1];	
		for (punkt_sciezki punkt : sciezka) 
	      {
			c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku(pozycja_m_x_a,pozycja_m_y_a, punkt.szerokosc, punkt.dlugosc);
			punkt.polozenie_X=pozycja_m_x_a[0];
			punkt.polozenie_Y=pozycja_m_y_a[0];
			punkt.widoczny_na_danej_mapie=widocznyNaMapie(punkt.szerokosc, punkt.dlugosc);
	    	if(punkt.widoczny_na_danej_mapie){}
	      }
		}
	}
	
	
	
	/**
	 * Inner, non-static class, so each point holds a reference to the c_sciezka that created it.
	 * szerokosc is written as GPX lat and dlugosc as lon.
	 */
	public class punkt_sciezki
	{
	public double szerokosc;
	public double dlugosc;
	public double polozenie_X;
	public double polozenie_Y;
	public boolean widoczny_na_danej_mapie=false;
	public int wysokosc;
	public double czas_rejestracji;

	public punkt_sciezki(double szerokosc, double dlugosc, double polozenie_X, double polozenie_Y , boolean widoczny_na_danej_mapie, int wysokosc, double czas)
	{
		this.szerokosc=szerokosc;
		this.dlugosc=dlugosc;
		this.polozenie_X=polozenie_X;
		this.polozenie_Y=polozenie_Y;
		this.widoczny_na_danej_mapie= widoczny_na_danej_mapie;
		this.wysokosc= wysokosc;
		this.czas_rejestracji=czas;
	}
	}

	
	/**
	 * True only when the point lies inside the selected map's bounds, with all four edges
	 * inclusive; any Throwable, for example no selected map, gives false.
	 */
	boolean widocznyNaMapie(double szerokosc, double dlugosc)
	{
		boolean z=false;
			try
			{
			if( (c_Opcje.wybranaMapa.szerokosc_minimalna<=szerokosc) && (c_Opcje.wybranaMapa.szerokosc_maksymalna>= szerokosc)) 
			{
				if((c_Opcje.wybranaMapa.dlugosc_minimalna<= dlugosc) && (c_Opcje.wybranaMapa.dlugosc_maksymalna >= dlugosc))
				{
					z= true; 
				}
			}
			}
			catch(Throwable e)
			{}
		return z;
	}
	
	
	/**
	 * Lists track files with extension typ. The search covers external storage "/Kamap/" and, for
	 * each map entry from index 1 on, that map's path up to and including "/kamap/", with exact
	 * duplicates skipped. Results are sorted in descending path order and kept only if they
	 * contain "/" plus folder; with folder "x", a path containing "/xyz" also passes.
	 */
	public String[] wyszukaj_sciezki(final String typ)
	{
		final String[] mapTypes = {typ};
		FilenameFilter[] filter = new FilenameFilter[mapTypes.length];
		int i = 0;
		for (final String type : mapTypes)
		{
			filter[i++] = new FilenameFilter()
			{
				@Override
				public boolean accept(File dir, String name)
				{
					return name.endsWith("."+type);
				}
			};
		}
		
		int rozmiar = c_Opcje.Mapy.size();
		ArrayList<String> katalogi = new ArrayList<String>();
		ArrayList<String> sciezki = new ArrayList<String>();
		
		   File sdDirectory = Environment.getExternalStorageDirectory();
	       String pp=sdDirectory.getAbsolutePath()+"/Kamap/";
	      katalogi.add(pp);
		
		for(int j = 1; j<rozmiar; j++)
		{
			c_Opcje.Mapa mapa = c_Opcje.Mapy.get(j);
			String sc=mapa.sciezka;
			int k= sc.toLowerCase().lastIndexOf("/kamap/");
			String pom=mapa.sciezka;
			// If a map path lacks "/kamap/", k is -1 and the prefix becomes the path's first 6
			// characters.
			String string=pom.substring(0,k+7);
			if(!katalogi.contains(string))
			{
				katalogi.add(string);
			}
		}
		
		
		FileUtils fileUtils = new FileUtils();
		for(String miejsce: katalogi)
		{
		File[] allMatchingFiles = fileUtils.listFilesAsArray(new File(miejsce),	 filter, -1);
		for(File file: allMatchingFiles)
		{
			sciezki.add(file.getPath());
		}
		}
		Collections.sort(sciezki);
		Collections.reverse(sciezki);
		  String kat="/"+folder;
	        
	        String[] wynik= new String[sciezki.size()];
	        i=0;
	       for(String plik: sciezki)
	       {
	    	   if(plik.contains(kat))
	    	   {
	    		   wynik[i]=plik;
	    		   i++;
	    	   }
	       }

	       
	       // Copies only the i accepted paths, so the returned array has no null slots.
	       String[] w = new String[i];
	       for(int j=0; j<i; j++ ) w[j]=wynik[j];
		
		
		
		return w; 
	}
	
	
}
