/*
 * Holds one CDMA cell's network, system and base-station ids plus its reported longitude and
 * latitude. GeoInfo copies these as raw ints, without conversion, from CellIdentityCdma, and plain
 * getters and setters expose them.
 */
package ir.tapsell.sdk.ads;

import ir.tapsell.sdk.NoProguard;

class GeoInfoCDMA implements NoProguard {
    private int networkId;
    private int systemId;
    private int basestationId;
    private int longitude;
    private int latitude;

    /**
     * Leaves every field at zero.
     */
    public GeoInfoCDMA() {
    }

    GeoInfoCDMA(int networkId, int systemId, int basestationId, int longitude, int latitude) {
        this.networkId = networkId;
        this.systemId = systemId;
        this.basestationId = basestationId;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public int getBasestationId() {
        return basestationId;
    }

    public int getLatitude() {
        return latitude;
    }

    public int getLongitude() {
        return longitude;
    }

    public int getNetworkId() {
        return networkId;
    }

    public int getSystemId() {
        return systemId;
    }

    public void setBasestationId(int basestationId) {
        this.basestationId = basestationId;
    }

    public void setLatitude(int latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(int longitude) {
        this.longitude = longitude;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public void setSystemId(int systemId) {
        this.systemId = systemId;
    }
}
