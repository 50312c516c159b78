/*
 * Builds and loads a per-map elevation grid for the 3D view. utworz_plik_wysokosci gets the map's
 * latitude and longitude bounds from the calibration in c_Opcje. wczytaj_wysokosci cuts the
 * matching window out of a large little-endian height grid and pairs each cell with its map pixel
 * position, and zapisz_dane stores heights and positions in a .kal file. czytaj_dane later loads
 * that file into the same wysokosc, pol_x and pol_y arrays, and przeskaluj_wysokosc rescales the
 * heights; szukaj_polozenia and zwroc_wysokosc read those arrays, so one of the two reads must
 * fill them first. All methods share max_px, max_py and the fixed-point scale dzielnik.
 */
package dalvenor.kamap.d3;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import dalvenor.kamap.c_mapa_data;
import dalvenor.kamap_pro.c_Opcje;

public class c_wysokosci {

	public int wczytane=0;

	/**
	 * Grid origin from the source header: rows start at latitude r_szerokosc and go down by delta
	 * per row; columns start at longitude r_dlugosc and go up by delta per column.
	 */
	private double r_szerokosc,r_dlugosc;
	double delta;
	/**
	 * lp_dl is the number of shorts in one source row and sets the stride used when seeking to a
	 * row.
	 */
	private int lp_dl,lp_szer;
	/**
	 * Fixed-point scale shared by writing and reading: positions are stored as
	 * (short)(dzielnik*value) and divided by it again in zwroc_wysokosc; it is saved in the .kal
	 * header so czytaj_dane restores the same scale.
	 */
	private float dzielnik;
	/**
	 * Size of the cut window in columns and rows; every array below is indexed [x][y] with x below
	 * max_px and y below max_py.
	 */
	public int max_px=0,max_py=0;
	/**
	 * Height per cell; pol_x and pol_y hold that cell's map pixel position in dzielnik fixed
	 * point.
	 */
	public short[][] wysokosc;
	public short[][] pol_x,pol_y;	
	/**
	 * Holds the argument of utworz_plik_wysokosci while building; zapisz_dane overwrites it with
	 * 10000 before writing the header, and czytaj_dane loads that stored value back.
	 */
	public float stosunek=2.0f;
	/**
	 * Reset by przeskaluj_wysokosc to a smoothed estimate around the mean height;
	 * licz_wsp_korekty_wysokosci uses their difference.
	 */
	public float max_wysokosc=100f;
	public float min_wysokosc=99f;
	
	/**
	 * Vertical scale factor chosen by licz_wsp_korekty_wysokosci and applied to every cell in
	 * przeskaluj_wysokosc.
	 */
	public float wsp_korekty_wysokosci=1;
	public String plik_wysokosci="";
	public String plik_wysokosci_polska="";
	FileInputStream fs_r;
	BufferedInputStream bin;
	DataInputStream din;
	/**
	 * Checked inside the cell loops of wczytaj_wysokosci, zapisz_dane and przeskaluj_wysokosc,
	 * which stop and report failure when it is true; utworz_plik_wysokosci clears it at the start.
	 */
	boolean przerwij=false;
	/**
	 * Decimal text of the integer ratio max_px*max_py / (l_kol*l_wier) worked out in
	 * przeskaluj_wysokosc.
	 */
	public String sg="";
	
	/**
	 * The .kal path is the selected map's description file with its extension swapped, e.g.
	 * mapa.opis becomes mapa.kal in the map directory; plik_opisu must contain a dot or substring
	 * throws. The source grid has a fixed path under external storage.
	 */
	public c_wysokosci(){

		String po=c_Opcje.wybranaMapa.plik_opisu;
		plik_wysokosci=c_Opcje.wybranaMapa.sciezka + po.substring(0,po.lastIndexOf("."))+ ".kal";		
			
		plik_wysokosci_polska=Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Kamap/maps/wysokosci.bin";
	}
	
