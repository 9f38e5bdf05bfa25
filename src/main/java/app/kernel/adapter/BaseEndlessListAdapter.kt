/*
 * setItems replaces the elements and the loading flag together. getItemViewType maps each position
 * either to LOADER or to the selector's index, and onCreateViewHolder builds holders by reflection
 * from those values. Only element rows are bound.
 */
package app.kernel.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.reflect.KClass
import uk.co.valroro.domain.kernel.adapter.BaseEndlessListViewHolder

/**
 * A paged list: each element's row is made from the layout and holder class that viewTypeSelector
 * picks (an index into viewHolders), built with (view, onClick); a loader row ends the list while
 * more pages come.
 */
open class BaseEndlessListAdapter<T>(
    private val loaderViewHolder: Pair<Int, KClass<out RecyclerView.ViewHolder>>,
    private val viewHolders: List<Pair<Int, KClass<out BaseEndlessListViewHolder<T>>>>,
    private val viewTypeSelector: (position: Int, element: T) -> Int,
    private val onClick: (T, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<T> = emptyList()
    private var loading = false

    /** The list's elements, and whether more are loading. */
    fun setItems(items: List<T>, loading: Boolean) {
        this.items = items
        this.loading = loading
        // Redraws every row, since no diff is computed.
        notifyDataSetChanged()
    }

    /**
     * Ten items while loading give 11 rows, and position 10 is the loader.
     */
    override fun getItemCount() = items.size + if (loading) 1 else 0

    /**
     * viewTypeSelector must return a valid index into viewHolders; LOADER is -1, so it never
     * collides with an index.
     */
    override fun getItemViewType(position: Int) = if (position >= items.size) LOADER else viewTypeSelector(position, items[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == LOADER) {
            // The loader holder class needs a public constructor that takes exactly one View, or
            // getConstructor throws NoSuchMethodException.
            return loaderViewHolder.second.java.getConstructor(android.view.View::class.java)
                .newInstance(inflater.inflate(loaderViewHolder.first, parent, false))
        }
        val (layout, holder) = viewHolders[viewType]
        // Uses the first two-argument constructor and passes (view, onClick); a holder class
        // without one makes first throw NoSuchElementException.
        return holder.java.constructors.first { it.parameterTypes.size == 2 }
            .newInstance(inflater.inflate(layout, parent, false), onClick) as RecyclerView.ViewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The loader row has no element, so it is never bound.
        @Suppress("UNCHECKED_CAST")
        if (position < items.size) (holder as BaseEndlessListViewHolder<T>).bind(items[position])
    }

    companion object {
        const val LOADER = -1
    }
}
