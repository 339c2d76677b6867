package com.ixlebex.fixed_assets.shell;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Not a test: keeps the app alive in Robolectric and serves the launcher's commands from stdin. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPageWebView.class, ShadowGalleryPicture.class})
public class ShellHost {

    @Test
    public void run() throws Exception {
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