	/**
	 * Returns 1 on success, 2 when the source grid is absent, 3 when reading it fails, 4 when
	 * writing or renaming fails, and 0 when anything throws.
	 */
	public int utworz_plik_wysokosci(float stosunek){
		int out=0;
		try{
		  	przerwij=false;
		  	this.stosunek=stosunek;

		  	String plik=plik_wysokosci_polska;
			File dd=new File(plik);
			
						
			if (dd.exists()==false) {
				out=2;
				return out; // nie ma pliku wysokości NMT	
			}					
		
		  	
	      	
			double[] t_szer=new double[1];
	      	double[] t_dl=new double[1];
	      	
	      	// The calibration is asked for degrees at four corner arguments: (0,0) gives the
	      	// minimums, (1,stosunek) the maximums, and the other two corners can only raise max_dl
	      	// and max_szer.
	      	c_Opcje.dane_kalibracji.licz_polozenie_w_stopniach(0,0,t_szer,t_dl);
	      	double min_szer=t_szer[0];
	      	double min_dl=t_dl[0];
			
	      	c_Opcje.dane_kalibracji.licz_polozenie_w_stopniach(1,stosunek,t_szer,t_dl);
	      	double max_szer=t_szer[0];
	      	double max_dl=t_dl[0];
	      	
            c_Opcje.dane_kalibracji.licz_polozenie_w_stopniach(1,0,t_szer,t_dl);
	      	
	      	// min.szerokość to dół mapy, max.szerokość to góra mapy
	      	
	      	if(t_dl[0]>max_dl) max_dl=t_dl[0];
	      	
	      	c_Opcje.dane_kalibracji.licz_polozenie_w_stopniach(0,stosunek,t_szer,t_dl);
	      	
	      	if(t_szer[0]>max_szer) max_szer=t_szer[0];
	      	
	      	
	      	int ok=wczytaj_wysokosci(plik,max_szer,min_szer,max_dl,min_dl);
	      	
	      	// Data is written to a name ending in "t" and renamed to the .kal only after
	      	// zapisz_dane returns 1, so a failed or stopped write leaves any existing .kal file as
	      	// it was.
	      	if(ok==1) 
	      	ok=zapisz_dane(plik_wysokosci + "t");
			else {
				out=3;
				return out;
			}
			
			if(ok==1)
			{						
				File rr=new File(plik_wysokosci + "t");			
				File nn=new File(plik_wysokosci);
				
				// renameTo reports failure by returning false rather than throwing, hence the
				// explicit code 4.
				boolean b=rr.renameTo(nn);
				if(!b){
					out=4;					
				}
				else out=1;
			}
			else
				out=4;			
			
		}
		catch(Throwable e){		
		}
		
		return out;
	}
	
