/*
 * Relays each mention that the spannable-string callback reports into the mentionSubject of the
 * post this listener was built with, mirroring HashtagSpanListener.
 */
package app.posts.actions

import uk.co.valroro.disciple.core.kernel.model.entity.Mention
import uk.co.valroro.disciple.core.kernel.span.DiscipleSpannableString
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post2

internal class MentionSpanListener(private val post: Post2) : DiscipleSpannableString.MentionListener {

    override fun onMention(mention: Mention) {
        post.mentionSubject.onNext(mention)
    }
}
