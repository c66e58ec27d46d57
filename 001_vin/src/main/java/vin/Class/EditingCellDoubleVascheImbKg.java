package vin.Class;

import vin.operazioni.TabIMBOController;

/**
 * Table cell that edits the kg quantity of a vessel row of TabIMBOController and commits it as a
 * Double; text that is not a number cancels the edit. The column's commit handler
 * (scaricoControlloKg) converts and checks the value.
 */
public class EditingCellDoubleVascheImbKg extends EditingCellText {

    /**
     * The screen that owns the table; the cell does not use it.
     */
    public EditingCellDoubleVascheImbKg(TabIMBOController controller) {
    }

    @Override
    protected Object valore(String testo) {
        // The Double reaches scaricoControlloKg as parsed; "1e3" also parses and gives 1000.0,
        // while "1,000" cancels the edit.
        return toDouble(testo);
    }
}
