package vin.Class;


/**
 * Table cell that edits a free text column (lot code, series, protocol number) and commits the
 * text as typed.
 */
public class EditingCellStringPool extends EditingCellText {

    @Override
    protected Object valore(String testo) {
        // Free text commits untrimmed; only Escape leaves the row's value as it was.
        return testo;
    }
}
