/*
 * A push whose banner is its text and whose tap opens its link, if it has one.
 */
package uk.co.valroro.deeplink.pn

import android.app.Activity
import android.content.Intent
import android.net.Uri
import uk.co.valroro.api.DiscipleApi

/** A push about a post or news: a text and, if any, the page it links to. */
class GenericPn(val text: String?, val url: String?) : BasePn() {
    lateinit var api: DiscipleApi

    override fun message() = text

    override fun handle(activity: Activity, data: Any?, fromBackground: Boolean) {
        // A null url does nothing; otherwise ACTION_VIEW goes to whichever app handles the
        // address, and startActivity throws ActivityNotFoundException if none does.
        url?.let { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
    }
}
