/*
 * Holds one zoom level's image size, grid size and tile table.
 */
package dalvenor.kamap;

public class c_mapa_powiekszenie
{
  public long zoom;
  public long wys_obraz;
  public long szer_obraz;
  public long l_wier;
  public long l_kol;
  public long bloki [][][] = null;
}
