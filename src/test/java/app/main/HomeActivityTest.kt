package app.main

import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.backend.BackendStandIn
import uk.co.valroro.model.AuthenticationToken
import uk.co.valroro.tomiarayomi1.R

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private lateinit var server: BackendStandIn
    private lateinit var fan: BackendStandIn.User

    @Before
    fun setUp() {
        server = BackendStandIn.start(RuntimeEnvironment.getApplication())
        fan = server.addUser("Fan")
        DiscipleApplication.appComponent.signIn(AuthenticationToken(fan.token))
    }

    @After
    fun tearDown() = server.shutdown()

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theAppStartsOnTheHomeScreen() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idleUntil { "GET /startup" in server.requests }
        assertTrue(activity.findViewById<View>(R.id.bottom_nav_view).isShown)
        assertTrue(activity.findViewById<View>(R.id.badge) != null)
    }
}
