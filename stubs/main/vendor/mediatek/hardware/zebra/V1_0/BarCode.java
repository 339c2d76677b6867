// Stand-in for the MediaTek Zebra scanner HAL (vendor.mediatek.hardware.zebra@1.0): one decode
// result; length = byte count, or a status (0 none, -1 cancelled, -4 timeout).
package vendor.mediatek.hardware.zebra.V1_0;

public class BarCode {
    public int length;
    public byte[] value = new byte[0];
    public int symbology;

    @Override
    public String toString() {
        return "BarCode{length=" + length + ", symbology=" + symbology + "}";
    }
}
