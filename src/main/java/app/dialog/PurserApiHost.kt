/*
 * A pager adapter that reports no pages, where each page's view is its own key object.
 */
package app.dialog

import android.view.View
import androidx.viewpager.widget.PagerAdapter
import uk.co.valroro.api.PurserApi

/** The pages of the purchase plans. */
class PurserApiHost : PagerAdapter() {
    lateinit var purserApi: PurserApi

    override fun getCount() = 0

    override fun isViewFromObject(view: View, `object`: Any) = view === `object`
}
