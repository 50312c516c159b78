/*
 * Keeps a list of waypoints in memory and mirrors it in a working KML file, punkty_tymczasowe.kml,
 * under external storage /Kamap/ plus folder. Adding a point parses that file into a DOM, appends
 * a Placemark and rewrites the whole file. Starting a new working file first moves the current one
 * to a .kml1 backup, which can later be renamed back. KML or GPX files can be loaded into memory
 * only, or also into the working file with drawing positions from c_Opcje.dane_kalibracji. Saving
 * copies the working file, or writes the list as GPX, into katalog and then rotates the working
 * file to the backup; kml must be set before zapisz or ZapiszJako run.
 */
package dalvenor.kamap.sciezka;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import dalvenor.kamap_pro.geocaching.c_geocachingOpcje.FileUtils;
import dalvenor.kamap_pro.c_Opcje;

public class c_punkty
{
	/**
	 * Static, so the context passed to the most recently constructed instance replaces it for all
	 * instances.
	 */
	public static Context context;
	
	/**
	 * Loaders clear this list, and Usun replaces the list object with a new one.
	 */
	public ArrayList<waypoint> punkty;
	/**
	 * Each writer reparses this from kml before appending, so every edit starts from the file's
	 * current contents.
	 */
	Document doc=null;
	/**
	 * Null until DodajZapisz or otworzPlikKML assigns it.
	 */
	File kml=null;
	BufferedWriter bW = null;
	/**
	 * Joined directly onto /Kamap/ and onto file names with no separator added, so any separator
	 * must be part of the value.
	 */
	public String folder;
	String nazwaPliku;//nazwa pliku bez rozszerzenia kml
	/**
	 * One-element arrays used as output parameters of licz_polozenie_na_rysunku; the loaders read
	 * element 0 right after each call.
	 */
	double pozycja_m_x_a[]=new double[1];
	double pozycja_m_y_a[]=new double[1];
	/**
	 * Save directory set by sprawdzCzyKatalogToKartaSD; empty when that computation throws.
	 */
	String katalog;
	
	public c_punkty(String katalog, String nazwaPliku,Context c)
	{
		context = c;
		this.folder=katalog;
		sprawdzCzyKatalogToKartaSD();
		// The working file's base name is fixed here; every path built below appends .kml or .kml1
		// to it.
		this.nazwaPliku="punkty_tymczasowe";
		
		punkty=new ArrayList<waypoint>();
		
		
	}
		// pomocnicza metoda ustalajaca katalog zapisu: obok wybranej mapy albo na karcie SD
	private void sprawdzCzyKatalogToKartaSD()
	{
		  String prefix="";
		  try
		  {
		      
		      // A selected map whose path lies outside the base map's path gets a save directory
		      // beside it; otherwise the directory is on external storage.
		      if(!c_Opcje.wybranaMapa.sciezka.contains(c_Opcje.bazowaMapa.sciezka))
		      {
			  String sc=c_Opcje.wybranaMapa.sciezka;
			  int i=sc.toLowerCase().lastIndexOf("/kamap/");
			  String pom=c_Opcje.wybranaMapa.sciezka;
			  // The search is case-insensitive and 7 is the length of "/kamap/", so the original
			  // casing is kept up to that slash; e.g. /storage/x/KaMap/maps/a.map with folder
			  // punkty/ gives /storage/x/KaMap/punkty/.
			  String gdzie=pom.substring(0,i+7)+folder;
			  File sciezka=new File(gdzie);
			  // mkdir creates only the last level, whose parent is the directory already holding
			  // the map.
			  if(sciezka.isDirectory()==false)
			  {
			      File kat=new File(gdzie);
			      kat.mkdir();
			  }
			  prefix=gdzie;
		      }
		      else
		      {
			  String temp=Environment.getExternalStorageDirectory()+"/Kamap/"+folder;
			  File temp2;
			  temp2=new File(temp);
			  // mkdirs also creates /Kamap itself when it is missing.
			  temp2.mkdirs();
		          prefix=temp.toString();
		      }
		  }
		  catch (Throwable e)
		  {
		  }
		  // On any failure above prefix stays empty, so later saves use a bare file name.
		  katalog=prefix;
	}
	
	 /**
	  * Starts a fresh working file, rotating any current one to .kml1, then sets kml and parses it
	  * into doc so zapisz can append to it; failures are dropped silently.
	  */
	 void otworzPlikKML()
	   {
		    try
		    {
		    UtworzPlikTymczasowy();
		    
	      	kml=new File(Environment.getExternalStorageDirectory()+"/Kamap/"+folder+nazwaPliku+".kml");
	        //tworzenie obiektu dokumentu
		   DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		   DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		   doc = docBuilder.parse(kml);
		   
		   
		    }
			  catch (Throwable e)
			  {
				 
			  }
	     }


