package dalvenor.kamap.wycieczki;

/** Wiersz listy z polem wyboru (tag albo plik punktow). */
public class c_wycieczki_Model extends dalvenor.kamap.miejsca.Model {

	public c_wycieczki_Model(String name, boolean selected) {
		super(name, selected, "", true);
	}
}
