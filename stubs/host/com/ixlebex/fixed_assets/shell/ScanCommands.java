package com.ixlebex.fixed_assets.shell;

import android.view.KeyEvent;
import standin.ScanTarget;

/** `scan CODE`: puts the code in front of the PDA's scan window and presses the scan key. */
final class ScanCommands implements Host.DeviceCommand {
    private static final int SCAN_KEY = 293;

    @Override
    public void run(Host host, String args) throws Exception {
        ScanTarget.setNextCode(args.trim());
        host.topActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, SCAN_KEY));
        host.topActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, SCAN_KEY));
        host.waitFor(300);
    }
}
