/*
 * Keeps a growing list of items with the next page's link, and tells subscribers of listData()
 * when a load starts and, after each append or replace, what the whole list now holds.
 */
package uk.co.valroro.disciple.core.kernel.list

import io.reactivex.subjects.PublishSubject

class EndlessListManagerImpl<T> : EndlessListManager<T> {
    private val items = ArrayList<T>()
    private var next: String? = null
    private val listData = PublishSubject.create<EndlessList<T>>()

    override fun listData() = listData

    override fun startLoading() = listData.onNext(EndlessList.EndlessListEventLoading())

    override fun nextPageUrl() = next

    @Synchronized
    override fun append(items: List<T>, next: String?) {
        this.items.addAll(items)
        this.next = next
        // A copy is published, so later appends never change a list a subscriber already holds.
        listData.onNext(EndlessList.EndlessListEventLoaded(ArrayList(this.items), next))
    }

    @Synchronized
    override fun replace(items: List<T>, next: String?) {
        this.items.clear()
        // The lock is reentrant, so calling append here is allowed, and subscribers get one loaded
        // event holding only the new items.
        append(items, next)
    }
}
