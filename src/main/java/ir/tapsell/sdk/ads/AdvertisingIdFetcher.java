/*
 * Reads the advertising ID and the limit-ad-tracking flag by binding directly to the Google Play
 * services advertising identifier service and issuing raw Binder transactions. The fetch method
 * blocks until the service connects, so it must run off the main thread. The ServiceConnection
 * hands the IBinder across threads through a one-slot blocking queue, and a small proxy marshals
 * two parcel calls over it. The service is unbound in a finally block whether or not those calls
 * succeed, and a bind that fails becomes an IOException.
 */
package ir.tapsell.sdk.ads;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import ir.tapsell.sdk.logging.SdkLogger;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

class AdvertisingIdFetcher {

    static AdvertisingInfo fetchAdvertisingInfo(final Context ctx)
            throws PackageManager.NameNotFoundException, RemoteException, IOException, InterruptedException {
        // ServiceConnection callbacks arrive on the main thread, so blocking there in takeBinder
        // would wait forever for a binder that is never delivered.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }

        // Throws NameNotFoundException when this package is not installed, ending the call before
        // any bind attempt.
        ctx.getPackageManager().getPackageInfo("com.android.vending", 0);

        final OneShotServiceConnection connection = new OneShotServiceConnection();

        final Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");

        // When bindService returns false no binding exists, so control skips unbinding and reaches
        // the IOException.
        if (ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            try {
                // Blocks here until onServiceConnected supplies the binder.
                final AdvertisingIdProxy proxy = new AdvertisingIdProxy(connection.takeBinder());
                return new AdvertisingInfo(proxy.getAdvertisingId(), proxy.isLimitAdTrackingEnabled(true));
            } finally {
                ctx.unbindService(connection);
            }
        }
        throw new IOException("Google Play connection failed");
    }

    private static final class OneShotServiceConnection implements ServiceConnection {

        boolean consumed = false;
        /**
         * Capacity one, since only the binder from the connection is needed.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

        /**
         * Call only once
         */
        public IBinder takeBinder() throws InterruptedException {
            // A second call throws IllegalStateException instead of waiting on the queue again.
            if (consumed)
                throw new IllegalStateException();

            consumed = true;
            return binderQueue.take();
        }

        @Override
        public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
            try {
                // An interrupt while putting is only logged, and the binder is not queued.
                binderQueue.put(iBinder);
            } catch (InterruptedException e) {
                SdkLogger.logError(e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName componentName) {
        }
    }

    private static final class AdvertisingIdProxy implements IInterface {

        private IBinder binder;

        public AdvertisingIdProxy(final IBinder binder) {
            this.binder = binder;
        }

        public String getAdvertisingId() throws RemoteException {

            final String advertisingId;
            final Parcel data = Parcel.obtain();
            final Parcel reply = Parcel.obtain();
            try {
                // The interface token lets the remote side check which interface is being called,
                // and the first transaction code returns the ID string.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                // Rethrows any exception the service wrote into the reply, before the payload is
                // read.
                reply.readException();
                advertisingId = reply.readString();
            } finally {
                // Pooled parcels are recycled even when transact or readException throws.
                reply.recycle();
                data.recycle();
            }
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled(final boolean flag) throws RemoteException {
            final Parcel data = Parcel.obtain();
            final Parcel reply = Parcel.obtain();
            boolean limitAdTracking;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The boolean is sent as 1 or 0, and any nonzero reply int means tracking is
                // limited, e.g. a reply of 1 gives true.
                data.writeInt(flag ? 1 : 0);
                binder.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                reply.readException();

                limitAdTracking = reply.readInt() != 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
            return limitAdTracking;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }
    }
}
