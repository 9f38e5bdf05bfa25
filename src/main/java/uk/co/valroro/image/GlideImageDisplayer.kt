/*
 * Loads images, GIFs and video previews into views with Glide, choosing which rendition of an
 * ImageVersions2 to fetch. Most loaders go through getPreferredVersion, which picks by a target
 * height and, for a height of 0, estimates one from the display width and the first rendition's
 * aspect ratio. displayImage with a url is the last step: it applies the placeholder and, for
 * avatars, a circle crop. The blurry loaders shrink the image to 32x32 and apply
 * BlurTransformation. One rounded avatar bitmap kept by setLocalBitmap lets displayAvatar skip the
 * network for that user.
 */
package uk.co.valroro.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.widget.ImageView
import android.view.WindowManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade
import com.bumptech.glide.request.RequestOptions
import java.security.MessageDigest
import uk.co.valroro.disciple.core.kernel.model.entity.Video
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.tomiarayomi1.R
import uk.co.valroro.view.AspectRatioImageView

/**
 * Being an object, its two fields are shared by every caller in the process, so setLocalBitmap for
 * one user replaces the avatar kept for any other.
 */
object GlideImageDisplayer {

    /**
     * Both fields are written only by setLocalBitmap and read only by displayAvatar; the bitmap
     * stays until the next setLocalBitmap replaces it.
     */
    private var localBitmap: Bitmap? = null
    private var localUserId: Long = 0

    /**
     * Picks a rendition against a height of 700 and sets the view's aspect ratio from it before
     * the load, so the view keeps the full image's shape while showing the tiny blurred bitmap;
     * with no rendition the view is left unchanged.
     */
    fun displayBlurryWallImage(imageVersions2 : ImageVersions2, image: AspectRatioImageView) {
        val context = image.context
        val imageVersion2 = getPreferredVersion(context, imageVersions2, 700f) ?: return

        val url = imageVersion2.url
        image.setAspectRatio(imageVersion2.aspectRatio)

        // Loading at 32x32 makes the blur run on a tiny bitmap; the view scales it up, which
        // widens the blur.
        Glide.with(image.context).load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .centerCrop()
            .transform(BlurTransformation(image.context))
            .transition(withCrossFade())
            .override(32, 32)
                .into(image)


    }

    fun getDisplayHeight(context: Context): Int {
        return getDisplaySize(context).y
    }

    /**
     * Passes the view's current measured height to displayThumbnail, so this overload loads the
     * chosen rendition's thumbnailUrl, not its url; a null set leaves the view untouched.
     */
    fun displayImage(versions: ImageVersions2?, imageView: ImageView,
                     imageDisplayType: ImageDisplayType) {

        if (versions == null) {
            return
        }

        // measuredHeight is 0 before layout, and getPreferredVersion then estimates from the
        // display.
        val measuredHeight = imageView.measuredHeight
        displayThumbnail(versions, imageView, imageDisplayType, measuredHeight.toFloat())
    }

    /**
     * An empty list gives 1f, so getHeight then returns the display width.
     */
    fun getAspectRatio(imageVersions2: ImageVersions2): Float {
        val versions = imageVersions2.list

        // Only the first rendition's ratio is read, so the estimate depends on the list's order; a
        // null list throws at the !!.
        return if (versions!!.isEmpty())
            1f
        else
            versions[0].aspectRatio
    }

    /**
     * Same rendition choice and aspect-ratio setup as displayBlurryWallImage, but the full image
     * loads center-cropped with no blur or size override.
     */
    fun displayWallImage(imageVersions2 : ImageVersions2, image: AspectRatioImageView) {
        val context = image.context
        val imageVersion2 = getPreferredVersion(context, imageVersions2, 700f) ?: return

        val url = imageVersion2.url
        image.setAspectRatio(imageVersion2.aspectRatio)

        Glide.with(image.context).load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .transition(withCrossFade())
                .centerCrop()
                .into(image)
    }

    /**
     * Picks from the d() list: the first version after index 0 whose f() is at least height, else
     * the last one. Index 0 is never picked by the loop, so a one-element list returns that
     * element. d() must not be null or this throws.
     */
    fun getPreferredVersion(context: Context, imageVersions2: ImageVersions2, height: Float): ImageVersion2? {
        // it's not ready to display the view immediately - so best guess and assume normal display
        if (height == 0f) {
            return getPreferredVersion(context, imageVersions2)
        }

        val versions = imageVersions2.list

        // An empty list gives null, and every caller in this object stops on null without starting
        // a load.
        if (versions!!.isEmpty()) {
            return null
        }

        // Example: renditions 100, 200 and 400 tall against 300 return the 400 one; against 50 the
        // 200 one, as index 0 is passed over; against 500 the loop ends and the last is used.
        var i = 0
        for (imageVersion2 in versions) {
            // only versions after the first one are picked by height
            if (imageVersion2.height >= height && i > 0) {
                return versions[i]
            }
            i++
        }

        // This is the tallest rendition only if the list is ordered by height.
        return versions[versions.size - 1]
    }

