/*
 * Converts the conversation server's DTOs into the repository's models, with one function per
 * response shape. List responses are mapped element by element, keeping their order. A
 * conversation's last message goes through the same toMessage used for message lists.
 */
package uk.co.community.app.core.repository.conversation.data.mapper

import uk.co.community.app.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationDto
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationsDto
import uk.co.valroro.disciple.core.service.conversation.dto.FriendsListResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.MessageDto
import uk.co.valroro.disciple.core.service.conversation.dto.MessagesResponseDto

object ConversationMapper {
    fun toConversations(dto: ConversationsDto) = dto.conversations.map { toConversation(it) }

    fun toConversation(dto: ConversationResponseDto) = toConversation(dto.conversation)

    /**
     * The numeric id becomes a string and participants are reduced to their ids. A missing last
     * message stays null.
     */
    private fun toConversation(dto: ConversationDto) = Conversation(
        dto.id.toString(), dto.participants.map { it.id }, dto.othersText, dto.lastMessage?.let { toMessage(it) })

    fun toMessages(dto: MessagesResponseDto) = dto.messages.map { toMessage(it) }

    fun toMessage(dto: MessageDto) =
        ConversationMessage(dto.id.toString(), dto.content ?: "", dto.author?.id ?: 0, dto.author?.displayName, dto.sentAt)

    fun toFriends(dto: FriendsListResponseDto) = dto.friendships.map { Friend(it.friend.id, it.friend.displayName) }
}
