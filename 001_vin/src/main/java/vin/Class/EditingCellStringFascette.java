package vin.Class;


/**
 * Table cell that edits the series of a label range and commits the text as typed.
 */
public class EditingCellStringFascette extends EditingCellText {

    /**
     * Every caller passes null; the cell does not use it.
     */
    public EditingCellStringFascette(Object owner) {
    }

    @Override
    protected Object valore(String testo) {
        // Commits the series exactly as typed, spaces and empty text included.
        return testo;
    }
}
