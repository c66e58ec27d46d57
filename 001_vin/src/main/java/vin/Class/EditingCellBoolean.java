package vin.Class;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;

/**
 * Table cell that shows a Boolean column as a check box. Clicking the box commits the new value
 * through the column's edit commit handler; the table and the column must be editable.
 */
public class EditingCellBoolean extends TableCell {

    private final CheckBox checkBox = new CheckBox();

    public EditingCellBoolean() {
        checkBox.setOnAction(e -> {
            // commitEdit only acts on a cell being edited, so the edit is started first; starting
            // it shows the stored value again, so the clicked one is taken before.
            boolean selected = checkBox.isSelected();
            getTableView().edit(getIndex(), getTableColumn());
            if (isEditing()) {
                commitEdit(selected);
            } else {
                // Reached when the table or column is not editable. The box goes back to the
                // stored value, so the click leaves no trace.
                checkBox.setSelected(Boolean.TRUE.equals(getItem()));
            }
        });
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    }

    @Override
    public void updateItem(Object item, boolean empty) {
        super.updateItem(item, empty);
        setText(null);
        if (empty) {
            setGraphic(null);
        } else {
            // One check box per cell, reused as the cell moves between rows and reset for each
            // item. A null or non-Boolean item shows unticked.
            checkBox.setSelected(Boolean.TRUE.equals(item));
            setGraphic(checkBox);
        }
    }
}
