package dalvenor.kamap.spolecznosciowe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches the profile picture from the URL given to execute and sets it on the ImageView. When the
 * picture cannot be fetched the view is left as it is.
 */
public class LoadProfileImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
	private ImageView imageView;

	public LoadProfileImageAsyncTask(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		Bitmap bitmap = null;
		try {
			InputStream in = new URL(urls[0]).openStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
