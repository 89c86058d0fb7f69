/*
 * Checks and requests Android runtime permissions. A Builder collects a permission list and a
 * request code, often taken together from a Type constant, and builds a Permission. That object's
 * request methods report whether everything is already granted and otherwise start the system
 * request. The request code is what the host later matches in onRequestPermissionsResult.
 */
package org.lorvidor.library.toolbox;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;

public class Permission {

    public static final int REQUEST_CODE_OK = 0x01;//REQUEST OK Code

    /**
     * Default request codes; each one is tied to a Type constant.
     */
    public static final int REQUEST_PERMISSIONS_CAMERA = 10101;
    public static final int REQUEST_PERMISSIONS_STORAGE = 10102;
    public static final int REQUEST_PERMISSIONS_CONTACTS = 10103;
    public static final int REQUEST_PERMISSIONS_RECORD = 10104;

    private String[] permissions;
    private int requestCode;

    private Permission(Builder builder) {
        this.permissions = builder.permissions;
        this.requestCode = builder.requestCode;

    }

    /**
     * Below M, permissions are granted at install time, so true is returned without checks.
     * Otherwise the first missing permission triggers a request for the whole list and returns
     * false; true comes back only if every one is granted.
     */
    public boolean request(Activity ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            for (String permission : permissions) {
                if (ctx.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    ctx.requestPermissions(permissions, requestCode);
                    return false;
                }
            }
            return true;
        }
    }


    /**
     * Same check against the activity, but the request goes through the fragment, so the result
     * arrives in the fragment's onRequestPermissionsResult.
     */
    public boolean request(Activity ctx, Fragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            for (String permission : permissions) {
                if (ctx.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    fragment.requestPermissions(permissions, requestCode);
                    return false;
                }
            }
            return true;
        }
    }

    public static class Builder {

        private String[] permissions;
        private int requestCode;

        public Builder() {
        }

        public Builder(String[] permissions) {
            this.permissions = permissions;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * 设置需要请求权限
         */
        public Builder setPermissions(Type type) {
            // A request code that is already set keeps its value: setRequestCode(5) then
            // setPermissions(Camera) keeps 5, while setPermissions(Camera) alone gives 10101.
            this.permissions = type.getPermissions();
            if (this.requestCode <= 0) {
                this.requestCode = type.getRequestCode();
            }
            return this;
        }


        /**
         * Throws when no permission list was set, so a built Permission always has at least one
         * permission to check.
         */
        public Permission builder() {
            if (permissions == null || permissions.length <= 0) {
                throw new IllegalStateException("you must set permissions at first !");
            }
            return new Permission(this);
        }
    }

    /**
     * 权限类型
     */
    public enum Type {
        /**
         * Each constant holds its default request code and the permissions it asks for together.
         */
        Camera(REQUEST_PERMISSIONS_CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
        Record(REQUEST_PERMISSIONS_RECORD, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO),
        Storage(REQUEST_PERMISSIONS_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
        Contacts(REQUEST_PERMISSIONS_CONTACTS, Manifest.permission.READ_CONTACTS);


        private int requestCode;
        private String[] permissions;

        Type(int requestCode, String... permissions) {
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        public String[] getPermissions() {
            return permissions;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }
}
