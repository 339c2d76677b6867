// Stand-in for an A4 UHF board on the network: an A4Board behind a TCP port on 127.0.0.1,
// answering each command frame a client sends and pushing input changes to it.
package standin.uhf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class A4NetworkBoard extends Thread {
    public final A4Board board;
    private final ServerSocket server;

    public A4NetworkBoard(A4Board board) throws IOException {
        this.board = board;
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        setDaemon(true);
        start();
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void run() {
        try {
            while (true) {
                Socket s = server.accept();
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                board.setPushTarget(out);
                byte[] buf = new byte[256];
                int n;
                while ((n = in.read(buf)) > 0) {
                    byte[] reply = board.answer(Arrays.copyOf(buf, n));
                    if (reply != null) {
                        synchronized (board) {
                            out.write(reply);
                            out.flush();
                        }
                    }
                }
                board.setPushTarget(null);
            }
        } catch (IOException ignored) {
            // server closed
        }
    }

    public void close() throws IOException {
        server.close();
    }
}
