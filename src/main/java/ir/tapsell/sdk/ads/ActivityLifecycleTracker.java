/*
 * Forwards activity lifecycle events to an AnalyticsClient. Resume reports a timestamp and the
 * activity's simple class name as the current screen, and pause reports a timestamp. A counter of
 * started activities tells the client when the last one stops. When the constructor got a null
 * client, pause and resume log an error instead, and stop skips the client.
 */
package ir.tapsell.sdk.ads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

	private static final AnalyticsLogger logger = AnalyticsLogger.getInstance();
	/**
	 * Stays null if the constructor received null, which is why every callback checks it before
	 * use.
	 */
	private AnalyticsClient client = null;
	private final AtomicInteger startedCount = new AtomicInteger(0);
	
	ActivityLifecycleTracker(AnalyticsClient client) {
		if (client == null) {
			logger.logError("io.deepchart.analytics.DeepChartCallbacks", "Need to initialize DeepChartCallbacks with DeepChartClient instance");
		} else {
			this.client = client;
			// The client is told once, at construction, that a tracker is attached.
			this.client.onTrackerAttached();
		}
	}
	
	private long currentTime() {
		return System.currentTimeMillis();
	}
	
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		
	}

	@Override
	public void onActivityPaused(Activity activity) {
        if (client == null) {
            logger.logError("io.deepchart.analytics.DeepChartCallbacks", "Need to initialize DeepChartCallbacks with DeepChartClient instance");
        } else {
            client.onPause(currentTime());
        }
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (client == null) {
			logger.logError("io.deepchart.analytics.DeepChartCallbacks", "Need to initialize DeepChartCallbacks with DeepChartClient instance");
		} else {
			client.onResume(currentTime());
            // The screen name is the bare class name, e.g. "MainActivity" for an instance of
            // MainActivity, recorded after the resume time.
            client.setCurrentScreen(activity.getClass().getSimpleName());
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		
	}

	@Override
	public void onActivityStarted(Activity activity) {
        // Counts activities between started and stopped, across all activities of the application.
        startedCount.addAndGet(1);
	}

	@Override
	public void onActivityStopped(Activity activity) {
        // The last started activity stopped: the app went to the background
        if (startedCount.addAndGet(-1) == 0 && client != null) {
          client.onAllActivitiesStopped(currentTime());
        }
    }
}
