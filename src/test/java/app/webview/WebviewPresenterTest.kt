/*
 * Drives WebviewPresenter with a RecordingView that logs each view call it cares about as a short
 * string, so the tests compare whole call sequences. The presenter's WebviewUrlParser has
 * mailToBody set, and that text shows up as the body of rewritten mail links. The cases cover
 * where clicked links go, how a canonical link becomes the share url, hiding the loader when a
 * page finishes, and which urls get the auth headers.
 */
package app.webview

import android.net.Uri
import javax.inject.Provider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uk.co.valroro.model.AuthenticationToken

@RunWith(RobolectricTestRunner::class)
class WebviewPresenterTest {

    /** The screen the caller hands in: records what the presenter asks of it. */
    class RecordingView : WebviewView {
        /**
         * Only the calls whose effects the tests check are recorded; the rest are no-ops.
         */
        val calls = mutableListOf<String>()
        var headers: Map<String, String>? = null
        override fun openUri(intent: Uri?) { calls += "uri $intent" }
        override fun openMailTo(uri: String) { calls += "mail $uri" }
        override fun openExternalLink(url: String?) { calls += "external $url" }
        override fun loadUrl(url: String) { calls += "load $url" }
        override fun setAllowZoom(allowZoom: Boolean) {}
        override fun setShowMenu(showMenu: Boolean) {}
        override fun setShareUrl(url: String?) { calls += "share $url" }
        override fun setShowButtons(showButtons: Boolean) {}
        override fun setAllowUrlShare(allowUrlShare: Boolean) {}
        /**
         * Keeps the last headers so the test can compare exactly what was sent.
         */
        override fun loadUrlWithHeaders(url: String, headers: Map<String, String>) { calls += "load+auth $url"; this.headers = headers }
        override fun onPageReady() {}
        override fun setProgress(override: Int) {}
        override fun setShowLoading(showLoading: Boolean) { calls += "loading $showLoading" }
    }

    private val view = RecordingView()
    private val presenter = WebviewPresenter(view, WebviewUrlParser().apply { mailToBody = "hello there" })

    @Test
    fun linksGoToTheDeviceOrTheBrowser() {
        presenter.url = "https://fan.example/news"
        presenter.externalLinksInBrowser = true

        // Returning true means the presenter handled the url itself, while false lets the web view
        // load it. Mail links, phone links and links to another host are handled; a link to the
        // page's own host is not. The mailto query is rewritten: the subject is dropped and the
        // parser's body is added, with the space encoded as %20.
        assertTrue(presenter.onUrlOverrideLoading("mailto:club@fan.example?subject=x"))
        assertTrue(presenter.onUrlOverrideLoading("tel:0123"))
        assertTrue(presenter.onUrlOverrideLoading("https://elsewhere.example/page"))
        assertFalse(presenter.onUrlOverrideLoading("https://fan.example/other"))
        assertEquals(listOf("mail mailto:club@fan.example?body=hello%20there", "uri tel:0123",
            "external https://elsewhere.example/page"), view.calls)

        presenter.externalLinksInBrowser = false
        // With externalLinksInBrowser off, a link to another host stays in the web view.
        assertFalse(presenter.onUrlOverrideLoading("https://elsewhere.example/page"))
    }

    @Test
    fun canonicalLinkBecomesTheShareUrl() {
        presenter.showMenu = true
        // A canonical link in the page head sets canonicalUrl and, because showMenu is true, is
        // pushed to the view as the share url.
        presenter.parseHtml("<html><head><link rel=\"canonical\" href=\"https://fan.example/a\"></head></html>")
        assertEquals("https://fan.example/a", presenter.canonicalUrl)
        assertEquals(listOf("share https://fan.example/a"), view.calls)

        // With showMenu off, the share url is cleared to null instead of set.
        presenter.showMenu = false
        presenter.setShareIndicatorVisibility("https://fan.example/a")
        assertEquals("share null", view.calls.last())
    }

    @Test
    fun aFinishedPageHidesTheLoader() {
        presenter.onPageFinished(true, false)
        assertEquals("loading false", view.calls.last())
    }

    @Test
    fun authHeadersGoOnlyToTheTrustedHost() {
        val token = Provider { AuthenticationToken("t0k") }
        // The host check ignores case and accepts a subdomain of the trusted domain. A host that
        // merely ends in the same letters, without a dot before them, is loaded plainly without
        // headers.
        presenter.canonicalUrl = "https://news.Fan.example/a"
        presenter.onViewCreatedFinished(token, "fan.example")
        presenter.canonicalUrl = "https://notfan.example/a"
        presenter.onViewCreatedFinished(token, "fan.example")
        assertEquals(listOf("load+auth https://news.Fan.example/a", "load https://notfan.example/a"), view.calls)
        // The headers sent are exactly the token's asMap.
        assertEquals(AuthenticationToken("t0k").asMap(), view.headers)
    }
}
