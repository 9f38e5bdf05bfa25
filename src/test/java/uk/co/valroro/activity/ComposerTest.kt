/*
 * Exercises the post composer against a BackendStandIn server across text, gallery and camera
 * media, GIF search, the five-item limit, edits, post settings, mentions and hashtags, back
 * handling, errors and avatars. setUp makes the signed-in fan an artist with two walls and one
 * friend, and enables hashtags and GIF upload. It then waits for the configuration to load and
 * records every PostResultHandler result in results. composer() builds the activity from
 * buildArguments extras, by default a new post on the "fans" wall. Most tests click post and poll
 * until the activity finishes, then read what the server stored and the result code.
 */
package uk.co.valroro.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import app.dialog.MediaPickerDialogFragment
import app.dialog.PostSettingsDialog
import app.events.posts.PostResultHandler
import app.ui.model.PostEventType
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar
import java.io.File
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.backend.BackendStandIn
import uk.co.valroro.model.AuthenticationToken
import uk.co.valroro.tomiarayomi1.R
import uk.co.valroro.testing.idleUntil
import uk.co.valroro.testing.settle
import uk.co.valroro.testing.texts

@RunWith(RobolectricTestRunner::class)
class ComposerTest {
    private lateinit var server: BackendStandIn
    private lateinit var fan: BackendStandIn.User
    private val component get() = DiscipleApplication.appComponent
    /**
     * Filled by the subscription in setUp in emission order, one entry for each post that goes
     * through.
     */
    private val results = mutableListOf<PostResultHandler.MediaKind>()

    @Before
    fun setUp() {
        server = BackendStandIn.start(RuntimeEnvironment.getApplication())
        fan = server.addUser("Fan")
        fan.role = "artist"
        fan.groups = listOf("artist" to "Artist wall", "fans" to "Fans")
        // Freddie is the friend that the mention test later completes from "@Fre".
        server.addFriends(fan, server.addUser("Freddie"))
        server.configuration = mapOf("are_hashtags_enabled" to true, "gif_upload_enabled" to true)
        component.signIn(AuthenticationToken(fan.token))
        // The composer reads the configuration flags when it is created, so they must be loaded
        // before any test builds one.
        idleUntil { component.configurationService.latest != null }
        component.postResultHandler.results().subscribe { results += it }
    }

    @After
    fun tearDown() = server.shutdown()


