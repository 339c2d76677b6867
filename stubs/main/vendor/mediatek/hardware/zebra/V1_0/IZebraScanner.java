// Stand-in for the MediaTek Zebra scanner HAL service (vendor.mediatek.hardware.zebra@1.0).
// SDL_API_Open answers the camera id it opened. SDL_API_StartDecode reads the code
// in front of the window (standin.ScanTarget) and answers through the callback on the main
// thread: the bytes, or length 0 when there is nothing to read.
package vendor.mediatek.hardware.zebra.V1_0;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import standin.ScanTarget;

public class IZebraScanner {
    private static final IZebraScanner SERVICE = new IZebraScanner();
    private final Map<Integer, Integer> params = new HashMap<>();
    private IZebraScannerCallback callback;
    private boolean open;
    private boolean decoding;

    public static IZebraScanner getService(boolean retry) throws RemoteException {
        return SERVICE;
    }

    public int initNative() throws RemoteException { return 0; }

    public void deinitNative() throws RemoteException { }

    public int SDL_API_Open(int cameraId) throws RemoteException {
        open = true;
        return cameraId;
    }

    public void SDL_API_Close() throws RemoteException { open = false; decoding = false; }

    public void setCallback(IZebraScannerCallback callback) throws RemoteException { this.callback = callback; }

    public void SDL_API_SetNumParameter(int param, int value) throws RemoteException { params.put(param, value); }

    public void SDL_API_StartDecode() throws RemoteException {
        if (!open) throw new RemoteException("scanner not open");
        decoding = true;
        final String code = ScanTarget.take();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!decoding) return;
            decoding = false;
            BarCode barcode = new BarCode();
            if (code == null) {
                barcode.length = 0;
            } else {
                barcode.value = code.getBytes(StandardCharsets.UTF_8);
                barcode.length = barcode.value.length;
            }
            if (callback != null) callback.onDecodeComplete(barcode);
        });
    }

    public void SDL_API_StopDecode() throws RemoteException { decoding = false; }
}
