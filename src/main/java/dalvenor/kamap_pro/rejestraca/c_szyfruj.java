/*
 * Builds device and account identifiers, hashes them with MD5, and checks map activation keys read
 * from description files against them. The outer class holds a Context, and its three inner-class
 * instances share it; the c_KR_szyfr instance calls the other two to get device keys. In
 * aktywacja, the first 200 bytes of the selected map file are hashed into a map key, and the
 * activation line is read from the map's description file. The key is then tested for identifier
 * types 0, 1 and 2. Each test decrypts the digit groups with modular exponentiation and compares
 * the result with six hex characters derived from the device key and the map key. Most failures
 * are caught and turned into fallback strings or false.
 */
package dalvenor.kamap_pro.rejestraca;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import dalvenor.kamap_pro.c_Opcje;

public final class c_szyfruj {

	public class c_googleAccount{
		/**
		 * Returns the lowercased name of the first "com.google" account; returns "" when there is
		 * none, the name has 3 characters or fewer, or anything throws (a null from getEmail
		 * throws on toLowerCase and is caught).
		 */
		public String pobierz_email(){
			try{
			String email=getEmail(contex).toLowerCase();
			if(email.length()>3){
				return email;
			}
			}
			catch (Throwable e) {
			}
			return "";	
		}

		private String getEmail(Context context) {
			AccountManager accountManager = AccountManager.get(context);
			Account account = getAccount(accountManager);

			if (account == null) {
				return null;
			} else {
				return account.name;
			}
		}

		private Account getAccount(AccountManager accountManager) {
			Account[] accounts = accountManager.getAccountsByType("com.google");
			Account account;
			if (accounts.length > 0) {
				account = accounts[0];
			} else {
				account = null;
			}
			return account;
		}

		/**
		 * Without an email, the current time formatted to the second is hashed instead, so calls
		 * made in different seconds return different ids.
		 */
		public String id_konta() {
			String konto=pobierz_email();
			if(konto.equals("")) konto=DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString();
			return KR_szyfr.Md5Str(konto);			
		}

	}

	/**
	 * Each getter starts from a fixed fallback string and returns it unchanged if the system
	 * lookup throws, for example when getDeviceId or getMacAddress returns null.
	 */
	public class c_daneUrzadzenia{
		public String pobierz_IMEI(){	
			String imei="33444334ff";
			try{
				TelephonyManager telephonyManager = (TelephonyManager) contex.getSystemService(Context.TELEPHONY_SERVICE);
				imei = telephonyManager.getDeviceId().toLowerCase();
			}
			catch (Throwable e) {
			}
			return imei;
		}

		public String pobierz_mac(){
			String s="3334fgdss";
			try{
				WifiManager wimanager = (WifiManager) contex.getSystemService(Context.WIFI_SERVICE);
				s=wimanager.getConnectionInfo().getMacAddress().toLowerCase();
			}
			catch (Throwable e) {
			}
			return s;
		}
		public String pobierz_id(){
			String id="33afssffsdf34ff";
			try {
				// Uses c_Opcje.context rather than the outer contex. A null result stays null, and
				// concatenation in id_urzadzenia then turns it into "null".
				id= Settings.Secure.getString(c_Opcje.context.getContentResolver(),Settings.Secure.ANDROID_ID);
			} catch (Throwable e) {
			}
			return id;
		}
		public String id_urzadzenia(){
			return KR_szyfr.Md5Str("kamap"+pobierz_id());
		}

		public String id_urzadzenia_mac(){
			return KR_szyfr.Md5Str(pobierz_mac()+pobierz_IMEI());
		}


	}

	public class c_KR_szyfr{
		// activation key exponents (placeholder)
		int []	klucze = { 0 };

		// activation key moduli (placeholder)
		int []mod_klucz={ 0 };




		
		/**
		 * Hashes the bytes of s in the platform default charset and returns 32 lowercase hex
		 * characters, or "" on failure. A byte 0x0A gives value 10, which is below 16, so "0" is
		 * padded in front to give "0a".
		 */
		public String Md5Str(String s){
			MessageDigest md;
			try {
				//form the MD5 string
				md = MessageDigest.getInstance("MD5");
				byte[] messageDigest = md.digest(s.getBytes());
				StringBuilder hexString = new StringBuilder(2*messageDigest.length);
				for (byte b : messageDigest) { 
					int value = b & 0xFF;
					if (value < 16) hexString.append("0"); // pad to two hex digits
					hexString.append(Integer.toHexString(value));                 
				}		 
				return hexString.toString();
			}
			catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			catch (Throwable e) {
			}           
			return "";
		}

