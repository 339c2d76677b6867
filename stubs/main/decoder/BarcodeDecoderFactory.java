// Stand-in for Chainway's keyboard-helper scan service settings (BarcodeUtility): the system scan
// service that reads the scan engine and hands the code to apps, here by broadcast. It keeps the
// settings it is given; startScan reads the code in front of the window (standin.ScanTarget) and,
// in output mode 2 (broadcast), broadcasts it on the configured action with the configured extra
// ("dataBytes", "SCAN_STATE", "DecodeTime" alongside), after prefix, suffix, trims and filter.
// With nothing to read it broadcasts SCAN_STATE "fail" when failure broadcasts are on.
package decoder;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;

import standin.ScanTarget;

public final class BarcodeDecoderFactory {

    public enum Type { BARCODE_2D }

    private static final BarcodeDecoderFactory INSTANCE = new BarcodeDecoderFactory();

    private String action = "com.scanner.broadcast";
    private String extra = "data";
    private boolean open;
    private boolean failureBroadcast;
    private boolean releaseScan = true;
    private boolean successSound = true;
    private boolean failureSound;
    private boolean vibrate;
    private boolean enter;
    private boolean tab;
    private boolean continuous;
    private int outputMode;
    private int encoding;
    private int trimLeft;
    private int trimRight;
    private String prefix = "";
    private String suffix = "";
    private String filter = "";

    public static BarcodeDecoderFactory getInstance() {
        return INSTANCE;
    }

    public void setScanResultBroadcast(Context context, String action, String extra) {
        this.action = action;
        this.extra = extra;
    }

    public void open(Context context, Type type) { open = true; }

    public void close(Context context, Type type) { open = false; }

    public void setScanFailureBroadcast(Context context, boolean on) { failureBroadcast = on; }

    public void setReleaseScan(Context context, boolean on) { releaseScan = on; }

    public void enablePlaySuccessSound(Context context, boolean on) { successSound = on; }

    public void enablePlayFailureSound(Context context, boolean on) { failureSound = on; }

    public void enableVibrate(Context context, boolean on) { vibrate = on; }

    public void enableEnter(Context context, boolean on) { enter = on; }

    public void enableTAB(Context context, boolean on) { tab = on; }

    public void enableContinuousScan(Context context, boolean on) { continuous = on; }

    public void setOutputMode(Context context, int mode) { outputMode = mode; }

    public void setBarcodeEncodingFormat(Context context, int format) { encoding = format; }

    public void interceptTrimLeft(Context context, int n) { trimLeft = n; }

    public void interceptTrimRight(Context context, int n) { trimRight = n; }

    public void setPrefix(Context context, String prefix) { this.prefix = prefix; }

    public void setSuffix(Context context, String suffix) { this.suffix = suffix; }

    public void filterCharacter(Context context, String chars) { filter = chars; }

    public void startScan(Context context, Type type) {
        if (!open || context == null || outputMode != 2) return;
        long start = System.currentTimeMillis();
        String code = ScanTarget.take();
        Intent intent = new Intent(action);
        if (code != null) {
            String data = code.substring(Math.min(trimLeft, code.length()));
            data = data.substring(0, Math.max(0, data.length() - trimRight));
            for (char c : filter.toCharArray()) data = data.replace(String.valueOf(c), "");
            data = prefix + data + suffix + (enter ? "\n" : "") + (tab ? "\t" : "");
            intent.putExtra(extra, data);
            intent.putExtra("dataBytes", data.getBytes(StandardCharsets.UTF_8));
            intent.putExtra("SCAN_STATE", "ok");
        } else if (failureBroadcast) {
            intent.putExtra("SCAN_STATE", "fail");
        } else {
            return;
        }
        intent.putExtra("DecodeTime", (int) (System.currentTimeMillis() - start));
        context.sendBroadcast(intent);
    }

    public void stopScan(Context context, Type type) {
    }
}
