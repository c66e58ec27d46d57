package vin.Class;

import javafx.scene.control.Label;
import vin.operazioni.TabIMBOController;

/**
 * Table cell that edits the number of packages of a bottled-product row of TabIMBOController and
 * commits it as an Integer; text that is not a whole number cancels the edit, and so does an empty
 * text.
 */
public class EditingCellDoubleQtaProdottoImb extends EditingCellText {

    /**
     * The bottled, loss and bulk total labels and the screen that owns the table; the cell does
     * not use them.
     */
    public EditingCellDoubleQtaProdottoImb(Label imbottigliati, Label cali, Label sfusi, TabIMBOController controller) {
    }

    @Override
    protected Object valore(String testo) {
        String intero = intero(testo);
        // The empty check is needed because intero keeps "" but Integer.valueOf("") throws. " 12 "
        // commits 12, and "1.5" or "12a" cancels.
        return intero == null || intero.isEmpty() ? null : Integer.valueOf(intero);
    }
}
