/*
 * Lists the photos held by the hosting GalleryActivity in a RecyclerView, either as a vertical
 * list with dividers or as a three-column grid, and lets the user check photos to hand back,
 * delete several at once, or open one. The chosen mode is read from the activity's private
 * preferences when the view is created and written back on pause. setGalleryLayout rebuilds the
 * adapter, layout manager and decoration whenever the mode changes. The activity receives apply,
 * dismiss and photo-click events through DetachCallback and PhotoClickCallback, while
 * PhotoContainerFragment reports single-photo edits and deletes back here so the adapter can be
 * updated.
 */
package dalvenor.kamap.spolecznosciowe.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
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

import android.support.v7.widget.DividerItemDecoration;
import dalvenor.kamap.spolecznosciowe.GalleryBinder;
import dalvenor.kamap.spolecznosciowe.GridDividerDecoration;
import dalvenor.kamap.spolecznosciowe.Photo;
import dalvenor.kamap_pro.R;

public class GalleryFragment extends Fragment implements 
	GalleryBinder.OnPhotoCheckedChangedListener,
	GalleryBinder.OnPhotoClickedListener,  
	PhotoContainerFragment.PhotoEditCallback,
	PhotoContainerFragment.PhotoDeleteCallback {

	/**
	 * Preference key under which the mode's enum name is stored; GalleryMode.valueOf throws
	 * IllegalArgumentException for a stored name with no matching constant, so renaming a constant
	 * affects values saved earlier.
	 */
	public static final String GALLERY_MODE_KEY = "dalvenor.kamap.spolecznosciowe:GalleryMode";
	/**
	 * The activity's photo list, passed to each adapter built in setGalleryLayout.
	 */
	private List<Photo> photos;
	/**
	 * Kept from onCreateOptionsMenu so setGalleryModeIcon can change the view-mode icon later; it
	 * is null until the options menu is first created.
	 */
	private Menu menu;
	/**
	 * Set by restorePreferences before the first layout; setGalleryLayout and setGalleryModeIcon
	 * switch on it, and a Java switch on a null enum throws NullPointerException.
	 */
	private GalleryMode galleryMode;
	private ActionBar actionBar;
	private RecyclerView galleryRecyclerView;
	private GalleryBinder.GalleryAdapter galleryAdapter;
	private RecyclerView.LayoutManager galleryLayoutManager;
	/**
	 * Current divider decoration, remembered so the next setGalleryLayout call can remove it
	 * before adding the one for the new mode; without that, dividers of both modes would stack.
	 */
	private RecyclerView.ItemDecoration decoration;
	private DetachCallback detachCallback;
	private PhotoClickCallback photoClickCallback;
	
	public enum GalleryMode {
		LINEAR, GRID
	}
	
	/**
	 * Implemented by the host activity: onApply receives the checked photos when at least one is
	 * checked, and onDismiss is called from the home button.
	 */
	public interface DetachCallback {
		public void onApply(List<Photo> checkedPhotos);
		public void onDismiss();
	}
	
	/**
	 * Receives the clicked photo's index in the current adapter so the host can open it.
	 */
	public interface PhotoClickCallback {
		public void onPhotoClick(int position);
	}

	/**
	 * Both callbacks end up as the same object, the host cast to GalleryActivity; if the cast
	 * fails the exception is caught and both stay null.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			detachCallback = (GalleryActivity) activity;
			photoClickCallback = (GalleryActivity) activity;
		} catch (ClassCastException e) {
		}
	}

	/**
	 * Registers for options-menu callbacks so onCreateOptionsMenu and onOptionsItemSelected are
	 * invoked for this fragment.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list is fetched again on every view creation, so a rebuilt view works with whatever
		// list the activity holds at that moment.
		photos = ((GalleryActivity) getActivity()).getPhotos();
		View view = inflater.inflate(R.layout.g_gallery_fragment, container, false);
		actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		
		galleryRecyclerView = (RecyclerView) view.findViewById(R.id.galleryRecyclerView);
		galleryRecyclerView.setHasFixedSize(true);
		galleryRecyclerView.setItemAnimator(new DefaultItemAnimator());
		
		// The mode must be restored before setGalleryLayout runs, because the layout switch reads
		// galleryMode.
		restorePreferences();
		setGalleryLayout();
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		this.menu = menu;
		// Clearing first drops items already in the menu, so only this fragment's gallery items
		// are shown.
		menu.clear();
		inflater.inflate(R.menu.menu_gallery_main, menu);
		setGalleryModeIcon();
		super.onCreateOptionsMenu(menu, inflater);
	}
		
	@Override
	public void onPause() {
		super.onPause();
		// Saving on every pause persists mode changes made through the list and grid menu items
		// even if the fragment is destroyed afterwards.
		savePreferences();
	}

	/**
	 * Returns true for each item handled here; any other id falls back to the superclass result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onHomeClicked();
			break;
		case R.id.galleryApply:
			onApplyClicked();
			break;
		case R.id.gallerySetViewList:
			onSetViewListClicked();
			break;
		case R.id.gallerySetViewGrid:
			onSetViewGridClicked();
			break;
		case R.id.galleryClearChecked:
			onClearCheckedClicked();
			break;
		case R.id.galleryDeleteMultiple:
			onDeleteClicked();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	private void onHomeClicked(){
		detachCallback.onDismiss();
	}
	
	private void onApplyClicked(){
		// The checked array is wrapped as a fixed-size list, which is what onApply receives; an
		// empty selection only shows a toast and nothing is passed on.
		List<Photo> selectedPhotos = Arrays.asList(galleryAdapter.getCheckedPhotos());
		if (selectedPhotos.isEmpty()){
			Toast.makeText(getActivity(), R.string.no_photos_selected, Toast.LENGTH_LONG).show();
		}
		else {
			detachCallback.onApply(selectedPhotos);
		}
	}
	
	private void onFindClicked() {
		
	}
	
	private void onSortClicked() {
		
	}

	private void onSetViewListClicked() {
		// Choosing the mode already shown does nothing, so the adapter is not rebuilt needlessly.
		if (galleryMode != GalleryMode.LINEAR) {
			galleryMode = GalleryMode.LINEAR;
			setGalleryModeIcon();
			setGalleryLayout();
		}
	}
	
	private void onSetViewGridClicked() {
		if (galleryMode != GalleryMode.GRID) {
			galleryMode = GalleryMode.GRID;
			setGalleryModeIcon();
			setGalleryLayout();
		}
	}		
	
	private void onClearCheckedClicked() {
		galleryAdapter.clearCheckedPhotos();
	}
	
	private void onDeleteClicked() {
		// Snapshot of the checked photos taken before the dialog opens; the OK handler works on
		// exactly this array.
		final Photo[] checkedPhotos = galleryAdapter.getCheckedPhotos();
		final int length = checkedPhotos.length;
		if (length <= 0) {
			Toast.makeText(getActivity(), getString(R.string.no_photos_selected, length), Toast.LENGTH_LONG).show();
		}
		else {
			// Confirmation dialog built from the dialog_2b layout; because it is not cancelable,
			// it closes only through its two buttons or the back key handled below.
			final Dialog dialog = new Dialog(getActivity(), R.style.KZAlertDialogTheme);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
			dialog.setContentView(R.layout.dialog_2b);
			dialog.setCancelable(false);

			LinearLayout layout = (LinearLayout)dialog.findViewById(R.id.LinearLayout_temat);
			TextView TextView_temat = (TextView)dialog.findViewById(R.id.TextView_temat);
			TextView_temat.setText(R.string.multi_delete_file);
			TextView TextView_wiadomosc = (TextView)dialog.findViewById(R.id.TextView_wiadomosc);

			TextView_wiadomosc.setText(getString(R.string.multi_delete_confirm,length));
			ImageView img = (ImageView)dialog.findViewById(R.id.ImageView_icon);

			Button button_left = (Button)dialog.findViewById(R.id.button_left);
			button_left.setText(R.string.ok);
			button_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						int count = 0;
						// Each photo is removed from the adapter whether or not deleting its file
						// succeeds, and count tallies only successful deletions, so 3 checked
						// photos with one failed delete report 2 of 3.
						for (Photo photo : checkedPhotos){
							galleryAdapter.remove(photo);
							if (photo.delete()) {
								count++;
							}
						}
						Toast.makeText(getActivity(), getString(R.string.multi_photo_delete_successful, count, length), Toast.LENGTH_LONG).show();
						dialog.cancel();
					} catch (Throwable e) {
						
					}
				}
			});

			Button button_right = (Button)dialog.findViewById(R.id.button_right);
			button_right.setText(R.string.cancel);
			button_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel() ;
				}
			});

			// Since the dialog is not cancelable, the back key is caught here to cancel it;
			// returning false leaves the event unconsumed.
			dialog.setOnKeyListener(new Dialog.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode==KeyEvent.KEYCODE_BACK){
						dialog.cancel() ;
						return false;
					}	
					return false;
				}

			});
			dialog.show();

			// The icon view of the shared dialog layout is hidden because this confirmation shows
			// no icon.
			img.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onPhotoCheckedChanged(Photo photo) {
		galleryAdapter.getCheckedPhotosCount();
	}

	@Override
	public void onPhotoClicked(Photo photo) {
		// Marks the gallery as not visible to the user before the host switches to the
		// single-photo view; the position passed on is the photo's index in the current adapter.
		setUserVisibleHint(false);
		photoClickCallback.onPhotoClick(galleryAdapter.indexOf(photo));
	}

	/**
	 * Called by PhotoContainerFragment after an edit, with the index it used in the activity's
	 * photo list.
	 */
	@Override
	public void onPhotoEdit(int position, Photo photo) {
		galleryAdapter.update(position, photo);
	}

	@Override
	public void onPhotoDelete(Photo photo) {
		galleryAdapter.remove(photo);
		// Pops the top back-stack entry, returning from the single-photo view that reported the
		// delete.
		getActivity().getSupportFragmentManager().popBackStack();
	}
	
	/**
	 * LINEAR pairs a vertical divider, a details adapter and a linear layout manager; GRID pairs a
	 * grid divider, a basic adapter and a three-column grid. Each call creates a fresh adapter
	 * over photos and registers this fragment again as its checked and clicked listener, so the
	 * fields always match what the RecyclerView shows.
	 */
	private void setGalleryLayout() {
		Activity parentActivity = getActivity();
		galleryRecyclerView.removeItemDecoration(decoration);
		switch (galleryMode) {
		case LINEAR:
			decoration = new DividerItemDecoration(parentActivity, LinearLayoutManager.VERTICAL);
			galleryAdapter = new GalleryBinder.DetailsGalleryAdapter(parentActivity, photos);
			galleryLayoutManager = new LinearLayoutManager(parentActivity);
			break;
		case GRID:
			decoration = new GridDividerDecoration(parentActivity);
			galleryAdapter = new GalleryBinder.BasicGalleryAdapter(parentActivity, photos);
			galleryLayoutManager = new GridLayoutManager(parentActivity, 3);
			break;
		}
		galleryAdapter.setOnPhotoCheckedChangedListener(this);
		galleryAdapter.setOnPhotoClickedListener(this);
		galleryRecyclerView.addItemDecoration(decoration);
		galleryRecyclerView.setLayoutManager(galleryLayoutManager);
		galleryRecyclerView.setAdapter(galleryAdapter);
	}
	
	/**
	 * Puts the current mode's icon on the gallerySetView item; menu must already have been set by
	 * onCreateOptionsMenu.
	 */
	private void setGalleryModeIcon() {
		switch (galleryMode) {
		case LINEAR:
			menu.findItem(R.id.gallerySetView).setIcon(R.drawable.list);
			break;
		case GRID:
			menu.findItem(R.id.gallerySetView).setIcon(R.drawable.module);
			break;
		}
	}
	
    /**
     * Reads the mode from the activity's private preferences, defaulting to LINEAR when nothing
     * has been saved yet.
     */
    private void restorePreferences() {
        SharedPreferences sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        String galleryModeName = sharedPreferences.getString(GALLERY_MODE_KEY, GalleryMode.LINEAR.name());
        galleryMode = GalleryMode.valueOf(galleryModeName);
    }
    
    private void savePreferences() {         
        SharedPreferences sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(GALLERY_MODE_KEY, galleryMode.name());
        editor.apply();
    }
}
