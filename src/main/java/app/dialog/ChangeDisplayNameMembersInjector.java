/*
 * Injects a ChangeDisplayNameDialogFragment: its base-class members first, through the stored base
 * injector, then its name-change service and user helper from two providers. Each injection asks
 * the providers anew.
 */
package app.dialog;

import dagger.MembersInjector;

import javax.inject.Provider;

import uk.co.valroro.api.service.ChangeDisplayNameService;
import uk.co.valroro.model.User;

import app.mobile.shared.edit.EditDialogFragment;
import app.helpers.UserHelper;

/**
 * The base injector is typed to EditDialogFragment<User>.
 */
public final class ChangeDisplayNameMembersInjector implements MembersInjector<ChangeDisplayNameDialogFragment> {
  public final MembersInjector<EditDialogFragment<User>> baseInjector;

  public final Provider<ChangeDisplayNameService> changeNameProvider;

  public final Provider<UserHelper> userHelperProvider;

  public ChangeDisplayNameMembersInjector(MembersInjector<EditDialogFragment<User>> baseInjector,
      Provider<ChangeDisplayNameService> changeNameProvider, Provider<UserHelper> userHelperProvider) {
    this.baseInjector = baseInjector;
    this.changeNameProvider = changeNameProvider;
    this.userHelperProvider = userHelperProvider;
  }

  /**
   * Static factory mirroring the constructor, with no extra work.
   */
  public static MembersInjector<ChangeDisplayNameDialogFragment> create(MembersInjector<EditDialogFragment<User>> baseInjector,
      Provider<ChangeDisplayNameService> changeNameProvider, Provider<UserHelper> userHelperProvider) {
    return new ChangeDisplayNameMembersInjector(baseInjector, changeNameProvider, userHelperProvider);
  }

  @Override
  public void injectMembers(ChangeDisplayNameDialogFragment instance) {
    // Null input fails fast with a NullPointerException, so no provider is called for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    // These assignments follow the base call, so they win over any value the base injector put in
    // the same fields.
    instance.changeDisplayNameService = changeNameProvider.get();
    instance.userHelper = userHelperProvider.get();
  }
}
