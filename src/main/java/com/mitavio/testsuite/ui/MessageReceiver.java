package com.mitavio.testsuite.ui;

import android.os.Message;

/**
 * Receives the messages of a WeakMessageHandler.
 */
public interface MessageReceiver {
    void onMessage(Message msg);
}
