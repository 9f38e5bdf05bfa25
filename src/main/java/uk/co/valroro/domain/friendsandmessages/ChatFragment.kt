/*
 * Shows one conversation's messages in a reversed list and lets the user send new ones. The work
 * goes through FMViewModel, which is built lazily from the injected repositories. onViewCreated
 * reads the conversation id from the arguments, observes the conversation and message LiveData,
 * and asks for the conversation. onResume subscribes the view model and reloads messages, and
 * onPause unsubscribes it. Sending needs a network and a conversation already stored by the
 * observer, and the fragment needs arguments from newArguments.
 */
package uk.co.valroro.domain.friendsandmessages

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import javax.inject.Inject
import org.jetbrains.anko.onClick
import uk.co.valroro.analytics.GA
import uk.co.valroro.api.service.StartupService
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.deeplink.pn.FMMessagePn
import conversation.repository.impl.ConversationsRepository
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage
import uk.co.valroro.disciple.core.repository.friendrequests.FriendRequestsRepository
import uk.co.valroro.disciple.core.service.messaging.dto.ChannelDto
import uk.co.valroro.disciple.core.kernel.logger.DiscipleLogger
import uk.co.valroro.domain.common.viewmodel.ViewModelFactory
import uk.co.valroro.fragment.BaseRecyclerFragment
import app.notifications.FmNotificationMsgSubject
import uk.co.valroro.tomiarayomi1.R
import uk.co.valroro.ui.common.ActionBarSettings
import uk.co.valroro.ui.common.LeftIconMode
import app.util.NetworkUtils

class ChatFragment : BaseRecyclerFragment() {

    /**
     * Built on first access, after init has injected both repositories that the factory lambda
     * captures. It is scoped to this fragment.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this, ViewModelFactory {
            FMViewModel(conversationsRepository, requestsRepository)
        }).get(FMViewModel::class.java)
    }

    @Inject
    lateinit var startupService: StartupService
    @Inject
    lateinit var discipleLogger: DiscipleLogger
    @Inject
    lateinit var conversationsRepository: ConversationsRepository
    @Inject
    lateinit var requestsRepository: FriendRequestsRepository
    @Inject
    lateinit var fmNotificationMsgSubject: FmNotificationMsgSubject
    lateinit var adapter: ChatMessagesAdapter

    /**
     * Stays 0 until onViewCreated reads the "ID" argument, which happens before onResume uses it
     * to load messages.
     */
    private var conversationId = 0L
    /**
     * Null until the first conversation emission arrives, and send() does nothing while it is
     * null.
     */
    private var conversation: Conversation? = null
    /**
     * Id of the first item of the latest non-empty message list. The reversed layout draws that
     * item at the bottom.
     */
    private var lastMessageReadId = 0L

    init {
        // Injecting in the constructor fills the lateinit fields before onCreate and before
        // viewModel first reads the repositories.
        DiscipleApplication.appComponent.inject(this)
    }

    override fun getLayoutId() = R.layout.fragment_fm_chat

