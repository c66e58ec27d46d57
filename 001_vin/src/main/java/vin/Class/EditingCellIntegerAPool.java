package vin.Class;


/**
 * Table cell that edits the last label number of a range, kept as text. It commits the text when it
 * is empty or a whole number, else the edit is cancelled.
 */
public class EditingCellIntegerAPool extends EditingCellText {

    @Override
    protected Object valore(String testo) {
        // Only ASCII digits or nothing: "" and "99" commit, while "9.9" cancels.
        return intero(testo);
    }
}
