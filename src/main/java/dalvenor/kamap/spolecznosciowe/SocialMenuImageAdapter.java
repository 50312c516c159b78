package dalvenor.kamap.spolecznosciowe;

import dalvenor.kamap_pro.R;

/** SocialMenuAdapter whose rows also show the item's icon (the main menu). */
public class SocialMenuImageAdapter extends SocialMenuAdapter {

	public SocialMenuImageAdapter(SocialMenuImageItem[] items) {
		super(items);
	}

	@Override
	int wiersz() {
		return R.layout.social_menu_image_item;
	}
}
