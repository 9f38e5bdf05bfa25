package v.a.b.factory.receiver;

import android.content.BroadcastReceiver;

import dagger.MembersInjector;

import javax.inject.Provider;

import uk.co.valroro.deeplink.pn.GcmReceiverNew;

import app.mobile.shared.data.AppPreferences;
import app.notifications.FmNotificationCountSubject;
import app.notifications.FmNotificationMsgSubject;

/**
 * Provider names don't match the fields they fill. configProvider feeds notificationCountSubject,
 * userProvider feeds notificationMsgSubject and apiProvider feeds pushNotificationHandler.
 */
public final class GcmReceiverNewMembersInjector implements MembersInjector<GcmReceiverNew> {
  public final MembersInjector<BroadcastReceiver> baseInjector;

  public final Provider<AppPreferences> prefsProvider;

  public final Provider<FmNotificationCountSubject> configProvider;

  public final Provider<FmNotificationMsgSubject> userProvider;

  public final Provider<PushNotificationHandler> apiProvider;

  public GcmReceiverNewMembersInjector(MembersInjector<BroadcastReceiver> baseInjector,
      Provider<AppPreferences> prefsProvider, Provider<FmNotificationCountSubject> configProvider,
      Provider<FmNotificationMsgSubject> userProvider, Provider<PushNotificationHandler> apiProvider) {
    this.baseInjector = baseInjector;
    this.prefsProvider = prefsProvider;
    this.configProvider = configProvider;
    this.userProvider = userProvider;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<GcmReceiverNew> create(MembersInjector<BroadcastReceiver> baseInjector,
      Provider<AppPreferences> prefsProvider, Provider<FmNotificationCountSubject> configProvider,
      Provider<FmNotificationMsgSubject> userProvider, Provider<PushNotificationHandler> apiProvider) {
    return new GcmReceiverNewMembersInjector(baseInjector, prefsProvider, configProvider, userProvider, apiProvider);
  }

  @Override
  public void injectMembers(GcmReceiverNew instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // BroadcastReceiver members are injected first, then this class's own fields, mirroring
    // superclass-first initialisation.
    baseInjector.injectMembers(instance);
    instance.preferences = prefsProvider.get();
    instance.notificationCountSubject = configProvider.get();
    instance.notificationMsgSubject = userProvider.get();
    instance.pushNotificationHandler = apiProvider.get();
  }
}
