package vin.Class;

import vin.operazioni.TabIMBOController;

/**
 * Table cell that edits the last label number of a range of TabIMBOController, kept as text. It
 * commits the text when it is empty or a whole number, else the edit is cancelled.
 */
public class EditingCellIntegerAFascetteImb extends EditingCellText {

    /**
     * The caller passes null for the first three arguments; the cell uses none of them.
     */
    public EditingCellIntegerAFascetteImb(Object a, Object b, Object c, TabIMBOController controller) {
    }

    @Override
    protected Object valore(String testo) {
        // Leading zeros survive because the value stays text: "0045" commits "0045", and "45a"
        // cancels.
        return intero(testo);
    }
}
