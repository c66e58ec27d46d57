package vin.Class;


/**
 * Table cell that edits a quantity column and commits it as a Double; text that is not a number
 * cancels the edit.
 */
public class EditingCellDoublePool extends EditingCellText {

    /**
     * Only the conversion differs from EditingCellText.
     */
    @Override
    protected Object valore(String testo) {
        return toDouble(testo);
    }
}
