// Stand-in for Chainway's UHF device API: what every UHF reader offers.
package com.rscja.deviceapi.interfaces;

import android.content.Context;
import com.rscja.deviceapi.entity.UHFTAGInfo;

public interface IUHF {
    boolean init(Context context);

    boolean startInventoryTag();

    boolean stopInventory();

    boolean isWorking();

    UHFTAGInfo readTagFromBuffer();

    UHFTAGInfo inventorySingleTag();

    boolean startLocation(Context context, String label, int bank, int ptr, IUHFLocationCallback callback);

    boolean stopLocation();

    int getPower();

    boolean setPower(int power);

    boolean writeDataToEpc(String accessPwd, String data);

    ConnectionStatus getConnectStatus();

    /** Only tags whose bank (1 EPC, 2 TID, 3 USER) holds data (hex, cnt bits) at bit ptr are read; cnt 0 clears it. Readers without filtering answer false. */
    default boolean setFilter(int bank, int ptr, int cnt, String data) {
        return false;
    }
}
