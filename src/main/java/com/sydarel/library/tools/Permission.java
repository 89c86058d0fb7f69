/*
 * Runtime permission helper. A PermissionBuilder collects a request code and one preset Type, and
 * copies that Type's permission array into a new Permission. checkAndRequestPermissions then tests
 * each permission against the activity, and on the first one not granted asks for the whole set in
 * a single request. The activity receives the user's answer in onRequestPermissionsResult under
 * the same request code. Below Android M it reports success without checking, since permissions
 * there are granted at install time.
 */
package com.sydarel.library.tools;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * A tool for request permission on Android 6.0
 */
public class Permission {

    private String[] permissions;
    private int requestCode;

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    /**
     * 通过这两个类来建立，分别是{@link PermissionBuilder}和{@link Type}
     * 简化调用动态权限步骤的类。
     *
     * @param activity used to check permission and request permission
     * @return a boolean represent if the permissions has all been granted
     */
    public boolean checkAndRequestPermissions(Activity activity) {
        // Runtime checks and requestPermissions exist only from API 23, so older devices are
        // treated as fully granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // permissions must already be set, as build() ensures; an instance whose setPermissions
        // was never called throws NullPointerException here.
        for (String permission : permissions) {
            int isGranted = activity.checkSelfPermission(permission);
            if ((isGranted != PackageManager.PERMISSION_GRANTED)) {
                // Asks for every permission of the set, granted ones included, and returns false
                // at once; the grant result arrives asynchronously, so callers must wait for the
                // callback instead of re-checking right away.
                activity.requestPermissions(this.permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    public enum Type {
        /**
         * Camera also carries both storage permissions, so one request covers taking and saving a
         * picture.
         */
        Camera(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
        Storage(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
        Contacts(Manifest.permission.READ_CONTACTS);

        private String[] permissions;

        Type(String... permissions) {
            this.permissions = permissions;
        }

        public String[] getPermissions() {
            return permissions;
        }
    }

    public static class PermissionBuilder {
        private int requestCode;
        private String[] permissions;

        public PermissionBuilder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public PermissionBuilder setPermissionType(Type type) {
            this.permissions = type.getPermissions();
            return this;
        }

        public Permission build() {
            // A builder used without setPermissionType fails here, while an unset request code
            // silently stays 0.
            if (permissions == null || permissions.length <= 0) {
                throw new IllegalStateException("you must set permissions at first !");
            }
            Permission permission = new Permission();
            permission.setPermissions(permissions);
            permission.setRequestCode(requestCode);
            return permission;
        }
    }
}
