package com.ixlebex.fixed_assets.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * `grant PERMISSION`: the user allows a runtime permission (e.g. android.permission.CAMERA). It is
 * granted, and a request the top screen is waiting on gets its answer.
 */
final class PermissionCommand implements Host.DeviceCommand {
    @Override
    public void run(Host host, String args) {
        String permission = args.trim();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        Activity activity = host.topActivity();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        host.print("granted " + permission);
    }
}
