package ir.tapsell.sdk.ads;

import ir.tapsell.sdk.NoProguard;

/**
 * One LTE cell as reported by CellIdentityLte. earfcn is null where it can't be read.
 */
class GeoInfoLte implements NoProguard {
    private int mcc;
    private int mnc;
    private int ci;
    private int pci;
    private int tac;
    private Integer earfcn;

    GeoInfoLte(int mcc, int mnc, int ci, int pci, int tac, Integer earfcn) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.ci = ci;
        this.pci = pci;
        this.tac = tac;
        this.earfcn = earfcn;
    }
}