	/**
	 * Adds a point to memory only, leaving the file untouched; arguments arrive longitude first
	 * and are swapped into the waypoint constructor's latitude-first order.
	 */
	public void Dodaj(String nazwa, String opis, double dlugosc,double szerokosc, double polozenie_X, double polozenie_Y)
	{
			    punkty.add(new waypoint(nazwa,opis,szerokosc,dlugosc,polozenie_X,polozenie_Y));
			    
	}
	/**
	 * Appends one point to both the list and the working file, rewriting the file through an
	 * identity Transformer.
	 */
	public void DodajZapisz(String nazwa, String opis, double dlugosc,double szerokosc, double polozenie_X, double polozenie_Y)
	{
		try
	      {
			
			kml=new File(Environment.getExternalStorageDirectory()+"/Kamap/"+folder+nazwaPliku+".kml");
			// This check runs before the add below, so the first point of a session, or the first
			// after a loader cleared the list, starts a new file and pushes the old one to .kml1.
			if(punkty.size()==0 || kml.exists()==false)
			{
				  UtworzPlikTymczasowy();
			}
			
			if(true)
			 {
					   //tworzenie obiektu dokumentu
					    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
					    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
					    // The whole file is reparsed on every call, so the cost grows with the
					    // number of points already saved.
					    doc = docBuilder.parse(kml);
			 }
				//dodam linie
		     if(true)
				{
					//docelowy plik do zapisu
					org.w3c.dom.Node plik = doc.getElementsByTagName("kml").item(0);
					
					   //dodawanie punktu
				    punkty.add(new waypoint(nazwa,opis,szerokosc,dlugosc,polozenie_X,polozenie_Y));
				    // KML coordinates are written longitude then latitude with no altitude; e.g.
				    // dlugosc 21.0 and szerokosc 52.2 give "21.0,52.2".
				    String dl=Double.toString(dlugosc);
				    String sz=Double.toString(szerokosc);
			
				    // tworzenie nowego wpisu nowy punkt
				    Element nowypunkt=doc.createElement("Placemark");
				    
				   
					// wpisujemy nazwe
			         // dodajemy element name
			        Element name=doc.createElement("name");
			         // dodajemy jego wartosci
			        name.appendChild(doc.createTextNode(nazwa));
			        // dodajemy element do wizy node
			        nowypunkt.appendChild(name);
			        
			        
					// dodajemy element description
			        Element description=doc.createElement("description");
			         // dodajemy jego wartosci
			        description.appendChild(doc.createTextNode(opis));
			        // dodajemy element do wizy node
			        nowypunkt.appendChild(description);
			        
						
			        // dodajemy element Point
			        Element Point=doc.createElement("Point");
			         // dodajemy element coordinates
			        Element coordinates=doc.createElement("coordinates");
			         // dodajemy jego wartosci
			        coordinates.appendChild(doc.createTextNode(dl+","+sz));
			        // dodajemy element do wizy node
			        Point.appendChild(coordinates);
			        // dodajemy ten element do wizy
			        nowypunkt.appendChild(Point);
			        
			        
			       
		         
		        //dodanie nowego node do pliku wykonawczego
					 plik.appendChild(nowypunkt);
					
				}
			 if(true)
				{
					    //stworzenie transformatora do zapisu
					 TransformerFactory transformerFactory = TransformerFactory.newInstance();
					 // The identity transform serializes the DOM back over the same file,
					 // replacing it completely.
					 Transformer transformer = transformerFactory.newTransformer();
					 DOMSource source = new DOMSource(doc);
					 StreamResult result = new StreamResult(kml);
						 // zapisanie do pliku
					 transformer.transform (source, result);
				}
	       }
		   catch (Throwable e)
		  {
			   // Errors are only printed; the point may already be in the list even though the
			   // file write failed.
			   e.printStackTrace();
		  }  
		
	}
 

	
	
//metoda dodajaca na koniec gdy juz istnieje kml
	private void zapisz(String nazwa, String opis, double dlugosc,double szerokosc, double polozenie_X, double polozenie_Y)
	{
		// Builds the same Placemark as DodajZapisz but without the list add or the fresh-file
		// check; kml must already point at the working file, as otworzPlikKML arranges.
		try
	      {
			
			 
			if(true)
			 {
					   //tworzenie obiektu dokumentu
					    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
					    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
					    doc = docBuilder.parse(kml);
			 }
				//dodam linie
		     if(true)
				{
					//docelowy plik do zapisu
					org.w3c.dom.Node plik = doc.getElementsByTagName("kml").item(0);
					
				    String dl=Double.toString(dlugosc);
				    String sz=Double.toString(szerokosc);
			
				    // tworzenie nowego wpisu nowy punkt
				    Element nowypunkt=doc.createElement("Placemark");
				    
				   
					// wpisujemy nazwe
			         // dodajemy element name
			        Element name=doc.createElement("name");
			         // dodajemy jego wartosci
			        name.appendChild(doc.createTextNode(nazwa));
			        // dodajemy element do wizy node
			        nowypunkt.appendChild(name);
			        
			        
					// dodajemy element description
			        Element description=doc.createElement("description");
			         // dodajemy jego wartosci
			        description.appendChild(doc.createTextNode(opis));
			        // dodajemy element do wizy node
			        nowypunkt.appendChild(description);
			        
						
			        // dodajemy element Point
			        Element Point=doc.createElement("Point");
			         // dodajemy element coordinates
			        Element coordinates=doc.createElement("coordinates");
			         // dodajemy jego wartosci
			        coordinates.appendChild(doc.createTextNode(dl+","+sz));
			        // dodajemy element do wizy node
			        Point.appendChild(coordinates);
			        // dodajemy ten element do wizy
			        nowypunkt.appendChild(Point);
			        
			        
			       
		         
		        //dodanie nowego node do pliku wykonawczego
					 plik.appendChild(nowypunkt);
					
				}
			 if(true)
				{
					    //stworzenie transformatora do zapisu
					 TransformerFactory transformerFactory = TransformerFactory.newInstance();
					 Transformer transformer = transformerFactory.newTransformer();
					 DOMSource source = new DOMSource(doc);
					 StreamResult result = new StreamResult(kml);
						 // zapisanie do pliku
					 transformer.transform (source, result);
				}
	       }
		   catch (Throwable e)
		  {
			   e.printStackTrace();
		  }  
		
	}


