package vin.Class;


/**
 * Table cell that edits a number kept as text (percentages, alcohol grades, label numbers). It
 * commits the text when it is empty or a number, else the edit is cancelled.
 */
public class EditingCellStringDouble extends EditingCellText {

    @Override
    protected Object valore(String testo) {
        // "" and "5.0" commit as the trimmed text; "5%" cancels the edit.
        return numero(testo);
    }
}
