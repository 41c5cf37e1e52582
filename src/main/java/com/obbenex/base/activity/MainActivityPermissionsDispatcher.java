/*
 * Runs two MainActivity actions only after the runtime permission each needs:
 * WRITE_EXTERNAL_STORAGE for initialAssetsLocalRes and READ_PHONE_STATE for loginGame. Each check
 * method runs its action at once if the permission is granted, or else asks the system for it
 * under its own request code. MainActivity has to pass its permission results to
 * onRequestPermissionsResult, which uses that code to run the action or report a denial.
 */
package com.obbenex.base.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
    private static final int REQUEST_INITIALASSETSLOCALRES = 0;

    private static final String[] PERMISSION_INITIALASSETSLOCALRES = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final int REQUEST_LOGINGAME = 1;

    private static final String[] PERMISSION_LOGINGAME = new String[] {"android.permission.READ_PHONE_STATE"};

    private MainActivityPermissionsDispatcher() {
    }

    static void initialAssetsLocalResWithPermissionCheck(MainActivity target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_INITIALASSETSLOCALRES)) {
            target.initialAssetsLocalRes();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_INITIALASSETSLOCALRES, REQUEST_INITIALASSETSLOCALRES);
        }
    }

    static void loginGameWithPermissionCheck(MainActivity target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_LOGINGAME)) {
            target.loginGame();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_LOGINGAME, REQUEST_LOGINGAME);
        }
    }

    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_INITIALASSETSLOCALRES:
            // Runs the action only if every entry in grantResults is a grant.
            if(PermissionUtils.verifyPermissions(grantResults)) {
                target.initialAssetsLocalRes();
            } else {
                // No rationale to show is taken as "don't ask again", so onWriteAskAgain is
                // called; otherwise it is a plain denial.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_INITIALASSETSLOCALRES)) {
                    target.onWriteAskAgain();
                } else {
                    target.onWriteDenied();
                }
            }
            break;
            case REQUEST_LOGINGAME:
            if(PermissionUtils.verifyPermissions(grantResults)) {
                target.loginGame();
            } else {
                // Same split as the storage case, reported through onAskAgain or onDenied.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LOGINGAME)) {
                    target.onAskAgain();
                } else {
                    target.onDenied();
                }
            }
            break;
            // Request codes other than 0 and 1 are not from this class and are ignored.
            default:
            break;
        }
    }
}
