package com.tordaria.ingosdk.android.ui.dialog;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.tordaria.ingosdk.android.listener.DefaultActionOnClickListener;

/**
 * Dialogs builder class.
 */
public class ShowDialog {

    // ======================================
    // Create dialogs
    // ======================================

    /** Returns a special base dialog extending AppCompatDialog. */
    protected static Dialog createCustomDialog(final Context context, final boolean cancelable, final boolean cancelOnTouch, final int contentView) {
        // Defaults to the translucent platform theme, so only the content view's own background is
        // drawn over the dimmed screen.
        return createCustomDialog(context, cancelable, cancelOnTouch, contentView, android.R.style.Theme_Translucent);
    }

    /** Returns a special base dialog extending AppCompatDialog. */
    protected static Dialog createCustomDialog(final Context context, final boolean cancelable, final boolean cancelOnTouch, final int contentView, int dialogMode) {
        // dialogMode is passed to AppCompatDialog as the theme resource.
        Dialog dialog = new AppCompatDialog(context, dialogMode);

        // don't show title bar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // dim the screen behind the dialog
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // 0.5 darkens the content behind to half brightness; it only takes effect because
        // FLAG_DIM_BEHIND is added below.
        params.dimAmount = 0.5f;
        // getAttributes returns the window's params object; setAttributes is needed so the window
        // applies the changed dim amount.
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // cancelOnTouch decides whether touches outside the dialog cancel it; it is applied before
        // setCancelable so a non-cancelable dialog stays non-cancelable.
        dialog.setCanceledOnTouchOutside(cancelOnTouch);
        dialog.setCancelable(cancelable);
        // The title bar is turned off above, so this title is not shown to the user.
        dialog.setTitle("test");

        // The content view is set last, after the window feature request; requestWindowFeature
        // must come before any content is set or it throws.
        dialog.setContentView(contentView);

        return dialog;
    }

    /**
     * Returns a simple alert dialog with positive and negative buttons.
     * Title and message come from string id's of the dialog title and message respectively.
     */
    protected static  Dialog createAlertDialog(final Context context,
                                               final int titleIdStringForm,
                                               final int messageIdStringForm,
                                               final int positiveButtonStringForm,
                                               final DialogInterface.OnClickListener positiveButtonOnClickListener,
                                               final int negativeButtonStringForm,
                                               final DialogInterface.OnClickListener negativeButtonOnClickListener) {
        // The -1 neutral id makes the builder skip the neutral button.
        return createAlertDialog(context, titleIdStringForm, messageIdStringForm, positiveButtonStringForm, positiveButtonOnClickListener, negativeButtonStringForm, negativeButtonOnClickListener, -1, null);
    }

    /**
     * Returns a simple alert dialog with positive and negative buttons.
     * The title of the dialog comes from corresponding resource id.
     * Message, however, will be set to the string passed as a @param messageToDisplay parameter.
     */
    protected static  Dialog createAlertDialog(final Context context,
                                               final int titleIdStringForm,
                                               final String messageToDisplay,
                                               final int positiveButtonStringForm,
                                               final DialogInterface.OnClickListener positiveButtonOnClickListener,
                                               final int negativeButtonStringForm,
                                               final DialogInterface.OnClickListener negativeButtonOnClickListener) {
        // Delegates with no neutral button, as the id-only overload does.
        return createAlertDialog(context, titleIdStringForm, messageToDisplay, positiveButtonStringForm, positiveButtonOnClickListener, negativeButtonStringForm, negativeButtonOnClickListener, -1, null);
    }

    /**
     * Returns a simple alert dialog with positive and negative buttons.
     * Title and message of the dialog are set to string passed as parameters.
     */
    protected static Dialog createAlertDialog(final Context context,
                                              final String titleToDisplay,
                                              final String messageToDisplay,
                                              final int positiveButtonStringForm,
                                              final DialogInterface.OnClickListener positiveButtonOnClickListener,
                                              final int negativeButtonStringForm,
                                              final DialogInterface.OnClickListener negativeButtonOnClickListener) {
        // Delegates with no neutral button, as the other two-button overloads do.
        return createAlertDialog(context, titleToDisplay, messageToDisplay, positiveButtonStringForm, positiveButtonOnClickListener, negativeButtonStringForm, negativeButtonOnClickListener, -1, null);
    }