	// wczytuje wysokosci z pliku siatki
	public int wczytaj_wysokosci(String plik,double max_szer,double min_szer,double max_dl,double min_dl){
		
		// Returns 1 when the whole window was read, 0 when opening fails, anything throws or
		// przerwij is set. The header is parsed through the sequential DataInputStream, while rows
		// are fetched by seeking a separate RandomAccessFile on the same file.
		int powodzenie=1;	// zwróć 1 jeśli wszystko udane	
		
		RandomAccessFile fb;
		try{
			fs_r = new FileInputStream(plik);
			bin = new BufferedInputStream(fs_r);
			din = new DataInputStream(bin);
		
			// otwórz plik w RandomAccess
			fb=new RandomAccessFile(plik, "r");
		}
		catch(Throwable e){
			return 0;
		}
		
		try{
			int skok_x=1,skok_y=1;
			
			// The header is three doubles and two ints, 32 bytes; rows follow it directly.
			int dl_naglowek=4*8;
			int dl_short=2;
			
			
			// The file stores numbers little-endian while DataInputStream reads big-endian, so
			// these helpers reverse the bytes.
			r_szerokosc=readBytesLittle2Big_double(din);
			r_dlugosc=readBytesLittle2Big_double(din);
			delta=readBytesLittle2Big_double(din);
			lp_dl=readBytesLittle2Big_int(din);
			lp_szer=readBytesLittle2Big_int(din);
						
			int poczatek_x=0,poczatek_y=0;
					
			
			// w jakich polach siatki pliku zawierają się dane
			
			double pom=min_dl-r_dlugosc;
			// poczatek_x is the first column at or beyond min_dl, and max_px is the number of
			// delta steps from it to max_dl; e.g. with r_dlugosc 14, delta 0.5, min_dl 15.2 and
			// max_dl 18: ceil(1.2/0.5)=3, start 15.5, floor(2.5/0.5)=5 columns.
			poczatek_x=(int)Math.ceil(pom/delta);
			
			pom=r_dlugosc + poczatek_x*delta;
			max_px=(int)Math.floor((max_dl-pom)/delta);
			
			
			pom=r_szerokosc-max_szer;
			// Rows count downward from r_szerokosc, so the window starts at the first row at or
			// below max_szer, and max_py counts the steps down to min_szer.
			poczatek_y=(int)Math.ceil(pom/delta);
			
			double r_szer_min=r_szerokosc - poczatek_y*delta;
			pom=r_szer_min-min_szer;
			max_py=(int)Math.floor(pom/delta);
			
			// Pixel positions are stored as short fixed point, the value times dzielnik. With
			// 10000 a coordinate must stay below about 3.27 to fit, and the coarser 1000 allows up
			// to about 32.7. The field stosunek holds the argument of
			// utworz_plik_wysokosci.
			if(stosunek>3) dzielnik=1000f;
			else dzielnik=10000f;
			
			// A negative window size throws here and the catch below returns 0.
			pol_x=new short[max_px][max_py];
			pol_y=new short[max_px][max_py];
			wysokosc=new short[max_px][max_py];
			
			
			int dlugosc_wiersza=dl_short*lp_dl;
			
			// procent -> wsp. dzielący
			int wsp_dziel=Math.max(1,max_px/10);
			
			int[] indeks_p1=new int[1];
			int[] indeks_p2=new int[1];
			
			double[] xxx=new double[1];
			double[] yyy=new double[1];
			
			double dlugosc,szerokosc;			
						
			if(skok_x==1){
							
				byte[] odczyt=new byte[2*max_px]; // na linię
				
				for(int y=0;y<max_py;y++){
					
					// Byte offset of the window's first cell in source row poczatek_y+y: the
					// header, then whole rows, then the skipped columns.
					pom=dl_naglowek+(poczatek_y+y)*dlugosc_wiersza+poczatek_x*dl_short;  
					fb.seek((long)pom);				
					
					// pobierz 2 punkty do interpolacji
					dlugosc=r_dlugosc + poczatek_x*delta;
					szerokosc=r_szerokosc - y*delta;
					c_Opcje.dane_kalibracji.najblizsze_punkty_kalibracyjne(indeks_p1, indeks_p2, szerokosc, dlugosc);
					int p1=indeks_p1[0], p2=indeks_p2[0];
					
					
					// A single read fetches this row's max_px shorts of the window into odczyt.
					fb.read(odczyt, 0, 2*max_px); // na linię
					
					for(int x=0;x<max_px;x++)
					{
						if(przerwij) {
							powodzenie=0;
							din.close();
							fb.close();
							return powodzenie;
						}
						
						// Cell x occupies bytes 2*x and 2*x+1 of the row buffer.
						wysokosc[x][y]=read_buffor_Little2Big_short(odczyt,2*x); // na linię 
						
						// The cell's latitude and longitude, rebuilt from the grid origin and
						// delta, are what the calibration turns into map pixels.
						dlugosc=r_dlugosc + (poczatek_x+x)*delta;
						szerokosc=r_szerokosc - (poczatek_y + y)*delta;
						
						if((x%wsp_dziel)==0)
						{
						 c_Opcje.dane_kalibracji.najblizsze_punkty_kalibracyjne(indeks_p1, indeks_p2, szerokosc, dlugosc);						
						 p1=indeks_p1[0];
						 p2=indeks_p2[0];
						}
						
						// Fills xxx and yyy with the pixel position, using the calibration points
						// p1 and p2 chosen for this part of the row.
						c_Opcje.dane_kalibracji.pokaz_wspolrzedne_w_pikselach(szerokosc,dlugosc,
														 xxx, yyy, p1, p2);
						
						double pom1=xxx[0];
						double pom2=yyy[0];
						
						// Converting to short keeps only the low 16 bits of the int value, so a
						// position beyond the range allowed by dzielnik wraps around instead of
						// being clamped.
						pol_x[x][y]=(short) (dzielnik*pom1);
						pol_y[x][y]=(short) (dzielnik*pom2);
					}
					
				}
			}
			else{ // jesli krok>1				
				for(int y=0;y<max_py;y+=skok_y){
					
					pom=dl_naglowek+(poczatek_y+y)*dlugosc_wiersza+poczatek_x*dl_short;
					fb.seek((long)pom);
					
					// pobierz 2 punkty do interpolacji
					dlugosc=r_dlugosc + poczatek_x*delta;
					szerokosc=r_szerokosc - y*delta;
					c_Opcje.dane_kalibracji.najblizsze_punkty_kalibracyjne(indeks_p1, indeks_p2, szerokosc, dlugosc);
					int p1=indeks_p1[0], p2=indeks_p2[0];
					
					
					for(int x=0;x<max_px;x+=skok_x){
						if(przerwij) {
							powodzenie=0;
							return powodzenie;
						}
						
						byte[] odcz=new byte[2];
						fb.read(odcz, 0, 2); // na linię.
						
						wysokosc[x][y]=read_buffor_Little2Big_short(odcz,0);
						
						dlugosc=r_dlugosc + (poczatek_x+x)*delta;
						szerokosc=r_szerokosc - (poczatek_y + y)*delta;
						
						if((x%wsp_dziel)==0)
						{
						 c_Opcje.dane_kalibracji.najblizsze_punkty_kalibracyjne(indeks_p1, indeks_p2, szerokosc, dlugosc);						
						 p1=indeks_p1[0];
						 p2=indeks_p2[0];
						}
						
						c_Opcje.dane_kalibracji.pokaz_wspolrzedne_w_pikselach(szerokosc,dlugosc,
								 xxx, yyy, p1, p2);
					
						double pom1=xxx[0];
						double pom2=yyy[0];
						
						pol_x[x][y]=(short) (dzielnik*pom1);
						pol_y[x][y]=(short) (dzielnik*pom2);
						
						for(int i=1;i<skok_x;i++){
							// pominięcie punktów między krokami
							fb.read(odcz, 0, 2);
							
						} // end for i
						
					}// end for x
						
					
				}// end for y
				
			}
			
		}
		catch(Throwable e){
			// Any exception closes both readers and reports 0.
			powodzenie=0;
			try{
				din.close();
			    fb.close();
			}
			catch(Throwable ee){			
			}
			return powodzenie;
		}
		
		try{
			// Closing din also closes the BufferedInputStream and FileInputStream beneath it.
			din.close();
			fb.close();
		}
		catch(Throwable e){
		}
		
		return powodzenie;
	}
	
	
	/**
	 * Writes a 16-byte little-endian header (max_px and max_py as int, dzielnik and stosunek as
	 * float), then, row by row from y=0, three little-endian shorts per cell: height, pol_x,
	 * pol_y. Returns 1 on success; a failure after the file is opened deletes the partial file and
	 * returns 0.
	 */
	public int zapisz_dane(String plik){
		DataOutputStream dos;
		try{
			int out=0;
			FileOutputStream fos=new FileOutputStream(plik);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			dos = new DataOutputStream(bos);
		
			try{
				ByteBuffer bb;
				stosunek=10000f;
						
				bb=ByteBuffer.allocate(4*4);
				bb.order(ByteOrder.LITTLE_ENDIAN);
				bb.putInt(max_px);
				bb.putInt(max_py);
				bb.putFloat(dzielnik);
				bb.putFloat(stosunek);
				dos.write(bb.array());
							
				// One buffer of 6 bytes per cell holds a row; clear resets its position after each
				// row is written.
				bb=ByteBuffer.allocate(max_px * 2*3);
				bb.order(ByteOrder.LITTLE_ENDIAN);
						
				short[] kk=new short[max_px];
				for(int y=0;y<max_py;y++){
					for(int x=0;x<max_px;x++){
						if(przerwij) {
							out=0;
							// Dividing by zero throws ArithmeticException, which the catch below
							// handles by closing and deleting the partial file, so a stop returns
							// 0.
							out=1/out; // błąd "celowo"
							return out;
						}
					
						bb.putShort(wysokosc[x][y]);
						kk[x]=wysokosc[x][y];
						bb.putShort(pol_x[x][y]);
						bb.putShort(pol_y[x][y]);
					}
					dos.write(bb.array());
					bb.clear();
				}
			
						
				dos.close();			
							
				out=1;	
			}catch(Throwable e){
				try{
					dos.close();
					File ff=new File(plik);
					ff.delete();
				}
				catch(Throwable ee){			
				}
			}
			
			return out;
		}catch(Throwable e){
			return 0;
		}			
	}
	
	
	
	
	/**
	 * Loads a .kal file written by zapisz_dane, then rescales the heights. Returns true when all
	 * rows are read and false when the file cannot be opened, ends early or throws. It also
	 * returns true when c_Opcje.stop3d interrupts it, with the arrays only partly filled and not
	 * rescaled.
	 */
	public boolean czytaj_dane(){
		
		String plik=plik_wysokosci;
		boolean out=false;
		try{
		fs_r = new FileInputStream(plik);
		 bin = new BufferedInputStream(fs_r);
		 din = new DataInputStream(bin);
		}
		catch(Exception e){
			return out;
		}
		
		try{
			// The header fields are little-endian, matching the order zapisz_dane used.
			max_px=(int)readBytesLittle2Big(din,4);
			max_py=(int)readBytesLittle2Big(din,4);		
		
			dzielnik=readBytesLittle2Big_float(din);
			stosunek=readBytesLittle2Big_float(din);
		
			pol_x=new short[max_px][max_py];
			pol_y=new short[max_px][max_py];
			wysokosc=new short[max_px][max_py];
		
			
			byte[] b=new byte[5*2*max_px];
			
			ByteBuffer bb=ByteBuffer.allocate(2);
			
			int poz;
			// Rows are filled from y=max_py-1 down to 0, so the first stored row lands at the last
			// index and the grid is flipped vertically from the order zapisz_dane wrote it.
			for(int y=max_py-1;y>=0;y--){							
				// jedno czytanie
				int kk;
				// Each read asks for one row of 6 bytes per cell; -1 marks the end of the stream
				// and ends loading with false.
				kk=din.read(b, 0,  6*max_px); // wartość -1 na końcu
				if(kk==-1) {
					din.close();					
					return out;
				}
				
				
				for(int x=0;x<max_px;x++){
					
					if(c_Opcje.stop3d) {	
						din.close();
						return true;
					}
				
					poz=6*x;
					// Putting the low byte at index 1 and the high byte at index 0 gives the
					// big-endian order getShort expects; rewind is needed because getShort
					// advances the position. E.g. bytes 0x34, 0x12 give 0x1234, 4660.
					bb.put(1, b[poz]);
					bb.put(0, b[poz+1]);
					bb.rewind();
					wysokosc[x][y]=bb.getShort();
					
					szukaj_min_max(wysokosc[x][y]);
					
					poz=6*x+2;
					bb.put(1, b[poz]);
					bb.put(0, b[poz+1]);
					bb.rewind();
					pol_x[x][y]=bb.getShort();
					
					poz=6*x+4;
					bb.put(1, b[poz]);
					bb.put(0, b[poz+1]);
					bb.rewind();
					pol_y[x][y]=bb.getShort();
					
				}		
			}
			
			// Rescaling waits until all cells are loaded because it needs the mean height.
			przeskaluj_wysokosc();
			
			try{
				din.close();			
				out=true;
			}
			catch(Throwable e){						
			}	
			
		}
		catch(Throwable e){
			out=false;		
			try{
				din.close();			
			}
			catch(Throwable ee){						
			}
		}
		
		return out;
	}
	
	
	// dla cienia - minimum=wskazuje na max. szerokość
	public void szukaj_polozenia(float fmax_x,float fmin_x,float fmax_y,float fmin_y,
								int[] imax_x,int[] imin_x,int[] imax_y,int[] imin_y)
	{
		// Turns a pixel rectangle into grid index ranges. Each bound starts from a guess of the
		// fraction times the grid size, e.g. 0.5 with 200 columns gives column 100, which is
		// clamped to 1..max-2 and then walked along pol_x or pol_y until it crosses the bound.
		short max_x=(short)(dzielnik*fmax_x);
		short min_x=(short)(dzielnik*fmin_x);
		short max_y=(short)(dzielnik*fmax_y);
		short min_y=(short)(dzielnik*fmin_y);
		int i=0;
		short k=(short)(max_py/2);
		short xxx=(short)(max_px/2);
		
		//***************** oś y  ************************
		
		imax_x[0]=(short)(max_px*max_x/dzielnik);
		imin_y[0]=(short)(max_py*min_y/dzielnik);
		
		if(imax_x[0]>max_px-2) imax_x[0]=max_px-2;
		if(imax_x[0]<1) imax_x[0]=1;
		
		if(imin_y[0]>max_py-2) imin_y[0]=max_py-2;
		if(imin_y[0]<1) imin_y[0]=1;
		
		// If the guessed cell already lies past max_x, the walk goes left to the first column
		// below it; otherwise it goes right to the first column above it and steps back one. A
		// walk that runs out of columns leaves -1 or max_px-1.
		if(max_x<pol_x[imax_x[0]][imin_y[0]]){
			for(i=imax_x[0]-1;i>=0;i--) if(pol_x[i][imin_y[0]]<max_x) break;
		imax_x[0]=i;
		}
		else{
			for(i=imax_x[0]-1;i<max_px;i++) if(pol_x[i][imin_y[0]]>max_x) break;
		i-=1;
		imax_x[0]=i;
		}
	
		imin_x[0]=(short)(max_px*min_x/dzielnik);
		
		if(imin_x[0]>max_px-2) imin_x[0]=max_px-2;
		if(imin_x[0]<1) imin_x[0]=1;
		
		// Walking left stops at the first column below min_x and steps forward one; walking right
		// stops at the first column above min_x, so imin_x ends at the first column that reaches
		// min_x.
		if(pol_x[imin_x[0]][imin_y[0]]>min_x){
			for(i=imin_x[0]-1;i>=0;i--) if(pol_x[i][imin_y[0]]<min_x) break;
			i+=1;
		imin_x[0]=i;
		}
		else{
			for(i=imin_x[0]-1;i<max_px;i++) if(pol_x[i][imin_y[0]]>min_x) break;
		imin_x[0]=i;
		}
		//**************** oś x  ****************************
		float p_kamery=(float)imin_x[0]+(float)imax_x[0];
		p_kamery/=2;
			
		xxx=(short)p_kamery;
		
		imax_y[0]=(short)(max_py*max_y/dzielnik);
		if(imax_y[0]>max_py-2) imax_y[0]=max_py-2;
		if(imax_y[0]<1) imax_y[0]=1;
			
		// The same two walks on pol_y set the row bounds; imin_y served as the search row for the
		// columns above before it is refined here.
		if(max_y<=pol_y[xxx][imax_y[0]]){
			for(i=imax_y[0]-1;i>=0;i--) if(pol_y[xxx][i]<max_y) break;
		imax_y[0]=i;
		}
		else{
			for(i=imax_y[0]-1;i<max_py;i++) if(pol_y[xxx][i]>max_y) break;
		i-=1;
		imax_y[0]=i;
		}
	
		if(min_y<pol_y[xxx][imin_y[0]]){
			for(i=imin_y[0]-1;i>=0;i--) if(pol_y[xxx][i]<min_y) break;
			i+=1;
		imin_y[0]=i;
		}
		else{
			for(i=imin_y[0]-1;i<max_py;i++) if(pol_y[xxx][i]>min_y) break;
		imin_y[0]=i;
		}
	}	
	
