/*
 * Starts the camera app with a timestamped output file under the app's external pictures folder
 * and reports the outcome through the callback. The host activity must forward onActivityResult
 * and both instance-state calls, because the activity may be recreated while the camera is open
 * and the planned uri and start time would otherwise be lost. The photo is taken from the planned
 * file when it holds data, otherwise from the uri the camera returned, along with its EXIF
 * rotation.
 */
package com.ralrafen.swayed.Support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Opens the camera app to take a photo into a file under the app's pictures folder, and reports
 * the result to a CameraIntentHelperCallback. The pending photo survives a restart of the
 * activity through onSaveInstanceState / onRestoreInstanceState.
 */
public class CameraIntentHelper {

    /**
     * onActivityResult ignores results that carry any other request code.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 100;

    private static final String KEY_DATE = "camera_intent_date";
    private static final String KEY_URI = "camera_intent_uri";

    private Activity activity;
    private CameraIntentHelperCallback callback;
    private Date dateCameraIntentStarted;
    private Uri preDefinedCameraUri;

    public CameraIntentHelper(Activity activity, CameraIntentHelperCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void startCameraIntent() {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage isn't available, which is
        // reported as onSdCardNotMounted.
        if (dir == null) {
            callback.onSdCardNotMounted();
            return;
        }
        dir.mkdirs();
        dateCameraIntentStarted = new Date();
        // The name has one-second resolution, so two captures started in the same second get the
        // same path.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(dateCameraIntentStarted) + ".jpg";
        // Uri.fromFile gives a file uri, the only scheme for which rotation reads EXIF data.
        preDefinedCameraUri = Uri.fromFile(new File(dir, name));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, preDefinedCameraUri);
        try {
            activity.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        } catch (ActivityNotFoundException e) {
            callback.logException(e);
            callback.onCouldNotTakePhoto();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_IMAGE_CAPTURE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            Uri photoUri = null;
            if (preDefinedCameraUri != null) {
                File file = new File(preDefinedCameraUri.getPath());
                // A file that exists but is empty counts as no photo, so the uri in the returned
                // intent is tried next.
                if (file.exists() && file.length() > 0) {
                    photoUri = preDefinedCameraUri;
                }
            }
            if (photoUri == null && data != null && data.getData() != null) {
                photoUri = data.getData();
            }
            if (photoUri == null) {
                callback.onPhotoUriNotFound();
                return;
            }
            callback.onPhotoUriFound(dateCameraIntentStarted, photoUri, rotation(photoUri));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // The planned uri is handed over on cancel even though the camera may never have
            // written it.
            callback.deletePhotoWithUri(preDefinedCameraUri);
            callback.onCanceled();
        } else {
            callback.onCouldNotTakePhoto();
        }
        // Cleared after every result with this request code, so a later result can't pick up an
        // old path; the start date is kept.
        preDefinedCameraUri = null;
    }

    /**
     * The degrees the photo has to be turned to be upright, from its EXIF orientation.
     */
    private int rotation(Uri photoUri) {
        if (!"file".equals(photoUri.getScheme())) {
            return 0;
        }
        try {
            int orientation = new ExifInterface(photoUri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // ORIENTATION_ROTATE_90 gives 90; normal, flipped and unknown orientations give 0, and
            // a read failure is logged and also gives 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            callback.logException(e);
            return 0;
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Only fields that are set are saved, and restore checks containsKey, so a missing key
        // leaves its field as it was.
        if (dateCameraIntentStarted != null) {
            outState.putLong(KEY_DATE, dateCameraIntentStarted.getTime());
        }
        if (preDefinedCameraUri != null) {
            outState.putString(KEY_URI, preDefinedCameraUri.toString());
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(KEY_DATE)) {
            dateCameraIntentStarted = new Date(savedInstanceState.getLong(KEY_DATE));
        }
        if (savedInstanceState.containsKey(KEY_URI)) {
            preDefinedCameraUri = Uri.parse(savedInstanceState.getString(KEY_URI));
        }
    }
}
