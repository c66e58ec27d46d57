package vin.Class;


/**
 * Table cell that edits the quantity of a loaded lot and commits it as a Double; text that is not a
 * number cancels the edit.
 */
public class EditingCellLottoCDeri extends EditingCellText {

    @Override
    protected Object valore(String testo) {
        // Loaded lot quantity: "10.5" commits 10.5, while "10,5" or "" cancels.
        return toDouble(testo);
    }
}