	/**
	 * Returns, through one-element arrays, the height and pixel position of cell (ix,iy), dividing
	 * the stored fixed-point position by dzielnik. Outside the grid the indices are clamped for
	 * the position and the height is 0, e.g. ix=-3 takes its position from column 0 with w[0]=0.
	 */
	public void zwroc_wysokosc(int ix,int iy,float[] x,float[] y,float[] w)
	{
		if(ix>=0 && ix<max_px && iy>=0 && iy<max_py) w[0]=wysokosc[ix][iy];
		else
		{
			if(ix<0) ix=0;
			if(ix>=max_px) ix=max_px-1;
			
			if(iy<0) iy=0;
			if(iy>=max_py) iy=max_py-1;
			
			w[0]=0;
		}
		
		x[0]=pol_x[ix][iy]/dzielnik;
		y[0]=pol_y[ix][iy]/dzielnik;
	}

	
	/**
	 * Range last worked out by licz_wsp_korekty_wysokosci.
	 */
	float roznica_wysokosci=0;
	
	private void szukaj_min_max(float wysokosc) {
		
		float s_max_wysokosc=-999999;
		float s_min_wysokosc=1000000;
		
		if(wysokosc > 0)
		 {
			 if(wysokosc > s_max_wysokosc)
				 max_wysokosc = wysokosc;
			 
			 if(wysokosc < s_min_wysokosc)
				 min_wysokosc = wysokosc;
		 } 
		
	}
	
