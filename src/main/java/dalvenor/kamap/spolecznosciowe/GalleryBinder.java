/*
 * Binds a list of Photo objects to a RecyclerView, either as a grid of thumbnails or as a list
 * that also shows name and description, and tracks which photos the user has ticked. The two
 * concrete adapters differ only in the layout they inflate and the holder they create. All list
 * and selection state lives in the abstract GalleryAdapter, and its inner holders read and write
 * that state directly. A photo's checked flag is kept both on the Photo itself and in the
 * adapter's checkedPhotos list, and the mutating methods update both before notifying the
 * RecyclerView.
 */
package dalvenor.kamap.spolecznosciowe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import dalvenor.kamap_pro.R;

public final class GalleryBinder {
    /**
     * Callback for a tap on an item outside its checkbox; GalleryHolder.onClick calls it only when
     * a listener has been set.
     */
    public interface OnPhotoClickedListener {
        void onPhotoClicked(Photo photo);
    }

    /**
     * Fired after a checkbox tap has already updated the photo's flag and the checked list, so the
     * listener sees the new state.
     */
    public interface OnPhotoCheckedChangedListener {
        void onPhotoCheckedChanged(Photo photo);
    }

    /**
     * Grid variant: each item shows only the thumbnail and checkbox, bound by BasicGalleryHolder.
     */
    public static class BasicGalleryAdapter extends GalleryAdapter {
        public BasicGalleryAdapter(Context context, List<Photo> photos) {
            super(context, photos);
        }

