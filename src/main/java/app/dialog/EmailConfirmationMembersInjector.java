/*
 * Injects an EmailConfirmationDialogFragment by running the androidx DialogFragment injector and
 * then setting its email confirmation API field from a provider held since construction.
 */
package app.dialog;

import androidx.fragment.app.DialogFragment;

import dagger.MembersInjector;

import javax.inject.Provider;

import uk.co.valroro.api.EmailConfirmationApi;

public final class EmailConfirmationMembersInjector implements MembersInjector<EmailConfirmationDialogFragment> {
  public final MembersInjector<DialogFragment> baseInjector;

  public final Provider<EmailConfirmationApi> emailConfirmationProvider;

  public EmailConfirmationMembersInjector(MembersInjector<DialogFragment> baseInjector,
      Provider<EmailConfirmationApi> emailConfirmationProvider) {
    this.baseInjector = baseInjector;
    this.emailConfirmationProvider = emailConfirmationProvider;
  }

  /**
   * Static factory passing both arguments to the constructor unchanged.
   */
  public static MembersInjector<EmailConfirmationDialogFragment> create(MembersInjector<DialogFragment> baseInjector,
      Provider<EmailConfirmationApi> emailConfirmationProvider) {
    return new EmailConfirmationMembersInjector(baseInjector, emailConfirmationProvider);
  }

  @Override
  public void injectMembers(EmailConfirmationDialogFragment instance) {
    // A null fragment throws here, so the base injector never receives null.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    // Fetched on each call, after base injection, so the provider decides whether fragments share
    // one API object.
    instance.emailConfirmationApi = emailConfirmationProvider.get();
  }
}
