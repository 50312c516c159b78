/*
 * Holds the shared state of the elevation download and reads the package list. wlacz_pobieranie
 * and wylacz_pobieranie start and stop c_pobierz_serwis and keep serwis_dziala, pobieranie_trwa
 * and pobieranie_zakonczone in step, and the start and status screens check these flags.
 * OtworzPlikListyMap parses the XML at plik_listy into pakiety: one c_pakiet per Package element,
 * each with one c_file per File child and a wielkosc that sums the file sizes. The byte counters
 * and the start time feed the status screen's progress and remaining-time display.
 */
package dalvenor.kamap.d3.pobierz;

import android.content.Intent;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import dalvenor.kamap_pro.c_Opcje;

public class c_pobierz_Opcje {
    public int wybrany_pakiet;
    public String katalog_pobieranie="";
    public String plik_listy="";
    /**
     * The status screen closes itself when this is null and takes the total for its remaining-time
     * estimate from this package's wielkosc.
     */
    public c_pakiet pakiet_do_pobrania=null;
    public boolean serwis_dziala=false;
    public String adres_serwisu_z_mapami="";
    /**
     * Both counters are in bytes: the status screen divides them by one million for MB and
     * multiplies by 8 for megabits.
     */
    public long wielkosc_do_pobrania=0;
    public long wielkosc_pobrana=0;
    /**
     * The value is compared with System.currentTimeMillis, so it holds milliseconds.
     */
    public double start_czasu_pobierania=0;
    public boolean przerwij_pobieranie=false;
    public boolean pobieranie_zakonczone=false;
    public boolean pobieranie_trwa=false;
    public boolean pobieraj_trasa=true;

