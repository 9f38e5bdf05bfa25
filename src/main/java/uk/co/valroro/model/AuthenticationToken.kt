/*
 * Wraps a token and gives its header map in the form Token followed by the value.
 */
package uk.co.valroro.model

/**
 * The session's token, sent as a header to the app's own server.
 */
class AuthenticationToken(val token: String) {
    fun asMap(): Map<String, String> = mapOf("Authorization" to "Token $token")
}
