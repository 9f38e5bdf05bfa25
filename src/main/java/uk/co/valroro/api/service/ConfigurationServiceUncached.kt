/*
 * Fetches the configuration without an argument, and latestConfiguration gives a default
 * Configuration until the first answer arrives. errorObservable narrows the error type to Retrofit
 * 1's RetrofitError for its callers.
 */
package uk.co.valroro.api.service

import retrofit.RetrofitError
import rx.Observable
import uk.co.valroro.api.DiscipleApi
import uk.co.valroro.model.Configuration

/** The server's configuration, fetched anew on each update; the latest one is kept. */
class ConfigurationServiceUncached(private val api: DiscipleApi) : ApiService<Unit, Configuration>() {
    override fun request(request: Unit) = api.configuration()

    fun update() = update(Unit)

    /** The latest configuration, or the defaults before the first one came. */
    val latestConfiguration: Configuration get() = latest ?: Configuration()

    @Suppress("UNCHECKED_CAST")
    override fun errorObservable() = super.errorObservable() as Observable<RetrofitError>
}
