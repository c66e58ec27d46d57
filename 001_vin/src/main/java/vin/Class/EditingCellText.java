package vin.Class;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

/**
 * Shared part of the EditingCell* table cells that edit their value in a text field. The cell
 * shows its item as text; editing swaps in a TextField. Enter or leaving the field commits the
 * value that the subclass makes of the typed text, Escape cancels. When the subclass returns null
 * for the text (it does not fit the column), the edit is cancelled and the row keeps its value.
 */
abstract class EditingCellText extends TableCell {

    /**
     * Made on the first edit and reused for every later edit of this cell, whatever row it shows.
     */
    private TextField textField;

    /**
     * The value committed for the typed text, or null when the text does not fit the column.
     */
    protected abstract Object valore(String testo);

    @Override
    public void startEdit() {
        // Rows past the end of the items have nothing to edit, so the cell stays in display mode.
        if (isEmpty()) {
            return;
        }
        super.startEdit();
        if (textField == null) {
            createTextField();
        }
        // Reset on every edit, because the reused field may still hold text typed for another row.
        textField.setText(getString());
        setText(null);
        setGraphic(textField);
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Selecting all lets typing replace the value. The field needs focus for Enter and for the
        // commit on leaving the field.
        textField.selectAll();
        textField.requestFocus();
    }

    @Override
    public void cancelEdit() {
        super.cancelEdit();
        setText(getString());
        setGraphic(null);
        setContentDisplay(ContentDisplay.TEXT_ONLY);
    }

    @Override
    public void updateItem(Object item, boolean empty) {
        // super runs first, so getItem and isEditing below already reflect the new item.
        super.updateItem(item, empty);
        if (empty) {
            setText(null);
            setGraphic(null);
        } else if (isEditing()) {
            if (textField != null) {
                textField.setText(getString());
            }
            setText(null);
            setGraphic(textField);
            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        } else {
            setText(getString());
            setGraphic(null);
            setContentDisplay(ContentDisplay.TEXT_ONLY);
        }
    }

    private void createTextField() {
        textField = new TextField();
        // The width is read once, when the field is made; later column resizes do not change it.
        textField.setMinWidth(this.getWidth() - this.getGraphicTextGap() * 2);
        textField.setOnAction(e -> conferma());
        textField.setOnKeyReleased(e -> {
            if (e.getCode() == KeyCode.ESCAPE) {
                cancelEdit();
            }
        });
        textField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            // Leaving the field commits, unless Enter or Escape already ended the edit.
            if (!newValue && isEditing()) {
                conferma();
            }
        });
    }

    private void conferma() {
        Object valore = valore(textField.getText());
        // With null the row keeps its value; otherwise commitEdit hands the value to the column's
        // edit commit handler.
        if (valore == null) {
            cancelEdit();
        } else {
            commitEdit(valore);
        }
    }

    private String getString() {
        return getItem() == null ? "" : getItem().toString();
    }

    /**
     * The text as a Double, or null when it is not a number. Example: "12.5" gives 12.5, "12,5"
     * and "" give null.
     */
    static Double toDouble(String testo) {
        try {
            // "1e3" also parses, as 1000.0. The text must not be null.
            return Double.valueOf(testo.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The text when it is empty or a whole number, else null. Example: "" and "120" are kept,
     * "12.5" gives null.
     */
    static String intero(String testo) {
        // No sign, decimal point or separator is allowed; the star lets "" through, so a field can
        // be cleared.
        return testo.trim().matches("[0-9]*") ? testo.trim() : null;
    }

    /**
     * The text when it is empty or a number, else null. Example: "" and "13.5" are kept, "13,5"
     * gives null.
     */
    static String numero(String testo) {
        // The trimmed text is returned, not the Double, so "13.50" stays "13.50".
        return testo.trim().isEmpty() || toDouble(testo) != null ? testo.trim() : null;
    }
}