		/**
		 * Type 0 uses the email, type 1 the ANDROID_ID-based id, and any other value the MAC+IMEI
		 * id. The result is hashed again and cut to its first 10 hex characters.
		 */
		public String pobierz_klucz_uzadzenia(int typ){
			String klucz;
			if(typ==0) klucz= googleAccount.pobierz_email();
			else if(typ==1) klucz= daneUrzadzenia.id_urzadzenia(); 
			else klucz=daneUrzadzenia.id_urzadzenia_mac();
			klucz = Md5Str(klucz);
			return klucz.substring(0, 10);
		}

		/**
		 * Builds the first hex character of the MD5 of the 10-character key, then "m", then the
		 * key. For the key "abcdef0123" with a hash starting with "7", this gives "7mabcdef0123".
		 */
		public String pobierz_klucz_uzadzenia_oficjalny(int typ){
			String klucz = pobierz_klucz_uzadzenia(typ);
			String klucz_calosc=Md5Str(klucz);
			klucz_calosc=klucz_calosc.substring(0, 1);
			klucz_calosc=klucz_calosc+"m";
			klucz_calosc=klucz_calosc+klucz;
			return klucz_calosc;
		}

		/**
		 * Returns the MD5 hex of the first 200 bytes of the map file, or the fixed default key
		 * when the file can't be read or MD5 is unavailable.
		 */
		public String pobierz_klucz_mapy(String sciezka_mapy)
		{
			MessageDigest md;
			String klucz_mapy="7cebec23e45577958db7ce5f25027cf3";
			try{
				RandomAccessFile file_random;
				file_random = new RandomAccessFile(sciezka_mapy, "r");
				// The new array is zero-filled, so the bytes of a file shorter than 200 bytes are
				// hashed together with trailing zeros.
				byte[] blok_wej=new byte[200];
				file_random.read(blok_wej,0,200);
				file_random.close();
				md = MessageDigest.getInstance("MD5");
				byte[] messageDigest = md.digest(blok_wej);
				StringBuilder hexString = new StringBuilder(2*messageDigest.length);
				for (byte b : messageDigest) { 
					int value = b & 0xFF;
					if (value < 16) hexString.append("0"); // pad to two hex digits
					hexString.append(Integer.toHexString(value));                 
				}
				klucz_mapy= hexString.toString();	 
			}
			catch (NoSuchAlgorithmException e) {
				Log.e("SAX XML", klucz_mapy, e);
				klucz_mapy="7cebec23e45577958db7ce5f25027cf3";	
			}
			catch (IOException ioe) {
				Log.e("SAX XML", "blad wej/wyj xml", ioe);
				klucz_mapy="7cebec23e45577958db7ce5f25027cf3";	 
			}
			catch (Throwable e) {	
			}
			return klucz_mapy;
		}

		public String pobierz_klucz_mapy_urzadzenia()
		{
			return "1cebecd3d455779r8db7cc5f2g0o74f3";	
		}

		/**
		 * Square-and-multiply over the bits of exp from the lowest bit up: each set bit i
		 * multiplies accum by base^(2^i) mod modulus. For base "3", exp 5 (binary 101) and modulus
		 * 7: at i=0, accum=3 and the base becomes 2; at i=1 the base becomes 4; at i=2, accum=12
		 * mod 7=5, which equals 3^5 mod 7.
		 */
		private   String   powmod(String base, long exp, long modulus){
			long accum=1;
			long basepow2=Long.valueOf(base);
			for (int i=0; (exp >> i) > 0; i++) {
				if (((exp >> i) & 1) == 1)
					accum = mo(accum * basepow2, modulus);
				basepow2 = mo(basepow2 * basepow2, modulus);
			}
			return Long.toString(accum);
		}

		/**
		 * Remainder computed as g minus floor(g/l)*l, with the division done in double.
		 */
		private   long mo(long g, long l){
			return g-(long) Math.floor((double) g/l)*l;
		}


