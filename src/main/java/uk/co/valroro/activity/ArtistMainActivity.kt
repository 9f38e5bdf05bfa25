/*
 * Artist home screen with two tappable areas: one starts a live stream and one opens a
 * conversation to post in. The live-stream area is shown only when the current user can stream.
 * Tapping it runs goLive, which checks the connection, shows a progress dialog, starts the stream
 * off the main thread and then opens the broadcast screen for a result. onActivityResult reports a
 * successful post or a stream that was stopped.
 */
package uk.co.valroro.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import butterknife.ButterKnife
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import org.jetbrains.anko.onClick
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.dialog.DiscipleProgressDialog
import uk.co.valroro.disciple.core.repository.chat.ChatRepository
import uk.co.valroro.disciple.core.repository.livestream.LiveStreamRepository
import app.webview.SnackbarHelper
import app.webview.actionbar.ActionBarConfig
import app.ui.model.PostEventType
import uk.co.valroro.domain.livechat.ArtistBroadcastActivity
import app.util.NetworkUtils
import uk.co.valroro.tomiarayomi1.R
import uk.co.valroro.ui.common.LeftIconMode

class ArtistMainActivity : BaseActionBarActivity() {

    companion object {
        /**
         * Result code from the broadcast screen when the stream was forced to end;
         * onActivityResult matches it together with the STREAM_REQUEST request code.
         */
        val STREAM_FORCIBLY_STOPPED_RESULT = 2

        /**
         * Lives in the companion, so one flag is shared by every caller; it is reset at the start
         * of each goLive call and set once a start result arrives.
         */
        private var hasObserved = false

        fun goLive(
                activity: BaseActionBarActivity,
                liveStreamRepository: LiveStreamRepository
        ) {
            hasObserved = false

            // With no connection it returns before any dialog is shown or the stream is started.
            if (!NetworkUtils.isConnected(activity)) {
                SnackbarHelper(activity).showWarning("Can't Live Stream without connection")
                return
            }

            val dialog = DiscipleProgressDialog.newInstance(false)
            dialog.show(activity.supportFragmentManager, "progress")
            // The stream start is subscribed on the io scheduler and observed on the main thread,
            // so dismissing the dialog and showing UI happen on the main thread.
            liveStreamRepository.startStream()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe { result ->
                        dialog.dismiss()
                        hasObserved = true
                        // The first lambda handles failure by showing its errorMessage. The second
                        // handles success by opening the broadcast screen with the STREAM_REQUEST
                        // ordinal, so its result returns to onActivityResult.
                        result.fold({
                            AlertDialog.Builder(activity)
                                    .setMessage(it.errorMessage)
                                    .setPositiveButton("OK", null)
                                    .show()
                        }, {
                            activity.startActivityForResult(Intent(activity, ArtistBroadcastActivity::class.java), PostEventType.STREAM_REQUEST.ordinal)
                        })
                    }
        }
    }


    @Inject
    lateinit var chatRepository: ChatRepository<Any>

    /**
     * Both null and false hide the view and disable it; INVISIBLE keeps its layout space.
     */
    private fun showHide(view: View, show: Boolean?) {
        view.visibility = if (show == true) View.VISIBLE else View.INVISIBLE
        view.isEnabled = show == true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A post result of either -6 or -5 counts as success.
        if (requestCode == PostEventType.JUST_CREATED_NEW_POST.ordinal
                && (resultCode == -6 || resultCode == -5)) {
            SnackbarHelper(this).showMessage("Post successful")
        }

        if (requestCode == PostEventType.STREAM_REQUEST.ordinal && resultCode == STREAM_FORCIBLY_STOPPED_RESULT) {
            AlertDialog.Builder(this)
                    .setTitle("Poor network connection")
                    .setMessage("Stream ended due to poor network connection")
                    .setPositiveButton("OK", null)
                    .show()
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DiscipleApplication.setupActivity(this)
        setContentView(R.layout.activity_main)
        // The artist layout is attached inside the main layout's container; this must happen
        // before ButterKnife.bind and the findViewById calls below.
        LayoutInflater.from(this)
                .inflate(R.layout.activity_artist_main, findViewById<View>(R.id.container) as FrameLayout, true)
        ButterKnife.bind(this)

        DiscipleApplication.getAppComponent().inject(this)
        val liveStreamContainer = findViewById<View>(R.id.artist_stream_live) as RelativeLayout
        val postContainer = findViewById<View>(R.id.artist_post) as RelativeLayout

        // With no current user, canStream yields null and the live-stream area stays hidden.
        showHide(liveStreamContainer, userHelper.getCurrentUser()?.canStream())
        showHide(postContainer, true)

        liveStreamContainer.onClick { view -> goLive(this, liveStreamRepository) }

        postContainer.onClick { view ->
            val groupsUserCanPostTo = userHelper.getCurrentUser()?.groupsUserCanPostTo ?: emptyList()
            // Prefer the wall's group, falling back to the first postable group. With groups [7,
            // 9] and wallId 3 it opens 7; with wallId 9 it opens 9; with no groups it keeps
            // wallId, which may be null.
            var groupId = navHelper.getArtistWallSection()?.wallId
            if (!groupsUserCanPostTo.contains(groupId) && groupsUserCanPostTo.size > 0) {
                groupId = groupsUserCanPostTo[0]
            }

            conversationContext.openConversation(groupId)
        }

    }

    override fun onResume() {
        super.onResume()
        // The action bar is rebuilt with a back icon on every resume.
        val config = ActionBarConfig.create(false)
        config.setLeftIconMode(LeftIconMode.BACK)
        setActionBarConfig(config)
    }

}
