/*
 * Shows a modal dialog for editing one photo's name and description, taking the Photo from its
 * arguments bundle. OK renames the file when the trimmed name has changed and is not empty,
 * picking a free path in Constant.PHOTO_DIR so no existing file is overwritten, then updates the
 * description and hands the resulting Photo to the registered listener. Cancel and the back key
 * hand the unchanged Photo to the listener instead. The host must call
 * setOnSaveDialogClickListener before the buttons are used, and the reference is dropped on
 * detach.
 */
package dalvenor.kamap.spolecznosciowe;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dalvenor.kamap_pro.R;

public class PhotoSaveDialogFragment extends DialogFragment implements DialogInterface.OnClickListener{

    public static final String PHOTO_NAME_KEY = "dalvenor.kamap.spolecznosciowe:PhotoName";

    private Photo currentPhoto;
    private EditText nameEditText;
    private EditText descriptionEditText;
    private OnSaveDialogClickListener listener;

    /**
     * Passes the Photo through the arguments bundle so it is restored along with the fragment;
     * onCreateDialog reads it back under the same key.
     */
    public static PhotoSaveDialogFragment newInstance(Photo photo){
        PhotoSaveDialogFragment dialog = new PhotoSaveDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(PHOTO_NAME_KEY, photo);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        currentPhoto = getArguments().getParcelable(PHOTO_NAME_KEY);
        // With cancelling disabled, touches outside and the default back handling do not close the
        // dialog; the key listener below handles back so the listener is still told about the
        // cancel.
        setCancelable(false);
        final Dialog dialog = new Dialog(getActivity(), R.style.KZAlertDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_becgroud)));
        dialog.setContentView(R.layout.photo_save_dialog);
        nameEditText = (EditText)dialog.findViewById(R.id.photoName);
        nameEditText.setText(currentPhoto.getNameWithoutExtension());
        descriptionEditText = (EditText)dialog.findViewById(R.id.photoDescription);
        descriptionEditText.setText(currentPhoto.getDescription());
        Button button_left=(Button)dialog.findViewById(R.id.button_left);
        button_left.setText(R.string.ok);
        button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                String newName = nameEditText.getText().toString().trim();
                String newDescription = descriptionEditText.getText().toString().trim();
                // An empty name or an unchanged one skips renaming, so only the description can
                // change.
                if (!newName.equals(currentPhoto.getNameWithoutExtension()) && !newName.equals("")) {
                    Photo newPhoto = new Photo(getUniquePhotoPath(newName));
                    // On a failed rename the toast shows and the handler returns before
                    // dismissing, leaving the dialog open and currentPhoto unchanged.
                    if (!currentPhoto.renameTo(newPhoto)) {
                        Toast.makeText(getActivity(), R.string.photo_edit_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Log.i("Kamap-Photo", "Successful rename!");
                    // From here on the description update and the listener callback apply to the
                    // renamed photo.
                    currentPhoto = newPhoto;
                }
                if (!currentPhoto.getDescription().equals(newDescription)) {
                    currentPhoto.setDescription(newDescription);
                }
                listener.onOkDialogClick(currentPhoto);
                dialog.dismiss();
            }
        });
        Button button_right=(Button)dialog.findViewById(R.id.button_right);
        button_right.setText(R.string.cancel);
        button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                listener.onCancelDialogClick(currentPhoto);
                dialog.dismiss();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    listener.onCancelDialogClick(currentPhoto);
                    dialog.dismiss();
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnSaveDialogClickListener{
        void onOkDialogClick(Photo photo);

        void onCancelDialogClick(Photo photo);
    }

    public void setOnSaveDialogClickListener(OnSaveDialogClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(listener != null && which == KeyEvent.KEYCODE_BACK) {
            listener.onCancelDialogClick(currentPhoto);
            dialog.dismiss();
        }
    }

    /**
     * Builds an absolute .jpg path in Constant.PHOTO_DIR, creating the directory first, and adds a
     * counter in parentheses until no file exists there. Each pass reads the trailing "(n)" of the
     * last candidate and uses n + 1, starting at 1: if "trip.jpg" and "trip (1).jpg" exist, the
     * tries are "trip", "trip (1)", then "trip (2)", which is returned.
     */
    public String getUniquePhotoPath(String photoName) {
        if (!Constant.PHOTO_DIR.exists())
            Constant.PHOTO_DIR.mkdirs();
        ExtendedFile file = new ExtendedFile(Constant.PHOTO_DIR, photoName + ".jpg");
        Pattern p = Pattern.compile("[(]([\\d]+)[)]$");
        while (file.exists()) {
            String fileName = file.getNameWithoutExtension();
            Matcher m = p.matcher(fileName);
            String separator;
            int number = 1;
            if (m.find()) {
                String result = m.group(1);
                number = Integer.parseInt(result) + 1;
            }
            separator = " (" + number + ")";
            file = new ExtendedFile(Constant.PHOTO_DIR, photoName + separator + ".jpg");
        }
        return file.getAbsolutePath();
    }
}
