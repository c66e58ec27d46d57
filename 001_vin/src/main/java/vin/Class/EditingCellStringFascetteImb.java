package vin.Class;

import vin.operazioni.TabIMBOController;

/**
 * Table cell that edits the label series of a bottled-product row of TabIMBOController and
 * commits the text as typed.
 */
public class EditingCellStringFascetteImb extends EditingCellText {

    /**
     * The caller passes null as first argument; the cell uses neither.
     */
    public EditingCellStringFascetteImb(Object owner, TabIMBOController controller) {
    }

    @Override
    protected Object valore(String testo) {
        // The series is committed untrimmed; an empty field commits "" rather than cancelling.
        return testo;
    }
}
