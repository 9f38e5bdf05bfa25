/*
 * Empty chat and live stream state types, plus an enum naming three realtime channels.
 */
package uk.co.valroro.disciple.core.service.messaging.dto

// Types of the app/api contracts, which only name them.

class ChatMessageRequestDto
class ChatSessionResponseDto
class LiveStreamStateDto

/** The realtime channels a client can follow. */
enum class ChannelDto { UPDATES, CHAT, LIVESTREAM }
