/*
 * Holds an FmNotificationCountSubject that a members injector sets after construction; reading it
 * earlier throws.
 */
package v.a.b.factory

import app.notifications.FmNotificationCountSubject

/** Holds the notification-count subject; InjectingFactory hands it out with the subject set. */
class NotificationCountHolder {
    lateinit var countSubject: FmNotificationCountSubject
}
