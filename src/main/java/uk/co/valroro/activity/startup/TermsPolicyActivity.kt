/*
 * Shows the startup layout with a fixed title and, as its text, the terms and policy addresses
 * from the intent, one per line. Callers build that intent with the companion's intent(), which
 * puts the type's name and both addresses. onCreate then drops whichever address the type
 * excludes.
 */
package uk.co.valroro.activity.startup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.main.MainActivity
import uk.co.valroro.model.Legal
import uk.co.valroro.tomiarayomi1.R

/** Asks the user to agree to the current terms, privacy policy, or both. */
class TermsPolicyActivity : MainActivity() {

    enum class LegalType { both, pp, tc }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_startup)
        val type = intent.getStringExtra(TYPE)
        findViewById<TextView>(R.id.startup_title).text = getString(R.string.terms_policy_title)
        // tc keeps only the terms address, pp only the policy, and both keeps both. A null address
        // is left out, so both with a missing policy shows just the terms.
        findViewById<TextView>(R.id.startup_text).text = listOfNotNull(
            intent.getStringExtra(TERMS_URL).takeIf { type != LegalType.pp.name },
            intent.getStringExtra(POLICY_URL).takeIf { type != LegalType.tc.name }).joinToString("\n")
    }

    companion object {
        const val TYPE = "legalType"
        const val TERMS_URL = "termsUrl"
        const val POLICY_URL = "policyUrl"

        fun intent(context: Context, type: LegalType, legal: Legal?, cancelable: Boolean, fromStartup: Boolean) =
            Intent(context, TermsPolicyActivity::class.java)
                .putExtra(TYPE, type.name)
                .putExtra(TERMS_URL, legal?.termsConditions?.url)
                .putExtra(POLICY_URL, legal?.privacyPolicy?.url)
                .putExtra("cancelable", cancelable)
                .putExtra("fromStartup", fromStartup)
    }
}
