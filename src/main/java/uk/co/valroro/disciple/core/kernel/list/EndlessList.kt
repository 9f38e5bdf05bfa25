/*
 * Events a paged list emits: a Loading marker that carries nothing, or a Loaded page of items with
 * its next-page address, which may be null.
 */
package uk.co.valroro.disciple.core.kernel.list

/**
 * What a paged list reports to its observers.
 */
abstract class EndlessList<T> {
    class EndlessListEventLoading<T> : EndlessList<T>()

    class EndlessListEventLoaded<T>(private val items: List<T>, val nextPage: String?) : EndlessList<T>() {
        fun items(): List<T> = items
    }
}
