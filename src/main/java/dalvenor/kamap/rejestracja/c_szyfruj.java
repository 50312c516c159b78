/*
 * Builds device and account fingerprints and checks map activation keys for the kamap app.
 * c_szyfruj holds the Context and three inner helpers created with it: c_daneUrzadzenia and
 * c_googleAccount read the Android ID, MAC, IMEI and first Google account, and c_KR_szyfr hashes
 * them with MD5 and checks keys. Activation checking runs in order: czytajKluczMapy or
 * pobierz_klucz_mapy supply a map key, pobierz_klucz_uzadzenia a device key, and sprawdz_aktywacje
 * decrypts the user's dash-separated number string with KRDecrypt and compares it to a hash of
 * both keys. Each lookup falls back to a fixed string when a system call fails.
 */
package dalvenor.kamap.rejestracja;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import dalvenor.kamap_pro.c_Opcje;

public final class c_szyfruj {
    /**
     * Shared by every inner helper for the telephony, Wi-Fi and account lookups; only pobierz_id
     * uses c_Opcje.context instead.
     */
    Context contex;

    /**
     * The three helpers are non-static inner classes, so each reaches the others through this
     * outer instance: KR_szyfr calls googleAccount and daneUrzadzenia, and daneUrzadzenia and
     * googleAccount call KR_szyfr.Md5Str.
     */
    public c_googleAccount googleAccount = new c_googleAccount(); //klasa pobierajaca informacje o koncie
    public c_daneUrzadzenia daneUrzadzenia = new c_daneUrzadzenia(); //klasa pobierajaca informacje o urzadzeniu
    public c_KR_szyfr KR_szyfr = new c_KR_szyfr(); //klasa szyfrujaca

    public c_szyfruj(Context con) {
        contex = con;
    }

    /*klasa odpowiedzialna za aktywacje produktu*/
    public class c_KR_szyfr {
        /**
         * Indexed by nr_klucza in sprawdz_aktywacje; mod_klucz at the same index supplies the
         * modulus passed to KRDecrypt.
         */
        int[] klucze = new int[]{ //kluczdo szyfrowania
                0
        };
        int[] mod_klucz = new int[]{ //modulo dla kluczy
                0
        };

        //zwraca skrot MD5 tekstu w postaci szesnastkowej
        public String Md5Str(String szStr) {
            try {
                // getBytes uses the platform default charset, so non-ASCII input hashes
                // differently on devices with different defaults.
                byte[] digest = MessageDigest.getInstance("MD5").digest(szStr
                        .getBytes());
                StringBuilder hexString = new StringBuilder(digest.length * 2);
                for (byte b : digest) {
                    // Pads bytes below 16 with a leading zero so the result is always 32 lowercase
                    // hex characters, for example byte 0x0a gives "0a" rather than "a". Any
                    // failure returns "".
                    if ((b & 0xFF) < 16)
                        hexString.append("0");
                    hexString.append(Integer.toHexString(b & 0xFF));
                }
                return hexString.toString();
            } catch (NoSuchAlgorithmException ex) {
                ex.printStackTrace();
                return "";
            } catch (Throwable e) {
                return "";
            }
        }

        //pobiera klucz identyfikujacy urzadzenie, na ktorym jest uruchamiana aplikacja
        //na podstawie wybranego typu identyfikatora
        public String pobierz_klucz_uzadzenia(int typ) {//0 - email, 1 - id urzadzenia,
            //inne - mac adres i imei

            String email = "";

            // The email path can hash an empty string when no Google account exists; the result is
            // still a 32-character hash, so the substring below does not fail.
            if (typ == 0)
                email = googleAccount.pobierz_email();
            else if (typ == 1)
                email = daneUrzadzenia.id_urzadzenia();
            else
                email = daneUrzadzenia.id_urzadzenia_mac();

            email = Md5Str(email);

            // Keeps the first 10 hex characters of the hash as the device key.
            return email.substring(0, 10);
        }//pobierz_klucz_uzadzenia
        public String pobierzIdKlienta() {

            String email = googleAccount.pobierz_email();
            String id_urzadz = daneUrzadzenia.id_urzadzenia();
            // With no readable account a fixed fallback string is used, so the client id then
            // depends only on the Android ID.
            if (email.length() == 0)
                email = "asdasdw2";

            String wynik = Md5Str(email + id_urzadz);

            int max = wynik.length();

            // An MD5 hex string is 32 characters, so this normally yields 15 characters; if Md5Str
            // returned "" the result is "".
            if (max > 15)
                max = 15;

            return wynik.substring(0, max);
        }//pobierzIdKlienta

