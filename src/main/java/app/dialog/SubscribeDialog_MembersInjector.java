/*
 * Fills SubscribeDialog's two injectable fields. injectMembers rejects a null instance, runs the
 * parent injector for the DialogFragment supertype, then sets configurationService and
 * subscriptionManager from their providers. SubscribeDialog requests injection from its
 * constructor, and its start-trial and purchase handlers depend on both fields being set.
 */
package app.dialog;

import javax.inject.Provider;

import androidx.fragment.app.DialogFragment;

import app.billing.SubscriptionStatusManager;
import dagger.MembersInjector;
import uk.co.valroro.api.service.ConfigurationServiceUncached;

public final class SubscribeDialog_MembersInjector implements MembersInjector<SubscribeDialog> {

    public final MembersInjector<DialogFragment> parentInjector;
    public final Provider<ConfigurationServiceUncached> configurationServiceProvider;
    /**
     * This provider feeds the subscriptionManager field, which the dialog refreshes after a
     * completed purchase.
     */
    public final Provider<SubscriptionStatusManager> iabManagerProvider;

    public SubscribeDialog_MembersInjector(MembersInjector<DialogFragment> parentInjector,
            Provider<ConfigurationServiceUncached> configurationServiceProvider, Provider<SubscriptionStatusManager> iabManagerProvider) {
        this.parentInjector = parentInjector;
        this.configurationServiceProvider = configurationServiceProvider;
        this.iabManagerProvider = iabManagerProvider;
    }

    public static MembersInjector<SubscribeDialog> create(MembersInjector<DialogFragment> parentInjector, Provider<ConfigurationServiceUncached> configurationServiceProvider,
            Provider<SubscriptionStatusManager> iabManagerProvider) {
        return new SubscribeDialog_MembersInjector(parentInjector, configurationServiceProvider, iabManagerProvider);
    }

    @Override
    public void injectMembers(SubscribeDialog instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        parentInjector.injectMembers(instance);
        // Each field gets a fresh get() call, so sharing across dialogs follows the providers'
        // bindings.
        instance.configurationService = configurationServiceProvider.get();
        instance.subscriptionManager = iabManagerProvider.get();
    }
}
