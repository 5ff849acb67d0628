/*
 * Runs a foreground service with an ongoing notification while a live room is open; the companion
 * startService and stopService start and stop it. On Android O and later it is started with
 * startForegroundService, so onStartCommand must call startForeground soon. The notification
 * carries the room name and a tap reopens LiveNewActivity. If startForeground throws, the service
 * stops itself. START_NOT_STICKY means the system does not restart the service after killing it.
 */
package com.live.voice_room.bussness.live

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.privador.library.util.common.LogUtil
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity

/**
 * Foreground service that keeps the process (and the room's audio) alive while the app is in the
 * background during a live room. Its notification brings the room back.
 */
class LiveFrontService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            startForeground(NOTIFICATION_ID, buildNotification())
        } catch (e: Exception) {
            LogUtil.live("LiveFrontService startForeground failed: ${e.message}")
            stopSelf()
        }
        return START_NOT_STICKY
    }

    private fun buildNotification(): Notification {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel exists only on O and later, and it is created once, named after the app
        // label, at low importance so there is no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, applicationInfo.loadLabel(packageManager), NotificationManager.IMPORTANCE_LOW)
            )
        }
        // With SINGLE_TOP, a room activity already on top gets onNewIntent instead of a second
        // copy.
        val openRoom = Intent(this, LiveNewActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // FLAG_IMMUTABLE is added only from API 23, the level where the flag was introduced.
        val pendingFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent each time the
        // notification is built.
        val contentIntent = PendingIntent.getActivity(this, 0, openRoom, pendingFlags)
        // The room name is read once at build time and is empty when there is no room info.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(applicationInfo.icon)
            .setContentTitle(applicationInfo.loadLabel(packageManager))
            .setContentText(LiveRoomManager.instance.roomInfo?.roomName ?: "")
            .setOngoing(true)
            .setContentIntent(contentIntent)
            .build()
    }

    override fun onDestroy() {
        // true removes the notification together with the foreground state.
        stopForeground(true)
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "live_front_service"
        private const val NOTIFICATION_ID = 1001

        fun startService(context: Context) {
            val intent = Intent(context, LiveFrontService::class.java)
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent)
                } else {
                    context.startService(intent)
                }
            } catch (e: Exception) {
                // A refused start is only logged, and the room goes on without the service.
                LogUtil.live("LiveFrontService start failed: ${e.message}")
            }
        }

        fun stopService(context: Context) {
            context.stopService(Intent(context, LiveFrontService::class.java))
        }
    }
}
