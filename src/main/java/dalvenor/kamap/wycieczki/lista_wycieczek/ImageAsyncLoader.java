/*
 * Loads photo thumbnails into ImageViews on a background thread and keeps the decoded bitmaps in
 * an in-memory LRU cache keyed by file path. load shows a cached bitmap directly. Otherwise it
 * places a placeholder AsyncDrawable on the view that remembers the BitmapLoaderTask started for
 * it. When a view is reused for another path, the older task is cancelled, and a finishing task
 * sets its bitmap only if the view still points to that same task. Every bitmap is decoded at the
 * target size given to the constructor.
 */
package dalvenor.kamap.wycieczki.lista_wycieczek;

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

    public ImageAsyncLoader(int targetWidth, int targetHeight){
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;

        // Cache budget in KB: one eighth of the heap limit. Example: a 256 MB limit is 262144 KB,
        // which gives a 32768 KB cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        final int cacheSize = maxMemory / 8;

        memoryCache = new LruCache<String, Bitmap>(cacheSize)
        {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Entry cost in KB, to match the budget's unit. Example: a 270x270 ARGB_8888
                // bitmap has 1080 row bytes, so 1080*270/1024 = 284 KB. Integer division makes a
                // bitmap under 1 KB cost 0.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    /**
     * A cache hit is shown at once with no task. On a miss, a new task starts only when
     * cancelPotentialWork allows it, so a view already loading the same path is left alone.
     */
    public void load(String path, ImageView imageView, Bitmap placeholderBitmap){
        Bitmap bitmap = getBitmapFromMemCache(path);

        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        else if (cancelPotentialWork(path, imageView)){
            BitmapLoaderTask loaderTask = new BitmapLoaderTask(imageView);
            Resources resources = imageView.getContext().getResources();
            // The placeholder holds a weak reference to its task, which is how cancelPotentialWork
            // and onPostExecute find the load that belongs to this view.
            AsyncDrawable asyncDrawable = new AsyncDrawable(resources, placeholderBitmap, loaderTask);

            imageView.setImageDrawable(asyncDrawable);
            loaderTask.execute(path);
        }
    }

    /**
     * An existing entry for the key is kept rather than replaced.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap){
        if (getBitmapFromMemCache(key) == null)
            memoryCache.put(key, bitmap);
    }

    public Bitmap getBitmapFromMemCache(String key){
        return memoryCache.get(key);
    }

    /**
     * Returns false when the view's current task is loading the same path, so no duplicate starts.
     * A task for another path is cancelled and true is returned; true is also returned when the
     * view has no task. photoPath is set only once doInBackground begins, so a task that is still
     * queued counts as another path and is cancelled.
     */
    private boolean cancelPotentialWork(String data, ImageView imageView){
        BitmapLoaderTask loaderTask = getBitmapLoaderTask(imageView);

        if (loaderTask != null){
            final String bitmapData = loaderTask.photoPath;
            if (bitmapData == null || !bitmapData.equals(data))
                 loaderTask.cancel(true);
            else
                 return false;
        }

        return true;
    }

    /**
     * Null for a null view, for a drawable that is not an AsyncDrawable, or for a task already
     * garbage collected.
     */
    public static BitmapLoaderTask getBitmapLoaderTask(ImageView imageView){
        if (imageView != null){
            Drawable drawable = imageView.getDrawable();

            if (drawable instanceof AsyncDrawable){
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;

                return asyncDrawable.getBitmapLoaderTask();
            }
        }

        return null;
    }


    /**
     *
     * The AsyncDrawable is just a BitmapDrawable, but adds a reference back to the
     * BitmapLoaderTask through a WeakReference (which allows garbage collector to free the task).
     *
     * This is needed when the task finishes, as it needs to verify whether the current ImageView
     * is still associated with the correct task.
     * Then in the onPostExecute() method, we need to make sure that this task is the same as
     * the one currently associated with the ImageView.
     */
    private static class AsyncDrawable extends BitmapDrawable{
        private final WeakReference<BitmapLoaderTask> bitmapLoaderTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapLoaderTask bitmapLoaderTask){
            super(res, bitmap);

            bitmapLoaderTaskReference = new WeakReference<BitmapLoaderTask>(bitmapLoaderTask);
        }

        public BitmapLoaderTask getBitmapLoaderTask(){
            return bitmapLoaderTaskReference.get();
        }
    }


    /**
     * An inner class rather than a static one, so it can read its loader's target size and cache.
     */
    public class BitmapLoaderTask extends AsyncTask<String, Void, Bitmap>{
        private final WeakReference<ImageView> imageViewReference;
        private String photoPath;

        public BitmapLoaderTask(ImageView imageView){
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String ...params){
            Bitmap bitmap = null;

            // Recorded here so cancelPotentialWork can compare paths; it stays null until the task
            // starts running.
            this.photoPath = params[0];
            // Any failure to read or decode is printed and leaves the bitmap null, so nothing is
            // cached or shown.
            try {
                Photo photo = new Photo(photoPath);
                bitmap = photo.getRotatedThumbnail(targetWidth, targetHeight);
            }catch(Exception e){
                e.printStackTrace();
            }

            // Cached from the worker thread; LruCache synchronizes its own get and put.
            if (bitmap != null)
                addBitmapToMemoryCache(photoPath, bitmap);

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap){
            // A cancelled task never sets its bitmap. The identity check below skips a view that
            // has since been given another task for a different path.
            if (isCancelled())
                bitmap = null;

            if (imageViewReference != null && bitmap != null){
                final ImageView imageView = imageViewReference.get();
                final BitmapLoaderTask bitmapLoaderTask = getBitmapLoaderTask(imageView);

                if (this == bitmapLoaderTask && imageView != null)
                    imageView.setImageBitmap(bitmap);
            }
        }
    }
}
