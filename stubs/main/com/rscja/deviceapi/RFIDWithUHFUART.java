// Stand-in for Chainway's UHF device API: the UHF module built into the handheld, on its UART; it
// answers once init has run.
package com.rscja.deviceapi;

import com.rscja.deviceapi.interfaces.ConnectionStatus;

public class RFIDWithUHFUART extends RFIDWithUHFBase {
    private static RFIDWithUHFUART instance;

    public static synchronized RFIDWithUHFUART getInstance() {
        if (instance == null) {
            instance = new RFIDWithUHFUART();
        }
        return instance;
    }

    @Override
    protected boolean ready() {
        return initialized;
    }

    @Override
    public ConnectionStatus getConnectStatus() {
        return initialized ? ConnectionStatus.CONNECTED : ConnectionStatus.DISCONNECTED;
    }
}
