/*
 * Receives the startup response once the app has it.
 */
package app.chat

import uk.co.valroro.api.response.StartupResponse

/** A screen that wants the startup data when it comes. */
interface StartupAwareFragment {
    fun onStartupUpdated(startupResponse: StartupResponse)
}