	/**
	 * Restores the .kml1 backup as the working file by renaming it; returns false when there is no
	 * backup or the rename fails.
	 */
	public boolean przesun_drugi_do_tmp()
	{
		boolean wynik=false;
		try
		{
			File zapas= new File(Environment.getExternalStorageDirectory()+"/Kamap/"+folder+nazwaPliku+".kml1");
			if(zapas.exists()==true)
			{
				File pom= new File(Environment.getExternalStorageDirectory()+"/Kamap/"+folder+nazwaPliku+".kml");
				wynik=zapas.renameTo(pom);
							
			}
			
		} catch (Throwable e) {
			int aa=1;
		}
		return wynik;
	}
	
	/**
	 * True when the working file exists.
	 */
	public Boolean zobaczCzyJestPlikTemp()
	{
		
		File test=new File(Environment.getExternalStorageDirectory()+"/Kamap/"+folder+nazwaPliku+".kml");
		if(test.exists()==true)
			return true;
		else
			return false;
		
	}
	
	/**
	 * Full path of the working file, or an empty string when it does not exist.
	 */
	public String zwrocNazweTMP()
	{
		
		String nazwa=Environment.getExternalStorageDirectory()+"/Kamap/"+folder+nazwaPliku+".kml";
		File test=new File(nazwa);
		if(test.exists()==true)
			return nazwa;
		else
			return "";
		
	}
	
	/**
	 * Like zobaczCzyJestPlikTemp, but when the working file is missing it first tries to bring
	 * back the .kml1 backup.
	 */
	public Boolean zobaczCzyJestPlikTempOdtwazaj()
	{
		
		File test=new File(Environment.getExternalStorageDirectory()+"/Kamap/"+folder+nazwaPliku+".kml");
		if(test.exists()==true)
			return true;
		else
		if(przesun_drugi_do_tmp()==true)
			return true;
		else
			return false;
		
	}
	
	//przesuwa "kml" do "kml1" (poprzedni "kml1" jest kasowany)
	public boolean usun_przesun_tmp()
	{
		boolean wynik=false;
		try
		{
			// Failures while closing bW are ignored so the rotation below still runs.
			bW.close();
		} catch (Throwable e) {
			
		}
		try
		{
			File plk_tmp= new File(Environment.getExternalStorageDirectory()+"/Kamap/"+folder+nazwaPliku+".kml");
			File zapas= new File(plk_tmp.getPath()+"1");
			// The old backup is removed first so the rename has a free target; e.g.
			// punkty_tymczasowe.kml becomes punkty_tymczasowe.kml1, and the rename result is
			// returned.
			zapas.delete();
			wynik=plk_tmp.renameTo(zapas); 
			
		} catch (Throwable e) {
			
		}
		return wynik;
	}
	