    /**
     * Returns a simple alert dialog with up to three buttons: positive, negative and neutral.
     * Title and message that come from string id's of the dialog title and the dialog message respectively.
     */
    protected static  Dialog createAlertDialog(final Context context,
                                               final int titleIdStringForm,
                                               final int messageIdStringForm,
                                               final int positiveButtonStringForm,
                                               final DialogInterface.OnClickListener positiveButtonOnClickListener,
                                               final int negativeButtonStringForm,
                                               final DialogInterface.OnClickListener negativeButtonOnClickListener,
                                               final int neutralButtonForm,
                                               final DialogInterface.OnClickListener neutralButtonListener) {
        // The builder is made non-cancelable, so the user can close the dialog only through a
        // button.
        final AlertDialog.Builder builder = createAlertDialogBuilder(context,
                positiveButtonStringForm, positiveButtonOnClickListener,
                negativeButtonStringForm, negativeButtonOnClickListener,
                neutralButtonForm, neutralButtonListener);

        // add title and content message strings to dialog box
        builder.setTitle(titleIdStringForm);
        // A resource id of 0 here would fail to resolve, so callers must pass real string ids.
        builder.setMessage(messageIdStringForm);

        // Returns the dialog without showing it; callers decide whether to show it.
        return createAlertDialogFromBuilder(builder);
    }

    /**
     * Returns a simple alert dialog with up to three buttons: positive, negative and neutral.
     * The title of the dialog comes from string id.
     * The message part of the dialog will be set to string passed as messageToDisplay parameter.
     *
     * @param context  - current context where the dialog will appear
     * @param titleIdStringForm - String id of dialog title
     * @param messageToDisplay  - String representation of text to be displayed in main body of dialog
     * @param positiveButtonStringForm - String id of positive button title
     * @param positiveButtonOnClickListener - listener for the positive button
     * @param negativeButtonStringForm - String id of negative button title
     * @param negativeButtonOnClickListener - listener for the negative button
     * @param neutralButtonForm - String id of neutral button title
     * @param neutralButtonListener - listener for the neutral button
     * @return Alert Dialog that is the dialog box that will be shown
     */
    protected static  Dialog createAlertDialog(final Context context,
                                               final int titleIdStringForm,
                                               final String messageToDisplay,
                                               final int positiveButtonStringForm,
                                               final DialogInterface.OnClickListener positiveButtonOnClickListener,
                                               final int negativeButtonStringForm,
                                               final DialogInterface.OnClickListener negativeButtonOnClickListener,
                                               final int neutralButtonForm,
                                               final DialogInterface.OnClickListener neutralButtonListener) {
        // Buttons are set before the title and message, but the builder keeps them all until
        // create(), so the order does not matter.
        final AlertDialog.Builder builder = createAlertDialogBuilder(context,
                positiveButtonStringForm, positiveButtonOnClickListener,
                negativeButtonStringForm, negativeButtonOnClickListener,
                neutralButtonForm, neutralButtonListener);

        // Only the title comes from a resource; the message below is set as a literal string.
        builder.setTitle(titleIdStringForm);
        // A null message leaves the dialog with no body text.
        builder.setMessage(messageToDisplay);

        // The fullscreen flag is applied in createAlertDialogFromBuilder.
        return createAlertDialogFromBuilder(builder);
    }

