/*
 * Lets the user browse photos full screen and returns the chosen ones to the caller. The list is
 * c_Opcje.galeryOpcje.photoList, loaded through getPhotoList when empty, and fragments reach it
 * through getPhotos. On first creation the "GalleryFragmentIndex" extra picks the first screen:
 * GalleryFragment when it is negative or missing, otherwise PhotoContainerFragment at that index.
 * Clicking a photo stacks PhotoContainerFragment over the gallery, and a fragment's detach
 * callback either pops back or finishes. onApply returns the selection with RESULT_OK only when
 * online; back and dismiss report RESULT_CANCELED.
 */
package dalvenor.kamap.spolecznosciowe.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import dalvenor.kamap.spolecznosciowe.InternetUtils;
import dalvenor.kamap.spolecznosciowe.Photo;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class GalleryActivity extends AppCompatActivity
                             implements GalleryFragment.DetachCallback,
                                        GalleryFragment.PhotoClickCallback,
                                        PhotoContainerFragment.DetachCallback {

    public static final String GALLERY_ITEMS_KEY = "dalvenor.kamap.spolecznosciowe:GalleryItems";
    public static final String GALLERY_FRAGMENT_TAG = "GalleryFragment";
    public static final String PHOTO_CONTAINER_FRAGMENT_TAG = "PhotoContainerFragment";
    ActionBar actionBar;
    Fragment galleryFragment;
    Fragment photoContainerFragment;
    /**
     * Holds the same list object as c_Opcje.galeryOpcje.photoList, so changes to either are seen
     * by both.
     */
    private ArrayList<Photo> photos = null;
    /**
     * A single intent is reused for every setResult call.
     */
    private Intent returnIntent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g_gallery_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        resetActionBar();
        // On recreation the fragment manager restores the existing fragments, so only the list is
        // fetched here. Adding a fragment here as well would put a second one in the container.
        if(savedInstanceState != null) {
            if(c_Opcje.galeryOpcje.photoList.isEmpty())
                c_Opcje.galeryOpcje.getPhotoList();
            photos = c_Opcje.galeryOpcje.photoList;
        } else {
            if(c_Opcje.galeryOpcje.photoList.isEmpty())
                c_Opcje.galeryOpcje.getPhotoList();
            photos = c_Opcje.galeryOpcje.photoList;
            // -1 when the extra is absent, which selects the gallery.
            int index = getIntent().getIntExtra("GalleryFragmentIndex", -1);
            if(index < 0)
                setGalleryFragment();
            else
                setPhotoContainerFragment(index, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(GALLERY_ITEMS_KEY, photos);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        resetActionBar();
        // Reports a cancel each time the user presses back.
        setResult(RESULT_CANCELED, returnIntent);
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    private void resetActionBar() {
        // Runs on creation, on back, and before popping the stack, so the screen that follows
        // starts with no title or subtitle.
        actionBar.setTitle(null);
        actionBar.setSubtitle(null);
    }

    private void setGalleryFragment() {
        galleryFragment = new GalleryFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragmentContainer, galleryFragment, GALLERY_FRAGMENT_TAG)
                .commit();
    }

    private void setPhotoContainerFragment(int index, boolean addToBackStack) {
        photoContainerFragment = new PhotoContainerFragment();
        Bundle args = new Bundle();
        args.putInt("Photo", index);
        photoContainerFragment.setArguments(args);
        // The four fade animations cover enter, exit, pop enter and pop exit.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.abc_fade_out)
                .replace(R.id.fragmentContainer, photoContainerFragment, PHOTO_CONTAINER_FRAGMENT_TAG);
        // True when opened by a click in the gallery, so back returns to the gallery. False for
        // the first screen, where back leaves the activity.
        if(addToBackStack)
            transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onApply(List<Photo> selectedPhotos) {
        // When offline, only a hint is shown: the activity stays open and no result is set.
        if(!InternetUtils.isOnline(this))
            InternetUtils.showConnectHint(this);
        else {
            // Copied into an ArrayList because putParcelableArrayListExtra accepts only that type.
            ArrayList<Photo> resultPhotos = new ArrayList<>(selectedPhotos);
            returnIntent.putParcelableArrayListExtra("SelectedPhotos", resultPhotos);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    public void onDismiss() {
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    @Override
    public void onPhotoClick(int position) {
        setPhotoContainerFragment(position, true);
    }

    @Override
    public void onDetach() {
        // A non-zero count means a photo view sits on top of the gallery, so popping returns to
        // the gallery. With an empty stack the detaching fragment is the only screen, so the
        // activity finishes.
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        if(backStackCount > 0) {
            resetActionBar();
            getSupportFragmentManager().popBackStack();
        } else
            finish();
    }
}
