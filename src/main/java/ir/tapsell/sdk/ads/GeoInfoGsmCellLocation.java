package ir.tapsell.sdk.ads;

import ir.tapsell.sdk.NoProguard;

/**
 * The serving GSM cell. The no-argument form is GeoInfo's placeholder, with every field null.
 */
class GeoInfoGsmCellLocation implements NoProguard {
    private Integer lac;
    private Integer cid;
    private Integer psc;

    GeoInfoGsmCellLocation() {
    }

    GeoInfoGsmCellLocation(int lac, int cid, int psc) {
        this.lac = lac;
        this.cid = cid;
        this.psc = psc;
    }
}
