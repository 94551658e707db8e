package com.pritatix.permissionUtils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. The request goes through the activity, so its result arrives in the
 * activity's onRequestPermissionsResult (TamilActivity hands it on to the screen on top).
 */
public class PermissionClass {

    /**
     * True when every permission is already granted. Otherwise asks the activity for the missing
     * ones with the request code and returns false; the answer comes back later with that code.
     */
    public static boolean checkPermission(Activity activity, int requestCode, List<String> permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (missing.isEmpty())
            return true;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    /**
     * True when the answer granted everything that was asked; an empty answer (the request was
     * interrupted) grants nothing.
     */
    public static boolean verifyPermission(int[] grantResults) {
        if (grantResults.length < 1)
            return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
}
