/*
 * Holds one rendition with mutable fields, converts to and from the core ImageVersion2 and travels
 * as a Parcelable. url is simply baseUrl, and aspectRatio is worked out on each read: 1920 by 1080
 * gives about 1.78.
 */
package uk.co.valroro.model

import android.os.Parcel
import android.os.Parcelable
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2

/**
 * One rendition of an image: `{"base_url", "extension", "mime_type", "width", "height"}`.
 */
class ImageVersion(
    var baseUrl: String? = null,
    var extension: String? = null,
    var mimeType: String? = null,
    var width: Int = 0,
    var height: Int = 0
) : Parcelable {

    val url: String? get() = baseUrl

    /** Width over height; 1 for an image with no height. */
    val aspectRatio: Float get() = if (height == 0) 1f else width.toFloat() / height

    /**
     * A null baseUrl becomes an empty string here, so fromCore(toCore()) gives back an empty
     * string rather than null.
     */
    fun toCore() = ImageVersion2(baseUrl ?: "", width, height, extension, mimeType)

    override fun describeContents() = 0

    /**
     * This order must match createFromParcel: three strings, then width, then height.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(baseUrl)
        dest.writeString(extension)
        dest.writeString(mimeType)
        dest.writeInt(width)
        dest.writeInt(height)
    }

    override fun toString() = "ImageVersion{$baseUrl ${width}x$height}"

    companion object {
        @JvmStatic
        fun fromCore(core: ImageVersion2) = ImageVersion(core.url, core.extension, core.mimeType, core.width, core.height)

        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageVersion> {
            // Kotlin evaluates arguments left to right, so these reads follow the order
            // writeToParcel wrote.
            override fun createFromParcel(source: Parcel) =
                ImageVersion(source.readString(), source.readString(), source.readString(), source.readInt(), source.readInt())

            override fun newArray(size: Int) = arrayOfNulls<ImageVersion>(size)
        }
    }
}
