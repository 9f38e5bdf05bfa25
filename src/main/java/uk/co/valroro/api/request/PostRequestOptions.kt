/*
 * Carries a post's options between screens as a Parcelable. writeToParcel writes the fields in a
 * fixed order that CREATOR reads back in the same order. Booleans travel as the ints 1 and 0, and
 * the media kind as its enum name, with null staying null.
 */
package uk.co.valroro.api.request

import android.os.Parcel
import android.os.Parcelable
import app.events.posts.PostResultHandler

/** Where a new post goes and how: its wall, subscribers only, notify everyone, its kind of media. */
class PostRequestOptions(
    var wall: String?,
    var isSubscriberOnly: Boolean,
    var isNotify: Boolean,
    var mediaType: PostResultHandler.MediaKind?
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(wall)
        dest.writeInt(if (isSubscriberOnly) 1 else 0)
        dest.writeInt(if (isNotify) 1 else 0)
        dest.writeString(mediaType?.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PostRequestOptions> {
            // The reads must follow writeToParcel's order. A name that is not a MediaKind makes
            // valueOf throw.
            override fun createFromParcel(source: Parcel) = PostRequestOptions(source.readString(), source.readInt() == 1,
                source.readInt() == 1, source.readString()?.let { PostResultHandler.MediaKind.valueOf(it) })

            override fun newArray(size: Int) = arrayOfNulls<PostRequestOptions>(size)
        }
    }
}
