package vin.Class;


/**
 * Table cell that edits the quantity of an unloaded lot and commits it as a Double; text that is
 * not a number cancels the edit.
 */
public class EditingCellLottoSDeri extends EditingCellText {

    @Override
    protected Object valore(String testo) {
        // Unloaded lot quantity: " 3 " commits 3.0, while letters or "" cancel.
        return toDouble(testo);
    }
}
