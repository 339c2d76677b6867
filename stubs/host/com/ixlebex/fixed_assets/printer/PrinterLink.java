// Stand-in for the Bluetooth SPP link to a LabelPrinter: the two streams of the socket
// (ShadowBluetoothSocket's input and output). What the app writes goes to the printer, and the
// printer's answer is readable at once; answers it sends on its own arrive when due.
package com.ixlebex.fixed_assets.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.util.ArrayDeque;

final class PrinterLink {

    static final class Input extends InputStream {
        private final LabelPrinter printer;
        private final ArrayDeque<Byte> bytes = new ArrayDeque<>();

        Input(LabelPrinter printer) {
            this.printer = printer;
        }

        synchronized void append(byte[] data) {
            for (byte b : data) {
                bytes.add(b);
            }
        }

        @Override
        public synchronized int available() {
            for (byte[] due = printer.nextDeferred(); due != null; due = printer.nextDeferred()) {
                append(due);
            }
            return bytes.size();
        }

        @Override
        public synchronized int read() throws IOException {
            if (available() == 0) {
                if (printer.gone) {
                    throw new IOException("printer gone");
                }
                return -1;
            }
            return bytes.poll() & 0xFF;
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            int n = Math.min(len, available());
            if (n == 0) {
                return read() ;
            }
            for (int i = 0; i < n; i++) {
                b[off + i] = bytes.poll();
            }
            return n;
        }
    }

    /** A PipedOutputStream only in type (ShadowBluetoothSocket.setOutputStream takes one). */
    static final class Output extends PipedOutputStream {
        private final LabelPrinter printer;
        private final Input input;

        Output(LabelPrinter printer, Input input) {
            this.printer = printer;
            this.input = input;
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            if (printer.gone) {
                throw new IOException("printer gone");
            }
            byte[] data = new byte[len];
            System.arraycopy(b, off, data, 0, len);
            input.append(printer.receive(data));
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }

    private PrinterLink() {
    }
}
