/*
 * Holds the app context, its manifest entries and the advertising ID in static fields shared
 * across the process. setAppContext stores the application context and reads the package's
 * activities, receivers, providers, requested permissions and metadata. queryAdvertisingId binds
 * to the Google Play services advertising ID service, waits on AdIdServiceConnection for the
 * binder, reads the ID through AdIdService and then unbinds. fetchAdvertisingIdAsync runs that
 * query through AppExecutors.diskIO, and getAdvertisingId reports the last stored ID.
 */
package com.mitavio.testsuite.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdProvider {

    /**
     * Starts empty, so getAdvertisingId reports null until a query succeeds.
     */
    public static String advertisingId = "";
    public static Context appContext;
    public static boolean fetchDone;
    public static List<String> requestedPermissions;

    public static List<ActivityInfo> activityInfos;
    public static List<ActivityInfo> receivers;
    public static List<ProviderInfo> providers;
    public static Bundle metaData;

    @Nullable
    public static String getAdvertisingId() {
        // A null or empty ID is reported as null, giving callers a single "unknown" value.
        if (!TextUtils.isEmpty(advertisingId)) {
            return advertisingId;
        }
        return null;
    }

    public static void fetchAdvertisingIdAsync(final Context context) {
        AppExecutors.diskIO.execute(new Runnable() {
            @Override
            public void run() {
                // The query's result replaces any earlier ID, including a null after a failure.
                advertisingId = queryAdvertisingId(context);
            }
        });
    }


    public static Context getAppContext() {
        return appContext;
    }

    @WorkerThread
    public static String queryAdvertisingId(Context context) {
        // The connection callback is delivered on the main thread, and takeBinder below blocks
        // until it arrives, so a main-thread call returns null at once instead of waiting forever.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return null;
        }
        AdIdServiceConnection connection = null;
        String id = null;
        try {
            PackageManager pm = context.getPackageManager();
            // Throws NameNotFoundException when the com.android.vending package is not installed,
            // and the catch below turns that into a null result.
            pm.getPackageInfo("com.android.vending", 0);

            connection = new AdIdServiceConnection();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            // A read happens only after a successful bind; takeBinder waits until
            // onServiceConnected hands over the binder.
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                AdIdService adIdService = new AdIdService(connection.takeBinder());
                // On success the ID is stored in the shared field as well as returned.
                id = advertisingId = adIdService.readAdvertisingId();
            }
        } catch (Exception exception) {
            if (connection != null) {
                context.unbindService(connection);
            }
            return null;
        } catch (Throwable throwable) {
            if (connection != null) {
                context.unbindService(connection);
            }
            throw throwable;
        }
        // Releases the binding on the path where the try block completed.
        context.unbindService(connection);
        return id;
    }


    /**
     * Also reads the app's manifest entries, which AdNetworkInfo.checkRequirements checks.
     */
    public static void setAppContext(Context context) {
        // Keeps only the application context, so the static field holds no Activity. A null
        // argument keeps the earlier context and rereads the manifest through it.
        if (context != null) appContext = context.getApplicationContext();
        if (appContext == null) return;
        // If the lookup throws NameNotFoundException, every field below keeps its previous value.
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS
                            | PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA);
            // Missing arrays become empty lists so readers can iterate without null checks; lists
            // from Arrays.asList are fixed-size.
            activityInfos = info.activities == null ? new ArrayList<>() : Arrays.asList(info.activities);
            receivers = info.receivers == null ? new ArrayList<>() : Arrays.asList(info.receivers);
            providers = info.providers == null ? new ArrayList<>() : Arrays.asList(info.providers);
            requestedPermissions = info.requestedPermissions == null ? new ArrayList<>() : Arrays.asList(info.requestedPermissions);
            // Null when the manifest declares no application metadata.
            metaData = info.applicationInfo.metaData;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    /**
     * Client for the advertising ID service's binder that issues a single transaction to read the
     * ID.
     */
    public static final class AdIdService implements IInterface {

        public final IBinder binder;

        public AdIdService(IBinder pBinder) {
            binder = pBinder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        public String readAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The interface token must match what the remote side checks before it answers;
                // FIRST_CALL_TRANSACTION selects the call that returns the ID.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                // Rethrows an exception written by the remote side before the string is read.
                reply.readException();
                return reply.readString();
            } finally {
                // Both parcels go back to the pool even when the transaction throws.
                reply.recycle();
                data.recycle();
            }
        }
    }

    /**
     * Hands the binder from the connection callback to the thread waiting in queryAdvertisingId.
     */
    public static final class AdIdServiceConnection implements ServiceConnection {

        /**
         * One-shot guard: a second takeBinder call on the same connection throws
         * IllegalStateException.
         */
        public boolean connected = false;
        /**
         * Capacity one: only one binder is held, and put blocks if another arrives before the
         * first is taken.
         */
        public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            try {
                // A failure here is swallowed, which leaves takeBinder waiting.
                binderQueue.put(service);
            } catch (Throwable ex) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        public IBinder takeBinder() throws InterruptedException {
            if (connected) {
                throw new IllegalStateException();
            }
            connected = true;
            // Blocks until onServiceConnected puts the binder; an InterruptedException propagates
            // to queryAdvertisingId, which returns null.
            return binderQueue.take();
        }
    }
}
