/*
 * Loads the places and trails of one map from the GPX file info.gpx in a given directory and keeps
 * them as c_miejsce objects for listing, measuring distances and sorting. The constructor reads
 * the file with a DOM parser. It keeps waypoints (wpt) only when they lie inside the bounds of
 * c_Opcje.wybranaMapa, and adds tracks (trk) with no bounds check. It then projects each entry
 * onto the map drawing through c_Opcje.dane_kalibracji. Later calls measure each entry's distance
 * in meters from c_Opcje.mapaSzerokosc and c_Opcje.mapaDlugosc and build a copy of the list
 * ordered by that distance. Most methods swallow every Throwable, so a failure shows up only as
 * unchanged fields or a false result.
 */
package dalvenor.kamap.miejsca;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import dalvenor.kamap.sciezka.c_sciezka;
import dalvenor.kamap_pro.c_Opcje;

public class c_miejsca {

    public static Context context;

    /**
     * A non-static inner class, so each entry belongs to an enclosing c_miejsca and can read its
     * katalog field, as zaladujTrase does.
     */
    public class c_miejsce
    {
        public String nazwa = "";
        public String opis = "";
        public String plik_opisu = "";
        public String opis_krotki = "";
        /**
         * 0 marks a waypoint read from wpt and 1 a trail read from trk; licz_odleglosc and
         * lista_wyswietlane branch on it.
         */
        public int typ = 0;
        public ArrayList<String> obrazki = new ArrayList<String>();
        public ArrayList<String> podrodzaj = new ArrayList<String>();
        public int rodzaj = 0;
        /**
         * Distance in whole meters, written by licz_odleglosc and read by comparator_odleglosc.
         */
        public int odleglosc = 0;
        /**
         * Latitude and longitude in degrees, taken from the lat and lon attributes of a wpt;
         * trails leave them at 0.0.
         */
        public double szerokosc = 0.0;
        public double dlugosc = 0.0;
        /**
         * Position on the map drawing, produced by c_Opcje.dane_kalibracji from szerokosc and
         * dlugosc.
         */
        public double polozenie_X = 0.0;
        public double polozenie_Y = 0.0;
        public String plik_trasy = "";
        /**
         * Parallel lists of trail point latitudes and longitudes: index i in both describes the
         * same trkpt, and czytaj_z_pliku keeps them the same length.
         */
        public ArrayList<Double> l_szer = new ArrayList<Double>();
        public ArrayList<Double> l_dl = new ArrayList<Double>();
        public c_sciezka trasa = null;
        /**
         * Trail length from the length element; it stays 0 when that text is not an integer.
         */
        public int dlugosc_w_metrach = 0;

        public c_miejsce()
        {
            super();
        }
        /**
         * Dispatches on typ; any Throwable leaves the previous odleglosc in place.
         */
        public void licz_odleglosc(double szerokosc, double dlugosc)
        {
            try
            {
                if (typ == 0) licz_odleglosc_miejsce(szerokosc,dlugosc);
                else licz_odleglosc_szlak(szerokosc,dlugosc);
            }
            catch (final Throwable e) { }
        }

        /**
         * Haversine great-circle distance on a sphere of radius 6371 km, truncated to whole
         * meters. Example: one degree of latitude at equal longitude gives dLat about 0.017453
         * rad, c about 0.017453 and d about 111195 m.
         */
        public int licz_odleglosc_punt_punkt(double szerokosc1,double dlugosc1, double szerokosc2, double dlugosc2)
        {
            final double R = 6371;
            double dLat = Math.toRadians(szerokosc2 - szerokosc1);
            double dLon = Math.toRadians(dlugosc2 - dlugosc1);
            szerokosc1 =  Math.toRadians(szerokosc1);
            szerokosc2 =  Math.toRadians(szerokosc2);

            double a = Math.sin(dLat /2) * Math.sin(dLat /2) +
                    Math.sin(dLon /2) * Math.sin(dLon /2) * Math.cos(szerokosc1) * Math.cos(szerokosc2);
            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
            // R is in kilometers, so the factor 1000 turns the result into meters before the int
            // cast drops the fraction.
            double d = 1000 * R * c;
            return (int)d;
        }