	/**
	 * Height that the mean terrain height is mapped to by przeskaluj_wysokosc.
	 */
	float wysokosc_terenu;
	
	/**
	 * Picks the scale factor and wysokosc_terenu from the first upper limit the height range stays
	 * below; e.g. a range of 350 selects 2.7 and -400, and 2000 or more selects 0.8 and -600. A
	 * wider range never gets a larger factor.
	 */
	public void licz_wsp_korekty_wysokosci() // dla roznicy wys. terenu
	{
		roznica_wysokosci=max_wysokosc-min_wysokosc;
		if(roznica_wysokosci<100)
		{
			wsp_korekty_wysokosci=3.5f;
			wysokosc_terenu=-250;
		}
		else if(roznica_wysokosci<200)
		{
			wsp_korekty_wysokosci=3f;
			wysokosc_terenu=-200;
		}
		else if(roznica_wysokosci<300)
		{
			wsp_korekty_wysokosci=2.7f;
			wysokosc_terenu=-300;
		}
		else if(roznica_wysokosci<400)
		{
			wsp_korekty_wysokosci=2.7f;
			wysokosc_terenu=-400;
		}
		else if(roznica_wysokosci<600)
		{
			wsp_korekty_wysokosci=2.2f;
			wysokosc_terenu=-450;
		}
		 else if(roznica_wysokosci<800)
		 {
			wsp_korekty_wysokosci=2f;
			wysokosc_terenu=-450;
		 }
		 else if(roznica_wysokosci<1000)
		 {
			wsp_korekty_wysokosci=1.5f;
			wysokosc_terenu=-500;
		 }
		 else if(roznica_wysokosci<1200)
		 {
			 wsp_korekty_wysokosci=1.2f;
			 wysokosc_terenu=-500; 
		 }
		 else if(roznica_wysokosci<1600)
		 {
			 wsp_korekty_wysokosci=1;
			 wysokosc_terenu=-650;
		 }
		 else if(roznica_wysokosci<2000)
		 {
			 wsp_korekty_wysokosci=0.9f;
			 wysokosc_terenu=-620;
		 }
		 else
		 {
			 wsp_korekty_wysokosci=0.8f;
			 wysokosc_terenu=-600;
		 }
	}
	
