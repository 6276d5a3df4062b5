/*
 * Runs the advertising ID fetch on a new background thread and reports the result through a
 * callback. Success is reported only when the result is non-null with a non-null ID, and failure
 * is reported for a null result, a null ID or any Throwable. The callback runs on that worker
 * thread and may be null, in which case the result is dropped.
 */
package ir.tapsell.sdk.ads;

import android.content.Context;

class AdvertisingInfoLoader {

    static interface AdvertisingInfoCallback {
        void onSuccess(AdvertisingInfo info);

        void onFailure();
    }
    
	static void loadAdvertisingInfo(final Context context, final AdvertisingInfoCallback callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
                try{
                    AdvertisingInfo info = AdvertisingIdFetcher.fetchAdvertisingInfo(context);
                    if (callback != null) {
                        if (info != null && info.getAdvertisingId() != null)
                            callback.onSuccess(info);
                        else {
                            callback.onFailure();
                        }
                    }
                }catch (Throwable t){
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
			}
		}).start();
	}
}
