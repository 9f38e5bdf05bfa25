/*
 * Shows a paged list of conversations through FMViewModel, which is built from the injected
 * conversation and friend-request repositories. Injection runs in onCreate, before the lazy view
 * model is first used in onCreateView. Each list emission updates the adapter, toggles the
 * empty-state call to action and clears the loading flag. Paging and refresh requests go to the
 * view model, and taps open a conversation or start a new chat.
 */
package uk.co.valroro.domain.friendsandmessages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import javax.inject.Inject
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.application.FmConversationSubject
import conversation.repository.impl.ConversationsRepository
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.friendrequests.FriendRequestsRepository
import uk.co.valroro.domain.common.viewmodel.ViewModelFactory
import uk.co.valroro.fragment.BaseRecyclerFragment
import app.helpers.ConversationNavigator
import app.helpers.NavHelper
import uk.co.valroro.tomiarayomi1.R

class MessagesFragment : BaseRecyclerFragment() {

    companion object {
        fun newInstance() = MessagesFragment().apply { arguments = Bundle() }
    }

    @Inject lateinit var conversationsRepository : ConversationsRepository
    @Inject lateinit var requestsRepository : FriendRequestsRepository
    @Inject lateinit var fmConversationSubject : FmConversationSubject

    override fun getLayoutId() = R.layout.fragment_fm_conversations

    /**
     * Lazy, so the factory reads the repositories only after onCreate has injected them;
     * ViewModelProviders keeps one instance per fragment across configuration changes.
     */
    private val viewModel by lazy { ViewModelProviders.of(this, ViewModelFactory { FMViewModel(conversationsRepository, requestsRepository) })
        .get(FMViewModel::class.java) }

    override fun nextPage() {
        // Ignores page requests while the adapter reports loading, so repeated scroll callbacks do
        // not queue duplicate loads.
        if (adapter.isLoading) return
        viewModel.loadNextPage()
    }

    override fun refresh() {
        super.refresh()
        // The observer set in onCreateView calls setLoading(false) once the reloaded list arrives.
        viewModel.reload()
    }

    lateinit var noChatsCta: TextView
    private val adapter = ConversationsAdapter { item, position -> onConversationClicked(item, position) }
    @Inject lateinit var navHelper: NavHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DiscipleApplication.getComponent().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        recyclerView.adapter = adapter
        // The empty state's call to action starts a new chat.
        noChatsCta = view!!.findViewById(R.id.no_chats_cta)
        noChatsCta.setOnClickListener { startNewChat() }
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // recreated view does not add a second one.
        viewModel.list.observe(viewLifecycleOwner, Observer {
            adapter.update(it)
            // An empty list shows the call to action, for example zero items gives VISIBLE, while
            // one or more items hide it.
            noChatsCta.visibility = if (it.items.isEmpty()) View.VISIBLE else View.GONE
            setLoading(false)
        })
        // Triggers a load each time the view is created.
        refresh()
        return view
    }

    override fun onPause() {
        super.onPause()
        viewModel.onPause()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()

        // refresh conversations whenever the conversation subject emits
        subscribe(fmConversationSubject.asObservable(), {
            refresh()
        })
    }

    fun startNewChat() {
        // Requires the fragment to be attached, since activity!! throws otherwise.
        ConversationNavigator(activity!!).startNewChat()
    }

    fun onConversationClicked(item:Conversation, position:Int) {
        // The conversation id is converted to Long for the navigator.
        ConversationNavigator(activity!!).openConversation(item.id.toLong())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
