package com.renbetro.renbetro.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Patterns;

import com.renbetro.renbetro.Inventory.Item;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Calendar;

/**
 * Validation, encoding, photo intents and image path helpers.
 */
public class Utilities {

    private static final String FILE_PROVIDER_AUTHORITY = "com.renbetro.renbetro.fileprovider";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * The forms' onRequestPermissionsResult resumes the pending photo pick only for this code.
     */
    public static final int PERMISSION_REQUEST_CODE = 123;

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Matches the UI message "Invalid username (6+ characters)".
     */
    public static boolean isUserNameValid(String userName) {
        return userName.length() >= 6;
    }

    public static String toBase64(String plain) {
        return Base64.encodeToString(plain.getBytes(UTF_8), Base64.NO_WRAP);
    }

    public static String fromBase64(String encoded) {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), UTF_8);
    }

    /**
     * 0 means the year was not given. A given year must lie between 1900 and next year, and when
     * both are given the first may not be after the second.
     */
    public static boolean vaidateYear(int minYear, int maxYear) {
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        if (minYear != 0 && (minYear < 1900 || minYear > nextYear)) {
            return false;
        }
        if (maxYear != 0 && (maxYear < 1900 || maxYear > nextYear)) {
            return false;
        }
        return minYear == 0 || maxYear == 0 || minYear <= maxYear;
    }

    /**
     * True when storage can be read. Otherwise asks for it with request code 123 and returns false;
     * the caller resumes in onRequestPermissionsResult.
     */
    public static boolean checkPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        return false;
    }

    /**
     * The camera writes to "photo.jpg"; the form reads the same Uri back when the result has no
     * data.
     */
    public static void cameraIntent(Activity activity, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoFileUri("photo.jpg", activity));
        activity.startActivityForResult(intent, requestCode);
    }

    public static void galleryIntent(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * FileProvider Uri of fileName in the app's pictures folder, or in its files folder when
     * external storage is not available.
     */
    public static Uri getPhotoFileUri(String fileName, Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, new File(dir, fileName));
    }

    /**
     * The edited item's image folder, or "" for a new item (the upload then makes a new folder).
     */
    public static String extractImgsFolder(Item item) {
        return item == null ? "" : item.getItemImgsFolder();
    }

    /**
     * The folder UploadImgInteractor uploads an item's images into.
     */
    public static String dirConstructor(String userName, String folder) {
        return "MMSImages/" + userName + "/" + folder;
    }
}