   //------------------------------------------------------------------------------
    public void wlacz_pobieranie(){
     // The guard keeps a second service from starting. The flags change only after startService
     // returns without an exception, so a failed start leaves them as they were.
     if(serwis_dziala)return;

     try{
        String komenda="pobieranie";
        Intent serwis=new Intent(c_Opcje.context,c_pobierz_serwis.class);
        serwis.putExtra("org.me.mapa.string_desc",komenda);
        c_Opcje.context.startService(serwis);
        serwis_dziala =true;
        pobieranie_zakonczone=false;
        pobieranie_trwa=true;
     }
     catch(Throwable tr){

     }
 }
//------------------------------------------------------------------------------
public void wylacz_pobieranie(){
       // The method acts only when the service was started. Stopping marks the download finished
       // even when the user interrupted it, which is why the status screen checks
       // przerwij_pobieranie first.
       if(serwis_dziala){
        try{
           Intent serwis=new Intent(c_Opcje.context,c_pobierz_serwis.class);
           c_Opcje.context.stopService(serwis);
           serwis_dziala =false;
           pobieranie_zakonczone=true;
           pobieranie_trwa=false;
        }
        catch(Throwable tr){
       }
    }//serwis dziala
   }

//------------------------------------------------------------------------------
ArrayList<c_pakiet> pakiety=new ArrayList<c_pakiet>();

//------------------------------------------------------------------------------
public boolean OtworzPlikListyMap(){
   // Returns false on any read or parse error. Because pakiety is cleared first, after a failure
   // it may hold only the packages read before the error.
   try{
      //wczytaj liste pakietow
      pakiety.clear(); //kasuj liste map
      File lista_map=new File(plik_listy);
      DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
      //bez rozwijania encji zewnetrznych
      docFactory.setExpandEntityReferences(false);
      // Not every parser supports these features; if setting one throws, parsing continues with
      // the settings applied so far.
      try{
         docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      }catch(Throwable tr){
      }
      DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
      Document     doc = docBuilder.parse(lista_map);
      NodeList path_xml_list =  doc.getElementsByTagName("Path");
      // Only the first Path element is used; if there is none, item(0) is null and the resulting
      // exception makes the method return false.
      Node  path = path_xml_list.item(0);
      if(path.getNodeName().contains("Path")==true){
         if(path.getTextContent()!=null)
            adres_serwisu_z_mapami=path.getTextContent();
      }

      //odczytuj pakiety
      NodeList pakiety_xml = doc.getElementsByTagName("Package");
      //przetwarzaj kazdy pakiet
      for (int i=0;i < pakiety_xml.getLength();i++){
         Node pakiet_xml=pakiety_xml.item(i);
         //mamy pakiet
         NodeList dane_pakiet_xml=pakiet_xml.getChildNodes();
         c_pakiet pakiet=new c_pakiet();
         // Every child node is examined; in indented XML the trailing whitespace matches nothing.
         for(int j=0;j<dane_pakiet_xml.getLength();j++){
            //dana we pakiecie
            Node dana_xml=dane_pakiet_xml.item(j);
            // Children are matched by substring in a fixed order and the first match wins, so a
            // child whose name contains Name is taken as the package name before any later test is
            // tried.
            if(dana_xml.getNodeName()==null||dana_xml.getNodeName().equals("")){
               continue;
            }
            if(dana_xml.getNodeName().contains("Name")==true){
               if(dana_xml.getTextContent()!=null)
                  pakiet.Name=dana_xml.getTextContent();
               continue;
            }
            if(dana_xml.getNodeName().contains("Description")==true){
               if(dana_xml.getTextContent()!=null)
                  pakiet.Description=dana_xml.getTextContent();
               continue;
            }
            if(dana_xml.getNodeName().contains("Version")==true){
               if(dana_xml.getTextContent()!=null)
                  pakiet.Version=dana_xml.getTextContent();
               continue;
            }
            if(dana_xml.getNodeName().contains("Size")==true){
               if(dana_xml.getTextContent()!=null)
                  pakiet.Size=dana_xml.getTextContent();
               continue;
            }
            if(dana_xml.getNodeName().contains("Publisher")==true){
               if(dana_xml.getTextContent()!=null)
                  pakiet.Publisher=dana_xml.getTextContent();
               continue;
            }
            if(dana_xml.getNodeName().contains("PackagePath")==true){
               if(dana_xml.getTextContent()!=null)
                  pakiet.PackagePath=dana_xml.getTextContent();
               continue;
            }
            // Each File child becomes one c_file; a package may list several, and the loop below
            // sums all of them.
            if(dana_xml.getNodeName().contains("File")==true){
               //wiele plikow do pobrania, ktore tworza jedna mape
               //wczytaj je
               c_file plik=new c_file();
               NodeList dane_pliki_xml=dana_xml.getChildNodes();

               for(int k=0;k<dane_pliki_xml.getLength();k++){

                  //informacja o pliku do pobrania
                  //Nazwa i wielkosc
                  Node dane_pliku_xml=dane_pliki_xml.item(k);
                  if(dane_pliku_xml.getNodeName()==null||dane_pliku_xml.getNodeName().equals("")){
                     continue;
                  }
                  if(dane_pliku_xml.getNodeName().contains("FileName")==true){
                     if(dane_pliku_xml.getTextContent()!=null)
                        plik.FileName=dane_pliku_xml.getTextContent();
                     continue;
                  }
                  if(dane_pliku_xml.getNodeName().contains("Size")==true){
                     if(dane_pliku_xml.getTextContent()!=null){
                        String wielkosc=dane_pliku_xml.getTextContent();
                        try{
                           // Whitespace around the number is trimmed; text that still does not
                           // parse gives a size of 0 instead of failing the whole list.
                           plik.Size=Long.parseLong(wielkosc.trim());
                        }catch(Throwable tr){
                           plik.Size=0;
                        }
                     }
                     continue;
                  }
               }//end for
               pakiet.pliki.add(plik);
               continue;
            }
         }
         //zsumuj wielkosc plikow pakietu
         pakiet.wielkosc=0;
         // Example: files of 1,200,000 and 800,000 bytes give a wielkosc of 2,000,000. The Size
         // text from the list is kept separately and plays no part in this sum.
         for(int r=0;r<pakiet.pliki.size();r++){
            pakiet.wielkosc+=pakiet.pliki.get(r).Size;
         }
         pakiety.add(pakiet);//dodaj pakiet do listy
      }

      return true;
   }
   catch(Throwable tr){
      return false;
   }
   }
//------------------------------------------------------------------------------
public class c_pakiet{
   /**
    * c_pakiet is an inner, non-static class, so each instance belongs to a c_pobierz_Opcje. Its
    * fields start as empty strings, so a missing element leaves the value empty rather than null.
    */
   public String Name="";
   public String Description="";
   public String Size="";
   public String Version="";
   public String Publisher="";
   public String PackagePath="";
   public long   wielkosc=0;//wielkosc wszystkich plikow do pobrania
   public ArrayList<c_file> pliki=new ArrayList<c_file>();

  }

//------------------------------------------------------------------------------
public class c_file{
   /**
    * Size is in bytes and is 0 when the element is absent or unparseable.
    */
   public String FileName="";
   public long Size=0;

  }
//------------------------------------------------------------------------------

}//end class
