package uk.co.valroro.deeplink.pn

import app.dialog.ApiFragment
import app.dialog.ChangeDisplayEmailDialogFragment
import app.dialog.ChangeDisplayNameDialogFragment
import app.dialog.ConfigurationDialogFragment
import app.dialog.EmailConfirmationDialogFragment
import app.dialog.PurchaseDialogFragment
import app.dialog.PurserApiHost
import app.dialog.StickersManager
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.dialog.BandwidthDialogFragment
import uk.co.valroro.dialog.FMBlockUserDialogFragment

@RunWith(RobolectricTestRunner::class)
class InjectionTargetsTest {

    @Test
    fun eachTargetHasEveryFieldItsInjectorSets() {
        val component = DiscipleApplication.appComponent
        ApiFragment().run {
            assertSame(component.discipleApi, discipleApi)
            assertSame(component.configurationService, configurationService)
            listOf(purserApi, subscriptionTracker, eventTracker).forEach { assertNotNull(it) }
        }
        PurchaseDialogFragment().run {
            assertSame(component.discipleApi, api)
            assertSame(component.configurationService, configurationService)
            listOf(purserApi, sessionManager, billingRepository).forEach { assertNotNull(it) }
        }
        BandwidthDialogFragment().run { listOf(bandwidthSettings, bandwidthMonitor).forEach { assertNotNull(it) } }
        ChangeDisplayEmailDialogFragment().run { listOf(changeDisplayEmailService, userAccountService).forEach { assertNotNull(it) } }
        ChangeDisplayNameDialogFragment().run {
            assertNotNull(changeDisplayNameService)
            assertSame(component.userHelper, userHelper)
        }
        assertSame(component.configurationService, ConfigurationDialogFragment().configurationService)
        assertNotNull(EmailConfirmationDialogFragment().emailConfirmationApi)
        FMBlockUserDialogFragment().run {
            assertSame(component.navHelper, navHelper)
            listOf(ignoreUserService, alertHelper).forEach { assertNotNull(it) }
        }
        assertNotNull(PurserApiHost().purserApi)
        assertNotNull(StickersManager().stickersService)
        assertSame(component.fmNotificationCountSubject, component.notificationCountHolder().countSubject)
        val generic = component.pushNotificationHandler.toPn(android.os.Bundle().apply { putString("type", "generic") }) as GenericPn
        assertSame(component.discipleApi, generic.api)
        GcmReceiverNew().also { component.inject(it) }.run {
            assertSame(component.fmNotificationMsgSubject, notificationMsgSubject)
            assertSame(component.fmNotificationCountSubject, notificationCountSubject)
            listOf(preferences, pushNotificationHandler).forEach { assertNotNull(it) }
        }
    }
}
