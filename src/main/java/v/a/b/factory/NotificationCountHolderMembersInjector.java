/*
 * A dagger MembersInjector that, on each injectMembers call, sets
 * NotificationCountHolder.countSubject from a Provider; create is a static factory for the same
 * constructor.
 */
package v.a.b.factory;

import dagger.MembersInjector;

import javax.inject.Provider;

import app.notifications.FmNotificationCountSubject;

/**
 * Fills NotificationCountHolder.countSubject.
 */
public final class NotificationCountHolderMembersInjector implements MembersInjector<NotificationCountHolder> {
  public final Provider<FmNotificationCountSubject> countSubjectProvider;

  public NotificationCountHolderMembersInjector(Provider<FmNotificationCountSubject> countSubjectProvider) {
    this.countSubjectProvider = countSubjectProvider;
  }

  public static MembersInjector<NotificationCountHolder> create(Provider<FmNotificationCountSubject> countSubjectProvider) {
    return new NotificationCountHolderMembersInjector(countSubjectProvider);
  }

  @Override
  public void injectMembers(NotificationCountHolder instance) {
    // A null holder fails here, before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is called on every injection, so whether two holders share one subject depends
    // on what the provider returns.
    instance.countSubject = countSubjectProvider.get();
  }
}
