/*
 * Runs entirely in onCreate and never shows a layout. It sets up billing, picks the first
 * subscription of the latest configuration, starts its purchase, then disposes billing and
 * finishes. RESULT_CANCELED is set first, so the caller gets it unless the purchase callback
 * replaces it. With no subscription in the configuration, nothing is bought.
 */
package uk.co.valroro.activity.startup

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.billing.ActionBarListener
import uk.co.valroro.application.DiscipleApplication

/**
 * The purchase page: it buys the configuration's first subscription from the store and answers
 * RESULT_OK with purchasedExtra set when the store sold it.
 */
class PurchaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val billing = ActionBarListener(this).also { it.setup() }
        val subscription = billing.getSubscriptions(DiscipleApplication.appComponent.configurationService.latestConfiguration).firstOrNull()
        setResult(RESULT_CANCELED)
        subscription?.let {
            billing.purchase(it, object : ActionBarListener.PurchaseCallback {
                override fun onPurchaseComplete() = setResult(RESULT_OK, Intent().putExtra(purchasedExtra, true))
            })
        }
        billing.dispose()
        finish()
    }

    companion object {
        const val purchasedExtra = "purchased"
    }
}
