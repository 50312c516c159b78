/*
 * Runs the camera capture flow for a host activity. startCamera picks a timestamped target path
 * and launches the system camera. The activity passes the result to onActivityResult, which builds
 * a Photo with coordinates and shows a save dialog. Confirming that dialog reports success and
 * announces the file to the media scanner and the app's gallery list. The target path is the state
 * carried between launch and result, so the activity must forward its save and restore callbacks
 * here. The context is cast to Activity and AppCompatActivity, so it must be an AppCompatActivity.
 */
package dalvenor.kamap.spolecznosciowe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import dalvenor.kamap_pro.R;
import dalvenor.kamap_pro.c_Opcje;

//Moduł aparatu
public class CameraModule implements PhotoSaveDialogFragment.OnSaveDialogClickListener
{
	public static final int REQUEST_TAKE_PHOTO = 10;

	public static final String PHOTO_PATH_KEY = Constant.PACKAGE_KEY + ":PhotoPath";
	public static final String PHOTO_SAVE_KEY = Constant.PACKAGE_KEY + ":PhotoSave";

	private Context context;
	private PhotoSaveDialogFragment dialog;

	/**
	 * Set just before the camera launches and read when its result arrives.
	 */
	private String capturedPhotoPath = null;

	public CameraModule (Context context)
	{
		this.context = context;
	}

	public void startCamera()
	{
		PackageManager pm = context.getPackageManager();

		// Devices without a camera get a message instead of an intent.
		if(!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA))
			Toast.makeText(context, R.string.camera_info, Toast.LENGTH_LONG).show();
		else
		{
			Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// Only launches when some app can handle image capture.
			if (takePhotoIntent.resolveActivity(pm) != null)
			{
				try
				{
					capturedPhotoPath = createPhotoFile();
				}
				catch (IOException e)
				{
					Toast.makeText(context, R.string.save_photo_error, Toast.LENGTH_LONG).show();
				}

				if (capturedPhotoPath != null)
				{
					// The camera writes the full image to this file rather than returning a
					// thumbnail.
					takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturedPhotoPath)));
					((Activity) context).startActivityForResult(takePhotoIntent, REQUEST_TAKE_PHOTO);
				}
			}
		}
	}

	public void onSaveInstanceState(Bundle bundle)
	{
		// Keeps the target path across activity recreation while the camera app is in front.
		if(capturedPhotoPath != null)
			bundle.putString(PHOTO_PATH_KEY, capturedPhotoPath);
	}

	public void onRestoreInstanceState(Bundle bundle)
	{
		if(bundle.containsKey(PHOTO_PATH_KEY))
			capturedPhotoPath = bundle.getString(PHOTO_PATH_KEY);

		// A save dialog shown before recreation is found again by its tag and re-linked to this
		// instance, so its clicks still reach this module.
		dialog = (PhotoSaveDialogFragment)((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag(PHOTO_SAVE_KEY);

		if(dialog != null)
			dialog.setOnSaveDialogClickListener(CameraModule.this);
	}

	/**
	 * Takes no request code, so the caller must only forward results for REQUEST_TAKE_PHOTO.
	 */
	public void onActivityResult(int resultCode)
	{
		//Sprawdzenie czy zdjęcie zostało zrobione
		if (resultCode == Activity.RESULT_OK)
		{
			//Ustalenie nazwy i opisu
			Photo capturedPhoto = new Photo(capturedPhotoPath);
			capturedPhoto.setDescription("");

			//Ustalenie współrzędnych
			if (c_Opcje.gpsOpcje.gpsUstalonePolozenie() && c_Opcje.gpsOpcje.gpsWlacz)
				capturedPhoto.setCoordinates(new double[]{c_Opcje.gpsOpcje.sz_gpsOpcje, c_Opcje.gpsOpcje.dl_gpsOpcje});
			else
				capturedPhoto.setCoordinates(new double[]{c_Opcje.mapaSzerokosc, c_Opcje.mapaDlugosc});

			//Uruchomienie okna dialogowego
			dialog = PhotoSaveDialogFragment.newInstance(capturedPhoto);
			dialog.setOnSaveDialogClickListener(CameraModule.this);
			dialog.show(((AppCompatActivity)context).getSupportFragmentManager(), PHOTO_SAVE_KEY);
		}
	}

	//Okno dialogowe zatwierdzone
	@Override
	public void onOkDialogClick(Photo newPhoto)
	{
		// The success message appears before the gallery update runs.
		Toast.makeText(context,  R.string.save_photo_success, Toast.LENGTH_LONG).show();
		galleryAddPhoto(newPhoto.getAbsolutePath(), context);
	}

	//Okno dialogowe nie zostało zatwierdzone
	@Override
	public void onCancelDialogClick(Photo currentPhoto) {}

	//Utworzenie pliku zdjęcia
	private String createPhotoFile() throws IOException
	{
		// The name is the local time to the second, followed by ".jpg".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
		String timeStamp = dateFormat.format(Calendar.getInstance().getTime());
		if (!Constant.PHOTO_DIR.exists())
			Constant.PHOTO_DIR.mkdirs();
		return Constant.PHOTO_DIR + File.separator + timeStamp + "." + Constant.PHOTO_EXTENSION;
	}

	private void galleryAddPhoto(String path, Context context)
	{
		try
		{
			// The scan broadcast lets gallery apps index the new file.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			final File f = new File(path);
			final Uri contentUri = Uri.fromFile(f);
			mediaScanIntent.setData(contentUri);
			context.sendBroadcast(mediaScanIntent);

			c_Opcje.galeryOpcje.addPhoto(f);

			final Intent intent = new Intent();
			intent.setAction("com.toxy.LOAD_URL");
			intent.putExtra("url", contentUri.toString());
			context.sendBroadcast(intent);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
}
