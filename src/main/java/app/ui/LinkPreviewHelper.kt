/*
 * Watches a text field for web links and keeps a preview of the first one, shown by its address in
 * the first child of the attached view.
 */
package app.ui

import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/** Previews the first web link in a text: the preview view shows its address. */
class LinkPreviewHelper {
    class ExternalLink(private val canonicalUrl: String) {
        fun getCanonicalUrl() = canonicalUrl
    }

    class Preview(private val externalLink: ExternalLink) {
        fun getExternalLink() = externalLink
    }

    private var previewView: LinearLayout? = null
    private var preview: Preview? = null
    private var paused = false

    fun attachPreviewView(view: LinearLayout) {
        previewView = view
        // Shows the view at once, so a preview found before the view was attached appears right
        // away.
        show()
    }

    fun attachTextView(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // While paused, edits are skipped and the last preview stays.
                if (paused) return
                val matcher = Patterns.WEB_URL.matcher(s ?: "")
                // Only the first match counts, and text with no link clears the preview.
                preview = if (matcher.find()) Preview(ExternalLink(matcher.group())) else null
                show()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun show() {
        val view = previewView ?: return
        // The address is shown only when the first child is a TextView.
        view.visibility = if (preview == null) View.GONE else View.VISIBLE
        (view.getChildAt(0) as? TextView)?.text = preview?.getExternalLink()?.getCanonicalUrl()
    }

    fun getPreview() = preview

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
    }
}
