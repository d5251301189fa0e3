/*
 * Keeps the VPN state in a volatile field and reports each change, process message, live record
 * and traffic record to at most one client callback over AIDL. The binder's start and stop hand
 * off to the subclass's startRunner and stopRunner, which do the real work. Each notify method
 * copies the callback into a local before its null check, so an unregister racing with it cannot
 * make the call land on null. A RemoteException from a dead or failing client is only logged, and
 * never stops the service.
 */
package com.dralarex.shadowsocks;

import android.content.Context;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.database.TrafficUploadInfo;
import com.dralarex.shadowsocks.database.VpnLiveInfo;
import com.dralarex.shadowsocks.operator.SsCallback;
import com.tordevio.core.log.LogUtils;

/**
 * The VPN service's base: holds the state, serves the AIDL binder that the app binds with
 * {@link Constants.Action#SERVICE}, and tells the app's registered callback of each state,
 * process message, live check and traffic record.
 */
public abstract class BaseService extends VpnService implements SsCallback {
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts as STOPPED, so a client that asks getState before any start sees the stopped state.
     */
    private volatile int state = Constants.State.STOPPED;
    private volatile IShadowsocksCallback callback;

    protected IBinder binder = new IShadowsocksService.Stub() {
        @Override
        public int getState() {
            return state;
        }

        @Override
        public void registerCallback(IShadowsocksCallback cb) {
            // Registering replaces any earlier callback; only the latest client hears of changes.
            callback = cb;
        }

        @Override
        public void unregisterCallback() {
            // After this, every notify method skips its call until a new callback registers.
            callback = null;
        }

        @Override
        public void start(SsConfig config) {
            startRunner(config);
        }

        @Override
        public void stop() {
            // A stop from the binder passes the same flags as vpnStop: stop the service, and not
            // flagged as a time-up stop.
            stopRunner(true, false);
        }
    };

    public abstract Context getContext();

    public abstract String getTag();

    public abstract void stopBackgroundService();

    public abstract void stopRunner(boolean stopService, boolean isTimeUpTag);

    public abstract void startRunner(SsConfig config);

    public void changeState(int state) {
        // The state is stored before the client is told, so a getState made once the callback
        // arrives returns the new value.
        this.state = state;
        IShadowsocksCallback cb = callback;
        try {
            if (cb != null) {
                cb.onStatusChanged(state);
            }
        } catch (RemoteException e) {
            // The new state stays in effect even when the client cannot be reached.
            LogUtils.w(getTag() + " onStatusChanged error " + e);
        }
    }

    public void changeState(int state, String msg) {
        // The message only goes to the log; the client gets the state alone.
        LogUtils.i(getTag() + " changeState " + state + " " + msg);
        changeState(state);
    }

    @Override
    public void changeProcess(String msg) {
        IShadowsocksCallback cb = callback;
        try {
            if (cb != null) {
                cb.onProcessChanged(msg);
            }
        } catch (RemoteException e) {
            LogUtils.w(getTag() + " onProcessChanged error " + e);
        }
    }

    public void updateLiveInfo(VpnLiveInfo info) {
        IShadowsocksCallback cb = callback;
        try {
            if (cb != null) {
                cb.onLastLiveInfo(info);
            }
        } catch (RemoteException e) {
            LogUtils.w(getTag() + " onLastLiveInfo error " + e);
        }
    }

    public void updateTrafficRate(TrafficUploadInfo info) {
        IShadowsocksCallback cb = callback;
        try {
            if (cb != null) {
                cb.onLastTimeTraffic(info);
            }
        } catch (RemoteException e) {
            LogUtils.w(getTag() + " onLastTimeTraffic error " + e);
        }
    }

    /** Stops the VPN from within, as the kill switch does. */
    public void vpnStop() {
        stopRunner(true, false);
    }
}
