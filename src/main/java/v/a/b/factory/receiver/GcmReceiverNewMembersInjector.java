/*
 * Injects a GcmReceiverNew: the BroadcastReceiver base injector runs first, then the preferences,
 * notification count subject, notification message subject and push notification handler fields
 * are filled from four providers. All five collaborators are fixed in the constructor, and the
 * providers are queried on each injection, so sharing between receivers depends on the providers'
 * scoping.
 */
package v.a.b.factory.receiver;

import android.content.BroadcastReceiver;

import dagger.MembersInjector;

import javax.inject.Provider;

import uk.co.valroro.deeplink.pn.GcmReceiverNew;

import app.mobile.shared.data.AppPreferences;
import app.notifications.FmNotificationCountSubject;
import app.notifications.FmNotificationMsgSubject;

public final class GcmReceiverNewMembersInjector implements MembersInjector<GcmReceiverNew> {
  public final MembersInjector<BroadcastReceiver> baseInjector;

  public final Provider<AppPreferences> prefsProvider;

  public final Provider<FmNotificationCountSubject> notificationCountSubjectProvider;

  public final Provider<FmNotificationMsgSubject> notificationMsgSubjectProvider;

  public final Provider<PushNotificationHandler> pushNotificationHandlerProvider;

  public GcmReceiverNewMembersInjector(MembersInjector<BroadcastReceiver> baseInjector,
      Provider<AppPreferences> prefsProvider, Provider<FmNotificationCountSubject> notificationCountSubjectProvider,
      Provider<FmNotificationMsgSubject> notificationMsgSubjectProvider, Provider<PushNotificationHandler> pushNotificationHandlerProvider) {
    this.baseInjector = baseInjector;
    this.prefsProvider = prefsProvider;
    this.notificationCountSubjectProvider = notificationCountSubjectProvider;
    this.notificationMsgSubjectProvider = notificationMsgSubjectProvider;
    this.pushNotificationHandlerProvider = pushNotificationHandlerProvider;
  }

  /**
   * Static factory that forwards all five arguments to the constructor without checks.
   */
  public static MembersInjector<GcmReceiverNew> create(MembersInjector<BroadcastReceiver> baseInjector,
      Provider<AppPreferences> prefsProvider, Provider<FmNotificationCountSubject> notificationCountSubjectProvider,
      Provider<FmNotificationMsgSubject> notificationMsgSubjectProvider, Provider<PushNotificationHandler> pushNotificationHandlerProvider) {
    return new GcmReceiverNewMembersInjector(baseInjector, prefsProvider, notificationCountSubjectProvider, notificationMsgSubjectProvider, pushNotificationHandlerProvider);
  }

  @Override
  public void injectMembers(GcmReceiverNew instance) {
    // A null receiver throws before any provider is asked, so no dependency is created for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base members go in before the receiver's own; the four assignments then run in declaration
    // order and overwrite anything the base injector set on the same fields.
    baseInjector.injectMembers(instance);
    instance.preferences = prefsProvider.get();
    instance.notificationCountSubject = notificationCountSubjectProvider.get();
    instance.notificationMsgSubject = notificationMsgSubjectProvider.get();
    instance.pushNotificationHandler = pushNotificationHandlerProvider.get();
  }
}
