package uk.co.valroro.application

import android.app.Application
import android.content.Context

/**
 * The app's Application.
 */
class DiscipleApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: DiscipleApplication

        @JvmStatic
        fun getAppContext(): Context = instance.applicationContext
    }
}
