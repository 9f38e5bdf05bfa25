/*
 * Shows the comments of one article in a recycler list and hosts an add-comment bar as a child
 * fragment. onViewCreated reads the article id from the arguments that createArguments builds,
 * builds the adapter with click callbacks, installs the compose bar, then subscribes to the
 * repository's comment stream. refresh and onHeaderClickedNextPage only start loads, and the list
 * changes when that stream emits. Posting a comment sets newCommentAdded so the next emission
 * scrolls to the end, while reply loads, deletes and likes update the adapter in place. The
 * comment-stream and unselect subscriptions are disposed in onDestroyView.
 */
package uk.co.valroro.domain.comments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.api.AssetType
import uk.co.valroro.application.DiscipleApplication
import app.trackers.PostTracker
import uk.co.valroro.disciple.core.kernel.model.entity.Hashtag
import uk.co.valroro.disciple.core.kernel.model.entity.Mention
import uk.co.valroro.disciple.core.repository.comments.CommentsRepository
import uk.co.valroro.disciple.core.repository.comments.model.Comment
import uk.co.valroro.disciple.core.repository.comments.model.CreateCommentResponse
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post
import uk.co.valroro.domain.UnselectCommentEvent
import uk.co.valroro.domain.bus.EventBus
import uk.co.valroro.domain.posts.CommentPopupMenu
import uk.co.valroro.domain.posts.PostClickListener
import uk.co.valroro.extensions.setVisible
import uk.co.valroro.fragment.AddCommentFragment
import uk.co.valroro.fragment.BaseRecyclerFragment
import app.helpers.PermissionHelper
import uk.co.valroro.helpers.ProfileNavigator
import uk.co.valroro.keyboard.KeyboardOpenCloseDetector
import app.logging.AppLog
import uk.co.valroro.network.Network
import uk.co.valroro.presenter.AttachMediaPresenter
import uk.co.valroro.presenter.ProgressIndicator
import app.theme.ThemeManager
import uk.co.valroro.tomiarayomi1.R
import uk.co.valroro.ui.common.ActionBarSettings

/**
 * Suppresses the lint warning for ignored Disposables, since several subscribe calls below don't
 * keep what they return.
 */
@SuppressLint("CheckResult")
class ArticleCommentsFragment : BaseRecyclerFragment(), ProgressIndicator {

    override fun getActionBarSettings(): ActionBarSettings? = ActionBarSettings.createDefault()

    override fun getBottomNavBarVisibility() = 8

    override fun getLayoutId() = R.layout.activity_article_comments

    /**
     * Filled by the injection in the init block, so it is ready before any lifecycle method runs.
     */
    @Inject lateinit var commentRepository: CommentsRepository

    /**
     * Set true by onNewCommentPosted just before refresh, and cleared by the comments subscriber
     * once it has scrolled to the last item.
     */
    private var newCommentAdded = false
    private lateinit var keyboardOpenCloseDetector: KeyboardOpenCloseDetector
    private lateinit var postClickListener: PostClickListener
    private lateinit var adapter: CommentsAdapter
    /**
     * Both subscriptions are kept so onDestroyView can dispose them.
     */
    private var unselectListener: Disposable? = null
    private var commentsListener: Disposable? = null
    /**
     * Stays 0 until onViewCreated reads the "id" argument.
     */
    private var articleId: Long = 0

    @Inject lateinit var network: Network
    @Inject lateinit var postTracker: PostTracker

    /**
     * Computed once on first use: the theme's "post_text" colour if the theme has one, else the
     * resource colour, also used when there is no context. Every repository load is given this
     * colour.
     */
    private val hashtagColor: Int by lazy {
        val context = context
        if(context != null) {
            ThemeManager.themeFor(context)?.color("post_text") ?: resources.getColor(R.color.post_text)
        } else {
            resources.getColor(R.color.post_text)
        }
    }

    private var addCommentFragment: AddCommentFragment? = null

    /**
     * Null until setupAddCommentFragment has created the compose bar.
     */
    private val attachMediaPresenter: AttachMediaPresenter?
        get() = addCommentFragment?.attachMediaPresenter

    /**
     * Runs at construction, so injected fields are set before onViewCreated uses them.
     */
    init {
        DiscipleApplication.getAppComponent().inject(this)
    }

    /**
     * The compose bar gets the back press first, and the base class handles it only when the
     * compose bar returns false.
     */
    override fun onBackPressed(): Boolean {
        return (addCommentFragment?.onBackPressed() ?: false)
            || super.onBackPressed()
    }

