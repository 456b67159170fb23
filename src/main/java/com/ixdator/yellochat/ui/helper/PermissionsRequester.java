/*
 * Checks and requests Android runtime permissions for a framework Fragment or a support
 * FragmentActivity. Most request methods delegate to checkAndRequestPermission or
 * checkAndRequestPermissionContext. These return true when no prompt is needed and false after
 * raising a request. The user's answer arrives later in the caller's onRequestPermissionsResult
 * under the given requestCode, where isPermissionGranted reads it. The has methods only check and
 * never prompt, and every check they run goes through checkPermission.
 */
package com.ixdator.yellochat.ui.helper;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.ixdator.yellochat.data.Application;
import com.ixdator.yellochat.data.LogManager;

public class PermissionsRequester {

    /**
     * Read permission
     */
    public static boolean requestReadSMSStatePermission(Fragment fragment, int requestCode) {
        return checkAndRequestPermission(Manifest.permission.READ_SMS, fragment, requestCode);
    }

    public static boolean requestReadPhoneStatePermission(Fragment fragment, int requestCode) {
        return checkAndRequestPermission(Manifest.permission.READ_PHONE_STATE, fragment, requestCode);
    }

    public static boolean requestReadContactPermission(Fragment fragment, int requestCode) {
        return checkAndRequestPermission(Manifest.permission.READ_CONTACTS, fragment, requestCode);
    }

    public static boolean requestFileWritePermission(FragmentActivity activity, int requestCode){
        LogManager.e("PermissionsRequester", "requestFileReadPermission requestCode : " + requestCode);
        return checkAndRequestPermissionContext(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity, requestCode);
    }

    public static boolean requestCameraPermission(FragmentActivity activity, int requestCode){
        LogManager.e("PermissionsRequester", "requestCameraPermission requestCode : " + requestCode);
        return checkAndRequestPermissionContext(Manifest.permission.CAMERA, activity, requestCode);
    }

    // MANAGE_DOCUMENTS is held by the system alone; the system's document picker needs no
    // permission from the app, so there is nothing to ask for.
    public static boolean requestManageDocPermissionActivty(FragmentActivity fragmentActivity, int requestCode){
        // Returning true lets callers go on at once, as if the permission were already granted.
        return true;
    }


    public static boolean requestFileReadPermissionIfNeededActivity(FragmentActivity activity, int requestCode){
        LogManager.e("PermissionsRequester", "requestFileReadPermission requestCode : " + requestCode);
        return checkAndRequestPermissionContext(Manifest.permission.READ_EXTERNAL_STORAGE, activity, requestCode);
    }

    public static boolean requestFileReadPermissionIfNeeded(Fragment fragment, int requestCode) {
        return checkAndRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, fragment, requestCode);
    }

    /**
     * Write permission
     */
    public static boolean requestFileWritePermissionIfNeeded(Fragment fragment, int requestCode) {
        return checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, fragment, requestCode);
    }

    public static boolean requestCameraPermissionIfNeeded(Fragment fragment, int requestCode) {
        return checkAndRequestPermission(Manifest.permission.CAMERA, fragment, requestCode);
    }

    /**
     * Below API 23 (M), permissions are granted at install time, so this returns true without
     * checking. On M and later, a missing permission triggers Fragment.requestPermissions and a
     * false result: the caller must wait for the result callback instead of continuing.
     */
    private static boolean checkAndRequestPermission(String permission, Fragment fragment, int requestCode) {
        boolean res = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!checkPermission(permission)) {
                fragment.requestPermissions(
                        new String[]{permission},
                        requestCode
                );
                res = false;
            }
        }
        return res;
    }

    /**
     * Same contract as checkAndRequestPermission, but the request is raised on the activity, so
     * the reply goes to the activity's onRequestPermissionsResult.
     */
    private static boolean checkAndRequestPermissionContext(String permission, FragmentActivity activity, int requestCode) {
        boolean res = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission(permission)) {
                activity.requestPermissions(
                        new String[]{permission},
                        requestCode);
                res = false;
            }else{
                LogManager.e("PermissionsRequester", "checkAndRequestPermissionContext requestCode : " + requestCode);
            }
        }
        return res;
    }

    /**
     * Only the first entry is read, which matches the single-permission arrays built above; an
     * empty array counts as denied.
     */
    public static boolean isPermissionGranted(@NonNull int[] grantResults) {
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Pre-M devices report true, since runtime checks don't apply there.
     */
    public static boolean hasFileReadPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                : true;
    }

    /**
     * Always true, matching requestManageDocPermissionActivty.
     */
    public static boolean hasManagedDocumentPermission() {
        return true;
    }

    public static boolean hasReadContactPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? checkPermission(Manifest.permission.READ_CONTACTS)
                : true;
    }

    public static boolean hasFileWritePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                : true;
    }

    /**
     * Checks against the application context, so the answer is the same whichever screen asks.
     */
    private static boolean checkPermission(String permission) {
        int permissionCheck = ContextCompat.checkSelfPermission(
                Application.getInstance(),
                permission);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }
}
