/*
 * Injects a GenericPn by running the BasePn injector for inherited members and then setting its
 * api field from the stored provider.
 */
package v.a.b.factory.receiver;

import uk.co.valroro.api.DiscipleApi;
import uk.co.valroro.deeplink.pn.BasePn;
import uk.co.valroro.deeplink.pn.GenericPn;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GenericPnMembersInjector implements MembersInjector<GenericPn> {
  public final MembersInjector<BasePn> baseInjector;

  public final Provider<DiscipleApi> apiProvider;

  public GenericPnMembersInjector(MembersInjector<BasePn> baseInjector,
      Provider<DiscipleApi> apiProvider) {
    this.baseInjector = baseInjector;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<GenericPn> create(MembersInjector<BasePn> baseInjector,
      Provider<DiscipleApi> apiProvider) {
    return new GenericPnMembersInjector(baseInjector, apiProvider);
  }

  @Override
  public void injectMembers(GenericPn instance) {
    // Null is rejected before the BasePn injector is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    // Set after the base call, so it replaces any api value the base injector may have assigned.
    instance.api = apiProvider.get();
  }
}