	/**
	 * Rescales the heights in place and returns 1, or returns 0 when przerwij stops it, which
	 * happens before any cell is changed.
	 */
	public int przeskaluj_wysokosc()
	{
		float wsp_ucz=0.1f;
		
		double sr_wys=0;
		int i=0;
		
		 
		// The mean covers every cell, including zero and negative heights, which the range pass
		// below skips.
		for(int x=0;x<max_px;x++){
			for(int y=0;y<max_py;y++){
				sr_wys+=wysokosc[x][y];
				i++;
			}
		}
		sr_wys/=i;
		
		// The bounds start at the mean ±1, and each positive height beyond a bound moves that
		// bound 10% of the way toward it, so isolated spikes barely widen the range; e.g. max 101
		// and a cell of 201 move max to 111.
		max_wysokosc=(float)sr_wys+1;
		min_wysokosc=(float)sr_wys-1;
		
		for(int x=0;x<max_px;x++){
			for(int y=0;y<max_py;y++){
						if(przerwij) {
							return 0;
						}
					
						float wys=wysokosc[x][y];
					if(wys > 0)
					{
						if(wys > max_wysokosc){
							float roznica=(wys-max_wysokosc)*wsp_ucz;
							max_wysokosc+=roznica;
						}
						 
						if(wys < min_wysokosc){ 
							float roznica=(wys-min_wysokosc)*wsp_ucz;
							min_wysokosc+=roznica;
						}
					}
			}
		}
		
		licz_wsp_korekty_wysokosci(); // roznica wys
		
		
		
		// These defaults stand when the map cannot be loaded, since the catch below ignores the
		// failure.
		int l_kol=1000;
		int l_wier=1000;
		
		try{											
			c_mapa_data mapa=new c_mapa_data();
			mapa.plik_mapy=c_Opcje.wybranaMapa.sciezka+c_Opcje.wybranaMapa.plik_mapy;
			mapa.wczytaj_mape();
		
			l_kol=(int)mapa.powiekszenia[0].l_kol;
			l_wier=(int)mapa.powiekszenia[0].l_wier;						
		}
		catch(Throwable ee)
		{
			
		}
		
		
		
		// A map under 24 columns or rows, or a grid under 50 cells on a side, gets twice the
		// factor and an offset 2000 lower.
		if(l_kol<24 || l_wier<24 || max_px<50 || max_py<50)
		{
			wsp_korekty_wysokosci*=2;
			wysokosc_terenu-=2000;
		}
		 
		
		// Integer division, e.g. 200×150 cells against a 100×100 first zoom level gives 3.
		int gestosc=(max_px*max_py)/(l_kol*l_wier);
		sg=Integer.toString(gestosc);
		
		// Each cell becomes k*(h - mean) + wysokosc_terenu, so the mean height lands at
		// wysokosc_terenu; e.g. with k 2.7, mean 300 and offset -400, a height of 350 becomes 945
		// - 1210 = -265, truncated to short.
		float roznica=(float)(wsp_korekty_wysokosci * sr_wys) - wysokosc_terenu;
		for(int x=0;x<max_px;x++){
			for(int y=0;y<max_py;y++){						
					wysokosc[x][y]=(short)(wysokosc[x][y]*wsp_korekty_wysokosci - roznica);									
			}
		}
		
		return 1;
	}
	
