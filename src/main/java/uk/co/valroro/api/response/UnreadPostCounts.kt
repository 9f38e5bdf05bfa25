/*
 * resetCount sets a wall's entry to 0, adding the entry if it is absent.
 */
package uk.co.valroro.api.response

/**
 * Unread posts per wall id.
 */
class UnreadPostCounts {
    val data: MutableMap<String, Int> = HashMap()

    fun resetCount(wallId: String) {
        data[wallId] = 0
    }
}
