/*
 * Shows Android alert dialogs with one or two buttons and runs the caller's Runnable when a button
 * is tapped. Building and showing always happen inside runOnUiThread on the given Activity, so
 * callers need not be on the UI thread. The bridged flag decides where a button's action runs:
 * when true, it is handed to Gdx.app.postRunnable to execute on the libGDX application thread;
 * otherwise it runs directly in the click listener on the UI thread. The instance methods forward
 * to the static ones with the stored activity and flag.
 */
package com.alvovia.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.badlogic.gdx.Gdx;
import com.alvovia.DialogHandler;

public class AlertDialogs implements DialogHandler {


    private Activity activity;
    private boolean bridged;

    public AlertDialogs(Activity activity, boolean bridged) {
        this.activity = activity;
        this.bridged = bridged;
    }

    @Override
    public void showDialog(String title, String message, Runnable onPositiveAction, Runnable onNegativeAction, String positiveButtonTitle, String negativeButtonTitle) {
        showTwoButtonDialog(activity, title, message, onPositiveAction, onNegativeAction, positiveButtonTitle, negativeButtonTitle, bridged);
    }

    @Override
    public void showSimpleDialog(String title, String message, Runnable onPositiveAction, String positiveButtonTitle) {
        showOneButtonDialog(activity, title, message, onPositiveAction, positiveButtonTitle, bridged);
    }

    /**
     * A null action for either button still shows that button; tapping it only closes the dialog,
     * which an AlertDialog button does by default.
     */
    public static void showTwoButtonDialog(final Activity activity, final String title, final String message, final Runnable positiveAction, final Runnable negativeAction, final String positiveTxt, final String negativeTxt, final boolean bridged) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The arguments are declared final so the Runnable and click listeners can read
                // them later on the UI thread.
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setTitle(title);
                alert.setMessage(message);
                alert.setNegativeButton(negativeTxt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (negativeAction != null) {
                            if (bridged)
                                Gdx.app.postRunnable(negativeAction);
                            else
                                negativeAction.run();
                        }
                    }
                });
                alert.setPositiveButton(positiveTxt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (positiveAction != null) {
                            if (bridged)
                                Gdx.app.postRunnable(positiveAction);
                            else
                                positiveAction.run();
                        }
                    }
                });
                // An exception from show is caught, and the call ends with no dialog displayed and
                // no action run.
                try {
                    alert.show();
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * Follows the same flow as showTwoButtonDialog with only a positive button; a null action
     * still shows the dialog, and tapping just closes it.
     */
    public static void showOneButtonDialog(final Activity activity, final String title, final String message, final Runnable action, final String actionTxt, final boolean bridged) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setTitle(title);
                alert.setMessage(message);
                alert.setPositiveButton(actionTxt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (action != null) {
                            if (bridged)
                                Gdx.app.postRunnable(action);
                            else
                                action.run();
                        }
                    }
                });
                try {
                    alert.show();
                } catch (Exception ex) {

                }
            }
        });
    }

}
