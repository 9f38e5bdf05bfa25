/*
 * Opens screens in two ways. navigate goes through the NavController of the activity's
 * nav_host_fragment, and open fires an intent with a custom action that only this app's package
 * can receive. Terms and the pay wall start their activities directly.
 */
package app.helpers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import uk.co.valroro.activity.startup.PayWallActivity
import uk.co.valroro.activity.startup.TermsPolicyActivity
import uk.co.valroro.domain.friendsandmessages.ChatFragment
import uk.co.valroro.model.Legal
import uk.co.valroro.tomiarayomi1.R

/**
 * Opens the app's screens: those in the home screen's navigation graph through its nav host, the
 * others as activities.
 */
class ConversationNavigator(private val activity: Activity) {

    /**
     * Does nothing when the activity is not a FragmentActivity or holds no NavHostFragment under
     * nav_host_fragment, because every cast and lookup here is null-safe.
     */
    private fun navigate(destination: Int, args: Bundle? = null) {
        val host = (activity as? FragmentActivity)?.supportFragmentManager?.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
        host?.navController?.navigate(destination, args)
    }

    /**
     * setPackage keeps the implicit intent inside this app; startActivity throws
     * ActivityNotFoundException if none of its activities declares the action.
     */
    private fun open(action: String) = activity.startActivity(Intent(action).setPackage(activity.packageName))

    fun openTermsPolicy(type: TermsPolicyActivity.LegalType, legal: Legal?, cancelable: Boolean, fromStartup: Boolean) =
        activity.startActivity(TermsPolicyActivity.intent(activity, type, legal, cancelable, fromStartup))

    /**
     * The cancelable flag travels as the CANCELABLE extra, for the pay wall to read.
     */
    fun openSubscriptionFlow(cancelable: Boolean) =
        activity.startActivity(Intent(activity, PayWallActivity::class.java).putExtra(PayWallActivity.CANCELABLE, cancelable))

    fun openLiveStream() = navigate(R.id.live_stream)

    fun openLiveChat(chat: Any?, fromBanner: Boolean) = open(ACTION_LIVE_CHAT)

    fun openHashtags() = open(ACTION_HASHTAGS)

    fun openArchive() = open(ACTION_ARCHIVE)

    fun openInbox() = navigate(R.id.messages)

    fun openConversation(conversationId: Long) = navigate(R.id.chat, ChatFragment.newArguments(conversationId))

    /**
     * Accepts only numeric ids: "42" opens conversation 42, while null or "abc" opens nothing and
     * returns null.
     */
    fun openConversation(conversationId: String?) = conversationId?.toLongOrNull()?.let { openConversation(it) }

    /** Opens the screen where the user picks whom to write to. */
    fun startNewChat() = open(ACTION_NEW_CHAT)

    /**
     * Intent actions that open resolves within this app's own package.
     */
    companion object {
        const val ACTION_NEW_CHAT = "uk.co.valroro.action.NEW_CHAT"
        const val ACTION_LIVE_CHAT = "uk.co.valroro.action.LIVE_CHAT"
        const val ACTION_HASHTAGS = "uk.co.valroro.action.HASHTAGS"
        const val ACTION_ARCHIVE = "uk.co.valroro.action.ARCHIVE"
    }
}
