package dalvenor.kamap_pro.geocaching;

/**
 * One row of the cache lists: name, details and the checkbox state that MyAdapter writes back.
 */
public class Model extends dalvenor.kamap.miejsca.Model {

	public Model(String name, boolean selected, String detail) {
		super(name, selected, detail, true);
	}
}
