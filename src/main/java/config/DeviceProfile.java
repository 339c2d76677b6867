package config;

/**
 * How this terminal powers and reaches its UHF module: the device code, the IO control path and
 * the values written there to power it on/off, or broadcast mode; the module's serial port.
 */
public class DeviceProfile {
    private static DeviceProfile instance;

    private String deviceCode;
    private byte[] powerOnIo = new byte[0];
    private byte[] powerOffIo = new byte[0];
    private String ioPath;
    private String serialPort;
    private boolean broadcastMode;

    public static synchronized DeviceProfile getInstance() {
        if (instance == null) {
            instance = new DeviceProfile();
        }
        return instance;
    }

    public String getDeviceCode() { return deviceCode; }

    public void setDeviceCode(String deviceCode) { this.deviceCode = deviceCode; }

    public byte[] getPowerOnIo() { return powerOnIo; }

    public void setPowerOnIo(byte[] powerOnIo) { this.powerOnIo = powerOnIo; }

    public byte[] getPowerOffIo() { return powerOffIo; }

    public void setPowerOffIo(byte[] powerOffIo) { this.powerOffIo = powerOffIo; }

    public String getIoPath() { return ioPath; }

    public void setIoPath(String ioPath) { this.ioPath = ioPath; }

    public String getSerialPort() { return serialPort; }

    public void setSerialPort(String serialPort) { this.serialPort = serialPort; }

    public boolean isBroadcastMode() { return broadcastMode; }

    public void setBroadcastMode(boolean broadcastMode) { this.broadcastMode = broadcastMode; }
}
