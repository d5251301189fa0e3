/*
 * Builds and posts the ongoing status notification, whose custom RemoteViews layout reopens
 * FobSs.sBootCls when tapped. The constructor sets up the click intent and one
 * NotificationCompat.Builder that every post reuses. It also registers a screen on/off receiver.
 * The show overloads first write the profile title or the speed text into the shared remoteViews,
 * then post under SsNotification.SS_STATUS_NOTIFICATION__ID, so each post replaces the previous
 * one. destroy undoes the constructor's registration and cancels that notification.
 */
package com.dralarex.shadowsocks.notification

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.tordevio.ss.R
import com.dralarex.shadowsocks.FobSs
import com.dralarex.shadowsocks.utils.broadcastReceiver
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Notification to show current traffic statistics and other stuff at the time being.
 */
class ServiceNotification(private val context: Context,private val visible: Boolean = false,channel: String)
{
    private var isShowNotificationSpeed: Boolean = false
    /**
     * Set only after registerReceiver succeeds, so destroy unregisters just when registration
     * happened, and a second destroy skips the unregister.
     */
    private var isLockReceiver = AtomicBoolean(false)
    private val lockReceiver: BroadcastReceiver = broadcastReceiver { ctx, intent -> }
    private var callbackRegistered: Boolean = false
    private lateinit var notificationManagerCompat: NotificationManagerCompat


    private val remoteViews :RemoteViews
    private val builder:NotificationCompat.Builder

    init {
        notificationManagerCompat = NotificationManagerCompat.from(context)

        val intent = Intent(context, FobSs.sBootCls);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.putExtra(NotificationConstants.IS_FROM_SS_NOTIFICATION, true);
        intent.putExtra(NotificationConstants.IS_FROM_BACK_FRONT, true);
        // FLAG_IMMUTABLE only exists from API 23, hence the branch. Request code 0 with an intent
        // matching SsNotification.showMsgNotification's resolves to the same PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        val pi = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) PendingIntent.getActivity(context, 0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE) else PendingIntent.getActivity(context, 0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT)
        remoteViews = RemoteViews(context.packageName, R.layout.layout_notification)
        remoteViews.setOnClickPendingIntent(R.id.click_notification_view, pi)
        remoteViews.setImageViewResource(R.id.icon_iv, R.drawable.ic_notification)

        // setWhen(0) and setOnlyAlertOnce keep the frequent traffic reposts from re-alerting or
        // reordering, and setOngoing stops the user from swiping the notification away.
        builder = NotificationCompat.Builder(context,channel)
            .setWhen(0)
            .setCustomContentView(remoteViews)
            .setOnlyAlertOnce(true)
            .setOngoing(true)
            .setSmallIcon(android.R.color.transparent)

        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_ON)
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        // ACTION_USER_PRESENT is listened for only when the notification is visible and the device
        // runs below Android O.
        if (visible && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            intentFilter.addAction(Intent.ACTION_USER_PRESENT)
        }
        if (!isLockReceiver.get()) {
            try {
                // A failed registration is logged and leaves isLockReceiver false, so destroy will
                // not try to unregister.
                context.registerReceiver(lockReceiver, intentFilter)
                isLockReceiver.set(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


    }

    private fun unregisterCallback() {
            if (callbackRegistered) {
                callbackRegistered = false
            }
    }


  /**
   * Sets only the title text to profileName; the text stays in remoteViews until it is
   * overwritten, so later traffic posts keep it.
   */
  private fun updateState(profileName: String?,state: Int) {
      isShowNotificationSpeed = true

      val title = profileName
      remoteViews.setTextViewText(R.id.title_tv, title)

  }

     private  fun  updateTraffic(txr: String, rxr: String) {

         // For example, txr "1KB/s" and rxr "2KB/s" give "1KB/s↑\t2KB/s↓" in the content line.
         val speed = "$txr↑\t${rxr}↓"
         remoteViews.setTextViewText(R.id.content_tv,speed)
     }

    fun destroy(){
        if (isLockReceiver.get()) {
            try {
                context.unregisterReceiver(lockReceiver)
                isLockReceiver.set(false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        unregisterCallback()
        // Uses the same id that show posts under, so this removes the status notification.
        notificationManagerCompat.cancel(SsNotification.SS_STATUS_NOTIFICATION__ID)
    }

    fun show() {
    try {
        // An OutOfMemoryError while building or posting is logged, and that update is dropped
        // instead of crashing the caller.
        notificationManagerCompat.notify(SsNotification.SS_STATUS_NOTIFICATION__ID, builder.build())
    }catch (e :OutOfMemoryError){
        e.printStackTrace()
    }
}

    fun show(profileName: String?, state: Int) {
        updateState(profileName,state);
        show()
    }
    fun show(txr: String, rxr: String){
        updateTraffic(txr, rxr)
        show()
    }

    companion object {
        const val TAG = "ServiceNotification"
    }
}
