/*
 * Offers a chooser with the gallery and, as an extra entry, the camera, then decodes what comes
 * back and saves it. getImageFromResult writes the static uri that getUri() reads, and every
 * caller shares it, so getUri() must be read right after getImageFromResult and before any other
 * pick.
 */
package com.fenrolin.akua_cliente.funciones;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Picks a photo from the gallery or the camera. The picked image is saved as a JPEG file in the
 * cache folder; getUri() gives that file, or null when nothing was picked.
 */
public class ImagePicker {

    private static Uri uri;

    public static Intent getPickImageIntent(Context context) {
        Intent galeria = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent camara = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent chooser = Intent.createChooser(galeria, "Selecciona una imagen");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camara});
        return chooser;
    }

    public static Bitmap getImageFromResult(Context context, int resultCode, Intent data) {
        // Cleared first, so a cancelled or failed pick never leaves the previous file's Uri
        // behind.
        uri = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            if (data.getData() != null) {
                InputStream in = context.getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } else if (data.getExtras() != null) {
                // The camera intent is given no output file, so the camera returns its picture as
                // a small Bitmap under the "data" extra.
                bitmap = (Bitmap) data.getExtras().get("data");
            }
            if (bitmap != null) {
                // The millisecond timestamp gives each pick its own file name, and 90 is the JPEG
                // quality out of 100.
                File file = new File(context.getCacheDir(), "foto" + System.currentTimeMillis() + ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                // Set only after the file is written, so any exception before this leaves uri null
                // and the method returns null.
                uri = Uri.fromFile(file);
            }
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    public static Uri getUri() {
        return uri;
    }
}
