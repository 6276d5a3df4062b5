/*
 * Lazily creates and caches one AnalyticsClient per key after AdUtils.normalizeKey, so keys that
 * normalize equally share an instance. The default client is the one stored under the normalized
 * null key, and initialize configures that client.
 */
package ir.tapsell.sdk.ads;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class ClientRegistry {

  /*
   * Keeps one AnalyticsClient instance per normalized account key.
   */
  private static final Map<String, AnalyticsClient> clients = new HashMap<String, AnalyticsClient>();


  public static AnalyticsClient getDefault() {
    return getClient(null);
  }

  /**
   * Synchronized so that concurrent first lookups create only one client per key.
   */
  public static synchronized AnalyticsClient getClient(String analyticsAccountKey) {

    analyticsAccountKey = AdUtils.normalizeKey(analyticsAccountKey);

    AnalyticsClient client = clients.get(analyticsAccountKey);
    if (client == null) {
      client = new AnalyticsClient();
      clients.put(analyticsAccountKey, client);
    }
    return client;
  }

  public static void initialize(Application app, String accountKey) {
    getDefault().initialize(app, accountKey);
  }

}
