/*
 * UI operations WebviewPresenter drives; setProgress receives -1 when the presenter hides real
 * progress, and onPageReady fires once per attach after the first finished page.
 */
package app.webview

import android.net.Uri

interface WebviewView {
    fun openUri(intent: Uri?)
    fun openMailTo(uri: String)
    fun openExternalLink(url: String?)
    fun loadUrl(url: String)
    fun setAllowZoom(allowZoom: Boolean)
    fun setShowMenu(showMenu: Boolean)
    fun setShareUrl(url: String?)
    fun setShowButtons(showButtons: Boolean)
    fun setAllowUrlShare(allowUrlShare: Boolean)
    fun loadUrlWithHeaders(url : String, headers : Map<String, String>)
    fun onPageReady()
    fun setProgress(override : Int)
    fun setShowLoading(showLoading : Boolean)

}
