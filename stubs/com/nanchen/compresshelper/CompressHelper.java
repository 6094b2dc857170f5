/*
 * Stand-in for the CompressHelper library (not served by any registry): scales an image to fit a
 * maximum width and height and writes it in the given format.
 */
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressHelper {
    private float maxWidth = 720f;
    private float maxHeight = 960f;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private String fileName;
    private String destinationDirectoryPath;

    private CompressHelper(Context context) {
        destinationDirectoryPath = context.getCacheDir().getPath();
    }

    /** Returns the written file, or null when the source can't be decoded or written. */
    public File compressToFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        float scale = Math.min(1f, Math.min(maxWidth / options.outWidth, maxHeight / options.outHeight));
        int width = Math.max(1, Math.round(options.outWidth * scale));
        int height = Math.max(1, Math.round(options.outHeight * scale));
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (options.inSampleSize * 2 * scale <= 1f) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(file.getPath(), options);
        if (decoded == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        String extension = format == Bitmap.CompressFormat.PNG ? ".png"
                : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        File out = new File(destinationDirectoryPath, fileName + extension);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            scaled.compress(format, 80, stream);
            return out;
        } catch (IOException e) {
            return null;
        }
    }

    public static class Builder {
        private final CompressHelper helper;

        public Builder(Context context) {
            helper = new CompressHelper(context);
        }

        public Builder setMaxWidth(float maxWidth) {
            helper.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(float maxHeight) {
            helper.maxHeight = maxHeight;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat format) {
            helper.format = format;
            return this;
        }

        public Builder setFileName(String fileName) {
            helper.fileName = fileName;
            return this;
        }

        public Builder setDestinationDirectoryPath(String path) {
            helper.destinationDirectoryPath = path;
            return this;
        }

        public CompressHelper build() {
            return helper;
        }
    }
}
