package vin.Class;

import vin.operazioni.TabDERIController;

/**
 * Table cell that edits an unloaded vessel quantity (litres or kg) of TabDERIController and commits
 * it as a Double; text that is not a number cancels the edit.
 */
public class EditingCellDoubleSDERI extends EditingCellText {

    /**
     * The screen that owns the table; the cell does not use it.
     */
    public EditingCellDoubleSDERI(TabDERIController controller) {
    }

    @Override
    protected Object valore(String testo) {
        // An unloaded quantity commits as a Double: "250" gives 250.0, while "250,5" and "" cancel
        // the edit.
        return toDouble(testo);
    }
}
