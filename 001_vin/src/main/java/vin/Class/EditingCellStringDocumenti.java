package vin.Class;


/**
 * Table cell that edits a free text column (protocol number, lot code, series) and commits the
 * text as typed.
 */
public class EditingCellStringDocumenti extends EditingCellText {

    @Override
    protected Object valore(String testo) {
        // Only Escape cancels: even "" commits, and the text is not trimmed.
        return testo;
    }
}
