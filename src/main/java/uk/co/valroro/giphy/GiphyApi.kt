/*
 * Retrofit interface for a GIF search endpoint; each result converts to a GifSet through toGifSet,
 * which keeps the id and url and drops the title.
 */
package uk.co.valroro.giphy

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** The GIF service, at the `giphy_url` setting: the GIFs whose titles match a query. */
interface GiphyApi {
    class Gif(val id: String = "", val title: String = "", val url: String = "") {
        fun toGifSet() = GifSet(id, GifSet.Rendition(url))
    }

    class SearchResponse(val data: List<Gif> = emptyList())

    @GET("search")
    fun search(@Query("q") query: String): Observable<SearchResponse>
}
