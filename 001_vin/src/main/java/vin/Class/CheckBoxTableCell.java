package vin.Class;

/**
 * Check box table cell of the selection columns. It is JavaFX's CheckBoxTableCell under the name
 * the screens import: the box follows the row's value and writes back to it when the row exposes
 * a writable boolean property for the column.
 */
public class CheckBoxTableCell<S, T> extends javafx.scene.control.cell.CheckBoxTableCell<S, T> {
}
