package ir.tapsell.sdk.ads;

import ir.tapsell.sdk.NoProguard;

/**
 * One neighbouring cell as reported by NeighboringCellInfo.
 */
class CellInfo implements NoProguard {
    private int cid;
    private int lac;
    private int psc;
    private int rssi;
    private int networkType;

    CellInfo(int cid, int lac, int psc, int rssi, int networkType) {
        this.cid = cid;
        this.lac = lac;
        this.psc = psc;
        this.rssi = rssi;
        this.networkType = networkType;
    }
}
