/*
 * Reads a tiled map file: a header with a 64-entry RGB palette and, for each zoom level, a grid of
 * tile addresses and lengths. It then decodes single run-length-encoded tiles of kwadrat by
 * kwadrat pixels on request. plik_mapy must be set and wczytaj_mape must run first, since it fills
 * powiekszenia, allocates the shared buffers blok and powierzchnia, and leaves file_random open
 * for tile reads. zwroc_kwadrat decodes a tile into palette indices in powierzchnia, while
 * zwroc_kwadrat_tablica writes ARGB colours into a caller's pixel array.
 */
package dalvenor.kamap;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class c_mapa_data
{
  public int[][] paleta;
  private byte[] blok;
  public byte [][] powierzchnia;
  /**
   * Tile edge in pixels; the buffers and decode loops size themselves from it, so it must be set
   * before wczytaj_mape.
   */
  public int kwadrat = 80;

  public long identyfikator;
  public long suma_kontrolna;
  public long l_przyblizen;
  public c_mapa_powiekszenie[] powiekszenia;

  long[] adresy_powiekszen;

  RandomAccessFile file_random;
  
  public String plik_mapy = " ";
  
  FileInputStream fs_r;
  BufferedInputStream bin;
  DataInputStream din;

  /**
   * Returns 1 when the whole header is read, and -1 when the file cannot be opened or a count
   * fails its bounds check; read errors propagate as IOException. Fields are read in this order:
   * identifier, checksum, zoom count, 64 palette triples, 31 skipped bytes, one address per zoom,
   * then per zoom five size fields and its tile table.
   */
  public int wczytaj_mape() throws IOException
  {
    int i,j;

    try
    {
      i = 0;
      
      fs_r = new FileInputStream(plik_mapy);
      bin = new BufferedInputStream(fs_r);
      din = new DataInputStream(bin);
      
      file_random = new RandomAccessFile(plik_mapy,"r");
    }
    catch(Exception e)
    {
      if(fs_r != null)
        fs_r.close();
      i = -1;
      return i;
    }
  
    try
    {
    // wczytaj identyfikator
    identyfikator = readBytesLittle2Big(din, 4);

    // wczytaj sume kontrolna
    suma_kontrolna = readBytesLittle2Big(din, 4);

    // l_przyblizen
    l_przyblizen = readBytesLittle2Big(din, 4);

    long dlugosc_pliku = file_random.length();

    // Each zoom needs at least 4 bytes of addresses, so a count above a quarter of the file length
    // is rejected before it can size any array.
    if(l_przyblizen < 0 || l_przyblizen > dlugosc_pliku / 4)
      return -1;

    // tworzenie palety 64*3
    paleta = new int[64][3];

    powierzchnia = new byte[kwadrat][kwadrat];
    blok = new byte[kwadrat*kwadrat];

    powiekszenia = new c_mapa_powiekszenie[(int)l_przyblizen];
    for(j=0; j<l_przyblizen; j++)
      powiekszenia[j] = new c_mapa_powiekszenie();

    // wczytaj palete
    for(j=0; j<64; j++)
    {
      paleta[j][0] = din.readUnsignedByte();
      paleta[j][1] = din.readUnsignedByte();
      paleta[j][2] = din.readUnsignedByte();
    }

    for(j=0; j<31; j++)
      din.readUnsignedByte();

    adresy_powiekszen = new long[(int)l_przyblizen];

    for(j=0; j<l_przyblizen; j++)
      adresy_powiekszen[j] = readBytesLittle2Big(din, 4)+31;

    for(j=0; j<l_przyblizen; j++)
    {
      // pobierz nr zoomu
      powiekszenia[j].zoom = readBytesLittle2Big(din, 4);

      // pobierz wysokosc obrazu
      powiekszenia[j].wys_obraz = readBytesLittle2Big(din, 4);

      // pobierz szerokosc obrazu
      powiekszenia[j].szer_obraz = readBytesLittle2Big(din, 4);

      // pobierz ilosc wierszy
      powiekszenia[j].l_wier = readBytesLittle2Big(din, 4);

      // pobierz ilosc kolumn
      powiekszenia[j].l_kol = readBytesLittle2Big(din, 4);

      // Each tile entry takes 8 bytes in the file, so a 1000-byte file admits at most 125 tiles.
      // This also keeps the table allocated below within the file's size.
      if(powiekszenia[j].l_kol < 0 || powiekszenia[j].l_wier < 0
         || powiekszenia[j].l_kol > dlugosc_pliku || powiekszenia[j].l_wier > dlugosc_pliku
         || powiekszenia[j].l_kol * powiekszenia[j].l_wier > dlugosc_pliku / 8)
        return -1;

      // Indexed [column][row]. Slot 0 holds the block's file address, with 31 added as for the
      // zoom addresses, and slot 1 holds its byte length. The file stores the table row by row, so
      // the column varies fastest.
      powiekszenia[j].bloki = new long[(int)powiekszenia[j].l_kol][(int)powiekszenia[j].l_wier][2];
            
      for(int w = 0; w < powiekszenia[j].l_wier; w++)
      {
        for(int k = 0; k < powiekszenia[j].l_kol; k++)
        {
          // pobierz adres
          powiekszenia[j].bloki[k][w][0] = readBytesLittle2Big(din, 4)+31;

          // pobierz dlugosc bloku
          powiekszenia[j].bloki[k][w][1] = readBytesLittle2Big(din, 4);
        }
      }// for w
    }// for powieksz.

    return 1;
    }
    finally
    {
      // Runs on every return, including the early -1 ones after opening; file_random stays open
      // for the tile reads.
      din.close();
    }
  }
  
  /**
   * Decodes tile (kol, wier) of the given zoom into powierzchnia[x][y] as palette indices 0..63,
   * and fills a tile outside the grid with index 63. Returns -1 if reading or decoding throws, for
   * example on a block longer than blok's kwadrat*kwadrat bytes; otherwise returns 1.
   */
  public int zwroc_kwadrat(int kol, int wier, int nr_powiekszenia) throws IOException
  {
    int piksel, pozycja, kolor, liczba, pom, k, w;

    piksel = 0;
    kolor = 0;
    liczba = 0;
    pom = 0;
    w = 0;
    k = 0;
    pozycja = 0;

    if(kol >= powiekszenia[nr_powiekszenia].l_kol || kol < 0 || wier >= powiekszenia[nr_powiekszenia].l_wier || wier < 0)
    {
      // brak mapy-szaro
      for(w = 0; w < kwadrat; w++)
      for(k = 0; k < kwadrat; k++)
      {
        powierzchnia[k][w] = 63;
      }
    }
    else
    {
    
      // offset, odczytywanie
      try
      {
    	// przeczytaj blok wiadomosci
    	file_random.seek(powiekszenia[nr_powiekszenia].bloki[kol][wier][0]);
        file_random.read(blok,0,(int)powiekszenia[nr_powiekszenia].bloki[kol][wier][1]);
              
        do
        {
          // bajt: 6 bitow koloru, 2 bity liczby pikseli (0 = liczba w nastepnym bajcie)
          piksel = blok[pozycja];
          pozycja++;
          // Masking undoes byte sign extension: 0xA7 reads as -89 and becomes 167, giving colour
          // 41 (167>>2) and count 3 (167&3).
          piksel = piksel & 255;
          kolor = piksel >> 2;
          liczba = piksel & 3;
              
          if(liczba==0)
          {
            liczba=blok[pozycja];
            pozycja++;
          }
              
          pom = k+liczba;    
              
          for(; k < pom; k++)
            powierzchnia[k][w] = (byte)kolor;
      
          // A row is complete when its runs reach the tile edge; k then wraps to 0 and decoding
          // continues on the next row until all kwadrat rows are filled.
          if(k >= kwadrat)
          {
            k = 0;
            w++;
          }
        }
        while(w < kwadrat);
              
      }
      catch(Exception e)
      { 
        return -1;
      }
    }
    
    return 1;
  }
  
  /**
   * Same decoding as zwroc_kwadrat, but each pixel goes to piksele[przesuniecie_x +
   * y*szerokosc_bitmapy + x] as opaque ARGB. With kwadrat 80, piksele must hold at least
   * przesuniecie_x + 79*szerokosc_bitmapy + 80 entries. Tiles outside the grid become opaque
   * white.
   */
  public int zwroc_kwadrat_tablica(int kol, int wier, int nr_powiekszenia, int [] piksele, int szerokosc_bitmapy, int przesuniecie_x) throws IOException
  {
    int piksel, pozycja, kolor, liczba, pom, k, w;

    piksel = 0;
    kolor = 0;
    liczba = 0;
    pom = 0;
    w = 0;
    k = 0;
    pozycja = 0;
    
    if(kol >= powiekszenia[nr_powiekszenia].l_kol || kol < 0 || wier >= powiekszenia[nr_powiekszenia].l_wier || wier < 0)
    {
    	int polozenie;
    	
    	// wprowadz
    	for(w = 0; w < kwadrat; w++)
    	  for(k = 0; k < kwadrat; k++)
    	  {
    		  polozenie = (k) + (przesuniecie_x) + (w)*szerokosc_bitmapy;
    		  piksele[polozenie] =  0xFFFFFFFF;
    	  }
    }
    else
    {
    
      // offset, odczytywanie
      try
      {
       	// przeczytaj blok wiadomosci
    	file_random.seek(powiekszenia[nr_powiekszenia].bloki[kol][wier][0]);
        file_random.read(blok,0,(int)powiekszenia[nr_powiekszenia].bloki[kol][wier][1]);
      	
        // Tiles in neither the last column nor the last row decode straight through; a tile in the
        // last column or the last row takes the clipping branch below.
        if( (powiekszenia[nr_powiekszenia].l_kol-1 != kol) && (powiekszenia[nr_powiekszenia].l_wier-1 != wier))
        do
        {
          piksel = blok[pozycja];
          pozycja++;
          piksel = piksel & 255;
          kolor = piksel >> 2;
          liczba = piksel & 3;
              
          if(liczba==0)
          {
            liczba=blok[pozycja];
            pozycja++;
          }
          
          pom = k+liczba;
          
          int polozenie = przesuniecie_x + w*szerokosc_bitmapy;
          
          // Palette entry (255, 128, 0) gives 0xFFFF8000: the alpha byte is forced to 0xFF,
          // followed by the red, green and blue bytes.
          for(; k < pom; k++)
          {
            // zapisz pixel
        	piksele[k + polozenie] =  0xFF000000 | paleta[kolor][0] << 16 | paleta [kolor][1] << 8 | paleta [kolor][2];
          }
        
          if(k >= kwadrat)
          {
            k = 0;
            w++;
          }
        }
        while(w < kwadrat);
        else
        {
        	// Pixels of the edge tile that lie beyond the image size are painted white. With
        	// szer_obraz 500 and kol 6, max_x is 20, so x values 20..79 are white.
        	int max_x = (int) ((int) powiekszenia[nr_powiekszenia].szer_obraz -kwadrat*kol);
        	int max_y = (int) ((int) powiekszenia[nr_powiekszenia].wys_obraz - kwadrat*wier);
        	int biały = 0xFFFFFFFF;
        	do
            {
              piksel = blok[pozycja];
              pozycja++;
              piksel = piksel & 255;
              kolor = piksel >> 2;
              liczba = piksel & 3;
                  
              if(liczba==0)
              {
                liczba=blok[pozycja];
                pozycja++;
              }
              
              pom = k+liczba;

              int polozenie = przesuniecie_x + w*szerokosc_bitmapy;
              
              // Only the last column is clipped horizontally; in other columns of the last row,
              // every run is written in full.
              for(; k < pom; k++)
              {
                // zapisz pixel
              	if (powiekszenia[nr_powiekszenia].l_kol-1 != kol)
                piksele[k + polozenie] =  0XFF000000 | paleta[kolor][0] << 16 | paleta [kolor][1] << 8 | paleta [kolor][2];
              	else
              		if(k >= max_x)
              		{
              			// poza zakresem bialy	
              			for(; k < kwadrat;k++)
              			{
              				piksele[k + polozenie] =  biały;
              			}              					
              		}
              		else
              		{
              			piksele[k + polozenie] =  0XFF000000 | paleta[kolor][0] << 16 | paleta [kolor][1] << 8 | paleta [kolor][2];
              		}
              }
          
              if(k >= kwadrat)
              {
                k = 0;
                w++;
                // Once the row index reaches max_y, every remaining row is painted white and w
                // reaches kwadrat, which ends the loop.
                if(w >= max_y)
                {
                	// poza zakresem biały
                	for(; w < kwadrat ;w++)
                      {
                		polozenie = przesuniecie_x + w*szerokosc_bitmapy;
                		
                  		for(k = 0; k < kwadrat; k++)
                      	piksele[k + (polozenie)] =  biały;
                      }                	
                }
              }
            }
            while(w < kwadrat);
        }
      }
      catch(Exception e)
      {
        return -1;
      }
    }
    
    return 1;
  }

  /**
   * Reads iHowmany bytes and stores them in reverse order, so getInt decodes a little-endian
   * value. Every caller passes 4; for example, bytes 0x10 00 00 00 give 16. The int is
   * sign-extended into the long, so a set top bit comes back negative, which the bounds checks
   * reject.
   */
  public static long readBytesLittle2Big(DataInputStream stream, int iHowmany) throws IOException   
  {
    byte[] bytes = new byte[iHowmany];
    
    ByteBuffer buffer = ByteBuffer.allocate(iHowmany);
    int x;
    
    for(x = 0; x < iHowmany; x++)
      bytes[x] = stream.readByte();
     
    for(x = 0; x < iHowmany; x++)
        buffer.put(iHowmany-1-x, bytes[x]);
    
    buffer.rewind();
    return buffer.getInt();
  }
}
