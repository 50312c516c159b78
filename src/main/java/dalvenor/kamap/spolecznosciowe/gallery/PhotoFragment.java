/*
 * Builds an ImageView in code from the Photo parcelled in its arguments, scaled to fit inside the
 * view while keeping its aspect ratio. If loading the rotated bitmap throws, the stack trace is
 * printed and an empty view is returned instead.
 */
package dalvenor.kamap.spolecznosciowe.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dalvenor.kamap.spolecznosciowe.Photo;

/**
 * One photo, given as the "Photo" argument, shown over the whole fragment.
 */
public class PhotoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Photo photo = getArguments().getParcelable("Photo");
		ImageView imageView = new ImageView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		try {
			imageView.setImageBitmap(photo.getRotatedBitmap());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageView;
	}
}
