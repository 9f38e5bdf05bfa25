/*
 * Stand-in for the analytics service (a host, not rebuilt here): what would be tracked is logged.
 */
package uk.co.valroro.analytics

import android.util.Log

object GA {
    fun trackConversation(conversationId: Long) {
        Log.i("GA", "conversation $conversationId")
    }
}
