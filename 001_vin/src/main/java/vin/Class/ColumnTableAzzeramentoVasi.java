/*
 * Holds one tank row as JavaFX properties that the constructor fills and plain-value getters read
 * back. Only the quantity has a setter; the other columns keep the values they were built with.
 * Each getter unwraps its property, so code that reads a column through its getter gets the value
 * current at that moment.
 */
package vin.Class;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Row of the tank-emptying screen (AzzeramentoVascheController): one tank with the product it
 * holds, its suitability data and the quantity to take out (editable).
 */
public class ColumnTableAzzeramentoVasi {

    SimpleIntegerProperty column_id;
    SimpleStringProperty column_codicevaso;
    SimpleStringProperty column_descrizione;
    SimpleStringProperty column_prodotto;
    SimpleStringProperty column_numprot;
    SimpleStringProperty column_dataido;
    SimpleStringProperty column_entecert;
    SimpleDoubleProperty column_qta;

    /**
     * Each argument goes into a new property. column_qta is a Double that is unboxed into
     * SimpleDoubleProperty, so passing null throws NullPointerException.
     */
    public ColumnTableAzzeramentoVasi(int column_id, String column_codicevaso, String column_descrizione, String column_prodotto, String column_numprot, String column_dataido, String column_entecert, Double column_qta) {
        this.column_id = new SimpleIntegerProperty(column_id);
        this.column_codicevaso = new SimpleStringProperty(column_codicevaso);
        this.column_descrizione = new SimpleStringProperty(column_descrizione);
        this.column_prodotto = new SimpleStringProperty(column_prodotto);
        this.column_numprot = new SimpleStringProperty(column_numprot);
        this.column_dataido = new SimpleStringProperty(column_dataido);
        this.column_entecert = new SimpleStringProperty(column_entecert);
        this.column_qta = new SimpleDoubleProperty(column_qta);
    }

    public int getColumn_id() {
        return column_id.get();
    }

    public String getColumn_codicevaso() {
        return column_codicevaso.get();
    }

    public String getColumn_descrizione() {
        return column_descrizione.get();
    }

    public String getColumn_prodotto() {
        return column_prodotto.get();
    }

    public String getColumn_numprot() {
        return column_numprot.get();
    }

    public String getColumn_dataido() {
        return column_dataido.get();
    }

    public String getColumn_entecert() {
        return column_entecert.get();
    }

    public Double getColumn_qta() {
        return column_qta.get();
    }

    /**
     * Puts in a new property instead of setting the existing one. Code that still holds the
     * previous property keeps the old quantity, while getColumn_qta returns the new one. A null
     * argument throws NullPointerException when it is unboxed.
     */
    public void setColumn_qta(Double column_qta) {
        this.column_qta = new SimpleDoubleProperty(column_qta);
    }
}
