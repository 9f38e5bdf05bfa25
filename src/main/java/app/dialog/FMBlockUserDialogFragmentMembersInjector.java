/*
 * Injects an FMBlockUserDialogFragment: the base injector fills the inherited DialogFragment
 * members, then the navigation helper, ignore-user service and alert helper fields are set from
 * three providers. All four collaborators are fixed at construction, and the providers are queried
 * again on every injection.
 */
package app.dialog;

import android.app.DialogFragment;

import dagger.MembersInjector;

import javax.inject.Provider;

import uk.co.valroro.api.service.IgnoreUserService;
import uk.co.valroro.dialog.FMBlockUserDialogFragment;

import app.mobile.shared.helper.AlertHelper;
import app.helpers.NavHelper;

/**
 * The base is the platform android.app.DialogFragment, not the androidx one used by the other
 * dialogs here.
 */
public final class FMBlockUserDialogFragmentMembersInjector implements MembersInjector<FMBlockUserDialogFragment> {
  public final MembersInjector<DialogFragment> baseInjector;

  public final Provider<NavHelper> navHelperProvider;

  public final Provider<IgnoreUserService> ignoreUserProvider;

  public final Provider<AlertHelper> alertHelperProvider;

  public FMBlockUserDialogFragmentMembersInjector(MembersInjector<DialogFragment> baseInjector,
      Provider<NavHelper> navHelperProvider, Provider<IgnoreUserService> ignoreUserProvider,
      Provider<AlertHelper> alertHelperProvider) {
    this.baseInjector = baseInjector;
    this.navHelperProvider = navHelperProvider;
    this.ignoreUserProvider = ignoreUserProvider;
    this.alertHelperProvider = alertHelperProvider;
  }

  /**
   * Static factory that only forwards its four arguments to the constructor.
   */
  public static MembersInjector<FMBlockUserDialogFragment> create(
      MembersInjector<DialogFragment> baseInjector, Provider<NavHelper> navHelperProvider,
      Provider<IgnoreUserService> ignoreUserProvider, Provider<AlertHelper> alertHelperProvider) {
    return new FMBlockUserDialogFragmentMembersInjector(baseInjector, navHelperProvider, ignoreUserProvider, alertHelperProvider);
  }

  @Override
  public void injectMembers(FMBlockUserDialogFragment instance) {
    // Null input stops here with a NullPointerException before any collaborator is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base members go first; the three assignments below then run in field order, each taking a
    // fresh value from its provider.
    baseInjector.injectMembers(instance);
    instance.navHelper = navHelperProvider.get();
    instance.ignoreUserService = ignoreUserProvider.get();
    instance.alertHelper = alertHelperProvider.get();
  }
}
