package app.dialog

import android.view.View
import androidx.viewpager.widget.PagerAdapter
import uk.co.valroro.api.PurserApi
import uk.co.valroro.application.DiscipleApplication

/** The pages of the purchase plans. It asks for its fields when it is created. */
class PurserApiHost : PagerAdapter() {
    lateinit var purserApi: PurserApi

    init {
        DiscipleApplication.appComponent.inject(this)
    }

    override fun getCount() = 0

    override fun isViewFromObject(view: View, `object`: Any) = view === `object`
}
