package usb.reader;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * Sets up the USB-serial bridge of a USB reader (CDC ACM): 115200 baud, 8 data bits, no
 * parity, 1 stop bit, DTR and RTS on.
 */
public class SerialPortConfigurer {
    public static final int BAUD_RATE = 115200;
    private static final int REQUEST_TYPE = 0x21; // class request to the interface
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;

    private final UsbDeviceConnection connection;

    public SerialPortConfigurer(UsbDeviceConnection connection) {
        this.connection = connection;
    }

    public void configureSerialPort() throws IOException {
        byte[] lineCoding = {
                (byte) BAUD_RATE, (byte) (BAUD_RATE >> 8), (byte) (BAUD_RATE >> 16), (byte) (BAUD_RATE >> 24),
                0, 0, 8};
        if (connection.controlTransfer(REQUEST_TYPE, SET_LINE_CODING, 0, 0, lineCoding, lineCoding.length, 1000) < 0
                || connection.controlTransfer(REQUEST_TYPE, SET_CONTROL_LINE_STATE, 0x03, 0, null, 0, 1000) < 0) {
            throw new IOException("serial set-up refused");
        }
    }
}
