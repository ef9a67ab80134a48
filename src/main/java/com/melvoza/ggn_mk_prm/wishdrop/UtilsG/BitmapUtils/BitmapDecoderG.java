/*
 * Lets the user choose between the gallery and the camera, launches the matching picker for a
 * result, and turns that result into an image Uri. selectImage shows the choice and starts the
 * request with one of two request codes. The caller must pass its own onActivityResult arguments
 * to onActivityResult, which uses the code to tell the two apart. For the camera, an empty
 * media-store entry is created first and its Uri is kept in the static cameraUri between the two
 * calls, so a second camera request before the first result overwrites it.
 */
package com.melvoza.ggn_mk_prm.wishdrop.UtilsG.BitmapUtils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

/**
 * Picks a picture from the gallery or takes one with the camera, and gives its Uri back from
 * onActivityResult.
 */
public class BitmapDecoderG {

    /**
     * These codes are how onActivityResult recognises its own results; any other code yields null,
     * so they must not clash with request codes the calling screen uses itself.
     */
    private static final int REQUEST_GALLERY = 301;
    private static final int REQUEST_CAMERA = 302;

    // Where the camera writes the photo taken; kept until its result comes back.
    private static Uri cameraUri;

    /**
     * Asks Gallery or Camera and starts that picker for result from the fragment (from the activity
     * context when fragment is null).
     */
    public static void selectImage(final Context context, final Fragment fragment) {
        final CharSequence[] items = {"Gallery", "Camera", "Cancel"};
        new AlertDialog.Builder(context)
                .setTitle("Select image")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The clicked item is matched by its label text, so these labels and the
                        // items array must stay identical; Cancel only dismisses.
                        if (items[item].equals("Gallery")) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startForResult(context, fragment, intent, REQUEST_GALLERY);
                        } else if (items[item].equals("Camera")) {
                            // The destination entry is inserted before the camera starts because
                            // the capture intent writes the picture into the Uri passed as
                            // EXTRA_OUTPUT rather than returning it in the result data.
                            cameraUri = context.getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                            startForResult(context, fragment, intent, REQUEST_CAMERA);
                        } else {
                            dialog.dismiss();
                        }
                    }
                })
                .show();
    }

    private static void startForResult(Context context, Fragment fragment, Intent intent, int requestCode) {
        // Starting from the fragment sends the result to the fragment's onActivityResult;
        // otherwise context must be an Activity or the cast throws.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The picked or taken picture, or null when the result is not one of ours or was not OK
     * (a cancelled camera shot's empty entry is removed).
     */
    public static Uri onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GALLERY) {
            return resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        }
        if (requestCode == REQUEST_CAMERA) {
            // The pending Uri is taken and cleared before the result is checked, so a later camera
            // result never sees this entry again.
            Uri uri = cameraUri;
            cameraUri = null;
            if (resultCode == Activity.RESULT_OK) {
                return uri;
            }
            // On cancel or failure the entry inserted by selectImage is deleted, so no empty
            // picture stays in the media store.
            if (uri != null) {
                context.getContentResolver().delete(uri, null, null);
            }
        }
        return null;
    }
}
