/*
 * Fills the injectable fields of a PurchaseDialogFragment from six collaborators: a base injector
 * for the androidx DialogFragment part, then five providers with one per field. The providers are
 * held from construction and asked for a value on every injectMembers call, so their scoping
 * decides whether fragments share an instance.
 */
package app.dialog;

import androidx.fragment.app.DialogFragment;

import dagger.MembersInjector;

import javax.inject.Provider;

import uk.co.valroro.api.DiscipleApi;
import uk.co.valroro.api.PurserApi;
import uk.co.valroro.api.service.ConfigurationServiceUncached;

import app.mobile.shared.data.SessionManager;
import app.mobile.shared.data.billing.BillingRepository;

public final class ApiHolderMembersInjector implements MembersInjector<PurchaseDialogFragment> {
  public final MembersInjector<DialogFragment> baseInjector;

  public final Provider<DiscipleApi> apiProvider;

  public final Provider<PurserApi> purserApiProvider;

  public final Provider<SessionManager> sessionManagerProvider;

  public final Provider<BillingRepository> billingRepositoryProvider;

  public final Provider<ConfigurationServiceUncached> configProvider;

  public ApiHolderMembersInjector(MembersInjector<DialogFragment> baseInjector,
      Provider<DiscipleApi> apiProvider, Provider<PurserApi> purserApiProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<BillingRepository> billingRepositoryProvider,
      Provider<ConfigurationServiceUncached> configProvider) {
    this.baseInjector = baseInjector;
    this.apiProvider = apiProvider;
    this.purserApiProvider = purserApiProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.billingRepositoryProvider = billingRepositoryProvider;
    this.configProvider = configProvider;
  }

  /**
   * Static factory taking the same arguments as the constructor; it adds no checks or caching.
   */
  public static MembersInjector<PurchaseDialogFragment> create(MembersInjector<DialogFragment> baseInjector,
      Provider<DiscipleApi> apiProvider, Provider<PurserApi> purserApiProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<BillingRepository> billingRepositoryProvider,
      Provider<ConfigurationServiceUncached> configProvider) {
    return new ApiHolderMembersInjector(baseInjector, apiProvider, purserApiProvider, sessionManagerProvider, billingRepositoryProvider, configProvider);
  }

  @Override
  public void injectMembers(PurchaseDialogFragment instance) {
    // A null fragment is rejected before the base injector or any provider is touched, so nothing
    // is resolved for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class members go in first; the five assignments below come after, so any field also
    // written by the base injector ends up with the provider's value.
    baseInjector.injectMembers(instance);
    instance.api = apiProvider.get();
    instance.purserApi = purserApiProvider.get();
    instance.sessionManager = sessionManagerProvider.get();
    instance.billingRepository = billingRepositoryProvider.get();
    instance.configurationService = configProvider.get();
  }
}
