/*
 * Robolectric tests of HomeActivity and PayWallActivity, run against a BackendStandIn server and
 * the shared appComponent. The start helper signs the user in and waits for the configuration. It
 * then launches a screen and waits until that screen has sent a new GET /startup, first destroying
 * any screen started earlier so that only one stays alive. Tests change the server's state and the
 * app's subjects, then poll with idleUntil or settle until the UI matches. tearDown clears any
 * StoreBilling test purchase and shuts the server down.
 */
package app.main

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.chat.ChatBannerFragment
import app.dialog.ForceUpgradeDialog
import app.dialog.ShareDialog
import app.dialog.SubscribeDialog
import app.fragments.ChildFragmentRefreshable
import app.helpers.ConversationNavigator
import app.upgrade.ForceUpgradeListener
import app.webview.actionbar.ActionBarConfig
import app.webview.actionbar.ActivityResultRouter
import app.webview.actionbar.FollowUnfollowButton
import app.webview.actionbar.SearchType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.util.ReflectionHelpers
import uk.co.valroro.activity.startup.PayWallActivity
import uk.co.valroro.activity.startup.PurchaseActivity
import uk.co.valroro.activity.startup.TermsPolicyActivity
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.backend.BackendStandIn
import uk.co.valroro.deeplink.pn.BasePn
import uk.co.valroro.deeplink.pn.FMFriendRequestPn
import uk.co.valroro.deeplink.pn.FMMessagePn
import uk.co.valroro.deeplink.pn.GcmReceiverNew
import uk.co.valroro.deeplink.pn.GenericPn
import uk.co.valroro.deeplink.pn.LivePn
import uk.co.valroro.domain.settings.UserSettingsActivity2
import uk.co.valroro.model.AuthenticationToken
import uk.co.valroro.store.StoreBilling
import uk.co.valroro.tomiarayomi1.R
import uk.co.valroro.ui.common.LeftIconMode
import uk.co.valroro.testing.idleUntil
import uk.co.valroro.testing.settle
import uk.co.valroro.testing.texts

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    /** A screen of the nav host that records what reaches it. */
    class RecordingFragment : Fragment(), ChildFragmentRefreshable {
        /**
         * results and permissionResults keep each request code in arrival order; blocked turns
         * true when the toolbar's block action reaches this child screen.
         */
        val results = mutableListOf<Int>()
        val permissionResults = mutableListOf<Int>()
        var blocked = false
        override fun blockUser() { blocked = true }
        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) { results += requestCode }
        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            permissionResults += requestCode
        }
    }

    private lateinit var server: BackendStandIn
    private lateinit var fan: BackendStandIn.User
    /**
     * A getter, so each use reads the current appComponent.
     */
    private val component get() = DiscipleApplication.appComponent

    @Before
    fun setUp() {
        server = BackendStandIn.start(RuntimeEnvironment.getApplication())
        fan = server.addUser("Fan")
    }

    @After
    fun tearDown() {
        StoreBilling.setPurchasedForTest(null)
        server.shutdown()
    }


    /**
     * Controllers of screens launched by start; each start destroys them first, so that only the
     * newest screen is alive.
     */
    private val started = mutableListOf<ActivityController<*>>()

    /** Signs the fan in, starts the screen (the one before it goes) and waits for its startup data. */
    private fun <T : MainActivity> start(screen: Class<T>): T {
        started.forEach { it.pause().stop().destroy() }
        started.clear()
        // Clears the pending started intents, so that startedActivities sees only launches made
        // after this point.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        component.signIn(AuthenticationToken(fan.token))
        idleUntil { component.configurationService.latest != null }
        // Counts earlier startup requests, so the wait below needs one more request made by this
        // screen, not one left over from before.
        val requests = server.requests.count { it == "GET /startup" }
        val controller = Robolectric.buildActivity(screen).setup()
        started += controller
        idleUntil { server.requests.count { it == "GET /startup" } > requests }
        return controller.get()
    }

    /**
     * Drains the application's queue of started intents; each call empties the queue, so a second
     * call sees only later launches.
     */
    private fun startedActivities() =
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()


    /**
     * commitNow adds the recorder at once, so it is already a child of the nav host when results
     * are sent.
     */
    private fun recorder(activity: MainActivity): RecordingFragment {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return RecordingFragment().also { host.childFragmentManager.beginTransaction().add(it, "recorder").commitNow() }
    }


    @Test
    fun startupCountsAndTheNotificationCentreBadge() {
        fan.unseenActivities = 2
        // A single message from Friend in a new conversation gives the startup one unread message.
        server.addMessage(server.addConversation(fan, server.addUser("Friend")), server.users.values.last(), "hi")
        val activity = start(HomeActivity::class.java)
        var count: Int? = null
        // The subject hands its current count to a new subscriber at once, as the assertion that
        // follows needs.
        component.fmNotificationCountSubject.asObservable().subscribe { count = it?.unreadMessages }
        assertEquals(1, count)

        val badge = activity.findViewById<View>(R.id.badge)
        idleUntil { badge.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, badge.visibility)
        settle(server)
        // Opening the notifications hides the badge, and the server's unseen count goes from 2 to
        // 0.
        activity.findViewById<View>(R.id.notifications).performClick()
        idleUntil { badge.visibility != View.VISIBLE }
        assertEquals(View.INVISIBLE, badge.visibility)
        assertEquals(0, fan.unseenActivities)
    }

    @Test
    fun startupWithoutAConnectionShowsTheSnackbar() {
        val activity = start(HomeActivity::class.java)
        // With the server down, the startup refresh fails and the no-connection text appears in
        // the activity's views.
        server.shutdown()
        component.startupService.update()
        val message = activity.getString(R.string.no_internet_connection)
        idleUntil { texts(activity.window.decorView).contains(message) }
        assertTrue(texts(activity.window.decorView).contains(message))
        // A new server is started so that tearDown still has a server to shut down.
        server = BackendStandIn.start(RuntimeEnvironment.getApplication())
    }

    @Test
    fun olderLegalAgreementsOpenTheTermsScreen() {
        // The agreed versions are 1 for the privacy policy and 2 for the terms, against version 2
        // for both, so only the privacy policy is out of date and the terms screen opens with type
        // pp.
        fan.agreedPrivacyPolicy = 1
        fan.agreedTerms = 2
        server.configuration = mapOf("legal" to mapOf(
            "privacy_policy" to mapOf("version" to 2, "url" to "https://fan.example/pp"),
            "terms_conditions" to mapOf("version" to 2, "url" to "https://fan.example/tc")))
        start(HomeActivity::class.java)
        settle(server)
        val terms = startedActivities().filter { it.component?.className == TermsPolicyActivity::class.java.name }
        // one launch, one terms screen, however many startup answers come
        assertEquals(1, terms.size)
        assertEquals(TermsPolicyActivity.LegalType.pp.name, terms.single().getStringExtra(TermsPolicyActivity.TYPE))

        // With both agreed at version 2, a new start launches nothing.
        fan.agreedPrivacyPolicy = 2
        start(HomeActivity::class.java)
        assertTrue(startedActivities().isEmpty())
    }

    @Test
    fun aRequiredSubscriptionOpensTheFlowAndGuardsContent() {
        server.configuration = mapOf("subscription_required" to true, "subscription_products" to listOf("monthly"))
        val activity = start(HomeActivity::class.java)
        settle(server)
        // A required subscription launches PayWallActivity exactly once after startup settles.
        assertEquals(1, startedActivities().count { it.component!!.className == PayWallActivity::class.java.name })

        // checkAccess(false) lets an unsubscribed user through; checkAccess(true) refuses and
        // shows SubscribeDialog.
        assertTrue(activity.checkAccess(false))
        assertFalse(activity.checkAccess(true))
        idleUntil { activity.supportFragmentManager.fragments.any { it is SubscribeDialog } }
        assertTrue(activity.supportFragmentManager.fragments.any { it is SubscribeDialog })

        // a purchase on the purchase page is seen as soon as the page answers
        StoreBilling.setPurchasedForTest("monthly")
        // The result carries the purchased extra, and together with the test purchase this makes
        // checkAccess(true) pass straight after receiveResult.
        val purchase = Intent(activity, PurchaseActivity::class.java)
        activity.startActivityForResult(purchase, 1)
        shadowOf(activity).receiveResult(purchase, Activity.RESULT_OK, Intent().putExtra(PurchaseActivity.purchasedExtra, true))
        assertTrue(activity.checkAccess(true))
    }

    @Test
    fun thePaywallOffersTheSubscriptionAndClosesOnceSubscribed() {
        server.configuration = mapOf("subscription_required" to true, "subscription_products" to listOf("monthly"))
        val paywall = start(PayWallActivity::class.java)
        // Starting PayWallActivity launches no further screen.
        assertTrue(startedActivities().isEmpty())
        // Taps the trial button of the only SubscribeDialog and idles so that the outcome is
        // applied.
        val startTrial = {
            paywall.supportFragmentManager.fragments.filterIsInstance<SubscribeDialog>().single()
                .dialog!!.findViewById<View>(R.id.buttonStartTrial).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        startTrial()
        // Without a purchase the paywall stays open; once a purchase is set, the same tap finishes
        // it.
        assertFalse(paywall.isFinishing)
        StoreBilling.setPurchasedForTest("monthly")
        startTrial()
        assertTrue(paywall.isFinishing)
    }

    @Test
    fun aRequiredUpgradeShowsOnceAtStart() {
        server.configuration = mapOf("force_upgrade" to true)
        val activity = start(HomeActivity::class.java)
        settle(server)
        // After startup settles there is exactly one ForceUpgradeDialog.
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is ForceUpgradeDialog })
    }

    @Test
    fun eachPushKindShowsItsBanner() {
        val activity = start(HomeActivity::class.java)
        val banner = activity.findViewById<View>(R.id.notification_banner_chat)
        val text = activity.findViewById<TextView>(R.id.notification_banner_chat_text)
        val pushes: List<BasePn> = listOf(FMMessagePn("7", senderName = "Ada", text = "hello"), FMFriendRequestPn("Ada wants to be friends"),
            GenericPn("New post", null), LivePn("We are live"))
        // Each Pn shows the chat banner with pn.message(), and the close button hides the banner
        // again, so every kind is checked on a hidden banner.
        for (pn in pushes) {
            component.fmNotificationMsgSubject.update(pn)
            assertEquals(View.VISIBLE, banner.visibility)
            assertEquals(pn.message(), text.text.toString())
            activity.findViewById<View>(R.id.notification_banner_chat_close).performClick()
            assertEquals(View.GONE, banner.visibility)
        }

    }

    @Test
    fun theLiveStreamBannerFollowsTheStream() {
        server.liveStreamState = "STANDBY"
        // Starting PayWallActivity first and HomeActivity second leaves started holding only
        // HomeActivity's controller, because start destroys the previous one.
        start(PayWallActivity::class.java)
        val live = start(HomeActivity::class.java)
        val controller = started.single()
        val liveBanner = live.findViewById<View>(R.id.live_stream_banner)
        val text = live.findViewById<TextView>(R.id.live_stream_text)
        idleUntil { liveBanner.visibility == View.VISIBLE }
        // In STANDBY the banner shows with the live_stream_banner text.
        assertEquals(live.getString(R.string.live_stream_banner), text.text.toString())
        server.liveStreamState = "LIVE"
        // The test relies on a pause and resume to refresh the state: LIVE switches the text to
        // the streaming header, and OFF hides the banner.
        controller.pause().resume()
        idleUntil { text.text.toString() == live.getString(R.string.live_streaming_header) }
        assertEquals(live.getString(R.string.live_streaming_header), text.text.toString())
        server.liveStreamState = "OFF"
        controller.pause().resume()
        idleUntil { liveBanner.visibility == View.GONE }
        assertEquals(View.GONE, liveBanner.visibility)
    }

    @Test
    fun theLiveStreamScreenPlaysTheStreamThroughThePlayer() {
        server.startStream()
        val activity = start(HomeActivity::class.java)
        val text = activity.findViewById<TextView>(R.id.live_stream_text)
        idleUntil { text.text.toString() == activity.getString(R.string.live_streaming_header) }
        // Tapping the streaming text opens the live-stream screen, whose status view lists the
        // player's events one per line.
        text.performClick()
        // the stand-in's licence check refuses, so the player stops there
        val events = { activity.findViewById<TextView>(R.id.live_stream_status)?.text?.lines().orEmpty() }
        idleUntil { "Stream not found" in events() }
        // The events arrive in this exact order, and none comes after "Stream not found".
        assertEquals(listOf("Stream buffering", "License not valid", "Stream not found"), events())

        server.liveStreamState = "OFF"
        // Switching to messages and back to live_stream loads the screen again, and with the state
        // OFF it reports no live stream.
        activity.findViewById<View>(R.id.messages).performClick()
        activity.findViewById<View>(R.id.live_stream).performClick()
        val none = activity.getString(R.string.no_live_stream)
        idleUntil { activity.findViewById<TextView>(R.id.live_stream_status)?.text?.toString() == none }
        assertEquals(none, activity.findViewById<TextView>(R.id.live_stream_status).text.toString())
    }

    @Test
    fun aPushBroadcastShowsItsBannerAndATapHandlesIt() {
        val activity = start(HomeActivity::class.java)
        val app = RuntimeEnvironment.getApplication()
        // setPackage addresses the broadcast to the app's own receiver for GcmReceiverNew.ACTION;
        // the extras are all strings.
        app.sendBroadcast(Intent(GcmReceiverNew.ACTION).setPackage(app.packageName)
            .putExtra("type", "message").putExtra("conversation_id", "77").putExtra("sender", "Ada").putExtra("text", "hi"))
        idleUntil { activity.findViewById<View>(R.id.notification_banner_chat).visibility == View.VISIBLE }
        val text = activity.findViewById<TextView>(R.id.notification_banner_chat_text)
        // The banner joins the sender and the text as "Ada: hi".
        assertEquals("Ada: hi", text.text.toString())
        // Tapping it navigates to the chat destination, and the string id "77" arrives as the Long
        // argument ID 77.
        text.performClick()
        val navController = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        assertEquals(R.id.chat, navController.currentDestination!!.id)
        assertEquals(77L, navController.currentBackStackEntry!!.arguments!!.getLong("ID"))

        var unread: Int? = null
        component.fmNotificationCountSubject.asObservable().subscribe { unread = it?.unreadMessages }
        // A count push carries unread_messages as the string "5", and the count subject then
        // reports 5.
        app.sendBroadcast(Intent(GcmReceiverNew.ACTION).setPackage(app.packageName).putExtra("type", "count").putExtra("unread_messages", "5"))
        idleUntil { unread == 5 }
        assertEquals(5, unread)
    }

    @Test
    fun theToolbarFollowsItsConfig() {
        val activity = start(HomeActivity::class.java)
        val child = recorder(activity)
        // An empty title makes the toolbar show header_text instead.
        activity.setActionBarSettings(ActionBarConfig(title = "", leftIconMode = LeftIconMode.BACK, search = SearchType.HASHTAG,
            settingsCog = true, infoButton = true, threeDots = true))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.header_text), activity.findViewById<TextView>(R.id.toolbar_text).text.toString())

        // Each toolbar button starts its own intent: the hashtag search action, the settings
        // screen and the live chat action.
        activity.findViewById<View>(R.id.search_indicator).performClick()
        assertEquals(ConversationNavigator.ACTION_HASHTAGS, shadowOf(activity).nextStartedActivity.action)
        activity.findViewById<View>(R.id.settings_button).performClick()
        assertEquals(UserSettingsActivity2::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.info_indicator).performClick()
        assertEquals(ConversationNavigator.ACTION_LIVE_CHAT, shadowOf(activity).nextStartedActivity.action)
        // setShareUrl supplies the link, which the share button then sends through a chooser.
        activity.setShareUrl("https://fan.example/p/1", null)
        activity.findViewById<View>(R.id.share_indicator).performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)

        activity.findViewById<View>(R.id.three_dots_user_profile).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Choosing block user in the three-dots menu reaches the recorder's blockUser.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.fmprofile_block_user))
        assertTrue(child.blocked)

        // A new config replaces the old one: search is hidden, CLOSE gives the toolbar a
        // navigation icon, and back then finishes the activity.
        activity.setActionBarSettings(ActionBarConfig(title = "Wall", leftIconMode = LeftIconMode.CLOSE))
        assertEquals("Wall", activity.findViewById<TextView>(R.id.toolbar_text).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.search_indicator).visibility)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertNotNull(toolbar.navigationIcon)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun followAndUnfollowAHashtagFromTheToolbar() {
        val activity = start(HomeActivity::class.java)
        val button = FollowUnfollowButton("tour", FollowUnfollowButton.Action.follow)
        activity.setActionBarSettings(ActionBarConfig(followButton = button))
        val follow = activity.findViewById<TextView>(R.id.follow_unfollow_indicator)
        // The follow action labels the button with hashtag_follow.
        assertEquals(activity.getString(R.string.hashtag_follow), follow.text.toString())

        follow.performClick()
        // After a follow, the button shows unfollow and is visible again once the request ends,
        // and the server records "tour".
        idleUntil { follow.text.toString() == activity.getString(R.string.hashtag_unfollow) && follow.visibility == View.VISIBLE }
        assertEquals(setOf("tour"), fan.followedHashtags)

        // Unfollowing asks for confirmation before the request is sent.
        follow.performClick()
        val confirm = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { follow.text.toString() == activity.getString(R.string.hashtag_follow) }
        assertTrue(fan.followedHashtags.isEmpty())

        // With the server answering 500, the no-connection text appears, the button stays visible
        // and its progress view is hidden.
        server.failWith = 500
        follow.performClick()
        idleUntil { texts(activity.window.decorView).contains(activity.getString(R.string.no_internet_connection)) }
        assertTrue(texts(activity.window.decorView).contains(activity.getString(R.string.no_internet_connection)))
        assertEquals(View.VISIBLE, follow.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.follow_progress).visibility)
    }

    @Test
    fun musicUpgradeOutdatedOsAndEmailConfirmation() {
        fan.emailConfirmed = false
        fan.email = "fan@fan.example"
        server.configuration = mapOf("email_confirmation_required" to true)
        val activity = start(HomeActivity::class.java)

        val eq = activity.findViewById<ImageView>(R.id.eq_indicator)
        // A playing state of true shows the eq icon with its animation running; false hides the
        // icon.
        component.musicRepository.playingState().onNext(true)
        idleUntil { eq.visibility == View.VISIBLE }
        assertTrue((eq.drawable as AnimationDrawable).isRunning)
        component.musicRepository.playingState().onNext(false)
        idleUntil { eq.visibility == View.GONE }

        // Assigning configuration replaces the whole map, so email confirmation is set again
        // alongside force_upgrade.
        server.configuration = mapOf("email_confirmation_required" to true, "force_upgrade" to true)
        component.configurationService.update()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("forceUpgradeDialog") != null }
        assertTrue(activity.supportFragmentManager.findFragmentByTag("forceUpgradeDialog") is ForceUpgradeDialog)

        // A lowered SDK_INT makes wasInBackground show the OS warning dialog; finally sets SDK_INT
        // back to 35 for later code.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 19)
        try {
            activity.wasInBackground(true)
            val first = ShadowDialog.getLatestDialog()
            assertNotNull(first)
            // A second call straight after reuses the same dialog, so no new warning appears.
            activity.wasInBackground(true)
            assertTrue(first === ShadowDialog.getLatestDialog())
            val storage = RuntimeEnvironment.getApplication().getSharedPreferences("local_data", 0)
            // A last warning 3600L * 1000 ms ago, which is one hour, is still too recent for a new
            // one.
            storage.edit().putLong("last_warning_shown_at", System.currentTimeMillis() - 3600L * 1000).apply()
            activity.wasInBackground(true)
            assertTrue(first === ShadowDialog.getLatestDialog())
            // A last warning 15 days ago (15L * 24 * 3600 * 1000 ms) is old enough, so a new
            // dialog replaces the first.
            storage.edit().putLong("last_warning_shown_at", System.currentTimeMillis() - 15L * 24 * 3600 * 1000).apply()
            activity.wasInBackground(true)
            assertFalse(first === ShadowDialog.getLatestDialog())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }

        // With confirmation required and the email unconfirmed, checkConfirmedEmail returns false,
        // and a ShareDialog is added once the looper runs.
        assertFalse(activity.checkConfirmedEmail())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is ShareDialog })
    }

    @Test
    fun activityAndPermissionResultsReachTheirHandlers() {
        val activity = start(HomeActivity::class.java)
        val child = recorder(activity)
        val routed = mutableListOf<ActivityResultRouter.Result>()
        // The router publishes every activity result the activity receives.
        component.activityResultRouter.results().subscribe { routed += it }

        // The result for request 42 reaches both the router and the child fragment.
        shadowOf(activity).receiveResult(Intent(activity, PayWallActivity::class.java).also { activity.startActivityForResult(it, 42) },
            Activity.RESULT_OK, Intent())
        assertEquals(listOf(42), routed.map { it.requestCode })
        assertTrue(42 in child.results)

        // The permission result for request 7 is forwarded once, to the child in the nav host.
        activity.onRequestPermissionsResult(7, arrayOf("android.permission.CAMERA"), intArrayOf(0))
        assertEquals(listOf(7), child.permissionResults)
    }
}
