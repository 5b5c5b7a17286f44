package com.tordaria.ingosdk.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Class that consolidates various alert dialog launching functions.
 */
public final class ShowAlertDialog extends ShowDialog {

    // ======================================
    // Send buttons id and click listeners
    // ======================================

    /**
     * This method shows a simple alert dialog with positive and negative buttons.
     * Content of the dialog consists of the title and the message that come
     * from corresponding resource id's.
     *
     * @param act                      - Context from which the dialog is launched.
     * @param targetActClass           - Activity class that needs to be in foreground while launching.
     * @param titleFromIdStringForm    - string id of dialog title.
     * @param messageFromIdStringForm  - string id of dialog message.
     * @param positiveButtonStringForm - string id of positive button title.
     * @param posButtonOnClickListener - listener for positive button click.
     * @param negativeButtonStringForm - string id of negative button title.
     * @param negButtonOnClickListener - listener for negative button click.
     */
    public static void showAlertDialog(final Context act, final Class<?> targetActClass,
                                       final int titleFromIdStringForm, final int messageFromIdStringForm,
                                       final int positiveButtonStringForm, final DialogInterface.OnClickListener posButtonOnClickListener,
                                       final int negativeButtonStringForm, final DialogInterface.OnClickListener negButtonOnClickListener) {
        // Passing -1 and null for the neutral button means createAlertDialogBuilder skips it, so
        // only positive and negative buttons are added.
        showAlertDialog(act, targetActClass, titleFromIdStringForm, messageFromIdStringForm,
                positiveButtonStringForm, posButtonOnClickListener,
                negativeButtonStringForm, negButtonOnClickListener, -1, null);
    }

    /**
     * This method shows a simple alert dialog with positive and negative buttons.
     * The title of the dialog comes from title string id.
     * Message, however, will be set to the string passed as a @param messageToDisplay parameter.
     *
     * @param act                      - Context from which the dialog is launched
     * @param targetActClass           - Activity class that needs to be in foreground while launching.
     * @param titleFromIdStringForm    - string id of dialog title.
     * @param messageToDisplay         - message to be displayed in the dialog
     * @param positiveButtonStringForm - string id of positive button title.
     * @param posButtonOnClickListener - listener for positive button click.
     * @param negativeButtonStringForm - string id of negative button title.
     * @param negButtonOnClickListener - listener for negative button click.
     */
    public static void showAlertDialog(final Context act, final Class<?> targetActClass,
                                       final int titleFromIdStringForm, final String messageToDisplay,
                                       final int positiveButtonStringForm, final DialogInterface.OnClickListener posButtonOnClickListener,
                                       final int negativeButtonStringForm, final DialogInterface.OnClickListener negButtonOnClickListener) {
        // Delegates with -1 for the neutral title; any title id equal to -1 or 0 is treated as "no
        // button", so the neutral button is omitted.
        showAlertDialog(act, targetActClass, titleFromIdStringForm, messageToDisplay,
                positiveButtonStringForm, posButtonOnClickListener,
                negativeButtonStringForm, negButtonOnClickListener, -1, null);
    }

    /**
     * This method shows a simple alert dialog with positive and negative buttons.
     * Unlike the previous two the content of the dialog (both title and the message)
     * will be displayed as an arbitrary strings passed as a @param dialogTitle and @param messageToDisplay respectively.
     *
     * @param act                      - Context from which the dialog is launched
     * @param targetActClass           - Activity class that needs to be in foreground while launching.
     * @param dialogTitle              - dialog title
     * @param messageToDisplay         - message to be displayed in the dialog
     * @param positiveButtonStringForm - string id of positive button title.
     * @param posButtonOnClickListener - listener for positive button click.
     * @param negativeButtonStringForm - string id of negative button title.
     * @param negButtonOnClickListener - listener for negative button click.
     */
    public static void showAlertDialog(final Context act, final Class<?> targetActClass,
                                       final String dialogTitle, final String messageToDisplay,
                                       final int positiveButtonStringForm, final DialogInterface.OnClickListener posButtonOnClickListener,
                                       final int negativeButtonStringForm, final DialogInterface.OnClickListener negButtonOnClickListener) {
        // Same delegation as the id-based overloads: the trailing -1 and null leave the dialog
        // with at most two buttons.
        showAlertDialog(act, targetActClass, dialogTitle, messageToDisplay,
                positiveButtonStringForm, posButtonOnClickListener,
                negativeButtonStringForm, negButtonOnClickListener, -1, null);
    }

