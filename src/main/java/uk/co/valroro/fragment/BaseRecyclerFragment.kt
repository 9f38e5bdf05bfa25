/*
 * Gives list screens their shared setup: onCreateView inflates the subclass's layout, finds the
 * list and wires paging through bindRecyclerView, while refresh and nextPage are hooks for the
 * subclass to fill. onResume pushes the subclass's toolbar settings and bottom navigation
 * visibility onto the host activity. onPause clears every subscription added through subscribe, so
 * streams started before a pause do not come back by themselves.
 */
package uk.co.valroro.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.MainActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.tomiarayomi1.R
import uk.co.valroro.ui.common.ActionBarSettings

/**
 * A screen with one list (`R.id.recycler_view` in its layout): it loads the first page on
 * refresh() and the next as the list is scrolled to its end, sets the home screen's toolbar and
 * bottom navigation while showing, and ends its subscriptions when paused.
 */
abstract class BaseRecyclerFragment : Fragment() {

    /**
     * The layout must contain a RecyclerView with the id recycler_view, which onCreateView binds.
     */
    abstract fun getLayoutId(): Int

    /** A screen that sets no toolbar of its own gets the default one. */
    open fun getActionBarSettings(): ActionBarSettings? = ActionBarSettings.createDefault()

    /**
     * Applied to the activity's bottom_nav_view on every resume; a subclass returns View.GONE to
     * hide it.
     */
    open fun getBottomNavBarVisibility(): Int = View.VISIBLE

    /** True when the screen has used the back press. */
    open fun onBackPressed(): Boolean = false

    /**
     * Sets only the refreshing flag, and nothing in this class clears it, so the loading itself
     * lives in overrides.
     */
    open fun refresh() {
        refreshing = true
    }

    /**
     * Called by the scroll listener on every scroll event while the last item is visible, so it
     * can run several times for one page.
     */
    open fun nextPage() {}

    /**
     * Called once per bindRecyclerView; that one instance is set on the list and is also the one
     * the scroll listener asks for the last visible position.
     */
    open fun createLayoutManager(): LinearLayoutManager = LinearLayoutManager(activity)

    /**
     * Set in onCreateView; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var recyclerView: RecyclerView

    var refreshing = false

    /**
     * Both services are fetched from the application component on every access rather than kept.
     */
    val configurationService get() = DiscipleApplication.appComponent.configurationService

    val accountManager get() = DiscipleApplication.appComponent.userHelper

    val activityResultHandler = ActivityResultHandler()

    /**
     * clear() in onPause disposes what it holds but leaves the container usable for later
     * subscribe calls, which dispose() would not.
     */
    private val subscriptions = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutId(), container, false)
        recyclerView = view.findViewById(R.id.recycler_view)
        bindRecyclerView()
        return view
    }

    /** Gives the list its layout manager and asks for the next page at its end. */
    fun bindRecyclerView() {
        val layoutManager = createLayoutManager()
        recyclerView.layoutManager = layoutManager
        // Drops listeners from earlier calls, so binding again does not stack several listeners
        // that each call nextPage.
        recyclerView.clearOnScrollListeners()
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                val count = view.adapter?.itemCount ?: 0
                // Example: with 20 items and last visible position 19, 19 >= 19 and nextPage runs;
                // an empty list or one with no adapter never pages.
                if (count > 0 && layoutManager.findLastVisibleItemPosition() >= count - 1) nextPage()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.setActionBarSettings(getActionBarSettings())
        // A host without bottom_nav_view is left as it is, and a host other than MainActivity gets
        // no toolbar settings either.
        activity?.findViewById<View>(R.id.bottom_nav_view)?.visibility = getBottomNavBarVisibility()
    }

    override fun onPause() {
        super.onPause()
        // Disposes every subscription, so no action runs against a paused screen.
        subscriptions.clear()
    }

    /** Runs the action on the main thread for each item, until the screen is paused. */
    fun <T : Any> subscribe(observable: Observable<T>, action: (T) -> Unit) {
        // An error is only printed; it ends that stream, so the action is not called again for it.
        subscriptions.add(observable.observeOn(AndroidSchedulers.mainThread()).subscribe({ action(it) }, { it.printStackTrace() }))
    }

    fun setLoading(loading: Boolean) {
        // view is null before onCreateView and after the view is destroyed, and then nothing
        // happens; a layout with no loader is ignored too.
        view?.findViewById<View>(R.id.loader)?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    fun showLoading(loading: Boolean) = setLoading(loading)
}