        public void licz_odleglosc_miejsce(double szerokosc, double dlugosc)
        {
            try
            {
                odleglosc = licz_odleglosc_punt_punkt(szerokosc, dlugosc,this.szerokosc, this.dlugosc);
            }
            catch (final Throwable e) { }
        }

        /**
         * The distance to a trail is the distance to its nearest recorded point, found by a linear
         * scan over l_szer and l_dl.
         */
        public void licz_odleglosc_szlak(double szerokosc, double dlugosc)
        {
            try
            {
                // Start value of 100,000,000 m; a trail with no points keeps it, so such trails
                // sort after every real distance.
                odleglosc=100000000;
                double s; double d;
                for (int i=0;i<l_szer.size();i++)
                {
                    s=l_szer.get(i);
                    d=l_dl.get(i);
                    int pom = licz_odleglosc_punt_punkt(s,d,szerokosc, dlugosc);
                    if (pom < odleglosc) odleglosc=pom;
                }
            }
            catch (final Throwable e) { }
        }

        /**
         * Builds the track file path from the outer katalog plus plik_trasy, creating the
         * c_sciezka on first use.
         */
        public void zaladujTrase()
        {
            try {
                String sciezka_pliku = katalog + plik_trasy;
                if (trasa==null) trasa = new c_sciezka("","",c_Opcje.context);
                // The file is opened only while the track has no points, so repeated calls do not
                // load it again.
                if (trasa.sciezka == null)
                    trasa.OtworzIstniejacyPlikSzlaku(sciezka_pliku);
                else
                    if (trasa.sciezka.size() < 1)
                        trasa.OtworzIstniejacyPlikSzlaku(sciezka_pliku);
            }
            catch (final Throwable e) { }
        }

        /**
         * Formats meters for display: 2350 gives "2km 350m" and 1005 gives "1km 5m". The test is
         * strictly greater than 1000, so exactly 1000 gives "1000m".
         */
        String odledlosc_string(int odleglosc)
        {
            String wyn = "";
            try
            {
                if (odleglosc > 1000)
                {
                    wyn = Integer.toString(odleglosc / 1000) + "km ";
                    odleglosc = odleglosc % 1000;
                }
                wyn = wyn + Integer.toString(odleglosc) + "m";
            }
            catch (final Throwable e) { }
            return wyn;
        }
    }

    /**
     * Field initializers run before this body, so miejsca_lista already exists when czytaj_z_pliku
     * fills it.
     */
    public c_miejsca(String _katalog)
    {
        super();
        katalog = _katalog;
        // katalog is joined to the file name by plain concatenation, so it must end with a path
        // separator.
        nazwaPliku = katalog + "info.gpx";
        dostepne = czytaj_z_pliku();
        if (dostepne) przelicz_miejsca();
    }

    /**
     * Recomputes the drawing positions of every entry from its coordinates, for use when the
     * calibration in c_Opcje.dane_kalibracji changes.
     */
    public void przelicz_miejsca()
    {
        try
        {
            if (miejsca_lista.size()>0)
                {
                    // One-element arrays serve as output parameters of licz_polozenie_na_rysunku
                    // and are reused for every entry.
                    double pozycja_m_x_a [] = new double[1]; double pozycja_m_y_a [] = new double[1];
                    for (c_miejsce miesce : miejsca_lista )
                    {
                        c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku(pozycja_m_x_a,pozycja_m_y_a,miesce.szerokosc,miesce.dlugosc);
                        miesce.polozenie_X = pozycja_m_x_a[0];
                        miesce.polozenie_Y = pozycja_m_y_a[0];
                    }
                }

        }
        catch (final Throwable e) { }
    }

