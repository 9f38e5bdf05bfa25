package uk.co.valroro.disciple.core.repository.conversation.model

/**
 * A conversation: who is in it and its last message. othersText names the other participants.
 */
class Conversation(val id: String, val participantIds: List<Long>, val othersText: String?, val lastMessage: ConversationMessage?)
