/*
 * Keeps one AppComponent per process and a static handle for code without a Context. It also holds
 * the activity in front, set by register and cleared by unregister. A force-upgrade configuration
 * is rechecked on each configuration update and on each registration with a listener.
 */
package uk.co.valroro.application

import android.app.Activity
import android.app.Application
import android.content.Context
import app.main.MainActivity
import app.upgrade.ForceUpgradeListener
import app.webview.actionbar.ActivityBackgroundedListener

/**
 * The app's Application: it makes the component that holds the app's singletons, and tracks the
 * screen in front, so that a screen can be told when the app comes back from the background.
 */
class DiscipleApplication : Application() {

    private lateinit var component: AppComponent

    /** The screen in front, if any. */
    var currentActivity: Activity? = null
        private set
    /**
     * Set by unregister, then read and reset by the next register with a listener.
     */
    private var backgrounded = false

    override fun onCreate() {
        super.onCreate()
        // instance is set before the component is built, but component is assigned only after
        // AppComponent's constructor returns, so code run during that construction cannot read
        // appComponent.
        instance = this
        component = AppComponent(this)
        // The subscription lasts for the process, and each emission rechecks latest.
        component.configurationService.asObservable().subscribe { showForceUpgrade() }
    }

    /** A configuration that no longer accepts this version of the app is told to the screen in front. */
    private fun showForceUpgrade() {
        // A null configuration or a null forceUpgrade counts as false; with no listening activity
        // in front, nothing shows until the next register with a listener calls this again.
        if (component.configurationService.latest?.forceUpgrade == true) {
            (currentActivity as? ForceUpgradeListener)?.onShowForceUpgrade(ForceUpgradeListener.ForceUpgradeType.REQUIRED)
        }
    }

    fun register(activity: Activity) {
        currentActivity = activity
    }

    /** The screen comes to the front; it is told whether the app was in the background. */
    fun register(activity: Activity, listener: ActivityBackgroundedListener) {
        register(activity)
        // Trace: unregister followed by this call gives wasInBackground(true); a second call
        // without unregister gives false, as does the first call after launch.
        listener.wasInBackground(backgrounded)
        backgrounded = false
        showForceUpgrade()
    }

    fun unregister() {
        currentActivity = null
        backgrounded = true
    }

    companion object {
        private lateinit var instance: DiscipleApplication

        @JvmStatic
        fun instance() = instance

        /** The application of the activity, for callers that may run before anything else of the app. */
        @JvmStatic
        fun init(activity: Activity) {
            // Throws ClassCastException if the application is of another class.
            instance = activity.application as DiscipleApplication
        }

        /** Prepares a screen of the app: the home screen's role gets its fields from the component. */
        @JvmStatic
        fun setupActivity(activity: Activity) {
            init(activity)
            if (activity is MainActivity) appComponent.inject(activity)
        }

        @JvmStatic
        fun getAppContext(): Context = instance.applicationContext

        @JvmStatic
        fun getAppComponent(): AppComponent = instance.component

        val appComponent: AppComponent
            /**
             * JvmName keeps this getter from clashing with getAppComponent() on the JVM.
             */
            @JvmName("appComponent") get() = instance.component

        @JvmStatic
        fun getComponent() = appComponent
    }
}
