/*
 * Base activity for RxJava 1 screens. subscribeTo feeds any observable or ApiService into one list
 * of subscriptions and sends errors to the ErrorHandler subject, so a failure reaches that
 * subject's subscribers instead of being thrown. It also provides the current user and action bar
 * helpers.
 */
package app.main

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.webview.actionbar.ActionBarConfig
import rx.Observable
import rx.Subscription
import rx.functions.Action1
import rx.subjects.PublishSubject
import uk.co.valroro.api.service.ApiService
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.model.User
import uk.co.valroro.tomiarayomi1.R

/**
 * A screen that subscribes to the older API's services and subjects (RxJava 1). The subscriptions
 * are kept in `subscriptions` for the screen to end; their errors come on the error handler.
 */
open class SubscribeServicesBaseActionBarActivity : AppCompatActivity() {

    /** The errors of the screen's subscriptions. */
    class ErrorHandler {
        private val errors = PublishSubject.create<Exception>()

        fun getErrors(): Observable<Exception> = errors.asObservable()

        /**
         * Throwables that are not Exceptions, such as Errors, are wrapped in a RuntimeException to
         * fit the Exception stream.
         */
        fun report(error: Throwable) = errors.onNext(error as? Exception ?: RuntimeException(error))
    }

    /** The signed-in user. */
    class UserRepository {
        /**
         * With no signed-in user, an empty User is returned instead of null.
         */
        fun getUser(): User = DiscipleApplication.appComponent.currentUser ?: User()
    }

    val subscriptions: MutableList<Subscription> = ArrayList()
    private val errorHandler = ErrorHandler()
    private val userRepository = UserRepository()

    override fun onCreate(savedInstanceState: Bundle?) {
        // setupActivity runs before super.onCreate, so whatever it prepares is already in place
        // when the base class creates the activity.
        DiscipleApplication.setupActivity(this)
        super.onCreate(savedInstanceState)
    }

    fun <T> subscribeTo(observable: Observable<T>, action: (T) -> Unit) {
        // Passing an onError handler keeps RxJava 1 from throwing OnErrorNotImplementedException
        // on failure.
        subscriptions += observable.subscribe({ action(it) }, { errorHandler.report(it) })
    }

    fun <T : Any> subscribeTo(service: ApiService<*, T>, action: (T) -> Unit) = subscribeTo(service.asObservable(), action)

    /**
     * Java-style variant that takes an Action1.
     */
    fun <T> subscribe(observable: Observable<T>, action: Action1<T>) = subscribeTo(observable) { action.call(it) }

    fun getErrorHandler() = errorHandler

    fun getUserRepository() = userRepository

    /**
     * Has an effect only when this activity is a MainActivity.
     */
    fun setupActionBar(config: ActionBarConfig) {
        (this as? MainActivity)?.setActionBarSettings(config)
    }

    fun getActionButton(): View = findViewById(R.id.profile_save_button)
}
