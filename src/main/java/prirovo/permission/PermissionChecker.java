/*
 * Checks runtime permissions. hasPermission asks ContextCompat whether the activity holds one
 * permission now. verifyPermissions judges the grant results that an onRequestPermissionsResult
 * callback receives.
 */
package prirovo.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionChecker {
    private final Activity activity;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when there is at least one result and every one is granted.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // For example, an empty array gives false, and {GRANTED, DENIED} returns false at its
        // second entry.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
