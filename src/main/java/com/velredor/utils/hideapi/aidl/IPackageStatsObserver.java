/*
 * Receives package size results over Binder. A subclass of Stub implements onGetStatsCompleted,
 * the stub is passed on as an IBinder, and onTransact unpacks each matching incoming parcel and
 * calls that method on the Binder thread.
 */
package com.velredor.utils.hideapi.aidl;

import android.content.pm.PackageStats;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of the hidden PackageManager.getPackageSizeInfo, in the shape aidl generates for
 * "oneway void onGetStatsCompleted(in PackageStats pStats, boolean succeeded)".
 */
public interface IPackageStatsObserver extends IInterface {

    void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException;

    abstract class Stub extends Binder implements IPackageStatsObserver {
        private static final String DESCRIPTOR = "android.content.pm.IPackageStatsObserver";
        static final int TRANSACTION_onGetStatsCompleted = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onGetStatsCompleted) {
                // Rejects a parcel whose interface token differs from DESCRIPTOR, so DESCRIPTOR
                // must equal the name the sender writes.
                data.enforceInterface(DESCRIPTOR);
                // A leading int of 0 stands for a null PackageStats, and anything else means the
                // parcelled stats follow; the success flag is read after them, so this order must
                // match the sender's.
                PackageStats stats = data.readInt() != 0 ? PackageStats.CREATOR.createFromParcel(data) : null;
                onGetStatsCompleted(stats, data.readInt() != 0);
                return true;
            }
            // Other codes, such as Binder's own interface and ping queries, fall through to
            // Binder.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
