package com.torritra.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Makes a smaller JPEG copy of a photo before it is uploaded: at most MAX_SIDE pixels on its
 * longer side, turned upright as its EXIF orientation says.
 */
public class ImageCompressor {

    private static final String TAG = "ImageCompressor";
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    private static ImageCompressor instance;

    private final Context context;

    private ImageCompressor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageCompressor getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCompressor(context);
        }
        return instance;
    }

    /**
     * Writes the compressed copy into destinationDir (the app's cache when null) and returns its
     * path. When the source can't be decoded or written, the source path is returned unchanged.
     * With deleteSource the original file is removed once the copy exists.
     */
    public String compress(String sourcePath, File destinationDir, boolean deleteSource) {
        if (sourcePath == null || sourcePath.isEmpty()) {
            return sourcePath;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return sourcePath;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
        Bitmap decoded = BitmapFactory.decodeFile(sourcePath, options);
        if (decoded == null) {
            return sourcePath;
        }
        Bitmap scaled = scaleAndRotate(decoded, rotationOf(sourcePath));

        File dir = destinationDir != null ? destinationDir : context.getCacheDir();
        if (!dir.exists() && !dir.mkdirs()) {
            return sourcePath;
        }
        File target = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + target, e);
            target.delete();
            return sourcePath;
        } finally {
            if (scaled != decoded) {
                scaled.recycle();
            }
            decoded.recycle();
        }
        if (deleteSource && !new File(sourcePath).delete()) {
            Log.w(TAG, "source kept: " + sourcePath);
        }
        return target.getAbsolutePath();
    }

    // The largest power of two that keeps the decoded image at least MAX_SIDE on its longer side.
    private static int sampleSize(int width, int height) {
        int sample = 1;
        int longer = Math.max(width, height);
        while (longer / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    private static int rotationOf(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
        } catch (IOException e) {
            return 0;
        }
    }

    private static Bitmap scaleAndRotate(Bitmap bitmap, int rotation) {
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale == 1f && rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
