/*
 * Keeps the latest notification counts in a BehaviorSubject, so each new observer first gets the
 * current value, null at the start, and then every update.
 */
package app.notifications

import rx.Observable
import rx.subjects.BehaviorSubject
import uk.co.valroro.model.NotificationCountData

/** The user's latest notification counts; null until the first ones come. */
class FmNotificationCountSubject {
    private val subject = BehaviorSubject.create<NotificationCountData?>(null as NotificationCountData?)

    fun asObservable(): Observable<NotificationCountData?> = subject.asObservable()

    fun update(data: NotificationCountData?) = subject.onNext(data)
}
