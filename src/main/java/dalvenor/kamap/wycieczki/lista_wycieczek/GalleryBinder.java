/*
 * RecyclerView adapters that bind trip photos to list items and track check-box selection.
 * GalleryAdapter holds the photo list plus a checkedPhotos list kept in step with each Photo's
 * checked flag. Its holders report item clicks and check changes through the two listener
 * interfaces at the end. BasicGalleryAdapter inflates a grid item that shows only the thumbnail;
 * DetailsGalleryAdapter inflates a linear row that adds the trip name and a details text.
 * Thumbnails go to an ImageAsyncLoader sized 90dp square, with one placeholder bitmap shared by
 * every item.
 */
package dalvenor.kamap.wycieczki.lista_wycieczek;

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

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import dalvenor.kamap.wycieczki.c_wycieczkiOpcje;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public final class GalleryBinder {

    /**
     * Linear rows showing thumbnail, trip name and trip details.
     */
    public static class DetailsGalleryAdapter extends GalleryAdapter {
        public DetailsGalleryAdapter(Context context, List<Photo> photos) {
            super(context, photos);
        }

        @Override
        public GalleryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            GalleryAdapter.GalleryHolder holder;

            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.wycieczki_gallery_item_linear, parent, false);
            holder = new DetailsGalleryHolder(itemView);

            return holder;
        }
    }

    /**
     * Grid cells showing only the thumbnail and check box.
     */
    public static class BasicGalleryAdapter extends GalleryAdapter {

        public BasicGalleryAdapter(Context context, List<Photo> photos) {
            super(context, photos);
        }

        @Override
        public GalleryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            GalleryAdapter.GalleryHolder holder;

            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.gallery_item_grid, parent, false);
            holder = new BasicGalleryHolder(itemView);

            return holder;
        }
    }

    public static abstract class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryHolder> {

        /**
         * Holds the list it was given rather than a copy, so add and remove also change the
         * caller's list.
         */
        private List<Photo> photos;
        /**
         * Mirrors the photos whose checked flag is set. It is kept in step by the constructor,
         * check-box clicks, add, remove(int) and clearCheckedPhotos.
         */
        private List<Photo> checkedPhotos;
        private OnPhotoClickedListener clickedListener;
        private OnPhotoCheckedChangedListener checkedListener;
        private final Bitmap placeholderBitmap;

        /* Loads thumbnails asynchronously */
        private ImageAsyncLoader imageAsyncLoader;

        /**
         * The whole item and its check box share one onClick, which tells them apart by view id.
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
             * The remembered photo is what onClick acts on, so bindPhoto must run before the first
             * click.
             */
            public void bindPhoto(Photo photo) {
                this.photo = photo;
                checkBox.setChecked(photo.isChecked());
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.galleryItemCheckBox:
                        // If check box was clicked
                        boolean checked = checkBox.isChecked();
                        photo.setChecked(checked);

                        if(checked) {
                            checkedPhotos.add(photo);
                        } else {
                            // List.remove uses equals and drops only the first match.
                            checkedPhotos.remove(photo);
                        }

                        if(checkedListener != null) {
                            checkedListener.onPhotoCheckedChanged(photo);
                        }
                        break;
                    default:
                        // If some other part of the item was clicked
                        if(clickedListener != null) {
                            clickedListener.onPhotoClicked(photo);
                        }
                        break;
                }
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
                imageAsyncLoader.load(photo.getAbsolutePath(), imageView, placeholderBitmap);
            }
        }

        public class DetailsGalleryHolder extends BasicGalleryHolder {

            private TextView name;
            private TextView description;

            public DetailsGalleryHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.galleryItemName);
                description = (TextView) itemView.findViewById(R.id.galleryItemDescription);
            }

            @Override
            public void bindPhoto(Photo photo) {
                // The base binding sets the check box and starts the thumbnail before the text
                // fields are filled.
                super.bindPhoto(photo);

                name.setText(photo.wycieczka.nazwa);

                c_wycieczkiOpcje.c_wycieczka wycieczka=photo.wycieczka;
                String Details="";
                // If any trip field throws, the description view shows the details gathered
                // up to that point.
                try	
                {
                    // Worked example: a dlugosc of 12.34 and an odleglosc of 2560 produce Długość:
                    // 12.3 km, Odległość: 2.6 km. odleglosc is divided by 1000 first, and #.#
                    // keeps one decimal.
                    Details+="Wycieczka " + wycieczka.typ + " ";
                    if (wycieczka.tagi.size()>0) ;
                    Details+=", " + wycieczka.trudnosc;
                    File file = new File(wycieczka.sciezkaWycieczki);
                    // The length line is added only when the route file exists; otherwise the
                    // distance continues on the same line as the difficulty.
                    if(file.exists()) Details+="\nD\u0142ugo\u015b\u0107: " + new DecimalFormat("#.#").format(wycieczka.dlugosc) + " km";
                    Details+=", Odleg\u0142o\u015b\u0107: " + new DecimalFormat("#.#").format(wycieczka.odleglosc/1000.0) + " km";
                    Details+="\nOcena: " + wycieczka.ocena + "/5";

                    description.setText(Details);
                }
                catch (Throwable t) {
                    description.setText(Details);
                }
            }
        }

        /**
         * Seeds checkedPhotos from the flags already set and prepares a 90dp thumbnail loader. The
         * placeholder is decoded once here and reused for every item.
         */
        public GalleryAdapter(Context context, List<Photo> photos) {
            this.photos = photos;
            checkedPhotos = new ArrayList<>();
            for(Photo photo : photos) {
                if(photo.isChecked()) {
                    checkedPhotos.add(photo);
                }
            }

            /* Dimension of loaded photos */
            int photoWidth = ImageUtils.convertDpToPixels(90);
            int photoHeight = ImageUtils.convertDpToPixels(90);
            imageAsyncLoader = new ImageAsyncLoader(photoWidth, photoHeight);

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

        public int indexOf(Photo photo) {
            return photos.indexOf(photo);
        }

        public void setOnPhotoCheckedChangedListener(OnPhotoCheckedChangedListener listener) {
            checkedListener = listener;
        }

        public void setOnPhotoClickedListener(OnPhotoClickedListener listener) {
            clickedListener = listener;
        }

        /**
         * Appends the photo and notifies the insertion at the last index.
         */
        public void add(Photo photo) {
            photos.add(photo);
            if(photo.isChecked()) {
                checkedPhotos.add(photo);
            }
            notifyItemInserted(photos.size() - 1);
        }

        /**
         * Replaces the item at index and redraws only that row.
         */
        public void update(int index, Photo photo) {
            photos.set(index, photo);
            notifyItemChanged(index);
        }

        /**
         * Redraws every row; used after the list is rebuilt as a whole.
         */
        public void updateAll() {
            notifyDataSetChanged();
        }
        public void remove(Photo photo) {

        }

        /**
         * Returns -2 when the photo is not in this adapter. Otherwise it returns the shared delete
         * result, after reloading the shared photo list and redrawing every row.
         */
        public int skasujWycieczke(Photo photo)
        {
            int wynik=-1;
            int index=photos.indexOf(photo);
            if (index<0) return -2;
            else
            {

                wynik=c_Opcje.wycieczkiOpcje.skasujWycieczke(photo.wycieczka);
                c_Opcje.wycieczkiOpcje.getPhotoList();
                updateAll();
            }

            return wynik;
        }

        public void remove(int index) {
            Photo photo = photos.get(index);
            // The photo is removed by object, so the first equal entry goes, while the
            // notification uses the given index.
            photos.remove(photo);
            if(photo.isChecked()) {
                checkedPhotos.remove(photo);
            }
            notifyItemRemoved(index);
        }

        /**
         * Unchecks each flagged photo and redraws only those rows, then empties the mirror list in
         * one step.
         */
        public void clearCheckedPhotos() {
            int index = 0;
            for(Photo photo : photos) {
                if(photo.isChecked()) {
                    photo.setChecked(false);
                    notifyItemChanged(index);
                }
                index++;
            }
            checkedPhotos.clear();
        }



        public Photo[] getCheckedPhotos() {
            // Returns a new array in the order the photos were checked.
            return checkedPhotos.toArray(new Photo[checkedPhotos.size()]);
        }
    }



    /**
     * Called when an item is clicked anywhere except its check box.
     */
    public interface OnPhotoClickedListener {
        public void onPhotoClicked(Photo photo);
    }

    /**
     * Called after a photo's checked flag and the checked list have both been updated.
     */
    public interface OnPhotoCheckedChangedListener {
        public void onPhotoCheckedChanged(Photo photo);
    }
}