    override fun getActionBarSettings() = ActionBarSettings.create(false).also { it.leftIconMode = LeftIconMode.BACK }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate so it exists before onViewCreated attaches it and before nextPage
        // checks whether it is empty.
        adapter = ChatMessagesAdapter(this::onChatMessageClicked, adapterConfig())
    }

    override fun createLayoutManager(): LinearLayoutManager {
        val layoutManager = LinearLayoutManager(activity)
        // Draws position 0 at the bottom, so the list fills upward from the input area.
        layoutManager.reverseLayout = true
        return layoutManager
    }

    override fun onPause() {
        super.onPause()
        // Pairs with subscribe in onResume, so the view model only listens while the fragment is
        // resumed.
        viewModel.unsubscribe()
    }

    fun onChatMessageClicked(item: ConversationMessage, view: Int) {
    }

    override fun onResume() {
        super.onResume()

        viewModel.subscribe()
        // On each resume, publishes a message carrying this conversation's id to the notification
        // subject before reloading.
        fmNotificationMsgSubject.publish(FMMessagePn(conversationId.toString(), 0, 0, 0, "", "", 0L))
        refresh()
    }

    private fun toggleProgress(progress: Boolean) {
        val visibility = if (progress) View.VISIBLE else View.GONE
        // Safe calls make this a no-op when the view or the container is absent.
        view?.findViewById<RelativeLayout>(R.id.progressContainer)?.visibility = visibility
    }

    override fun nextPage() {
        // No older messages until the first page has filled the adapter.
        if (adapter.isEmpty()) return

        viewModel.loadMoreMessages()
    }

    override fun refresh() {
        GA.trackConversation(conversationId)
        // The spinner stays up until the messages observer emits and hides it.
        toggleProgress(true)
        viewModel.loadMessages(conversationId.toString())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // arguments!! throws if no arguments were set. When the bundle lacks "ID", getLong returns
        // 0.
        conversationId = arguments!!.getLong("ID")
        recyclerView!!.adapter = adapter

        view.findViewById<Button>(R.id.fm_chat_send)?.onClick { send() }
        view.findViewById<TextView>(R.id.fm_chat_to)?.onClick { goToDetailsView() }

        bindRecyclerView()

        val configuration = configurationService.latestConfiguration
        val prefix = configuration.pubnub.prefix.orEmpty()
        // Example: a configured prefix "p_" and updates channel "u1" give "p_u1". A null prefix
        // leaves only "u1".
        val channel = prefix + startupService.startupResponse.updatesChannel

        // Runs on every conversation emission, so bind is repeated each time, not just once.
        viewModel.conversation.observe(viewLifecycleOwner) { conv ->
            conversation = conv
            this@ChatFragment.view?.findViewById<TextView>(R.id.fm_chat_to)?.text = conv.othersText
            // Every emission is passed to bind, as well as updating the title text.
            viewModel.bind(conv)
        }
        viewModel.loadConversation(conversationId.toString())

        viewModel.messages.observe(viewLifecycleOwner) { messages ->
            if (messages.items.isNotEmpty()) {
                // Example: if items[0] has id "42", lastMessageReadId becomes 42. An empty list
                // keeps the previous value.
                lastMessageReadId = messages.items[0].id.toLong()
            }

            adapter.submit(messages)
            // Clears the base class refresh flag once data has arrived.
            refreshing = false
            toggleProgress(false)
        }

        // The receiver is keyed by this conversation's id and gets getHdForId from the latest
        // configuration as a method reference.
        conversationsRepository.registerBroadcastReceiver(conversationId.toString(), configurationService.latestConfiguration::getHdForId)

        conversationsRepository.subscribeToChannel(channel, ChannelDto.UPDATES)
    }

    private fun createMessage() {
        val editText = requireView().findViewById<EditText>(R.id.fm_chat_content)
        val message = editText.text.toString()

        // Blank text is not sent.
        message.takeIf { it.isNotBlank() }?.let {
            viewModel.postMessage(conversationId.toString(), it)
            // The field is cleared only after a non-blank message has been handed to the view
            // model.
            editText.setText("")
        }
    }

    override fun getBottomNavBarVisibility() = View.GONE

    private fun goToDetailsView() {
        ArrayList<Any>()
    }

    private fun send() {
        // When offline, a snackbar is shown, anchored to the input field. If that field is
        // missing, nothing is shown.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            val content = view?.findViewById<EditText>(R.id.fm_chat_content)
            content?.let {
                Snackbar.make(it, "Can't send messages when offline", Snackbar.LENGTH_LONG).apply {
                    setAction("OK") { }
                    show()
                }
            }
        } else if (conversation == null) {
            // don nothing, nothing to do without conversation
        } else {
            createMessage()
        }
    }

    companion object {
        /**
         * The id goes under "ID", the key that onViewCreated reads back.
         */
        fun newArguments(conversationId: Long) = Bundle().also {
            it.putLong("ID", conversationId)
        }
    }
}
