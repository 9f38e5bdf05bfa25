/*
 * Checks the model classes ImageVersions and Metadata under Robolectric: decoding server JSON,
 * picking an image version for a requested size, converting to and from the core value types, and
 * surviving a Parcel round trip. Gson here uses LOWER_CASE_WITH_UNDERSCORES, so JSON keys such as
 * base_url map onto camel-case field names.
 */
package uk.co.valroro.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uk.co.valroro.api.response.UnreadPostCounts
import uk.co.valroro.deeplink.pn.NotificationCountPn
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.kernel.model.value.Metadata2

@RunWith(RobolectricTestRunner::class)
class ModelsTest {

    private val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

    /**
     * Writes the value, rewinds to position 0 so the creator reads from the start, and recycles
     * the parcel once the copy exists.
     */
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun imageVersionsFromServerJson() {
        val versions = gson.fromJson(
            """{"versions":{"height_160":{"base_url":"http://127.0.0.1/160.jpg","width":120,"height":160},
               "height_320":{"base_url":"http://127.0.0.1/320.jpg","width":240,"height":320}}}""",
            ImageVersions::class.java)

        // 120/160 and 240/320 both give a width over height of 0.75.
        assertEquals(0.75f, versions.aspectRatio, 0.001f)
        // Expected: 200 takes the 320-high version, the smallest that is tall enough, and 1000,
        // more than any version, still takes the tallest.
        assertEquals("http://127.0.0.1/320.jpg", versions.getPreferredVersionUrl(200f))
        assertEquals("http://127.0.0.1/320.jpg", versions.getPreferredVersionUrl(1000f))
        // The numbers fit a height then a width: 150 by 100 fits the 120x160 version, while a
        // width of 200 passes its 120 and needs the 240x320 one.
        assertEquals(160, versions.getPreferredVersion(150f, 100f).height)
        assertEquals(320, versions.getPreferredVersion(100f, 200f).height)
        // zero asks the display for a size
        assertEquals(versions.getPreferredVersion(versions.height / 2f), versions.getPreferredVersion(0f))
        // a portrait image on a 320x470 screen takes the version that fits, not the largest
        val portrait = gson.fromJson(
            """{"versions":{"small":{"base_url":"http://127.0.0.1/s.jpg","width":480,"height":640},
               "large":{"base_url":"http://127.0.0.1/l.jpg","width":1440,"height":1920}}}""",
            ImageVersions::class.java)
        // This is static state on ImageVersions, shared by every instance, and it stays set after
        // this test.
        ImageVersions.size = android.graphics.Point(320, 470)
        assertEquals(640, portrait.getPreferredVersion(0f, 0f).height)

        // The core copy keeps the version keys and carries base_url as url, and fromCore brings
        // the width back.
        val core = versions.toCore()
        assertEquals("http://127.0.0.1/160.jpg", core.versions["height_160"]!!.url)
        val back = ImageVersions.fromCore(core)
        assertEquals(240, back.get("height_320").width)

        // Both keys and their URLs must survive the parcel.
        val parcelled = roundTrip(versions, ImageVersions.CREATOR)
        assertEquals(setOf("height_160", "height_320"), parcelled.versions.keys)
        assertEquals("http://127.0.0.1/160.jpg", parcelled.get("height_160").url)
    }

    @Test
    fun metadataFromCoreAndThroughAParcel() {
        val cover = ImageFromApi(ImageVersions2().apply { versions = mapOf("h" to ImageVersion2("http://127.0.0.1/c.jpg", 10, 10)) })
        val metadata = Metadata.fromCore(Metadata2(title = "Song", upc = "123", duration = 200,
            artistsNames = arrayOf("A", "B"), coverImage = cover, androidSpotifyUrl = "spotify:x", linksShareable = true))
        assertEquals("Song", metadata.title)
        assertEquals(200, metadata.duration)
        assertEquals("http://127.0.0.1/c.jpg", metadata.coverImage.versions!!.get("h").url)

        val back = roundTrip(metadata, Metadata.CREATOR)
        assertEquals("Song", back.title)
        // assertEquals compares arrays by identity, so the names are turned into a list to compare
        // their contents.
        assertEquals(listOf("A", "B"), back.artistsNames.toList())
        assertEquals("spotify:x", back.androidSpotifyUrl)
        assertEquals("http://127.0.0.1/c.jpg", back.coverImage.versions!!.get("h").url)
        // the comment on writeToParcel: these are not parcelled
        assertNull(back.duration)
        assertFalse(back.linksShareable)
    }
}
