/*
 * Abstract transport that adds a key-event callback and a synchronous send-then-read exchange to
 * UsbTransport.
 */
package usb.reader;

import com.rscja.deviceapi.interfaces.KeyEventCallback;

public abstract class KeyUsbTransport extends UsbTransport {
    public abstract void setKeyCallback(KeyEventCallback cb);

    public abstract byte[] sendAndReceive(byte[] frame, boolean cleanBeforeSend);
}
