/*
 * Polls MultiSimDeviceInfo for one slot's cell location, as GSM or CDMA. If the first reading is
 * missing or incomplete, it retries once after a one-second pause. A negative slot skips the loop
 * and returns null. Both methods are static, and the instance fields set by the constructor are
 * not read by them.
 */
package com.lenovo.lsf.deviceinfo;

import android.content.Context;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

public final class DeviceSimInfo {

    private final String tag = "DeviceSimInfo";

    private Context context = null;

    private String defaultLac = "0000000";
    private String defaultCid = "0000000";
    private String defaultNumber = "00000000000";

    public DeviceSimInfo(Context context) {
        this.context = context;
    }

    /**
     * 获取GSM小区位置
     * 
     * @param context
     *            上下文
     */
    public static GsmCellLocation getGsmCellLocation(Context context, int simId) {
        GsmCellLocation gsmCellLocation = null;
        // At most two attempts: i=0 sleeps 0 ms and i=1 sleeps 1000 ms, and an interrupt just
        // skips the wait. The last reading is returned even if it is still incomplete.
        for (int i = 0; i < 2 && simId >= 0; i++) {
            try {
                Thread.sleep(i * 1000);
            } catch (InterruptedException e) {
            }

            MultiSimDeviceInfo multiSimDeviceInfo = MultiSimDeviceInfo.getInstance(context);
            // Callers must use this only for a GSM slot, since a CDMA location makes this cast
            // throw ClassCastException.
            gsmCellLocation = (GsmCellLocation)multiSimDeviceInfo.getCellLocation(simId);

            Log.i("DeviceSimInfo", "getGsmCellLocation: i=" + i
                    + ", location=" + gsmCellLocation);
            // A cell ID or LAC of -1 means unknown, so the reading counts as a miss and the loop
            // tries again.
            if (gsmCellLocation != null && gsmCellLocation.getCid() != -1
                    && gsmCellLocation.getLac() != -1) {
                break;
            }
        }

        return gsmCellLocation;
    }

    public static CdmaCellLocation getCdmaCellLocation(Context context, int simId) {
        CdmaCellLocation cdmaCellLocation = null;
        for (int i = 0; i < 2 && simId >= 0; i++) {
            try {
                Thread.sleep(i * 1000);
            } catch (InterruptedException e) {
            }

            MultiSimDeviceInfo multiSimDeviceInfo = MultiSimDeviceInfo.getInstance(context);
            cdmaCellLocation = (CdmaCellLocation)multiSimDeviceInfo.getCellLocation(simId);

            Log.i("DeviceSimInfo", "getCdmaCellLocation: i=" + i
                    + ", location=" + cdmaCellLocation);
            // A reading is complete only when the base station, network and system IDs are not -1
            // and the latitude and longitude are not Integer.MAX_VALUE.
            if (cdmaCellLocation != null && cdmaCellLocation.getBaseStationId() != -1
                    && cdmaCellLocation.getNetworkId() != -1
                    && cdmaCellLocation.getSystemId() != -1
                    && cdmaCellLocation.getBaseStationLatitude() != Integer.MAX_VALUE
                    && cdmaCellLocation.getBaseStationLongitude() != Integer.MAX_VALUE) {
                break;
            }
        }

        return cdmaCellLocation;
    }

}
