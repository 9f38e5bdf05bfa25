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
    val gifUploadEnabled: Boolean = false
) {
    fun isGifUploadEnabled() = gifUploadEnabled
}
