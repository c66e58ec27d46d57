package vin.Class;

import vin.operazioni.TabUSSDController;

/**
 * Table cell that edits a vessel quantity (litres or kg) of TabUSSDController and commits it as a
 * Double; text that is not a number cancels the edit.
 */
public class EditingCellDoubleVascaVE extends EditingCellText {

    /**
     * The screen that owns the table; the cell does not use it.
     */
    public EditingCellDoubleVascaVE(TabUSSDController controller) {
    }

    @Override
    protected Object valore(String testo) {
        // Commits a Double after trimming, so " 80 " gives 80.0; an empty text cancels the edit.
        return toDouble(testo);
    }
}
