/*
 * A go-live push whose banner is its text.
 */
package uk.co.valroro.deeplink.pn

import android.app.Activity
import app.helpers.LiveStreamOpener

/** The artist has gone live. */
class LivePn(val text: String?) : BasePn() {
    override fun message() = text

    /**
     * Among the push kinds, only this one passes fromBackground on, to LiveStreamOpener.start.
     */
    override fun handle(activity: Activity, data: Any?, fromBackground: Boolean) = LiveStreamOpener(activity).start(fromBackground)
}