    /**
     * Posts the change through doAsync and uiThread, so the loader is toggled on the main thread
     * whatever thread calls this.
     */
    override fun setVisibility(visible: Boolean) {
        doAsync {
            uiThread {
                activity?.findViewById<ViewGroup>(R.id.loader)?.setVisible(visible)
            }
        }
    }

    /**
     * Only starts the load; the results reach the list through the observeComments subscriber set
     * up in onViewCreated.
     */
    override fun refresh() {
        commentRepository.loadComments(articleId.toString(), hashtagColor)
    }

    /**
     * Does nothing when there is no activity or no progress bar view.
     */
    override fun setIndicatorProgress(progress: Int) {
        activity?.findViewById<CircleProgressBar>(R.id.progress_bar)?.setProgress(progress)
    }

    override fun onActivityResult(originalRequestCode: Int, resultCode: Int, data: Intent?) {
        // A post result (-6 with media, -5 without) is told first. Any other result than
        // RESULT_OK then returns here, so attachments and the add-comment bar are left untouched.
        when(resultCode) {
            -6 -> Toast.makeText(activity, getString(R.string.comment_uploading_shortly), Toast.LENGTH_LONG).show()
            -5 -> refresh()
        }
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        AppLog.log(originalRequestCode)
        // Keep only the lower 16 bits of the request code
        val requestCode = originalRequestCode and 65535
        AppLog.log(requestCode)
        AppLog.log(data)
        // Needs an attached activity because of the !! call; after the handler runs, the compose
        // bar is told its attachments may have changed.
        activityResultHandler.handle(requestCode, resultCode, data, activity!!, attachMediaPresenter)
        addCommentFragment?.onAttachmentsChanged()
    }

    /**
     * Used by both the new-comment and the edit-comment handlers when the response says the
     * comment is still uploading.
     */
    private fun showCommentUploadingToast() = Toast.makeText(activity, getString(R.string.comment_uploading_shortly), Toast.LENGTH_LONG).show()

    /**
     * The stream subscriptions are disposed so their callbacks can no longer touch the adapter
     * once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        unselectListener?.dispose()
        unselectListener = null
        commentsListener?.dispose()
    }

    /**
     * Forwards the result to the attach-media presenter's permissions listener, which is null when
     * there is no compose bar.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) =
        PermissionHelper().handle(attachMediaPresenter?.permissionsListener, activity!!, requestCode, permissions, grantResults)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the keyboard opens while a comment is selected (selectedPosition isn't -1), the
        // selected row is scrolled to the top of the list so it stays in view.
        keyboardOpenCloseDetector = KeyboardOpenCloseDetector(view)
        keyboardOpenCloseDetector.addListener { keyboardStateEvent ->
            if (keyboardStateEvent.isOpen && adapter.selectedPosition != -1 ) {
                (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(adapter.selectedPosition, 0)
            }
        }

        // Requires arguments built by createArguments; Bundle.getLong returns 0 if the key is
        // absent.
        articleId = arguments!!.getLong("id")

        // postClickListener is lateinit and is only assigned here, so the subscriptions below need
        // the host to be a BaseActionBarActivity.
        if (activity is BaseActionBarActivity) {
            postClickListener = PostClickListener(activity as BaseActionBarActivity)
        }

        // The local copy of the comment is found by id, takes the new like count and liked flag,
        // and is pushed back to the adapter; the comment must already be in the adapter.
        postClickListener.commentLiked().subscribe { comment ->
            var post = adapter.findItem(comment.id)
            var feedPost: Comment = post!! as Comment
            feedPost.likesCount = comment.likesCount
            feedPost.liked = comment.liked
            adapter.updateItem(feedPost)
        }

        postClickListener.commentUnliked().subscribe { comment ->
            var post = adapter.findItem(comment.id)
            var feedPost: Comment = post!! as Comment
            feedPost.likesCount = comment.likesCount
            feedPost.liked = comment.liked
            adapter.updateItem(feedPost)
        }

        // Popup item ids are routed to commentSelected and anchor taps to popupSelected.
        var popupClickListener: (Comment, Int) -> Unit = { comment: Comment, itemId: Int ->
            commentSelected(comment, itemId)
        }
        var viewClickListener: (Comment, View) -> Unit = { comment: Comment, anchor: View ->
            popupSelected(comment, anchor)
        }

        var rendererClickListener: (Post, Int, View, Int) -> Unit = { post: Post, itemId: Int, view: View, action: Int ->
            postSelected(post, itemId, view, action)
        }

        var mentionClick: (Mention) -> Unit = { mention: Mention -> postClickListener.onMentionClicked(mention) }
        var hashtagClick: (Hashtag) -> Unit = { hashtag: Hashtag -> postClickListener.onHashtagClicked(hashtag) }
        var voteClickListener: (Long, Post) -> Unit = { l: Long, p: Post -> postClickListener.onVoteClicked(l, p) }
        // The adapter gets the threaded-comments flag from the latest configuration, and its
        // header click loads the next page.
        val configuration = configurationService.latestConfiguration
        adapter = CommentsAdapter(popupClickListener, viewClickListener, rendererClickListener, mentionClick, hashtagClick,
            voteClickListener, { onHeaderClickedNextPage() },
            configuration.isThreadedComments(), "files")

        recyclerView?.adapter = adapter

        // Installed only after the adapter exists, because the compose bar's callbacks use it.
        setupAddCommentFragment()

        // Blocked user ids are re-read on every emission and set before the items, so each new
        // list is shown with the current block list. refresh() and loadNextPage() deliver their
        // results only through this stream, which is released in onDestroyView.
        commentsListener = commentRepository.observeComments().observeOn(AndroidSchedulers.mainThread()).subscribe { comments ->
            val blockedUserIds = commentRepository.blockedUserIds()
            adapter.setBlockedUserIds(blockedUserIds)
            adapter.setItems(comments)
            showLoading(false)
            // Example: after a new comment, an emission of 12 items scrolls to position 11. The
            // flag is then cleared, so later refreshes don't jump to the end.
            if (newCommentAdded && adapter.itemCount > 0) {
                recyclerView?.scrollToPosition(adapter.itemCount - 1)
                newCommentAdded = false
            }
        }

        // Any UnselectCommentEvent on the bus clears the adapter's selected comment.
        unselectListener = EventBus.listen(UnselectCommentEvent::class.java).subscribe {
            adapter.setSelectedComment(null)
        }

        // Initial load
        refresh()
    }

    /**
     * An uploading edit only shows a toast. A response with replies shows them under the parent
     * id. Otherwise the list is reloaded with newCommentAdded false, so it won't scroll to the
     * end.
     */
    private fun onEditCommentPosted(createCommentResponse: CreateCommentResponse) {
        if (createCommentResponse.isUploading == true) {
            showCommentUploadingToast()
        } else {
            if (createCommentResponse.replies != null) {
                adapter.showReplies(createCommentResponse.comment, createCommentResponse.replies!!, createCommentResponse.parentId.toString(), true)
            } else {
                newCommentAdded = false
                refresh()
            }
        }
    }