        @Override
        public GalleryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item_grid, parent, false);
            return new BasicGalleryHolder(view);
        }
    }

    /**
     * List variant: DetailsGalleryHolder adds name and description to the thumbnail and checkbox.
     */
    public static class DetailsGalleryAdapter extends GalleryAdapter {
        public DetailsGalleryAdapter(Context context, List<Photo> photos) {
            super(context, photos);
        }

        @Override
        public GalleryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item_linear, parent, false);
            return new DetailsGalleryHolder(view);
        }
    }

    public static abstract class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryHolder> {
        private List<Photo> photos;
        /**
         * Photos whose flag is set, in the order they were added to this list; getCheckedPhotos
         * returns this order, not the order of the photos list.
         */
        private List<Photo> checkedPhotos;
        private ImageAsyncLoader imageAsyncLoader;
        private final Bitmap placeholderBitmap;
        private OnPhotoCheckedChangedListener checkedListener;
        private OnPhotoClickedListener clickedListener;

        /**
         * The caller's list is stored as given, so add and remove work on that same list.
         * Thumbnails are requested at 90 dp square converted to pixels. The placeholder is decoded
         * once and shared by every holder while its thumbnail loads.
         */
        public GalleryAdapter(Context context, List<Photo> photos) {
            this.photos = photos;
            checkedPhotos = new ArrayList<>();
            for (Photo item : photos) {
                if (item.isChecked()) {
                    checkedPhotos.add(item);
                }
            }
            int size = ImageUtils.convertDpToPixels(90.0F);
            imageAsyncLoader = new ImageAsyncLoader(size, size);
            placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.photo);
        }

        @Override
        public void onBindViewHolder(GalleryHolder holder, int position) {
            Photo photo = photos.get(position);
            holder.bindPhoto(photo);
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        public int getCheckedPhotosCount() {
            return checkedPhotos.size();
        }

        /**
         * Relies on List.indexOf, so it returns -1 when no equal photo is in the list.
         */
        public int indexOf(Photo photo) {
            return photos.indexOf(photo);
        }

        public void setOnPhotoCheckedChangedListener(OnPhotoCheckedChangedListener listener) {
            checkedListener = listener;
        }

        public void setOnPhotoClickedListener(OnPhotoClickedListener listener) {
            clickedListener = listener;
        }

        public void add(Photo photo) {
            photos.add(photo);
            if (photo.isChecked()) {
                checkedPhotos.add(photo);
            }
            // The new photo is always appended, so its position is the last index.
            notifyItemInserted(photos.size() - 1);
        }

        /**
         * position must be in range, or photos.set throws. The replaced photo leaves the checked
         * list before the new one is added, so replacing a checked photo with itself leaves
         * exactly one entry.
         */
        public void update(int position, Photo photo) {
            Photo previous = photos.set(position, photo);
            if (previous.isChecked()) {
                checkedPhotos.remove(previous);
            }
            if (photo.isChecked()) {
                checkedPhotos.add(photo);
            }
            notifyItemChanged(position);
        }

        /**
         * Does nothing when the photo is not in the list. The position is looked up before removal
         * so the RecyclerView can be told which row went away.
         */
        public void remove(Photo photo) {
            int position = photos.indexOf(photo);
            if (position >= 0) {
                photos.remove(position);
                if (photo.isChecked()) {
                    checkedPhotos.remove(photo);
                }
                notifyItemRemoved(position);
            }
        }

        public void remove(int position) {
            Photo photo = photos.get(position);
            photos.remove(photo);
            if (photo.isChecked()) {
                checkedPhotos.remove(photo);
            }
            notifyItemRemoved(position);
        }

        /**
         * Each ticked photo is unticked and its row redrawn one by one, then the checked list is
         * emptied in one step; the checked listener is not called.
         */
        public void clearCheckedPhotos() {
            int position = 0;
            for (Photo photo : photos) {
                if (photo.isChecked()) {
                    photo.setChecked(false);
                    notifyItemChanged(position);
                }
                position++;
            }
            checkedPhotos.clear();
        }

        /**
         * Returns a new array, so callers cannot change the adapter's checked list through it.
         */
        public Photo[] getCheckedPhotos() {
            return checkedPhotos.toArray(new Photo[checkedPhotos.size()]);
        }

        public class DetailsGalleryHolder extends BasicGalleryHolder {
            private TextView name;
            private TextView description;

            public DetailsGalleryHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.galleryItemName);
                description = (TextView) itemView.findViewById(R.id.galleryItemDescription);
            }

            /**
             * Calls super first, so the checkbox and thumbnail are bound before the text fields.
             */
            @Override
            public void bindPhoto(Photo photo) {
                super.bindPhoto(photo);
                name.setText(photo.getNameWithoutExtension());
                description.setText(photo.getDescription());
            }
        }

        public class BasicGalleryHolder extends GalleryHolder {
            private ImageView imageView;

            public BasicGalleryHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.galleryItemImage);
            }

            @Override
            public void bindPhoto(Photo photo) {
                super.bindPhoto(photo);
                // The shared loader either sets a cached thumbnail at once or shows the
                // placeholder and decodes in the background.
                imageAsyncLoader.load(photo.getAbsolutePath(), imageView, placeholderBitmap);
            }
        }

        /**
         * Non-static, so each holder reaches the adapter's checked list, listeners and loader. The
         * whole row and its checkbox both use this holder as their click listener, and onClick
         * tells them apart by view id.
         */
        public abstract class GalleryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private Photo photo;
            private CheckBox checkBox;

            public GalleryHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                checkBox = (CheckBox) itemView.findViewById(R.id.galleryItemCheckBox);
                checkBox.setOnClickListener(this);
            }

            /**
             * Holders are recycled, so the checkbox is reset from the photo on every bind;
             * otherwise a reused row would keep the previous photo's tick.
             */
            public void bindPhoto(Photo photo) {
                this.photo = photo;
                checkBox.setChecked(photo.isChecked());
            }

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.galleryItemCheckBox:
                        // A CheckBox toggles itself before its click listener runs, so isChecked
                        // already holds the new state; the photo flag and the checked list are
                        // brought in line with it.
                        boolean isChecked = checkBox.isChecked();
                        photo.setChecked(isChecked);
                        if (isChecked) {
                            checkedPhotos.add(photo);
                        } else {
                            checkedPhotos.remove(photo);
                        }
                        if (checkedListener != null) {
                            checkedListener.onPhotoCheckedChanged(photo);
                        }
                        break;
                    default:
                        if (clickedListener != null) {
                            clickedListener.onPhotoClicked(photo);
                        }
                        break;
                }
            }
        }
    }
}
