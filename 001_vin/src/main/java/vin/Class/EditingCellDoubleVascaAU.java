package vin.Class;

import vin.operazioni.TabAUCOController;

/**
 * Table cell that edits a vessel quantity (litres or kg) of TabAUCOController and commits it as a
 * Double; text that is not a number cancels the edit.
 */
public class EditingCellDoubleVascaAU extends EditingCellText {

    /**
     * The screen that owns the table; the cell does not use it.
     */
    public EditingCellDoubleVascaAU(TabAUCOController controller) {
    }

    @Override
    protected Object valore(String testo) {
        // Same rule as the other vessel cells: "12.5" commits 12.5, while "12,5" and "" cancel.
        return toDouble(testo);
    }
}
