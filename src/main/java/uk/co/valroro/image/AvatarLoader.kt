/*
 * Java-callable entry points that hand every load on to GlideImageDisplayer.
 */
package uk.co.valroro.image

import android.widget.ImageView
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.model.PostImage

/** Loads avatars and small images into views, through GlideImageDisplayer. */
object AvatarLoader {
    /**
     * A null image passes null on, which shows the default avatar; height 0 lets the displayer
     * estimate the size from the display.
     */
    @JvmStatic
    fun load(image: PostImage?, view: ImageView, userId: Long) =
        GlideImageDisplayer.displayAvatar(image?.let { ImageFromApi(it.versions?.toCore()) }, view, userId, 0f)

    @JvmStatic
    fun loadImage(url: String?, view: ImageView, type: ImageDisplayType) = GlideImageDisplayer.displayImage(url, view, type)

    /** A GIF. */
    @JvmStatic
    fun load(view: ImageView, url: String) = GlideImageDisplayer.displayGif(view, url)
}
