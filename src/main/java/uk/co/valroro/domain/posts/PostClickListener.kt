/*
 * Handles taps from post and comment rows. Comment likes and unlikes go through the comments
 * repository, and the updated comment comes out on one of two subjects. Mentions, hashtags and
 * media start other screens from the given activity. Poll votes are sent, and nothing is reported
 * back.
 */
package uk.co.valroro.domain.posts

import android.content.Intent
import android.net.Uri
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.disciple.core.kernel.forEachRight
import uk.co.valroro.disciple.core.kernel.model.entity.Hashtag
import uk.co.valroro.disciple.core.kernel.model.entity.Mention
import uk.co.valroro.disciple.core.repository.comments.model.Comment
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post
import uk.co.valroro.helpers.ProfileNavigator

/**
 * What taps on posts and comments do: likes go to the server (the comment as it then is comes on
 * commentLiked()/commentUnliked()), mentions open the profile, hashtags the hashtag search, media
 * the viewer.
 */
class PostClickListener(private val activity: BaseActionBarActivity) {
    private val liked = PublishSubject.create<Comment>()
    private val unliked = PublishSubject.create<Comment>()
    /**
     * Looked up from the app component at each use rather than held.
     */
    private val repository get() = DiscipleApplication.appComponent.commentsRepository

    fun commentLiked(): Observable<Comment> = liked
    fun commentUnliked(): Observable<Comment> = unliked

    fun likeComment(comment: Comment) = like(comment, true, liked)

    fun unlikeComment(comment: Comment) = like(comment, false, unliked)

    /**
     * Only the result's right value is emitted on target, and it is emitted on the main thread.
     */
    private fun like(comment: Comment, like: Boolean, target: PublishSubject<Comment>) {
        repository.likeComment(comment.id, like).observeOn(AndroidSchedulers.mainThread())
            .subscribe { result -> result.forEachRight { target.onNext(it) } }
    }

    /**
     * The current user's id is passed too, and it is null when nobody is signed in.
     */
    fun onMentionClicked(mention: Mention) =
        ProfileNavigator(activity).openProfile(mention.userId, DiscipleApplication.appComponent.currentUser?.id)

    /**
     * The intent is limited to this app's package, so only the app's own screens can take it.
     */
    fun onHashtagClicked(hashtag: Hashtag) = activity.startActivity(Intent(ACTION_HASHTAG).setPackage(activity.packageName)
        .putExtra(HASHTAG, hashtag.text))

    fun onVoteClicked(questionId: Long, post: Post) {
        // The vote's result and any error are both discarded.
        DiscipleApplication.appComponent.postsRepository.voteOnPoll(questionId, post).subscribe({}, {})
    }

    fun openMedia(url: String, fullScreen: Boolean, showShare: Boolean, isVideo: Boolean, id: Long) =
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    companion object {
        const val ACTION_HASHTAG = "uk.co.valroro.action.HASHTAG"
        const val HASHTAG = "hashtag"
    }
}
