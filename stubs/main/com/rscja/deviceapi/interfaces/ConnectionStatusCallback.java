// Stand-in for Chainway's UHF device API: told each link state change of a Bluetooth reader.
package com.rscja.deviceapi.interfaces;

public interface ConnectionStatusCallback {
    void getStatus(ConnectionStatus status, Object device);
}
