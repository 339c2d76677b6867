package com.ixlebex.fixed_assets.shell;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** Not a test: keeps the app alive in Robolectric and serves the launcher's commands from stdin. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPageWebView.class, ShadowGalleryPicture.class})
public class ShellHost {
    /** The system property with the launcher's arguments `MANUFACTURER [MODEL]`, if any. */
    static final String DEVICE = "shell.device";

    @Test
    public void run() throws Exception {
        // AssetApplication reads no Build; MainActivity picks its scan decoder from it at start
        String[] device = System.getProperty(DEVICE, "").trim().split("\\s+");
        if (!device[0].isEmpty()) {
            ShadowBuild.setManufacturer(device[0]);
            ShadowBuild.setModel(device.length > 1 ? device[1] : "");
        }
        Host host = new Host(System.out);
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!host.exec(line)) {
                break;
            }
        }
        host.stop();
    }
}