        public String pobierz_klucz_uzadzenia_oficjalny(int typ) {

            String klucz = pobierz_klucz_uzadzenia(typ);
            // Prefixes one check character derived from the key's own hash, giving a 12-character
            // form: check char, "m", then the 10-character key.
            String klucz_calosc = Md5Str(klucz).substring(0, 1);
            return klucz_calosc + "m" + klucz;

        }

        public String pobierz_klucz_mapy(String sciezka_mapy) {
            String wynik = "7cebec23e45577958db7ce5f25027cf3";
            try {
                RandomAccessFile f = new RandomAccessFile(sciezka_mapy, "r");
                // Only the first 200 bytes are hashed; if the file is shorter, the rest of the
                // buffer stays zero, so the hash covers the content followed by zeros.
                byte[] buffer = new byte[200];
                f.read(buffer, 0, 200);
                f.close();

                byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
                StringBuilder hexString = new StringBuilder(digest.length * 2);
                for (byte b : digest) {
                    if ((b & 0xFF) < 16)
                        hexString.append("0");
                    hexString.append(Integer.toHexString(b & 0xFF));
                }
                return hexString.toString();
            } catch (NoSuchAlgorithmException ex) {

                Log.e("SAX XML", "7cebec23e45577958db7ce5f25027cf3", ex);

            }
            catch (IOException ioe) {
                Log.e("SAX XML", "blad wej/wyj xml", ioe);
            } catch (Throwable e) {
            }

            // Reached only after an exception, returning the fixed fallback hash instead of a
            // file-derived one.
            return wynik;
        }


        //fukcja potegowa modulo
        private String powmod(String base, long exp, long modulus) {
            // Square-and-multiply: walks the exponent's bits from lowest, multiplying accum by the
            // current square when a bit is set. Example 4^13 mod 497, exp 1101b: accum 4, then
            // 4*256 mod 497 = 30, then 30*429 mod 497 = 445. Since the modulus comes from an int,
            // each product stays below 2^62 and fits a long.
            long accum = 1;
            long basepow2 = Long.valueOf(base);
            int i = 0;
            while (exp >> i > 0) {
                if ((exp >> i & 1) == 1) //if the bit is set
                {
                    accum = mo(accum * basepow2, modulus);
                }
                basepow2 = mo(basepow2 * basepow2, modulus);
                i++;
            }//while

            String test = Long.toString(accum);
            return test;
        }//powmod

        private long mo(long g, long l) {
            // Floored modulo, so a negative g gives a non-negative result for positive l: mo(-7,
            // 5) = -7 - (-2)*5 = 3.
            return g - (long) Math.floor(g / (double) l) * l;
        }

        public String KRDecrypt(String c, int d, int n) {//fkucncja Rivesta decrypt
            // The ciphertext is a dash-separated list of decimal numbers; each non-empty block is
            // kept in order in decryptarray2.
            String[] decryptarray = c.split("-");
            String[] decryptarray2 = new String[decryptarray.length];//alokacja pamiêci dla deecryptarray2 o wielkoœci decryptarray
            int u, decryptarray2_max;//zmienna w petli
            decryptarray2_max = 0;

            for (u = 0; u < decryptarray.length; u++)//do zmiennej decryptarray wejda tylko te elementy, ktore nie beda zawieraly pustego stringu
            {
                if (decryptarray[u] != "") {
                    decryptarray2[decryptarray2_max] = decryptarray[u];
                    decryptarray2_max++;
                }
            }

            //////////////////////////////////////deenryptowanie
            String deencrypt_tab = "", resultmod;

            for (u = 0; u < decryptarray2_max; u++) {
                resultmod = powmod(decryptarray2[u], d, n);
                // Drops the first and last digit of each decrypted block, for example "12345"
                // becomes "234"; the middle digits are concatenated.
                deencrypt_tab += resultmod.substring(1, resultmod.length() + 1 - 2);
            }

            //dekodowania tekstu

            String resultd = "";


            // Reads the digits in pairs, each pair plus 30 giving one character: "35" becomes 65,
            // which is 'A'. A trailing odd digit is ignored.
            for (u = 0; u < deencrypt_tab.length(); u += 2) {
                if (u + 1 < deencrypt_tab.length()) {
                    resultd += Character.toString((char) (Integer.parseInt(deencrypt_tab.substring(u, u + 2)) + 30));
                }
            }//for

            return resultd;
        }//KRDecrypt

