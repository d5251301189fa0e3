/*
 * Static toast helpers: each show overload turns a resource id or format string into text and
 * passes it to show(Context, CharSequence, int). That method runs the text through
 * IPUtils.getDealMsg and shows a ToastCompat toast on the application context. Overloads without a
 * Context use FobApp.getContext(). showAtLocation and showCenter set a gravity instead.
 * showWithTime repeats one toast on a Timer until a second Timer cancels it.
 */
package com.tordevio.core.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.tordevio.core.FobApp;

import java.util.Timer;
import java.util.TimerTask;

import me.drakeet.support.toast.ToastCompat;

public class ToastUtils {

    public static void show(int resId) {
        show(FobApp.getContext(), resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        show(context, context.getResources().getText(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getResources().getText(resId), duration);
    }

    public static void show(Context context, int resId, int duration, Object... args) {
        // String.format uses the default locale and throws when the resource string has more
        // placeholders than args supplies.
        show(context, String.format(context.getResources().getString(resId), args), duration);
    }

    public static void show(Context context, int resId, Object... args) {
        show(context, String.format(context.getResources().getString(resId), args), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text, int duration) {
        // text must be non-null because toString is called on it.
        String dealMsg = IPUtils.getDealMsg(text.toString());
        ToastCompat.makeText(context.getApplicationContext(), dealMsg, duration).show();
    }

    public static void show(Context context, String format, int duration, Object... args) {
        show(context, String.format(format, args), duration);
    }

    public static void show(Context context, String format, Object... args) {
        show(context, String.format(format, args), Toast.LENGTH_SHORT);
    }

    public static void show(CharSequence text) {
        show(FobApp.getContext(), text, Toast.LENGTH_SHORT);
    }

    public static void showAtLocation(Context context, String text, int duration, int x, int y) {
        // Unlike show, this text skips IPUtils.getDealMsg; LEFT|TOP gravity makes x and y offsets
        // from the top-left edge.
        Toast t = ToastCompat.makeText(context.getApplicationContext(), text, duration);
        t.setGravity(Gravity.LEFT | Gravity.TOP, x, y);
        t.show();
    }

    public static void showCenter(Context context, CharSequence text) {
        Toast t = ToastCompat.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    /**
     * 间断性的，多次的显示Toast
     *
     * @param millisecond－显示的总时长
     */
    public static void showWithTime(final Context context, final int msgId,
                                    final int millisecond) {
        // Uses the passed context directly rather than its application context, as show does.
        Toast toast = ToastCompat.makeText(context, context.getString(msgId),
                Toast.LENGTH_LONG);
        showWithTime(toast, millisecond);
    }

    public static void showWithTime(final Context context, final String msg,
                                    final int millisecond) {
        Toast toast = ToastCompat.makeText(context, msg, Toast.LENGTH_LONG);
        showWithTime(toast, millisecond);
    }

    /**
     * 间断性的，多次的显示Toast
     *
     * @param millisecond－显示的总时长
     */
    public static void showWithTime(final Toast toast, final int millisecond) {
        // Each Timer runs its own background thread: one re-shows the toast and the other stops
        // both.
        final Timer toastTimer = new Timer();
        final Timer cancelTimer = new Timer();
        TimerTask tTask = new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        };

        // The first show is immediate, then repeats every 3000 ms, so with millisecond 7000 it
        // shows at 0, 3 and 6 s before the cancel at 7 s.
        toastTimer.schedule(tTask, 0, 3000); // 这里的3000 为3s

        TimerTask cancelTask = new TimerTask() {
            @Override
            public void run() {
                toast.cancel(); // 到时之后停止显示
                // Cancelling both timers ends their threads, so the toast is not shown again after
                // the deadline.
                toastTimer.cancel();
                cancelTimer.cancel();
            }
        };
        cancelTimer.schedule(cancelTask, millisecond);// 真正显示的时间
    }
}
