package dramevio.mx.dramevio.extras;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

public class Img {
    /**
     * Loads the image at selectedImage downsampled towards 1024x1024 and rotated by its MediaStore
     * orientation. Throws IOException if the content cannot be opened.
     */
    public static Bitmap
    handleSamplingAndRotationBitmap(Context context, Uri selectedImage)
            throws IOException {
        final int MAX_HEIGHT = 1024;
        final int MAX_WIDTH = 1024;
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass decodes no pixels and returns null. It only fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        InputStream imageStream = context.getContentResolver().openInputStream(selectedImage);
        Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
        if (imageStream != null) {
            imageStream.close();
        }
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The first stream was consumed by the bounds pass, so a fresh one is opened for the real
        // decode.
        imageStream = context.getContentResolver().openInputStream(selectedImage);
        bitmap = BitmapFactory.decodeStream(imageStream, null, options);
        bitmap = rotateImageIfRequired(context, bitmap, selectedImage);
        imageStream.close();
        return bitmap;
    }

    /**
     * Returns 1 when the image already fits within both limits.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into the memory allocated.
            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down
            // further.
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // Example: 4000x3000 gives ratios 3 and 4, so 3. Then 12,000,000 / 9 is under the
            // 2,097,152 cap, so 3 stays. An 8000x1000 panorama starts at 1 and climbs to 2,
            // because 8,000,000 / 4 is under the cap.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    private static Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage) throws IOException {
        String[] filePathColumn = {MediaStore.Images.Media.ORIENTATION};
        Cursor cursor = context.getApplicationContext().getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        int rotation;
        // No row, as for a Uri outside MediaStore, means no rotation is applied.
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            rotation = cursor.getInt(columnIndex);
        } else rotation = 0;
        if (cursor != null) {
            cursor.close();
        }

        return rotateImage(img, rotation);
    }

    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        img.recycle();
        return rotatedImg;
    }
}
