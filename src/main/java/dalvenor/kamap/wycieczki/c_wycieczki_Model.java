package dalvenor.kamap.wycieczki;

/** Wiersz listy z polem wyboru (tag albo plik punktow). */
public class c_wycieczki_Model {
	private String name;
	private boolean selected;

	public c_wycieczki_Model(String name, boolean selected) {
		this.name = name;
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
