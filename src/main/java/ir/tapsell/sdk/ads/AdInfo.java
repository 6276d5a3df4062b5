package ir.tapsell.sdk.ads;

/**
 * The ad that AdUtils.buildParams describes.
 */
public class AdInfo {

    private final String adTitle;
    private final String zoneType;

    public AdInfo(String adTitle, String zoneType) {
        this.adTitle = adTitle;
        this.zoneType = zoneType;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getZoneType() {
        return zoneType;
    }
}
