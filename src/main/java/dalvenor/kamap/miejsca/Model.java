/*
 * Holds one list row's display text, a name and a detail, plus two mutable flags, selected and
 * widoczny, that the place list activity reads and sets for each entry.
 */
package dalvenor.kamap.miejsca;

public class Model {
	
	private String name;
	private boolean selected;
	private String detail;
	/**
	 * The list activity sets this false for entries with typ 0 and true for every other typ.
	 */
	private boolean widoczny;
	
	public Model(String name, boolean selected, String detail, boolean widoczny) {
		super();
		this.name = name;
		this.selected = selected;
		this.detail = detail;
		this.widoczny = widoczny;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDetail() {
		return detail;
		}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isWidoczny() {
		return widoczny;
	}

	public void setWidoczny(boolean widoczny) {
		this.widoczny = widoczny;
		}		
}
