/*
 * Subclasses supply only request(). update subscribes to it and moves delivery onto mainThread.
 * results is a BehaviorSubject, so latest and late subscribers get the last answer. errors is a
 * PublishSubject, so a failure reaches only current subscribers and does not end the results
 * stream.
 */
package uk.co.valroro.api.service

import android.os.Handler
import android.os.Looper
import rx.Observable
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject

/**
 * The shape of the older API's services: update(...) makes the request, its answer comes on
 * asObservable() (which replays the latest) and its failure on errorObservable(), both on the
 * main thread.
 */
abstract class ApiService<Req, Resp : Any> {
    private val results: BehaviorSubject<Resp> = BehaviorSubject.create()
    private val errors: PublishSubject<Throwable> = PublishSubject.create()

    protected abstract fun request(request: Req): Observable<Resp>

    open fun asObservable(): Observable<Resp> = results.asObservable()

    open fun errorObservable(): Observable<out Throwable> = errors.asObservable()

    /** The latest answer, or null before the first one. */
    val latest: Resp? get() = results.value

    fun update(request: Req) {
        request(request).observeOn(mainThread).subscribe({ results.onNext(it) }, { errors.onNext(it) })
    }

    companion object {
        /**
         * Wraps Handler.post as an executor, so each emission runs as a task posted to the main
         * looper.
         */
        val mainThread: rx.Scheduler = Schedulers.from { Handler(Looper.getMainLooper()).post(it) }
    }
}
