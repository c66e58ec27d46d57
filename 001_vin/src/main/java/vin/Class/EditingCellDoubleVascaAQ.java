package vin.Class;

import vin.operazioni.TabCASDController;

/**
 * Table cell that edits a vessel quantity (litres or kg) of TabCASDController and commits it as a
 * Double; text that is not a number cancels the edit.
 */
public class EditingCellDoubleVascaAQ extends EditingCellText {

    /**
     * The screen that owns the table; the cell does not use it.
     */
    public EditingCellDoubleVascaAQ(TabCASDController controller) {
    }

    @Override
    protected Object valore(String testo) {
        // Vessel quantity: "1000" commits 1000.0; a comma decimal or an empty text cancels the
        // edit.
        return toDouble(testo);
    }
}
