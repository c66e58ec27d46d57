package vin.Class;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Row of SearchLottoIdoneitaController: product code and description, lot and its quantity. The
 * getters return the properties, which the table's cell value factories show directly.
 */
public class ColumnTableLottoIdoneita {
    SimpleStringProperty column_codice;
    SimpleStringProperty column_descrizione;
    SimpleStringProperty column_lotto;
    SimpleDoubleProperty column_qta;

    /**
     * qta is a boxed Double unboxed into the property, so a null quantity throws
     * NullPointerException here.
     */
    public ColumnTableLottoIdoneita(String codice, String descrizione, String lotto, Double qta) {
        this.column_codice = new SimpleStringProperty(codice);
        this.column_descrizione = new SimpleStringProperty(descrizione);
        this.column_lotto = new SimpleStringProperty(lotto);
        this.column_qta = new SimpleDoubleProperty(qta);
    }

    public SimpleStringProperty getColumn_codice() {
        return column_codice;
    }

    public SimpleStringProperty getColumn_descrizione() {
        return column_descrizione;
    }

    public SimpleStringProperty getColumn_lotto() {
        return column_lotto;
    }

    /**
     * Returning the property lets callers change the quantity in place, and any cell that shows it
     * follows the change.
     */
    public SimpleDoubleProperty getColumn_qta() {
        return column_qta;
    }
}
