// Stand-in for SNBC's Bluetooth connection (com.snbc.sdk): it connects to a printer the adapter
// knows and keeps every command written to it; nothing comes back (read gives 0 bytes).
package com.snbc.sdk.connect.connectImpl;

import android.bluetooth.BluetoothAdapter;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BluetoothConnect {

    public final List<String> written = Collections.synchronizedList(new ArrayList<>());
    private final BluetoothAdapter adapter;
    private final String address;
    private Charset charset = Charset.defaultCharset();
    private boolean connected;
    private int timeout;

    public BluetoothConnect(BluetoothAdapter adapter, String address) {
        this.adapter = adapter;
        this.address = address;
    }

    public void DecodeType(String charsetName) {
        charset = Charset.forName(charsetName);
    }

    public void connect() throws IOException {
        // No socket is opened; only the adapter state and the address format are checked.
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)) {
            throw new IOException("cannot connect " + address);
        }
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setTimeout(int timeout) {
        // The timeout is stored, but nothing here uses it.
        this.timeout = timeout;
    }

    public void write(String command) throws IOException {
        if (!connected) {
            throw new IOException("not connected");
        }
        written.add(new String(command.getBytes(charset), charset));
    }

    public int read(byte[] buffer) throws IOException {
        if (!connected) {
            throw new IOException("not connected");
        }
        return 0;
    }

    public void readCleanBuffer() {
    }
}
