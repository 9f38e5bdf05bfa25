/*
 * A Robolectric test of VideoAttachment. Showing a video reveals its thumbnail image. An upload
 * fails through its failure callback when the file is very large, and also when the server refuses
 * uploads. Before each test a new user signs in on a fresh BackendStandIn server, and afterwards
 * the server is shut down.
 */
package app.adapter

import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import android.view.View
import app.presenter.attachment.VideoAttachment
import java.io.File
import java.io.RandomAccessFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.backend.BackendStandIn
import uk.co.valroro.model.AuthenticationToken
import uk.co.valroro.tomiarayomi1.R

@RunWith(RobolectricTestRunner::class)
class VideoAttachmentTest {
    private lateinit var server: BackendStandIn
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = BackendStandIn.start(app)
        DiscipleApplication.appComponent.signIn(AuthenticationToken(server.addUser("Fan").token))
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Starts an upload and polls the main looper for up to ten seconds until one of the two
     * callbacks has set outcome; on success the outcome includes the video's URL.
     */
    private fun upload(file: File): String {
        var outcome = ""
        val video = VideoAttachment(file.path)
        video.upload(app, DiscipleApplication.appComponent.discipleApi, null, { outcome = "complete ${video.videoUrl}" }, { outcome = "failure" })
        val deadline = System.currentTimeMillis() + 10_000
        while (outcome.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return outcome
    }

    @Test
    fun aVideoShowsAndFailsToUploadWhenTooLargeOrRefused() {
        // A small file of 30,000 varied bytes serves as an ordinary video.
        val file = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(30_000) { it.toByte() }) }
        // The thumb image starts GONE, so the VISIBLE check shows that show changed it.
        val thumb = FrameLayout(app).apply { addView(ImageView(app).apply { id = R.id.media_thumb_image; visibility = View.GONE }) }
        VideoAttachment(file.path).show(thumb)
        assertEquals(View.VISIBLE, thumb.findViewById<View>(R.id.media_thumb_image).visibility)


        val big = File(app.cacheDir, "big.mp4")
        // setLength gives the file a size of 104857600 bytes without writing any content; the test
        // expects this size to be refused.
        RandomAccessFile(big, "rw").use { it.setLength(104857600L) }
        assertEquals("failure", upload(big))
        // Once the server refuses uploads, even the small file that was shown earlier ends in
        // failure.
        server.failUploads = true
        assertEquals("failure", upload(file))
    }
}
