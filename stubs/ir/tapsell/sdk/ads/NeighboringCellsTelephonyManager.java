/*
 * Stand-in for the radio's neighbouring cells. On SDK 35 Robolectric's TelephonyManager answers
 * getNeighboringCellInfo() with null, so GeoInfo records no neighbouring cells; this shadow answers
 * it from the list that a test sets. Use it with @Config(shadows = ...).
 */
package ir.tapsell.sdk.ads;

import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.List;

@Implements(TelephonyManager.class)
public class NeighboringCellsTelephonyManager extends ShadowTelephonyManager {

    private List<NeighboringCellInfo> neighboringCellInfo;

    public void setNeighboringCellInfo(List<NeighboringCellInfo> neighboringCellInfo) {
        this.neighboringCellInfo = neighboringCellInfo;
    }

    @Implementation
    protected List<NeighboringCellInfo> getNeighboringCellInfo() {
        return neighboringCellInfo;
    }
}
