/*
 * The server's answer on whether a post's notifications are blocked.
 */
package uk.co.valroro.disciple.core.repository.posts.model.entity

class NotificationBlockResponseDto(val blocked: Boolean = false)
