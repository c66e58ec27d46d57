package vin.Class;


/**
 * Table cell that edits a text column and commits the text as typed. FinestraProdottiImport puts
 * it on both the effective quantity and the lot code, so it does not restrict the text to numbers.
 */
public class EditingCellStringQta extends EditingCellText {

    @Override
    protected Object valore(String testo) {
        // Text is committed as typed, so "12,5" reaches the quantity column without any check.
        return testo;
    }
}
