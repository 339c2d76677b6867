// Stand-in for Chainway's device API: routing of the fingerprint module between UART and USB.
package com.rscja.deviceapi.interfaces;

public interface IUsbFingerprint {
    void FingerprintSwitchUart();

    void FingerprintSwitchUsb();

    void UsbToHost();

    void UsbToFingerprint();
}