    /**
     * Defaults are the "fans" wall, a new post, id -1 and no existing text; the edit test passes
     * its own arguments.
     */
    private fun composer(extras: android.os.Bundle = PostOnWallActivity.buildArguments("fans", PostOnWallActivity.PostScreen.POST,
        PostOnWallActivity.PostAction.CREATE, -1, null, false, 0, 0)): PostOnWallActivity =
        Robolectric.buildActivity(PostOnWallActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PostOnWallActivity::class.java)
            .putExtras(extras)).setup().get()


    @Test
    fun aTextPostNeedsTextAndReachesTheServer() {
        val activity = composer()
        // An empty message is not sent, so the server still has no posts.
        activity.postButton.performClick()
        assertTrue(server.posts.isEmpty())

        activity.postMessageText.setText("Hello wall")
        activity.postButton.performClick()
        idleUntil { activity.isFinishing }
        assertEquals("Hello wall", server.posts.values.single().text)
        assertEquals("fans", server.posts.values.single().wall)
        // A text-only post finishes with -5 and reports MediaKind.None.
        assertEquals(-5, shadowOf(activity).resultCode)
        assertEquals(listOf(PostResultHandler.MediaKind.None), results)
    }

    @Test
    fun aGalleryImageAndACameraVideoGoUpFirst() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        // A real 16×16 PNG, so the gallery pick has a readable file to upload.
        val image = File(dir, "gallery.png").apply {
            outputStream().use { Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val activity = composer()
        activity.addMediaView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = activity.supportFragmentManager.findFragmentByTag("media_dialog") as MediaPickerDialogFragment
        val choices = findList(picker.dialog!!.window!!.decorView)
        // The item at position 2 is the gallery choice, as the permission request code checked
        // next confirms.
        choices.performItemClick(choices, 2, 2)
        assertEquals(PostEventType.MEDIAPICKERFRAGMENT_PHOTO_GALLERY.ordinal, shadowOf(activity).lastRequestedPermission.requestCode)
        // Grant result 0 is PERMISSION_GRANTED, and the grant then starts an ACTION_GET_CONTENT
        // pick.
        activity.onRequestPermissionsResult(PostEventType.MEDIAPICKERFRAGMENT_PHOTO_GALLERY.ordinal, arrayOf("p"), intArrayOf(0))
        val pick = started(activity, Intent.ACTION_GET_CONTENT)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))

        // Points the activity at the picker whose photoPath the checks below read.
        activity.mediaDialog = picker
        // the device's camera app
        listOf(MediaStore.ACTION_VIDEO_CAPTURE, MediaStore.ACTION_IMAGE_CAPTURE).forEach { action ->
            shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(action),
                android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        }
        // no folder for captures can be made: no capture starts
        val captures = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AppCaptures")
        // A symbolic link to a missing folder takes the place of the captures folder, so the
        // folder cannot be made and neither camera grant sets photoPath.
        captures.deleteRecursively()
        java.nio.file.Files.createSymbolicLink(captures.toPath(), File("missing/folder").toPath())
        activity.onRequestPermissionsResult(PostEventType.MEDIAPICKERFRAGMENT_VIDEO_CAMERA.ordinal, arrayOf("p"), intArrayOf(0))
        activity.onRequestPermissionsResult(PostEventType.MEDIAPICKERFRAGMENT_PHOTO_CAMERA.ordinal, arrayOf("p"), intArrayOf(0))
        assertNull(picker.photoPath)
        // Removing the link lets the next grant create the folder and start a video capture.
        captures.delete()
        activity.onRequestPermissionsResult(PostEventType.MEDIAPICKERFRAGMENT_VIDEO_CAMERA.ordinal, arrayOf("p"), intArrayOf(0))
        val capture = started(activity, MediaStore.ACTION_VIDEO_CAPTURE)
        // Stands for the camera app's output: 40,000 bytes written to the path the picker chose,
        // which the server must later hold in full.
        File(picker.photoPath).writeBytes(ByteArray(40_000) { it.toByte() })
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null)
        assertEquals(1, activity.mediaAdapter.itemCount)

        // The gallery image goes in at index 0, so the post carries one image and one video.
        activity.mediaAdapter.data.add(0, app.preview.ui.ImagePreviewItem.Image(activity, Uri.fromFile(image).toString()))
        activity.postButton.performClick()
        idleUntil { activity.isFinishing }
        val stored = server.posts.values.single()
        assertEquals(1, stored.images.size)
        assertEquals(1, stored.videos.size)
        // The video object stored under the bucket key holds all 40,000 bytes, and the progress
        // bar ends at 100.
        assertEquals(40_000, server.objects.getValue("${BackendStandIn.S3_BUCKET}/${stored.videos.single()}").size)
        assertEquals(100, activity.findViewById<CircleProgressBar>(R.id.progress_bar).progress)
        // A post with media finishes with -6 rather than -5.
        assertEquals(-6, shadowOf(activity).resultCode)
    }

    /** The next activity started for a result with this action, after any others. */
    private fun started(activity: Activity, action: String) =
        generateSequence { shadowOf(activity).nextStartedActivityForResult }.first { it.intent.action == action }

    /**
     * Depth-first search for the first ListView under view. A leaf that is not a list throws
     * NoSuchElementException, and runCatching turns that into null so firstNotNullOf moves on to
     * the next child. If no child yields a list, firstNotNullOf throws the same exception up to
     * the caller's runCatching.
     */
    private fun findList(view: View): ListView = when (view) {
        is ListView -> view
        is ViewGroup -> (0 until view.childCount).map { view.getChildAt(it) }.firstNotNullOf { runCatching { findList(it) }.getOrNull() }
        else -> throw NoSuchElementException()
    }

    @Test
    fun aGifPickedInThePickerIsPosted() {
        // Two GIFs whose titles the search can match.
        server.addGif("g1", "Happy cat", "http://127.0.0.1:8787/g1.gif")
        server.addGif("g2", "Sad dog", "http://127.0.0.1:8787/g2.gif")
        val activity = composer()
        activity.addGifButton.performClick()
        val giphy = shadowOf(activity).nextStartedActivityForResult
        // The GIF picker is built from the intent the composer started, because Robolectric does
        // not launch it.
        val picker = Robolectric.buildActivity(GiphyActivity::class.java, giphy.intent).setup().get()
        val search = picker.findViewById<EditText>(R.id.giphy_search)
        val list = picker.findViewById<ListView>(R.id.giphy_list)
        search.setText("zebra")
        // Wait for the search request to reach the server and let it settle before checking that
        // "zebra" found nothing.
        idleUntil { server.requests.contains("GET /giphy/search") }
        settle(server)
        assertEquals(0, list.adapter.count)
        // The upper-case query still matches "Happy cat" and nothing else.
        search.setText("CAT")
        idleUntil { list.adapter.count == 1 }
        assertEquals("Happy cat", list.adapter.getItem(0))
        list.performItemClick(list, 0, 0)
        assertTrue(picker.isFinishing)
        // The picker's result code and intent are handed back to the composer by hand.
        shadowOf(activity).receiveResult(giphy.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals(1, activity.mediaAdapter.itemCount)

        activity.postButton.performClick()
        idleUntil { activity.isFinishing }
        // Only the GIF id is stored on the post.
        assertEquals(listOf("g1"), server.posts.values.single().gifs)
    }

    @Test
    fun theFiveItemLimit() {
        val activity = composer()
        // Five GIF items reach the limit, and updateAddMediaState has to run before the add
        // control turns disabled.
        repeat(5) { activity.mediaAdapter.data.add(app.preview.ui.ImagePreviewItem.Gif("g$it", "u")) }
        activity.updateAddMediaState()
        assertFalse(activity.addMediaView.isEnabled)

        val list = activity.imageContainer
        // The RecyclerView makes no child views until it is measured and laid out; 2000×300 leaves
        // room for the first row's cancel button.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 2000, 300)
        list.getChildAt(0).findViewById<View>(R.id.cancel_image).performClick()
        assertEquals(4, activity.mediaAdapter.itemCount)
        // Removing one item drops the count to four and turns adding back on.
        assertTrue(activity.addMediaView.isEnabled)
    }

    @Test
    fun editingAPostSavesItsText() {
        // An existing post whose id and text are passed to the composer in EDIT mode.
        val stored = server.addPost(fan, "fans", "Old text")
        val activity = composer(PostOnWallActivity.buildArguments("fans", PostOnWallActivity.PostScreen.POST,
            PostOnWallActivity.PostAction.EDIT, stored.id, "Old text", false, 0, 0))
        assertEquals("Old text", activity.postMessageText.text.toString())
        activity.postMessageText.setText("New text")
        // Changing the text enables the action button.
        assertTrue(activity.getActionButton().isEnabled)
        // a failed edit is told and the screen stays
        server.failWith = 500
        activity.getActionButton().performClick()
        idleUntil { texts(activity.window.decorView).contains(activity.getString(R.string.error_posting)) }
        assertFalse(activity.isFinishing)
        // The stored post keeps its old text after the failed edit.
        assertEquals("Old text", stored.text)
        server.failWith = null
        activity.getActionButton().performClick()
        idleUntil { activity.isFinishing }
        assertEquals("New text", stored.text)
        // A saved edit finishes with -7 and names the post to refresh under refresh_post_id.
        assertEquals(-7, shadowOf(activity).resultCode)
        assertEquals(stored.id, shadowOf(activity).resultIntent.getLongExtra("refresh_post_id", 0))
    }

    @Test
    fun theSettingsDialogChangesWhereAndHowThePostGoes() {
        val activity = composer()
        activity.postSettingsButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog is a platform fragment, looked up in fragmentManager under its simple class
        // name.
        val dialog = activity.fragmentManager.findFragmentByTag(PostSettingsDialog::class.java.simpleName) as PostSettingsDialog
        // Position 0 is the first of fan.groups, the "artist" wall, as the stored post's wall
        // confirms.
        dialog.wallSpinner.setSelection(0)
        shadowOf(Looper.getMainLooper()).idle()
        dialog.notifySwitch.isChecked = false
        dialog.exclusiveSwitch.isChecked = true
        (dialog.dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // reopened, the dialog shows what will be posted
        activity.postSettingsButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Reopened, the same dialog instance still shows the exclusive switch on.
        assertTrue(dialog.exclusiveSwitch.isChecked)
        dialog.dismiss()

        activity.postMessageText.setText("Only for subscribers")
        activity.postButton.performClick()
        idleUntil { activity.isFinishing }
        val stored = server.posts.values.single()
        assertEquals("artist", stored.wall)
        assertTrue(stored.subscriberOnly)
        // The exclusive switch becomes subscriberOnly, and the cleared notify switch becomes
        // notify false.
        assertFalse(stored.notify)
    }

    @Test
    fun mentionsHashtagsAndTheLinkPreview() {
        // Following "tour" here gives the composer a hashtag to suggest.
        component.hashtagFollowService.update("tour")
        idleUntil { fan.followedHashtags.isNotEmpty() }
        val activity = composer()
        // The composer loads friends and followed hashtags when it is created, and both requests
        // must arrive before typing starts.
        idleUntil { server.requests.any { it.startsWith("GET /friends") } && server.requests.contains("GET /hashtags/following") }
        // About 200 ms of main-looper idling, so that both responses reach the suggestion sources.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        val suggestions = activity.findViewById<ListView>(R.id.mention_suggestions)
        activity.postMessageText.append("Hi @Fre")
        assertEquals(View.VISIBLE, suggestions.visibility)
        suggestions.performItemClick(suggestions, 0, 0)
        // Choosing the suggestion replaces "@Fre" with the full name and a trailing space, and
        // records one mention id.
        assertEquals("Hi @Freddie ", activity.postMessageText.text.toString())
        assertEquals(1, activity.mentionIds.size)

        activity.postMessageText.append("#to")
        assertEquals(View.VISIBLE, suggestions.visibility)
        // The prefix "#to" lists the followed hashtag first.
        assertEquals("tour", suggestions.adapter.getItem(0).toString())

        activity.postMessageText.append(" see https://fan.example/news")
        // A URL in the text shows the link preview, and its address is later stored as
        // externalLinkUrl.
        assertEquals(View.VISIBLE, activity.linkPreview.visibility)
        activity.postButton.performClick()
        idleUntil { activity.isFinishing }
        val stored = server.posts.values.single()
        assertEquals("https://fan.example/news", stored.externalLinkUrl)
        // The stored mentions equal the ids the composer gathered.
        assertEquals(activity.mentionIds, stored.mentions)
    }

    @Test
    fun backAsksFirstAndServerErrorsTurnTheControlsBackOn() {
        val activity = composer()
        activity.postMessageText.setText("draft")
        // With a draft, back shows a confirm dialog and leaves the activity open; the negative
        // button keeps the draft.
        activity.onBackPressed()
        val ask = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertTrue(ask.isShowing)
        assertFalse(activity.isFinishing)
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

        server.failWith = 500
        activity.postButton.performClick()
        // Sending disables the text at once. When the 500 returns, the text, button and loader are
        // restored and the error message shows.
        assertFalse(activity.postMessageText.isEnabled)
        idleUntil { activity.postMessageText.isEnabled }
        assertTrue(activity.postButton.isEnabled)
        assertEquals(View.GONE, activity.loader.visibility)
        assertTrue(texts(activity.window.decorView).contains(activity.getString(R.string.error_posting)))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun theAvatarShowsRoundAndALocalOneWins() {
        val activity = composer()
        val versions = uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2().apply {
            versions = listOf(100, 200, 400, 800).associate { "h$it" to uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2("u$it", it, it) }
        }
        // Asserted picks: a target of 300 takes the 400 version, 50 takes 200 rather than 100, and
        // a target past the largest takes 800.
        assertEquals(400, uk.co.valroro.image.GlideImageDisplayer.getPreferredVersion(activity, versions, 300f)!!.height)
        assertEquals(200, uk.co.valroro.image.GlideImageDisplayer.getPreferredVersion(activity, versions, 50f)!!.height)
        assertEquals(800, uk.co.valroro.image.GlideImageDisplayer.getPreferredVersion(activity, versions, 5000f)!!.height)
        val avatar = activity.findViewById<ImageView>(R.id.statusitem_postedbythumb)
        assertNotNull(avatar.drawable)
        val picked = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // A local bitmap set for fan.id takes the place of the remote avatar for that user.
        uk.co.valroro.image.GlideImageDisplayer.setLocalBitmap(activity, picked, fan.id)
        uk.co.valroro.image.GlideImageDisplayer.displayAvatar(null, avatar, fan.id, 0f)
        assertTrue(avatar.drawable is android.graphics.drawable.BitmapDrawable)
        val other = ImageView(activity)
        // A different user id does not get the 8×8 local bitmap.
        uk.co.valroro.image.GlideImageDisplayer.displayAvatar(null, other, fan.id + 1, 0f)
        assertNull((other.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap?.takeIf { it.width == 8 })
    }
}
