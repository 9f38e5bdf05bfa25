/*
 * Checks that pipeTo hands every item of an RxJava 1 Observable to the Observer, followed by its
 * completion, and that an error reaches onError with its message.
 */
package app.rx.pipe

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rx.Observable
import rx.Observer

@RunWith(RobolectricTestRunner::class)
class ObservablePipeTest {
    @Test
    fun everyItemAndTheEndReachTheObserver() {
        val seen = mutableListOf<Any>()
        val observer = object : Observer<Int> {
            override fun onNext(t: Int) { seen += t }
            override fun onCompleted() { seen += "completed" }
            override fun onError(e: Throwable) { seen += e.message!! }
        }
        Observable.just(1, 2, 3).pipeTo(observer)
        assertEquals(listOf(1, 2, 3, "completed"), seen)
        // The same observer is reused, so the error message must be the last thing recorded after
        // the earlier completion.
        Observable.error<Int>(IllegalStateException("broken")).pipeTo(observer)
        assertEquals("broken", seen.last())
    }
}
