/*
 * Helps with Android runtime permissions. It finds which permissions are missing, asks for them
 * from an activity or a fragment, reads the grant results, and explains a refusal in a dialog that
 * leads to the app's settings. Both checkAndRequestPermission variants filter the given
 * permissions through getRequiredPermissions and request only the missing ones. The answer arrives
 * later in the caller's onRequestPermissionsResult, where verifyPermissions can check the grant
 * array. The two request codes select the rationale text in getRationalMessage.
 */
package com.bravitra.agplove53.y2014.jinjubus.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.bravitra.agplove53.y2014.jinjubus.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    public static String TAG = "PermissionUtil";



    /**
     * These request codes go to the request methods and are mapped to messages in
     * getRationalMessage.
     */
    public static final int MY_PERMISSION_WRITE_EXTERNAL_STORAGE = 100;
    public static final int MY_PERMISSION_READ_EXTERNAL_STORAGE = 200;



    /**
     * Requests the permissions that are not granted yet.
     * @return true if all permissions are granted
     */
    public static boolean checkAndRequestPermission(Activity context, int requestCode, String... permissions) {
        String[] requiredPermissions = getRequiredPermissions(context, permissions);

        // Android 17 jelly bean mr1
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // isDestroyed is available from API 17. A destroyed activity is not asked, and the
            // method then returns true even while permissions are still missing.
            if (requiredPermissions.length > 0 && !context.isDestroyed()) {
                ActivityCompat.requestPermissions(context, requiredPermissions, requestCode);
                return false;
            } else {
                return true;
            }
        }

        // Android 16 jelly bean
        if (requiredPermissions.length > 0) {
            ActivityCompat.requestPermissions(context, requiredPermissions, requestCode);
            return false;
        } else {
            // All permissions are granted
            return true;
        }
    }

    /**
     * Requests the permissions that are not granted yet.
     * @return true if all permissions are granted or the fragment is not added
     */
    public static boolean checkAndRequestPermission(Fragment fragment, int requestCode, String... permissions) {
        Context context = fragment.getContext();
        // Falls back to the host activity when getContext returns null.
        context = (context == null ? fragment.getActivity() : context);

        String[] requiredPermissions = getRequiredPermissions(context, permissions);

        // A fragment that is not added to an activity is not asked, and true is returned even when
        // permissions are missing.
        if (requiredPermissions.length > 0 && fragment.isAdded()) {
            fragment.requestPermissions(requiredPermissions, requestCode);
            return false;
        } else {
            return true;
        }
    }

    public static String[] getRequiredPermissions(Context context, String... permissions) {
        List<String> requiredPermissions = new ArrayList<>();

        if (context == null) {
            // With a null context, toArray fills the one-slot array it is given, so the result is
            // a single null element rather than an empty array.
            return requiredPermissions.toArray(new String[1]);
        }

        for (String permission : permissions) {
            // Keeps the input order. For example, asking for read and write storage when only read
            // is granted returns just the write permission.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                requiredPermissions.add(permission);
            }
        }
        return requiredPermissions.toArray(new String[requiredPermissions.size()]);
    }



    public static boolean verifyPermissions(int[] grantResults) {


        // An empty result array, as delivered when the request is interrupted, counts as refused.
        // Otherwise every entry must be granted.
        if( grantResults.length < 1 )
        {
            return false;

        }

        for( int granResult : grantResults ) {

            if( granResult != PackageManager.PERMISSION_GRANTED ) {

                return false;

            }

        }

        return true;

    }

    public static String getRationalMessage(Context context, int requestCode) {
        // Both storage codes produce the same text, and any other code gives an empty string.
        switch (requestCode) {
            case MY_PERMISSION_WRITE_EXTERNAL_STORAGE:

                return getRationalMessage(context
												, context.getString( R.string.msg_permission_external_storage )
                                                        + context.getString( R.string.permission_external_storage )
                									, context.getString(R.string.msg_save));
            case MY_PERMISSION_READ_EXTERNAL_STORAGE:

                return getRationalMessage(context
												, context.getString( R.string.msg_permission_external_storage )
                                                        + context.getString( R.string.permission_external_storage )
                									, context.getString(R.string.msg_save) );
            default:
                return "";
        }
    }

    public static String getRationalMessage(Context context, String permissionName, String actionLabel) {
        // permission_request is used as a format string that takes the permission name first and
        // the action label second.
        return String.format(context.getString(R.string.permission_request), permissionName, actionLabel);
    }



    public static void showRationalDialog(final Context context, int messageResId) {
        showRationalDialog(context, context.getString(messageResId));
    }

    public static void showRationalDialog(final Context context, String message) {
        AlertDialog.Builder builder;
        // Falls back to a plain builder if the themed one throws.
        try {
            builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        } catch (Exception e) {
            builder = new AlertDialog.Builder(context);
        }
        // The title's HTML font tag is turned into styled text so it shows in color.
        builder.setTitle(CommonUtil.fromHtml("<font color=\"#0054FF\">" + context.getString(R.string.permission_setting) + "</font>"));
        builder.setMessage(message);
        // Because the dialog is not cancelable, it closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    // Opens this app's own details page in system settings. If no activity handles
                    // that intent, the general application list opens instead.
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                } catch (ActivityNotFoundException activityNotFoundException) {
                    activityNotFoundException.printStackTrace();
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    context.startActivity(intent);
                }
            }
        }).setNegativeButton(context.getString(R.string.msg_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }



}
