/*
 * Relays push messages through a PublishSubject. Observers get only the messages sent after they
 * subscribe, and publish does exactly what update does.
 */
package app.notifications

import rx.Observable
import rx.subjects.PublishSubject
import uk.co.valroro.deeplink.pn.BasePn

/** The push messages the app receives, for the screen that shows them. */
class FmNotificationMsgSubject {
    private val subject = PublishSubject.create<BasePn?>()

    fun asObservable(): Observable<BasePn?> = subject.asObservable()

    fun update(pn: BasePn?) = subject.onNext(pn)

    fun publish(pn: BasePn?) = update(pn)
}
