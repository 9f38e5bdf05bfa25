package uk.co.valroro.application

import android.app.Application
import android.content.Context

/**
 * The app's Application: it makes the component that holds the app's singletons.
 */
class DiscipleApplication : Application() {

    private lateinit var component: AppComponent

    override fun onCreate() {
        super.onCreate()
        instance = this
        component = AppComponent(this)
    }

    companion object {
        private lateinit var instance: DiscipleApplication

        @JvmStatic
        fun instance() = instance

        @JvmStatic
        fun getAppContext(): Context = instance.applicationContext

        @JvmStatic
        val appComponent: AppComponent get() = instance.component

        @JvmStatic
        fun getComponent() = appComponent
    }
}
