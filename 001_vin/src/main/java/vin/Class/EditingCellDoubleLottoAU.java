package vin.Class;

import vin.operazioni.TabAUCOController;

/**
 * Table cell that edits the number of packages of a lot of TabAUCOController and commits it as a
 * Double; text that is not a number cancels the edit.
 */
public class EditingCellDoubleLottoAU extends EditingCellText {

    /**
     * The screen that owns the table; the cell does not use it.
     */
    public EditingCellDoubleLottoAU(TabAUCOController controller) {
    }

    /**
     * Only the text-to-value step is overridden; editing and display are inherited from
     * EditingCellText.
     */
    @Override
    protected Object valore(String testo) {
        return toDouble(testo);
    }
}
