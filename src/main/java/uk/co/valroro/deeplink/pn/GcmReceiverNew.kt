/*
 * Turns each push broadcast into a BasePn through PushNotificationHandler and forwards it to one
 * of the app's subjects. The receiver fills its own fields from the app component on every
 * broadcast.
 */
package uk.co.valroro.deeplink.pn

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.mobile.shared.data.AppPreferences
import app.notifications.FmNotificationCountSubject
import app.notifications.FmNotificationMsgSubject
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.model.NotificationCountData
import v.a.b.factory.receiver.PushNotificationHandler

/**
 * Receives the push messages, delivered as the broadcast it is declared for with the payload as
 * extras: counts go to the notification-count subject, the other kinds to the message subject.
 */
class GcmReceiverNew : BroadcastReceiver() {
    lateinit var preferences: AppPreferences
    lateinit var notificationCountSubject: FmNotificationCountSubject
    lateinit var notificationMsgSubject: FmNotificationMsgSubject
    lateinit var pushNotificationHandler: PushNotificationHandler

    override fun onReceive(context: Context, intent: Intent) {
        // Android creates the receiver with no arguments, so the fields are filled here, before
        // any of them is read; reading one earlier throws UninitializedPropertyAccessException.
        DiscipleApplication.appComponent.inject(this)
        // The count case must come before else, since NotificationCountPn is also a BasePn; a null
        // result is dropped.
        when (val pn = pushNotificationHandler.toPn(intent.extras)) {
            is NotificationCountPn -> notificationCountSubject.update(NotificationCountData(pn))
            null -> {}
            else -> notificationMsgSubject.update(pn)
        }
    }

    companion object {
        const val ACTION = "uk.co.valroro.action.PUSH"
    }
}
