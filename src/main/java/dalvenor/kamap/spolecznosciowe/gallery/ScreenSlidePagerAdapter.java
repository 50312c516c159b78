/*
 * Pages through the photo list by creating a new PhotoFragment for each requested position, with
 * that photo stored as a Parcelable under "Photo" in its arguments. FragmentStatePagerAdapter
 * destroys pages that scroll away and keeps their saved state.
 */
package dalvenor.kamap.spolecznosciowe.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import dalvenor.kamap.spolecznosciowe.Photo;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
	
	private List<Photo> photos;
	
	public ScreenSlidePagerAdapter(FragmentManager fm, List<Photo> photos) {
		super(fm);
		this.photos=photos;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new PhotoFragment();
		Bundle args = new Bundle();
		args.putParcelable("Photo", photos.get(position));
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public int getCount() {
		return photos.size();
	}
}
