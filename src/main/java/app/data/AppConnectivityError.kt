/*
 * Broadcasts connection failures through a PublishSubject, so only the subscribers present at
 * report time receive each error.
 */
package app.data

import rx.Observable
import rx.subjects.PublishSubject

/** Requests that failed for want of a connection, for the screen to tell the user. */
class AppConnectivityError {
    private val errors = PublishSubject.create<Throwable>()

    fun errorObservable(): Observable<Throwable> = errors.asObservable()

    fun report(error: Throwable) = errors.onNext(error)
}
