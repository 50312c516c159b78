package dalvenor.kamap.gps;

// klasa liczy aktualna predkosc i kat jazdy

public class c_kat_predkosc {

    /**
     * Size of the ring of recent speeds that sprawdz_odczyt uses to judge a reading.
     */
    final static int liczba_pomiarow = 5;
    /**
     * Number of recent point-to-point values weighted in dodaj_dane. The angle blending there
     * reads indexes 0 to 2, so this must stay at least 3.
     */
    int liczba_danych = 3;  // liczba danych z dotychczasowych punktow

    public double z_kat = 0; // kat jazdy
    public double z_predkosc = 0; // predkosc
    public int numer_odczytu = 0;

    double z_czas = 0;    // czas ostatniego punktu
    double z_szerokosc = 0;     // szerokosc ostatniego punktu
    double z_dlugosc = 0;       // dlugosc ostatniego punktu
    /**
     * Longitude scale used by licz_kat. licz_wsp replaces it on the first accepted point and on
     * every 10th one after.
     */
    double wsp = 0.638671875;   // szerkosc kula/dlugosc kula
    int odczyt_wsp = 0;         // numer odczytu do wspolczynnika (zeby nie liczyc co odczyt)

    double suma_predkosci = 0;
    public int liczba_sumy_predkosci = 0;// suma predkosci i liczba danych do liczenia sredniej predkosci

    // dane do funkcji sprawdz odczyt_prawidlowy
    int ostatni_odczyt = 0;
    int liczba_odczytow = 0;
    double[] predkosci_ostatnich = new double[liczba_pomiarow];
    double szer_ost = 0;
    double dl_ost = 0;
    /**
     * Whole seconds: the long division truncates before the value is widened to double.
     */
    double ostatni_czas = System.currentTimeMillis() / 1000;// ustawione na czas utworzenia klasy
    public boolean odczyt_prawidlowy = false;
    int rozruch = 0; // liczba odczytow na rozruch

    // kat do rysowania
    public double kat_kompas_rysuj = 0;
    private double kat_kompas_rysuj_stary = 0;
    private double kat_kompas_stary = 0; // kat co ostatnio przychodzil, jezeli ten znacznie sie rozni
    // od tego to zapamietany to spowalnia zmiane

    double[] t_predkosc;
    double[] t_kat;

    //*****************************************************

    public c_kat_predkosc() {
        try {
            t_predkosc = new double[liczba_danych];
            t_kat = new double[liczba_danych];

            // zerowanie danych
            for (int i = 0; i < liczba_danych; i++) {
                t_kat[i] = 0;
                t_predkosc[i] = 0;
            }
        } catch (Throwable ex) {
        }
    }

    // sprawdza czy aktualny odczyt ma sensowna wartosc
    public void sprawdz_odczyt(double szerokosc, double dlugosc) {
        try {
            double teraz = System.currentTimeMillis() / 1000;
            double roznica = teraz - ostatni_czas;
            double predkosc = 0;
            double srednia_pr = 0;
            boolean wynik = false;

            // A reading more than 65 s after ostatni_czas discards the history. That reading then
            // has nothing to compare with and is marked not valid.
            if (roznica > 65) // gdy ponad minute nie ma odczytu to zacznij liczyc predkosc od nowa (dane sie starzeja)
            {
                ostatni_odczyt = 0;
                liczba_odczytow = 0;
                ostatni_czas = teraz;
            }

            // jezeli sa wczesniejsze odczyty i roznica czasu jest dodatnia
            if (liczba_odczytow > 0 && roznica > 0) {
                // A reading counts as valid only when its speed in m/s is at most three times the
                // mean of the stored speeds.
                double odleglosc = licz_odleglosc(szerokosc, dlugosc, szer_ost, dl_ost);
                predkosc = odleglosc / roznica; // predkosc m/s


                // pobierz srednia predkosc z poprzednich
                for (int i = 0; i < liczba_odczytow; i++)
                    srednia_pr = srednia_pr + predkosci_ostatnich[i];
                // Example: stored 2, 4 and 6 m/s give a mean of 4 and a limit of 12 m/s.
                srednia_pr = 3 * srednia_pr / liczba_odczytow; // trzykrotna srednia predkosc
                if (predkosc <= srednia_pr) wynik = true; // predkosc wynosi do 3-krotnej sredniej dotychczasowej

            }

            // liczba_odczytow stops at liczba_pomiarow, so at most 5 stored speeds enter the mean.
            // ostatni_odczyt wraps through 0..4.
            if (liczba_odczytow < liczba_pomiarow) liczba_odczytow++;
            ostatni_odczyt++;
            ostatni_odczyt = ostatni_odczyt % liczba_pomiarow;


            // przekaz nowe dane
            szer_ost = szerokosc;
            dl_ost = dlugosc;
            predkosci_ostatnich[ostatni_odczyt] = predkosc;
            odczyt_prawidlowy = wynik;
        } catch (Throwable ex) {
        }
    }


