// Stand-in wiring for label printers on Robolectric's Bluetooth shadows: a BluetoothDevice shadow
// whose insecure RFCOMM socket (the SDK's SPP connection) is joined to the LabelPrinter at that
// address, through ShadowBluetoothSocket's streams; a printer not bonded yet is paired first, as
// the system does on a connect. Registered in robolectric.properties.
package com.ixlebex.fixed_assets.printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

@Implements(BluetoothDevice.class)
public class ShadowPrinterDevice extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        LabelPrinter printer = Printers.at(device.getAddress());
        if (printer == null || printer.gone) {
            shadow.setConnectException(new IOException("no printer in range at " + device.getAddress()));
            return socket;
        }
        Printers.pairIfNeeded(device.getAddress());
        PrinterLink.Input input = new PrinterLink.Input(printer);
        shadow.setOutputStream(new PrinterLink.Output(printer, input));
        try {
            Field field = ShadowBluetoothSocket.class.getDeclaredField("inputStream");
            field.setAccessible(true);
            field.set(shadow, input);
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
        return socket;
    }
}
