/*
 * Table cell that edits a CodiceDescrizione value by swapping in a ComboBox filled from the list
 * given to the constructor. startEdit builds a new combo box on each edit; its action commits a
 * copy of the picked entry, or null when nothing is selected. updateItem and cancelEdit switch the
 * cell between plain text and the combo box. getTyp supplies an empty-code, empty-description
 * value whenever the cell holds null.
 */
package vin.Class;

import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TableCell;

public class ComboBoxCell extends TableCell<ObservableList, CodiceDescrizione> {

    private ComboBox<CodiceDescrizione> comboBox;

    ObservableList lista = null;

    /**
     * The list is stored as is and becomes the item list of every combo box built later, so later
     * changes to it appear in the next edit's drop-down.
     */
    public ComboBoxCell(ObservableList list) {
        this.lista = list;
    }

    @Override
    public void startEdit() {

        // Editing starts only on a non-empty cell; on an empty one the call does nothing.
        if (!isEmpty()) {
            super.startEdit();
            createComboBox();
            setText(null);
            setGraphic(comboBox);

        }

    }

    @Override
    public void cancelEdit() {

        super.cancelEdit();
        setText(getTyp().getCodice());
        setGraphic(null);

    }

    @Override
    protected void updateItem(CodiceDescrizione t, boolean bln) {

        super.updateItem(t, bln);

        if (bln) {

            setText(null);
            setGraphic(null);

        } else {

            if (isEditing()) {

                if (comboBox != null) {
                    comboBox.setValue(getTyp());
                }
                setText(getTyp().getDescrizione()); 
                setGraphic(comboBox);
            } else {


                String h = "";
                if (t != null) {
                    setText(getTyp().getDescrizione());
                    setGraphic(null);
                } else {

                    commitEdit(null);
                    setText(null);
                    setGraphic(null);

                }



            }

        }

    }

    private void createComboBox() {

        // A new combo box is built each time editing starts and is preset to the current value, or
        // to the empty placeholder when the cell holds null.
        comboBox = new ComboBox(lista);

        comboBox.valueProperty().set(getTyp());
        // The minimum width is the cell width minus the graphic-text gap on both sides; for
        // example, a cell 200 wide with a gap of 4 gives 192.
        comboBox.setMinWidth(this.getWidth() - this.getGraphicTextGap() * 2);
        comboBox.setOnAction((e) -> {
            if (comboBox.getSelectionModel().getSelectedItem() != null) {

                System.out.println("Committed: " + comboBox.getSelectionModel().getSelectedItem());

                // Commits a new CodiceDescrizione copied from the selection's code and
                // description, not the list entry itself.
                commitEdit(new CodiceDescrizione(comboBox.getSelectionModel().getSelectedItem().getCodice(), comboBox.getSelectionModel().getSelectedItem().getDescrizione()));
            } else {
                commitEdit(null);
            }
        });

    }

    private void comboBoxConverter(ComboBox<CodiceDescrizione> comboBox) {
        //Define rendering of the list of values in ComboBox drop down. 
        comboBox.setCellFactory((ListView<CodiceDescrizione> l) -> new ListCell<CodiceDescrizione>() {
            @Override
            protected void updateItem(CodiceDescrizione item, boolean empty) {
                super.updateItem(item, empty);
                if (item == null || empty) {
                    setText(null);
                } else {
                    setText(item.toString());
                }
            }
        });

    }

    /**
     * Returns an empty-code, empty-description placeholder when the item is null, so callers can
     * read getCodice or getDescrizione without a null check.
     */
    public CodiceDescrizione getTyp(){
        return  getItem() == null ? new CodiceDescrizione("", "") : 
            getItem();        
    }
    
}
