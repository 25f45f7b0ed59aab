/*
 * Called when a ConfirmDialog's button is clicked, before the dialog is dismissed.
 */
package listener;

public interface ActionListener {

    void onConfirm();
}
