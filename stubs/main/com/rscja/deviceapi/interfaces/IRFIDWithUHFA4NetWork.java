// Stand-in for Chainway's device API: an A4 board's GPIO reached over the network.
package com.rscja.deviceapi.interfaces;

import android.content.Context;

public interface IRFIDWithUHFA4NetWork extends IRFIDWithUHFA4 {
    boolean init(Context context);

    boolean free();

    boolean isEnableBeep();
}
