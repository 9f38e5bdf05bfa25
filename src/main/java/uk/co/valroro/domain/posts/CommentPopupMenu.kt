/*
 * Shows a popup menu for one comment and turns each choice into an emission on one of four
 * subjects that the screen subscribes to. Reply sends the comment's id, and edit and delete send
 * the comment. Report first asks for confirmation, then sends the report and emits what the server
 * returns. Being PublishSubjects, the streams give a subscriber only the choices made after it
 * subscribes.
 */
package uk.co.valroro.domain.posts

import android.app.AlertDialog
import android.view.View
import android.widget.PopupMenu
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.disciple.core.kernel.forEachRight
import uk.co.valroro.disciple.core.repository.comments.model.Comment
import uk.co.valroro.tomiarayomi1.R

/**
 * A comment's menu: reply, edit (when allowed), report (after a confirmation, to the server) and
 * delete; each choice comes on its stream.
 */
class CommentPopupMenu {
    private val reply = PublishSubject.create<String>()
    private val edit = PublishSubject.create<Comment>()
    private val reported = PublishSubject.create<String>()
    private val delete = PublishSubject.create<Comment>()

    fun replySelected(): Observable<String> = reply
    fun editSelected(): Observable<Comment> = edit
    fun reportConfirmed(): Observable<String> = reported
    fun deleteSelected(): Observable<Comment> = delete

    fun show(comment: Comment, anchor: View, canEdit: (Comment) -> Boolean) {
        val popup = PopupMenu(anchor.context, anchor)
        popup.inflate(R.menu.comment_popup_menu)
        // Hidden whenever canEdit rejects this comment.
        popup.menu.findItem(R.id.comment_edit).isVisible = canEdit(comment)
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.comment_reply -> reply.onNext(comment.id)
                R.id.comment_edit -> edit.onNext(comment)
                R.id.comment_delete -> delete.onNext(comment)
                // On yes, the report goes with the reason "inappropriate" and its right value
                // reaches reportConfirmed() subscribers on the main thread; on no, nothing is sent
                // or emitted.
                R.id.comment_report -> AlertDialog.Builder(anchor.context)
                    .setMessage(R.string.report_comment_question)
                    .setPositiveButton(R.string.yes) { _, _ ->
                        DiscipleApplication.appComponent.commentsRepository.reportComment(comment.id, "inappropriate")
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { result -> result.forEachRight { reported.onNext(it) } }
                    }
                    .setNegativeButton(R.string.no, null)
                    .show()
            }
            true
        }
        popup.show()
    }
}
