/*
 * A cold Observable: each subscriber opens its own subscription to the message subject and
 * receives only FMMessagePn pushes with non-empty text.
 */
package uk.co.valroro.application

import app.notifications.FmNotificationMsgSubject
import io.reactivex.Observable
import uk.co.valroro.deeplink.pn.FMMessagePn

/** Tells that the user's conversations changed: a message push came. */
class FmConversationSubject(private val messages: FmNotificationMsgSubject) {
    fun asObservable(): Observable<FMMessagePn> = Observable.create { emitter ->
        val subscription = messages.asObservable().subscribe { pn ->
            if (pn is FMMessagePn && pn.text.isNotEmpty()) emitter.onNext(pn)
        }
        // Disposing downstream ends that inner subscription.
        emitter.setCancellable { subscription.unsubscribe() }
    }
}
