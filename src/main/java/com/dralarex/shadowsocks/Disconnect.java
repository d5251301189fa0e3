/*
 * The activity's whole life is the bind made in onCreate and the stop made once that bind
 * connects; after that it unbinds and finishes. It shows nothing of its own.
 */
package com.dralarex.shadowsocks;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.tordevio.core.log.LogUtils;

/**
 * Opened by the notification's cancel action ({@link Constants.Action#CLOSE}): stops the VPN
 * through the service's binder, then closes.
 */
public class Disconnect extends Activity {
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // A failed stop is only logged; the activity still unbinds and finishes below.
                IShadowsocksService.Stub.asInterface(service).stop();
            } catch (RemoteException e) {
                LogUtils.e("Disconnect stop error " + e);
            }
            // Unbinding before finish keeps the connection from outliving the activity.
            unbindService(this);
            finish();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, ShadowsocksVpnService.class).setAction(Constants.Action.SERVICE);
        // With short-circuit evaluation no bind is tried for any action other than CLOSE; a failed
        // bind also finishes at once, since onServiceConnected would never come.
        if (!Constants.Action.CLOSE.equals(getIntent().getAction()) || !bindService(intent, connection, BIND_AUTO_CREATE)) {
            finish();
        }
    }
}
