/*
 * Shared base activity for the app's screens: it applies a per-screen ActionBarConfig to the
 * toolbar, shows live-stream and notification banners, keeps a notification badge on the bottom
 * navigation, and forwards activity and permission results to the fragments inside the nav host.
 * Reactive subscriptions are built in onResume and torn down in onPause, so each resume starts one
 * fresh set. Each startup response refreshes notification counts, may open the terms screen or the
 * subscription flow, and is then passed to startup-aware child fragments. Subclasses change
 * behaviour through the open methods and through `this is` checks on several startup and profile
 * screen types.
 */
package app.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.navigation.fragment.NavHostFragment
import com.crashlytics.android.Crashlytics
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import rx.exceptions.OnErrorNotImplementedException
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper
import uk.co.valroro.activity.UpdateUserActivity
import uk.co.valroro.activity.startup.PayWallActivity
import uk.co.valroro.activity.startup.PrePayWallActivity
import uk.co.valroro.activity.startup.PurchaseActivity
import uk.co.valroro.activity.startup.TermsPolicyActivity
import uk.co.valroro.api.response.AgreedLegal
import uk.co.valroro.api.response.StartupResponse
import uk.co.valroro.api.service.AvatarUploadService
import uk.co.valroro.api.service.ConfigurationServiceUncached
import uk.co.valroro.api.service.HashtagFollowService
import uk.co.valroro.api.service.HashtagFollowingService
import uk.co.valroro.api.service.HashtagUnfollowService
import uk.co.valroro.api.service.NotificationActivitiesMarkSeenService
import uk.co.valroro.api.service.NotificationActivitiesTotalCountService
import uk.co.valroro.api.service.PostDatabase
import uk.co.valroro.api.service.StartupService
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.deeplink.pn.BasePn
import uk.co.valroro.deeplink.pn.FMFriendRequestPn
import uk.co.valroro.deeplink.pn.FMMessagePn
import uk.co.valroro.deeplink.pn.GenericPn
import uk.co.valroro.deeplink.pn.LivePn
import uk.co.valroro.domain.livechat.ViewLiveStreamFragment
import uk.co.valroro.domain.music.player.service.MediaPlayerService3
import uk.co.valroro.domain.settings.UserSettingsActivity2
import uk.co.valroro.helpers.navmenu.JsonConfiguration
import uk.co.valroro.helpers.navmenu.Section
import uk.co.valroro.model.Configuration
import uk.co.valroro.model.Legal
import uk.co.valroro.model.User
import uk.co.valroro.tomiarayomi1.R
import uk.co.valroro.ui.common.LeftIconMode
import app.s3upload.DiscipleLocationService
import app.data.GcmManager
import app.data.MediaPlayerStateData
import app.data.AppConnectivityError
import app.billing.ActionBarListener
import app.listeners.SubscriptionAware
import app.actionbar.SubscriptionInterface
import app.billing.SubscriptionStatusManager
import app.webview.SnackbarHelper
import app.webview.actionbar.ActionBarConfig
import app.webview.actionbar.ActivityResultRouter
import app.webview.actionbar.FollowUnfollowButton
import app.webview.actionbar.FollowUnfollowButton.Action
import app.webview.actionbar.ActivityBackgroundedListener
import app.webview.actionbar.ShareableScreen
import app.webview.actionbar.ToolbarOwner
import app.webview.actionbar.SearchableScreen
import app.webview.actionbar.SearchType
import app.webview.actionbar.ThreeDotsListener
import app.dialog.ShareDialog
import app.dialog.ForceUpgradeDialog
import app.dialog.SubscribeDialog
import uk.co.valroro.disciple.core.repository.livestream.LiveStreamRepository
import app.repository.livestream.remote.model.LiveStreamState
import app.repository.music.MusicRepository
import app.repository.storage.LocalDataStorage
import app.fragments.ChildFragmentRefreshable
import app.posts.TmpPostsDatabase
import app.chat.ChatBannerFragment
import app.chat.LiveChatFragment
import app.chat.StartupAwareFragment
import app.helpers.PermissionHelper
import app.helpers.DialogHelper
import app.helpers.ShareHelper
import app.helpers.StringProvider
import app.helpers.UserHelper
import app.helpers.NavHelper
import app.helpers.ConversationNavigator
import app.helpers.LiveStreamOpener
import app.upgrade.ForceUpgradeListener
import app.upgrade.UiRefreshListener
import app.notifications.FmNotificationCountSubject
import app.notifications.FmNotificationMsgSubject
import app.util.NetworkUtils
import app.theme.ThemeManager
import app.logging.AppLog
import io.reactivex.functions.Consumer
import retrofit.RetrofitError
import rx.functions.Action1

