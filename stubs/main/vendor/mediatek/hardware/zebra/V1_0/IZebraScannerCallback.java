// Stand-in for the MediaTek Zebra scanner HAL (vendor.mediatek.hardware.zebra@1.0): result callback.
package vendor.mediatek.hardware.zebra.V1_0;

public interface IZebraScannerCallback {
    void onDecoding(BarCode barcode);

    void onDecodeComplete(BarCode barcode);

    abstract class Stub implements IZebraScannerCallback {
    }
}
