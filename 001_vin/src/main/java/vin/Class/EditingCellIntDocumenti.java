package vin.Class;


/**
 * Table cell that edits a whole number kept as text (days of ageing). It commits the text when it
 * is empty or a whole number, else the edit is cancelled.
 */
public class EditingCellIntDocumenti extends EditingCellText {

    @Override
    protected Object valore(String testo) {
        // "030" commits as "030", because the digits stay text and are not converted.
        return intero(testo);
    }
}
