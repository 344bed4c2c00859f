/*
 * Static shortcuts that check or request fixed permission groups (location, contacts, storage)
 * through the PermissionManager singleton. A check passes only when every permission in the group
 * passes PermissionManager.hasPermission. The location and contacts callbacks only log the
 * outcome, and the storage callbacks are empty, so callers learn the result by checking again
 * later.
 */
package com.bokecc.basic.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.bokecc.basic.utils.LogUtils;

public class PermissionHelper {
    private static final String tag = PermissionHelper.class.getSimpleName();

    /**
     * Requires both the coarse and the fine location permission.
     */
    public static boolean hasLocationPermission(Context context) {
        return PermissionManager.getInstance().hasPermissions(context,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION});
    }

    /**
     * Results reach the manager only if the activity forwards onRequestPermissionsResult to it.
     */
    public static void requestLocationPermission(Activity activity) {

        PermissionManager.getInstance().requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionCallback() {

                    @Override
                    public void onAllGranted() {
                        LogUtils.log(tag, (CharSequence) "able to get location");
                    }

                    @Override
                    public void onDenied(String perm) {
                        LogUtils.log(tag, (CharSequence) "Unable to get location without permission");
                    }
                });
    }

    public static boolean hasContactsPermission(Context context) {
        return PermissionManager.getInstance().hasPermissions(context,
                new String[]{Manifest.permission.READ_CONTACTS});
    }

    public static void requestContactsPermission(Activity activity) {
        PermissionManager.getInstance().requestPermissions(activity,
                new String[]{Manifest.permission.READ_CONTACTS}, new PermissionCallback() {

                    @Override
                    public void onAllGranted() {
                        LogUtils.log(tag, (CharSequence) "able to get Contacts");
                    }

                    @Override
                    public void onDenied(String perm) {
                        LogUtils.log(tag, (CharSequence) "Unable to get Contacts without permission");
                    }
                });
    }

    /**
     * True only when both read and write storage permissions are held.
     */
    public static boolean hasStoragePermission(Context context) {
        return PermissionManager.getInstance().hasPermissions(context,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * Asks through the fragment, so the system result is delivered to the fragment's own result
     * callback.
     */
    public static void requestStoragePermission(Fragment fragment) {
        PermissionManager.getInstance().requestPermissions(fragment,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {

                    @Override
                    public void onAllGranted() {

                    }

                    @Override
                    public void onDenied(String perm) {

                    }
                });
    }

    /**
     * Same storage pair requested through the activity, with no reaction to the outcome.
     */
    public static void requestStoragePermission(Activity activity) {
        PermissionManager.getInstance().requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {

                    @Override
                    public void onAllGranted() {

                    }

                    @Override
                    public void onDenied(String perm) {

                    }
                });
    }
}
