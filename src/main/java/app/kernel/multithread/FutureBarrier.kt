/*
 * Hands one value or exception from a producer thread to its waiters through a latch with a count
 * of one. The volatile fields are written before countDown, so get reads them after await.
 */
package app.kernel.multithread

import java.util.concurrent.CountDownLatch

/**
 * A result set once by another thread: get() waits for it and rethrows the exception set instead.
 */
class FutureBarrier<T> {
    private val done = CountDownLatch(1)
    @Volatile private var result: T? = null
    @Volatile private var exception: RuntimeException? = null

    fun setResult(value: T) {
        result = value
        done.countDown()
    }

    fun setException(e: RuntimeException) {
        exception = e
        done.countDown()
    }

    fun get(): T {
        // Blocks with no timeout, so if neither setter is ever called, get never returns.
        done.await()
        // When both a result and an exception are set, the exception is thrown instead of the
        // result.
        exception?.let { throw it }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }
}
