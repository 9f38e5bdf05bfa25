/*
 * Marks a post's mention and hashtag words as tappable, coloured ClickableSpans. applySpans takes
 * the list, a click handler and a colour; the lists given to the constructor are only held, not
 * applied.
 */
package uk.co.valroro.disciple.core.kernel.span

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import uk.co.valroro.disciple.core.kernel.model.entity.Hashtag
import uk.co.valroro.disciple.core.kernel.model.entity.Mention

/**
 * A post's text whose "@name" mentions and "#tag" hashtags are coloured and can be tapped.
 */
class DiscipleSpannableString(text: String, val mentions: List<Mention>, val hashtags: List<Hashtag>) : SpannableString(text) {

    interface HashtagListener {
        fun onHashtag(hashtag: Hashtag)
    }

    interface MentionListener {
        fun onMention(mention: Mention)
    }

    /**
     * Both overloads erase to the same JVM signature, so each needs its own JvmName to compile.
     */
    @JvmName("applyMentionSpans")
    fun applySpans(mentions: List<Mention>, onClick: (Mention) -> Unit, color: Int) =
        mentions.forEach { span("@" + it.name, color) { onClick(it) } }

    @JvmName("applyHashtagSpans")
    fun applySpans(hashtags: List<Hashtag>, onClick: (Hashtag) -> Unit, color: Int) =
        hashtags.forEach { span("#" + it.text, color) { onClick(it) } }

    private fun span(word: String, color: Int, onClick: () -> Unit) {
        // indexOf marks only the first match: in "@ann and @ann" only characters 0 to 4 get a
        // span, and a word missing from the text is skipped.
        val start = toString().indexOf(word)
        if (start < 0) return
        setSpan(TagSpan(color, onClick), start, start + word.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    class TagSpan(val color: Int, private val onClick: () -> Unit) : ClickableSpan() {
        override fun onClick(widget: View) = onClick()

        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
        }
    }
}
