/* Stand-in for the CanHub image cropper's CropImageView, here only the holder of a crop result. */
package com.canhub.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class CropImageView {
    private CropImageView() {
    }

    /** What the crop step gave: the cropped file, or the error that stopped it. */
    public static class CropResult {
        private final String filePath;
        private final Exception error;

        CropResult(String filePath, Exception error) {
            this.filePath = filePath;
            this.error = error;
        }

        public Exception getError() {
            return error;
        }

        public String getUriFilePath(Context context) {
            return filePath;
        }

        public Bitmap getBitmap() {
            return filePath == null ? null : BitmapFactory.decodeFile(filePath);
        }
    }
}
