/*
 * Keeps an advertising ID in one lazily created, process-wide instance. getInstance is
 * synchronized, so concurrent first calls share one object. The ID stays null until it is set.
 */
package ir.tapsell.sdk.ads;

public class ValueStore {
    private static ValueStore instance = null;
    private String advertisingId = null;
    
    private ValueStore() {
    	super();
	}

	public static synchronized ValueStore getInstance() {
        if (instance == null) {
        	instance = new ValueStore();
        }
        return instance;
    }

    void setAdvertisingId(String advertisingId) {
         this.advertisingId = advertisingId;
    }

    String getAdvertisingId() {
        return this.advertisingId;
    }
}