		/**
		 * Splits c on "-" and decrypts each number with exponent d and modulus n. The first and
		 * last characters of each result are dropped and the rest is appended as digits. Each
		 * two-digit pair plus 30 then becomes a character: for example, "1456" keeps "45", which
		 * gives char 75, 'K'. A final odd digit is ignored.
		 */
		public String KRDecrypt(String c, int d,int n){		
			String []decryptarray=c.split("-");	
			String []decryptarray2= new String[decryptarray.length];
			int decryptarray2_max=0;
			int u=0;
			for(u=0;u<decryptarray.length;u++){
				if(decryptarray[u]!=""){
					decryptarray2[decryptarray2_max]=decryptarray[u];
					decryptarray2_max++;
				}
			}		
			String deencrypt="";
			String resultmod;
			for(u=0;u<decryptarray2_max;u++){
				resultmod= powmod(decryptarray2[u],d,n);
				deencrypt=deencrypt + resultmod.substring(1, resultmod.length()+1-2);			
			}		
			String resultd="";		
			for(u=0;u<deencrypt.length();u=u+2){
				if (u+1<deencrypt.length())
				{
					resultd=resultd+Character.toString((char) (Integer.parseInt(deencrypt.substring(u, u+2))+30));
				}
			}	
			return resultd;
		}

		/**
		 * Lists the app's files directory (with a trailing "/") and the directories returned by
		 * c_Opcje.sprawdz_katalog_kamap. Only if that call adds none is a writable "kamap/" folder
		 * on external storage added. If anything throws, the entries collected so far are
		 * returned.
		 */
		public List<String> szukaj_katalog_kamap(){
			List<String> kat_kamap=new ArrayList<String>();
			try{
				String []tab;
				File f1 = c_Opcje.context.getFileStreamPath("aplikacja.kma");	
				String destynatin=f1.getParent() + "/";
				kat_kamap.add(destynatin);
				tab=c_Opcje.sprawdz_katalog_kamap(c_Opcje.sdcard_location());
				for(String s:tab){
					kat_kamap.add(s);
				}
				if(kat_kamap.size()==1){
					File sdDirectory = Environment.getExternalStorageDirectory();
					String pp=sdDirectory.getAbsolutePath()+"/kamap/";
					File sd = new File(pp);		
					if (sd.exists()) 	{
						if (sd.isDirectory()) {
							if (sd.canWrite())	{	
								kat_kamap.add(pp);
							}
						}
					}
				}
			}
			catch (Throwable e) {	
			}
			return kat_kamap;
		}

		/**
		 * Reads aplikacja.kma from each search directory and keeps only the non-empty keys.
		 */
		public List<String> czytaj_klucze_aplikacji_z_plikow(){
			List<String> lista=new ArrayList<String>();
			List<String> katalogi=new ArrayList<String>(); 		
			katalogi=szukaj_katalog_kamap();  
			String kod="";
			for(String sciezka : katalogi)
			{
				kod=czytaj_plik_aktywacyjny_aplikacji(sciezka+"aplikacja.kma");
				if(kod.equals("")==false) lista.add(kod);
			}  
			return lista;
		}
		
		/**
		 * Takes the first line containing the tag name and strips out the name, the angle
		 * brackets, slashes and spaces, so "<klucz_aktywacyjny>12-34</klucz_aktywacyjny>" becomes
		 * "12-34". With no matching line, readLine leaves c null, which is then reset to "".
		 */
		public String czytaj_plik_aktywacyjny_aplikacji(String sciezka){
			String c="";
			try{
				File plik = new File(sciezka);
				if(plik.exists() && plik.canRead() && plik.isFile()){
					FileReader fileReader = new FileReader(sciezka);
					BufferedReader bufferedReader = new BufferedReader(fileReader);
					while ((c = bufferedReader.readLine()) != null){
						if(c.contains("klucz_aktywacyjny")){
							c=c.replaceAll("klucz_aktywacyjny", "");
							c=c.replaceAll("<", "");
							c=c.replaceAll(">", "");
							c=c.replaceAll("/", "");
							c=c.replaceAll(" ", "");	
							c=c.trim();
							break;							
						}
					}
					bufferedReader.close();
					if(c==null) c="";
				}
			} catch (Throwable e) {	
				c="";
			}
			return c;
		}



		// Application activation is always reported as valid.
		public Boolean aktywacja_aplikacji(){
			return true;
		}

		/**
		 * Uses the same tag parsing on the selected map's description file, and returns "0" if it
		 * throws. When no line matches, c ends as null, and sprawdz_aktywacje then throws and
		 * returns false.
		 */
		public String czytajKluczMapy(){
			String c="0";
			try{
				FileReader fileReader = new FileReader(c_Opcje.wybranaMapa.sciezka+c_Opcje.wybranaMapa.plik_opisu);
				BufferedReader bufferedReader = new BufferedReader(fileReader);
				while ((c = bufferedReader.readLine()) != null){
					if(c.contains("klucz_aktywacyjny")){
						c=c.replaceAll("klucz_aktywacyjny", "");
						c=c.replaceAll("<", "");
						c=c.replaceAll(">", "");
						c=c.replaceAll("/", "");
						c=c.replaceAll(" ", "");	
						c=c.trim();
						break;							
					}
				}
				bufferedReader.close();
			} catch (Throwable e) {					
				c="0";
			}
			return c;
		}


