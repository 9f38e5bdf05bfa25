/*
 * Holds the server settings with a default for every field, so a response missing a key leaves
 * features off, lists empty and pubnub non-null.
 */
package uk.co.valroro.model

/**
 * The app's settings from the server: legal documents, what subscribing offers and requires, and
 * feature flags.
 */
class Configuration(
    val legal: Legal? = null,
    val subscriptionRequired: Boolean = false,
    val subscriptionProducts: List<String> = emptyList(),
    val emailConfirmationRequired: Boolean = false,
    val areHashtagsEnabled: Boolean = false,
    val gifUploadEnabled: Boolean = false,
    val threadedComments: Boolean = false,
    val liveStreamingUrls: LiveStreamingUrls? = null,
    val pubnub: Pubnub = Pubnub(),
    val forceUpgrade: Boolean = false
) {
    /** The realtime channels' settings: the prefix of the channel names. */
    class Pubnub(val prefix: String? = null)

    /**
     * Java-style getters sit beside the properties for callers that use get and is names.
     */
    fun isThreadedComments() = threadedComments

    /** The HD address of a live stream, or "" when the configuration has none. */
    fun getHdForId(id: String): String = liveStreamingUrls?.getHdForId(id) ?: ""

    fun isGifUploadEnabled() = gifUploadEnabled
}
