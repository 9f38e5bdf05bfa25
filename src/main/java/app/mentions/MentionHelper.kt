/*
 * Shows a list of suggestions under a text field while the user types a word that starts with "@"
 * or "#", filtered by what follows the sign. Building the helper adds a hidden ListView to the
 * container. attachMentions and attachHashtags each load their own list and hook the same
 * TextWatcher, which calls offer after every edit. offer reads the word before the cursor and
 * rebuilds the adapter and click handler. pick then writes the chosen text in place of that word.
 * Friends are offered only after attachMentions has set mentionIds, and hashtags only after
 * attachHashtags has run.
 */
package app.mentions

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.FragmentManager
import app.switchmap.MentionEditText
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.tomiarayomi1.R

/**
 * Offers the user's friends when a word in the text starts with "@" and the hashtags they follow
 * when it starts with "#" (each once attached). A picked friend completes the word and their id
 * joins the post's mention ids.
 */
class MentionHelper(
    private val activity: Activity,
    private val container: ViewGroup,
    private val fragmentManager: FragmentManager,
    private val editText: MentionEditText
) {
    /**
     * ArrayAdapter's simple_list_item_1 rows show toString, so a row shows only the text. userId
     * is null for hashtags, so picking one adds no id.
     */
    private class Suggestion(val text: String, val userId: Long?) {
        override fun toString() = text
    }

    /**
     * The list is added to the container once, at construction, and stays hidden until offer finds
     * matches.
     */
    private val suggestions = ListView(activity).apply {
        id = R.id.mention_suggestions
        visibility = View.GONE
        container.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
    private var friends: List<Suggestion> = emptyList()
    private var hashtags: List<Suggestion> = emptyList()
    private var mentionIds: MutableList<Long>? = null
    private var hashtagsOn = false

    private fun currentWord(): String {
        val text = editText.text?.toString() ?: ""
        val end = editText.selectionEnd.takeIf { it >= 0 } ?: text.length
        return text.substring(0, end).substringAfterLast(' ').substringAfterLast('\n')
    }

    private fun offer() {
        val word = currentWord()
        val offered = when {
            // The sign is dropped before matching, so "@JO" matches "john" and a lone "@" matches
            // every friend. The lists are empty until their load answers, so typing before then
            // offers nothing.
            word.startsWith("@") && mentionIds != null -> friends.filter { it.text.startsWith(word.drop(1), ignoreCase = true) }
            word.startsWith("#") && hashtagsOn -> hashtags.filter { it.text.startsWith(word.drop(1), ignoreCase = true) }
            else -> emptyList()
        }
        suggestions.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, offered)
        suggestions.visibility = if (offered.isEmpty()) View.GONE else View.VISIBLE
        // The listener captures this call's list, so a clicked position indexes the same list the
        // adapter shows.
        suggestions.setOnItemClickListener { _, _, position, _ -> pick(offered[position]) }
    }

    private fun pick(suggestion: Suggestion) {
        val word = currentWord()
        val end = editText.selectionEnd.takeIf { it >= 0 } ?: editText.length()
        // Replaces the typed word, sign included, with the sign, the chosen text and a space:
        // "@jo" becomes "@john ". The word before the cursor is then empty, so the watcher's offer
        // finds nothing.
        editText.text?.replace(end - word.length, end, word.take(1) + suggestion.text + " ")
        // The id is appended on every pick, so picking the same friend twice adds it twice.
        suggestion.userId?.let { mentionIds?.add(it) }
        hide()
    }

    private val watcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) = offer()
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /** "@" offers friends; the ids of those picked go into mentionIds. */
    fun attachMentions(mentionIds: MutableList<Long>, postId: Long) {
        this.mentionIds = mentionIds
        val repository = DiscipleApplication.appComponent.conversationsRepository
        repository.friendsData().subscribe { event ->
            if (event is EndlessList.EndlessListEventLoaded) {
                activity.runOnUiThread { friends = event.items().map { Suggestion(it.displayName ?: "", it.id) } }
            }
        }
        repository.getFriends("1", "100")
        // Removing the watcher before adding it keeps only one on the field when both attach
        // methods run, so offer runs once per edit.
        editText.removeTextChangedListener(watcher)
        editText.addTextChangedListener(watcher)
    }

    /** "#" offers the hashtags the user follows. */
    fun attachHashtags(mentionIds: MutableList<Long>, postId: Long) {
        hashtagsOn = true
        val following = DiscipleApplication.appComponent.hashtagFollowingService
        following.asObservable().subscribe { response -> hashtags = response.hashtags.map { Suggestion(it.text, null) } }
        following.update()
        editText.removeTextChangedListener(watcher)
        editText.addTextChangedListener(watcher)
    }

    fun hide() {
        suggestions.visibility = View.GONE
    }
}
