/*
 * One message of a conversation, with its author's id and name.
 */
package uk.co.valroro.disciple.core.repository.conversation.model

class ConversationMessage(val id: String, val content: String, val authorId: Long, val authorName: String?, val sentAt: String?)
