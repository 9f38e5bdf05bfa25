/*
 * Starts the BackendStandIn server with a fan and an artist, one tagged post, one conversation
 * holding a message, and two unseen activities for the fan. It then signs in as the fan, launches
 * HomeActivity under Robolectric, prints every visible non-blank text in its view tree and saves a
 * PNG of the decor view. The server is shut down in the finally block whether the screen renders
 * or not.
 */
package app.main

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.backend.BackendStandIn
import uk.co.valroro.model.AuthenticationToken

/**
 * The start (README): the backend stand-in with a signed-in fan and a little data, then the
 * launcher screen under Robolectric. It prints the texts the screen shows and writes
 * target/home-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    /**
     * Walks the view tree depth-first. A view that is not shown contributes nothing, along with
     * all of its children, so only what is on screen is printed. A TextView gives its text unless
     * it is blank.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        val server = BackendStandIn.start(RuntimeEnvironment.getApplication())
        try {
            val fan = server.addUser("Fan")
            val artist = server.addUser("Artist")
            server.addPost(artist, "artist", "Welcome to the community! #tour")
            server.addMessage(server.addConversation(fan, artist), artist, "Thanks for joining")
            fan.unseenActivities = 2
            DiscipleApplication.appComponent.signIn(AuthenticationToken(fan.token))

            val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            // Idles the main looper for a fixed five seconds rather than until some condition
            // holds, which gives asynchronous loads time to post their results to the UI before
            // the screen is read.
            val deadline = System.currentTimeMillis() + 5_000
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            val root = activity.window.decorView
            println("Screen: " + activity.javaClass.simpleName)
            texts(root).forEach { println("  " + it) }

            // coerceAtLeast(1) stops createBitmap from getting a zero width or height if the decor
            // view was never laid out, since a zero size throws.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The relative path resolves against the test's working directory, and the target
            // directory must already exist or outputStream throws.
            val png = File("target/home-screen.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: " + png.absolutePath)
        } finally {
            server.shutdown()
        }
    }
}
