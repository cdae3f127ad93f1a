/*
 * Receives ConfirmDialog's button clicks, with one method per button.
 */
package dialogs;

public interface ConfirmDialogListener {
    void onDeleteConfirmed();

    void onDialogCancelled();
}
