package decoder;

import android.content.Context;

import com.rscja.deviceapi.entity.BarcodeEntity;

/**
 * Base of every 2D scan-engine decoder (barcode/*, app/zebra): open, scan, result to the decode
 * callback, close. The open flag is kept here for the decoders that set it.
 */
public abstract class BarcodeDecoder {

    private volatile boolean open = false;

    public abstract boolean open(Context context);

    public abstract void close();

    public abstract boolean startScan();

    public abstract void stopScan();

    public abstract void setDecodeCallback(DecodeCallback2 callback);

    public boolean isOpen() {
        return open;
    }

    protected void setOpen(boolean open) {
        this.open = open;
    }

    /** Receives each scan result: resultCode 1 with the data, or a failure/timeout/cancel code. */
    public interface DecodeCallback2 {
        void onDecodeComplete(BarcodeEntity entity);
    }

    /** Receives the image of the last decode (null when there is none). */
    public interface ImageCallback {
        void onImage(byte[] data);
    }
}
