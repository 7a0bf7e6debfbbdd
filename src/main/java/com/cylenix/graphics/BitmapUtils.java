/*
 * Helpers for decoding bitmaps at reduced size: a power-of-two sample size for BitmapFactory,
 * decoding bytes into a drawable, and byte sizes of bitmaps that exist or are planned.
 */
package com.cylenix.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapUtils {

    /**
     * The largest power of two that keeps both decoded sides at least as large as the requested
     * ones; 1 when the source is not larger than the request.
     */
    public static int calculateInSampleSize(int srcHeight, int srcWidth, int reqWidth, int reqHeight) {
        // Argument order differs: source height comes before width, but requested width before
        // height.
        int inSampleSize = 1;
        if (srcHeight > reqHeight || srcWidth > reqWidth) {
            final int halfHeight = srcHeight / 2;
            final int halfWidth = srcWidth / 2;
            // Testing the halves means the loop stops before the decoded sides would fall below
            // the request. Example: source 4000x3000, request 1000x750, halves 2000x1500: at 1
            // both fit so 2; at 2, 1000 and 750 fit so 4; at 4, 375 < 750 stops, decoding
            // 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Drawable getDrawableFromBytes(Context context, BitmapFactory.Options options, byte[] bytes) {
        // The options are passed through unchanged, so the caller sets inSampleSize on them before
        // calling.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static int byteSizeOf(Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    public static class AllocationUtils {

        /** Bytes a width x height ARGB_8888 bitmap (4 bytes a pixel) takes. */
        public static long getFutureBitmapAllocationMemory(int width, int height) {
            // Casting before multiplying keeps the product in long: 30000x20000 gives
            // 2,400,000,000 bytes, past the int range.
            return (long) width * height * 4;
        }
    }
}
