/*
 * Injects a ConfigurationDialogFragment: the androidx DialogFragment injector runs first, then the
 * uncached configuration service field is set from the stored provider.
 */
package app.dialog;

import androidx.fragment.app.DialogFragment;

import dagger.MembersInjector;

import javax.inject.Provider;

import uk.co.valroro.api.service.ConfigurationServiceUncached;

public final class ConfigurationMembersInjector implements MembersInjector<ConfigurationDialogFragment> {
  public final MembersInjector<DialogFragment> baseInjector;

  public final Provider<ConfigurationServiceUncached> configProvider;

  public ConfigurationMembersInjector(MembersInjector<DialogFragment> baseInjector,
      Provider<ConfigurationServiceUncached> configProvider) {
    this.baseInjector = baseInjector;
    this.configProvider = configProvider;
  }

  /**
   * Static factory equivalent to calling the constructor.
   */
  public static MembersInjector<ConfigurationDialogFragment> create(MembersInjector<DialogFragment> baseInjector,
      Provider<ConfigurationServiceUncached> configProvider) {
    return new ConfigurationMembersInjector(baseInjector, configProvider);
  }

  @Override
  public void injectMembers(ConfigurationDialogFragment instance) {
    // Throws on null before either the base injector or the provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    // The provider is asked on every injection, not once at construction.
    instance.configurationService = configProvider.get();
  }
}
