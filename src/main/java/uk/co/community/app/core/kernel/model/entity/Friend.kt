/*
 * A friend as ConversationMapper builds it: an id and an optional display name.
 */
package uk.co.community.app.core.kernel.model.entity

class Friend(val id: Long, val displayName: String?)
