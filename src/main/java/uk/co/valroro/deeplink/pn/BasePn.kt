/*
 * The base of every push kind; GcmReceiverNew routes pushes by subclass.
 */
package uk.co.valroro.deeplink.pn

import android.app.Activity

/**
 * A push message: the text its banner shows, and what a tap on it opens.
 */
abstract class BasePn {
    /**
     * May be null; NotificationCountPn always returns null.
     */
    abstract fun message(): String?

    /** Opens what the push is about; data is the push's extra payload, if any. */
    abstract fun handle(activity: Activity, data: Any?, fromBackground: Boolean)
}
