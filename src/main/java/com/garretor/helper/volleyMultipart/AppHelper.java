package com.garretor.helper.volleyMultipart;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Turns images into the bytes of a multipart file part.
 */
public class AppHelper {

    /**
     * Despite the name it takes a Bitmap, and returns it compressed as JPEG.
     */
    public static byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
