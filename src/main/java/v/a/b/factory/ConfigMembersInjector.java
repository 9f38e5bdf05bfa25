package v.a.b.factory;

import dagger.MembersInjector;

import javax.inject.Provider;

import app.notifications.FmNotificationCountSubject;

/**
 * Fills NotificationCountHolder.countSubject. Despite its name, endpointProvider supplies the
 * FmNotificationCountSubject.
 */
public final class ConfigMembersInjector implements MembersInjector<NotificationCountHolder> {
  public final Provider<FmNotificationCountSubject> endpointProvider;

  public ConfigMembersInjector(Provider<FmNotificationCountSubject> endpointProvider) {
    this.endpointProvider = endpointProvider;
  }

  public static MembersInjector<NotificationCountHolder> create(Provider<FmNotificationCountSubject> endpointProvider) {
    return new ConfigMembersInjector(endpointProvider);
  }

  @Override
  public void injectMembers(NotificationCountHolder instance) {
    // A null holder fails here, before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.countSubject = endpointProvider.get();
  }
}
