/*
 * Holds a post's content and like state, plus two PublishSubjects that pass taps on its mentions
 * and hashtags to subscribers; the class is open, so it can be extended.
 */
package uk.co.valroro.disciple.core.repository.posts.model.entity

import io.reactivex.subjects.PublishSubject
import uk.co.valroro.disciple.core.kernel.model.entity.Hashtag
import uk.co.valroro.disciple.core.kernel.model.entity.Mention
import uk.co.valroro.disciple.core.kernel.span.DiscipleSpannableString

/**
 * A post as the repository lists it. Taps on its mentions and hashtags are published to its
 * subjects.
 */
open class Post(
    val id: String,
    val text: String?,
    val mentions: List<Mention> = emptyList(),
    val hashtags: List<Hashtag> = emptyList(),
    val authorId: Long = 0,
    val wall: String? = null,
    val likesCount: Int = 0,
    val isLiked: Boolean = false,
    var poll: Poll? = null,
    val images: List<String> = emptyList(),
    val videos: List<String> = emptyList(),
    val gifs: List<String> = emptyList(),
    val externalLinkUrl: String? = null
) {
    /**
     * Null until a caller sets it; nothing in this class builds it.
     */
    var spannableText: DiscipleSpannableString? = null
    val mentionSubject: PublishSubject<Mention> = PublishSubject.create()
    val hashtagSubject: PublishSubject<Hashtag> = PublishSubject.create()

    /**
     * PublishSubject keeps no history, so a tap made before anyone subscribes is lost.
     */
    fun onMentionClick(mention: Mention) = mentionSubject.onNext(mention)

    fun onHashtagClick(hashtag: Hashtag) = hashtagSubject.onNext(hashtag)
}
