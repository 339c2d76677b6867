package com.ixlebex.fixed_assets.shell;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.robolectric.RuntimeEnvironment;

/**
 * `pick PATH` / `pick cancel`: the other app the screen started for a result (the gallery, a
 * chooser's file app, the camera or the video recorder) answers it, with the file at PATH on this
 * machine or with a cancel. A capture asked into EXTRA_OUTPUT gets the file written there, as the
 * camera writes it; any other answer carries the file's URI.
 */
final class PickCommand implements Host.DeviceCommand {
    private static final List<String> APPS = Arrays.asList(Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT,
            Intent.ACTION_OPEN_DOCUMENT, Intent.ACTION_CHOOSER, MediaStore.ACTION_IMAGE_CAPTURE,
            MediaStore.ACTION_VIDEO_CAPTURE);

    @Override
    public void run(Host host, String args) throws Exception {
        Intent request = host.otherAppRequest();
        if (request == null || !APPS.contains(request.getAction())) {
            host.print("no app waits to pick");
            return;
        }
        String path = args.trim();
        if (path.equals("cancel")) {
            host.print("cancelled " + request.getAction());
            host.answerOtherApp(Activity.RESULT_CANCELED, null);
            return;
        }
        File file = new File(path);
        if (!file.isFile()) {
            host.print("no file " + path);
            return;
        }
        host.print("picked " + path);
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output == null) {
            host.answerOtherApp(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            return;
        }
        // the shared storage's standard folders exist on a device
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).mkdirs();
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            Files.copy(file.toPath(), out);
        }
        host.answerOtherApp(Activity.RESULT_OK, null);
    }
}
