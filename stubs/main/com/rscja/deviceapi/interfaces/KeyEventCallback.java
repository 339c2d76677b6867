// Stand-in for Chainway's UHF device API: the trigger key of a Bluetooth reader.
package com.rscja.deviceapi.interfaces;

public interface KeyEventCallback {
    void onKeyDown(int keycode);

    void onKeyUp(int keycode);
}
