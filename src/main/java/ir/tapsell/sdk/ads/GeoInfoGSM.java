package ir.tapsell.sdk.ads;

import ir.tapsell.sdk.NoProguard;

/**
 * One GSM cell as reported by CellIdentityGsm. arfcn and bsic are null where they can't be read.
 */
class GeoInfoGSM implements NoProguard {
    private int mcc;
    private int mnc;
    private int lac;
    private int cid;
    private Integer arfcn;
    private Integer bsic;

    GeoInfoGSM(int mcc, int mnc, int lac, int cid, Integer arfcn, Integer bsic) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cid = cid;
        this.arfcn = arfcn;
        this.bsic = bsic;
    }
}
