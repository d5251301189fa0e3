/*
 * Handler that passes each message on the given looper to a MessageReceiver held only weakly, so
 * queued messages do not keep the receiver alive; messages are dropped when the receiver was null
 * or has been collected.
 */
package com.mitavio.testsuite.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakMessageHandler extends Handler {

    public WeakReference<MessageReceiver> listenerRef;


    public WeakMessageHandler(MessageReceiver listener, Looper looper) {
        super(looper);
        if (listener != null) {
            listenerRef = new WeakReference<>(listener);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (listenerRef != null) {
            MessageReceiver receiver = listenerRef.get();
            if (receiver != null) {
                receiver.onMessage(msg);
            }
        }
    }
}
