package dalvenor.kamap_pro.geocaching;

/**
 * One row of the cache lists: name, details and the checkbox state that MyAdapter writes back.
 */
public class Model {

	private String name;
	private boolean selected;
	private String detail;

	public Model(String name, boolean selected, String detail) {
		super();
		this.name = name;
		this.selected = selected;
		this.detail = detail;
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
}
