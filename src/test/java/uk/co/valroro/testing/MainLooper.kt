/*
 * Waits for work done on other threads by alternating Robolectric runs of the paused main looper
 * with short real sleeps. Each wait ends when its condition is met or after ten seconds, without
 * failing, so a timeout shows up in the caller's next assertion.
 */
package uk.co.valroro.testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import uk.co.valroro.backend.BackendStandIn

/** Runs the main looper until the condition holds (network answers arrive on it), for 10 s at most. */
fun idleUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    // Runs the looper once more, so tasks posted together with the awaited reply are done before
    // the caller asserts.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Runs the main looper until the screens have stopped calling the server for a while (10 s at most). */
fun settle(server: BackendStandIn) {
    val deadline = System.currentTimeMillis() + 10_000
    // -1 forces a first round; each round runs the looper 20 times over about 200 ms, and the loop
    // stops once a round adds no request.
    var count = -1
    while (count != server.requests.size && System.currentTimeMillis() < deadline) {
        count = server.requests.size
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}

/** The texts of the text views under the view. */
fun texts(view: android.view.View): List<String> = when (view) {
    is android.widget.TextView -> listOf(view.text.toString())
    is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
