package dalvenor.kamap.spolecznosciowe.gallery;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import dalvenor.kamap.spolecznosciowe.Photo;
import dalvenor.kamap.spolecznosciowe.PhotoSaveDialogFragment;
import dalvenor.kamap_pro.R;

public class PhotoContainerFragment extends Fragment implements 
	PhotoSaveDialogFragment.OnSaveDialogClickListener, 
	View.OnClickListener {
	
	/**
	 * Saved-state key for the current index, written in onSaveInstanceState and read in onCreate
	 * so a recreated fragment reopens the same photo.
	 */
	public static final String POSITION_KEY = "dalvenor.kamap.spolecznosciowe:Position";
	/**
	 * Fragment-manager tag under which the edit dialog is shown.
	 */
	public static final String PHOTO_EDIT_KEY = "dalvenor.kamap.spolecznosciowe:PhotoEdit";
	/**
	 * Kept equal to photos.get(position): every place that changes position or replaces that list
	 * entry also reassigns it.
	 */
	private Photo photo;
	private List<Photo> photos;
	private ActionBar actionBar;
	private WebView photoWebView;
	private ProgressBar progressBar;
	private PhotoSaveDialogFragment dialog;
	private DetachCallback detachCallback;
	private PhotoEditCallback photoEditCallback;
	private PhotoDeleteCallback photoDeleteCallback;
	/**
	 * Index into photos, held between 0 and photos.size() - 1 by the navigation guards.
	 */
	private int position;
	private Button previousButton;
	private Button nextButton;	
	
	public interface DetachCallback {
		public void onDetach();
	}
	
	public interface PhotoEditCallback {
		public void onPhotoEdit(int position, Photo photo);
	}

	public interface PhotoDeleteCallback {
		public void onPhotoDelete(Photo photo);
	}
	
	/**
	 * findFragmentByTag returns null when no gallery fragment is present, and casting null
	 * succeeds, so both gallery callbacks are then null and the delete path falls back to updating
	 * the list itself.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Fragment galleryFragment = getActivity().getSupportFragmentManager().findFragmentByTag("GalleryFragment");
		try {
			detachCallback = (GalleryActivity) activity;
			photoEditCallback = (GalleryFragment) galleryFragment;
			photoDeleteCallback = (GalleryFragment) galleryFragment;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Saved state wins over the arguments, so after recreation the last viewed photo is shown
		// rather than the one first opened.
		if (savedInstanceState != null) {
			position = savedInstanceState.getInt(POSITION_KEY, 0);
		}
		else {
			// The arguments must be set by whoever creates this fragment; the int under "Photo" is
			// the starting index, defaulting to 0.
			position = getArguments().getInt("Photo", 0);
		}
		
	}
  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		photos = ((GalleryActivity) getActivity()).getPhotos();
		View view = inflater.inflate(R.layout.g_photo_container_fragment, container, false);
		actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		// position must be a valid index here; an empty list or an out-of-range value makes get
		// throw.
		photo = photos.get(position);
		setActionBarHeaders();

		CookieManager.getInstance();  
		previousButton = (Button) view.findViewById(R.id.previousButton);
		nextButton = (Button) view.findViewById(R.id.nextButton);
		progressBar = (ProgressBar)view.findViewById(R.id.progress);
		photoWebView = (WebView) view.findViewById(R.id.photoWebView);
		photoWebView.setWebViewClient(webViewClient);
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);		
		
		WebSettings webSettings = photoWebView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAllowFileAccess(true);
		// The initial scale is given in percent, so the page starts at 10 percent.
		photoWebView.setInitialScale(10);
		
		setPhoto();
		return view;		
	}
	
	/**
	 * When a page finishes loading, the progress bar is hidden and the WebView made visible.
	 */
	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
	        super.onPageFinished(view, url);
	        progressBar.setVisibility(View.GONE);
	        photoWebView.setVisibility(View.VISIBLE);
	    }
	};
	
	private void showDelayedProgressBar(){		
		Handler handler = new Handler();
	    handler.postDelayed(new Runnable() {
	         @Override
	         public void run() {
	        	 progressBar.setVisibility(View.VISIBLE);
	         }
	    }, 5); // 5-millisecond delay
	}
	
	/**
	 * Both buttons are enabled first and then disabled at the ends: with three photos, position 0
	 * disables previous and position 2 disables next, and a single photo disables both.
	 */
	private void setPhoto() {
		previousButton.setEnabled(true);
		nextButton.setEnabled(true);
		if (position <= 0) {
			previousButton.setEnabled(false);
		}
		if (position >= photos.size() - 1) {
			nextButton.setEnabled(false);
		}
		photoWebView.loadUrl("file://" + photo.getAbsolutePath());
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(POSITION_KEY, position);
	    super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing replaces the gallery's menu items with the single-photo ones.
		menu.clear();
		inflater.inflate(R.menu.menu_gallery_item, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.previousButton:
			onPreviousButtonClicked();
			break;
		case R.id.nextButton:
			onNextButtonClicked();
			break;
		}	
	}
	
	private void onPreviousButtonClicked() {
		// The bounds check repeats what the disabled button enforces and keeps position inside the
		// list.
		if (position > 0) {
			position--;
			photo = photos.get(position);
			setPhoto();
			setActionBarHeaders();
		}
	}
	
	private void onNextButtonClicked() {
		if (position < photos.size() - 1) {
			position++;
			photo = photos.get(position);
			setPhoto();
			setActionBarHeaders();
		}
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onHomeClicked();
			break;
		case R.id.galleryInfo:
			showDetailsDialog();
			break;
		case R.id.galleryEdit:
			showEditDialog();
			break;
		case R.id.galleryDeleteSingle:
			showDeleteDialog();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	private void onHomeClicked() {
		detachCallback.onDetach();
	}
	
	/**
	 * Fills the details layout from the current photo; coordinates are read as a two-element array
	 * and printed with seven decimals in the default locale, so the decimal separator follows the
	 * device settings.
	 */
	private void showDetailsDialog() {
		View view = View.inflate(getActivity(), R.layout.gallery_item_details, null);
		TextView nameTextView = (TextView) view.findViewById(R.id.galleryItemName);
		TextView dateModifiedTextView = (TextView) view.findViewById(R.id.galleryItemDateModified);
		TextView sizeTextView = (TextView) view.findViewById(R.id.galleryItemSize);
		TextView descriptionTextView = (TextView) view.findViewById(R.id.galleryItemDescription);
		TextView coordinatesTextView = (TextView) view.findViewById(R.id.galleryItemCoordinates);
		nameTextView.setText(photo.getNameWithoutExtension());
		dateModifiedTextView.setText(getFileDate());
		sizeTextView.setText(getFileSize());
		descriptionTextView.setText(photo.getDescription());
		double[] coordinates = photo.getCoordinates();
		coordinatesTextView.setText(String.format("(%.7f, %.7f)", coordinates[0], coordinates[1]));
		new AlertDialog.Builder(getActivity())
			.setView(view)
			.setPositiveButton(R.string.ok, null)
			.show();
	}
	
	/**
	 * This fragment is the dialog's listener, so a save lands in onOkDialogClick and a cancel in
	 * onCancelDialogClick.
	 */
	private void showEditDialog() {
		dialog = PhotoSaveDialogFragment.newInstance(photo); 
		dialog.setOnSaveDialogClickListener(this);
		dialog.show(getActivity().getSupportFragmentManager(), PHOTO_EDIT_KEY);
	}
	
	private void showDeleteDialog() {
		new AlertDialog.Builder(getActivity())
			.setMessage(String.format(getString(R.string.delete_confirm), photo.getNameWithoutExtension()))
			.setTitle(getString(R.string.delete_file))
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The file is deleted first, and the gallery is told only on success; with no
					// gallery fragment, the photo is dropped from the shared list and the activity
					// is finished instead.
					if (photo.delete()) {
						Toast.makeText(getActivity(), R.string.photo_delete_successful, Toast.LENGTH_LONG).show();
						if (photoDeleteCallback != null) {
							photoDeleteCallback.onPhotoDelete(photo);
						}
						else {
							photos.remove(photo);
							getActivity().finish();
						}
					}
					else {
						Toast.makeText(getActivity(), R.string.photo_delete_error, Toast.LENGTH_LONG).show();
					}
				}
			})
			.setNegativeButton(getString(R.string.cancel), null)
			.show();
	}

	@Override
	public void onOkDialogClick(Photo newPhoto) {
		// Replaces the entry in the activity's list before notifying the gallery, so the list, the
		// current photo and the gallery adapter all use the same position.
		photos.set(position, newPhoto);	
		photo = newPhoto;
		setActionBarHeaders();
		if (photoEditCallback != null) {
			photoEditCallback.onPhotoEdit(position, photo);
		}
		Toast.makeText(getActivity(), R.string.photo_edit_success, Toast.LENGTH_LONG).show();
	}
	
	@Override 
	public void onCancelDialogClick(Photo currentPhoto) {
	}
	
	/**
	 * Title is the name without extension; the subtitle joins the date and the size with an en
	 * dash, for example the date followed by " – 1.5 KB".
	 */
	private void setActionBarHeaders() {
		String title = photo.getNameWithoutExtension();
		actionBar.setTitle(title);
		String subtitle = getFileDate() + " \u2013 " + getFileSize();
		actionBar.setSubtitle(subtitle);
	}
	
	/**
	 * Divides the byte count by 1024 for KB, and again for MB once it reaches 1024 KB, printing at
	 * most two decimals in the default locale: 1536 bytes gives "1.5 KB", and 3145728 bytes gives
	 * 3072 KB and so "3 MB".
	 */
	private String getFileSize() {
		DecimalFormat decimalFormat = new DecimalFormat("#.##");
		double sizeKb = (double) photo.length() / 1024;
		if (sizeKb >= 1024) {
			return decimalFormat.format(sizeKb / 1024) + " MB";
		}
		else {
			return decimalFormat.format(sizeKb) + " KB";
		}
	}
	
	/**
	 * Formats the last-modified time, boxed as epoch milliseconds, as day.month.year hours:minutes
	 * in the default locale.
	 */
	private String getFileDate() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
		return dateFormat.format(photo.lastModified());
	}
}