	/**
	 * Reads four bytes and stores them reversed in a big-endian ByteBuffer, which turns a
	 * little-endian int into its value; e.g. bytes 01 00 00 00 give 1. The end of the stream
	 * throws EOFException from readByte.
	 */
	public static int readBytesLittle2Big_int(DataInputStream d) throws IOException
	{
		int iHowmany=4;
		
		byte[] b= new byte[iHowmany];
		ByteBuffer bb=ByteBuffer.allocate(iHowmany);
		
		for(int i=0;i<iHowmany;i++){
			b[i]=d.readByte();						
		}
		
			for(int i=0;i<iHowmany;i++){
				bb.put(3-i, b[i]);
			}
			
		bb.rewind();
		
		int x=bb.getInt();
		return x;
		
	}
	
	/**
	 * getInt decodes only the first four bytes of the reversed buffer, so this gives a
	 * little-endian int when iHowmany is 4, as both calls pass; fewer than four bytes throws
	 * BufferUnderflowException.
	 */
	public static long readBytesLittle2Big(DataInputStream d, int iHowmany) throws IOException
	{
		
		
		byte[] b= new byte[iHowmany];
		ByteBuffer bb=ByteBuffer.allocate(iHowmany);
		
		for(int i=0;i<iHowmany;i++){
			b[i]=d.readByte();						
		}
		
			for(int i=0;i<iHowmany;i++){
				bb.put(iHowmany-1-i, b[i]);
			}
			
		bb.rewind();
		
		int x=bb.getInt();
		return x;
		
	}
	
