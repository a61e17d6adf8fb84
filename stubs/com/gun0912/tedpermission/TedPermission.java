/*
 * Reports the current grant state of each permission to the listener without asking the user,
 * unlike TedPermission, whose check() shows the system request.
 */
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;

/**
 * Stand-in for TedPermission 2.x (the library is not served). check() asks the user nothing: it
 * reports granted when every permission is granted, else the denied ones.
 */
public class TedPermission {

    private final Context context;
    private PermissionListener listener;
    private String[] permissions;

    private TedPermission(Context context) {
        this.context = context;
    }

    public static TedPermission with(Context context) {
        return new TedPermission(context);
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        ArrayList<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        if (deniedPermissions.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(deniedPermissions);
        }
    }
}
