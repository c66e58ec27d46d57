package vin.Class;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Spinner;
import javafx.scene.control.TableCell;

/**
 * Table cell that shows a whole number column as a spinner limited to min..max (the progressive
 * number of GeneraFileDRWEBController). Changing the spinner commits the new Integer through the
 * column's edit commit handler; the table and the column must be editable.
 */
public class SpinnerTableCell<S, T> extends TableCell<S, T> {

    private final Spinner<Integer> spinner;
    private boolean aggiornamento;

    public SpinnerTableCell(int min, int max) {
        spinner = new Spinner<>(min, max, min);
        spinner.setEditable(true);
        spinner.valueProperty().addListener((observable, oldValue, newValue) -> {
            // Values set by updateItem are the row's own, not an edit.
            if (aggiornamento || isEmpty()) {
                return;
            }
            // commitEdit only acts on a cell being edited, so the edit is started first.
            getTableView().edit(getIndex(), getTableColumn());
            // edit does not start when the table or the column is not editable, and then nothing
            // is committed.
            if (isEditing()) {
                commitEdit((T) newValue);
            }
        });
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    }

    @Override
    public void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
        setText(null);
        // A null item shows no spinner, so that row's number cannot be set from this cell.
        if (empty || item == null) {
            setGraphic(null);
        } else {
            // The flag brackets setValue only, so the listener skips this change but not later
            // changes made by the user.
            aggiornamento = true;
            // T must be Integer, or this cast throws ClassCastException.
            spinner.getValueFactory().setValue((Integer) item);
            aggiornamento = false;
            setGraphic(spinner);
        }
    }
}
