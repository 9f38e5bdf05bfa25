/*
 * Supplies a NotificationCountHolder by constructing a new one on each get and running the members
 * injector on it before returning, so every call yields a distinct, already-injected instance.
 */
package v.a.b.factory;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class InjectingFactory implements Factory<NotificationCountHolder> {
  public final MembersInjector<NotificationCountHolder> membersInjector;

  public InjectingFactory(MembersInjector<NotificationCountHolder> membersInjector) {
    this.membersInjector = membersInjector;
  }

  public static Factory<NotificationCountHolder> create(MembersInjector<NotificationCountHolder> membersInjector) {
    return new InjectingFactory(membersInjector);
  }

  @Override
  public NotificationCountHolder get() {
    NotificationCountHolder instance = new NotificationCountHolder();
    membersInjector.injectMembers(instance);
    return instance;
  }
}
