/*
 * Per-request listener that counts down the permissions it still waits for and posts the outcome
 * to the main thread. PermissionManager fills the pending set with addPending, then feeds each
 * permission's result into handleResult. A true return tells the manager that the callback is
 * finished and can be dropped. One denial ends the request at once, while success needs every
 * pending permission resolved.
 */
package com.bokecc.basic.permission;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class PermissionCallback {
    private static final String TAG = PermissionCallback.class.getSimpleName();
    /**
     * Permissions of this request whose results have not yet arrived.
     */
    private final Set<String> pendingPermissions = new HashSet<>(1);
    private Looper mainLooper = Looper.getMainLooper();

    public abstract void onAllGranted();

    public abstract void onDenied(String perm);

    /**
     * @param permission The permission not in the Android System Permission set
     * @see android.Manifest.permission
     * @return 返回false时回调onDenied，返回true时忽略该权限
     */
    public synchronized boolean onPermissionNotFound(String permission) {
        Log.d(TAG, "Permission not found: " + permission);
        // The default treats unknown permissions as granted.
        return true;
    }

    /**
     * Maps a platform grant code to GRANTED and any other value to DENIED.
     */
    @CallSuper
    protected final synchronized boolean onRequestResult(@NonNull String permission, int result) {
        return result == PackageManager.PERMISSION_GRANTED ?
                handleResult(permission, PermissionResult.GRANTED) :
                handleResult(permission, PermissionResult.DENIED);
    }

    /**
     * Example: with pending {A, B}, granting A leaves {B} and returns false; granting B empties
     * the set, posts onAllGranted and returns true.
     */
    @CallSuper
    protected final synchronized boolean handleResult(@NonNull final String permission,
                                                      PermissionResult result) {
        boolean complete = false;
        pendingPermissions.remove(permission);

        if (result == PermissionResult.GRANTED) {
            if (pendingPermissions.isEmpty()) {
                new Handler(mainLooper).post(new Runnable() {
                    @Override
                    public void run() {
                        onAllGranted();
                    }
                });
                complete = true;
            }
        } else if (result == PermissionResult.DENIED) {
            // Denial completes the request even when other permissions are still pending.
            new Handler(mainLooper).post(new Runnable() {
                @Override
                public void run() {
                    onDenied(permission);
                }
            });
            complete = true;
        } else if (result == PermissionResult.NOT_FOUND) {
            // A true answer from onPermissionNotFound makes an unknown permission count as
            // granted.
            if (!onPermissionNotFound(permission)) {
                new Handler(mainLooper).post(new Runnable() {
                    @Override
                    public void run() {
                        onDenied(permission);
                    }
                });
                complete = true;
            } else if (pendingPermissions.isEmpty()) {
                new Handler(mainLooper).post(new Runnable() {
                    @Override
                    public void run() {
                        onAllGranted();
                    }
                });
                complete = true;
            }
        }

        return complete;
    }

    /**
     * Must be called before results arrive, or an early GRANTED finds the set empty and reports
     * all granted.
     */
    @CallSuper
    protected final synchronized void addPending(@NonNull String[] perms) {
        Collections.addAll(pendingPermissions, perms);
    }
}
