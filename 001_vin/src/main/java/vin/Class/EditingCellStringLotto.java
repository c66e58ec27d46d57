package vin.Class;


/**
 * Table cell that edits a lot code and commits the text as typed.
 */
public class EditingCellStringLotto extends EditingCellText {

    @Override
    protected Object valore(String testo) {
        // The lot code commits as typed, so " L1" keeps its leading space.
        return testo;
    }
}
