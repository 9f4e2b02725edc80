/*
 * Runtime-permission helpers: checking whether permissions are granted, gathering the denied ones,
 * checking a request's grant results, and showing a one-button alert. The dialog's title and
 * button text come from MyUtil.getText, so they are empty until the language strings are loaded.
 * All members are static, and the private constructor prevents instances.
 */
package com.dorbetor.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

import java.util.List;

public class PermissionUtils {

    private PermissionUtils() {
    }

    public static void showAlertDialog(Context context, String content, DialogInterface.OnClickListener onPositiveClickListener) {
        AlertDialog alertDialog = null;
        // On API 21 and above the Material light alert theme is used, and the Holo light theme
        // below that; the dialog content is the same either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setTitle(MyUtil.getText("tips_title"))
                    .setMessage(content)
                    .setPositiveButton(MyUtil.getText("tips_positive_btn"), onPositiveClickListener)
                    .create();
        } else {
            alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(MyUtil.getText("tips_title"))
                    .setMessage(content)
                    .setPositiveButton(MyUtil.getText("tips_positive_btn"), onPositiveClickListener)
                    .create();
        }
        alertDialog.show();
    }

    /**
     * Appends each permission that is not granted to the caller's list and keeps entries already
     * there, so reusing a non-empty list can produce duplicates; an empty permissionList adds
     * nothing.
     */
    public static void collectDeniedPermissions(Context context, List<String> deniedPermissions, String... permissionList) {
        //校验失败的权限。成功的权限不需要添加到deniedPermissions
        for (String permission : permissionList) {
            if (PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
    }

    /**
     * 检查permissionList中的权限是否都通过授权
     */
    public static boolean hasPermissions(Context context, String... permissionList) {
        // Stops at the first permission that is not granted; an empty permissionList returns true.
        for (String permission : permissionList) {
            int result = PermissionChecker.checkSelfPermission(context, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * 检查grantResults中的权限是否都通过授权
     */
    public static boolean allGranted(int... grantResults) {
        // An empty grantResults array returns true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

}
