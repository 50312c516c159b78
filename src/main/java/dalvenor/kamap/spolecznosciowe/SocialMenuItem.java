package dalvenor.kamap.spolecznosciowe;

/** One two-line menu row: title and description. */
public class SocialMenuItem {
	public String title;
	public String description;

	public SocialMenuItem(String title, String description) {
		this.title = title;
		this.description = description;
	}
}
