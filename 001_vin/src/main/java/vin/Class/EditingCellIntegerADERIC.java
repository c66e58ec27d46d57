package vin.Class;

import vin.operazioni.TabDERIController;

/**
 * Table cell that edits the last label number of a range on the loaded side of TabDERIController
 * and keeps it as text. It commits the text when it is empty or a whole number, else the edit is
 * cancelled.
 */
public class EditingCellIntegerADERIC extends EditingCellText {

    /**
     * The screen that owns the table; the cell does not use it.
     */
    public EditingCellIntegerADERIC(TabDERIController controller) {
    }

    @Override
    protected Object valore(String testo) {
        // Only digits are allowed after trimming: " 120 " commits "120", while a sign, a dot or
        // letters cancel the edit.
        return intero(testo);
    }
}
