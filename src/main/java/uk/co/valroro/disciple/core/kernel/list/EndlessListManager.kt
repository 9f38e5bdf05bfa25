/*
 * A store for a paged list; the default methods are aliases, so implementers provide only
 * listData, startLoading, nextPageUrl, append and replace.
 */
package uk.co.valroro.disciple.core.kernel.list

import io.reactivex.subjects.PublishSubject

/**
 * Holds the items of a paged list and the address of its next page.
 */
interface EndlessListManager<T> {
    /**
     * A PublishSubject, so subscribers see only the events emitted after they subscribe.
     */
    fun listData(): PublishSubject<EndlessList<T>>
    fun startLoading()
    fun nextPageUrl(): String?
    fun append(items: List<T>, next: String?)
    fun replace(items: List<T>, next: String?)
    fun setItems(items: List<T>, next: String?) = replace(items, next)
    fun addItems(items: List<T>, next: String?) = append(items, next)
    fun events() = listData()
    fun nextPageKey() = nextPageUrl()
    fun markLoading() = startLoading()
}
