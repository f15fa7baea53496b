/*
 * Stand-in for the CanHub image cropper's crop screen. It reads the picked image, cuts the largest
 * centred part with the asked aspect ratio, writes it as JPEG to the app's cache and returns the
 * file's path; an image that can't be read returns an error.
 */
package com.canhub.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent result = new Intent();
        try {
            Uri source = request.getParcelableExtra(CropImage.EXTRA_SOURCE);
            Bitmap picked;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                picked = BitmapFactory.decodeStream(in);
            }
            if (picked == null) {
                throw new IllegalArgumentException("No se pudo leer la imagen: " + source);
            }
            Bitmap cropped = picked;
            if (request.getBooleanExtra(CropImage.EXTRA_FIXED, false)) {
                int x = request.getIntExtra(CropImage.EXTRA_RATIO_X, 1);
                int y = request.getIntExtra(CropImage.EXTRA_RATIO_Y, 1);
                int w = Math.min(picked.getWidth(), picked.getHeight() * x / y);
                int h = w * y / x;
                cropped = Bitmap.createBitmap(picked, (picked.getWidth() - w) / 2, (picked.getHeight() - h) / 2, w, h);
            }
            File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream fos = new FileOutputStream(out)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            }
            result.putExtra(CropImage.EXTRA_PATH, out.getAbsolutePath());
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_ERROR, e.toString());
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
