/*
 * Holds a post's id, text and media lists and tells its kind from which list is non-empty;
 * enabled, poll and the tag subjects are set or used after construction.
 */
package uk.co.valroro.disciple.core.repository.posts.model.entity

import io.reactivex.subjects.PublishSubject
import uk.co.valroro.disciple.core.kernel.model.entity.Hashtag
import uk.co.valroro.disciple.core.kernel.model.entity.Mention

/**
 * A post as a screen shows it: whether its controls are on, and where taps on its tags go.
 */
class Post2(
    val id: Long = 0,
    val text: String? = null,
    val images: List<String> = emptyList(),
    val videos: List<String> = emptyList(),
    val gifs: List<String> = emptyList()
) {
    /**
     * The three checks are independent, so a post with both gifs and images answers true to isGif
     * and to isPhoto.
     */
    fun isGif() = gifs.isNotEmpty()

    fun isVideo() = videos.isNotEmpty()

    fun isPhoto() = images.isNotEmpty()

    var enabled: Boolean = true
    var poll: Poll? = null
    val hashtagSubject: PublishSubject<Hashtag> = PublishSubject.create()
    val mentionSubject: PublishSubject<Mention> = PublishSubject.create()
}
