// Stand-in for the ImagePicker library (com.lzy.imagepicker): a working replacement with only the members this app calls.
package com.lzy.imagepicker.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class BitmapUtil {
    private BitmapUtil() {
    }

    /** Decodes base64 image data, with or without a "data:image/...;base64," prefix; null if it isn't an image. */
    public static Bitmap convertStr2Bitmaph5(String base64) {
        if (base64 == null) return null;
        int comma = base64.indexOf(',');
        String data = base64.startsWith("data:") && comma >= 0 ? base64.substring(comma + 1) : base64;
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Draws the view as it is laid out into a new bitmap. */
    public static Bitmap view2Bitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the bitmap as a JPEG under the app's pictures folder + dirPath and adds it to the
     * device's gallery (MediaStore). Returns the file's path, or "" when it could not be saved.
     */
    public static String saveImageToGallery(Context context, Bitmap bitmap, String dirPath) {
        if (context == null || bitmap == null) return "";
        File base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (base == null) base = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        File dir = new File(base, dirPath == null ? "" : dirPath);
        if (!dir.exists() && !dir.mkdirs()) return "";
        String name = "IMG_" + System.currentTimeMillis() + ".jpg";
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            return "";
        }
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            if (Build.VERSION.SDK_INT >= 29) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            } else {
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            }
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null && Build.VERSION.SDK_INT >= 29) {
                try (OutputStream os = context.getContentResolver().openOutputStream(uri)) {
                    if (os != null) bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                }
            }
        } catch (Exception ignored) {
            // The file is saved; only the gallery entry failed.
        }
        return file.getAbsolutePath();
    }
}