    /**
     * Chooses by desiredHeight, where 0 means estimate from the display, and loads the full url
     * with the given placeholder; displayAvatar uses it with the default avatar as placeholder.
     */
    fun displayImage(versions: ImageVersions2?, imageView: ImageView, imageDisplayType: ImageDisplayType,
                     desiredHeight: Float, placeholder: Int = R.drawable.default_placeholder) {
        if (versions == null) {
            return
        }

        val context = imageView.context
        val imageVersion2 = getPreferredVersion(context, versions, desiredHeight) ?: return

        val url = imageVersion2.url
        displayImage(url, imageView, imageDisplayType, placeholder)
    }

    /**
     * Example: display width 1080 and aspect ratio 1.5 give 720 from getHeight, so versions are
     * picked against 360.
     */
    fun getPreferredVersion(context: Context, imageVersions2: ImageVersions2): ImageVersion2? {
        val heightAtBaseResolution = getHeight(context, imageVersions2)
        // Targets half of the full-width height, so a rendition half as tall as the display would
        // need already qualifies.
        return getPreferredVersion(context, imageVersions2, heightAtBaseResolution.toFloat() / 2)
    }

    fun getHeight(context: Context, imageVersions2: ImageVersions2): Int {
        // The Float quotient is truncated: width 1080 and ratio 1.7 give 635.29, so 635.
        return (getDisplayWidth(context) / getAspectRatio(imageVersions2)).toInt()
    }

    /**
     * The view is sized to the display width and the given height whatever the rendition's own
     * shape, and the rendition is chosen from the display estimate, not from height; the url loads
     * with the default placeholder.
     */
    fun displayImageFullWidth(versions: ImageVersions2?, imageView: ImageView,
                              imageDisplayType: ImageDisplayType, height: Float) {

        if (versions == null) {
            return
        }

        val context = imageView.context
        val imageVersion2 = getPreferredVersion(context, versions) ?: return

        val url = imageVersion2.url
        imageView.layoutParams.width = getDisplayWidth(imageView.context)
        imageView.layoutParams.height = height.toInt()
        GlideImageDisplayer.displayImage(url, imageView, imageDisplayType)
    }

    fun getDisplayWidth(conext: Context): Int {
        return getDisplaySize(conext).x
    }

    private fun getDisplaySize(context: Context): Point {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        wm.defaultDisplay.getSize(size)
        return size
    }

    /**
     * Unlike the other full-width overload, the height here follows the chosen rendition's
     * proportions, so the image fills the width without stretching.
     */
    fun displayImageFullWidth(versions: ImageVersions2?, imageView: ImageView, imageDisplayType: ImageDisplayType) {

        if (versions == null) {
            return
        }

        val context = imageView.context
        val imageVersion2 = getPreferredVersion(context, versions) ?: return

        val url = imageVersion2.url
        imageView.layoutParams.width = getDisplayWidth(imageView.context)
        // Width scaled by f() over i(): display width 1080, i() 540 and f() 300 give a height of
        // 600.
        imageView.layoutParams.height = (getDisplayWidth(imageView.context).toFloat() / imageVersion2.width * imageVersion2.height).toInt()
        displayImage(url, imageView, imageDisplayType)
    }

    /**
     * Picks against height, where 0 means estimate from the display, then loads through the plain
     * or avatar path that imageDisplayType selects.
     */
    fun displayThumbnail(versions: ImageVersions2?, imageView: ImageView, imageDisplayType: ImageDisplayType, height: Float) {
        if (versions == null) {
            return
        }

        val context = imageView.context
        val imageVersion2 = getPreferredVersion(context, versions, height) ?: return

        // Thumbnails load g() rather than the e() URL used by the other loaders.
        val url = imageVersion2.thumbnailUrl
        displayImage(url, imageView, imageDisplayType)
    }

    /**
     * The cached bitmap is used only when userId matches and setLocalBitmap has run; otherwise
     * this falls through to the network load. localUserId starts at 0, so user 0 also loads
     * normally until a bitmap is set.
     */
    fun displayAvatar(api: ImageFromApi?, imageView: ImageView, userId: Long, height: Float) {
        if (userId == localUserId) {
            // The return inside let leaves displayAvatar, so the stored bitmap is shown and no
            // Glide request or placeholder starts for this view.
            localBitmap?.let { imageView.setImageBitmap(it); return }
        }
        // A null api or a null d() shows the default avatar and loads nothing.
        val avatarVersions = api?.versions ?: run {
            imageView.setImageResource(R.drawable.icon_user_avatar_default)
            return
        }

        // The default avatar is also the placeholder while the circle-cropped load runs.
        displayImage(avatarVersions, imageView, ImageDisplayType.ROUNDED_AVATAR, height, R.drawable.icon_user_avatar_default)
    }

    /**
     * Runs Glide's CircleCrop outside any request, at the bitmap's own width and height, and
     * returns the cropped bitmap held by the resource.
     */
    fun roundBitmap(context: Context, bitmap: Bitmap): Bitmap {
        // A new 1 MiB pool (1024 * 1024 bytes) is made on every call and is not shared with
        // Glide's own pool.
        val pool = LruBitmapPool(1048576)

        val bitmapResource = BitmapResource(bitmap, pool)

        val bitmapResult = CircleCrop().transform(context, bitmapResource,
                bitmap.width, bitmap.height)

        return bitmapResult.get()
    }

