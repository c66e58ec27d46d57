package vin.Class;

/**
 * Table cell that edits a quantity in kg and commits it as a Double; text that is not a number
 * cancels the edit.
 */
public class EditingCellDoubleKg extends EditingCellText {

    /**
     * Every caller passes null; the cell does not use the argument.
     */
    public EditingCellDoubleKg(Object controller) {
    }

    /**
     * Only the conversion is overridden; everything else is inherited from EditingCellText.
     */
    @Override
    protected Object valore(String testo) {
        return toDouble(testo);
    }
}
