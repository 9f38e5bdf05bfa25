/*
 * Lets a screen refuse the push banner for a given message; pn may be null.
 */
package app.chat

import uk.co.valroro.deeplink.pn.BasePn

/** A screen that may refuse the push banner, e.g. the chat the push is about. */
interface ChatBannerFragment {
    fun canShowBanner(pn: BasePn?): Boolean
}
