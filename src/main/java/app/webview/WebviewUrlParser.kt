/*
 * Recognises mailto and tel links and hands them to a listener instead of loading them.
 */
package app.webview

import android.net.MailTo
import android.net.Uri

class WebviewUrlParser {

    interface UrlParserListener {
        fun onUri(uri: Uri)
        fun onMailTo(uriString: String)
    }

    var mailToBody = ""

    fun isHttp(url: String): Boolean {
        return url.startsWith("http:") || url.startsWith("https:")
    }

    fun isPhoneOrMail(url: String, listener : UrlParserListener): Boolean {
        return when {
            // Only the recipients survive: the link is rebuilt with mailToBody, URI-encoded, as
            // its body, dropping every other field of the original.
            url.startsWith("mailto") && MailTo.isMailTo(url) -> {
                val emailParts = MailTo.parse(url)
                listener.onMailTo("mailto:${emailParts.to}?body=${Uri.encode(mailToBody)}")
                true
            }

            url.startsWith("tel:") -> {
                val uri = Uri.parse(url)
                listener.onUri(uri)
                true
            }

            else -> false
        }
    }

}
