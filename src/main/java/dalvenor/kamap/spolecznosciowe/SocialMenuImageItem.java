package dalvenor.kamap.spolecznosciowe;

import android.support.annotation.DrawableRes;

/** A menu row with an icon before the title and description. */
public class SocialMenuImageItem extends SocialMenuItem {
	public int icon;

	public SocialMenuImageItem(String title, String description, @DrawableRes int icon) {
		super(title, description);
		this.icon = icon;
	}
}
