package ir.tapsell.sdk.ads;

import ir.tapsell.sdk.NoProguard;

/**
 * One WCDMA cell as reported by CellIdentityWcdma. uarfcn is null where it can't be read.
 */
class GeoInfoWcdma implements NoProguard {
    private int mcc;
    private int mnc;
    private int lac;
    private int cid;
    private int psc;
    private Integer uarfcn;

    GeoInfoWcdma(int mcc, int mnc, int lac, int cid, int psc, Integer uarfcn) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cid = cid;
        this.psc = psc;
        this.uarfcn = uarfcn;
    }
}
