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
 * dialogs here. blockProvider feeds navHelper and dialogProvider feeds alertHelper.
 */
public final class FMBlockUserDialogFragmentMembersInjector implements MembersInjector<FMBlockUserDialogFragment> {
  public final MembersInjector<DialogFragment> baseInjector;

  public final Provider<NavHelper> blockProvider;

  public final Provider<IgnoreUserService> ignoreUserProvider;

  public final Provider<AlertHelper> dialogProvider;

  public FMBlockUserDialogFragmentMembersInjector(MembersInjector<DialogFragment> baseInjector,
      Provider<NavHelper> blockProvider, Provider<IgnoreUserService> ignoreUserProvider,
      Provider<AlertHelper> dialogProvider) {
    this.baseInjector = baseInjector;
    this.blockProvider = blockProvider;
    this.ignoreUserProvider = ignoreUserProvider;
    this.dialogProvider = dialogProvider;
  }

  public static MembersInjector<FMBlockUserDialogFragment> create(
      MembersInjector<DialogFragment> baseInjector, Provider<NavHelper> blockProvider,
      Provider<IgnoreUserService> ignoreUserProvider, Provider<AlertHelper> dialogProvider) {
    return new FMBlockUserDialogFragmentMembersInjector(baseInjector, blockProvider, ignoreUserProvider, dialogProvider);
  }

  @Override
  public void injectMembers(FMBlockUserDialogFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base members are injected before the three helpers and the service.
    baseInjector.injectMembers(instance);
    instance.navHelper = blockProvider.get();
    instance.ignoreUserService = ignoreUserProvider.get();
    instance.alertHelper = dialogProvider.get();
  }
}
