/*
 * Coordinates runtime permission requests, sharing one record of system-pending permissions
 * between callers so that a permission already asked for is not asked for again. Each request
 * registers its callback and reports at once the permissions that are unknown or already granted.
 * It then asks the system only for the rest. The host must forward the system result to
 * onRequestPermissionsResult, which hands it to every registered callback and clears the pending
 * record. Before Android M no dialog is shown and every status is reported immediately.
 */
package com.bokecc.basic.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PermissionManager {
    private static final String TAG = PermissionManager.class.getSimpleName();
    private static PermissionManager instance = null;
    /**
     * Permissions sent to the system and still awaiting a result, across all callers.
     */
    private final Set<String> pendingPermissions = new HashSet<>(1);
    /**
     * Every static constant name in Manifest.permission, used to tell platform permissions from
     * unknown ones.
     */
    private final Set<String> systemPermissions = new HashSet<>(1);
    /**
     * Callbacks are held weakly, so one that nothing else references can be collected and is then
     * skipped and removed.
     */
    private final List<WeakReference<PermissionCallback>> callbacks = new ArrayList<>(1);

    private PermissionManager() {
        loadSystemPermissions();
    }

    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    /**
     * Reflects over the public fields of Manifest.permission once, from the constructor.
     */
    private synchronized void loadSystemPermissions() {
        Field[] fields = Manifest.permission.class.getFields();
        for (Field field : fields) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            String name = null;
            try {
                // The object argument is ignored for a static field.
                name = (String) field.get("");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Could not access field", e);
            }
            systemPermissions.add(name);
        }
    }

    /**
     * Seeds the callback's own pending set with the full request, before any result is handled.
     */
    private synchronized void addCallback(@NonNull String[] permissions,
                                          @Nullable PermissionCallback callback) {
        if (callback != null) {
            callback.addPending(permissions);
            callbacks.add(new WeakReference<>(callback));
        }
    }

    private synchronized void removeCallback(@Nullable PermissionCallback callback) {
        // NOTE: remove from queue any null references
        //(i.e. callbacks that may have been gc-d)
        for (Iterator<WeakReference<PermissionCallback>> iterator = callbacks.iterator();
             iterator.hasNext();) {
            WeakReference<PermissionCallback> ref = iterator.next();
            if (ref.get() == callback || ref.get() == null) {
                iterator.remove();
            }
        }
    }

    /**
     * False for a null context. Names outside the system set count as held.
     */
    public synchronized boolean hasPermission(@Nullable Context context,
                                              @NonNull String permission) {
        return context != null &&
                        (PackageManager.PERMISSION_GRANTED ==
                                ActivityCompat.checkSelfPermission(context, permission)
                                || !systemPermissions.contains(permission));
    }

    /**
     * Example: an empty array with a non-null context returns true, and a null context returns
     * false.
     */
    public synchronized boolean hasPermissions(@Nullable Context context,
                                               @NonNull String[] permissions) {
        boolean hasAllPermissions = context != null;

        for (String permission : permissions) {
            hasAllPermissions &= hasPermission(context, permission);
        }

        return hasAllPermissions;
    }

    /**
     * A null activity makes this a no-op and registers no callback.
     */
    public synchronized void requestPermissions(@Nullable Activity activity,
                                                @NonNull String[] permissions,
                                                @Nullable PermissionCallback callback) {
        if (activity != null) {
            // NOTE: set up the callback
            addCallback(permissions, callback);

            // Below M permissions are granted at install, so the current state is final.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // NOTE: just do callback immediately
                notifyStatus(activity, permissions, callback);
            } else {
                // NOTE: Filter out all not found and permissions that are already granted
                List<String> toRequest = getPermissionsToRequest(activity, permissions, callback);

                // When the list is empty but an earlier request still covers some permission, the
                // callback stays registered and is resolved by that earlier result.
                if (toRequest.isEmpty() && !hasPendingRequest(activity, permissions)) {
                    // NOTE: all statues have been handled here, unregister callback
                    removeCallback(callback);
                } else if (!toRequest.isEmpty()) {
                    // NOTE: cache the list of permissions that are pending
                    String[] permissionToRequest = toRequest.toArray(new String[toRequest.size()]);
                    pendingPermissions.addAll(toRequest);
                    // Request code 1 is used for every request; results are matched by permission
                    // name, not by code.
                    ActivityCompat.requestPermissions(activity, permissionToRequest, 1);
                }
            }
        }
    }

    public synchronized void requestPermissions(@NonNull Fragment fragment,
                                                @NonNull String[] permissions,
                                                @Nullable PermissionCallback callback) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            // NOTE: set up the callback
            addCallback(permissions, callback);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // NOTE: just do callback immediately
                notifyStatus(activity, permissions, callback);
            } else {
                // NOTE: Filter out all not found and permissions that are already granted
                List<String> toRequest = getPermissionsToRequest(activity, permissions, callback);

                if (toRequest.isEmpty() && !hasPendingRequest(activity, permissions)) {
                    // NOTE: all statues have been handled here, unregister callback
                    removeCallback(callback);
                } else if (!toRequest.isEmpty()) {
                    // NOTE: cache the list of permissions that are pending
                    String[] permissionToRequest = toRequest.toArray(new String[toRequest.size()]);
                    pendingPermissions.addAll(toRequest);
                    // The system returns this result to the fragment, which must forward it here
                    // as well.
                    fragment.requestPermissions(permissionToRequest, 1);
                }
            }
        }
    }

    /**
     * DO NOT CAll THIS METHOD WITHOUT CALLING "requestPermissions" FIRST!!
     *
     * @param permissions The permissions
     * @param results The permission results
     */
    @SuppressWarnings("ConstantConditions")
    public synchronized void onRequestPermissionsResult(@NonNull String[] permissions,
                                                        @NonNull int[] results) {
        // Uses the shorter array length so that mismatched arrays cannot index past either one.
        int length = permissions.length;
        if (results.length < length) {
            length = results.length;
        }

        for (Iterator<WeakReference<PermissionCallback>> cbIter = callbacks.iterator();
             cbIter.hasNext();) {
            WeakReference<PermissionCallback> ref = cbIter.next();
            PermissionCallback callback = ref.get();

            for (int x = 0; x < length; x++) {
                // Each callback gets results in order until one completes it; the break avoids
                // reading a removed iterator entry.
                if (callback == null || callback.onRequestResult(permissions[x], results[x])) {
                    // NOTE: remove on full return or null value (i.e. callback has been gc-d)
                    cbIter.remove();
                    break;
                }
            }
        }

        // Cleared after the callbacks run, so later requests may ask for these permissions again.
        for (int x = 0; x < length; x++) {
            pendingPermissions.remove(permissions[x]);
        }
    }

    /**
     * True if any of the permissions is still ungranted and awaiting an earlier request's result.
     */
    private boolean hasPendingRequest(@NonNull Activity activity, @NonNull String[] permissions) {
        for (String permission : permissions) {
            if (pendingPermissions.contains(permission)
                    && ActivityCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pre-M path: reports unknown, denied or granted per permission straight to the callback.
     */
    private void notifyStatus(@NonNull Activity activity,
                              @NonNull String[] permissions,
                              @Nullable PermissionCallback callback) {
        for (String permission : permissions) {
            if (callback != null) {
                if (!systemPermissions.contains(permission)) {
                    callback.handleResult(permission, PermissionResult.NOT_FOUND);
                } else if (ActivityCompat.checkSelfPermission(activity, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    callback.handleResult(permission, PermissionResult.DENIED);
                } else {
                    callback.handleResult(permission, PermissionResult.GRANTED);
                }
            }
        }
    }

    /**
     * Reports unknown and granted permissions to the callback as a side effect and returns only
     * the ungranted system permissions not yet pending.
     */
    @NonNull
    private List<String> getPermissionsToRequest(@NonNull Activity activity,
                                                 @NonNull String[] permissions,
                                                 @Nullable PermissionCallback callback) {
        List<String> subsetToRequest = new ArrayList<>(permissions.length);

        for (String permission : permissions) {
            if (!systemPermissions.contains(permission)) {
                if (callback != null) {
                    callback.handleResult(permission, PermissionResult.NOT_FOUND);
                }
            } else if (ActivityCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                // NOTE: Only request the permission if it has not been previously requested
                if (!pendingPermissions.contains(permission)) {
                    subsetToRequest.add(permission);
                }
            } else if (callback != null) {
                // NOTE: Permission already granted, do notify callback
                callback.handleResult(permission, PermissionResult.GRANTED);
            }
        }

        return subsetToRequest;
    }
}