    //*****************************************************
    public void zeruj_sredna_predkosc()// zeruje liczbe sumowania predkosci do sredniej predkosci
    {
        suma_predkosci = 0;
        liczba_sumy_predkosci = 0;  // liczba ostatnich na podstawie ktorych liczymy srednia
        rozruch = 0;
    }

    //*****************************************************
    public void dodaj_dane_predkosci(double predkosc) {
        // The unit is whatever the caller passes; dodaj_dane passes km/h. After
        // zeruj_sredna_predkosc the first three values under 300 are skipped as warm-up, so the
        // average starts from the fourth.
        if (predkosc < 300)    // wartosc "niemozliwo-duza"
        {
            if (rozruch > 2) {
                liczba_sumy_predkosci++;
                suma_predkosci = suma_predkosci + predkosc; // aktualna predkosc
            } else
                rozruch++;
        }
    }

    //*****************************************************
    public double srednia_predkosc()    // liczy srednia predkosc z ostatnich odczytow
    {
        double wynik;
        // Returns 0 until at least one value has been summed.
        if (liczba_sumy_predkosci > 0)
            wynik = suma_predkosci / liczba_sumy_predkosci;
        else
            wynik = 0;
        return wynik;
    }

    //*****************************************************
    private double DegreeToRadian(double angle) {
        // 57.29577951 is the number of degrees in one radian.
        return (angle / 57.29577951);
    }

    // liczy odleglosc na podstawie dwoch punkt1 (szer1, dlugosc1) i punkt2 (szer2, dlugosc2)
    public double licz_odleglosc(double szerokosc1, double dlugosc1, double szerokosc2, double dlugosc2) {
        // Haversine formula; the result is in metres. Example: one degree of latitude gives
        // 3958.75 × 0.017453 ≈ 69.09 miles ≈ 111,170 m.
        double R = 3958.75; // earth's mean radius in miles
        double dLat = DegreeToRadian(szerokosc2 - szerokosc1);
        double dLon = DegreeToRadian(dlugosc2 - dlugosc1);

        double a =
                Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                        Math.cos(DegreeToRadian(szerokosc1)) * Math.cos(DegreeToRadian(szerokosc2)) *
                                Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = R * c;

        // zamiana mile na m
        double a_mila = 1609;

        return d * a_mila; // metry
    }


    //*****************************************************
    // liczy aktualny kat na podstawie wspolzednych
    public double licz_kat(double szerokosc1, double dlugosc1, double szerokosc2, double dlugosc2) {
        // Returns a bearing in degrees clockwise from north: north 0, east 90, south 180, west
        // 270. Returns -1 when both points are equal.
        double roznica_szerokosc = szerokosc2 - szerokosc1;
        // The longitude difference is scaled by wsp so both axes are in comparable ground lengths
        // before the angle is taken.
        double roznica_dlugosc = wsp * (dlugosc2 - dlugosc1);

        double kat = 0;

        // punkty identyczne - nic nie rob
        if (roznica_szerokosc == 0 && roznica_dlugosc == 0)
            kat = -1;
        else
            // punkty rozne - dowolne miejsce
            if (roznica_szerokosc != 0 && roznica_dlugosc != 0) {
                // arctg zwraca radiany  (tangens= w.przeciwl/w.przyleg) zatem wynosi kat dodatni
                kat = Math.atan(Math.abs(roznica_dlugosc) / Math.abs(roznica_szerokosc));
                // przelicz na stopnie
                kat = kat * 57.29577951;


                // atan gives the angle from the north-south axis in the first quadrant; these
                // branches move it into the others. Example: 30° with latitude falling and
                // longitude rising becomes 150°.
                if (roznica_szerokosc < 0 && roznica_dlugosc > 0) // 2 cwiartka
                    kat = 180 - kat;
                else if (roznica_szerokosc < 0 && roznica_dlugosc < 0) // 3 cwiartka
                    kat = 180 + kat;
                else if (roznica_szerokosc > 0 && roznica_dlugosc < 0)   // 4 cwiartka
                    kat = 360 - kat;

            } else
                // jezeli szerokosc rowne zero
                if (roznica_szerokosc == 0) {
                    if (roznica_dlugosc > 0)
                        kat = 90;
                    else
                        kat = 270;
                } else
                    // jezeli dlugosc rowna zero
                    if (roznica_dlugosc == 0) {
                        if (roznica_szerokosc > 0)
                            kat = 0;
                        else
                            kat = 180;
                    }

        return kat;
    }

