package config;

import android.os.Build;

import java.util.Locale;

/**
 * Where this terminal's modules sit: the device id the vendor API is addressed with, the UART
 * the fingerprint module is wired to (path and baud rate), the module's name, and the board's
 * platform and model. Fixed per build, read by the fingerprint drivers and the UHF boards.
 */
public class DeviceSettings {
    /** The board model whose opto-coupler inputs sit at the soc.0 / soc sysfs paths (UhfA8Reader). */
    public static final String EXPECTED_MODEL = "A8";

    private static DeviceSettings instance;

    private final int deviceId;
    private final String port;
    private final int baudrate;
    private final String moduleName;

    public DeviceSettings(int deviceId, String port, int baudrate, String moduleName) {
        this.deviceId = deviceId;
        this.port = port;
        this.baudrate = baudrate;
        this.moduleName = moduleName;
    }

    public static synchronized DeviceSettings getInstance() {
        if (instance == null) {
            instance = new DeviceSettings(0, "/dev/ttyMT1", 115200, "MSO1300");
        }
        return instance;
    }

    /** Board platform as its maker names it, e.g. "rockchip" (chooses the GPIO driver). */
    public static String getPlatform() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public int getDeviceId() {
        return deviceId;
    }

    /** UART device path of the fingerprint module. */
    public String getPort() {
        return port;
    }

    public int getBaudrate() {
        return baudrate;
    }

    public String getModuleName() {
        return moduleName;
    }
}
