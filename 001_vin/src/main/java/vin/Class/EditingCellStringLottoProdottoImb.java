package vin.Class;

import vin.operazioni.TabIMBOController;

/**
 * Table cell that edits the lot code of a bottled-product row of TabIMBOController and commits
 * the text as typed.
 */
public class EditingCellStringLottoProdottoImb extends EditingCellText {

    /**
     * The screen that owns the table; the cell does not use it.
     */
    public EditingCellStringLottoProdottoImb(TabIMBOController controller) {
    }

    @Override
    protected Object valore(String testo) {
        // The lot code is not checked: any text, "" included, reaches the column's commit handler.
        return testo;
    }
}
