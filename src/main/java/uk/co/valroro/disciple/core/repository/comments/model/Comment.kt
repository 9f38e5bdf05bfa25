/*
 * Models comments with string ids. text, likesCount, liked and replies are var and can be changed
 * in place; everything else is fixed at construction.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import uk.co.valroro.disciple.core.kernel.model.entity.Hashtag
import uk.co.valroro.disciple.core.kernel.model.entity.Mention

/** A comment on an article: its author, text and media, its likes, and its thread. */
class Comment(
    val id: String,
    var text: String,
    val author: Author,
    val parentId: String? = null,
    var likesCount: Int = 0,
    var liked: Boolean = false,
    var replies: CommentReplies? = null,
    val media: List<Media> = emptyList(),
    val mentions: List<Mention> = emptyList(),
    val hashtags: List<Hashtag> = emptyList()
) {
    class Author(val id: String, val name: String?)

    class Media(val url: String)
}

/** A page of a comment's replies, and where the next page is. */
class CommentReplies(val comments: List<Comment>, val nextPage: String?) {
    /**
     * Depends only on nextPage being non-null, so an empty comments list can still have a next
     * page.
     */
    val hasNextPage: Boolean get() = nextPage != null
}

/** The server's answer to a new or edited comment: the comment, its thread's replies, or that media is still uploading. */
class CreateCommentResponse(val comment: Comment, val replies: CommentReplies?, val parentId: String?, val isUploading: Boolean?)
