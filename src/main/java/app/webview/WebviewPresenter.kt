/*
 * Holds the state of a web page screen and decides how its links load, leaving all UI work to
 * WebviewView. attach pushes the zoom, menu and share flags and arms a one-time ready signal for
 * the next finished page. The canonical URL is loaded with authentication headers only on the
 * given host; at full progress an injected script returns the page markup, which parseHtml reads
 * to update the canonical URL and the share button.
 */
package app.webview

import android.net.Uri
import java.net.URI
import java.net.URISyntaxException
import javax.inject.Provider
import org.jsoup.Jsoup
import uk.co.valroro.model.AuthenticationToken

class WebviewPresenter(val view: WebviewView, val urlParser: WebviewUrlParser) {

    var url: String? = null
    var shareTitle: String? = null
    var canonicalUrl: String? = null
    var showButtons = false
    var showLoading = false

    private var hasShownData = false
    var clearWebHistory = false
    var externalLinksInBrowser = false
    var showMenu = false
    var allowZoom = false
    var allowUrlShare = false

    val urlParserListener = object : WebviewUrlParser.UrlParserListener {
        override fun onMailTo(uriString: String) = view.openMailTo(uriString)

        override fun onUri(uri: Uri) = view.openUri(uri)
    }

    fun attach() {
        this.hasShownData = true
        view.setAllowUrlShare(allowUrlShare)
        view.setAllowZoom(allowZoom)
        view.setShowMenu(showMenu)
    }

    fun detach() {
        // Remove the share URL
        setShareIndicatorVisibility(null)
    }

    /**
     * The view gets the real progress only when clearWebHistory is set, otherwise -1. A value
     * below 100 resets showLoading, so the next 100 injects the script that hands the page markup
     * to the HtmlViewer interface.
     */
    fun onProgressChanged(newProgress: Int) {
        if (clearWebHistory) {
            view.setProgress(newProgress)
        } else {
            view.setProgress(-1)
        }
        // Once loading completes, hand the page's HTML to the JavaScript interface
        if (newProgress == 100 && !showLoading) {
            view.loadUrl("javascript:window.HtmlViewer.showHtml('<html>'" +
                    "+document.getElementsByTagName('html')[0].innerHTML+'</html>');")
        } else if (newProgress < 100) {
            showLoading = false
        }
    }

    /**
     * With a target host, the link is external only when the page URL has a different host: host b
     * from a page on host a is external, host a is not. Without a target host, it is external
     * unless the canonical URL has a host and equals supportUrl.
     */
    fun isLinkExternal(targetUrl: String?, supportUrl: String): Boolean {
        val canonicalHost = getHost(canonicalUrl)
        val currentHost = getHost(targetUrl)
        val pageHost = getHost(url)
        return if (currentHost != null) pageHost != null && pageHost != currentHost
        else canonicalHost == null || (currentHost != canonicalHost && canonicalUrl != supportUrl)
    }

    /**
     * Null for a null or unparsable URL, and for one without a host, such as a relative path.
     */
    fun getHost(url: String?): String? {
        if (url != null) {
            try {
                return URI(url).host
            } catch (e: URISyntaxException) {
                // Do nothing
            }
        }
        return null
    }

    /**
     * True means the link was handled here: phone and mail links go to the listener, and an
     * external http link opens through the view when externalLinksInBrowser is set. False lets the
     * web view load it.
     */
    fun onUrlOverrideLoading(targetUrl: String?): Boolean {
        var isPhoneOrMail = urlParser.isPhoneOrMail(targetUrl ?: "", urlParserListener)

        if (!isPhoneOrMail && urlParser.isHttp(targetUrl ?: "") && isLinkExternal(targetUrl, "") && externalLinksInBrowser) {
            view.openExternalLink(targetUrl)
            isPhoneOrMail = true
        }
        return isPhoneOrMail
    }

    fun onViewCreatedStarted() {
        if (canonicalUrl != null && canonicalUrl!!.isNotEmpty()) {
            setShareIndicatorVisibility(canonicalUrl)
        }
    }

    fun onViewCreatedFinished(provider : Provider<AuthenticationToken>, host : String) {
        if (canonicalUrl != null) {
            // Add user token to trusted url's
            if (isOnHost(canonicalUrl, host) && provider.get() != null) {
                view.loadUrlWithHeaders(canonicalUrl!!, provider.get().asMap())
            } else {
                view.loadUrl(canonicalUrl!!)
            }
        }
    }

    /**
     * Case-insensitive match on the exact host or any subdomain; the leading dot keeps a host that
     * merely ends in the same letters from matching. An empty expected host never matches.
     */
    private fun isOnHost(targetUrl: String?, host: String): Boolean {
        val targetHost = getHost(targetUrl)?.toLowerCase() ?: return false
        val expectedHost = host.toLowerCase()
        return expectedHost.isNotEmpty() &&
                (targetHost == expectedHost || targetHost.endsWith(".$expectedHost"))
    }

    /**
     * A finished page hides loading. After attach, the first one also signals ready; clearing
     * hasShownData keeps that to once per attach.
     */
    fun onPageFinished(canGoBack : Boolean, canGoFwd : Boolean) {
        view.setShowLoading(false)
        view.setShowButtons(canGoFwd)
        if (hasShownData) {
            view.onPageReady()
            hasShownData = false
            view.setShowLoading(false)
        }
    }

    /**
     * A non-empty canonical link replaces both canonicalUrl and url; the share button is refreshed
     * either way.
     */
    fun parseHtml(html: String) {
        val doc = Jsoup.parse(html, "")

        val canonical = doc.head().select("link[rel=canonical]")
        if (!canonical.isEmpty()) {
            val newCanonicalUrl = canonical.first().attr("href")
            if (newCanonicalUrl.isNotEmpty()) {
                canonicalUrl = newCanonicalUrl
                url = newCanonicalUrl
            }
        }
        setShareIndicatorVisibility(canonicalUrl)
    }

    fun setShareIndicatorVisibility(url: String?) {
        var urlToShare = url
        // With the menu off no URL is shared, whatever is passed.
        if (!showMenu) {
            urlToShare = null
        }
        view.setShareUrl(urlToShare)
    }

}