    /**
     * Creates the compose bar for this article and replaces whatever is in
     * commenting_bar_container. commit() is asynchronous, so the subscriptions below are made on
     * the fragment object before it is attached.
     */
    private fun setupAddCommentFragment() {
        addCommentFragment = AddCommentFragment.newInstance(articleId, false, false,
            AssetType.files, R.id.rootView, true)
        childFragmentManager.beginTransaction().apply {
            replace(R.id.commenting_bar_container, addCommentFragment!!, AddCommentFragment::class.java.simpleName)
            commit()
        }

        // setup callback for new comment posts
        addCommentFragment!!.newCommentPosted().subscribe { comment ->
            onNewCommentPosted(comment)
        }
        // setup callback for edit comment posts
        addCommentFragment!!.editCommentPosted().subscribe { editComment ->
            onEditCommentPosted(editComment)
        }
    }

    /**
     * Item ids: 2 replies, 3 loads replies, 4 opens the author's profile, 5 likes, 6 unlikes, 7
     * opens the first media item; any other id is ignored.
     */
    private fun commentSelected(comment: Comment, itemId: Int) {
        // Handle the action selected for the comment
        when (itemId) {
            2 -> {
                var selectedPost = comment
                // Look up the parent comment, if any, so the reply goes into its thread
                var replyTo = adapter.findItem(selectedPost.parentId ?: "") as Comment?
                (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(adapter.positionOf(comment), 0)
                // When the parent comment is in the adapter, replyInThread gets both comments;
                // otherwise replyTo gets the tapped comment itself.
                if (replyTo != null) {
                    addCommentFragment?.replyInThread(replyTo, selectedPost)
                } else {
                    addCommentFragment?.replyTo(comment)
                }
            }
            3 -> {
                // Load the next page of replies if there is one, otherwise the first page
                if (comment.replies != null && comment.replies!!.hasNextPage) {
                    // Both branches show the response under the comment's own id, and the first
                    // handler passed to report is empty.
                    commentRepository.loadMoreReplies(comment.replies!!.nextPage!!, comment.id, hashtagColor)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { s ->
                            s.report({}, { commentRepliesResponse ->
                                adapter.showReplies(comment, commentRepliesResponse, comment.id, false)
                            })
                        }
                } else {
                    commentRepository.loadReplies(comment.id, hashtagColor)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { s ->
                            s.report({}, { commentRepliesResponse ->
                                adapter.showReplies(comment, commentRepliesResponse, comment.id, false)
                            })
                        }
                }
            }
            4 -> {
                // Passes the current user's id too, which is null when there is no current user.
                ProfileNavigator(activity!!).openProfile(comment.author.id.toLong(), accountManager.currentUser()?.id)
            }
            5 -> postClickListener.likeComment(comment)
            6 -> postClickListener.unlikeComment(comment)
            7 -> {
                // Needs at least one media item; the first item's url is opened together with the
                // comment id.
                var renderer = comment.media[0]
                postClickListener.openMedia(renderer.url, true, true, false, comment.id.toLong())
            }
        }
    }

    /**
     * A new CommentPopupMenu is built on every tap, and its four action streams are subscribed
     * before it is shown. The edit option is allowed only if the compose bar's canEdit says so,
     * and false when there is no compose bar.
     */
    private fun popupSelected(comment: Comment, anchor: View) {
        var listener = CommentPopupMenu()
        listener.replySelected().subscribe { commentId ->
            adapter.setSelectedComment(null)
            // The selection is cleared and then set to the comment found by id, the compose input
            // is reset, and then the same path as item id 2 is taken.
            var feedPost = adapter.findItem(commentId) as Comment?
            adapter.setSelectedComment(feedPost!!)
            addCommentFragment?.resetInput()
            // then the compose bar replies to it, as the row's reply button does
            commentSelected(feedPost, 2)
        }
        // Selects the comment and loads it into the compose bar for editing.
        listener.editSelected().subscribe { post ->
            adapter.setSelectedComment(post)
            addCommentFragment?.startEditing(post)
        }
        listener.reportConfirmed().subscribe {
            Toast.makeText(activity, getString(R.string.report_comment_confirmation), Toast.LENGTH_LONG).show()
        }
        listener.deleteSelected().subscribe { selected ->
            showDeleteCommentWaring(selected)
        }
        listener.show(comment, anchor, { selected -> addCommentFragment?.canEdit(selected) ?: false })
    }

    /**
     * Yes deletes the comment and then dismisses the dialog; No only dismisses it.
     */
    private fun showDeleteCommentWaring(it: Comment) {
        var removeCommentDialogListener = DialogInterface.OnClickListener { di: DialogInterface, i: Int ->
            deleteComment(it)
            di.dismiss()
        }

        var dismissDialogListener = DialogInterface.OnClickListener { di: DialogInterface, i: Int ->
            di.dismiss()
        }

        var builder = AlertDialog.Builder(context)
            .setTitle(R.string.remove_comment_warning_title)
            .setMessage(R.string.remove_comment_warning_dialog)
            .setPositiveButton("Yes", removeCommentDialogListener)
            .setNegativeButton("No", dismissDialogListener)
        var dialog = builder.create()
        dialog.show()
    }

    /**
     * The request runs on the io scheduler and its result is handled on the main thread. Success
     * clears the selection, resets the compose input and removes the local item; the first report
     * handler is empty.
     */
    private fun deleteComment(comment: Comment) {
        commentRepository.deleteComment(comment.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
                result.report({}, {
                    adapter.setSelectedComment(null)
                    var deletedComment = adapter.findItem(comment.id)
                    addCommentFragment?.resetInput()
                    adapter.removeComment(deletedComment!!)
                })
            }
    }

    /**
     * Uploading shows a toast. Replies expand the parent's thread. Otherwise the flag is set
     * before refresh, so the next emission scrolls to the newest comment.
     */
    private fun onNewCommentPosted(createCommentResponse: CreateCommentResponse) {
        if (createCommentResponse.isUploading == true) {
            showCommentUploadingToast()
        } else {
            if (createCommentResponse.replies != null) {
                adapter.showReplies(createCommentResponse.comment, createCommentResponse.replies!!, createCommentResponse.parentId.toString(), true)
            } else {
                newCommentAdded = true
                refresh()
            }
        }
    }

    /**
     * Like refresh, the page arrives through the observeComments subscriber.
     */
    private fun onHeaderClickedNextPage() {
        commentRepository.loadNextPage(hashtagColor)
    }

    private fun postSelected(post: Post, itemId: Int, anchor: View, viewPage: Int) {
    }

    companion object {
        /**
         * Builds the "id" argument that onViewCreated reads.
         */
        fun createArguments(id: Long) = Bundle().apply {
            putLong("id", id)
        }
    }
}
