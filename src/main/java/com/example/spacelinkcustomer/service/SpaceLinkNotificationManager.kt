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

    init {
        manager.createNotificationChannel(NotificationChannel("chat", "Support chat", NotificationManager.IMPORTANCE_DEFAULT))
        manager.createNotificationChannel(NotificationChannel("announcements", "Announcements", NotificationManager.IMPORTANCE_DEFAULT))
    }

    fun showChatNotification(title: String, text: String) = show("chat", android.R.drawable.stat_notify_chat, title, text)

    fun showAnnouncementNotification(title: String, text: String) = show("announcements", android.R.drawable.ic_dialog_info, title, text)

    private fun show(channel: String, icon: Int, title: String, text: String) {
        val notification = Notification.Builder(context, channel)
            .setSmallIcon(icon)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .build()
        manager.notify(nextId++, notification)
    }
}
