package vin.Class;


/**
 * Table cell that edits a free text column (lot code) and commits the text as typed.
 */
public class EditingCellStringPoolCompleta extends EditingCellText {

    @Override
    protected Object valore(String testo) {
        // The lot code is committed as typed, and an empty field commits "".
        return testo;
    }
}
