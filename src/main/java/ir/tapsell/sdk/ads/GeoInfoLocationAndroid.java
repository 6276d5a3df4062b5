/*
 * Carries one location fix plus an optional reverse-geocoded address, which GeoInfo fills through
 * the setters from an android.location.Location. Every numeric field is boxed, so a value never
 * set stays null instead of reading as zero, and a missing reading can be told apart from a real
 * zero. Only setProvider transforms its input.
 */
package ir.tapsell.sdk.ads;

import ir.tapsell.sdk.NoProguard;

class GeoInfoLocationAndroid implements NoProguard {
    private Long recordTime;
    private String provider;
    private Long elapsedRealtimeNanos;
    private Double latitude;
    private Double longitude;
    private Double altitude;
    private Float speed;
    private Float bearing;
    private Float accuracy;
    private GeoInfoAddress address;

    /**
     * Provider and address are left at the default null as well, so a fresh instance has every
     * field null. GeoInfo uses such an instance as its placeholder until a fix is stored.
     */
    GeoInfoLocationAndroid() {
        this.recordTime = null;
        this.elapsedRealtimeNanos = null;
        this.latitude = null;
        this.longitude = null;
        this.altitude = null;
        this.speed = null;
        this.bearing = null;
        this.accuracy = null;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public GeoInfoAddress getAddress() {
        return address;
    }

    public Double getAltitude() {
        return altitude;
    }

    public Float getBearing() {
        return bearing;
    }

    public Long getElapsedRealtimeNanos() {
        return elapsedRealtimeNanos;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getProvider() {
        return provider;
    }

    public Long getRecordTime() {
        return recordTime;
    }

    public Float getSpeed() {
        return speed;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public void setAddress(GeoInfoAddress address) {
        this.address = address;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public void setBearing(Float bearing) {
        this.bearing = bearing;
    }

    public void setElapsedRealtimeNanos(Long elapsedRealtimeNanos) {
        this.elapsedRealtimeNanos = elapsedRealtimeNanos;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Stores the provider name after passing it through AdUtils.toLowerCaseUs, not as given.
     */
    public void setProvider(String provider) {
        this.provider = AdUtils.toLowerCaseUs(provider);
    }

    public void setRecordTime(Long recordTime) {
        this.recordTime = recordTime;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }
}
