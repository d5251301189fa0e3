package com.mitavio.testsuite.ui;

import android.app.Application;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Shows the queued texts one after another (message 1) and cancels the toast on a flush
 * (message 3).
 */
public class ToastHandler extends ToastHandlerBase {
    public final Queue<CharSequence> messageQueue = new ArrayBlockingQueue<>(3);
    public volatile boolean showing;
    public Toast toast;

    public void setToast(Toast toast) {
        this.toast = toast;
    }

    public Toast createToast(Application application) {
        return new Toast(application);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                CharSequence text = messageQueue.poll();
                if (text == null) {
                    showing = false;
                    return;
                }
                // a toast with its own view takes no setText: the text goes to its message view
                ((TextView) toast.getView().findViewById(android.R.id.message)).setText(text);
                toast.show();
                // the next text waits until this one has been on screen
                sendEmptyMessageDelayed(1, text.length() > 20 ? 3500L : 2000L);
                break;
            case 3:
                removeMessages(1);
                messageQueue.clear();
                toast.cancel();
                break;
            default:
                break;
        }
    }
}