    public String[] rodzaje = {
            "inny",
            "zabytek",
            "rozrywka/sport",
            "nocleg",
            "gastronomia",
            "punkt widokowy",
            "obiekt przyrodniczy",
            "obiekt wodny",
            "kopalnia, kamienio\u0142om, jaskinia"
    };
    /**
     * Filled by czytaj_z_pliku: first the waypoints within bounds, then the trails, each group in
     * file order.
     */
    public ArrayList<c_miejsce> miejsca_lista = new ArrayList<c_miejsce>();
    /**
     * Replaced by sortuj_po_odleglosci with a shallow copy, so it shares its c_miejsce objects
     * with miejsca_lista.
     */
    public ArrayList<c_miejsce> miejsca_lista_sortowana = new ArrayList<c_miejsce>();
    public ArrayList<c_miejsce> miejsca_lista_zaznaczone = new ArrayList<c_miejsce>();
    /**
     * Only entries with typ 1 in this list count for lista_wyswietlane.
     */
    public ArrayList<c_miejsce> miejsca_lista_wyswietlane_szlaki = new ArrayList<c_miejsce>();
    public c_miejsce wybrane_miejsce = null;
    String katalog;

    String nazwaPliku;

    public Boolean dostepne = false;



    /**
     * Returns the names of the trails in miejsca_lista_wyswietlane_szlaki in list order, skipping
     * any waypoints.
     */
    public ArrayList<String> lista_wyswietlane()
    {
        ArrayList<String> lista_wynikowa = new ArrayList<String>();

            for(c_miejsce miejsce : miejsca_lista_wyswietlane_szlaki)
                if (miejsce.typ==1) lista_wynikowa.add(miejsce.nazwa);

        return lista_wynikowa;
    }

