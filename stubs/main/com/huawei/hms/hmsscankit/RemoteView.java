// Stand-in for HMS Scan Kit's live camera scan view. While resumed and not paused it looks at
// what lies in front of the camera (standin.ScanTarget, the launcher's `scan CODE`) every 200 ms
// and reports a read code through the result callback; the torch is offered once the view runs.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

import standin.ScanTarget;

public class RemoteView extends FrameLayout {

    public interface OnResultCallback {
        void onResult(HmsScan[] result);
    }

    public interface OnLightVisibleCallBack {
        void onVisibleChanged(boolean visible);
    }

    /**
     * Box and format are kept but never read, so this stub accepts any code anywhere, while Scan
     * Kit limits scanning to that area and those types.
     */
    private final Rect boundingBox;
    private final int format;
    private OnResultCallback resultCallback;
    private OnLightVisibleCallBack lightCallback;
    private boolean resumed;
    private boolean paused;
    private boolean lightOn;

    private final Runnable look = new Runnable() {
        @Override
        public void run() {
            if (!resumed) return;
            if (!paused) {
                String code = ScanTarget.take();
                if (code != null && resultCallback != null) {
                    resultCallback.onResult(new HmsScan[]{new HmsScan(code, "QR_CODE")});
                }
            }
            postDelayed(this, 200);
        }
    };

    private RemoteView(Context context, Rect boundingBox, int format) {
        super(context);
        this.boundingBox = boundingBox;
        this.format = format;
    }

    public void setOnResultCallback(OnResultCallback callback) { resultCallback = callback; }

    public void setOnLightVisibleCallback(OnLightVisibleCallBack callback) { lightCallback = callback; }

    public void onCreate(Bundle savedInstanceState) { }

    public void onStart() { }

    public void onResume() {
        resumed = true;
        if (lightCallback != null) lightCallback.onVisibleChanged(true);
        removeCallbacks(look);
        post(look);
    }

    public void onPause() {
        resumed = false;
        removeCallbacks(look);
    }

    public void onStop() { }

    public void onDestroy() { onPause(); }

    public void pauseContinuouslyScan() { paused = true; }

    public void resumeContinuouslyScan() { paused = false; }

    public boolean getLightStatus() { return lightOn; }

    /**
     * In this stub only the flag flips; Scan Kit's switchLight turns the camera torch on or off.
     */
    public void switchLight() { lightOn = !lightOn; }

    public static class Builder {
        private Context context;
        private Rect boundingBox;
        private int format;

        public Builder setContext(Activity context) { this.context = context; return this; }

        public Builder setBoundingBox(Rect boundingBox) { this.boundingBox = boundingBox; return this; }

        public Builder setFormat(int format) { this.format = format; return this; }

        public RemoteView build() { return new RemoteView(context, boundingBox, format); }
    }
}
