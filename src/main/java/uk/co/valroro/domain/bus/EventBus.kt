package uk.co.valroro.domain.bus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** The app's screens tell each other of events here. */
object EventBus {
    private val events = PublishSubject.create<Any>()

    fun post(event: Any) = events.onNext(event)

    fun <T : Any> listen(type: Class<T>): Observable<T> = events.ofType(type)
}
