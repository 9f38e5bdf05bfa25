/*
 * Injects an EndpointHolder by assigning its endpoint field from a provider held since
 * construction; no base injector runs.
 */
package v.a.b.core;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit.Endpoint;

public final class EndpointHolderMembersInjector implements MembersInjector<EndpointHolder> {
  public final Provider<Endpoint> endpointProvider;

  public EndpointHolderMembersInjector(Provider<Endpoint> endpointProvider) {
    this.endpointProvider = endpointProvider;
  }

  public static MembersInjector<EndpointHolder> create(Provider<Endpoint> endpointProvider) {
    return new EndpointHolderMembersInjector(endpointProvider);
  }

  @Override
  public void injectMembers(EndpointHolder instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection gets the endpoint anew, so holders share one only if the provider returns it.
    instance.endpoint = endpointProvider.get();
  }
}