    /**
     * Returns a simple alert dialog with up to three buttons: positive, negative and neutral.
     * Both title and content of the dialog are arbitrary strings passed as parameters to the function.
     */
    protected static  Dialog createAlertDialog(final Context context,
                                               final String titleToDisplay,
                                               final String messageToDisplay,
                                               final int positiveButtonStringForm,
                                               final DialogInterface.OnClickListener positiveButtonOnClickListener,
                                               final int negativeButtonStringForm,
                                               final DialogInterface.OnClickListener negativeButtonOnClickListener,
                                               final int neutralButtonForm,
                                               final DialogInterface.OnClickListener neutralButtonListener) {
        final AlertDialog.Builder builder = createAlertDialogBuilder(context,
                positiveButtonStringForm, positiveButtonOnClickListener,
                negativeButtonStringForm, negativeButtonOnClickListener,
                neutralButtonForm, neutralButtonListener);

        // add title and content message strings to dialog box
        builder.setTitle(titleToDisplay);
        // The title above is a literal string too, so neither text is localised here.
        builder.setMessage(messageToDisplay);

        // The dialog is returned unshown and non-cancelable, like the other overloads.
        return createAlertDialogFromBuilder(builder);
    }

    /**
     * Based on the parameters passed it sets the available buttons.
     */
    private static AlertDialog.Builder createAlertDialogBuilder(final Context context,
                                                                final int positiveButtonStringForm,
                                                                final DialogInterface.OnClickListener positiveButtonOnClickListener,
                                                                final int negativeButtonStringForm,
                                                                final DialogInterface.OnClickListener negativeButtonOnClickListener,
                                                                final int neutralButtonForm,
                                                                final DialogInterface.OnClickListener neutralButtonListener) {
        // create alert dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // prevent dialog from being canceled
        builder.setCancelable(false);

        // add buttons to dialog box
        if(positiveButtonStringForm != -1 && positiveButtonStringForm != 0) {
            // A null listener is replaced with DefaultActionOnClickListener, so every visible
            // button always has a click handler.
            final DialogInterface.OnClickListener buttonListener =
                    positiveButtonOnClickListener == null ? new DefaultActionOnClickListener() : positiveButtonOnClickListener;

            builder.setPositiveButton(positiveButtonStringForm, buttonListener);
        }

        // Both -1 and 0 mean "no button"; 0 is never a valid resource id.
        if(negativeButtonStringForm != -1 && negativeButtonStringForm != 0) {
            final DialogInterface.OnClickListener buttonListener =
                    negativeButtonOnClickListener == null ? new DefaultActionOnClickListener() : negativeButtonOnClickListener;

            // Negative buttons follow the same null-listener substitution as positive ones.
            builder.setNegativeButton(negativeButtonStringForm, buttonListener);
        }

        if(neutralButtonForm != -1 && neutralButtonForm != 0) {
            // The neutral button is skipped unless a real title id is given, which the two-button
            // overloads never do.
            final DialogInterface.OnClickListener buttonListener = (neutralButtonListener == null) ? new DefaultActionOnClickListener() : neutralButtonListener;
            builder.setNeutralButton(neutralButtonForm, buttonListener);
        }

        return builder;
    }

    private static AlertDialog createAlertDialogFromBuilder(AlertDialog.Builder builder) {
        // create() returns a non-null AlertDialog whose window exists, so getWindow below is not
        // null.
        AlertDialog dialog = builder.create();
        // show the dialog window in fullscreen mode
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return dialog;
    }

    // ======================================
    // Helper methods
    // ======================================

    /**
     * Shows the dialog if the activity is visible.
     */
    protected static void showDialogIfRequiredActivityIsInForeground(final Dialog dialog,
                                                                     final Context activity,
                                                                     final Class<?> targetActivityClass) {
        // Showing only when the target activity is in front avoids attaching a dialog to a context
        // that is not on screen.
        if (isActivityVisible(activity, targetActivityClass)) {
            dialog.show();
        }
    }

    public static boolean isActivityVisible(Context activity, Class<?> targetActivityClass) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task's top activity is compared; get(0) throws if the returned list is
        // empty.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        // This is an exact class-name match, so a subclass or a different activity in front makes
        // it return false.
        return targetActivityClass.getName().equals(cn.getClassName());
    }
}
