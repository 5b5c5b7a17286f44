/*
 * Turns each incoming push message into a system notification and stores the messaging token
 * whenever a new one is issued. sendNotification decides where a tap should lead: the splash
 * screen when the app has no tasks, otherwise the activity class AbstractIngoActivity last
 * recorded. It wraps that class in a launcher-style intent and a PendingIntent, and creates the
 * notification channel on Oreo and later. It then posts the notification under a fixed ID, so a
 * newer message replaces the one already shown.
 */
package com.zentavo.ingo.android.service

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.zentavo.ingo.android.R
import com.zentavo.ingo.android.persistent.IngoPrefs
import com.zentavo.ingo.android.ui.activity.SplashActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.tordaria.ingosdk.android.persistent.AppPrefs
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity
import com.tordaria.ingosdk.android.util.Logger

class IngoFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Every received message posts a notification, even when the data payload is empty or has no
     * "default" key; a missing key shows the text "null". Each one is counted for the home screen's
     * notification-settings prompt.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val prefs = AppPrefs.getInstance()
        prefs.receivedPushCount = prefs.receivedPushCount + 1
        //this is where messages processed while app is in foreground
        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
        }

        // Show the "default" entry of the data payload.
        sendNotification(remoteMessage.data["default"].toString())
    }

    /**
     * Called with each new or rotated token; the stored value is overwritten, so only the latest
     * token is kept.
     */
    override fun onNewToken(token: String) {
        IngoPrefs.setDeviceToken(token)
    }

    private fun sendNotification(messageBody: String) {
        // The app's task list is read once and passed to both helpers, so the target class and the
        // PendingIntent come from the same snapshot.
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appTasks = activityManager.appTasks;
        val classToStart: Class<out AbstractIngoActivity> = getApplicationClassToStart(appTasks)
        logger.debug("Class to start $classToStart")
        val intent = Intent(this, classToStart)
        // MAIN plus LAUNCHER make the intent look like a start from the home screen instead of a
        // plain explicit launch.
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val pendingIntent = getPendingIntentObjectForApplicationState(appTasks, intent)

        // The same channel ID goes to the builder and to the channel, so on Oreo and later the
        // notification lands in the channel created below.
        val channelID = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelID)
                .setSmallIcon(R.drawable.ic_stat_call_white)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
                .setColor(resources.getColor(R.color.colorPrimary))

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelID, "Ingo Money",
                    NotificationManager.IMPORTANCE_DEFAULT)
            // Creating a channel whose ID already exists keeps the user's settings for it, so
            // doing this for every message does not reset them.
            notificationManager.createNotificationChannel(channel)
        }

        // With ID 0 fixed, a second message replaces the first instead of stacking, so only one
        // notification is visible at a time.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }

    private fun getPendingIntentObjectForApplicationState(appTasks: MutableList<ActivityManager.AppTask>, intent: Intent): PendingIntent {
        // On API 23 and later the PendingIntent is immutable; older versions use
        // FLAG_UPDATE_CURRENT, so the single request code 0 always points at the newest intent's
        // extras.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            logger.debug("App Tasks < 1 in Messaging Service!")
            PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    private fun getApplicationClassToStart(appTasks: MutableList<ActivityManager.AppTask>): Class<out AbstractIngoActivity> {
        // An empty task list means nothing of the app is open, so the splash screen starts; with
        // one or more tasks, the last recorded activity is reopened.
        return if (appTasks.size < 1) {
            SplashActivity::class.java
        } else {
            AbstractIngoActivity.lastActivityClass
        }
    }

    companion object {
        private val logger = Logger(IngoFirebaseMessagingService::class.java)
    }
}