	/**
	 * Copies the working file to katalog + nazwa + .kml, then rotates it to the backup so the next
	 * DodajZapisz starts a new file. Returns true even when there was no working file, and false
	 * when kml is still null or the copy throws.
	 */
	public boolean ZapiszJako(String nazwa)
	{
		boolean z=false;
		try
		{
			sprawdzCzyKatalogToKartaSD(); //sprawdzam przy każdym zapisie czy folder został skasowany
		if(kml.exists()==true)
		  {
				File nowy=new File(katalog+nazwa+".kml");
				copyFile(kml,nowy);
					usun_przesun_tmp();
		  }
		 z = true; 
		}
		 catch (Throwable e)
		  {
			 
		  }
		  
		return z;
	}
	
	
	/**
	 * Writes the in-memory list, not the working file, as a GPX 1.0 document in katalog, then
	 * rotates the working file to the backup; on any I/O error the rotation is skipped and false
	 * is returned.
	 */
	public boolean ZapiszJakoGPX(String nazwa)
	{
		boolean z=false;
		try
		{
			sprawdzCzyKatalogToKartaSD();//sprawdzam przy każdym zapisie czy folder został skasowany
			String nagłowek="<?xml version=\"1.0\" encoding=\"UTF-8\"?><gpx version=\"1.0\" creator=\"KaMap - http://www.mapviewer.example\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://www.topografix.com/GPX/1/0\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/0 http://www.topografix.com/GPX/1/0/gpx.xsd\">";
		   
			// createNewFile leaves an existing file in place and FileWriter then truncates it, so
			// a same-named GPX is overwritten.
			File gpx = new File(katalog+ nazwa+".gpx");
			gpx.createNewFile();
			BufferedWriter os =new BufferedWriter(new FileWriter(gpx));
			
			os.write(nagłowek);
			String ln=null;
			for (waypoint punkt:this.punkty)
			{
				// Coordinates use Java's default double formatting, so values below 0.001 in
				// magnitude come out in E notation, e.g. 1.0E-4; names and descriptions are
				// escaped.
				ln="<wpt lat=\""+punkt.szerokosc+"\" lon=\""+punkt.dlugosc+"\"><name>"+xmlEscape(punkt.nazwa)+"</name><desc>"+xmlEscape(punkt.opis)+"</desc></wpt>";	
				os.write(ln);
			}
			
			ln = "</gpx>";
			os.write(ln);
			
			os.flush();
			os.close();
			usun_przesun_tmp();
			
			 z = true; 
		}
		catch (Throwable e)
		{
			
		}
		 return z;
		  
	}
	
	// zamiana znakow specjalnych XML w tekscie wpisywanym do pliku GPX
	private static String xmlEscape(String tekst)
	{
		// The ampersand is replaced first so the entities added afterwards are not escaped again;
		// a null input becomes the text null through String.valueOf, and quotes stay as they are
		// because they only land in element text.
		return String.valueOf((Object) tekst).replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
	}
	
	 /**
	  * Copies the whole file in one transferTo call, overwriting dst, and closes both channels
	  * even when the transfer throws.
	  */
	 public static void copyFile(File src, File dst) throws IOException {
		    FileChannel inChannel = new FileInputStream(src).getChannel();
		    FileChannel outChannel = new FileOutputStream(dst).getChannel();
		    try
		    {
		       inChannel.transferTo(0, inChannel.size(), outChannel);
		    }
		    finally
		    {
		    	if(inChannel!=null)inChannel.close();
		    	if(outChannel!=null)outChannel.close();
		    }
		}
	 
	 /**
	  * Removes the first point named nazwa, then rebuilds the working file from the points left;
	  * returns false only when something outside DodajZapisz throws, since DodajZapisz catches its
	  * own errors.
	  */
	 public boolean Usun(String nazwa)
	 {
		try
		{
			//wyszukam i usune nazwe z punktow
			for (waypoint w:punkty)
			{
				if (w.nazwa.equals(nazwa))
				{
					punkty.remove(w);
					// Breaking right after remove stops the for-each loop from advancing over the
					// changed list, which would throw ConcurrentModificationException.
					break;
				}
			}
			ArrayList<waypoint> pt=punkty;
			// The old list is kept in pt and punkty starts empty so DodajZapisz adds each point
			// back exactly once.
			punkty=new ArrayList<waypoint>();
			
		
			// This rotates the current file to .kml1 and starts an empty one; since punkty is
			// empty when the first point is replayed, DodajZapisz starts the file once more, so
			// the backup then holds that empty file.
			UtworzPlikTymczasowy();
				//teraz trzeba przepisac punkty do zapisanego pliku juz bez wybranego obiektu
				for (waypoint pkt:pt)
				{
					DodajZapisz(pkt.nazwa,pkt.opis,pkt.dlugosc,pkt.szerokosc,pkt.polozenie_X,pkt.polozenie_Y);
				}
			 return true;
		}
		  catch (Throwable e)
		  {
			 
		  }
		  return false;
	 }
		
