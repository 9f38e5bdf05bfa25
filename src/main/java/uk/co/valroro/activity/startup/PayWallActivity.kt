/*
 * A MainActivity on the startup layout, titled as a paywall. It opens the no-subscription dialog
 * on first creation and closes itself once subscribe leaves the user subscribed.
 */
package uk.co.valroro.activity.startup

import android.os.Bundle
import android.widget.TextView
import app.main.MainActivity
import uk.co.valroro.tomiarayomi1.R

/** The subscription flow: the app requires a subscription the user has not got, and this offers it. */
class PayWallActivity : MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_startup)
        // The dialog below opens only on first creation. After a rotation savedInstanceState is
        // non-null, so the dialog is not shown twice.
        findViewById<TextView>(R.id.startup_title).setText(R.string.paywall_title)
        // the way to subscribe: the dialog tells this screen when it succeeded
        if (savedInstanceState == null) showNoSubscriptionDialog()
    }

    /** Once the user is subscribed, the paywall closes. */
    override fun subscribe() {
        super.subscribe()
        if (subscriptionStatusManager.isSubscribed()) finish()
    }

    companion object {
        const val CANCELABLE = "cancelable"
    }
}
