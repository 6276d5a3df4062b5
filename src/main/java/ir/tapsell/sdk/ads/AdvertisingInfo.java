package ir.tapsell.sdk.ads;

class AdvertisingInfo {

    private final String advertisingId;
    private final boolean limitAdTrackingEnabled;

    AdvertisingInfo(String advertisingId, boolean limitAdTrackingEnabled) {
        this.advertisingId = advertisingId;
        this.limitAdTrackingEnabled = limitAdTrackingEnabled;
    }

    String getAdvertisingId() {
        return advertisingId;
    }
}
