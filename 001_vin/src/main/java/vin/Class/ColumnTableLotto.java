package vin.Class;

import javafx.beans.property.SimpleStringProperty;

/**
 * Row of the lot search window (SearchLottoController). Like ColumnTableDSTT, the getters hand
 * out the properties themselves: the window's LOTTO column shows getColumn_lotto() directly and
 * the double-click reads the values with getValue().
 */
public class ColumnTableLotto {

    SimpleStringProperty column_codice;
    SimpleStringProperty column_descrizione;
    SimpleStringProperty column_lotto;

    /**
     * Values are wrapped as given; a null stays null and getValue() returns null.
     */
    public ColumnTableLotto(String column_codice, String column_descrizione, String column_lotto) {
        this.column_codice = new SimpleStringProperty(column_codice);
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
        this.column_lotto = new SimpleStringProperty(column_lotto);
    }

    /**
     * Callers get the live property, so calling set() on it changes this row and any cell that
     * shows it.
     */
    public SimpleStringProperty getColumn_codice() {
        return column_codice;
    }

    public SimpleStringProperty getColumn_descrizione() {
        return column_descrizione;
    }

    public SimpleStringProperty getColumn_lotto() {
        return column_lotto;
    }
}
