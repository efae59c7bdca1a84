package com.alvovia;

/**
 * Shows simple and two-button dialogs.
 */
public interface DialogHandler {

    /**
     * Show simple dialog with one button (like OK)
     * @param title dialog title
     * @param message dialog message / contents
     * @param onOkAction runnable that is run when the button is tapped
     * @param okLabel label for button / caption
     */
    void showSimpleDialog(String title, String message, Runnable onOkAction, String okLabel);

    /**
     * Show two buttons dialog (like YES/NO)
     *
     * @param title dialog title
     * @param message dialog message / contents
     * @param onConfirm runnable that will be run if confirm button tapped
     * @param onCancel runnable that will be run if cancel button tapped
     * @param confirmText label for confirm button
     * @param cancelText label for cancel button
     */
    void showDialog(String title, String message, Runnable onConfirm, Runnable onCancel, String confirmText, String cancelText);
}
