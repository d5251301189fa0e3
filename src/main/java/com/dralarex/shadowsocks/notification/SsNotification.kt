/*
 * Manages two notifications. One is a high-importance reminder that the locally stored reward time
 * is nearly over. The other is the ongoing status notification, handed off to ServiceNotification.
 * On Android O and later, createNotificationChannels must run before either is posted, since both
 * builders name these channel ids. checkAndShowMsgNotification compares
 * FobSs.appPref.localRewardTime with the clock and uses the shared flag
 * FobSs.ssCache.isMsgNotificationShowed, so the reminder is posted once each time the remaining
 * time falls into the final window.
 */
package com.dralarex.shadowsocks.notification

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.tordevio.ss.R
import com.dralarex.shadowsocks.FobSs

class SsNotification(val context: Context,val serviceNotification: ServiceNotification) {

    companion object {
        const val SS_MSG_NOTIFICATION_CHANNEL_ID = "ss_msg_notification_channel_id"
        const val SS_NOTIFICATION_CHANNEL_STATUS_ID = "ss_notification_channel_status_id"
        const val SS_MSG_NOTIFICATION__ID = 10000
        /**
         * The status id is 10001, one above the message id, so the two notifications never replace
         * each other.
         */
        const val SS_STATUS_NOTIFICATION__ID = SS_MSG_NOTIFICATION__ID+1
    }

    fun cancelStatusNotification(){
      // Besides cancelling the notification, destroy also unregisters the screen receiver
      // registered in ServiceNotification's constructor.
      serviceNotification.destroy();
    }
    fun checkAndShowMsgNotification() {
        val localRewardTime = FobSs.appPref.localRewardTime
        // Zero or less means no reward time is stored; AppPreferences returns 0 when the value is
        // missing or unparsable.
        if (localRewardTime <= 0) {
            return
        }
        // Milliseconds left. A reward ending 5 minutes from now gives 300000, which is at most
        // 600000, so the reminder is due; a time already passed gives a negative value and is due
        // too.
        val surplusTime = localRewardTime - System.currentTimeMillis()
        if (surplusTime <= 10 * 60 * 1000) {
            //need show ss_msg_notification

            if (!FobSs.ssCache.isMsgNotificationShowed.get()) {
                // The flag is set before posting, so repeated checks inside the window post only
                // once.
                FobSs.ssCache.isMsgNotificationShowed.set(true)
                FobSs.ssNotification.showMsgNotification()
            }

        } else {
            // Once more than 10 minutes remain, for example after the reward time is extended, the
            // flag is cleared so the reminder can fire again later.
            if (FobSs.ssCache.isMsgNotificationShowed.get()) {
                FobSs.ssCache.isMsgNotificationShowed.set(false)
            }
        }
    }
    @TargetApi(Build.VERSION_CODES.O)
    fun createNotificationChannels() {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val name: CharSequence = context.getString(R.string.ss_msg_channel_name)
        val descriptionText = context.getString(R.string.ss_msg_channel_description)
        // High importance lets the reminder appear as a heads-up notification.
        val importance: Int = NotificationManager.IMPORTANCE_HIGH
        val channel = NotificationChannel(SS_MSG_NOTIFICATION_CHANNEL_ID, name, importance)
            .apply {
                description = descriptionText
            }

        // Creating a channel whose id already exists leaves its importance as it was first set;
        // only the name and description are updated.
        notificationManager.apply {
            createNotificationChannel(channel)
        }

        //status notification channel
        val name_status: CharSequence = context.getString(R.string.ss_channel_name_status)
        val descriptionText_status: String= context.getString(R.string.ss_channel_description_status)
        val importance_status: Int = NotificationManager.IMPORTANCE_DEFAULT
        val channel_status  = NotificationChannel(SS_NOTIFICATION_CHANNEL_STATUS_ID,   name_status, importance_status)
            .apply {
                description = descriptionText_status
                enableLights(true)          // 这是显示设置
                lightColor = Color.BLUE     // 灯光颜色
            }

        notificationManager.apply {
            createNotificationChannel(channel_status)
        }
    }

    /**
     * 显示消息通知
     */
    fun showMsgNotification() {// Create an explicit intent for an Activity in your app

        val intent = Intent(context, FobSs.sBootCls);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.putExtra(NotificationConstants.IS_FROM_SS_NOTIFICATION, true);
        intent.putExtra(NotificationConstants.IS_FROM_BACK_FRONT, true);
        // The request code and intent match the status notification's, so both notifications share
        // one PendingIntent.
        val pendingIntent: PendingIntent = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) PendingIntent.getActivity(context, 0,  intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE) else PendingIntent.getActivity(context, 0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT)
        val builder = NotificationCompat.Builder(context, SS_MSG_NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.time_is_running_out_tip))
            .setContentText(context.getString(R.string.time_is_running_out_content))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        // The fixed id makes a repeat post replace the earlier reminder rather than stack a new
        // one.
        with(NotificationManagerCompat.from(context)) {
            // notificationId is a unique int for each notification that you must define
            notify(SS_MSG_NOTIFICATION__ID, builder.build())
        }
    }

    fun showStatusNotification(profileName:String?,state: Int){
        serviceNotification.show(profileName,state)
    }
    fun showStatusNotification(txr: String, rxr: String){
        serviceNotification.show(txr,rxr)
    }


}
