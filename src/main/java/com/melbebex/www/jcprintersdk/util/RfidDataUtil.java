package com.melbebex.www.jcprintersdk.util;

import com.melbebex.www.jcprintersdk.data.DataCheck;

import java.util.HashMap;

/**
 * The RFID parameter map given when the printer is not asked: every field at its failure value.
 */
public class RfidDataUtil {

    /**
     * @param unknown true when the printer's RFID support is not known (state -1), false when the
     *                printer has no RFID reader (state -3, not supported)
     */
    public static HashMap<String, Object> getDefaultRfidParam(boolean unknown) {
        HashMap<String, Object> map = new HashMap<>();
        DataCheck.setFailData(map);
        map.put("RfidDefaultState", unknown ? -1 : -3);
        return map;
    }
}
