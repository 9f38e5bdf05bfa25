/*
 * Holds a mutable Retrofit Endpoint that is set by field injection.
 */
package v.a.b.core;

import retrofit.Endpoint;

public class EndpointHolder {
    public Endpoint endpoint;
}
