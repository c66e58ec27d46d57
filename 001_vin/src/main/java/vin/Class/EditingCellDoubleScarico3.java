package vin.Class;

/**
 * Table cell that edits an unloaded quantity (litres or kg) and commits it as a Double; text that
 * is not a number cancels the edit. The screen's commit handler checks and stores the value.
 */
public class EditingCellDoubleScarico3 extends EditingCellText {

    /**
     * Every caller passes an empty text; the cell does not use it.
     */
    public EditingCellDoubleScarico3(String testo) {
    }

    @Override
    protected Object valore(String testo) {
        // The commit handler only ever gets a Double; "1,5" or an empty field cancels here
        // instead.
        return toDouble(testo);
    }
}