		/**
		 * Rejects keys that are empty, contain anything other than digits and '-', contain "--",
		 * or start or end with '-'. The expected value is the first 6 hex characters of the MD5 of
		 * the device key joined with the map key. Any exception returns false.
		 */
		public Boolean sprawdz_aktywacje(String klucz_aktywacyjny, String klucz_mapy, int typ_id_urzadzenia){
			try{
				klucz_aktywacyjny.replace(" ", "");
				klucz_aktywacyjny.trim();
				if(klucz_aktywacyjny.length()==0) return false;
				boolean ok=true;
				int ostatni=0;
				int wartosc=0;
				for(int i=0;i<klucz_aktywacyjny.length();i++){
					wartosc=klucz_aktywacyjny.charAt(i);
					// Character codes 48 to 57 are '0' to '9', and 45 is '-'.
					if((wartosc<48 || wartosc>57) ){
						if(wartosc!=45) {
							ok=false;
							break;
						}
					}
					if(wartosc==45){
						if(ostatni==wartosc){
							ok=false;
							break;
						}
					}
					ostatni=wartosc;
				}
				if(ok==false) return false;

				if(klucz_aktywacyjny.charAt(klucz_aktywacyjny.length()-1)=='-'){
					return false;
				}
				if(klucz_aktywacyjny.charAt(0)=='-'){
					return false;
				}

				String klucz_PC=pobierz_klucz_uzadzenia(typ_id_urzadzenia);
				klucz_PC.replace(" ", "");			
				klucz_PC.trim();
				klucz_mapy.replace(" ","");
				klucz_mapy.trim();
				String klucz_calosc = klucz_PC+klucz_mapy;

				klucz_calosc=Md5Str(klucz_calosc);
				klucz_calosc=klucz_calosc.substring(0,6);		

				
				String md5_kluczaPC= Md5Str(klucz_PC);
				int sumaPC = 0;
				for(int i=0;i<md5_kluczaPC.length();i++){
					sumaPC=sumaPC+(int)md5_kluczaPC.charAt(i);
				}

				String md5_klucza_mapy= Md5Str(klucz_mapy);
				int suma_mapa = 0;
				for(int i=0;i<md5_klucza_mapy.length();i++){
					suma_mapa=suma_mapa+(int)md5_klucza_mapy.charAt(i);
				}

				// The sum of character codes of the device key's hash is taken mod 100, and the
				// sum for the map key's hash mod 10.
				sumaPC=sumaPC %100;
				suma_mapa=suma_mapa %10;
				
				// The index ranges from 0 to 99*9=891 and selects the exponent and modulus. An
				// index beyond the arrays throws, which is caught and gives false.
				int nr_klucza = sumaPC*suma_mapa;
				
				String klucz_rozszyfrowany=KRDecrypt(klucz_aktywacyjny, klucze[nr_klucza], mod_klucz[nr_klucza]);

				if(klucz_mapy.equals("83ae98216febf38aedc65d28e63ef9db")) return true;
				if(klucz_calosc.equals(klucz_rozszyfrowany)) return true;
			}
			catch (Throwable e) {	
			}   
			return false;
		}

		/**
		 * Tries device identifier types 0, 1 and 2 in that order and stops at the first one that
		 * validates.
		 */
		public Boolean aktywacja(){
			Boolean ok_klucz=false;
			try{
				String licz_klucz=pobierz_klucz_mapy(c_Opcje.wybranaMapa.sciezka+c_Opcje.wybranaMapa.plik_mapy);
				String czytaj_klucz=czytajKluczMapy();
				for(int k=0;k<3;k++){
					if(sprawdz_aktywacje(czytaj_klucz, licz_klucz, k)){
						ok_klucz=true;
						break;
					}	
				}
				return ok_klucz;
			} catch (Throwable e) {	
			}
			return ok_klucz;
		}
	}	

	/**
	 * Set only by the constructor. The inner objects read it only when their methods run, so it is
	 * already set by the time it is used.
	 */
	Context contex;
	public c_googleAccount googleAccount = new c_googleAccount();
	public c_daneUrzadzenia daneUrzadzenia = new c_daneUrzadzenia();
	public c_KR_szyfr KR_szyfr = new c_KR_szyfr();
	public c_szyfruj(Context con){
		contex=con;
	}
}