    /**
     * This method shows a simple alert dialog with up to three buttons: positive, negative and neutral.
     * Dialog title and message comes from string id passed as @param titleFromIdStringForm
     * and @param messageFromIdStringForm respectively.
     *
     * @param act                         - Context from which the dialog is launched
     * @param targetActClass              - Activity class that needs to be in foreground while launching.
     * @param titleFromIdStringForm       - string id of dialog title.
     * @param messageFromIdStringForm     - string id of dialog message.
     * @param positiveButtonStringForm    - string id of positive button title.
     * @param posButtonOnClickListener    - listener for positive button click.
     * @param negativeButtonStringForm    - string id of negative button title.
     * @param negButtonOnClickListener    - listener for negative button click.
     * @param neutralButtonStringForm     - string id of neutral button title.
     * @param AltButtonOnClickListener    - listener for neutral button click.
     */
    public static void showAlertDialog(final Context act, final Class<?> targetActClass,
                                       final int titleFromIdStringForm, final int messageFromIdStringForm,
                                       final int positiveButtonStringForm, final DialogInterface.OnClickListener posButtonOnClickListener,
                                       final int negativeButtonStringForm, final DialogInterface.OnClickListener negButtonOnClickListener,
                                       final int neutralButtonStringForm, final DialogInterface.OnClickListener AltButtonOnClickListener) {
        // The dialog is always built, even when it will not be shown; building needs a context
        // that can inflate AlertDialog layouts.
        Dialog alertDialog = createAlertDialog(act, titleFromIdStringForm, messageFromIdStringForm,
                positiveButtonStringForm, posButtonOnClickListener,
                negativeButtonStringForm, negButtonOnClickListener,
                neutralButtonStringForm, AltButtonOnClickListener);

        // The dialog is shown only when targetActClass is the top activity of the current task;
        // otherwise it is dropped silently and no listener fires.
        showDialogIfRequiredActivityIsInForeground(alertDialog, act, targetActClass);
    }

    /**
     * This method shows a simple alert dialog with up to three buttons: positive, negative and neutral.
     * The title of the dialog comes from title string id.
     * Message, however, will be set to the string passed as a @param messageToDisplay parameter.
     *
     * @param act                         - Context from which the dialog is launched
     * @param targetActClass              - Activity class that needs to be in foreground while launching.
     * @param titleFromIdStringForm       - string id of dialog title.
     * @param messageToDisplay            - message to be displayed in the dialog
     * @param positiveButtonStringForm    - string id of positive button title.
     * @param posButtonOnClickListener    - listener for positive button click.
     * @param negativeButtonStringForm    - string id of negative button title.
     * @param negButtonOnClickListener    - listener for negative button click.
     * @param neutralButtonStringForm     - string id of neutral button title.
     * @param AltButtonOnClickListener    - listener for neutral button click.
     */
    public static void showAlertDialog(final Context act, final Class<?> targetActClass,
                                       final int titleFromIdStringForm, final String messageToDisplay,
                                       final int positiveButtonStringForm, final DialogInterface.OnClickListener posButtonOnClickListener,
                                       final int negativeButtonStringForm, final DialogInterface.OnClickListener negButtonOnClickListener,
                                       final int neutralButtonStringForm, final DialogInterface.OnClickListener AltButtonOnClickListener) {
        // Title comes from a resource id while the message is a literal string, so the message may
        // be built at runtime, for example from a server response.
        Dialog alertDialog = createAlertDialog(act, titleFromIdStringForm, messageToDisplay,
                positiveButtonStringForm, posButtonOnClickListener,
                negativeButtonStringForm, negButtonOnClickListener,
                neutralButtonStringForm, AltButtonOnClickListener);

        // If the visibility check fails, the created dialog is discarded without being shown or
        // dismissed.
        showDialogIfRequiredActivityIsInForeground(alertDialog, act, targetActClass);
    }

    /**
     * This method shows a simple alert dialog with up to three buttons: positive, negative and neutral.
     * Unlike the previous two the content of the dialog (both title and the message)
     * will be displayed as an arbitrary strings passed as a @param dialogTitle and @param messageToDisplay respectively.
     *
     * @param act                         - Context from which the dialog is launched
     * @param targetActClass              - Activity class that needs to be in foreground while launching.
     * @param dialogTitle                 - dialog title
     * @param messageToDisplay            - message to be displayed in the dialog
     * @param positiveButtonStringForm    - string id of positive button title.
     * @param posButtonOnClickListener    - listener for positive button click.
     * @param negativeButtonStringForm    - string id of negative button title.
     * @param negButtonOnClickListener    - listener for negative button click.
     * @param neutralButtonStringForm     - string id of neutral button title.
     * @param AltButtonOnClickListener    - listener for neutral button click.
     */
    public static void showAlertDialog(final Context act, final Class<?> targetActClass,
                                       final String dialogTitle, final String messageToDisplay,
                                       final int positiveButtonStringForm, final DialogInterface.OnClickListener posButtonOnClickListener,
                                       final int negativeButtonStringForm, final DialogInterface.OnClickListener negButtonOnClickListener,
                                       final int neutralButtonStringForm, final DialogInterface.OnClickListener AltButtonOnClickListener) {
        // Both title and message are literal strings; button titles are still resource ids, where
        // -1 or 0 hides the matching button.
        Dialog alertDialog = createAlertDialog(act, dialogTitle, messageToDisplay,
                positiveButtonStringForm, posButtonOnClickListener,
                negativeButtonStringForm, negButtonOnClickListener,
                neutralButtonStringForm, AltButtonOnClickListener);

        // Visibility is checked after creation, so the caller's context must still be valid when
        // this runs.
        showDialogIfRequiredActivityIsInForeground(alertDialog, act, targetActClass);
    }
}
