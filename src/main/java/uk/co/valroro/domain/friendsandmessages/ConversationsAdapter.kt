/*
 * Shows the inbox from FMViewModel's pages, replacing every row with each page and keeping the
 * page's loading flag in isLoading, which only update can change.
 */
package uk.co.valroro.domain.friendsandmessages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.tomiarayomi1.R

/** The inbox: one row per conversation, with who it is with and its last message. */
class ConversationsAdapter(private val onClick: (Conversation, Int) -> Unit) : RecyclerView.Adapter<ConversationsAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.conversation_name)
        val last: TextView = view.findViewById(R.id.conversation_last_message)
    }

    private var items: List<Conversation> = emptyList()

    var isLoading = false
        private set

    /**
     * The items and the loading flag are taken together, then every row is redrawn.
     */
    fun update(page: FMViewModel.Page<Conversation>) {
        items = page.items
        isLoading = page.loading
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_fm_conversation, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val conversation = items[position]
        holder.name.text = conversation.othersText
        // A null othersText or a missing last message leaves that text empty.
        holder.last.text = conversation.lastMessage?.content
        // adapterPosition is read at tap time and is RecyclerView.NO_POSITION for a row being
        // removed.
        holder.itemView.setOnClickListener { onClick(conversation, holder.adapterPosition) }
    }
}
