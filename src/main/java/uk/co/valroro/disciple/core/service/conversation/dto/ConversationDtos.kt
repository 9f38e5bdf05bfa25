/*
 * Describes the conversation server's pages of conversations, messages and friendships, each list
 * paired with a PageMetaDto that holds the next page's link, plus the bodies sent to open a
 * conversation or post a message.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

// The conversation server's JSON, read and written by Gson with lower_case_with_underscores names.

class PageMetaDto(val next: String? = null)

class ParticipantDto(val id: Long = 0, val displayName: String? = null)

/**
 * The author and the text may be absent; the ids here are numbers, and Conversation turns them
 * into its own fields.
 */
class MessageDto(val id: Long = 0, val content: String? = null, val author: ParticipantDto? = null, val sentAt: String? = null)

class ConversationDto(
    val id: Long = 0,
    val participants: List<ParticipantDto> = emptyList(),
    val lastMessage: MessageDto? = null,
    val othersText: String? = null
)

class ConversationsDto(val conversations: List<ConversationDto> = emptyList(), val meta: PageMetaDto = PageMetaDto())

class ConversationResponseDto(val conversation: ConversationDto = ConversationDto())

class CreateConversationRequestDto(val recipientIds: List<Long>)

class CreateMessageParamsDto(val content: String)

/**
 * The text is nested: content is an object whose own content field holds the message text.
 */
class CreateMessageRequestDto(val conversationId: Long, val content: CreateMessageParamsDto)

class CreateMessageResponseDto(val message: MessageDto = MessageDto())

class MessagesResponseDto(val messages: List<MessageDto> = emptyList(), val meta: PageMetaDto = PageMetaDto())

class FriendshipDto(val friend: ParticipantDto = ParticipantDto())

class FriendsListResponseDto(val friendships: List<FriendshipDto> = emptyList(), val meta: PageMetaDto = PageMetaDto())
