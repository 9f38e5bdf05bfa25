/*
 * Shows a conversation's messages as author and text rows, replacing the whole list with each page
 * from FMViewModel. Each row is aligned by whether its author is the signed-in user.
 * adapterConfig() reads that user's id once and uses 0 when nobody is signed in.
 */
package uk.co.valroro.domain.friendsandmessages

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage
import uk.co.valroro.tomiarayomi1.R

/** How the chat shows its messages: the user's own on the right. */
class ChatAdapterConfig(val currentUserId: Long)

/** The chat screen's adapter settings, for the signed-in user. */
fun adapterConfig() = ChatAdapterConfig(DiscipleApplication.appComponent.currentUser?.id ?: 0)

/** A conversation's messages, newest first (the list is laid out from the bottom). */
class ChatMessagesAdapter(
    private val onClick: (ConversationMessage, Int) -> Unit,
    private val config: ChatAdapterConfig
) : RecyclerView.Adapter<ChatMessagesAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val author: TextView = view.findViewById(R.id.chat_message_author)
        val content: TextView = view.findViewById(R.id.chat_message_content)
    }

    private var items: List<ConversationMessage> = emptyList()

    fun isEmpty() = items.isEmpty()

    /**
     * The page's loading flag is not read; its items replace the old list and every row is
     * redrawn.
     */
    fun submit(page: FMViewModel.Page<ConversationMessage>) {
        items = page.items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_fm_chat_message, parent, false))

    /**
     * A row goes to the end side when its author id equals the config's user id, and to the start
     * side otherwise; the row's root must be a LinearLayout.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val message = items[position]
        holder.author.text = message.authorName
        holder.content.text = message.content
        (holder.itemView as LinearLayout).gravity = if (message.authorId == config.currentUserId) Gravity.END else Gravity.START
        // The position is read when the row is tapped, not when it is bound.
        holder.itemView.setOnClickListener { onClick(message, holder.adapterPosition) }
    }
}
