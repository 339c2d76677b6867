package device;

import android.os.Build;
import android.os.SystemProperties;

/**
 * The device and its scan engine. Manufacturer and model are the build's; the scan engine
 * (e.g. "SE4750") and its type (e.g. "DP") come from the system properties below.
 */
public final class DeviceInfo {

    public static final String SCAN_ENGINE_PROPERTY = "persist.scan.engine";
    public static final String SCAN_ENGINE_TYPE_PROPERTY = "persist.scan.engine.type";

    private DeviceInfo() {
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getScanEngine() {
        return SystemProperties.get(SCAN_ENGINE_PROPERTY, "");
    }

    public static String getScanEngineType() {
        return SystemProperties.get(SCAN_ENGINE_TYPE_PROPERTY, "");
    }
}
