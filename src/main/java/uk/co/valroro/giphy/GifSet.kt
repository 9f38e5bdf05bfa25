/*
 * Holds a picked GIF's id and one rendition URL and lets it travel as a Parcelable, writing just
 * those two strings.
 */
package uk.co.valroro.giphy

import android.os.Parcel
import android.os.Parcelable

/** A GIF picked from the GIF service: its id and its high-resolution rendition. */
class GifSet(private val id: String, private val hiRes: Rendition) : Parcelable {
    class Rendition(private val url: String) {
        fun getUrl() = url
    }

    fun getId() = id

    fun getHiRes() = hiRes

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(hiRes.getUrl())
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GifSet> {
            // Reads in the order writeToParcel wrote, id then URL, and turns a null read into an
            // empty string.
            override fun createFromParcel(source: Parcel) = GifSet(source.readString() ?: "", Rendition(source.readString() ?: ""))

            override fun newArray(size: Int) = arrayOfNulls<GifSet>(size)
        }
    }
}
