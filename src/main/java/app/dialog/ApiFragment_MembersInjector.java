/*
 * Fills the injectable fields of an ApiFragment from Dagger providers. create builds the injector
 * from a parent injector for the DialogFragment supertype plus five providers, and injectMembers
 * then runs that parent first before assigning each of the fragment's five service fields from its
 * own provider. Every injectMembers call asks each provider anew, so a second injection into the
 * same fragment replaces all five fields.
 */
package app.dialog;

import javax.inject.Provider;

import androidx.fragment.app.DialogFragment;

import app.tracking.SubscriptionTracker;
import app.tracking.events.EventTracker;
import dagger.MembersInjector;
import uk.co.valroro.api.DiscipleApi;
import uk.co.valroro.api.PurserApi;
import uk.co.valroro.api.service.ConfigurationServiceUncached;

public final class ApiFragment_MembersInjector implements MembersInjector<ApiFragment> {

    /**
     * Handles the fields declared on the DialogFragment supertype, and always runs before any
     * ApiFragment field is assigned.
     */
    public final MembersInjector<DialogFragment> parentInjector;
    public final Provider<DiscipleApi> discipleApiProvider;
    public final Provider<PurserApi> purserApiProvider;
    public final Provider<SubscriptionTracker> subscriptionTrackerProvider;
    public final Provider<EventTracker> eventTrackerProvider;
    public final Provider<ConfigurationServiceUncached> configurationServiceProvider;

    public ApiFragment_MembersInjector(MembersInjector<DialogFragment> parentInjector,
            Provider<DiscipleApi> discipleApiProvider,
            Provider<PurserApi> purserApiProvider,
            Provider<SubscriptionTracker> subscriptionTrackerProvider,
            Provider<EventTracker> eventTrackerProvider,
            Provider<ConfigurationServiceUncached> configurationServiceProvider) {
        this.parentInjector = parentInjector;
        this.discipleApiProvider = discipleApiProvider;
        this.purserApiProvider = purserApiProvider;
        this.subscriptionTrackerProvider = subscriptionTrackerProvider;
        this.eventTrackerProvider = eventTrackerProvider;
        this.configurationServiceProvider = configurationServiceProvider;
    }

    public static MembersInjector<ApiFragment> create(MembersInjector<DialogFragment> parentInjector, Provider<DiscipleApi> discipleApiProvider,
            Provider<PurserApi> purserApiProvider, Provider<SubscriptionTracker> subscriptionTrackerProvider,
            Provider<EventTracker> eventTrackerProvider,
            Provider<ConfigurationServiceUncached> configurationServiceProvider) {
        return new ApiFragment_MembersInjector(parentInjector, discipleApiProvider, purserApiProvider,
                subscriptionTrackerProvider, eventTrackerProvider, configurationServiceProvider);
    }

    @Override
    public void injectMembers(ApiFragment instance) {
        // A null instance fails fast with a NullPointerException before any provider is asked for
        // a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Inherited fields go first, following the superclass-to-subclass order of construction.
        parentInjector.injectMembers(instance);
        // Each get() is evaluated at injection time, so whether fragments share one instance
        // depends on how the provider is bound.
        instance.discipleApi = discipleApiProvider.get();
        instance.purserApi = purserApiProvider.get();
        instance.subscriptionTracker = subscriptionTrackerProvider.get();
        instance.eventTracker = eventTrackerProvider.get();
        instance.configurationService = configurationServiceProvider.get();
    }
}
