/*
 * Decodes a content URI into a bitmap in two passes: first the bounds, then the pixels at a
 * power-of-two sample size.
 */
package app.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

object ImageUtils {
    /** The image at the URI, scaled down by powers of two until it is near the size asked for. */
    @JvmStatic
    fun decodeScaledBitmap(context: Context, uri: Uri, reqWidth: Int, reqHeight: Int): Bitmap? {
        // Fills outWidth and outHeight without loading any pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        // The sample doubles while the next halving still meets both requested sides. For
        // 4000×3000 asked at 1000×1000 the sample is 2, since 4000/4 is 1000 but 3000/4 is 750.
        while (bounds.outWidth / (sample * 2) >= reqWidth && bounds.outHeight / (sample * 2) >= reqHeight) sample *= 2
        // A second stream is opened because the first one was consumed; the result is null when
        // the URI cannot be opened.
        return context.contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        }
    }
}
