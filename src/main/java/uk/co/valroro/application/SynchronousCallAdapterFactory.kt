/*
 * A Retrofit 2 call adapter factory registered after the RxJava 2 one, so it adapts the return
 * types that factory declines.
 */
package uk.co.valroro.application

import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit

/**
 * Lets a Retrofit call return its body directly: the call runs on the caller's thread, and an
 * HTTP error is thrown as an HttpException.
 */
object SynchronousCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null leaves methods that return Call itself to Retrofit's built-in handling.
        if (getRawType(returnType) == Call::class.java) return null
        return object : CallAdapter<Any, Any> {
            override fun responseType() = returnType

            override fun adapt(call: Call<Any>): Any {
                val response = call.execute()
                // Endpoints adapted here must return a body: on a successful reply with none, !!
                // throws NullPointerException.
                return if (response.isSuccessful) response.body()!! else throw HttpException(response)
            }
        }
    }
}