	/**
	 * The same reversal, after which getFloat reads the four bytes as an IEEE 754 float.
	 */
	public static float readBytesLittle2Big_float(DataInputStream d) throws IOException
	{
		int iHowmany=4;
		byte[] b= new byte[iHowmany];
		ByteBuffer bb=ByteBuffer.allocate(iHowmany);
		
		for(int i=0;i<iHowmany;i++){
			b[i]=d.readByte();						
		}
		
			for(int i=0;i<iHowmany;i++){
				bb.put(iHowmany-1-i, b[i]);
			}
			
		bb.rewind();
		
		float x=bb.getFloat();
		return x;
		
	}
	
	/**
	 * The eight-byte form, used for the three header doubles.
	 */
	public static double readBytesLittle2Big_double(DataInputStream d) throws IOException
	{
		int iHowmany=8;
		
		byte[] b= new byte[iHowmany];
		ByteBuffer bb=ByteBuffer.allocate(iHowmany);
		
		for(int i=0;i<iHowmany;i++){
			b[i]=d.readByte();						
		}
		
			for(int i=0;i<iHowmany;i++){
				bb.put(iHowmany-1-i, b[i]);
			}
			
		bb.rewind();
		
		double x=bb.getDouble();
		return x;
		
	}
	
	/**
	 * The two-byte form for a stream; the result is signed.
	 */
	public static short readBytesLittle2Big_short(DataInputStream d) throws IOException
	{
		int iHowmany=2;
		
		byte[] b= new byte[iHowmany];
		ByteBuffer bb=ByteBuffer.allocate(iHowmany);
		
		for(int i=0;i<iHowmany;i++){
			b[i]=d.readByte();						
		}
		
			for(int i=0;i<iHowmany;i++){
				bb.put(iHowmany-1-i, b[i]);
			}
			
		bb.rewind();
		
		short x=bb.getShort();
		return x;
		
	}
	
	
	/**
	 * The same swap for the bytes at dd[offset] and dd[offset+1], so offset+1 must lie inside the
	 * array; e.g. FF FF gives -1 because short is signed.
	 */
	public static short read_buffor_Little2Big_short(byte[] dd, int offset) throws IOException
	{
		int iHowmany=2;
		
		byte[] b= new byte[iHowmany];
		ByteBuffer bb=ByteBuffer.allocate(iHowmany);
		
		for(int i=0;i<iHowmany;i++){
			b[i]=dd[offset + i];						
		}
		
			for(int i=0;i<iHowmany;i++){
				bb.put(iHowmany-1-i, b[i]);
			}
			
		bb.rewind();
		
		short x=bb.getShort();
		return x;
		
	}
	
	
	
	
	
}