    //*****************************************************
    // liczy wspolczynnik szerokosc kula/dlugosc kula dla aktualnych wspolrzednych
    // liczone dla roznicy 1 minuty szerokosci i 1 minuty dlugosci
    // im dalej od rownika tym mniejsza odleglosc odpowiada roznicy dlugosci
    public double licz_wsp(double szerokosc, double dlugosc) {
        // Ratio of the ground length of one arcminute of longitude to one of latitude at this
        // latitude. This is about the cosine of the latitude: 1 at the equator, about 0.5 at 60°.
        // Longitude cancels out.
        double szer_1 = Math.PI * szerokosc / 180;
        double szer_2 = Math.PI * szerokosc / 180;
        double szer_3 = Math.PI * (szerokosc + 1.0 / 60.0) / 180; // zwiekszam o 1 minute
        double dlu_1 = Math.PI * dlugosc / 180;
        double dlu_2 = Math.PI * (dlugosc + 1.0 / 60.0) / 180; // zwiekszam o 1 minute
        double dlu_3 = Math.PI * dlugosc / 180;
        // cosinus wedlug wzoru na odleglosc na ziemi (ortodroma)
        double d_dlugosc = Math.acos(
                Math.sin(szer_1) * Math.sin(szer_2) +
                        Math.cos(szer_1) * Math.cos(szer_2) *
                                Math.cos(dlu_1 - dlu_2));

        double d_szerokosc = Math.acos(
                Math.sin(szer_1) * Math.sin(szer_3) +
                        Math.cos(szer_1) * Math.cos(szer_3) *
                                Math.cos(dlu_1 - dlu_3));
        double wynik = d_dlugosc / d_szerokosc;
        return wynik;
    }

    //*****************************************************
    // liczy sredni kat (kat1 i kat2 sa w stopniach 0-359,99) waga_kat, gdzie:
    // wynik=(1-waga)*kat1+waga*kat2
    // zakladamy ze oba katy sa w zakresie 0-359,99
    public double sredni_kat(double kat1, double kat2, double waga) {
        // waga is the share of kat2. Example: kat1 350, kat2 10, waga 0.5 turns 350 into -10, so
        // the mean is 0, not 180. With kat1 10, kat2 350, waga 0.25, the swap makes waga 0.75 and
        // the result is 5.
        double kata;
        double katb;

        if (kat1 >= kat2) {
            kata = kat1;
            katb = kat2;
        } else {
            kata = kat2;
            katb = kat1;
            waga = 1 - waga;  /// odwracam ulamek zeby pozniej byl liczony ok
        }

        // przerabiam na mniejszy gdy kat znacznie jest wiekszy niz drugi - ponizej 360 stopni
        if (kata - katb > 180.0) kata = kata - 360.0;

        // licze srednia waga
        double wynik = (1.0 - waga) * kata + katb * waga;

        // jezeli wynik ujemny to wez od 360 plus
        if (wynik < 0) wynik = wynik + 360.0;
        return wynik;
    }
    //***************************************************************
    // dodaje nowy punkt i liczy na biezaco kat oraz predkosc
    public void dodaj_dane(double szerokosc, double dlugosc, double czas1) {
        try {
            // sprawdz ile czasu minelo od ostatniego punktu
            double czas = System.currentTimeMillis() / 1000;
            // z_czas starts at 0, so the first call always passes. Points less than 1.5 s after
            // the last accepted one are dropped without changing any state.
            double przedzial = czas - z_czas;

            if (przedzial > 1.5)
            {
                // co 10 pomiarow policz wspolczynnik
                if (odczyt_wsp % 10 == 0)
                    wsp = licz_wsp(szerokosc, dlugosc);
                odczyt_wsp++;

                // przesun w tablicy dane o jedna pozycje pierwsza tam gdzie zerowa
                for (int i = liczba_danych - 1; i > 0; i--) {
                    t_kat[i] = t_kat[i - 1];
                    t_predkosc[i] = t_predkosc[i - 1];
                }

                // wpisz w t_tablicy nowe dane (_kat i predkosc)
                double odleglosc = licz_odleglosc(z_szerokosc, z_dlugosc, szerokosc, dlugosc);
                if (przedzial <= 0) przedzial = 0.1; // zabezpieczenie przed zerowa
                // Metres per second times 3.6 gives km/h.
                t_predkosc[0] = (odleglosc / przedzial) * 3.6;  // km/godz
                t_kat[0] = licz_kat(z_szerokosc, z_dlugosc, szerokosc, dlugosc);
                // -1 marks identical points; the previous angle is repeated instead.
                if (t_kat[0] == -1) t_kat[0] = t_kat[1]; // gdy ostatnie dwa punkty rowne

                // dokonaj liczenia
                // predkosc biezaca=sum(i+1)*predkosc(i)/sum(i+1)
                double suma_pom = 0;    // do zsumowania ulamka
                z_kat = 0;
                z_predkosc = 0;
                // Weights are index + 1, so the newest speed counts 1 and the oldest 3. Example:
                // 30, 20, 10 km/h, newest first, give (30+40+30)/6 ≈ 16.7.
                for (int i = 0; i < liczba_danych; i++) {
                    suma_pom = suma_pom + i + 1;
                    z_predkosc = z_predkosc + (t_predkosc[i] * (i + 1));
                }
                z_predkosc = z_predkosc / suma_pom;

                // kat uwzgledniajac aktualne wspolrzedne i ostatnie
                double pom_kat = sredni_kat(t_kat[2], t_kat[1], 0.666666);
                pom_kat = sredni_kat(pom_kat, t_kat[0], 0.666666);

                // kat biezacy sredni
                z_kat = pom_kat;

                // zapamietaj wspolrzedne
                z_szerokosc = szerokosc;
                z_dlugosc = dlugosc;
                z_czas = czas;

                // dla celow pomiarow sredniej predkosci
                dodaj_dane_predkosci(z_predkosc);
            }
        } catch (Throwable ex) {
        }

    }

