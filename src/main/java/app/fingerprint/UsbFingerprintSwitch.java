/*
 * Singleton that forwards each IUsbFingerprint switch call to DeviceAPI.a(). It passes the device
 * id, which is read from DeviceSettings afresh on every call.
 */
package app.fingerprint;

import com.rscja.deviceapi.interfaces.IUsbFingerprint;
import com.rscja.team.qcom.deviceapi.DeviceAPI;

import config.DeviceSettings;

public class UsbFingerprintSwitch implements IUsbFingerprint {
    public static UsbFingerprintSwitch instance;

    /**
     * Creates the shared instance on first use. Later calls return that same object.
     */
    public static synchronized UsbFingerprintSwitch getInstance() {
        if (instance == null) {
            synchronized (UsbFingerprintSwitch.class) {
                if (instance == null) {
                    instance = new UsbFingerprintSwitch();
                }
            }
        }
        return instance;
    }

    @Override
    public void FingerprintSwitchUart() {
        DeviceAPI.a().FingerprintSwitchUart(DeviceSettings.getInstance().getDeviceId());
    }

    @Override
    public void FingerprintSwitchUsb() {

        DeviceAPI.a().FingerprintSwitchUsb(DeviceSettings.getInstance().getDeviceId());
    }

    @Override
    public void UsbToHost() {

        DeviceAPI.a().UsbToHost(DeviceSettings.getInstance().getDeviceId());
    }

    @Override
    public void UsbToFingerprint() {
        DeviceAPI.a().UsbToFingerprint(DeviceSettings.getInstance().getDeviceId());
    }
}
