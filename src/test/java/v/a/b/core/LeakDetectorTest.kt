/*
 * Checks that LeakDetector reports once ten instances of one class are watched at the same time,
 * counting its reports among the Log entries written under the Crashlytics tag. It also checks
 * that unwatch removes an object only once: a second unwatch leaves the count at 9.
 */
package v.a.b.core

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LeakDetectorTest {

    class Screen

    private fun leakReports() = ShadowLog.getLogsForTag("Crashlytics").count { it.msg.startsWith("POSSIBLE LEAK") }

    @Test
    fun aTenthLiveInstanceIsReportedAndUnwatchCountsDown() {
        val screens = List(10) { Screen() }
        screens.take(9).forEach { LeakDetector.watch(it) }
        assertEquals(0, leakReports())

        LeakDetector.watch(screens[9])
        assertEquals(1, leakReports())

        LeakDetector.unwatch(screens[0])
        assertEquals(9, LeakDetector.getDetector(Screen::class.java).leakedObjects.size)
        LeakDetector.unwatch(screens[0])
        assertEquals(9, LeakDetector.getDetector(Screen::class.java).leakedObjects.size)
    }
}
