/*
 * Full-screen activity that lists trips as photos, taking its list from the shared
 * c_Opcje.wycieczkiOpcje state and showing it in a GalleryFragment. It responds to the fragment's
 * callbacks. Clicking a photo makes that photo's trip the viewed trip and opens
 * c_act_wycieczki_galeria with request code 1111. If that screen returns with wyjdz set to tak,
 * this activity passes the exit on to its own caller and finishes. Every result it sets carries
 * wyjdz and funkcja extras, so the caller can tell a full exit from a single step back.
 */
package dalvenor.kamap.wycieczki.lista_wycieczek;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import dalvenor.kamap.wycieczki.galeria.c_act_wycieczki_galeria;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class GalleryActivity extends AppCompatActivity
        implements GalleryFragment.DetachCallback, GalleryFragment.PhotoClickCallback {

    public static final String PHOTO_CONTAINER_FRAGMENT_TAG = "PhotoContainerFragment";
    /**
     * Bundle key used when the photo list is written to the saved state.
     */
    public static final String GALLERY_ITEMS_KEY =
            "dalvenor.kamap.wycieczki.lista_wycieczek:GalleryItems";
    public static final String GALLERY_FRAGMENT_TAG = "GalleryFragment";

    /**
     * Points to the same list object as the shared photoList rather than to a copy.
     */
    private ArrayList<Photo> photos = null;

    ActionBar actionBar;
    Fragment galleryFragment;
    Fragment photoContainerFragment;

    /**
     * Shared by onApply and onDismiss, so both return through the same intent object.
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

        // On re-creation the fragment manager brings back the earlier GalleryFragment by itself.
        // Only the photo list is taken here, and it is reloaded only when the shared list is
        // empty.
        if (savedInstanceState!=null) {
            // Restore saved instance state (e.g. after screen rotation)
            if (c_Opcje.wycieczkiOpcje.photoList.isEmpty()) c_Opcje.wycieczkiOpcje.getPhotoList();
            photos = c_Opcje.wycieczkiOpcje.photoList;
        } else {
            // Set up activity for the first time
            c_Opcje.wycieczkiOpcje.getPhotoList();
            photos = c_Opcje.wycieczkiOpcje.photoList;

            // A non-negative index in the starting intent skips adding the gallery fragment; the
            // default of -1 leads to adding it.
            int galleryFragmentIndex = getIntent().getIntExtra(Constant.EXTRA_GALLERY_FRAGMENT_INDEX, -1);

            if(galleryFragmentIndex < 0) {
                // Load static fragments into the Activity
                setGalleryFragment();
            }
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
        // Back goes through wyjdz_cofnij, so the caller receives code 333 with wyjdz set to nie
        // instead of a plain cancel.
        wyjdz_cofnij();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Full exit: result code 1111 with wyjdz set to tak and funkcja set to nic.
     */
    void wyjdz()
    {
        Intent data=new Intent();
        data.putExtra("wyjdz", "tak");
        data.putExtra("funkcja", "nic");
        setResult(1111, data);
        finish();
    }

    /**
     * One step back: result code 333 with wyjdz set to nie.
     */
    void wyjdz_cofnij()
    {
        Intent data=new Intent();
        data.putExtra("wyjdz", "nie");
        data.putExtra("funkcja", "nic");
        setResult(333, data);
        finish();
    }

    public List<Photo> getPhotos() { return photos; }

    private void resetActionBar() {
        actionBar.setTitle(null);
        actionBar.setSubtitle(null);
    }

    /**
     * The tag lets the fragment be found again later; the transaction is not put on the back
     * stack.
     */
    private void setGalleryFragment() {
        galleryFragment = new GalleryFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragmentContainer, galleryFragment, GALLERY_FRAGMENT_TAG)
                .commit();
    }

    @Override
    public void onApply(List<Photo> selectedPhotos) {
        // When offline, only a hint is shown and the activity stays open with the selection kept.
        if (!InternetUtils.isOnline(this)) {
            InternetUtils.showConnectHint(this);
        }
       else
       {
            // Copied into an ArrayList because putParcelableArrayListExtra only accepts that type.
            ArrayList<Photo> resultPhotos = new ArrayList<>(selectedPhotos);

            returnIntent.putParcelableArrayListExtra(Constant.EXTRA_SELECTED_PHOTOS, resultPhotos);
            setResult(RESULT_OK, returnIntent);
            finish();
       }
    }

    @Override
    public void onDismiss() {
        // The later setResult call inside wyjdz_cofnij replaces this one, so the caller sees code
        // 333.
        setResult(RESULT_CANCELED, returnIntent);
        wyjdz_cofnij();
    }

    @Override
    public void onPhotoClick(int position) {
        // position must index into photos. The chosen trip is stored in the shared
        // wycieczkaOgladana field, which the gallery pages read back to build their content.
        c_Opcje.wycieczkiOpcje.wycieczkaOgladana=photos.get(position).wycieczka;
        Intent intent = new Intent(getApplicationContext(), c_act_wycieczki_galeria.class);
        startActivityForResult(intent, 1111);
    }

    public void onDetach() {
        // Pops one fragment when any are on the back stack; otherwise closes the activity.
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackCount > 0) {
            resetActionBar();
            getSupportFragmentManager().popBackStack();
        }
        else
        {
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        try
        {
            // Only results from request 1111 are handled. Any value other than tak leaves this
            // activity open; tak is forwarded with RESULT_FIRST_USER, and funkcja falls back to
            // nic when absent.
            if ((requestCode==1111  )) {
                String wyn=data.getStringExtra("wyjdz");
                if (((wyn!=null) ) && (wyn.compareTo("tak")==0)) {
                    Intent dane=new Intent();
                    dane.putExtra("wyjdz", "tak");
                    
                    String nazwa=data.getStringExtra("funkcja");
                    if (nazwa!=null) dane.putExtra("funkcja", nazwa);
                    else  dane.putExtra("funkcja", "nic");
                    
                    setResult(RESULT_FIRST_USER, dane);
                    finish();

                }
            }
        }
        catch (Throwable e)
        {
            // Any failure here, for example null result data, is treated as a full exit with
            // funkcja set to nic.
            Intent dane=new Intent();
            dane.putExtra("wyjdz", "tak");
            dane.putExtra("funkcja", "nic");
            setResult(RESULT_FIRST_USER, dane);
            finish();
        }
    }

}
