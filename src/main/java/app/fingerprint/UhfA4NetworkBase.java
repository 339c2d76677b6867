/*
 * setAddress must come before init; otherwise init returns false without connecting. init and free
 * are synchronized, so a connect and a teardown never interleave, and free leaves frameParser and
 * socket null, ready for another init.
 */
package app.fingerprint;

import android.content.Context;

import app.frame.FrameLink;

import com.rscja.deviceapi.entity.GpioInputState;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * An A4 board on the network: init connects to the board's address (setAddress) and runs a
 * frame link over the socket; input changes the board pushes go to callback.
 */
public abstract class UhfA4NetworkBase {
    public interface InputStateCallback {
        void inputStateCallback(List<GpioInputState> states);
    }

    public FrameLink frameParser;
    public InputStateCallback callback;
    private String host;
    private int port;
    private Socket socket;

    public void setAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setInputStateCallback(InputStateCallback callback) {
        this.callback = callback;
    }

    public synchronized boolean init(Context context) {
        if (host == null) {
            return false;
        }
        try {
            socket = new Socket();
            // A host that doesn't answer within 3000 ms throws a SocketTimeoutException, caught
            // below as an IOException.
            socket.connect(new InetSocketAddress(host, port), 3000);
            FrameLink link = new FrameLink();
            link.open(socket.getInputStream(), socket.getOutputStream());
            // Set only after open has started the reader, so a failed connect leaves frameParser
            // as it was.
            frameParser = link;
            return true;
        } catch (IOException e) {
            socket = null;
            return false;
        }
    }

    public synchronized boolean free() {
        if (frameParser != null) {
            // Closing the link stops its reader thread and closes the socket's output stream
            // before the socket itself is closed.
            frameParser.close();
            frameParser = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
        return true;
    }

    public abstract boolean isEnableBeep();
}
