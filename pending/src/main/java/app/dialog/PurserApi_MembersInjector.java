package app.dialog;

import javax.inject.Provider;

import dagger.MembersInjector;
import uk.co.valroro.api.PurserApi;

/**
 * Despite its name, this injects PurserApiHost, filling only its purserApi field.
 */
public final class PurserApi_MembersInjector implements MembersInjector<PurserApiHost> {

    public final MembersInjector<f.b0.a.a> parentInjector;
    public final Provider<PurserApi> purserApiProvider;

    public PurserApi_MembersInjector(MembersInjector<f.b0.a.a> parentInjector,
            Provider<PurserApi> purserApiProvider) {
        this.parentInjector = parentInjector;
        this.purserApiProvider = purserApiProvider;
    }

    public static MembersInjector<PurserApiHost> create(MembersInjector<f.b0.a.a> parentInjector, Provider<PurserApi> purserApiProvider) {
        return new PurserApi_MembersInjector(parentInjector, purserApiProvider);
    }

    @Override
    public void injectMembers(PurserApiHost instance) {
        // A null instance is rejected before any provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Parent members go in first, then purserApi is taken from its provider.
        parentInjector.injectMembers(instance);
        instance.purserApi = purserApiProvider.get();
    }
}
