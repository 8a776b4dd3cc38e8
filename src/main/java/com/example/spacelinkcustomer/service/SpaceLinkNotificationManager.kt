package com.example.spacelinkcustomer.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

/**
 * Posts support chat and announcement notifications, each on its own channel.
 */
class SpaceLinkNotificationManager(private val context: Context) {
    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private var nextId = 1

    fun showChatNotification(title: String, text: String) = show("chat", "Support chat", android.R.drawable.stat_notify_chat, title, text)

    fun showAnnouncementNotification(title: String, text: String) = show("announcements", "Announcements", android.R.drawable.ic_dialog_info, title, text)

    private fun show(channel: String, channelName: String, icon: Int, title: String, text: String) {
        manager.createNotificationChannel(NotificationChannel(channel, channelName, NotificationManager.IMPORTANCE_DEFAULT))
        val notification = Notification.Builder(context, channel)
            .setSmallIcon(icon)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .build()
        manager.notify(nextId++, notification)
    }
}
