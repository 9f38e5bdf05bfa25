/*
 * Provides a compose bar whose send button either edits the comment chosen by startEditing or
 * uploads the attachments one at a time and then creates a comment. That comment is a reply when
 * replyTo has set a parent. replyParent and editing hold the mode: replyTo, startEditing and
 * resetInput each clear the other, so at most one is set. post receives results on the main
 * thread. On success it clears attachments and input, posts UnselectCommentEvent and emits on the
 * caller's subject. On failure it only shows a status line.
 */
package uk.co.valroro.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.presenter.attachment.VideoAttachment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import uk.co.valroro.api.AssetType
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.repository.comments.model.Comment
import uk.co.valroro.disciple.core.repository.comments.model.CreateCommentResponse
import uk.co.valroro.domain.UnselectCommentEvent
import uk.co.valroro.domain.bus.EventBus
import uk.co.valroro.presenter.AttachMediaPresenter
import uk.co.valroro.presenter.ProgressIndicator
import uk.co.valroro.tomiarayomi1.R

/**
 * The compose bar under an article's comments: a new comment, a reply (also in a thread), or an
 * edit. Attached media go up first, their progress shown by the parent screen. What the server
 * answers comes on newCommentPosted() or editCommentPosted().
 */
class AddCommentFragment : Fragment() {

    val attachMediaPresenter: AttachMediaPresenter? = AttachMediaPresenter()

    /**
     * A PublishSubject replays nothing, so a subscriber sees only responses posted after it
     * subscribes.
     */
    private val newPosted = PublishSubject.create<CreateCommentResponse>()
    private val editPosted = PublishSubject.create<CreateCommentResponse>()
    private var replyParent: Comment? = null
    private var editing: Comment? = null
    private val repository get() = DiscipleApplication.appComponent.commentsRepository

    fun newCommentPosted(): Observable<CreateCommentResponse> = newPosted

    fun editCommentPosted(): Observable<CreateCommentResponse> = editPosted

    /**
     * Both getters call requireView, so replyTo, startEditing and resetInput throw if called
     * before onCreateView or after the view is destroyed.
     */
    private val input get() = requireView().findViewById<EditText>(R.id.add_comment_text)

    private val status get() = requireView().findViewById<TextView>(R.id.add_comment_status)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_add_comment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.add_comment_send).setOnClickListener { send() }
    }

    private fun showStatus(text: String?) {
        status.text = text
        status.visibility = if (text == null) View.GONE else View.VISIBLE
    }

    private fun send() {
        val text = input.text.toString()
        // Blank text with no attachments sends nothing, but "  " with one attachment still goes
        // on.
        if (text.isBlank() && attachMediaPresenter?.attachments.isNullOrEmpty()) return
        val edited = editing
        // An edit sends only the comment id and the new text, then returns before any upload.
        if (edited != null) {
            post(repository.editComment(edited.id, text), editPosted)
            return
        }
        upload(attachMediaPresenter?.attachments?.toList() ?: emptyList(), ArrayList()) { media ->
            post(repository.createComment(requireArguments().getLong(ARTICLE_ID).toString(), text, replyParent?.id, media), newPosted)
        }
    }

    /** Uploads the attachments one after the other, then goes on with their names. */
    private fun upload(left: List<app.presenter.attachment.Attachment>, done: ArrayList<String>, then: (List<String>) -> Unit) {
        // An empty list ends the recursion and hands the collected names to the callback. Each
        // success hops back to the UI thread before the next upload starts, so uploads run
        // strictly in order. A failure stops the chain, shows a status and posts no comment.
        val next = left.firstOrNull() ?: return then(done)
        val indicator = parentFragment as? ProgressIndicator
        Thread {
            next.upload(requireContext(), DiscipleApplication.appComponent.discipleApi, indicator, {
                (next as? VideoAttachment)?.videoUrl?.let { done += it }
                activity?.runOnUiThread { upload(left.drop(1), done, then) }
            }, { activity?.runOnUiThread { showStatus(getString(R.string.comment_upload_failed)) } })
        }.start()
    }

    private fun post(call: Observable<Either<BasicError, CreateCommentResponse>>, target: PublishSubject<CreateCommentResponse>) {
        call.observeOn(AndroidSchedulers.mainThread()).subscribe { result ->
            result.fold({ showStatus(getString(R.string.comment_send_failed)) }, {
                attachMediaPresenter?.clear()
                resetInput()
                EventBus.post(UnselectCommentEvent())
                target.onNext(it)
            })
        }
    }

    fun replyTo(comment: Comment) {
        editing = null
        replyParent = comment
        // A null author name shows as an empty string in the status line.
        showStatus(getString(R.string.comment_replying_to, comment.author.name ?: ""))
    }

    fun replyInThread(parent: Comment, reply: Comment) {
        // The thread's parent becomes the reply target, while the text is prefilled with the
        // mention of the reply's author and the cursor is put after it.
        replyTo(parent)
        input.setText("@${reply.author.name} ")
        input.setSelection(input.length())
    }

    fun resetInput() {
        replyParent = null
        editing = null
        input.setText("")
        showStatus(null)
    }

    fun startEditing(comment: Comment) {
        replyParent = null
        editing = comment
        input.setText(comment.text)
        showStatus(getString(R.string.comment_editing))
    }

    /** Only the user's own comments can be edited. */
    fun canEdit(comment: Comment) = comment.author.id == DiscipleApplication.appComponent.currentUser?.id?.toString()

    /** A back press first leaves a reply or an edit. */
    fun onBackPressed(): Boolean {
        // Returning false tells the caller the back press was not consumed here.
        if (replyParent == null && editing == null) return false
        resetInput()
        EventBus.post(UnselectCommentEvent())
        return true
    }

    fun onAttachmentsChanged() {
        val count = attachMediaPresenter?.attachments?.size ?: 0
        // A count of zero leaves the current status as it was rather than hiding it.
        if (count > 0) showStatus(resources.getQuantityString(R.plurals.comment_attachments, count, count))
    }

    companion object {
        private const val ARTICLE_ID = "articleId"

        fun newInstance(articleId: Long, canAttach: Boolean, showAvatar: Boolean, assetType: AssetType, rootViewId: Int, threaded: Boolean) =
            AddCommentFragment().apply {
                arguments = Bundle().apply {
                    // send reads this value back through requireArguments, so the fragment must be
                    // built with newInstance or given the same key.
                    putLong(ARTICLE_ID, articleId)
                    putString("assetType", assetType.name)
                    putInt("rootViewId", rootViewId)
                    putBoolean("threaded", threaded)
                }
            }
    }
}