/**
 * Open so screens can extend it; checks such as this is TermsPolicyActivity or this is
 * PayWallActivity switch off the legal and subscription redirects on those screens. Apart from
 * navigationHandler, assigned in onCreate, none of the lateinit fields gets a value in this class,
 * so each must be set before the lifecycle method that reads it runs, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
@SuppressLint("Registered")
open class MainActivity : SubscribeServicesBaseActionBarActivity(),
    ShareableScreen,
    SearchableScreen,
    ToolbarOwner,
    ForceUpgradeListener,
    UiRefreshListener, SubscriptionAware, ActivityBackgroundedListener, SubscriptionInterface {

    /**
     * Receives every activity result in onActivityResult, after the action bar listener and the
     * location service and before the nav host's child fragments.
     */
    lateinit var activityResultRouter: ActivityResultRouter

    lateinit var avatarUploadService: AvatarUploadService
    lateinit var localDataStorage: LocalDataStorage


    /**
     * Set from application in onCreate; onResume registers this activity with it and onPause
     * unregisters, both through !!, so both depend on onCreate having run.
     */
    private var discipleApplication: DiscipleApplication? = null
    /**
     * Started in onResume with the latest configuration and stopped in onPause; it also sees every
     * activity result.
     */
    lateinit var discipleLocationService: DiscipleLocationService

    lateinit var permissionHelper: PermissionHelper

    lateinit var navHelper: NavHelper

    lateinit var hashtagFollowingService: HashtagFollowingService
    lateinit var hashtagFollowService: HashtagFollowService
    lateinit var hashtagUnfollowService: HashtagUnfollowService
    lateinit var subscriptionStatusManager: SubscriptionStatusManager

    lateinit var mediaPlayerState: MediaPlayerStateData

    /**
     * Held apart from compositeDisposable and subscriptions: created in onResume, disposed and set
     * back to null in onPause.
     */
    private var musicWatcher: Disposable? = null
    lateinit var liveStreamRepository: LiveStreamRepository
    lateinit var musicRepository: MusicRepository

    /**
     * Holds the cached notification count; a null value makes setupSubscriptions ask
     * startupService for fresh data, and each startup response writes its count back here.
     */
    lateinit var fmNotificationCountSubject: FmNotificationCountSubject
    lateinit var fmNotificationMsgSubject: FmNotificationMsgSubject

    lateinit var startupService: StartupService
    lateinit var configurationService: ConfigurationServiceUncached

    lateinit var userHelper: UserHelper

    lateinit var appConnectivityError: AppConnectivityError

    lateinit var jsonConfiguration: JsonConfiguration

    lateinit var gcmManager: GcmManager

    lateinit var stringProvider: StringProvider

    lateinit var notificationActivitiesTotalCountService: NotificationActivitiesTotalCountService
    lateinit var notificationActivitiesMarkSeenService: NotificationActivitiesMarkSeenService

    lateinit var tmpPostsDatabase: TmpPostsDatabase
    lateinit var postDatabase: PostDatabase

    lateinit var shareHelper: ShareHelper

    lateinit var navigationHandler:ConversationNavigator
    /**
     * Wraps the base context with CalligraphyContextWrapper so the font library takes part in
     * inflating this activity's views.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))

    }

    /**
     * Shows the no-connection snackbar only when NetworkUtils reports no network; with a
     * connection it does nothing.
     */
    fun checkInternetConnection() {
        if (!NetworkUtils.isConnected(this)) {
            SnackbarHelper(this).showNoConnection()
        }
    }

    /**
     * Works out which legal texts the signed-in user must accept again. Example: terms outdated
     * and privacy policy current gives willInjectTC true and willInjectPP false, so type becomes
     * tc; both outdated gives both; neither gives null and nothing opens. The early return on a
     * missing user comes before the will helpers because those read currentUser() with !!.
     */
    private fun checkTcPP() {
        val user = userHelper.currentUser()
        val configuration = configurationService.latestConfiguration
        if (user == null) {
            return
        }
        val willInjectPP = willInjectPP()
        val willInjectTC = willInjectTC()
        val legal = configuration.legal

        // Starts as both or null; the branch below only fills the single-document cases and leaves
        // both and null untouched.
        var type: TermsPolicyActivity.LegalType? = if (willInjectTC && willInjectPP) {
            TermsPolicyActivity.LegalType.both
        } else {
            null
        }
        if (!willInjectTC && willInjectPP) {
            type = TermsPolicyActivity.LegalType.pp
        } else if (willInjectTC && !willInjectPP) {
            type = TermsPolicyActivity.LegalType.tc
        }
        // one launch opens the terms screen once, however many startup answers come
        if (type != null && !termsPolicyOpened) {
            termsPolicyOpened = true
            navigationHandler.openTermsPolicy(type, legal, false, true)
        }
    }

    /**
     * Returns the config last stored by setActionBarSettings, or null before any has been applied;
     * open so subclasses can supply their own.
     */
    open fun getActionBarSettings(): ActionBarConfig? {
        return actionBarSettings
    }

    private fun hideLiveStreamBanner() {
        liveStreamBanner?.visibility = View.GONE
    }
    private fun hideNotificationBanner() {
        notificationBannerChat?.visibility = View.GONE
    }

    /**
     * Looks only at the first child of each NavHostFragment among the top-level fragments;
     * showLiveStreamBanner uses a true result to keep the banner off the live stream screen
     * itself.
     */
    private fun isLiveStreamFragmentOnTop(): Boolean {
        val list = supportFragmentManager.getFragments()
        for (f in list) {
            if (f is NavHostFragment) {
                if (f.childFragmentManager.getFragments().size > 0) {
                    if (f.childFragmentManager.getFragments().get(0) is ViewLiveStreamFragment) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Calls blockUser on every ChildFragmentRefreshable child of the nav host; the three-dots
     * menu's block-user item is what triggers it here.
     */
    fun refreshChildFragments() {
        val fragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        fragment?.childFragmentManager?.fragments?.forEach {
            if (it is ChildFragmentRefreshable) {
                it.blockUser()
            }
        }
    }

    /**
     * Scans all children of every NavHostFragment, unlike isLiveStreamFragmentOnTop; the info
     * button uses it so a tap does not open the live chat while a visible one is already showing.
     */
    private fun isLiveChatOnTop(): Boolean {
        val list = supportFragmentManager.getFragments()
        for (f in list) {
            if (f is NavHostFragment) {
                for (f2 in f.childFragmentManager.getFragments()) {
                    if (f2 is LiveChatFragment && f2.isChatVisible()) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Passing the menu view as parent with attachToRoot false only supplies layout parameters; the
     * badge is then attached to the item view itself, where setNotificationCentreBadge later finds
     * it by R.id.badge. The casts assume the bottom navigation's first child is its menu view and
     * that it holds at least three items.
     */
    private fun addNotificationBadge() {
        val navView = window.decorView.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        val bottomNavigationMenuView =
            navView.getChildAt(0) as BottomNavigationMenuView
        // The third bottom navigation item carries the notification badge.
        val itemView = bottomNavigationMenuView.getChildAt(2) as BottomNavigationItemView

        val badge = LayoutInflater.from(this)
            .inflate(
                R.layout.notification_badge,
                bottomNavigationMenuView,
                false
            )
        itemView.addView(badge)

    }



    /**
     * The block-user item refreshes child fragments and returns true to consume the click; any
     * other item falls through to false and stays unhandled here. setActionBarSettings hands this
     * listener to each config through bindThreeDots.
     */
    private val threeDotsListener = object : ThreeDotsListener {
        override fun onThreeDotsClick(view: View) {
            val popup = PopupMenu(this@MainActivity, view)
            popup.inflate(R.menu.fmprofile_threedots_menu)
            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.fmprofile_block_user -> {
                        refreshChildFragments()
                        return@setOnMenuItemClickListener true
                    }
                    else -> {
                    }
                }
                false
            }
            popup.show()
        }
    }
    /**
     * Assigned only at the end of setActionBarSettings. The hashtag result handlers in onResume
     * read it with !!, so they rely on a config having been applied first.
     */
    private var actionBarSettings: ActionBarConfig? = null
    /**
     * Created and started in onCreate, released in onDestroy; getBillingServiceManager returns it
     * with !!.
     */
    private var actionBarListener: ActionBarListener? = null
    private var termsPolicyOpened = false
    /**
     * Set once the subscription flow has been opened and never reset, so each activity instance
     * opens it at most once however many startup responses arrive.
     */
    private var subscriptionFlowOpened = false

    /**
     * Registers five subscriptions through subscribeTo; onResume calls it on every resume and
     * onPause unsubscribes and clears them, so only one set is live at a time. Internal and open
     * so subclasses in the module can add their own.
     */
    internal open fun setupSubscriptions() {
        subscribeTo(fmNotificationCountSubject.asObservable()) {
            // A null count means nothing is cached yet, so a startup refresh is requested; its
            // response comes back through the startup subscription below, which writes the count
            // into this subject.
            if (it == null) {
                AppLog.log("Requesting Notification data to server")
                startupService.update()
            } else {
                AppLog.log("Got cached data for F&M Notifications count, NOT requesting to server")
            }
        }


        subscribeTo(fmNotificationMsgSubject.asObservable()) {
            if (it == null) {
                return@subscribeTo
            }

            // Message notifications may hide rather than show a banner, friend requests go through
            // the chat fragments' canShowFmBanner check, and generic and live notifications are
            // shown without that check.
            when (it) {
                is FMMessagePn -> {
                    showHideFmNotificationBanner(it)
                }
                is FMFriendRequestPn -> {
                    showNotificationBannerFR(it)
                }
                is GenericPn -> {
                    showNotificationBannerWallPost(it)
                }
                is LivePn -> {
                    showNotificationBannerWallPost(it)
                }
                else -> {
                    AppLog.warn("Unhandled Pn type: ${it.javaClass.simpleName}")
                }
            }
        }



        subscribeTo(startupService.asObservable()) {
            // Each non-null response updates the notification count and total, runs the legal
            // check on every screen except the terms screen, may redirect to the subscription
            // flow, and finally reaches startup-aware fragments.
            if (it != null) {

                fmNotificationCountSubject.update(it.notificationCountData)
                notificationActivitiesTotalCountService.update()

                if (this !is TermsPolicyActivity) {
                    checkTcPP()
                }

                // isSubscriber holds isSubscriptionRequired() and isTester holds isSubscribed();
                // the flow below opens only when a subscription is required, the user is not
                // subscribed, this screen is none of the four excluded ones and this instance has
                // not opened it before.
                val isSubscriber = subscriptionStatusManager.isSubscriptionRequired()
                val isTester = subscriptionStatusManager.isSubscribed()
                val isPayWallActivity = this is PayWallActivity
                val isPrePayWallActivity = this is PrePayWallActivity
                val isUpdateUserActivity = this is UpdateUserActivity
                val termspolicy = this is TermsPolicyActivity

                if (isSubscriber && !isTester &&
                    isPayWallActivity.not() &&
                    isPrePayWallActivity.not() &&
                    isUpdateUserActivity.not() && termspolicy.not() && !subscriptionFlowOpened
                ) {
                    subscriptionFlowOpened = true
                    navigationHandler.openSubscriptionFlow(false)
                }

                onStartupUpdated(it)
            }
        }

        // A new configuration refreshes startup data only for a signed-in user, which in turn
        // reruns the legal check against the new configuration's legal versions.
        subscribeTo(configurationService.asObservable()) {
            if (userHelper.currentUser() != null) {
                startupService.update()
            }
        }

        // Configuration errors are only printed; nothing in the UI reports them.
        subscribeTo(configurationService.errorObservable()) {
            it.printStackTrace()
        }

    }
    /**
     * Caches the banner and equalizer views for the current layout; onResume runs it before
     * setupSubscriptions so banner handlers find these views. On a layout without them the fields
     * stay null and the banner methods return early or do nothing.
     */
    private fun setupViews() {
        findViewById<TextView>(R.id.live_stream_text)
        liveStreamBanner = findViewById(R.id.live_stream_banner)
        findViewById<View>(R.id.live_stream_close)

        notificationBannerChat = findViewById(R.id.notification_banner_chat)
        notificationBannerChatText = findViewById(R.id.notification_banner_chat_text)
        notificationBannerChatClose = findViewById(R.id.notification_banner_chat_close)
        eqIndicator = findViewById(R.id.eq_indicator)
        // The badge goes once on the bottom navigation's third item, on screens that have one.
        if (findViewById<View>(R.id.bottom_nav_view) != null && findViewById<View>(R.id.badge) == null) {
            addNotificationBadge()
        }
    }

    /**
     * actionBarListener is created in onCreate, so a call before onCreate throws
     * NullPointerException.
     */
    override fun getBillingServiceManager(): ActionBarListener {
        return actionBarListener!!
    }

    open fun startMediaPlayerService() {
        val intent = Intent(this, MediaPlayerService3::class.java)
        intent.action = MediaPlayerService3.playAction()
        application.startService(intent)
    }

    override fun showEmailConfirmationDialog() {

        val email = userHelper.currentUser()?.email
        ShareDialog.showEmailConfirmation(email, supportFragmentManager)
    }

    /**
     * Added to compositeDisposable, so unsubscribeAll on pause ends it. OFF hides the banner;
     * STANDBY shows it as upcoming and LIVE as live now, both only to viewers who cannot stream
     * themselves; other states change nothing.
     */
    private fun subscribeToLiveStream() {
        compositeDisposable.add(liveStreamRepository.asObservable().subscribe {
            val user = userHelper.currentUser()

            when (it) {
                LiveStreamState.OFF -> {
                    hideLiveStreamBanner()
                }
                LiveStreamState.STANDBY -> {
                    if (user == null || !user.canStream()) {
                        showLiveStreamBanner(false)
                    }
                }
                LiveStreamState.LIVE -> {
                    if (user == null || !user.canStream()) {
                        showLiveStreamBanner(true)
                    }
                }
                else -> {
                }
            }
        })
    }

    /**
     * Ends the RxJava 1 subscriptions and the RxJava 2 disposables. A disposed CompositeDisposable
     * disposes anything added to it later, so a new one replaces it for the next resume; onPause
     * clears the subscriptions list itself.
     */
    open fun unsubscribeAll() {
        for (sub in subscriptions) {
            sub.unsubscribe()
        }
        compositeDisposable.dispose()
        compositeDisposable = CompositeDisposable()
    }

    /**
     * True only when the configuration and the user both carry legal data, the config has a
     * privacy policy, the user's agreed version is lower than the policy version, and the policy
     * URL has at least one character. Example: agreed 2 against version 3 with a URL gives true;
     * agreed 3 against 3 gives false; a null or zero-length URL gives false. Needs a signed-in
     * user, since currentUser() is read with !!.
     */
    private fun willInjectPP(): Boolean {

        val config: Configuration = configurationService.latestConfiguration
        val configLegal: Legal? = config.legal
        val user: User = userHelper.currentUser()!!

        val agreedLegal: AgreedLegal? = user.agreedLegal

        var will = false
        if (configLegal != null && agreedLegal != null) {
            if (configLegal?.privacyPolicy != null) {
                val userAgreedVersion: Int = agreedLegal.privacyPolicyVersion
                val policyVersion: Int? = configLegal?.privacyPolicy?.version
                val urlLength = configLegal?.privacyPolicy?.url?.length ?: 0
                val hasUrl: Boolean = urlLength > 0
                will = userAgreedVersion < policyVersion!! && hasUrl
            }
        }
        return will
    }

    /**
     * Same rule as willInjectPP applied to terms and conditions: agreed 1 against config version 2
     * with a URL gives true, equal versions give false.
     */
    private fun willInjectTC(): Boolean {


        val config: Configuration = configurationService.latestConfiguration
        val user: User = userHelper.currentUser()!!

        val agreedLegal: AgreedLegal? = user.agreedLegal
        val configLegal: Legal? = config?.legal

        var will = false
        if (configLegal != null && agreedLegal != null) {
            if (configLegal?.termsConditions != null) {
                val userAgreedVersion: Int = agreedLegal.termsConditionsVersion
                val configVersion: Int? = configLegal?.termsConditions?.version
                val urlLength = configLegal?.termsConditions?.url?.length ?: 0
                val hasUrl: Boolean = urlLength > 0
                will = userAgreedVersion < configVersion!! && hasUrl


            }
        }
        return will
    }

    /**
     * Fans every result out in a fixed order: the superclass, the billing listener, the location
     * service, the result router, then each child of the nav host regardless of request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        AppLog.log(requestCode, resultCode)

        super.onActivityResult(requestCode, resultCode, data)
        actionBarListener?.onActivityResult(requestCode, resultCode, data)
        discipleLocationService.onActivityResult(requestCode, resultCode, data)

        activityResultRouter.route(requestCode, resultCode, data, this)


        val fragment = supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment)

        fragment?.childFragmentManager?.fragments?.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }

        // Only an OK result whose intent carries purchasedExtra set to true refreshes the
        // subscription status.
        if (resultCode == Activity.RESULT_OK) {
            if (data?.getBooleanExtra(PurchaseActivity.purchasedExtra, false) == true) {
                subscribe()
            }
        }


    }

    /**
     * The overlay action bar feature is requested and the status bar coloured from the theme's top
     * bar background before super.onCreate, since window features must be requested before content
     * is added. The action bar listener is created and started after super.onCreate and kept until
     * onDestroy releases it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppLog.log(javaClass.simpleName)
        navigationHandler = ConversationNavigator(this)

        window.requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY)
        DiscipleApplication.instance().register(this)

        val color = ThemeManager.from(this).colorFor("top_bar_background")
        window?.statusBarColor = color

        super.onCreate(savedInstanceState)
        DiscipleApplication.instance().register(this)

        actionBarListener = ActionBarListener(this)
        actionBarListener?.start()

        discipleApplication = application as DiscipleApplication


    }

    override fun onDestroy() {
        super.onDestroy()
        actionBarListener?.release()
    }



    /**
     * Stores the new intent so later getIntent() calls see it instead of the one that first
     * launched the activity.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    /**
     * The toolbar's home or up item behaves like the back button; every other item goes to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Undoes what onResume set up: the music watcher, all subscriptions, the application
     * registration and location updates. OnErrorNotImplementedException, thrown by RxJava 1 when a
     * subscriber without an error handler receives an error, is logged to Crashlytics instead of
     * ending the pause with a crash.
     */
    override fun onPause() {
        try {
            super.onPause()
        } catch (illegalState: OnErrorNotImplementedException) {
            Crashlytics.logException(illegalState)
        }
        musicWatcher?.dispose()
        musicWatcher = null

        unsubscribeAll()
        // unsubscribeAll leaves the list in place; clearing it stops ended subscriptions piling up
        // over repeated resumes.
        subscriptions.clear()

        discipleApplication!!.unregister()
        discipleLocationService.stop()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {

        // Permission results go to every child of the nav host fragment; nothing happens when the
        // layout has no nav host.
        val fragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)

        fragment?.childFragmentManager?.fragments?.forEach {
            it.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

    }

    /**
     * Order matters: snackBars exists before the error handlers that use it with !!, the last
     * search type and equalizer state are reapplied, setupViews runs before setupSubscriptions,
     * and the live stream feed and GCM registration start only for a signed-in user. Everything
     * subscribed here is ended in onPause.
     */
    override fun onResume() {
        super.onResume()
        discipleApplication!!.register(this, this)

        // Created on the first resume and reused after; showSnackbar and the error handlers below
        // depend on it.
        if (snackBars == null) {
            snackBars = SnackbarHelper(this)
        }



        // Reapplies the search type stored before the pause.
        setSearchIndicator(searchType)

        discipleLocationService.start(this, configurationService.latestConfiguration)

        // Playing-state changes are observed on the main thread because the handler changes view
        // visibility and animation.
        musicWatcher = musicRepository.playingState()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                stopStartEqAnimation(it)
            }, {
                it.printStackTrace()
            })

        subscribeTo(mediaPlayerState.asObservable()) {
            stopStartEqAnimation(it.isPlaying())
        }

        // A successful follow switches the button to unfollow and reloads the followed hashtags,
        // whose result then redraws the indicator.
        subscribeTo(hashtagFollowService) {
            actionBarSettings!!.followUnfollowButton().setAction(Action.unfollow)
            hashtagFollowingService.update()

        }

        subscribeTo(hashtagUnfollowService) {
            actionBarSettings!!.followUnfollowButton().setAction(Action.follow)
            hashtagFollowingService.update()
        }

        // A failed follow or unfollow shows the no-connection message and redraws the button from
        // its unchanged action, which brings the label back in place of the progress bar.
        subscribeTo(hashtagFollowService.errorObservable()) {
            snackBars!!.show(getString(R.string.no_internet_connection))

            setFollowUnfollowIndicator(actionBarSettings!!.followUnfollowButton())
        }

        subscribeTo(hashtagUnfollowService.errorObservable()) {
            snackBars!!.show(getString(R.string.no_internet_connection))

            setFollowUnfollowIndicator(actionBarSettings!!.followUnfollowButton())
        }

        // Redraws the follow control after each following-list update, skipped while no config has
        // been applied.
        subscribeTo(hashtagFollowingService) {
            if (actionBarSettings != null) {
                setFollowUnfollowIndicator(actionBarSettings!!.followUnfollowButton())
            }
        }

        subscribeTo(appConnectivityError.errorObservable()) {
            snackBars!!.showNoConnection()
        }

        // The badge shows only for a non-null response with a total count above zero; zero or a
        // null response hides it.
        subscribeTo(notificationActivitiesTotalCountService) {
            if (it != null && it.totalCount!! > 0) {
                setNotificationCentreBadge(true)
            } else {
                setNotificationCentreBadge(false)
            }
        }

        // Marking notifications seen always hides the badge.
        subscribeTo(notificationActivitiesMarkSeenService) {
            setNotificationCentreBadge(false)
        }
        // Sets the equalizer from the current playing value straight away rather than waiting for
        // the watcher's next emission.
        stopStartEqAnimation(musicRepository.playingState().value)
        setupViews()
        if (userHelper.currentUser() != null) {
            subscribeToLiveStream()
        }
        setupSubscriptions()
        if (userHelper.currentUser() != null) {
            gcmManager.register(this, null)
        }


    }

    override fun showNoSubscriptionDialog() {
        SubscribeDialog.show(this, getBillingServiceManager())
    }

    /** A purchase was made: the subscription status is read again. */
    override fun subscribe() {
        subscriptionStatusManager.refresh()
    }

    /**
     * Returns true only for a signed-in user whose email counts as confirmed under the latest
     * configuration. A confirmed false shows the dialog and returns false; with no user the result
     * is null, so no dialog shows and false is returned.
     */
    open fun checkConfirmedEmail(): Boolean {
        val user = userHelper.currentUser()
        val confirmed = user?.checkEmailConfirmed(configurationService.latestConfiguration)

        if (confirmed == false) {
            showEmailConfirmationDialog()
        }

        return confirmed == true
    }

    /**
     * Returns when the screen has no bottom navigation and does nothing when the badge was never
     * added; a null flag throws only when the badge exists. Hiding uses INVISIBLE, so the badge
     * keeps its place in the layout.
     */
    private fun setNotificationCentreBadge(showAlert: Boolean?) {
        val navView = window.decorView.findViewById<BottomNavigationView>(R.id.bottom_nav_view) ?: return
        val bottomNavigationMenuView =
            navView.getChildAt(0) as BottomNavigationMenuView
        val itemView = bottomNavigationMenuView.getChildAt(2) as BottomNavigationItemView
        val badge = itemView.findViewById<View>(R.id.badge)

        badge?.let{
            if(showAlert==null) throw NullPointerException()
            badge.visibility = if (showAlert) View.VISIBLE else View.INVISIBLE
        }

    }

    /**
     * Shows the settings cog, which opens UserSettingsActivity2 on tap, or removes it with GONE;
     * layouts without the cog return before the null check on enable.
     */
    private fun setNotificationCentreAlert(enable: Boolean?) {
        val settingsButton = findViewById<ImageView>(R.id.settings_button) ?: return
        if (enable==null) throw NullPointerException()
        if (enable) {
            settingsButton.visibility = View.VISIBLE
            settingsButton.setOnClickListener {
                startActivity(Intent(this, UserSettingsActivity2::class.java))
            }

        } else {
            settingsButton.visibility = View.GONE
        }
    }

    /**
     * Set by setupViews; while it is visible, showNotificationBanner refuses to show a
     * notification banner.
     */
    private var liveStreamBanner: View? = null

    private var notificationBannerChat: View? = null
    /** What the notification banner was last asked to show. */
    private var notificationBannerPn: BasePn? = null
    private var notificationBannerChatText: TextView? = null
    private var notificationBannerChatClose: View? = null


    /**
     * Null counts as stopped. While playing, the equalizer is visible, animates and opens the live
     * stream on tap; otherwise it is removed and its animation stopped. The indicator's drawable
     * must be an AnimationDrawable, or the cast throws.
     */
    private fun stopStartEqAnimation(start: Boolean?) {
        eqIndicator?.let {
            eqIndicator?.visibility = if (start == true) View.VISIBLE else View.GONE
            if (start==true) {
                eqIndicator?.setOnClickListener {
                    navigationHandler.openLiveStream()
                }
                val drawable = eqIndicator!!.drawable as AnimationDrawable
                drawable.start()
            } else {
                val drawable = eqIndicator!!.drawable as AnimationDrawable
                drawable.stop()
            }
        }
    }

    private var eqIndicator: ImageView? = null

    /**
     * Layouts without the info button return early. A tap opens the live chat unless a subclass
     * suppresses it through isInfoSuppressed or a live chat is already visible.
     */
    private fun setInfoButton(enable: Boolean) {
        val infoButton = findViewById<ImageView>(R.id.info_indicator) ?: return
        infoButton.visibility = if (enable) View.VISIBLE else View.GONE
        if (enable) {
            infoButton.setOnClickListener {
                if (!isInfoSuppressed() && !isLiveChatOnTop()) {
                    navigationHandler.openLiveChat(null, false)
                }
            }
        }
    }

    /**
     * Null until the first onResume; showSnackbar and the error handlers use it with !!.
     */
    var snackBars: SnackbarHelper? = null
    /**
     * Remembered by setSearchIndicator so onResume can reapply it after a pause.
     */
    private var searchType: SearchType = SearchType.NONE
    /**
     * Nothing is shown on a finishing activity. An existing dialog found by tag is reused and
     * given fresh arguments, so repeated calls never stack two dialogs; in both cases its click
     * listener closes every activity in the task through finishAffinity.
     */
    override fun onShowForceUpgrade(forceUpgradeType: ForceUpgradeListener.ForceUpgradeType) {
        AppLog.log()
        if (this.isFinishing) {
            return
        }
        var dialog = supportFragmentManager.findFragmentByTag("forceUpgradeDialog") as ForceUpgradeDialog?
        if (dialog == null) {
            dialog = ForceUpgradeDialog.newInstance(jsonConfiguration.enterpriseDistribution)
            dialog.show(supportFragmentManager, "forceUpgradeDialog")
        } else {
            dialog.arguments = ForceUpgradeDialog.argumentsFor(jsonConfiguration.enterpriseDistribution)
        }

        dialog.setOnClickListener(View.OnClickListener {
            finishAffinity()

        })
    }

    /**
     * Holds RxJava 2 disposables such as the live stream feed; unsubscribeAll disposes and
     * replaces it.
     */
    private var compositeDisposable = CompositeDisposable()
    /**
     * Records the notification so showHideFmNotificationBanner can match its conversation later,
     * then shows its message; tapping hides the banner and hands the notification to its own
     * handle method.
     */
    open fun showNotificationBannerWallPost(h: BasePn?) {
        notificationBannerPn = h
        showNotificationBanner(View.OnClickListener {
            hideNotificationBanner()
            h?.let {
                it.handle(this, null, false)

            }
        }, h?.message())

    }

    /**
     * Resolved on first access and cached; setSaveButton looks the view up afresh each time
     * instead.
     */
    protected val saveButton: TextView by lazy {
        findViewById<TextView>(R.id.profile_save_button)
    }

    private fun setSaveButton(enable: Boolean) {
        val saveButton = findViewById<TextView>(R.id.profile_save_button) ?: return
        saveButton.visibility = if (enable) View.VISIBLE else View.GONE
    }


    /**
     * Shown only when the configuration has a live section, both banner views exist and the live
     * stream screen is not on top. Listeners and visibility are set on the banner's message queue,
     * and a visible chat banner is hidden first, because showNotificationBanner never shows over a
     * visible live banner. liveNow picks the live-now header over the upcoming text.
     */
    open fun showLiveStreamBanner(liveNow: Boolean) {
        val bar = findViewById<View>(R.id.live_stream_banner)
        val text = findViewById<View>(R.id.live_stream_text) as TextView?
        val close = findViewById<View>(R.id.live_stream_close)
        if (jsonConfiguration!!.getSectionByType(Section.SectionType.live) != null && bar != null && text != null) {

            if (isLiveStreamFragmentOnTop()) {
                return
            } else {

                if (liveNow) {
                    text.text = resources.getString(R.string.live_streaming_header)
                } else {
                    text.setText(R.string.live_stream_banner)
                }
                bar.post {
                    close.setOnClickListener {
                        hideLiveStreamBanner()
                    }
                    text.setOnClickListener {
                        LiveStreamOpener(this).start(false)
                        hideLiveStreamBanner()
                    }
                    val notificationBar = notificationBannerChat

                    if (notificationBar != null) {
                        if (notificationBar.visibility == View.VISIBLE) {
                            notificationBar.visibility = View.GONE
                        }
                    }
                    bar.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * A null URL hides the share button; otherwise a tap shares the URL, using the literal Title
     * when no title was given.
     */
    open fun setShareUrl(url: String?, title: String?) {
        val shareButton = findViewById<ImageView>(R.id.share_indicator) ?: return
        if (url != null) {
            shareButton.visibility = View.VISIBLE
            shareButton.setOnClickListener {
                shareHelper.share(url!!, title ?: "Title", this)
            }
        } else {
            shareButton.visibility = View.GONE
        }

    }

    /**
     * Follow and unfollow show the label in their own colour; none hides the container and drops
     * the click listener. Tapping follow swaps the label for the progress bar and calls the follow
     * service at once, while unfollow asks for confirmation first; the service results handled in
     * onResume then flip the action and redraw. Layouts without the label return early; the
     * progress bar and container are assumed present alongside it.
     */
    private fun setFollowUnfollowIndicator(button: FollowUnfollowButton) {
        val followParent = findViewById<TextView>(R.id.follow_unfollow_indicator)
        val followProgress = findViewById<ProgressBar>(R.id.follow_progress)
        val followParentContainer = findViewById<ViewGroup>(R.id.follow_unfollow_container)

        val toolbar = followParent ?: return
        when (button.action()) {
            Action.follow -> {
                followParentContainer.visibility = View.VISIBLE
                toolbar.visibility = View.VISIBLE
                followProgress.visibility = View.GONE
                toolbar.text = getString(R.string.hashtag_follow)
                toolbar.setTextColor(ThemeManager.from(this).colorFor("top_bar_tint"))
                toolbar.visibility = View.VISIBLE
                toolbar.setOnClickListener {
                    toolbar.visibility = View.GONE
                    followProgress.visibility = View.VISIBLE
                    hashtagFollowService.update(button.hashtag())
                }
            }
            Action.unfollow -> {
                followParentContainer.visibility = View.VISIBLE
                toolbar.visibility = View.VISIBLE
                followProgress.visibility = View.GONE
                toolbar.text = getString(R.string.hashtag_unfollow)
                toolbar.setTextColor(ThemeManager.from(this).colorFor("top_bar_text"))
                toolbar.visibility = View.VISIBLE
                toolbar.setOnClickListener {
                    DialogHelper.showConfirmation(this, button.hashtag()!!) {
                        toolbar.visibility = View.GONE
                        followProgress.visibility = View.VISIBLE
                        hashtagUnfollowService.update(button.hashtag())
                    }
                }
            }
            Action.none -> {
                followParentContainer.visibility = View.GONE
                toolbar.visibility = View.GONE
                toolbar.setOnClickListener(null)
            }
        }
    }

    /**
     * Needs onResume to have run, because snackBars is read with !!.
     */
    fun showSnackbar(textResId: Int) {
        snackBars!!.show(textResId)
    }

    /**
     * Stores the type before looking up the view, so screens without a search indicator still pass
     * it to the next onResume. Hashtag and archive types open their search screens through a new
     * ConversationNavigator on each tap.
     */
    open fun setSearchIndicator(searchType: SearchType) {
        this.searchType = searchType

        var toolbar: View? = findViewById<View>(R.id.search_indicator) ?: return
        when (searchType) {
            SearchType.HASHTAG -> {
                toolbar?.visibility = View.VISIBLE
                toolbar?.setOnClickListener {
                    ConversationNavigator(this).openHashtags()
                }
            }
            SearchType.ARCHIVE -> {
                toolbar?.visibility = View.VISIBLE
                toolbar?.setOnClickListener {
                   ConversationNavigator(this).openArchive()
                }
            }
            SearchType.NONE -> {
                toolbar?.visibility = View.GONE
            }
        }
    }

    /**
     * Applies one screen's toolbar config: bar visibility and colour, logo, title, three dots,
     * back button, search, follow control, settings cog, save and info buttons. A null config is
     * ignored and one equal to the current config is skipped; the new config is stored only after
     * everything is applied, so the equality check compares against the last fully applied config.
     */
    open fun setActionBarSettings(h: ActionBarConfig?) {
        if (h == null) {
            AppLog.log("Hmm Actionbar settings null? well lets ignore it.")
            return
        }
        if (h == actionBarSettings) {
            return
        }
        val toolbarImageView = findViewById<ImageView>(R.id.toolbar_image)

        val appBar = findViewById<View>(R.id.appbar_layout)
        val textView = findViewById<TextView>(R.id.toolbar_text)
        val threeDots = findViewById<ImageView>(R.id.three_dots_user_profile)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)

        toolbarImageView?.visibility = h.logoVisibility()
        appBar?.setBackgroundColor(ThemeManager.from(this).colorFor(h.backgroundKey()))

        if (appBar != null) {
            if (h.isBarVisible()) {
                appBar.visibility = View.VISIBLE
            } else {
                appBar.visibility = View.GONE
            }
        }

        // The icon drawable is used only to test whether it is a GradientDrawable; that or a
        // hidden logo makes the title fall back to text below.
        val vectorDrawable = ContextCompat.getDrawable(this, h.iconRes())

        val isGradient = vectorDrawable is GradientDrawable
        val showLogo = when (h.logoVisibility()) {
            View.VISIBLE -> true
            else -> false
        }
        if (textView != null) {
            textView.visibility = h.titleVisibility()
            textView.text = h.title()

            if (isGradient || !showLogo) {
                // Runs after layout: an empty config title falls back to the header_text string
                // and then to app_name, and the text auto-sizes uniformly between 10 and 20 in
                // steps of 1.
                textView.post {
                    var title = h.title()
                    if (TextUtils.isEmpty(title)) {
                        title = getString(R.string.header_text)
                    }
                    if (TextUtils.isEmpty(title)) {
                        title = getString(R.string.app_name)
                    }
                    textView.text = title
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 10, 20, 1, 1)
                }
            }
        }
        h.bindThreeDots(threeDots, threeDotsListener)

        setBackButton(h.leftIconMode(), toolbar)
        setSearchIndicator(h.searchType())
        setFollowUnfollowIndicator(h.followUnfollowButton())
        setNotificationCentreAlert(h.showSettingsCog())
        setSaveButton(h.showSaveButton())
        setInfoButton(h.showInfoButton())
        actionBarSettings = h
        // Reapplies the equalizer state to the new toolbar from the current playing value.
        stopStartEqAnimation(musicRepository.playingState().value)

    }

    /**
     * BACK shows the up arrow and CLOSE the close icon, both tinted with top_bar_tint and wired to
     * onBackPressed; any other mode, null included, clears the navigation icon. The final tint
     * applies to whatever icon the toolbar ends up holding and does nothing when it holds none.
     */
    @SuppressLint("RestrictedApi")
    private fun setBackButton(mode: LeftIconMode?, toolbar: Toolbar?) {
        if (mode == LeftIconMode.BACK || mode == LeftIconMode.CLOSE) {
            val drawableId = if (mode == LeftIconMode.BACK) {
                R.drawable.up_arrow
            } else {
                R.drawable.ic_baseline_close_24px
            }

            val drawable = AppCompatDrawableManager.get().getDrawable(this, drawableId)
            drawable.setColorFilter(
                ThemeManager.from(this).colorFor("top_bar_tint"),
                PorterDuff.Mode.SRC_ATOP
            )
            toolbar?.let {
                toolbar.navigationIcon = drawable
                toolbar.setNavigationOnClickListener { onBackPressed() }
            }
        } else {
            toolbar?.navigationIcon = null
        }

        (toolbar?.navigationIcon)?.setColorFilter(
            ThemeManager.from(this).colorFor("top_bar_tint"),
            PorterDuff.Mode.SRC_ATOP
        )
    }

    /**
     * Acts only when the app returns from the background on a device below Lollipop: once more
     * than 1209600000 ms have passed since the stored warning time, the outdated-OS dialog shows,
     * and its callback stores the new time.
     */
    override fun wasInBackground(value: Boolean) {
        if (value) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                val now = System.currentTimeMillis()
                val diff = now - localDataStorage.lastWarningShownAt()
                if (diff > 1209600000L) {
                    DialogHelper.showOutdatedOsDialog(this) {
                        localDataStorage.markWarningShown()
                    }
                }
            }
        }
    }

    private fun showHideFmNotificationBanner(pn: FMMessagePn) {
        // An empty message comes from the conversation's opened chat: the banner about that
        // conversation goes.
        if (pn.message().isEmpty()) {
            if ((notificationBannerPn as? FMMessagePn)?.conversationId == pn.conversationId) hideNotificationBanner()
            return
        }
        // A message with text shows only when no visible chat fragment objects to it.
        if (this.canShowFmBanner(pn)) {
            showNotificationBannerWallPost(pn)
        }

    }

    /**
     * Open so subclasses can change friend-request banners; by default the same fragment check as
     * for message banners applies.
     */
    open fun showNotificationBannerFR(pn: FMFriendRequestPn) {
        if (this.canShowFmBanner(pn)) {
            showNotificationBannerWallPost(pn)
        }
    }

    /**
     * Returns when the layout lacks either banner; nothing shows while the live stream banner is
     * visible or for an empty message, and a null message throws. Tapping the text runs the
     * listener except on the terms screen and always hides the banner; the close view only hides
     * it.
     */
    private fun showNotificationBanner(listener: View.OnClickListener?, message: String?) {
        if (liveStreamBanner == null || notificationBannerChat == null) return

        if (liveStreamBanner!!.visibility != View.VISIBLE) {
            if (message == null) throw NullPointerException()
            if (message!!.isNotEmpty()) {
                notificationBannerChatText?.text = message
                notificationBannerChatClose?.setOnClickListener {
                    hideNotificationBanner()
                }
                notificationBannerChatText?.setOnClickListener {
                    if (listener != null) {
                        if (this !is TermsPolicyActivity) {
                            listener.onClick(it)
                        }
                    }
                    hideNotificationBanner()
                }
                notificationBannerChat!!.visibility = View.VISIBLE
            }
        }
    }

    // Returns false when a visible chat fragment does not allow the banner for this notification.
    open fun canShowFmBanner(pn: BasePn?): Boolean {
        // Checks only top-level fragments, and only those added, visible and not being removed;
        // one refusal is enough, and the loop still runs to the end so each refusing fragment is
        // logged.
        val list = supportFragmentManager.getFragments()
        var canShow = true
        for (f in list) {
            if (f is ChatBannerFragment) {
                if (f.isAdded && f.isVisible && !f.isRemoving) {
                    if (!f.canShowBanner(pn)) {
                        AppLog.log("Found a fragment that cannot show the new chat banner")
                        canShow = false
                    }
                }
            }
        }
        return canShow
    }

    /**
     * Passes each startup response to every StartupAwareFragment child of the nav host; open so
     * subclasses can add their own handling.
     */
    open fun onStartupUpdated(startupResponse: StartupResponse) {
        val fragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)

        fragment?.childFragmentManager?.fragments?.forEach {
            if (it is StartupAwareFragment) {
                it.onStartupUpdated(startupResponse)
            }
        }

    }
    /**
     * Only an explicit false marks content as open to all, so null counts as subscriber-only.
     * Example: a non-subscriber with null gets the subscribe dialog and false; with false gets
     * true and no dialog.
     */
    open fun checkAccess(subscriberOnly: Boolean?): Boolean {
        val access = subscriptionStatusManager.isSubscribed() || subscriberOnly == false
        if (!access) {
            showNoSubscriptionDialog()
        }
        return access
    }

    /**
     * Subclasses return true to stop the info button from opening the live chat.
     */
    open fun isInfoSuppressed(): Boolean {
        return false
    }

    companion object
}


/**
 * RxJava 1 error action that logs a failed configuration fetch with the error's message.
 */
object ConfigErrorLogger : Action1<RetrofitError> {
    override fun call(e: RetrofitError) {
        AppLog.error("Error fetching new config ${e.message}")
    }
}

/**
 * RxJava 2 error consumer that only prints the stack trace.
 */
object ErrorPrinter : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
