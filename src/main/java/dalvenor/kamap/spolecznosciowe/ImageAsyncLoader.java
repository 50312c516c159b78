/*
 * Loads photo thumbnails into ImageViews on background AsyncTasks and keeps the decoded bitmaps in
 * an in-memory LRU cache keyed by file path. While a load runs, the view shows an AsyncDrawable
 * that wraps the placeholder and holds a weak reference to the task. That reference lets a
 * recycled view cancel an outdated load, and lets a finished task check that the view still
 * expects its result.
 */
package dalvenor.kamap.spolecznosciowe;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageAsyncLoader {
    private LruCache<String, Bitmap> memoryCache;
    private int targetWidth;
    private int targetHeight;

    public ImageAsyncLoader(int targetWidth, int targetHeight) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;

        // The cache budget is one eighth of the heap limit, in kilobytes; with a 64 MB limit that
        // is 65536 / 8 = 8192 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;

        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Entries are measured in kilobytes to match the budget: a 270-pixel-square
                // ARGB_8888 bitmap has 1080 row bytes, giving 1080 * 270 / 1024 = 284 KB.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    /**
     * A cache hit is shown at once; otherwise a task starts only if the view is not already
     * loading this same path.
     */
    public void load(String photoPath, ImageView imageView, Bitmap placeholderBitmap) {
        Bitmap bitmap = getBitmapFromMemCache(photoPath);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (cancelPotentialWork(photoPath, imageView)) {
            BitmapLoaderTask task = new BitmapLoaderTask(imageView);
            Resources resources = imageView.getContext().getResources();
            AsyncDrawable asyncDrawable = new AsyncDrawable(resources, placeholderBitmap, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(photoPath);
        }
    }

    /**
     * Keeps the first bitmap cached for a path, so a second decode of the same file does not
     * replace it.
     */
    public void addBitmapToMemoryCache(String photoPath, Bitmap bitmap) {
        if (getBitmapFromMemCache(photoPath) == null) {
            memoryCache.put(photoPath, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String photoPath) {
        return memoryCache.get(photoPath);
    }

    /**
     * Weak reference, so a drawable still attached to a view does not keep a finished or cancelled
     * task alive.
     */
    private static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapLoaderTask> bitmapLoaderTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapLoaderTask bitmapLoaderTask) {
            super(res, bitmap);
            bitmapLoaderTaskReference = new WeakReference<>(bitmapLoaderTask);
        }

        public BitmapLoaderTask getBitmapLoaderTask() {
            return bitmapLoaderTaskReference.get();
        }
    }

    public class BitmapLoaderTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private String photoPath;

        public BitmapLoaderTask(ImageView imageView) {
            imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // photoPath is recorded so cancelPotentialWork can compare against it. Decoding errors
            // are printed and leave the bitmap null, so the view keeps the placeholder.
            photoPath = params[0];
            Bitmap bitmap = null;
            try {
                Photo photo = new Photo(photoPath);
                bitmap = photo.getRotatedThumbnail(targetWidth, targetHeight);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // LruCache does not accept null values
            if (bitmap != null) {
                addBitmapToMemoryCache(photoPath, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task never touches the view.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final BitmapLoaderTask bitmapLoaderTask =
                        getBitmapLoaderTask(imageView);
                // Only the task the view currently points to may set the image. A view recycled
                // for another photo holds a different task, so this stale result is dropped,
                // though it stays cached.
                if (this == bitmapLoaderTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    public static BitmapLoaderTask getBitmapLoaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapLoaderTask();
            }
        }
        return null;
    }

    /**
     * Returns false when the view is already loading the same path, so no duplicate task starts. A
     * task for another path, or one that has not recorded its path yet, is cancelled and true is
     * returned.
     */
    private boolean cancelPotentialWork(String photoPath, ImageView imageView) {
        final BitmapLoaderTask bitmapLoaderTask =
                getBitmapLoaderTask(imageView);
        if (bitmapLoaderTask != null) {
            final String bitmapPath = bitmapLoaderTask.photoPath;
            if ((bitmapPath == null) || (!bitmapPath.equals(photoPath))) {
                bitmapLoaderTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }
}
