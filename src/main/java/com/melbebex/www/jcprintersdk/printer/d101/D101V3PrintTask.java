/*
 * Singleton print task for the D101 on the V3 protocol that overrides three image-sizing hooks: a
 * scale factor of 8, a limit of 192 dots and an equal trim on both sides.
 */
package com.melbebex.www.jcprintersdk.printer.d101;

import com.melbebex.www.jcprintersdk.printer.printtask.ProtocolV3PrinterTask;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;

public class D101V3PrintTask extends ProtocolV3PrinterTask {

    protected static final String TAG= "D101V3PrintTask";

    private static D101V3PrintTask d101V3PrintTask;

    /**
     * The task is created lazily on first use, and the second null check inside the lock stops two
     * racing threads from each creating one.
     */
    public static D101V3PrintTask getInstance(){
        if(d101V3PrintTask==null){
            synchronized (D101V3PrintTask.class){
                if(d101V3PrintTask==null){
                    d101V3PrintTask =new D101V3PrintTask();

                }
            }
        }
        return d101V3PrintTask;
    }

    @Override
    public float getPrinterMultiple() {
        return 800f / 100f;
    }

    @Override
    public int getPointLimit() {
        return 192;
    }

    @Override
    public int[] getImageCropData(int startIndex, int endIndex, double realityMinFlex, double realityMaxFlex) {
        int cut = (int) BitmapFileUtils.getTrimming(endIndex,
                (int) realityMinFlex, (int) realityMaxFlex,
                BitmapFileUtils.CUTTING_POSITION_BOTH_SIDES,getPointLimit());
        if (cut > 0) {
            // The same cut goes at indices 1 and 3, so both sides are trimmed by the same amount.
            // A zero or negative result from getTrimming means no trim.
            return new int[]{0, cut, 0, cut};
        } else {
            return new int[]{0, 0, 0, 0};
        }
    }
}
