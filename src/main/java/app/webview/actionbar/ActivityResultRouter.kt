/*
 * Turns each activity result into a Result and pushes it onto a PublishSubject. route is the only
 * producer and results() the read-only view, so a listener sees only results routed after it
 * subscribed.
 */
package app.webview.actionbar

import android.app.Activity
import android.content.Intent
import rx.Observable
import rx.subjects.PublishSubject

/** Hands every activity result a screen receives on to those listening for results. */
class ActivityResultRouter {
    class Result(val requestCode: Int, val resultCode: Int, val data: Intent?, val activity: Activity)

    private val results = PublishSubject.create<Result>()

    fun results(): Observable<Result> = results.asObservable()

    fun route(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity) =
        results.onNext(Result(requestCode, resultCode, data, activity))
}
