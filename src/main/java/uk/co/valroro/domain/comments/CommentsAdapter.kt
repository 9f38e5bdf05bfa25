/*
 * Keeps the top-level comments and a map of shown replies, and flattens them, leaving out blocked
 * authors, into rows whenever setItems, showReplies or removeComment runs. Adapter position 0 is
 * always the header, so a comment's position is its row index plus one. A row's taps go out
 * through the click callbacks, and the screen asks back for positions, items and the selection by
 * id.
 */
package uk.co.valroro.domain.comments

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.disciple.core.kernel.model.entity.Hashtag
import uk.co.valroro.disciple.core.kernel.model.entity.Mention
import uk.co.valroro.disciple.core.kernel.span.DiscipleSpannableString
import uk.co.valroro.disciple.core.repository.comments.model.Comment
import uk.co.valroro.disciple.core.repository.comments.model.CommentReplies
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post
import uk.co.valroro.tomiarayomi1.R

/**
 * An article's comments: a header row that loads earlier ones, then each comment followed by the
 * replies shown under it. Comments of blocked users are left out. A row's controls call
 * popupClick with an action: 2 reply, 3 replies, 4 author, 5 like, 6 unlike, 7 media; a long press
 * calls viewClick.
 */
class CommentsAdapter(
    private val popupClick: (Comment, Int) -> Unit,
    private val viewClick: (Comment, View) -> Unit,
    private val rendererClick: (Post, Int, View, Int) -> Unit,
    private val mentionClick: (Mention) -> Unit,
    private val hashtagClick: (Hashtag) -> Unit,
    private val voteClick: (Long, Post) -> Unit,
    private val headerClick: () -> Unit,
    private val threaded: Boolean,
    private val assetFolder: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var comments: List<Comment> = emptyList()
    private val replies = LinkedHashMap<String, MutableList<Comment>>()
    private var blocked: Set<String> = emptySet()
    private var selected: Comment? = null
    private var rows: List<Comment> = emptyList()

    private fun rebuild() {
        // A blocked author's replies are dropped, and so is every reply under a blocked comment;
        // for example, comments [A, B], replies {A: [r1]} and B's author blocked give rows [A,
        // r1].
        rows = comments.filter { it.author.id !in blocked }.flatMap { listOf(it) + (replies[it.id] ?: emptyList<Comment>()).filter { r -> r.author.id !in blocked } }
        notifyDataSetChanged()
    }

    /**
     * Gives -1 when nothing is selected or the selected comment has no row.
     */
    val selectedPosition: Int get() = selected?.let { positionOf(it) } ?: -1

    /**
     * Searches the top-level comments and every shown reply, blocked or not, by id, and gives null
     * when none match.
     */
    fun findItem(id: String): Any? = (comments + replies.values.flatten()).firstOrNull { it.id == id }

    fun updateItem(comment: Comment) = notifyItemChanged(positionOf(comment))

    /**
     * For example, rows [A, r1, B] give B position 3, since the header takes 0; an id with no row
     * gives -1.
     */
    fun positionOf(comment: Comment) = rows.indexOfFirst { it.id == comment.id }.let { if (it < 0) -1 else it + 1 }

    fun showReplies(comment: Comment, commentReplies: CommentReplies, parentId: String, fromPost: Boolean) {
        val shown = replies.getOrPut(parentId) { ArrayList() }
        // a reply already shown is replaced by the one that comes back with its id
        commentReplies.comments.forEach { reply ->
            val at = shown.indexOfFirst { it.id == reply.id }
            if (at < 0) shown += reply else shown[at] = reply
        }
        // Unless the replies came from the post, the parent's replies field takes the new page,
        // and that field decides whether the parent's replies control stays visible.
        if (!fromPost) (findItem(parentId) as? Comment)?.replies = commentReplies
        rebuild()
    }

    /**
     * The new set is applied only at the next rebuild, by setItems, showReplies or removeComment.
     */
    fun setBlockedUserIds(ids: Set<String>) {
        blocked = ids
    }

    fun setItems(items: List<Comment>) {
        comments = items
        rebuild()
    }

    fun setSelectedComment(comment: Comment?) {
        selected = comment
        notifyDataSetChanged()
    }

    fun removeComment(item: Any) {
        // Top-level comments are matched by identity and replies by the list's equality; replies
        // kept under a removed comment stay in the map but get no row.
        comments = comments.filter { it !== item }
        replies.values.forEach { it.remove(item) }
        rebuild()
    }

    /**
     * The header is always counted, so an empty list still has one item.
     */
    override fun getItemCount() = rows.size + 1

    override fun getItemViewType(position: Int) = if (position == 0) HEADER else COMMENT

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(LayoutInflater.from(parent.context)
        .inflate(if (viewType == HEADER) R.layout.item_comments_header else R.layout.item_comment, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        if (position == 0) {
            view.setOnClickListener { headerClick() }
            return
        }
        val comment = rows[position - 1]
        /**
         * Replies are indented to 48 pixels only when threaded; every other side gets 8 pixels.
         */
        view.setPaddingRelative(if (comment.parentId != null && threaded) 48 else 8, 8, 8, 8)
        /**
         * The row is activated for the selected comment whether it matches by instance or by id.
         */
        view.isActivated = comment === selected || comment.id == selected?.id
        view.findViewById<TextView>(R.id.comment_author).apply {
            text = comment.author.name
            setOnClickListener { popupClick(comment, 4) }
        }
        view.findViewById<TextView>(R.id.comment_text).apply {
            text = DiscipleSpannableString(comment.text, comment.mentions, comment.hashtags).also {
                it.applySpans(comment.mentions, mentionClick, currentTextColor)
                it.applySpans(comment.hashtags, hashtagClick, currentTextColor)
            }
            movementMethod = LinkMovementMethod.getInstance()
        }
        view.findViewById<TextView>(R.id.comment_likes).apply {
            text = context.getString(if (comment.liked) R.string.comment_unlike else R.string.comment_like, comment.likesCount)
            // Sends 6 (unlike) when the comment is liked and 5 (like) otherwise.
            setOnClickListener { popupClick(comment, if (comment.liked) 6 else 5) }
        }
        view.findViewById<View>(R.id.comment_reply).setOnClickListener { popupClick(comment, 2) }
        view.findViewById<View>(R.id.comment_replies).apply {
            // Visible while the comment has a replies page and either more pages remain or none of
            // its replies are shown yet.
            visibility = if (comment.replies != null && (comment.replies!!.hasNextPage || replies[comment.id].isNullOrEmpty())) View.VISIBLE else View.GONE
            setOnClickListener { popupClick(comment, 3) }
        }
        view.findViewById<View>(R.id.comment_media).apply {
            visibility = if (comment.media.isEmpty()) View.GONE else View.VISIBLE
            setOnClickListener { popupClick(comment, 7) }
        }
        view.setOnLongClickListener { viewClick(comment, it); true }
    }

    companion object {
        const val HEADER = 0
        const val COMMENT = 1
    }
}
