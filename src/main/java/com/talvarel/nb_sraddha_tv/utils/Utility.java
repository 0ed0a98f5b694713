/*
 * Checks and requests the phone-state runtime permission for one activity and shows two alert
 * dialogs that cannot be cancelled. checkPermissions asks the system only when the permission is
 * missing. The system's answer comes back to the activity's permission callback tagged with
 * PERMISSION_REQUEST_CODE. A denial can be answered with showPermissionDeniedAlert, whose button
 * calls checkPermissions again.
 */
package com.talvarel.nb_sraddha_tv.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Utility {
    private static final String PERMISSION_STRING = "android.permission.READ_PHONE_STATE";

    private Activity mActivity;
    private Context mContext;
    /**
     * This field is public and mutable, so the activity's callback must compare against this same
     * instance value to recognise the reply.
     */
    public int PERMISSION_REQUEST_CODE = 101;

    public Utility(Activity mActivity, Context mContext) {
        this.mActivity = mActivity;
        this.mContext = mContext;
    }

    public void checkPermissions() {
        // Above LOLLIPOP_MR1, that is on API 23 or later, dangerous permissions are granted at run
        // time; on older versions the install-time grant applies and nothing is requested.
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) && (!checkIfAlreadyhavePermission()))
            requestForSpecificPermission();
    }

    /**
     * Unlike checkPermissions, this ignores the API level; on older versions it reports the
     * install-time grant.
     */
    public boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(mContext, PERMISSION_STRING);

        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestForSpecificPermission() {
        ActivityCompat.requestPermissions(mActivity, new String[]{PERMISSION_STRING}, PERMISSION_REQUEST_CODE);
    }

    public void showPermissionDeniedAlert() {

        // The dialog is built from mContext, so that context must be able to host a dialog, such
        // as the activity itself.
        new AlertDialog.Builder(mContext)
                .setTitle("Permission Denied")
                .setMessage("We cannot continue without requested permission. Please allow this permission !")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        checkPermissions();
                    }
                })
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public static void showErrorAlert(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Error")
                .setMessage("Cannot connect to the server."+ "Please try again shortly !")
                .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The dialog is static and not tied to an instance, so dismissing the
                        // error ends the given activity rather than retrying.
                        activity.finish();
                    }
                })
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
