package vin.Class;

import vin.operazioni.TabIMBOController;

/**
 * Table cell that edits the litres of a bottled-product row of TabIMBOController and commits
 * them as a Double; text that is not a number cancels the edit.
 */
public class EditingCellDoubleProdottoImbCL extends EditingCellText {

    /**
     * The screen that owns the table; the cell does not use it.
     */
    public EditingCellDoubleProdottoImbCL(TabIMBOController controller) {
    }

    @Override
    protected Object valore(String testo) {
        // Litres need a dot for decimals: "0.75" commits 0.75; "0,75" or an empty field cancels
        // the edit.
        return toDouble(testo);
    }
}