    /**
     * Returns false when the file is missing, fails to parse, or has a malformed wpt or trk entry;
     * entries read before the failure stay in miejsca_lista.
     */
    public boolean czytaj_z_pliku()
    {
        double pozycja_m_x_a [] = new double[1];double pozycja_m_y_a [] = new double[1];
        // The map bounds are read before the try block, so a failure here reaches the caller
        // instead of producing false.
        double szerokosc_minimalna = c_Opcje.wybranaMapa.szerokosc_minimalna;
        double dlugosc_minimalna = c_Opcje.wybranaMapa.dlugosc_minimalna;
        double szerokosc_maksymalna = c_Opcje.wybranaMapa.szerokosc_maksymalna;
        double dlugosc_maksymalna = c_Opcje.wybranaMapa.dlugosc_maksymalna;
        boolean wynik = true;
        try
        {
            // Clearing first means a repeated call replaces the list instead of appending
            // duplicates.
            miejsca_lista.clear();
            File gpx = new File(nazwaPliku);
            if (gpx.exists()){
                DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
                // external entities are not needed for GPX files; ignored where the parser does not support the switch
                try
                {
                    domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                }
                catch (final Throwable e) { }
                DocumentBuilder domBuilder =   domFactory.newDocumentBuilder();
                Document doc = domBuilder.parse(gpx);
                NodeList punkty = doc.getElementsByTagName("wpt");
                NamedNodeMap atr;NodeList dzieci;
                NodeList szlaki = doc.getElementsByTagName("trk");
                Node punkt;Node dziecko;
                String nazwa_dziecka="";c_miejsce miejsce;
                // Each wpt is parsed into a fresh c_miejsce and added only if it passes the bounds
                // check after the loop.
                for(int i = 0; i<punkty.getLength();i++)
                {
                    miejsce = new c_miejsce();
                    try
                    {
                        punkt = punkty.item(i);
                        atr = punkt.getAttributes();
                        dzieci = punkt.getChildNodes();
                    }
                    catch (final Throwable e)
                    {
                        // If a node or its attributes cannot be read, the loop stops, while the
                        // trk loop below still runs.
                        break;
                    }
                    try
                    {
                        miejsce.szerokosc = Double.parseDouble(atr.getNamedItem("lat").getTextContent());
                        miejsce.dlugosc = Double.parseDouble(atr.getNamedItem("lon").getTextContent());
                        c_Opcje.dane_kalibracji.licz_polozenie_na_rysunku(pozycja_m_x_a,pozycja_m_y_a,miejsce.szerokosc,miejsce.dlugosc);
                        miejsce.polozenie_X = pozycja_m_x_a[0];
                        miejsce.polozenie_Y = pozycja_m_y_a[0];
                        miejsce.typ = 0;
                        for (int j = 0; j < dzieci.getLength(); j++)
                        {
                            dziecko = dzieci.item(j);
                            nazwa_dziecka="";
                            // Element names are trimmed and lower-cased, so Name and name match
                            // alike; text nodes report #text and match no branch.
                            try {nazwa_dziecka=dziecko.getNodeName().trim().toLowerCase();} catch (final Throwable e) { }
                            if (nazwa_dziecka.contentEquals("name")) miejsce.nazwa = dziecko.getTextContent();
                            else
                                if (nazwa_dziecka.contentEquals("type")) miejsce.rodzaj = Integer.parseInt(dziecko.getTextContent());
                            else
                                if (nazwa_dziecka.contentEquals("desc"))
                                {
                                    try
                                    {miejsce.plik_opisu = dziecko.getTextContent().replace("\\", "/");}
                                    catch (final Throwable e) { }
                                } else
                            if (nazwa_dziecka.contentEquals("desc_short"))
                            {
                                try { miejsce.opis_krotki = dziecko.getTextContent(); } catch (final Throwable e) { }
                            } else
                            if (nazwa_dziecka.contentEquals("subtype"))
                            {
                                try { miejsce.podrodzaj.add(dziecko.getTextContent()); }
                                catch (final Throwable e) {  }
                            } else
                            if (nazwa_dziecka.contentEquals("link"))
                            {
                                try { miejsce.obrazki.add(dziecko.getTextContent().replace("\\", "/"));}
                                catch (final Throwable e) { }
                            }

                        }
                        // All four bounds are inclusive, so a point exactly on the map edge is
                        // kept.
                        if (
                            (szerokosc_minimalna <= miejsce.szerokosc) && (szerokosc_maksymalna >= miejsce.szerokosc)
                            &&
                            (dlugosc_minimalna <= miejsce.dlugosc) && (dlugosc_maksymalna >= miejsce.dlugosc)
                           ) miejsca_lista.add(miejsce);
                    }
                        catch (final Throwable e) { return false; }
                }

                // Trails are read after all waypoints and get typ 1; a missing src or length
                // leaves its field at the default.
                for(int i = 0; i<szlaki.getLength();i++)
                {
                    miejsce = new c_miejsce();
                    NodeList pozycje;Node pozycja;
                    // If a trk's children cannot be read, the method stops and returns wynik,
                    // which is still true here.
                    try
                    { dzieci = szlaki.item(i).getChildNodes(); }
                        catch (final Throwable e) { return wynik; }
                    try
                    {
                        miejsce.typ = 1;
                        // The loop examines every child node of a trk element, the last one
                        // included.
                        for (int j = 0; j < dzieci.getLength(); j++)
                        {
                            dziecko = dzieci.item(j);
                            nazwa_dziecka="";
                            try {nazwa_dziecka=dziecko.getNodeName().trim().toLowerCase();} catch (final Throwable e) { }
                            if (nazwa_dziecka.contentEquals("name")) miejsce.nazwa = dziecko.getTextContent();
                            else
                            if (nazwa_dziecka.contentEquals("type")) miejsce.rodzaj = Integer.parseInt(dziecko.getTextContent());
                            else
                            if (nazwa_dziecka.contentEquals("desc"))
                            {
                                try
                                {miejsce.plik_opisu = dziecko.getTextContent().replace("\\", "/");}
                                catch (final Throwable e) { }
                            } else
                            if (nazwa_dziecka.contentEquals("desc_short"))
                            {
                               try { miejsce.opis_krotki = dziecko.getTextContent(); } catch (final Throwable e) { }
                            } else
                            if (nazwa_dziecka.contentEquals("subtype"))
                            {
                                try { miejsce.podrodzaj.add(dziecko.getTextContent()); }
                                catch (final Throwable e) { }
                             } else
                            if (nazwa_dziecka.contentEquals("src"))
                            {
                                try { miejsce.plik_trasy = dziecko.getTextContent().replace("\\", "/"); }
                                catch (final Throwable e) { }
                            } else
                            if (nazwa_dziecka.contentEquals("link"))
                            {
                                try { miejsce.obrazki.add(dziecko.getTextContent().replace("\\", "/"));}
                                catch (final Throwable e) { }
                            } else
                            if (nazwa_dziecka.contentEquals("length"))
                            {
                                // A length that does not parse as an integer is stored as 0
                                // instead of aborting the trail.
                                try { miejsce.dlugosc_w_metrach = Integer.parseInt(dziecko.getTextContent()); }
                                catch(final Throwable e) {miejsce.dlugosc_w_metrach = 0; }
                            } else
                            if (nazwa_dziecka.contentEquals("trkseg"))
                            {
                                // Points of every trkseg are appended to the same two lists, so
                                // several segments merge into one point sequence.
                                pozycje = dziecko.getChildNodes();
                                for (int k = 0; k < pozycje.getLength(); k++)
                                {
                                    try
                                    {
                                        pozycja = pozycje.item(k);
                                        if (pozycja.getNodeName().trim().toLowerCase().contentEquals("trkpt"))
                                        {
                                                atr = pozycja.getAttributes();
                                                // Longitude is parsed before either list grows, and
                                                // a bad latitude throws before both add calls, so a
                                                // broken trkpt changes neither list.
                                                double dl_punktu = Double.parseDouble(atr.getNamedItem("lon").getTextContent());
                                                miejsce.l_szer.add(Double.parseDouble(atr.getNamedItem("lat").getTextContent()));
                                                miejsce.l_dl.add(dl_punktu);
                                        }
                                    }
                                    catch (final Throwable e) { }
                                }
                            }
                        }
                        // Trails get no bounds check and no drawing position, unlike waypoints.
                        miejsca_lista.add(miejsce);
                    }
                    catch (final Throwable e) { return false; }
                }
            }
            else return false;
        }
        catch(final Throwable e){wynik = false;}
        // Still true unless an exception reached the outer catch.
        return wynik;
    }