	 /**
	  * szerokosc is the value written as GPX lat and dlugosc as lon; polozenie_X and polozenie_Y
	  * come from licz_polozenie_na_rysunku, or are 0 from the memory-only loaders. Being an inner
	  * class, each instance needs an enclosing c_punkty.
	  */
	 public class waypoint
	 {
		 public String nazwa="";
		 public String opis="";
		 public double szerokosc=0;
		 public double dlugosc=0;
		 public double polozenie_X;
		 public double polozenie_Y;
		 public waypoint(String nazwa,String opis, double szerokosc,double dlugosc,double polozenie_X,double polozenie_Y)
		 {
			 this.nazwa=nazwa;
			 this.opis=opis;
			 this.szerokosc=szerokosc;
			 this.dlugosc=dlugosc;
			 this.polozenie_X=polozenie_X;
			 this.polozenie_Y=polozenie_Y;
		 }
	 };
	 
	 /**
	  * Writes a working file holding only an empty kml root with its namespace attribute, after
	  * rotating any existing one to .kml1; errors are swallowed and may leave no file or a partial
	  * one.
	  */
	 public void UtworzPlikTymczasowy()
	 {
		 File nowykml=new File(Environment.getExternalStorageDirectory()+"/Kamap/"+folder+nazwaPliku+".kml");
		 if(nowykml.exists()==true)
		 {
			
		 usun_przesun_tmp();
		 }
		 try{
			 FileOutputStream fileos = new FileOutputStream(nowykml);    
			    XmlSerializer serializer = Xml.newSerializer();
			    serializer.setOutput(fileos, "UTF-8");
			    serializer.startDocument(null, false);
			    serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			    serializer.startTag(null, "kml");
			    serializer.attribute(null, "xmlns", "http://earth.google.com/kml/2.2");
			    serializer.endTag(null, "kml");
			    serializer.flush();
			    fileos.close();
		 }
		 catch (Throwable e)
		  {
			
		  }
	 }
	 
	 /**
	  * Loads a KML file into both the list and a new working file, computing drawing positions
	  * from the current calibration. Returns true only when the whole file was processed; on
	  * failure, points already written stay in the list and the file.
	  */
	 public boolean OtworzIstniejacyPlikKML(String nazwa)
	 {
		boolean z=false;
		try
		{
			String kopia_temp;
			File fkml=new File(nazwa);
			String nazwa_pliku=fkml.getName();
			boolean otworz_temp=false;
			// When the source is the working file itself it is read through a scratch copy, so it
			// stays separate from the working file that UtworzPlikTymczasowy rotates and rewrites
			// below.
			if(nazwa_pliku.equals(this.nazwaPliku+".kml"))
			{
				kopia_temp="aasccdadad_"+this.nazwaPliku+".kml";
				File ff=new File(Environment.getExternalStorageDirectory()+"/Kamap/"+folder+kopia_temp+".kml");
				copyFile(fkml,ff);
				fkml=ff;
				otworz_temp=true;
			}
			
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		    doc = docBuilder.parse(fkml);
		    // This NodeList belongs to the document parsed here; DodajZapisz later replaces the
		    // doc field with its own parse, which does not affect the loop.
		    NodeList Placemark=doc.getElementsByTagName("Placemark");
		    punkty.clear();
		    UtworzPlikTymczasowy();
		    NodeList dzieci;
		    Node nazwaPunktu;
		    Node opisPunktu;
		    Node koordynaty;
		    Node dziecko;
		    NodeList dzieci_point;
		    Node dziecko_point;
		    // Declared outside the loop, so a Placemark without coordinates reuses the previous
		    // point's values, or 0 for the first.
		    double dl=0;
			double sz=0;
			
		   
			for(int i=0;i< Placemark.getLength();i++)
			{
				 dzieci=Placemark.item(i).getChildNodes();
				nazwaPunktu=null;
				opisPunktu=null;
				
				for(int j=0;j<dzieci.getLength();j++)
				{
					 dziecko=dzieci.item(j);
					 
					 // Children are matched by substring with name tested first, so any element
					 // whose name contains name counts as the name, and a later match replaces an
					 // earlier one.
					 if(dziecko.getNodeName().contains("name"))
					 {
						 nazwaPunktu=dziecko;
					 }
					 else
						 if(dziecko.getNodeName().contains("description"))
						 {
							 opisPunktu=dziecko;
						 }
						 else
							 if(dziecko.getNodeName().contains("Point"))
							 {
								 //pobieranie wspolrzednych
								  dzieci_point=dziecko.getChildNodes();
								
								 for(int k=0;k<dzieci_point.getLength();k++)
								 {
									 dziecko_point=dzieci_point.item(k);
									 if(dziecko_point.getNodeName().contains("coordinates"))
									 {
										 koordynaty=dziecko_point;
										 // Only the first two comma-separated values are read;
										 // e.g. "21.0,52.2,0" gives dl 21.0 and sz 52.2 and drops
										 // the altitude.
										 String[] dane= koordynaty.getTextContent().split(",");
										 dl=Double.parseDouble(dane[0]);
										 sz=Double.parseDouble(dane[1]);
										
									 }
								 }
							 }
				}
				//dodanie punktu
				String opis="";
				if (opisPunktu!=null)
					opis = opisPunktu.getTextContent();
				c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku(this.pozycja_m_x_a,this.pozycja_m_y_a,sz,dl);	
				// DodajZapisz takes longitude first; with the list just cleared, its first call
				// starts the working file again, rotating the file created above to .kml1.
				DodajZapisz(nazwaPunktu!=null ? nazwaPunktu.getTextContent() : "",opis,dl,sz,pozycja_m_x_a[0],pozycja_m_y_a[0]);
				
			}
			
			// The scratch copy is deleted only on success, since an exception skips this step.
			if(otworz_temp==true)
			{
				fkml.delete();
			}
		      z=true;
		      
		}
			 catch (Throwable e)
			  {
				 
			  }
		return z;
	 }
	 
