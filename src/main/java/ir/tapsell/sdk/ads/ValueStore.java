package ir.tapsell.sdk.ads;

public class ValueStore {
    private static ValueStore instance = null;
    private String value = null;
    
    private ValueStore() {
    	super();
	}

	/**
	 * Creates the instance lazily; synchronized so concurrent first calls get the same one.
	 */
	public static synchronized ValueStore getInstance() {
        if (instance == null) {
        	instance = new ValueStore();
        }
        return instance;
    }

    void setValue(String value) {
         this.value = value;
    }

    String getValue() {
        return this.value;
    }
}
