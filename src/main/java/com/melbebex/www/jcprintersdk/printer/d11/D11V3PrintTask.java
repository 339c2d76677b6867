/*
 * D11 print task on the V3 protocol, shared as a lazily created singleton. It supplies a 96-point
 * limit, a print multiple of 8 and symmetric image trimming.
 */
package com.melbebex.www.jcprintersdk.printer.d11;

import com.melbebex.www.jcprintersdk.printer.printtask.ProtocolV3PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

public class D11V3PrintTask extends ProtocolV3PrinterTask {

    protected static final String TAG = "D11V3PrintTask";

    private static volatile D11V3PrintTask d101V3PrintTask;

    /**
     * Double-checked locking on a volatile field, so every caller gets the same instance.
     */
    public static D11V3PrintTask getInstance() {
        if (null == d101V3PrintTask) {
            synchronized (D11V3PrintTask.class) {
                if (null == d101V3PrintTask) {
                    d101V3PrintTask = new D11V3PrintTask();
                }
            }
        }
        return d101V3PrintTask;
    }


    @Override
    public int getPointLimit() {
        return 96;
    }

    @Override
    public int[] getImageCropData(int position, int offset, double printWidth, double printHeight) {
        int out;
        // The trim comes from the offset and the truncated width and height, cut on both sides. A
        // positive trim fills the second and fourth entries; otherwise all four entries are zero.
        if ((out = BitmapFileUtils.getTrimming(offset, (int) printWidth, (int) printHeight,
                BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES, getPointLimit())) > 0) {
            return new int[]{0, out, 0, out};
        }
        return new int[]{0, 0, 0, 0};
    }

    @Override
    public float getPrinterMultiple() {
        return 8f;
    }
}