		 /**
		  * Loads a KML file into memory only, with drawing positions 0, leaving the working file
		  * and kml untouched while doc is replaced by the parsed file.
		  */
		 public boolean OtworzIstniejacyPlikKML_tymczasowo(String nazwa)
		 {
			boolean z=false;
			try
			{
				
				File fkml=new File(nazwa);
				DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			    doc = docBuilder.parse(fkml);
			    NodeList Placemark=doc.getElementsByTagName("Placemark");
			    punkty.clear();
			   
			    NodeList dzieci;
			    Node nazwaPunktu;
			    Node opisPunktu;
			    Node koordynaty;
			    Node dziecko;
			    NodeList dzieci_point;
			    Node dziecko_point;
			    double dl=0;
				double sz=0;
				
			   
				for(int i=0;i< Placemark.getLength();i++)
				{
					 dzieci=Placemark.item(i).getChildNodes();
					nazwaPunktu=null;
					opisPunktu=null;
					
					for(int j=0;j<dzieci.getLength();j++)
					{
						 dziecko=dzieci.item(j);
						 
						 if(dziecko.getNodeName().contains("name"))
						 {
							 nazwaPunktu=dziecko;
						 }
						 else
							 if(dziecko.getNodeName().contains("description"))
							 {
								 opisPunktu=dziecko;
							 }
							 else
								 if(dziecko.getNodeName().contains("Point"))
								 {
									 //pobieranie wspolrzednych
									  dzieci_point=dziecko.getChildNodes();
									
									 for(int k=0;k<dzieci_point.getLength();k++)
									 {
										 dziecko_point=dzieci_point.item(k);
										 if(dziecko_point.getNodeName().contains("coordinates"))
										 {
											 koordynaty=dziecko_point;
											 String[] dane= koordynaty.getTextContent().split(",");
											 dl=Double.parseDouble(dane[0]);
											 sz=Double.parseDouble(dane[1]);
											
										 }
									 }
								 }
					}
					//dodanie punktu
					String opis="";
					if (opisPunktu!=null)
						opis = opisPunktu.getTextContent();
						
					// A Placemark lacking a name child makes getTextContent throw here, ending the
					// load with false and only the earlier points in punkty.
					punkty.add(new waypoint(nazwaPunktu.getTextContent(),opis,sz,dl,0,0));
					
				}
				
			      z=true;
			      
			}
				 catch (Throwable e)
				  {
					 
				  }
			return z;
		 }
		 
		 
		 /**
		  * Loads a GPX file's wpt elements into the list and into a freshly started working file,
		  * with drawing positions from the calibration; the local Document shadows the doc field,
		  * which otworzPlikKML and zapisz use for the working file.
		  */
		 public boolean OtworzIstniejacyPlikGPX(String nazwa)
		 {
			boolean z=false;
			 try
			 {
				punkty.clear();
				// Sets kml and doc to a new empty working file before any point is appended
				// through zapisz.
				otworzPlikKML();
				 // pobieranie fabryki struktury dokumentu
				DocumentBuilderFactory domfactory = DocumentBuilderFactory.newInstance();
				 // wczytywanie pliku gpx
				File gpx=new File(nazwa); 
			    DocumentBuilder docBuilder = domfactory.newDocumentBuilder();
			    Document doc = docBuilder.parse(gpx);
		    
			    //pobiera wszystkie wpt
			    NodeList coordinates = doc.getElementsByTagName("wpt");
			    
			    Node temp;
			    NamedNodeMap atr;
			    Node lat;
			    Node lon;
			    Node nazwaPunktu;
			    Node opisPunktu;
			    NodeList dzieci;
			    Node dziecko;
			    String opis;
			   
				    
				    for(int i=0;i<coordinates.getLength();i++)
				    {
				    	
				    	    //pobieram n-ty node
				    	    temp=coordinates.item(i);
					    
				    	    //pobieram jego atrybuty
				    	    atr=temp.getAttributes();
				    	    //wybieram z nich te co mnie interesuja
				    	    lat=atr.getNamedItem("lat");
				    	    // A wpt missing lat or lon yields null here, so the parse below throws
				    	    // and the load ends with false.
				    	    lon=atr.getNamedItem("lon");
				    	    // pobieram podelementy dla wpt
				    	    dzieci=temp.getChildNodes();
				    	    nazwaPunktu = null;
				    	    opisPunktu=null;
				    	    for(int j=0;j<dzieci.getLength();j++)
				    	    {
				    	    	dziecko=dzieci.item(j);
				    	    	// desc is matched by substring, so an element named description is
				    	    	// taken as well.
				    	    	if(dziecko.getNodeName().contains("name"))
								 {
				    	    		nazwaPunktu=dziecko;
								 }
				    	    	else
								 if(dziecko.getNodeName().contains("desc"))
								 {
									 opisPunktu=dziecko;
								 }
				    	    }
				    	    
				    	    	opis="";
				    	    	if (opisPunktu!=null)
				    	    		opis =opisPunktu.getTextContent();
				    	    	double dl=Double.parseDouble(lon.getTextContent());
				    	    	double sz=Double.parseDouble(lat.getTextContent());
				    	    	c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku(this.pozycja_m_x_a,this.pozycja_m_y_a,sz,dl);	
							    	punkty.add(new waypoint(nazwaPunktu!=null ? nazwaPunktu.getTextContent() : "",opis, sz, dl,this.pozycja_m_x_a[0],this.pozycja_m_y_a[0]));
							    	// zapisz is used instead of DodajZapisz, which would add the
							    	// point to the list a second time.
							    	zapisz(nazwaPunktu!=null ? nazwaPunktu.getTextContent() : "",opis, dl, sz,this.pozycja_m_x_a[0],this.pozycja_m_y_a[0]);
				    	   
				}	 
					
			 z=true;
		    }
			 catch (Throwable e)
			  {
				 
			  }
			 return z;
		 }
		 /**
		  * Memory-only GPX loader: positions are 0 and neither the working file nor the doc field
		  * changes; a wpt without a name child ends the load with false.
		  */
		 public boolean OtworzIstniejacyPlikGPX_tymczasowo(String nazwa)
		 {
			boolean z=false;
			 try
			 {
				punkty.clear();
				 // pobieranie fabryki struktury dokumentu
				DocumentBuilderFactory domfactory = DocumentBuilderFactory.newInstance();
				 // wczytywanie pliku gpx
				File gpx=new File(nazwa); 
			    DocumentBuilder docBuilder = domfactory.newDocumentBuilder();
			    Document doc = docBuilder.parse(gpx);
		    
			    //pobiera wszystkie wpt
			    NodeList coordinates = doc.getElementsByTagName("wpt");
			    
			    Node temp;
			    NamedNodeMap atr;
			    Node lat;
			    Node lon;
			    Node nazwaPunktu;
			    Node opisPunktu;
			    NodeList dzieci;
			    Node dziecko;
			    String opis;
			   
				    
				    for(int i=0;i<coordinates.getLength();i++)
				    {
				    	
				    	    //pobieram n-ty node
				    	    temp=coordinates.item(i);
					    
				    	    //pobieram jego atrybuty
				    	    atr=temp.getAttributes();
				    	    //wybieram z nich te co mnie interesuja
				    	    lat=atr.getNamedItem("lat");
				    	    lon=atr.getNamedItem("lon");
				    	    // pobieram podelementy dla wpt
				    	    dzieci=temp.getChildNodes();
				    	    nazwaPunktu = null;
				    	    opisPunktu=null;
				    	    for(int j=0;j<dzieci.getLength();j++)
				    	    {
				    	    	dziecko=dzieci.item(j);
				    	    	if(dziecko.getNodeName().contains("name"))
								 {
				    	    		nazwaPunktu=dziecko;
								 }
				    	    	else
								 if(dziecko.getNodeName().contains("desc"))
								 {
									 opisPunktu=dziecko;
								 }
				    	    }
				    	    
				    	    	opis="";
				    	    	if (opisPunktu!=null)
				    	    		opis =opisPunktu.getTextContent();
				    	    	double dl=Double.parseDouble(lon.getTextContent());
				    	    	double sz=Double.parseDouble(lat.getTextContent());
							    	punkty.add(new waypoint(nazwaPunktu.getTextContent(),opis, sz, dl,0,0));
				    	   
				}	 
					
			 z=true;
		    }
			 catch (Throwable e)
			  {
				 
			  }
			 return z;
		 }
		 /**
		  * Recomputes every point's drawing position from the current calibration; an empty list
		  * is left as is.
		  */
		 public void przelicz_punkty()
		 {
			 if(punkty.size()>0)
			 {
				 // Local arrays are used, so the shared output fields stay untouched.
				 double pozycja_m_x_a[]=new double[1];
				 double pozycja_m_y_a[]=new double[1];
				 for (waypoint punkt:this.punkty)
				 {
					
					c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku(pozycja_m_x_a,pozycja_m_y_a,punkt.szerokosc,punkt.dlugosc);
					punkt.polozenie_X=pozycja_m_x_a[0];
					punkt.polozenie_Y=pozycja_m_y_a[0];
				 }
			}
		 }
		 
		 
		 /**
		  * Finds files with extension typ under external storage /Kamap/ and under the /kamap/
		  * directory of loaded maps, keeping only paths that contain /folder, in descending path
		  * order.
		  */
		 public String[] wyszukaj_punkty(String typ)
			{
				String mapTypes[] = new String[1];
				mapTypes[0] = typ;
				// One filter per entry in mapTypes, here exactly one; endsWith is case-sensitive,
				// so typ gpx accepts a.gpx but not a.GPX.
				FilenameFilter[] filter = new FilenameFilter[mapTypes.length];
				int nr = 0;
				for (final String type: mapTypes)
				filter[nr++] = new FilenameFilter() 
				 {

					@Override
					public boolean accept(File dir, String name)
					{
						return name.endsWith("." + type);
					}

				  };
				 int rozmiar=c_Opcje.Mapy.size();
				 ArrayList<String> katalogi=new ArrayList<String>();
				 // This local list of paths shadows the punkty field.
				 ArrayList<String> punkty=new ArrayList<String>();
				{       
					 File sdDirectory = Environment.getExternalStorageDirectory();
					String pp=sdDirectory.getAbsolutePath()+"/Kamap/";
					katalogi.add(pp);
					//tworze liste katalogow z wczytanych map
					for(int i=1;i<rozmiar;i++)
					{
					 // The loop starts at index 1, so entry 0 of c_Opcje.Mapy adds no directory;
					 // each map's path is cut after /kamap/ as in sprawdzCzyKatalogToKartaSD, and
					 // repeated directories are skipped.
					 c_Opcje.Mapa mapa=(c_Opcje.Mapa)c_Opcje.Mapy.get(i);
					 String sc=mapa.sciezka;	
					 int g=sc.toLowerCase().lastIndexOf("/kamap/");
					 String pom=mapa.sciezka;
					 String string = pom.substring(0,g+7);
					 if(katalogi.contains(string)==false)
					 	katalogi.add(string);
					 			 
					}
					FileUtils fileUtils = new FileUtils();
					for(String miejsce:katalogi)
					{
						File[] files =fileUtils.listFilesAsArray(new File(miejsce), filter, -1);
						for(File f:files)
						{
							punkty.add(f.getPath());
						}
					}
					Collections.sort(punkty);
					// Sorting then reversing gives descending lexical order, e.g. b.gpx before
					// a.gpx.
					Collections.reverse(punkty);
					String kat="/"+this.folder;
					int index=0;
					String wynik[]=new String[punkty.size()];
					for(String plik:punkty)
					{
						// The folder test is a substring match on the whole path, so the folder
						// name occurring anywhere in it also passes.
						if(plik.contains(kat))
						{
							wynik[index]=plik;
							index++;
						}
					}
					// wynik is sized for all files, so the matches are copied into an array of
					// exactly index entries.
					String w[]=new String[index];
					for(int i=0;i<index;i++)
					{
						w[i]=wynik[i];
					}
					
				
					return w;
				}
			}
		 
		 
		 
}