    /**
     * Measures every entry from the point stored in c_Opcje.mapaSzerokosc and c_Opcje.mapaDlugosc.
     */
    public void licz_odleglosci()
    {
        try
        {
            if (miejsca_lista != null)
                for (c_miejsce miejsce:miejsca_lista)
                {
                    miejsce.licz_odleglosc(c_Opcje.mapaSzerokosc, c_Opcje.mapaDlugosc);
                }
        }
        catch (final Throwable e) { }
    }

    /**
     * Compares explicitly instead of subtracting, so no int overflow can flip the order.
     */
    Comparator<c_miejsce> comparator_odleglosc = new  Comparator<c_miejsce>()
    {
        @Override
        public int compare(c_miejsce object1, c_miejsce object2)
        {
            return (object1.odleglosc < object2.odleglosc ? -1 : (object1.odleglosc == object2.odleglosc ? 0 : 1));
        }
    };

    /**
     * String.compareTo orders by UTF-16 code units, so capital letters sort before lowercase ones.
     */
    Comparator<c_miejsce> comparator_nazwy = new  Comparator<c_miejsce>()
    {
        @Override
        public int compare(c_miejsce object1, c_miejsce object2)
        {
            return object1.nazwa.compareTo(object2.nazwa);
        }
    };

    /**
     * Distances are written into the shared c_miejsce objects first, so the copy taken from
     * c_Opcje.miejsca sees them. Collections.sort is stable, so entries at equal distance keep
     * their list order.
     */
    public void sortuj_po_odleglosci()
    {
        try
        {
            licz_odleglosci();
            miejsca_lista_sortowana = (ArrayList) c_Opcje.miejsca.miejsca_lista.clone();
            Collections.sort(c_Opcje.miejsca.miejsca_lista_sortowana, comparator_odleglosc);
        }
        catch (final Throwable e) { }
    }



}
