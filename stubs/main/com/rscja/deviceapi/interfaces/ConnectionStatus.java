// Stand-in for Chainway's UHF device API: the link state of a Bluetooth reader.
package com.rscja.deviceapi.interfaces;

public enum ConnectionStatus {
    CONNECTED,
    CONNECTING,
    DISCONNECTED
}
