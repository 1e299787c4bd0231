/*
 * A short-lived screen that asks for a set of runtime permissions and reports the outcome as its
 * activity result. Callers start it through startActivityForResult, passing the permission names
 * as an extra. onCreate finishes at once with PERMISSIONS_GRANTED when PermissionsChecker finds
 * none missing. Otherwise it requests them, and onRequestPermissionsResult chooses between the two
 * result codes.
 */
package com.calnolia.swcommunity.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 权限获取页面：结果 0 = 全部授权，1 = 有权限被拒绝
 */
public class PermissionsActivity extends Activity {

    public static final int PERMISSIONS_GRANTED = 0; // 权限授权
    public static final int PERMISSIONS_DENIED = 1;  // 权限拒绝

    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "com.calnolia.swcommunity.permission.extra_permission";

    // 启动当前权限页面的公开接口
    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        // The varargs array travels as a string-array extra that onCreate reads back. A call with
        // no names sends an empty array.
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // A missing extra becomes an empty array. lacksPermissions treats that as nothing missing,
        // so the screen returns granted.
        if (permissions == null) {
            permissions = new String[0];
        }
        // On recreation the earlier request is still open. Returning here avoids issuing it a
        // second time, and its answer still reaches onRequestPermissionsResult.
        if (savedInstanceState != null) {
            return; // 请求已在进行中
        }
        if (new PermissionsChecker(this).lacksPermissions(permissions)) {
            requestPermissions(permissions, PERMISSION_REQUEST_CODE);
        } else {
            allPermissionsGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            allPermissionsGranted();
        } else {
            setResult(PERMISSIONS_DENIED);
            finish();
        }
    }

    private void allPermissionsGranted() {
        setResult(PERMISSIONS_GRANTED);
        finish();
    }

    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty result array means the request was interrupted, so it counts as denied rather
        // than as granted.
        if (grantResults.length == 0) {
            return false; // 请求被中断
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