    /**
     * The bitmap is rounded once here, so displayAvatar can show it without transforming again.
     */
    fun setLocalBitmap(context: Context, bitmap: Bitmap, userId: Long) {
        localBitmap = roundBitmap(context, bitmap)
        localUserId = userId
    }

    /**
     * Every type shows the placeholder until the load finishes; ROUNDED_AVATAR adds a circle crop
     * and every other type loads the image unchanged.
     */
    fun displayImage(url: String?, imageView: ImageView, imageDisplayType: ImageDisplayType, placeholder: Int = R.drawable.default_placeholder) {
        if (imageDisplayType === ImageDisplayType.ROUNDED_AVATAR) {
            Glide.with(imageView.context).load(url)
                    .placeholder(placeholder)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageView)
            // Without this return the plain load below would start for the same view and replace
            // the rounded request.
            return
        }
        Glide.with(imageView.context).load(url)
                .placeholder(placeholder)
                .into(imageView)
    }

    /**
     * No placeholder, crop or size override; Glide decides from the data whether to decode an
     * animation.
     */
    fun displayGif(imageView: ImageView, url: String) {
        Glide.with(imageView.context).load(url).into(imageView)
    }

    /**
     * asGif makes the request decode a GifDrawable, and Glide applies the bitmap blur to its
     * frames; with no rendition found the view stays as it was, aspect ratio included.
     */
    fun displayBlurryWallGif(imageVersions2: ImageVersions2, imageView: AspectRatioImageView) {
        val image = getPreferredVersion(imageView.context, imageVersions2, 700f)

        if (image != null) {
            imageView.setAspectRatio(image.aspectRatio)
            val url = image.url

            Glide.with(imageView.context)
                    .asGif()
                    .load(url)
                    .transform(BlurTransformation(imageView.context))
                    .override(32, 32)
                    .into(imageView)
        }
    }

    /**
     * Setting the aspect ratio before loading lets the view take the GIF's shape at once, from the
     * rendition picked against 700.
     */
    fun displayGifAdjustHeight(imageView: AspectRatioImageView, imageVersions: ImageVersions2) {

        val image = getPreferredVersion(imageView.context, imageVersions, 700f)

        if (image != null) {
            imageView.setAspectRatio(image.aspectRatio)
            val url = image.url
            displayGif(imageView, url)
        }
    }

    /**
     * Loads nothing and keeps the current aspect ratio when the video has no preview URL;
     * otherwise the preview is blurred at 32x32 like the wall images.
     */
    fun displayBlurryWallVideoImage(video: Video, image: AspectRatioImageView) {
        val url = video.previewImageUrl

        if (url != null) {
            image.setAspectRatio(video.aspectRatio.value)
            Glide.with(image.context).load(url)
                .transform(BlurTransformation(image.context))
                .transition(withCrossFade())
                .override(32, 32)
                .into(image)
        }

    }

    /**
     * The aspect ratio comes from the video, then the preview loads center-cropped with a
     * cross-fade and no blur.
     */
    fun displayWallVideoImage(video: Video, image: AspectRatioImageView) {
        val url = video.previewImageUrl

        image.setAspectRatio(video.aspectRatio.value)

        Glide.with(image.context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .transition(withCrossFade())
            .centerCrop()
            .into(image)

    }

    fun clear(imageView: ImageView) {
        // Cancels any pending load for this view, so a recycled view does not receive an older
        // image.
        Glide.with(imageView).clear(imageView)
    }

    /**
     * As a BitmapTransformation it runs after Glide decodes and scales, and the result keeps the
     * size of the decoded bitmap rather than outWidth by outHeight.
     */
    class BlurTransformation

        /**
         * Constructor for our custom transformation.
         *
         * @param context Context used to create the RenderScript.
         */
        (private val context: Context) : BitmapTransformation() {


        // The bitmap is copied as mutable ARGB_8888 because the blur result is written back into
        // it, and the U8_4 element expects four bytes per pixel. The RenderScript context is
        // created and destroyed on every call, so no native state outlives a single transform.
        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            val bitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true)
            val renderScript = RenderScript.create(context)
            val input = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_FULL, 128)
            // The output has the input's type, so copyTo below matches the bitmap's size and pixel
            // format exactly.
            val output = Allocation.createTyped(renderScript, input.type)

            val script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
            script.setInput(input)
            // ScriptIntrinsicBlur only accepts radii above 0 and up to 25; at the 32x32 size the
            // blurry loaders request, 5 pixels already covers a large share of the image.
            script.setRadius(5f)
            script.forEach(output)
            // The blurred pixels overwrite the copy, so the bitmap Glide passed in is left as it
            // was.
            output.copyTo(bitmap)
            renderScript.destroy()

            return bitmap
        }

        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        }
    }
}
