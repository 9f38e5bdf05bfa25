/*
 * Copies the stream of a content URI into a cache file and returns the file's path, or null when
 * no stream can be opened.
 */
package app.media.files

import android.content.Context
import android.net.Uri
import java.io.File

/** The local file of a content URI: the picked document is copied into the app's cache. */
object ContentUriResolver {
    @JvmStatic
    fun resolve(context: Context, uri: Uri): String? {
        val input = context.contentResolver.openInputStream(uri) ?: return null
        // A URI whose last segment is photo.jpg is copied to picked_photo.jpg, and no segment
        // gives picked_media; a later pick with the same name overwrites the file.
        val file = File(context.cacheDir, "picked_" + (uri.lastPathSegment ?: "media").substringAfterLast('/'))
        // use closes both streams even if the copy fails.
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file.path
    }
}
