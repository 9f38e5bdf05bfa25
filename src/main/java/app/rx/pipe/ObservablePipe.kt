package app.rx.pipe

import app.logging.AppLog
import rx.Observable
import rx.Observer
import rx.functions.Action0
import rx.functions.Action1

// Logs every emitted item before passing it on to the observer, then passes on the end or error.
fun <T> Observable<T>.pipeTo(observer: Observer<T>) {
    val source = this
    this.subscribe(object : Action1<T> {
        override fun call(it: T) {
            AppLog.log("$source" + "" + it + "" + observer.toString())
            observer.onNext(it)
        }
    }, Action1<Throwable> { observer.onError(it) }, Action0 { observer.onCompleted() })
}
