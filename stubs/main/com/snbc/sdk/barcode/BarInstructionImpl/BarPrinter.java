// Stand-in for SNBC's label printer (com.snbc.sdk): built on a BluetoothConnect, it turns the
// label calls into BPLZ (ZPL-style) commands written to the connection, and keeps the printed
// labels' sizes in printedLabels.
package com.snbc.sdk.barcode.BarInstructionImpl;

import android.graphics.Bitmap;

import com.snbc.sdk.barcode.IBarInstruction.ILabelConfig;
import com.snbc.sdk.barcode.IBarInstruction.ILabelControl;
import com.snbc.sdk.barcode.IBarInstruction.ILabelEdit;
import com.snbc.sdk.barcode.IBarInstruction.ILabelQuery;
import com.snbc.sdk.barcode.enumeration.InstructionType;
import com.snbc.sdk.barcode.enumeration.PaperMode;
import com.snbc.sdk.barcode.enumeration.PrintMethod;
import com.snbc.sdk.barcode.enumeration.PrinterDirection;
import com.snbc.sdk.connect.connectImpl.BluetoothConnect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BarPrinter {

    public final List<int[]> printedLabels = Collections.synchronizedList(new ArrayList<>());
    private final BluetoothConnect connect;
    private int labelWidth;
    private int labelHeight;

    private BarPrinter(BluetoothConnect connect) {
        this.connect = connect;
    }

    public static class BarPrinterBuilder {
        private BluetoothConnect connect;

        public void buildDeviceConnenct(BluetoothConnect connect) {
            this.connect = connect;
        }

        /**
         * The type is ignored: commands are always written in the ZPL-style form below.
         */
        public void buildInstruction(InstructionType type) {
        }

        public BarPrinter getBarPrinter() {
            return new BarPrinter(connect);
        }
    }

    public ILabelEdit labelEdit() {
        return new ILabelEdit() {
            @Override
            public void setLabelSize(int width, int height) throws Exception {
                labelWidth = width;
                labelHeight = height;
                connect.write("^XA^PW" + width + "^LL" + height + "^XZ\r\n");
            }

            @Override
            public void printImage(int x, int y, Bitmap bitmap) throws Exception {
                // Only the bitmap's size is sent; a ZPL ^GFA field would carry byte counts and the
                // pixel data.
                connect.write("^XA^FO" + x + "," + y + "^GFA," + bitmap.getWidth() + "x" + bitmap.getHeight() + "^FS^XZ\r\n");
            }
        };
    }

    public ILabelConfig labelConfig() {
        return new ILabelConfig() {
            @Override
            public void setPrintDirection(PrinterDirection direction) throws Exception {
                connect.write(direction == PrinterDirection.Normal ? "^XA^PON^XZ\r\n" : "^XA^POI^XZ\r\n");
            }

            @Override
            public void setPrintDensity(int density) throws java.io.IOException {
                connect.write("~SD" + density + "\r\n");
            }

            @Override
            public void setPaperMode(PaperMode mode) throws Exception {
                connect.write(mode == PaperMode.WebSensing ? "^XA^MNW^XZ\r\n" : mode == PaperMode.MarkSensing ? "^XA^MNM^XZ\r\n" : "^XA^MNN^XZ\r\n");
            }
        };
    }

    public ILabelQuery labelQuery() {
        // Always DirectThermal; nothing is asked of the printer.
        return () -> PrintMethod.DirectThermal;
    }

    public ILabelControl labelControl() {
        return new ILabelControl() {
            @Override
            public void startCountAutoReturn() {
            }

            @Override
            public void print(int copies, int pages) throws Exception {
                // The pages argument is ignored; one size entry is kept per copy.
                connect.write("^XA^PQ" + copies + "^XZ\r\n");
                for (int i = 0; i < copies; i++) {
                    printedLabels.add(new int[]{labelWidth, labelHeight});
                }
            }

            @Override
            public void cancelPrint() throws Exception {
                connect.write("~JA\r\n");
            }
        };
    }
}
