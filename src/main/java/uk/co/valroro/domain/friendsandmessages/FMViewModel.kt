package uk.co.valroro.domain.friendsandmessages

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import conversation.repository.impl.ConversationsRepository
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import uk.co.valroro.disciple.core.kernel.forEachRight
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage
import uk.co.valroro.disciple.core.repository.friendrequests.FriendRequestsRepository

/**
 * Friends and messages: the user's conversations (`list`), one conversation (`conversation`) and
 * its messages (`messages`). It hears the repository between
 * subscribe() (or onResume()) and unsubscribe() (or onPause()); it starts subscribed.
 */
class FMViewModel(
    private val conversations: ConversationsRepository,
    @Suppress("UNUSED_PARAMETER") requests: FriendRequestsRepository
) : ViewModel() {

    /** A page of a list: its items, and whether more are loading. */
    class Page<T>(val items: List<T>, val loading: Boolean)

    val list = MutableLiveData<Page<Conversation>>()
    val messages = MutableLiveData<Page<ConversationMessage>>()
    val conversation = MutableLiveData<Conversation>()

    private var listening: CompositeDisposable? = null
    private val calls = CompositeDisposable()

    init {
        subscribe()
    }

    private fun <T> pages(data: Observable<EndlessList<T>>, target: MutableLiveData<Page<T>>) = data.subscribe { event ->
        when (event) {
            is EndlessList.EndlessListEventLoaded -> target.postValue(Page(event.items(), false))
            else -> target.postValue(Page(target.value?.items ?: emptyList(), true))
        }
    }

    fun subscribe() {
        if (listening != null) return
        listening = CompositeDisposable(pages(conversations.conversationsData(), list), pages(conversations.messagesData(), messages))
    }

    fun unsubscribe() {
        listening?.dispose()
        listening = null
    }

    fun onResume() = subscribe()

    fun onPause() = unsubscribe()

    fun reload() {
        conversations.getConversations()
    }

    fun loadNextPage() = conversations.conversationsNextPage()

    fun loadMessages(conversationId: String) = conversations.getMessages(conversationId)

    /** The older messages of the conversation loaded last. */
    fun loadMoreMessages() = conversations.messagesNextPage()

    fun loadConversation(conversationId: String) {
        calls.add(conversations.getConversation(conversationId).subscribe({ result ->
            result.forEachRight { conversation.postValue(it) }
        }, { it.printStackTrace() }))
    }

    /** The screen shows the conversation: its last message is read. */
    fun bind(conversation: Conversation) {
        conversation.lastMessage?.let { conversations.markMessageRead(it.id) }
    }

    fun postMessage(conversationId: String, text: String) = conversations.createMessage(conversationId, text)

    override fun onCleared() {
        unsubscribe()
        calls.dispose()
    }
}
