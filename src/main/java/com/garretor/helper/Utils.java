package com.garretor.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.garretor.interfaces.OnDialogClickListener;

/**
 * The app's dialogs. One shared instance holds the progress dialog, because a screen often shows it
 * and another class hides it.
 */
public class Utils {

    private static Utils utils;
    private ProgressDialog progressDialog;

    public static Utils getInstanse() {
        if (utils == null)
            utils = new Utils();
        return utils;
    }

    /**
     * A dialog that is still showing is closed first, so a second show leaves only one on screen.
     */
    public void showProgressMessage(Activity activity, String message) {
        hideProgressMessage();
        if (activity == null || activity.isFinishing())
            return;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog is showing. A dialog whose screen is gone is only dropped.
     */
    public void hideProgressMessage() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog = null;
    }

    /**
     * A question's audio can't be loaded: "Preparing Audio..." closes and the user is told.
     */
    public void showAudioError(Context context) {
        hideProgressMessage();
        Toast.makeText(context, "Audio could not be loaded", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the audio error when the player fails, for example while it prepares.
     */
    public MediaPlayer.OnErrorListener audioErrorListener(final Context context) {
        return new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                showAudioError(context);
                return true;
            }
        };
    }

    public void showAlertMessage(Context context, String message, String buttonText, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(buttonText, listener)
                .setCancelable(false)
                .show();
    }

    /**
     * Yes hands the dialog to the listener; No only closes it.
     */
    public void showCustomAlertDialog(Context context, String message, OnDialogClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton("No", null)
                .create();
        showWithPositiveButton(dialog, "Yes", listener);
    }

    /**
     * Back and outside taps do not close it: only Continue goes on, so the test cannot stall.
     */
    public void showCustomAlertDialogBreak(Context context, String title, String message, OnDialogClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .create();
        showWithPositiveButton(dialog, "Continue", listener);
    }

    private void showWithPositiveButton(final AlertDialog dialog, String buttonText, final OnDialogClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                listener.onPositiveClick(dialog);
            }
        });
        dialog.show();
    }
}
