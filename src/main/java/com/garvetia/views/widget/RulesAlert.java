/*
 * Shows a dialog that cannot be dismissed, asking the user to update; its single button opens this
 * app's page in the store.
 */
package com.garvetia.views.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.garvetia.R;

public class RulesAlert {

    public static void showUserShouldUpdate(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_should_update_title)
                .setMessage(R.string.dialog_should_update_message)
                .setCancelable(false)
                .setPositiveButton(R.string.button_update, (dialog, which) -> {
                    try {
                        // The market scheme needs a store app. Without one, startActivity throws
                        // ActivityNotFoundException, and the catch opens the same page through its
                        // https address instead.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        // No store app: its web page
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                })
                .create().show();
    }
}
