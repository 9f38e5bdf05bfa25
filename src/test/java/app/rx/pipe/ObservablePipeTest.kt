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
    fun everyItemReachesTheObserver() {
        val seen = mutableListOf<Int>()
        Observable.just(1, 2, 3).pipeTo(object : Observer<Int> {
            override fun onNext(t: Int) { seen += t }
            override fun onCompleted() {}
            override fun onError(e: Throwable) {}
        })
        assertEquals(listOf(1, 2, 3), seen)
    }
}
