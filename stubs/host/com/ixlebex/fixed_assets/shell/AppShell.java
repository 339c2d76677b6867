package com.ixlebex.fixed_assets.shell;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The launcher: starts the app (AssetApplication and MainActivity) inside Robolectric by running
 * {@link ShellHost} through JUnitCore; ShellHost then reads commands from standard input. The
 * optional arguments `MANUFACTURER [MODEL]` are the device it starts as (ShellHost sets Build).
 */
public final class AppShell {
    private AppShell() {}

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        System.setProperty(ShellHost.DEVICE, String.join(" ", args));
        Result result = new JUnitCore().run(ShellHost.class);
        for (Failure f : result.getFailures()) {
            System.err.println("FAILED: " + f.getTestHeader());
            System.err.println(f.getTrace());
        }
        System.out.flush();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
