/*
 * Robolectric tests of the start-trial button in SubscribeDialog. The dialog runs on a
 * MainActivity subclass that records subscribe calls and can force the payment-page resource flag
 * on. With the flag on, the button opens PurchaseActivity instead of subscribing. With the flag
 * off, the store answers unpaid until StoreBilling.setPurchasedForTest names a product; only then
 * do the host and the subscription status report subscribed. Before each test, setUp serves a
 * configuration that lists a monthly product and waits for configurationService to load it.
 */
package app.dialog

import android.content.res.Resources
import android.os.Bundle
import android.os.Looper
import android.widget.Button
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import app.main.MainActivity
import uk.co.valroro.activity.startup.PurchaseActivity
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.backend.BackendStandIn
import uk.co.valroro.model.AuthenticationToken
import uk.co.valroro.store.StoreBilling
import uk.co.valroro.tomiarayomi1.R

@RunWith(RobolectricTestRunner::class)
class SubscribeDialogTest {

    /** A screen in MainActivity's role that records being told of a subscription. */
    class Host : MainActivity() {
        /**
         * subscribed records whether the dialog called subscribe; paymentPage switches the
         * resource override in getResources.
         */
        var subscribed = false
        var paymentPage = false

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_main)
        }

        override fun subscribe() {
            subscribed = true
        }

        /**
         * While paymentPage is false the real resources are returned unchanged.
         */
        override fun getResources(): Resources {
            val resources = super.getResources()
            if (!paymentPage) return resources
            // the same resources, with the payment-page setting turned on
            return object : Resources(javaClass.classLoader) {
                override fun getBoolean(id: Int) =
                    id == R.bool.payment_option_page_when_unlocking_premium_content || super.getBoolean(id)
            }.also { it.setImpl(resources.impl) }
        }
    }

    private lateinit var server: BackendStandIn

    @Before
    fun setUp() {
        server = BackendStandIn.start(RuntimeEnvironment.getApplication())
        server.configuration = mapOf("subscription_products" to listOf("monthly"))
        val component = DiscipleApplication.appComponent
        component.signIn(AuthenticationToken(server.addUser("Fan").token))
        component.configurationService.update()
        val deadline = System.currentTimeMillis() + 10_000
        // Polls without sleeping, for up to ten seconds, until a configuration has loaded.
        while (component.configurationService.latest == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @After
    fun tearDown() {
        // Clears the test purchase so that a product set in one test does not carry into the next.
        StoreBilling.setPurchasedForTest(null)
        server.shutdown()
    }

    /**
     * Shows the dialog and idles so it is added, then taps start trial on the newest
     * SubscribeDialog and idles again so the result lands; the newest is taken because repeated
     * calls add more dialogs.
     */
    private fun startTrial(host: Host) {
        SubscribeDialog.show(host, host.getBillingServiceManager())
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = host.supportFragmentManager.fragments.filterIsInstance<SubscribeDialog>().last()
        dialog.dialog!!.findViewById<Button>(R.id.buttonStartTrial).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun thePaymentPageOpensWhenConfigured() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        // The flag is set after setup, which works because the resources are read when the dialog
        // acts, not when the activity is created.
        host.paymentPage = true
        startTrial(host)
        // The button starts PurchaseActivity for a result and does not call subscribe.
        assertEquals(PurchaseActivity::class.java.name, shadowOf(host).nextStartedActivityForResult.intent.component!!.className)
        assertFalse(host.subscribed)
    }

    @Test
    fun theStoreAnswersUnpaidUnlessAPurchaseIsSet() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val status = DiscipleApplication.appComponent.subscriptionStatusManager
        startTrial(host)
        assertFalse(host.subscribed)
        assertFalse(status.isSubscribed())

        // Setting a purchase alone leaves isSubscribed false; the status changes only when the
        // dialog flow runs again.
        StoreBilling.setPurchasedForTest("monthly")
        assertFalse(status.isSubscribed())
        startTrial(host)
        assertTrue(host.subscribed)
        assertTrue(status.isSubscribed())
    }
}