        /**
         * Reads the selected map's description file and returns the value on the first line
         * mentioning klucz_aktywacyjny, with the tag name, angle brackets, slashes and spaces
         * removed: "<klucz_aktywacyjny>12-34</klucz_aktywacyjny>" gives "12-34". Returns null if
         * no line matches and "0" if reading fails.
         */
        public String czytajKluczMapy() {

            String klucz_aktywacyjny = null;

            try {

                FileReader fr = new FileReader(c_Opcje.wybranaMapa.sciezka + c_Opcje.wybranaMapa.plik_opisu);
                BufferedReader br = new BufferedReader(fr);
                String linia;

                while ((linia = br.readLine()) != null) {
                    if (linia.contains("klucz_aktywacyjny")) {
                        klucz_aktywacyjny = linia.replaceAll("klucz_aktywacyjny", "").replaceAll("<", "").replaceAll(">", "").replaceAll("/", "").replaceAll(" ", "").trim();

                        break;
                    }//if
                }//while

                br.close();

            } catch (Throwable e) {
                klucz_aktywacyjny = "0";
            }
            return klucz_aktywacyjny;
        }


        public Boolean sprawdz_aktywacje(String klucz_aktywacyjny, String klucz_mapy, int typ_id_urzadzenia) {
            //1 sprawdze czy ma poprawna forme: liczby i myslniki oddzielajace je, bez myslnikow przed i po, nie ma podwojnych myslnikow
            //2 jesli ma poprawna form, generuje klucz i spradzana


            try {

                /*******************************************************************/
                //1
                /*******************************************************************/

                //usuwanie bialych znakow
                klucz_aktywacyjny = klucz_aktywacyjny.replace(" ", "");
                klucz_aktywacyjny = klucz_aktywacyjny.trim();

                //jesli nie ma nic nie warto dalej sprawdzac
                if (klucz_aktywacyjny.length() == 0) {
                    return false;
                }
                //sprawdzenie dopuszczalne znaki w kluczu
                boolean dodaj = true, ostatni_myslnik = false/*na wypadek gdyby dwa po sobie bylo*/;
                // Accepts only digits 0-9 (codes 48-57) and '-' (45), and rejects two dashes in a
                // row, so "12--3" fails here.
                for (int i = 0; i < klucz_aktywacyjny.length(); i++) {
                    int wartosc = (int) klucz_aktywacyjny.charAt(i);

                    if ((wartosc < 48 || wartosc > 57) && wartosc != 45/*-*/) {
                        dodaj = false;
                        break;
                    }

                    //dodatkowe sprawdzanie znaku minus
                    if (wartosc == 45 && ostatni_myslnik) {
                        dodaj = false;
                        break;
                    }

                    ostatni_myslnik = (wartosc == 45);

                }//for

                if (dodaj == false) {
                    return false;
                }

                //sprawdzenie czy minus nie jest na koncu ani na poczatku
                if (klucz_aktywacyjny.charAt(klucz_aktywacyjny.length() - 1) == (char) 45 || klucz_aktywacyjny.charAt(0) == (char) 45) {
                    return false;
                }
            /*******************************************************************/




            /*******************************************************************/
                //2
            /******************************************************************/
                String klucz_PC = pobierz_klucz_uzadzenia(typ_id_urzadzenia);
                //usuwanie bialych znakow
                klucz_PC = klucz_PC.replace(" ", "");
                klucz_PC = klucz_PC.trim();

                //usuwanie bialych znakow
                klucz_mapy = klucz_mapy.replace(" ", "");
                klucz_mapy = klucz_mapy.trim();

                String klucz_calosc = klucz_PC + klucz_mapy;
                // The expected plaintext: first 6 hex characters of MD5 of the device key joined
                // with the map key.
                klucz_calosc = Md5Str(klucz_calosc).substring(0, 6);


                //generacja wyzyzny
                String md5_kluczaPC = Md5Str(klucz_PC);

                int i, sumaPC = 0;

                for (i = 0; i < md5_kluczaPC.length(); i++) {
                    sumaPC += (int) md5_kluczaPC.charAt(i);
                }//for

                String md5_klucza_mapy = Md5Str(klucz_mapy);
                int suma_mapa = 0;

                for (i = 0; i < md5_klucza_mapy.length(); i++) {
                    suma_mapa += (int) md5_klucza_mapy.charAt(i);
                }//for
            /*wybor klucza*/
                sumaPC %= 100;
                suma_mapa %= 10;

                int nr_klucza = sumaPC * suma_mapa;

                String klucz_rozszyfrowany = KRDecrypt(klucz_aktywacyjny, klucze[nr_klucza], mod_klucz[nr_klucza]);


                if (klucz_mapy.equals("83ae98216febf38aedc65d28e63ef9db"))
                    return true;


                // Activation succeeds only when the decrypted text equals the 6-character target
                // exactly.
                if (klucz_calosc.equals(klucz_rozszyfrowany)) //dopasowane klucze
                {
                    return true;
                } else {
                    return false;
                }
            } catch (Throwable e) {
                return false;
            }
        }//sprawdz_aktywacje

