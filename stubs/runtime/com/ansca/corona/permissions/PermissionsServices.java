/*
 * Stand-in for the Corona runtime's PermissionsServices (not the Corona runtime): permission
 * states from the app's manifest and the granted permissions, and requests through the activity.
 */
package com.ansca.corona.permissions;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;

import java.util.Arrays;

public class PermissionsServices {
    private final Context context;

    public PermissionsServices(Context context) {
        this.context = context;
    }

    private SharedPreferences requested() {
        return context.getSharedPreferences("corona.permissions.requested", Context.MODE_PRIVATE);
    }

    public PermissionState getPermissionStateFor(String permissionName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null
                    || !Arrays.asList(info.requestedPermissions).contains(permissionName)) {
                return PermissionState.MISSING;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return PermissionState.MISSING;
        }
        return context.checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED
                ? PermissionState.GRANTED : PermissionState.DENIED;
    }

    /**
     * True once the permission was asked for and the activity no longer shows a rationale for
     * it, which is how the system tells that the user chose not to be asked again.
     */
    public boolean shouldNeverAskAgain(String permissionName) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        return activity != null && requested().getBoolean(permissionName, false)
                && !activity.shouldShowRequestPermissionRationale(permissionName);
    }

    public void requestPermissions(PermissionsSettings settings,
            CoronaActivity.OnRequestPermissionsResultHandler handler) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            return;
        }
        requested().edit().putBoolean(settings.getPermissionName(), true).apply();
        int requestCode = activity.registerRequestPermissionsResultHandler(handler, settings);
        activity.requestPermissions(new String[]{settings.getPermissionName()}, requestCode);
    }
}
