// Stand-in for AndPermission's setting dialog: only the members this app calls.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class SettingDialog {

    private final Activity activity;
    private final int requestCode;
    private String negativeText = "取消";
    private DialogInterface.OnClickListener negativeListener;

    SettingDialog(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** The cancel button's text and what it does besides closing the dialog. */
    public SettingDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    /** Asks first; OK opens this app's details page in the system settings. */
    public void show() {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("温馨提示")
                .setMessage("所需权限已被禁止，请到系统设置中为本应用开启该权限")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        try {
                            activity.startActivityForResult(intent, requestCode);
                        } catch (ActivityNotFoundException e) {
                            // No settings screen to open: nothing more to do.
                        }
                    }
                })
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }
}
