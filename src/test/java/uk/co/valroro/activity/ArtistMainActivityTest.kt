/*
 * Drives the artist home screen under Robolectric against a BackendStandIn server whose user role,
 * groups and streamer flag each test sets before the activity is built. setUp registers one artist
 * with a single group, and start() signs that artist in and only then builds the activity, so the
 * screen sees the signed-in user on creation. One test walks the live tile through hidden,
 * offline, accepted and refused states. The other follows the post tile into the composer and the
 * results the screen gets back.
 */
package uk.co.valroro.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.model.PostEventType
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
import org.robolectric.shadows.ShadowDialog
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.backend.BackendStandIn
import uk.co.valroro.dialog.DiscipleProgressDialog
import uk.co.valroro.domain.livechat.ArtistBroadcastActivity
import uk.co.valroro.model.AuthenticationToken
import uk.co.valroro.tomiarayomi1.R
import uk.co.valroro.testing.idleUntil
import uk.co.valroro.testing.texts

@RunWith(RobolectricTestRunner::class)
class ArtistMainActivityTest {
    private lateinit var server: BackendStandIn
    private lateinit var artist: BackendStandIn.User

    @Before
    fun setUp() {
        // A new server for each test, shut down in tearDown, so no user or state carries over into
        // the next test.
        server = BackendStandIn.start(RuntimeEnvironment.getApplication())
        artist = server.addUser("Artist")
        artist.role = "artist"
        // The single group key "fans" is what the signed-in composer must receive as groupKey
        // further down.
        artist.groups = listOf("fans" to "Fans")
    }

    @After
    fun tearDown() = server.shutdown()


    private fun start(): ArtistMainActivity {
        // Sign-in must come first because setup() runs onCreate through onResume, and the screen
        // reads the current user there.
        DiscipleApplication.appComponent.signIn(AuthenticationToken(artist.token))
        return Robolectric.buildActivity(ArtistMainActivity::class.java).setup().get()
    }


    @Test
    fun goingLiveOfflineOnlineAndRefused() {
        // Built while streamer is still false, so the live tile stays invisible while the post
        // tile shows.
        val fan = start()
        assertEquals(View.INVISIBLE, fan.findViewById<View>(R.id.artist_stream_live).visibility)
        assertEquals(View.VISIBLE, fan.findViewById<View>(R.id.artist_post).visibility)

        artist.streamer = true
        val activity = start()
        val live = activity.findViewById<View>(R.id.artist_stream_live)
        assertEquals(View.VISIBLE, live.visibility)

        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Kept so the network can be put back afterwards; a null active network reads as offline.
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        live.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(texts(activity.window.decorView).contains("Can't Live Stream without connection"))
        // Offline, the click only shows the message and adds no progress dialog.
        assertFalse(activity.supportFragmentManager.fragments.any { it is DiscipleProgressDialog })
        shadowOf(connectivity).setActiveNetworkInfo(network)

        live.performClick()
        // The progress dialog arrives through a fragment transaction, and running the pending ones
        // makes it visible to the check.
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue(activity.supportFragmentManager.fragments.any { it is DiscipleProgressDialog })
        // The broadcast screen starts only after the live call returns, so poll until a start is
        // recorded.
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val broadcast = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ArtistBroadcastActivity::class.java.name, broadcast.intent.component!!.className)
        assertEquals(PostEventType.STREAM_REQUEST.ordinal, broadcast.requestCode)
        assertEquals("LIVE", server.liveStreamState)

        artist.streamer = false
        // With streamer cleared, goLive ends in an AlertDialog saying the artist cannot stream
        // instead of a broadcast start.
        ArtistMainActivity.goLive(activity, DiscipleApplication.appComponent.liveStreamRepository)
        idleUntil { ShadowDialog.getLatestDialog() is android.app.AlertDialog }
        val refused = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertTrue(texts(refused.window!!.decorView).contains("Artist cannot stream"))
    }

    @Test
    fun thePostTileOpensTheComposerAndItsResultsShow() {
        // signed out, the tile opens the composer on the artist wall
        val signedOut = Robolectric.buildActivity(ArtistMainActivity::class.java).setup().get()
        // With no user signed in, groupKey falls back to the navigation helper's artist wall id.
        signedOut.findViewById<View>(R.id.artist_post).performClick()
        assertEquals(DiscipleApplication.appComponent.navHelper.getArtistWallSection()!!.wallId,
            shadowOf(signedOut).nextStartedActivityForResult.intent.getStringExtra("groupKey"))

        val activity = start()
        activity.findViewById<View>(R.id.artist_post).performClick()
        val composer = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PostOnWallActivity::class.java.name, composer.intent.component!!.className)
        assertEquals("fans", composer.intent.getStringExtra("groupKey"))
        assertEquals(PostEventType.JUST_CREATED_NEW_POST.ordinal, composer.requestCode)

        // Result code -5 from the composer makes the screen show "Post successful".
        shadowOf(activity).receiveResult(composer.intent, -5, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(texts(activity.window.decorView).contains("Post successful"))

        // Started by hand so that a stream request is pending when the forced-stop result arrives.
        activity.startActivityForResult(Intent(activity, ArtistBroadcastActivity::class.java), PostEventType.STREAM_REQUEST.ordinal)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, ArtistMainActivity.STREAM_FORCIBLY_STOPPED_RESULT, null)
        val alert = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertTrue(texts(alert.window!!.decorView).contains("Stream ended due to poor network connection"))
        // Only the alert follows, and the home screen's own result stays at the default
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