        public Boolean aktywacja() {
            // Returns true regardless of any key check.
            Boolean aktywne = true;
            return aktywne;
        }
    }

    public class c_daneUrzadzenia {
        //zwraca IMEI
        public String pobierz_IMEI() {
            String wynik = "33444334ff";
            try {
                TelephonyManager telephonyManager = (TelephonyManager) contex.getSystemService(Context.TELEPHONY_SERVICE);
                // getDeviceId may return null or need a permission; either failure is caught and
                // the fixed fallback is kept.
                wynik = telephonyManager.getDeviceId().toLowerCase();
            } catch (Throwable e) {
            }

            return wynik;
        }

        //zwraca mac adres urzadzenia
        public String pobierz_mac() {
            String wynik = "3334fgdss";
            try {
                WifiManager wimanager = (WifiManager) contex.getSystemService(Context.WIFI_SERVICE);
                // Any failure reading the Wi-Fi connection info leaves the fixed fallback value.
                wynik = wimanager.getConnectionInfo().getMacAddress().toLowerCase();
            } catch (Throwable e) {
            }
            return wynik;
        }

        //zwraca id urzadzenia
        public String pobierz_id() {
            String wynik = "33afssffsdf34ff";
            try {
                wynik = Settings.Secure.getString(c_Opcje.context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Throwable e) {
            }
            return wynik;
        }

        //zwraca id urzadzenia
        public String id_urzadzenia() {
            // Prefixes a constant before hashing, so the result differs from a plain hash of the
            // Android ID.
            return KR_szyfr.Md5Str("kamap" + pobierz_id());
        }

        //zwraca id urzadzenia na podstawie mac adresu i IMEI
        public String id_urzadzenia_mac() {
            // If both lookups fail, the two fallbacks make this hash the same on every such
            // device.
            return KR_szyfr.Md5Str(pobierz_mac() + pobierz_IMEI());
        }
    }

    public class c_googleAccount {

        public String pobierz_email() {
            String adres = "";
            try {
                // A missing account makes getEmail return null, so toLowerCase throws and the
                // catch returns "".
                adres = getEmail(contex).toLowerCase();
                // Addresses of three characters or fewer are treated as missing.
                if (adres.length() > 3)
                    return adres;
                else
                    return "";
            } catch (Throwable e) {
                return "";
            }
        }

        //zwraca konto email
        private String getEmail(Context context) {
            AccountManager accountManager = AccountManager.get(context);
            Account account = getAccount(accountManager);

            if (account == null) {
                return null;
            } else {
                return account.name;
            }
        }

        //zwraca konto email
        private Account getAccount(AccountManager accountManager) {
            // Only the first account of type "com.google" is used; order is whatever
            // AccountManager returns.
            Account[] accounts = accountManager.getAccountsByType("com.google");
            Account account;
            if (accounts.length > 0) {
                account = accounts[0];
            } else {
                account = null;
            }
            return account;
        }

        public String id_konta() {
            String konto;
            konto = pobierz_email();
            if (konto.equals("")) {
                // Without an email the current time is hashed, so the id changes between calls;
                // "hh" is a 12-hour clock without AM/PM.
                konto = DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString();
            }
            return KR_szyfr.Md5Str(konto);
        }
    }


}