    //***************************************************************
    // liczy kat wirtualny do rysowania - powolna zmiana, aby nie bylo trzesania
    // im mniejsza dokladnosc gps lub predkosc tym mniejszy krok
    public void licz_kat_rysuj(double dokladnosc) {
        try {
            double kat_odczyt = z_kat; // kat w stosunku do polnocy odczytany z gps
            // Later checks override earlier ones, so their order matters. Speed below 1 wins over
            // speed below 2.5 and over poor accuracy. Accuracy worse than 55 while moving faster
            // than 1 overrides all of them.
            double mi = 0.2;
            if (dokladnosc > 11.0)    // slaba dokladnosc - mniejszy krok
                mi = 0.1;
            if (z_predkosc < 2.5)    // mala predkosc - mniejszy krok
                mi = 0.05;
            if (z_predkosc < 1.0)    // prawie postoj - minimalny krok
                mi = 0.001;

            // bardzo slaba dokladnosc przy ruchu
            if (dokladnosc > 55.0 && z_predkosc > 1.0)
                mi = 0.01;


            // jezeli odczytany kat jest znacznie rozny od ostatniego zapamietanego
            // nie zmienia za pierwszym razem
            int roznica1 = (int) Math.abs(roznica_katow(kat_kompas_stary, kat_odczyt));
            kat_kompas_stary = kat_odczyt;

            if (roznica1 < 45) {
                // oblicz o ile ma sie kat przesunac
                kat_kompas_rysuj = kat_kompas_rysuj + roznica_katow(kat_odczyt, kat_kompas_rysuj) * mi;
                kat_kompas_rysuj = normalizaca_kata(kat_kompas_rysuj);

                // zapamietaj kat gdy zmiana > 3 stopnie
                int roznica2 = (int) Math.abs(roznica_katow(kat_kompas_rysuj_stary, kat_kompas_rysuj));
                if (roznica2 > 3)
                    kat_kompas_rysuj_stary = kat_kompas_rysuj;
            }
        } catch (Throwable ex) {
        }
    }

    //***************************************************************
    // liczy roznice katow
    double roznica_katow(double sourceA, double targetA) {
        double a;
        // For inputs in 0..360 the result lies in -180..180, the shorter way round.
        a = sourceA - targetA;

        if (a > 180.0)
            a = a - 360.0;
        if (a < -180.0)
            a = a + 360.0;
        return a;
    }

    //***************************************************************
    // zamienia kat 0-360
    double normalizaca_kata(double k) {
        // Only one wrap is applied, so the input must lie within one turn of the range.
        if (k > 360)
            k = k - 360;
        if (k < 0)
            k = k + 360;
        return k;
    }
}
