/*
 * Relays each hashtag that the spannable-string callback reports into the hashtagSubject of the
 * post this listener was built with.
 */
package app.posts.actions

import uk.co.valroro.disciple.core.kernel.model.entity.Hashtag
import uk.co.valroro.disciple.core.kernel.span.DiscipleSpannableString
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post2

internal class HashtagSpanListener(private val post: Post2) : DiscipleSpannableString.HashtagListener {

    override fun onHashtag(hashtag: Hashtag) {
        post.hashtagSubject.onNext(hashtag)
    }
}
