/*
 * Intent extra keys that mark an activity launch as started from the notification.
 */
package com.dralarex.shadowsocks.notification

object NotificationConstants {
    const val IS_FROM_SS_NOTIFICATION = "is_from_ss_notification" //标记是否来自于notification的点击事件
    const val IS_FROM_BACK_FRONT = "is_from_back_front" //标记是否来自于后台切到前台
 }
