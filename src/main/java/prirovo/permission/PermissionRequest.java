/*
 * Collects an activity, a request code and permission names through from and the setters. request
 * then hands them to ActivityCompat in a single call. Set both values before calling request,
 * since the code defaults to 0 and the permission list to empty.
 */
package prirovo.permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Asks for permissions; the answer arrives in the activity's onRequestPermissionsResult.
 */
public class PermissionRequest {
    private final Activity activity;
    private int requestCode;
    /**
     * Empty until setPermissions is called.
     */
    private String[] permissions = new String[0];

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest from(Activity activity) {
        return new PermissionRequest(activity);
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public void request() {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
