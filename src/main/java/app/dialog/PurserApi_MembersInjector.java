/*
 * Fills the purserApi field of a PurserApiHost. The parent injector is typed for PagerAdapter and
 * receives the instance, so PurserApiHost must be a PagerAdapter subtype. injectMembers throws on
 * null, runs that parent injector for inherited fields, then assigns purserApi from its provider.
 */
package app.dialog;

import javax.inject.Provider;

import androidx.viewpager.widget.PagerAdapter;
import dagger.MembersInjector;
import androidx.viewpager.widget.PagerAdapter;

import uk.co.valroro.api.PurserApi;

public final class PurserApi_MembersInjector implements MembersInjector<PurserApiHost> {

    public final MembersInjector<PagerAdapter> parentInjector;
    public final Provider<PurserApi> purserApiProvider;

    public PurserApi_MembersInjector(MembersInjector<PagerAdapter> parentInjector,
            Provider<PurserApi> purserApiProvider) {
        this.parentInjector = parentInjector;
        this.purserApiProvider = purserApiProvider;
    }

    public static MembersInjector<PurserApiHost> create(MembersInjector<PagerAdapter> parentInjector, Provider<PurserApi> purserApiProvider) {
        return new PurserApi_MembersInjector(parentInjector, purserApiProvider);
    }

    @Override
    public void injectMembers(PurserApiHost instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        parentInjector.injectMembers(instance);
        instance.purserApi = purserApiProvider.get();
    }
}
