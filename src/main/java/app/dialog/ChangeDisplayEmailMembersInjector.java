/*
 * Injects a ChangeDisplayEmailDialogFragment by first running the injector for its
 * EditDialogFragment<String> base and then setting its email-change and user-account service
 * fields from two providers. The providers are stored at construction and queried on each
 * injection.
 */
package app.dialog;

import dagger.MembersInjector;

import javax.inject.Provider;

import uk.co.valroro.api.service.ChangeDisplayEmailService;
import uk.co.valroro.api.service.UserAccountService;

import app.mobile.shared.edit.EditDialogFragment;

public final class ChangeDisplayEmailMembersInjector implements MembersInjector<ChangeDisplayEmailDialogFragment> {
  public final MembersInjector<EditDialogFragment<String>> baseInjector;

  public final Provider<ChangeDisplayEmailService> changeEmailProvider;

  public final Provider<UserAccountService> userAccountProvider;

  public ChangeDisplayEmailMembersInjector(MembersInjector<EditDialogFragment<String>> baseInjector,
      Provider<ChangeDisplayEmailService> changeEmailProvider,
      Provider<UserAccountService> userAccountProvider) {
    this.baseInjector = baseInjector;
    this.changeEmailProvider = changeEmailProvider;
    this.userAccountProvider = userAccountProvider;
  }

  /**
   * Static entry point taking the same arguments as the constructor and doing nothing more.
   */
  public static MembersInjector<ChangeDisplayEmailDialogFragment> create(MembersInjector<EditDialogFragment<String>> baseInjector,
      Provider<ChangeDisplayEmailService> changeEmailProvider,
      Provider<UserAccountService> userAccountProvider) {
    return new ChangeDisplayEmailMembersInjector(baseInjector, changeEmailProvider, userAccountProvider);
  }

  @Override
  public void injectMembers(ChangeDisplayEmailDialogFragment instance) {
    // Rejects null before touching the base injector or either provider.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    // Set after the base injector, so these two fields hold the provider values even if the base
    // wrote them.
    instance.changeDisplayEmailService = changeEmailProvider.get();
    instance.userAccountService = userAccountProvider.get();
  }
}
