/*
 * Shows a list dialog offering camera photo, camera video, gallery photo or gallery video; a pick
 * builds the matching permission list, asks PermissionHelper to request it under a PostEventType
 * code, then dismisses the dialog. Separate dispatch methods launch the camera or video recorder
 * with an output file from createMediaFile and store that file's path in photoPath, the only state
 * the fragment holds. Permission requests and capture results are tagged with PostEventType values
 * or their ordinals, so whatever handles them must match on the same values.
 */
package app.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.valroro.tomiarayomi1.R;

import app.helpers.DialogHelper;
import app.helpers.PermissionHelper;
import app.logging.AppLog;
import app.ui.model.PostEventType;

public class MediaPickerDialogFragment extends DialogFragment{

    /**
     * Path of the last file handed to a capture intent; it stays null until a dispatch method gets
     * past its checks, and each later dispatch overwrites it.
     */
    public String photoPath;

    public MediaPickerDialogFragment() {}

    public static MediaPickerDialogFragment newInstance() {
        MediaPickerDialogFragment frag = new MediaPickerDialogFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Static wrappers that append to the caller's list through the instance methods; the list
     * itself is mutated, not copied.
     */
    public static void requestCameraPermissions(MediaPickerDialogFragment mediaPickerDialogFragment, List<String> permissions) {
        mediaPickerDialogFragment.addCameraPermissions(permissions);
    }

    public static void requestStoragePermissions(MediaPickerDialogFragment mediaPickerDialogFragment, List<String> permissions) {
        mediaPickerDialogFragment.addStoragePermissions(permissions);
    }

    /**
     * Creates a time-stamped file in the public pictures folder.
     *
     * @return the file, or null when the folder can't be created
     */
    public static File createMediaFile(boolean isVideo) {
        // The directory is AppCaptures under the shared public Pictures folder; it is created on
        // first use, and a failed mkdirs ends the call with null.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AppCaptures");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                AppLog.log("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // The pattern gives year, month, day, an underscore, then hours, minutes and seconds in
        // the default locale and time zone, so two calls of the same kind within one second return
        // the same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        File mediaFile;

        if(isVideo){
            mediaFile = new File(mediaStorageDir.getPath() +
                    File.separator + "VID_" + timeStamp + ".mp4");
        }else{
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_" + timeStamp + ".jpg");
        }

        // Only the File object is returned; nothing is created on disk for the file itself.
        return mediaFile;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    @Override
    public void onDestroyView() {
        // The message is cleared only when the fragment is retained and has a dialog, and before
        // the base call, so the base teardown sees no dismiss message; every other case goes
        // straight to the base.
        if (getDialog() != null && getRetainInstance()){
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Appends three entries, write storage, read storage and camera, to the caller's list; it
     * neither clears nor deduplicates the list.
     */
    public final void addCameraPermissions(List<String> permissions) {
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.CAMERA);
    }

    public final void addStoragePermissions(List<String> permissions) {
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public void dispatchVideoCapture(Activity context) {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        // Runs only when some activity can handle video capture; otherwise the call does nothing
        // and photoPath keeps its old value.
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            File videoFile = createMediaFile(true);
            // Nothing happens either when the capture folder can't be made.
            if (videoFile == null) return;
            photoPath = videoFile.toString();
            Uri photoURI;
            if (Build.VERSION.SDK_INT == 23) {
                // Android 6.0 gets a plain file URI
                photoURI = Uri.parse("file://" + videoFile);
            }
            else {
                // Other versions get a content URI from the FileProvider
                photoURI = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".provider", videoFile);
            }
            // The recorder writes to photoURI; the read and write grant flags below let the
            // receiving app use that URI.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            new PermissionHelper().grantUriPermissions(context, takePictureIntent, photoURI);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The result arrives under the ordinal of PICK_VIDEO, so reordering PostEventType
            // changes the request code.
            context.startActivityForResult(takePictureIntent, PostEventType.PICK_VIDEO.ordinal());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(DialogHelper.INSTANCE.createListView(
                getActivity(),
                R.string.media_select,
                R.array.medialocations,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A fresh list per click, so permissions from earlier picks never carry
                        // over.
                        List<String> permissions = new ArrayList<>();
                        // Item positions follow the order of MediaSelection
                        switch (MediaPickerDialogFragment.MediaSelection.values()[position]){
                            // Both camera cases request storage plus camera, and both gallery
                            // cases request storage only, each under its own PostEventType code; a
                            // position beyond the four MediaSelection values throws at the switch.
                            case SELECT_CAMERA:
                                requestCameraPermissions(MediaPickerDialogFragment.this, permissions);
                                new PermissionHelper().requestPermissions(getActivity(), permissions, PostEventType.MEDIAPICKERFRAGMENT_PHOTO_CAMERA);
                                break;
                            case SELECT_VIDEO:
                                requestCameraPermissions(MediaPickerDialogFragment.this, permissions);
                                new PermissionHelper().requestPermissions(getActivity(), permissions, PostEventType.MEDIAPICKERFRAGMENT_VIDEO_CAMERA);
                                break;
                            case SELECT_GALLERY_PHOTO:
                                requestStoragePermissions(MediaPickerDialogFragment.this, permissions);
                                new PermissionHelper().requestPermissions(getActivity(), permissions, PostEventType.MEDIAPICKERFRAGMENT_PHOTO_GALLERY);
                                break;
                            case SELECT_GALLERY_VIDEO:
                                requestStoragePermissions(MediaPickerDialogFragment.this, permissions);
                                new PermissionHelper().requestPermissions(getActivity(), permissions, PostEventType.MEDIAPICKERFRAGMENT_VIDEO_GALLERY);
                                break;
                        }
                        // Dismissed after every recognised pick; the dialog starts no capture
                        // itself.
                        dismiss();
                    }
                }))
                .setNegativeButton(R.string.cancel_button, null);

        return builder.create();
    }

    /**
     * Same flow as dispatchVideoCapture but for a still image: it always uses a FileProvider URI
     * whatever the SDK level, adds no grant flags to the intent, and uses the ordinal of
     * PICK_CAMERA as request code.
     */
    public void dispatchImageCapture(Activity activity) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = createMediaFile(false);
            if (photoFile == null) return;
            photoPath = photoFile.toString();
            // The authority is the application package name plus .provider, so a FileProvider must
            // be declared under that authority covering this folder, or getUriForFile throws
            // IllegalArgumentException.
            Uri photoURI = FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".provider", photoFile);
            new PermissionHelper().grantUriPermissions(activity, takePictureIntent, photoURI);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            activity.startActivityForResult(takePictureIntent, PostEventType.PICK_CAMERA.ordinal());
        }
    }

    /**
     * Reordering or adding constants shifts which list item maps to which case.
     */
    public enum MediaSelection {
        SELECT_CAMERA,SELECT_VIDEO,SELECT_GALLERY_PHOTO,SELECT_GALLERY_VIDEO
    }
}
