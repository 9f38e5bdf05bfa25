/*
 * Wraps an image's ImageVersions and parcels it by nesting the versions as a Parcelable of their
 * own.
 */
package uk.co.valroro.model

import android.os.Parcel
import android.os.Parcelable
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi

/**
 * An image of a post, an avatar or an archive entry: its renditions.
 */
class PostImage(var versions: ImageVersions? = null) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeParcelable also writes the class name, so reading needs a class loader that knows
        // ImageVersions, which createFromParcel passes.
        dest.writeParcelable(versions, flags)
    }

    companion object {
        fun fromCore(core: ImageFromApi) = PostImage(core.versions?.let { ImageVersions.fromCore(it) })

        /**
         * Archive images convert exactly like any other.
         */
        fun fromCoreArchiveImage(core: ImageFromApi) = fromCore(core)

        @JvmField
        val CREATOR = object : Parcelable.Creator<PostImage> {
            override fun createFromParcel(source: Parcel) =
                PostImage(source.readParcelable(ImageVersions::class.java.classLoader))

            override fun newArray(size: Int) = arrayOfNulls<PostImage>(size)
        }
    }
}
