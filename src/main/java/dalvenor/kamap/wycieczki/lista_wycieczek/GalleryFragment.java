/*
 * Shows the host GalleryActivity's photo list in a RecyclerView, either as a detailed list or as a
 * three-column grid, and turns menu choices into sorting, clearing checks, or deleting the checked
 * photos after a confirmation dialog. The photo list comes from the activity in onCreateView and
 * is handed to whichever GalleryBinder adapter the current GalleryMode selects. Each mode change
 * builds a new adapter, layout manager and divider. The chosen mode lives in the activity's
 * private preferences: it is read before the first layout and written on every pause. Photo clicks
 * and the home button go back to the activity through the two callback interfaces set in onAttach.
 */
package dalvenor.kamap.wycieczki.lista_wycieczek;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import dalvenor.kamap.spolecznosciowe.GridDividerDecoration;
import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

public class GalleryFragment extends Fragment implements
        GalleryBinder.OnPhotoCheckedChangedListener, GalleryBinder.OnPhotoClickedListener {
    /**
     * Preference key under which savePreferences stores the GalleryMode constant name and
     * restorePreferences reads it back.
     */
    public static final String GALLERY_MODE_KEY = "dalvenor.kamap.wycieczki.lista_wycieczek:GalleryMode";

    /**
     * Reference returned by the host's getPhotos; it is handed to each adapter built in
     * setGalleryLayout.
     */
    private List<Photo> photos;
    private ActionBar actionBar;
    private PhotoClickCallback photoClickCallback;
    private DetachCallback detachCallback;
    private Menu menu;
    private RecyclerView galleryRecyclerView;
    /**
     * Kept so setGalleryLayout can remove the previous divider before adding the new one; without
     * that, each mode switch would stack another divider.
     */
    private RecyclerView.ItemDecoration decoration;
    /**
     * Replaced on every layout change, so code that works with the adapter must read this field
     * again after a mode switch.
     */
    private GalleryBinder.GalleryAdapter galleryAdapter;
    private RecyclerView.LayoutManager galleryLayoutManager;
    /**
     * Null until restorePreferences runs in onCreateView; setGalleryLayout switches on it, so that
     * call order matters.
     */
    private GalleryMode galleryMode;

    /**
     * Both callbacks point to the same host, which must be a GalleryActivity implementing both
     * interfaces. With any other host the cast fails and both fields stay null.
     */
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        try {
            detachCallback = (GalleryActivity) activity;
            photoClickCallback = (GalleryActivity) activity;
        }catch(ClassCastException e){
            // Activity is not a GalleryActivity.
        }
    }

    /**
     * Registers the fragment for option-menu callbacks, so that onCreateOptionsMenu and
     * onOptionsItemSelected are called.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Casts the host to GalleryActivity, so this fragment only works inside one.
        photos = ((GalleryActivity)getActivity()).getPhotos();
        View view = inflater.inflate(R.layout.g_gallery_fragment, container, false);

        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        galleryRecyclerView = view.findViewById(R.id.galleryRecyclerView);
        // Item changes do not resize the RecyclerView itself, which lets it skip a full relayout
        // on adapter updates.
        galleryRecyclerView.setHasFixedSize(true);
        galleryRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The saved mode must be loaded before setGalleryLayout, which switches on galleryMode and
        // would fail on null.
        restorePreferences();
        setGalleryLayout();

        return view;
    }

    /**
     * Clearing first drops items added by the activity or other fragments, so only this menu
     * shows; its ids are the ones onOptionsItemSelected handles.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        menu.clear();
        inflater.inflate(R.menu.menu_wycieczki_lista, menu);
        setGalleryModeIcon();

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Saving on each pause keeps the mode across restarts, because restorePreferences runs again
     * in the next onCreateView.
     */
    @Override
    public void onPause(){
        super.onPause();

        savePreferences();
    }

    /**
     * Returns true for the five handled ids, including the toolbar home arrow; any other id goes
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                onHomeClicked();
                break;

            case R.id.gallerySortName:
                onSortName();
                break;

            case R.id.gallerySortDistance:
                onSortDistance();
                break;

            case R.id.galleryClearChecked:
                onClearCheckedClicked();
                break;

            case R.id.galleryDeleteMultiple:
                onDeleteClicked();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Leaves closing the gallery to the host through onDismiss.
     */
    private void onHomeClicked(){
        detachCallback.onDismiss();
    }

    /**
     * Collects the checked photos from the adapter; an empty selection shows a toast and the
     * callback is not called.
     */
    private void onApplyClicked(){
        List<Photo> selectedPhotos = Arrays.asList(galleryAdapter.getCheckedPhotos());

        if(selectedPhotos.isEmpty()){
            Toast.makeText(getActivity(), "Nie wybrano wycieczek", Toast.LENGTH_LONG).show();
        }else {
            detachCallback.onApply(selectedPhotos);
        }
    }

    private void onFindClicked(){

    }

    private void onSortClicked() {

    }

    /**
     * Rebuilds the layout only when the mode actually changes, so repeated taps do not recreate
     * the adapter.
     */
    private void onSetViewListClicked(){
        if (galleryMode != GalleryMode.LINEAR) {
            galleryMode = GalleryMode.LINEAR;
            setGalleryModeIcon();
            setGalleryLayout();
        }
    }

    /**
     * Same guard as the list variant, here for the three-column grid.
     */
    private void onSetViewGridClicked(){
        if (galleryMode != GalleryMode.GRID){
            galleryMode = GalleryMode.GRID;
            setGalleryModeIcon();
            setGalleryLayout();
        }
    }

    /**
     * The sorting itself is done by c_Opcje.wycieczkiOpcje; updateAll then refreshes the rows of
     * the current adapter. onSortName works the same way.
     */
    private void onSortDistance() {
        c_Opcje.wycieczkiOpcje.sortuj_po_odleglosci();
        galleryAdapter.updateAll();
    }

    private void onSortName() {
        c_Opcje.wycieczkiOpcje.sortuj_po_nazwie();
        galleryAdapter.updateAll();
    }

    private void onClearCheckedClicked(){
        galleryAdapter.clearCheckedPhotos();
    }

    /**
     * Asks for confirmation before deleting the checked photos; with none checked it only shows a
     * toast. The dialog is not cancelable, so it closes only through its two buttons or the back
     * key.
     */
    private void onDeleteClicked() {

        // tworzenie okna dialogowego
        final Photo[] checkedPhotos = galleryAdapter.getCheckedPhotos();
        // The array and count are final so that the OK handler below can use them.
        final int checkedPhotosCount = checkedPhotos.length;

        if (checkedPhotosCount <= 0){
            Toast.makeText(
                    getActivity(),
                    getString(R.string.no_photos_selected, checkedPhotosCount),
                    Toast.LENGTH_LONG)
                    .show();
        }else{
            final Dialog dialog = new Dialog(getActivity(), R.style.KZAlertDialogTheme);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
            // The content must be set before the findViewById calls below, which look up views in
            // dialog_2b.
            dialog.setContentView(R.layout.dialog_2b);
            dialog.setCancelable(false);
            LinearLayout LinearLayout_temat = dialog.findViewById(R.id.LinearLayout_temat);
            TextView TextView_temat = dialog.findViewById(R.id.TextView_temat);
            TextView_temat.setText(R.string.wycieczki_lista_usun_potwierdzenie_tytul);
            TextView TextView_wiadomosc = dialog.findViewById(R.id.TextView_wiadomosc);
            TextView_wiadomosc.setText(getString(R.string.wycieczki_lista_usun_potwierdzenie_tekst, checkedPhotosCount));
            ImageView img = dialog.findViewById(R.id.ImageView_icon);

            Button button_left = dialog.findViewById(R.id.button_left);
            button_left.setText(R.string.ok);
            button_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes one photo at a time through the adapter, and a result other than 1
                    // from skasujWycieczke stops the loop. Example: three photos are checked and
                    // the second returns -1; one was deleted, so the error toast reports 1 of 3. A
                    // final 1 shows the success toast, and any value other than 1 or -1 shows no
                    // toast.
                    int iloscSkasowanych = 0;
                    try {
                        int wynik_kasowania = 1;

                        for(Photo checkedPhoto : checkedPhotos){
                            wynik_kasowania = galleryAdapter.skasujWycieczke(checkedPhoto);

                            if (wynik_kasowania != 1)
                                break;

                            iloscSkasowanych++;
                        }

                        if (wynik_kasowania == 1)
                            Toast.makeText(GalleryFragment.this.getActivity(), getString(R.string.wycieczki_lista_usun_potwierdzenie_usuniecia,
                                    iloscSkasowanych, checkedPhotosCount),
                                    Toast.LENGTH_LONG)
                                    .show();
                        else if (wynik_kasowania == -1)
                            Toast.makeText(GalleryFragment.this.getActivity(), getString(R.string.wycieczki_lista_usun_potwierdzenie_blad_kasowania_wybranej, iloscSkasowanych, checkedPhotosCount),
                                    Toast.LENGTH_LONG)
                                    .show();

                        dialog.cancel();
                    }catch (Throwable e){
                        Toast.makeText(GalleryFragment.this.getActivity(), getString(R.string.wycieczki_lista_usun_potwierdzenie_blad_kasowania_wybranej, iloscSkasowanych, checkedPhotosCount),
                                Toast.LENGTH_LONG)
                                .show();
                        dialog.cancel();
                    }
                }
            });

            Button button_right = dialog.findViewById(R.id.button_right);
            button_right.setText(R.string.cancel);
            button_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            // Back has to cancel the dialog here because setCancelable(false) makes the dialog
            // ignore it; returning false leaves the key event unconsumed.
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_BACK){ //hardware back button.
                        dialog.cancel();
                    }
                    return false;
                }
            });
            dialog.show();
            // The icon view of the dialog_2b layout is hidden, so this dialog shows no icon.
            img.setVisibility(View.GONE);

        }
    }

    @Override
    public void onPhotoCheckedChanged(Photo photo) {
        galleryAdapter.getCheckedPhotosCount();
    }

    /**
     * Passes the photo's position in the current adapter to the host, not the photo itself;
     * setUserVisibleHint(false) marks this fragment as not visible to the user.
     */
    @Override
    public void onPhotoClicked(Photo photo) {
        setUserVisibleHint(false);
        photoClickCallback.onPhotoClick(galleryAdapter.indexOf(photo));
    }

    /**
     * Lets the host write an edited photo back into the adapter at the given position.
     */
    public void onPhotoEdit(int position, Photo photo){
        galleryAdapter.update(position, photo);
    }

    /**
     * Removes the photo from the adapter, then pops the activity's top back-stack entry.
     */
    public void onPhotoDelete(Photo photo){
        galleryAdapter.remove(photo);
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Builds a fresh decoration, adapter and layout manager for galleryMode and attaches them. The
     * old decoration is removed first, so dividers never accumulate. The default label shares the
     * LINEAR branch.
     */
    private void setGalleryLayout(){
        Activity parentActivity = getActivity();

        galleryRecyclerView.removeItemDecoration(decoration);

        switch (galleryMode){
            default:
            case LINEAR:
                // Orientation 1 is vertical, so a divider is drawn between list rows.
                decoration = new DividerItemDecoration(parentActivity, 1);
                galleryAdapter = new GalleryBinder.DetailsGalleryAdapter(parentActivity, photos);
                galleryLayoutManager = new LinearLayoutManager(parentActivity);
                break;
            case GRID:
                decoration = new GridDividerDecoration(parentActivity);
                galleryAdapter = new GalleryBinder.BasicGalleryAdapter(parentActivity, photos);
                // Three photos per row in grid mode.
                galleryLayoutManager = new GridLayoutManager(parentActivity, 3);
                break;
        }

        // Listeners have to be set on every new adapter, since the previous adapter is replaced
        // along with its listeners.
        galleryAdapter.setOnPhotoCheckedChangedListener(this);
        galleryAdapter.setOnPhotoClickedListener(this);
        galleryRecyclerView.addItemDecoration(decoration);
        galleryRecyclerView.setLayoutManager(galleryLayoutManager);
        galleryRecyclerView.setAdapter(galleryAdapter);
    }

    private void setGalleryModeIcon(){
        // No icon is set for either mode.
        switch(galleryMode){
            case LINEAR:
                break;
            case GRID:
                break;
        }
    }

    /**
     * getPreferences(0) opens this activity's private preferences. Without a stored value the mode
     * defaults to LINEAR. A stored string must match a GalleryMode name, which savePreferences
     * ensures by writing name().
     */
    private void restorePreferences(){
        SharedPreferences sharedPreferences = getActivity()
                .getPreferences(0);

        String galleryModeName = sharedPreferences
                .getString(GALLERY_MODE_KEY, GalleryMode.LINEAR.name());

        galleryMode = GalleryMode.valueOf(galleryModeName);
    }

    /**
     * apply() writes asynchronously, so onPause does not wait for the disk.
     */
    private void savePreferences(){
        SharedPreferences sharedPreferences = getActivity().getPreferences(0);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(GALLERY_MODE_KEY, galleryMode.name());
        editor.apply();
    }

    /**
     * Saved in preferences by constant name, so renaming a constant makes earlier saved values
     * fail in valueOf.
     */
    public enum GalleryMode{
        LINEAR, GRID
    }

    /**
     * Implemented by the host; it receives the position from the adapter's indexOf, not a Photo.
     */
    public interface PhotoClickCallback{
        void onPhotoClick(int position);
    }

    /**
     * Implemented by the host: onApply gets a non-empty list of checked photos, and onDismiss is
     * sent when the home button is pressed.
     */
    public interface DetachCallback{
        void onApply(List<Photo> selectedPhotos);
        void onDismiss();
    }
}
