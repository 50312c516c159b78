/*
 * Shows a share dialog for a list of photos with a radio group choosing Facebook privacy, and
 * reports the photos and the chosen privacy to a listener when Share is pressed. The list arrives
 * through the arguments bundle; the privacy is held in a field that the radio callback updates and
 * the button callback reads. Cancel only dismisses.
 */
package dalvenor.kamap.spolecznosciowe;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import dalvenor.kamap_pro.R;

public class PhotoShareDialogFragment extends DialogFragment implements RadioGroup.OnCheckedChangeListener,DialogInterface.OnClickListener {

    public static final String PHOTO_LIST_KEY = "dalvenor.kamap.spolecznosciowe:PhotoList";

    private List<Photo> photos;
    private OnSharePhotoClickListener listener;
    private FacebookActivity.Privacy facebookPrivacy;

    /**
     * Takes an ArrayList because Bundle.putParcelableArrayList requires one; onCreateDialog reads
     * it back under PHOTO_LIST_KEY.
     */
    public static PhotoShareDialogFragment newInstance(ArrayList<Photo> photos){
        PhotoShareDialogFragment dialog = new PhotoShareDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(PHOTO_LIST_KEY, photos);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        photos = getArguments().getParcelableArrayList(PHOTO_LIST_KEY);
        View view = View.inflate(getActivity(), R.layout.photo_share_dialog, null);
        RadioGroup scopeGroup = (RadioGroup)view.findViewById(R.id.scopeGroup);
        scopeGroup.setOnCheckedChangeListener(this);
        // Reset to PUBLIC each time the dialog is built, so with no radio change the photos are
        // shared as public.
        facebookPrivacy = FacebookActivity.Privacy.PUBLIC;
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.share, this)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnSharePhotoClickListener{
        void onSharePhotoClicked(List<Photo> photos, FacebookActivity.Privacy privacy);
    }

    public void setOnShareClickListener(OnSharePhotoClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No callback happens if no listener was set or onDetach has already cleared it.
        if(listener != null){
            listener.onSharePhotoClicked(photos, facebookPrivacy);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checked ids other than the three scopes leave the previous privacy in place.
        switch (checkedId){
            case R.id.publicScope:
                facebookPrivacy = FacebookActivity.Privacy.PUBLIC;
                break;
            case R.id.friendsScope:
                facebookPrivacy = FacebookActivity.Privacy.FRIENDS;
                break;
            case R.id.onlyMeScope:
                facebookPrivacy = FacebookActivity.Privacy.ONLY_ME;
                break;
        }
    }
}
